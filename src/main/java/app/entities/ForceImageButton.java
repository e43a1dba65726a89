/*
 * A button that shows pressed and released artwork, toggles two optional named companion images,
 * and runs its parsed actions once per release. Touch callbacks only record intent: a release
 * restores the unpressed look, marks a sound as due and sets actionsPending. Then
 * syncAttachedPosition, run after each cinematic timeline update, plays the sound, starts
 * clickTimer and runs the actions. While clickTimer runs, presses and releases return early, and
 * the timer is stopped once its tick reports completion. Action lists and companion images are
 * resolved in onCreatedAllObjects.
 */
package app.entities;

import app.currency.CinematicLevel;
import app.action.Action2;
import app.common.PlatformService2;
import app.currency.ItemAssets;
import app.game.Wallet;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GeometryUtil;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.Vec3;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.GameController;
import com.taltavik.newgameproject.SoundManager;

public class ForceImageButton extends InteractiveEntity {
    public Action2[] actionLists;
    public GameEntity forceOnImage;
    public GameEntity forceOffImage;
    public boolean deallocating = false;
    public String hideCondition;
    public boolean actionsPending;
    /**
     * -999 means no sound is due; any other value makes the next syncAttachedPosition play one and
     * reset this back to -999.
     */
    public int pendingSoundId = -999;
    public boolean isPressed = false;
    public FrameTimer clickTimer;

    public ForceImageButton(EntityMapInfo infoMap, int x, int y) {
        super(infoMap, x, y);
        setImageState(false);
        readHideCondition(infoMap);
        // Debounce window: syncAttachedPosition starts it when actions run, and both press and
        // release are ignored until it stops.
        clickTimer = new FrameTimer(0.05f);

    }

    @Override
    public void paintContent(PolygonSpriteBatch batch, Vec3 cameraPoint) {
        super.paintContent(batch, cameraPoint);
        // The collider is drawn over the base content on every paint.
        collider.draw(batch, cameraPoint);
    }

    @Override
    public void _deallocateClass() {
        // Guard against re-entrant deallocation
        if (deallocating) {
            return;
        }
        deallocating = true;

        // Companion images are deallocated with the button, and every reference is nulled before
        // the base class cleans up.
        actionLists = null;
        if (forceOnImage != null) {
            forceOnImage._deallocateClass();
        }
        forceOnImage = null;
        if (forceOffImage != null) {
            forceOffImage._deallocateClass();
        }
        forceOffImage = null;
        if (clickTimer != null) {
            clickTimer.resetFlag();
        }
        clickTimer = null;
        super._deallocateClass();

        // Cleared at the end so a later call on the same instance runs the cleanup again.
        deallocating = false;
    }

    @Override
    public void onDragged(int x, int y, int pointer) {

    }

    @Override
    public void onPressedAt(int x, int y, int pointer) {
        if ((hide || clickTimer.isRunning() || isDisabled)) {
            return;
        }
        isPressed = true;
        setImageState(true);

        setTextVisible(isPressed);
        updateImageVisibility();
    }

    @Override
    public void onReleasedAt(int x, int y, int pointer) {
        if ((hide || clickTimer.isRunning()) || isDisabled) {
            return;
        }
        // A release first restores the unpressed look, whether or not the button is locked.
        onUpdateState();
        if (lockImage != null && lockImage.isVisible()) {
            // Only the sound id is recorded here; playback waits for syncAttachedPosition. A
            // visible lock image selects the fixed id 152 instead of soundToPlay.
            pendingSoundId = 152;
        } else {
            pendingSoundId = soundToPlay;
        }
        updateImageVisibility();
        // A locked button still gets its sound but queues no actions; a lock reason, if set, is
        // shown in a platform dialog.
        if (isLocked) {
            if (reasonForLock != null) {
                PlatformService2.showMessageDialog(titleForLock, reasonForLock);
            }

            return;
        }

        // Several releases before the next sync still run the actions only once.
        if (!actionsPending) {
            actionsPending = true;
        }
    }

    @Override
    public void onUpdateState() {
        isPressed = false;
        setImageState(false);
        updateImageVisibility();
        setTextVisible(isPressed);
    }

