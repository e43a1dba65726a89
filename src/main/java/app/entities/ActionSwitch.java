/*
 * Implements a map-placed on/off switch whose starting state comes from its condition tag. Presses
 * and releases flip isOn, show or hide the label, swap the bitmap in render mode 1 and run the
 * action list for the new state. The action lists are parsed from the "actionsOn" and "actionsOff"
 * attributes in onCreatedAllObjects, so runOnOffActions needs that to have run first. When a
 * checkLockCondition item is not visible in the shop and the switch is unlocked, a coin purchase
 * is offered instead of running the actions. syncAttachedPosition re-reads the condition for
 * restrictOff or updateCheck switches, and recomputes isLocked when a "checkCount" attribute is
 * set.
 */
package app.entities;

import app.action.Action2;
import app.common.PlatformService2;
import app.currency.ItemAssets;
import app.store.PurchaseHelper;
import app.store.ShopManager;
import cinematic.Cinematic;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GeometryUtil;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.Vec3;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.inputmapping.AG2Action;

public class ActionSwitch extends InteractiveEntity {
    /**
     * True selects normalBitmap, onActions, onCinematicActions and a visible label; false selects
     * pressedBitmap and the off lists.
     */
    public boolean isOn;
    /**
     * restrictOff stops a release from turning an on switch off; either flag makes
     * syncAttachedPosition overwrite isOn from the tag condition on every call.
     */
    public boolean restrictOff, updateCheck;
    /**
     * Recorded on each press as the inverse of isOn before any flip, so it is false when the
     * switch was on at press time; the locked carry-limit path on release reads it.
     */
    public boolean canCarry;
    public Action2[] onActions;
    public Action2[] offActions;
    public String actionsOnKey;
    public String actionsOffKey;

    /**
     * _deallocateStatic disposes this vector and sets it to null, so _initStatic must run again
     * before the next use.
     */
    public static Vec3 sharedOffset = new Vec3();
    /**
     * Guards _deallocateClass against re-entry while the superclass teardown is running.
     */
    public boolean clearing = false;

    public Action2[] onCinematicActions;
    public Action2[] offCinematicActions;

    public static void _deallocateStatic() {
        if (sharedOffset != null) {
            sharedOffset.dispose();
        }
        sharedOffset = null;
    }

    public static void _initStatic() {
        sharedOffset = new Vec3();
    }

    public ActionSwitch(EntityMapInfo mapInfo, int collidesWith, int collidableWith) {
        super(mapInfo, collidesWith, collidableWith);
        // Initial state comes from the map condition (tag); an empty one starts off.
        isOn = evaluateCondition();
        setBitmapForState(isOn);
        setTextVisible(isOn);
    }

    @Override
    public void onTap() {
        // Forces the switch off without running any actions, whatever its previous state.
        isOn = false;
        setTextVisible(false);
        setBitmapForState(isOn);
    }

    @Override
    public void _deallocateClass() {
        if (clearing)
            return;
        // The flag is set before the superclass teardown so that a nested call returns at once,
        // and it is cleared afterwards so that a later deallocation can still run.
        clearing = true;
        this.onActions = null;
        this.offActions = null;
        this.onCinematicActions = null;
        this.offCinematicActions = null;
        super._deallocateClass();
        clearing = false;
    }

    @Override
    public void onPressedAt(int gridX, int gridY, int fingerId) {
        // Set before the disabled check, so a disabled switch still records canCarry.
        this.canCarry = !isOn;
        if (this.isDisabled) {
            return;
        }

        // Because && binds before ||, this flips when the lock item exists and is hidden in the
        // shop, or whenever the switch is locked; only the bitmap is refreshed here, not the label
        // or actions.
        if (this.checkLockCondition != null && !ShopManager.isItemVisible(this.checkLockCondition) || this.isLocked) {
            isOn = !isOn;
            setBitmapForState(isOn);
        }
    }

    @Override
    public void onDragged(int dx, int dy, int fingerId) {
    }

    @Override
    public void onReleasedAt(int gridX, int gridY, int fingerId) {
        // The sound plays in both branches, before the disabled check; the branch only decides
        // whether isOn and the bitmap flip first.
        if (this.checkLockCondition != null && !ShopManager.isItemVisible(this.checkLockCondition) && !this.isLocked) {
            isOn = !isOn;
            setBitmapForState(isOn);
            SoundManager.playSoundBasic(soundToPlay, false);
        } else {
            SoundManager.playSoundBasic(soundToPlay, false);
        }

        if (this.isDisabled) {
            return;
        }
        // With restrictOff, an on switch stays on and nothing below runs.
        if (restrictOff && isOn)
            return;
        // A non-empty condition (tag) replaces the tapped state before the flip, so the result is the
        // inverse of the condition.
        if (!tag.equals(""))
            isOn = ItemAssets.checkCondition(this, tag);
        isOn = !isOn;

        // A locked switch runs no actions here; it reaches runOnOffActions only through the
        // carry-limit reset below.
        if (this.isLocked) {
            if (!this.isLocked && checkLockCondition != null && !ShopManager.isItemVisible(this.checkLockCondition)) {
                runOnOffActions(isOn);
            }
        } else {
            runOnOffActions(isOn);
        }

        setBitmapForState(isOn);
        setTextVisible(isOn);

        if (this.isLocked) {
            // message starts from the noClickMessage value held before this release, because the
            // field is reread only afterwards.
            String message = noClickMessage;
            // the carry limit applies only without a game mode or in mode 1001, and only with a "checkCount" attribute
            if (com.taltavik.newgameproject.LevelManager.currentMode != null && 1001 != com.taltavik.newgameproject.LevelManager.currentMode.modeId || !entityMapInfo.attributes.containsKey("checkCount")) {
                this.unavailableText = "Not Available";
                noClickMessage = entityMapInfo.attributes.get("noClickMsg");

                // With the carry limit path skipped, currentMode may be null here, so it is
                // checked before reading modeId.
                if (noClickMessage != null && com.taltavik.newgameproject.LevelManager.currentMode != null && 1004 == com.taltavik.newgameproject.LevelManager.currentMode.modeId) {
                    // Only modes 1004, 1008 and 1009 rewrite "saviour"; other modes keep message
                    // as it was when copied.
                    message = noClickMessage.replace("saviour", "mercenary");
                } else if (noClickMessage != null && com.taltavik.newgameproject.LevelManager.currentMode != null && 1008 == com.taltavik.newgameproject.LevelManager.currentMode.modeId) {
                    message = noClickMessage.replace("saviour", "boss rush");
                } else if (noClickMessage != null && com.taltavik.newgameproject.LevelManager.currentMode != null && 1009 == com.taltavik.newgameproject.LevelManager.currentMode.modeId) {
                    message = noClickMessage.replace("saviour", "time attack");
                }
            } else {
                // The switch was on at press time: it is reset to off, its off actions run and no
                // dialog is shown.
                if (!canCarry) {
                    isOn = false;
                    runOnOffActions(isOn);
                    setBitmapForState(isOn);
                    setTextVisible(isOn);
                    return;
                }
                this.unavailableText = "Sorry";
                message = "Max carry limit reached.";
                noClickMessage = "Max carry limit reached.";
            }
            // A null message skips the dialog.
            if (message != null) {
                PlatformService2.showMessageDialog(unavailableText, message);
            }
        }
    }

    @Override
    public void onUpdateState() {
        // Flips the state and visuals without running any actions.
        isOn = !isOn;
        setBitmapForState(isOn);
        setTextVisible(isOn);
    }

    @Override
    public void syncAttachedPosition() {
        if (restrictOff || updateCheck) {
            isOn = ItemAssets.checkCondition(this, tag);
            setBitmapForState(isOn);
            setTextVisible(isOn);
        }

        if (entityMapInfo.attributes.containsKey("checkCount")) {
            if (com.taltavik.newgameproject.LevelManager.currentMode == null || 1001 == com.taltavik.newgameproject.LevelManager.currentMode.modeId) {
                // The condition string is built from the attribute; for example, checkCount "3"
                // checks "checkCount|3", and the lock image follows the result.
                isLocked = ItemAssets.checkCondition(this, "checkCount|" + entityMapInfo.attributes.get("checkCount"));
                if (noClickLockImage != null) {
                    noClickLockImage.setVisible(isLocked);
                }
            }
        }
    }

    /**
     * An empty tag yields false, so the switch starts off.
     */
    public boolean evaluateCondition() {
        if (!tag.equals(""))
            return ItemAssets.checkCondition(this, tag);
        return false;
    }