    @Override
    public void syncAttachedPosition() {
        // The sound is chosen again from the lock image here; the stored id only signals that a
        // sound is due.
        if (pendingSoundId != -999) {
            if (lockImage != null && lockImage.isVisible()) {
                SoundManager.playSoundBasic(152, false);
            } else {
                SoundManager.playSoundBasic(soundToPlay, false);
            }
            pendingSoundId = -999;
        }

        // If the button was locked after the release, actionsPending stays set and the actions run
        // on the first sync after it is unlocked.
        if (actionsPending && !isLocked) {
            clickTimer.start();
            actionsPending = false;
            runActions(actionLists);
        }
        if (onText != null) {
            onText.hide = hide;
        }
        if (offText != null) {
            offText.hide = hide;
        }
        // When tick returns true the debounce window ends and input is accepted again.
        if (clickTimer.tick()) {
            clickTimer.stop();
        }
    }

    public void setActions(String actionsText) {
        actionLists = parseActions(actionsText);
    }

    /**
     * Pressed hides forceOnImage and shows forceOffImage; released does the reverse.
     */
    public void updateImageVisibility() {
        if (forceOnImage != null) {
            forceOnImage.hide = isPressed;
        }
        if (forceOffImage != null) {
            forceOffImage.hide = !isPressed;
        }
    }

    /**
     * The condition is evaluated once, at construction; this class does not re-check it later.
     */
    public void readHideCondition(EntityMapInfo infoMap) {
        hideCondition = infoMap.attributes.getOrDefault("hideCondition", null);
        if (hideCondition != null) {
            hide = ItemAssets.checkCondition(this, hideCondition);
        }
    }

    /**
     * tag is id|level|currency, and "current" in the first two fields takes the selected item id
     * or index. Without a level field levelIndex keeps its value, and a non-numeric level throws
     * NumberFormatException.
     */
    public void parseActionData() {
        if (tag == null) {
            return;
        }
        String[] data = GeometryUtil.splitString(tag, "|");
        if (data[0].contains("current")) {
            actionData = ItemAssets.getSelectedItemId();
        } else {
            actionData = data[0];
        }
        if (data.length > 1) {
            if (data[1].contains("current")) {
                levelIndex = ItemAssets.getSelectedIndex();
            } else {
                levelIndex = Integer.parseInt(data[1]);
            }
        }
        if (data.length > 2 && !data[2].contains("current")) {
            extraValue = Wallet.currencyTypeOf(data[2]);
        }
    }

    /**
     * Only renderMode 1 swaps bitmaps: true selects normalBitmap and false selects pressedBitmap.
     */
    public void setImageState(boolean isFixedState) {
        if (renderMode != 1) {
            return;
        }
        currentBitmap = isFixedState ? normalBitmap : pressedBitmap;
    }

    @Override
    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();
        // When present, steamActions replaces the actions attribute entirely, and the ad check
        // below is skipped.
        if (entityMapInfo.attributes.containsKey("steamActions")) {
            actionLists = parseActions(entityMapInfo.attributes.get("steamActions"));
        } else {
            actionLists = parseActions(entityMapInfo.attributes.get("actions"));
            // Buttons whose actions mention showAd are hidden when ads are disabled or in debug
            // mode, and their hide condition is cleared.
            if ((GameController.isAdsDisabled || GameController.isDebugMode) && ((String) entityMapInfo.attributes.getOrDefault("actions", "")).contains("showAd")) {
                hideCondition = null;
                hide = true;
            }
        }

        // Purchase buttons stay hidden if CinematicLevel.inputLocked is set at creation; this
        // check reads the inherited attributes map, not entityMapInfo's.
        if (attributes != null && attributes.get("actions") != null && ((String) attributes.get("actions")).contains("purchaseButtonClick") && CinematicLevel.inputLocked) {
            hide = true;
        }

        // Companion images are resolved by name through LevelManager.namedEntities; a field left
        // null is skipped by updateImageVisibility.
        String forceOnImg = entityMapInfo.attributes.get("forceOnImage");
        if (forceOnImg != null) {
            forceOnImage = (GameEntity) LevelManager.namedEntities.get(forceOnImg);
        }
        String forceOffImg = entityMapInfo.attributes.get("forceOffImage");
        if (forceOffImg != null) {
            forceOffImage = (GameEntity) LevelManager.namedEntities.get(forceOffImg);
        }
        updateImageVisibility();
        parseActionData();
    }

    @Override
    public void updateAfterCinematicTimeLineUpdate() {
        super.updateAfterCinematicTimeLineUpdate();
        // Runs the deferred sound, action and timer work after each cinematic timeline update.
        syncAttachedPosition();
    }
}