    public void runOnOffActions(boolean isOn) {
        // The purchase path stores tag in actionData and sets levelIndex to 100 before asking for
        // confirmation, then returns without running any action.
        if (this.checkLockCondition != null && !ShopManager.isItemVisible(this.checkLockCondition) && !this.isLocked) {
            levelIndex = 100;
            actionData = tag;
            PurchaseHelper.confirmCoinPurchase(this.checkLockCondition, this.name);
            return;
        }
        // Both arrays stay null until onCreatedAllObjects has run.
        Action2[] arr = isOn ? onActions : offActions;
        for (int i = 0; i < arr.length; i++) {
            arr[i].perform(LevelManager.getInstance(), this);
        }
    }

    /**
     * Reads a comma-separated list of "type>value" pairs; "a>b,c>d" gives two actions built by
     * Action2.create. A missing or empty attribute gives an empty array, and each entry needs a
     * ">".
     */
    public Action2[] parseActionList(String key) {
        String rawText;
        rawText = (String) attributes.get(key);
        if (rawText == null || rawText.equals("")) {
            return new Action2[0];
        }
        String[] lines = GeometryUtil.split(rawText, ",");
        Action2[] actions = new Action2[lines.length];
        for (int i = 0; i < lines.length; i++) {
            String valRaw = lines[i];
            String[] tokens = GeometryUtil.split(valRaw, ">");
            actions[i] = Action2.create(tokens[0], tokens[1], this);
        }
        return actions;
    }

    public void setBitmapForState(boolean state) {
        // In other render modes, currentBitmap is left untouched.
        if (renderMode == 1) {
            currentBitmap = state ? normalBitmap : pressedBitmap;
        }
    }

    @Override
    public void paintContent(PolygonSpriteBatch pAc, Vec3 cPt) {
        if (renderMode == 1) {
            // Draws the bitmap centred on position minus the camera point, rotated about its
            // centre and scaled by the entity scale times scaleMultiplier; the collider is drawn
            // over it.
            Bitmap.drawBitmapRotated(pAc, currentBitmap, position.coordX - cPt.coordX - currentBitmap.getWidth() / 2,
                    position.coordY - cPt.coordY - currentBitmap.getHeight() / 2,
                    currentBitmap.getWidth() / 2, currentBitmap.getHeight() / 2, rotation,
                    getScaleX() * scaleMultiplier, getScaleY() * scaleMultiplier);
            collider.draw(pAc, cPt);
        }
    }

    @Override
    public void onCinematicEvent(String eventId, String[] params, Cinematic owner) {
        // eventId and params are ignored; only the current state picks the list.
        if (isOn) {
            runActions(onCinematicActions);
        } else {
            runActions(offCinematicActions);
        }
    }

    @Override
    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();
        // Parsing waits until every map object exists, since the actions are created against this
        // switch.
        onActions = parseActionList("actionsOn");
        offActions = parseActionList("actionsOff");
        actionsOnKey = (String) attributes.get("actionsOn");
        actionsOffKey = (String) attributes.get("actionsOff");
        restrictOff = entityMapInfo.attributes.containsKey("restrictOff");
        updateCheck = entityMapInfo.attributes.containsKey("updateCheck");

        // Cinematic lists use the inherited parseActions on the raw attribute strings, not the
        // "type>value" format.
        onCinematicActions = parseActions((String) attributes.get("cinematicEventOn"));
        offCinematicActions = parseActions((String) attributes.get("cinematicEventOff"));
    }

    @Override
    public void onGUIExternalEvent(int eventId) {
        super.onGUIExternalEvent(eventId);
        // 8003 and 8004 relabel the switch with the current keyboard or gamepad binding of the
        // action named by tag; an unparsable one leaves the label (onText) as is.
        if (eventId == 8003 && onText != null) {

            AG2Action action;
            action = AG2Action.parseAction(tag);
            if (action != null) {
                AG2Action defaultAction = AG2Action.RIGHT;
                onText.setText(GameGDX.inputHandler.getKeyboardBinding(action));
            }
        }
        else if (eventId == 8004 && onText != null) {

            AG2Action action;
            action = AG2Action.parseAction(tag);
            if (action != null) {
                onText.setText(GameGDX.inputHandler.getGamepadBinding(action));
            }

        }
    }
}
