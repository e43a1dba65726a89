/*
 * Base for tappable level and GUI entities configured by map attributes. The constructor reads
 * conditions, lock texts, the data tag, the click sound and, in render mode 1, the normal and
 * pressed bitmaps. onCreatedAllObjects then resolves named text labels, lock images and the
 * attached entity, and parses the cinematic action lists. Each update re-evaluates the hide and
 * lock conditions and moves the collider after the entity. Subclasses supply press, release and
 * drag handling and call runActions, which opens a coin purchase instead while the checkLock item
 * is not visible.
 */
package app.entities;

import app.action.Action2;
import app.common.KeyValueMap;
import app.core.GameModeConfig;
import app.currency.GuiEntity;
import app.currency.ItemAssets;
import app.currency.TimedProgress;
import app.store.PurchaseHelper;
import app.store.ShopManager;
import animation.entity.ParallaxBoundsEntity;
import animation.entity.TextLabelEntity;
import cinematic.Cinematic;
import collision.PolygonCollider;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GeometryUtil;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.ScalableRect;
import com.taltavik.gamemanager.Vec3;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.platform.Bitmap;

/**
 * An Interactive entity is a static bitmap that can have two states, Normal and Pressed. This state can be changed by tapping or dragging on it.
 * Actions can be attached to it via Steam Actions and On Click Actions.
 */
public abstract class InteractiveEntity extends GuiEntity implements TimedProgress {

    /**
     * Read by subclasses such as ActionButton for the dialog shown when a locked entity is
     * released; set only when the reasonForLock attribute exists.
     */
    public String reasonForLock;
    public String titleForLock;
    /**
     * Hidden on creation and shown by refreshConditions when the checkCount condition holds.
     */
    public ParallaxBoundsEntity noClickLockImage;
    /**
     * Shown or hidden from the lock conditions in updateContent and onCreatedAllObjects; adopted
     * as a child when it has no parent.
     */
    public ParallaxBoundsEntity lockImage;
    /**
     * Named by the attachedEntity attribute; its scale follows the highlight multiplier.
     */
    public GameEntity attachedEntity;
    public boolean highlighted;
    /**
     * The attached entity's scale, saved when highlighting starts; the highlight scale multiplies
     * it.
     */
    public float attachedBaseScale;

    public int levelIndex = -999; // mission index
    /**
     * Set from the tag by runActions before a coin purchase, or by subclasses while parsing the
     * tag.
     */
    public String actionData;
    public int extraValue;

    public boolean isActive;
    public boolean isLocked;
    public boolean isDisabled;

    public String unavailableText = "Not Available";

    /**
     * Highlight multiplier applied to the bitmap scale in paintContent; setHighlighted resets it
     * to 1.
     */
    public float scaleMultiplier = 1.0f;


    public Action2 onCinematicActions[];
    public Action2 onCinematicEndActions[];
    public String priorityCinematicEnd;

    /**
     * Re-entry guard for _deallocateClass, cleared again once teardown finishes.
     */
    public boolean deallocated = false;


    public KeyValueMap attributes;
    public PolygonCollider collider;
    /**
     * Alpha handed to the bitmap draw, in the 0-255 range.
     */
    public int alpha = 255;

    /**
     * Only mode 1 loads the two bitmaps and draws currentBitmap.
     */
    public int renderMode;
    public Bitmap pressedBitmap;
    public Bitmap normalBitmap;
    public Bitmap currentBitmap;
    public String[] hideConditions; // hidden if condition  is true
    public String[] showLockConditions; // lockImage is shown if conditions is true
    /**
     * Parsed from the blackLayer attribute; any value other than true, ignoring case, gives false.
     */
    public final boolean blackLayer;
    /**
     * Shop item name; while ShopManager reports it not visible, runActions opens a coin purchase
     * instead of running actions, and the lock image shows.
     */
    public String checkLockCondition;
    public TextLabelEntity onText;
    public TextLabelEntity offText;
    public String noClickMessage;
    /**
     * Sound id from the soundToPlay attribute, default 157, forced to 156 for back keys.
     */
    public int soundToPlay;

    /**
     * loadAttributes runs first so attributes, conditions, tag and bitmaps exist before the
     * remaining attributes are read. The mere presence of isBackKey, whatever its value, switches
     * the sound to 156. A non-numeric soundToPlay throws NumberFormatException here, whereas
     * refreshConditions catches it.
     */
    public InteractiveEntity(EntityMapInfo entityMapInfo, int renderMode, int id) {
        super(entityMapInfo);
        this.ID = id;
        this.renderMode = renderMode;
        loadAttributes(entityMapInfo);
        blackLayer  = Boolean.parseBoolean(entityMapInfo.attributes.getOrDefault("blackLayer","false"));
        if(entityMapInfo.attributes.containsKey("checkLock"))
            checkLockCondition = entityMapInfo.attributes.getOrDefault("checkLock",null);
        soundToPlay = Integer.parseInt(entityMapInfo.attributes.getOrDefault("soundToPlay", "157"));
        if(entityMapInfo.attributes.containsKey("isBackKey")){
            soundToPlay = 156;

        }
        callDelayedUpdateEvery(90);
    }


    @Override
    public void paintContent(PolygonSpriteBatch polygonSpriteBatch, Vec3 cameraPos) {
        // Draws centred on the position relative to the camera, pivoting on the bitmap centre so
        // rotation and scale act about it; the scale includes the highlight multiplier.
        if (renderMode == 1) {
            if (currentBitmap != null) {
                Bitmap.draw(polygonSpriteBatch, currentBitmap, position.coordX - cameraPos.coordX - currentBitmap.getWidth() / 2, position.coordY - cameraPos.coordY - currentBitmap.getHeight() / 2, currentBitmap.getWidth() / 2, currentBitmap.getHeight() / 2, rotation, getScaleX() * scaleMultiplier, getScaleY() * scaleMultiplier, 255, 255, 255, alpha);
            }
        }
    }


    /**
     * Each action receives the LevelManager instance and this entity; a null list does nothing.
     */
    public void runActions(Action2 actions[]) {

        // The purchase check comes before the null check, so an entity without actions still opens
        // the purchase. levelIndex becomes 100 and actionData the tag before the dialog opens.
        if (checkLockCondition != null && !ShopManager.isItemVisible(checkLockCondition)) {
            levelIndex = 100;
            actionData = tag;
            PurchaseHelper.confirmCoinPurchase(checkLockCondition, name);
            return;

        }

        if (actions == null)
            return;

        for (int i = 0; i < actions.length; i++) {
            actions[i].perform(LevelManager.getInstance(), this);
        }
    }

    public abstract void onPressedAt(int id, int x, int y);

    public abstract void onReleasedAt(int id, int x, int y);

    public abstract void onDragged(int id, int x, int y);

    public abstract void onUpdateState();

    public abstract void syncAttachedPosition();



    @Override
    public void updateContent() {

        // Stops at the first condition that is true; if none is, hide ends false. A missing list
        // leaves hide untouched.
        if (hideConditions != null) {

            for (int i = 0; i < hideConditions.length; i++) {
                hide = ItemAssets.checkCondition(this, hideConditions[i]);
                if (hide) {
                    break;
                }
            }
        }

        if (showLockConditions != null) {
            // There is no early exit, so isLocked and the lock image end up reflecting only the
            // last condition. For conditions a|b with a true and b false, the entity ends
            // unlocked.
            for(int i = 0; i < showLockConditions.length; i++)
            {
                isLocked = ItemAssets.checkCondition(this, showLockConditions[i]);
                if (lockImage != null)
                    lockImage.setVisible(isLocked);
            }


        }
        else
        {
            // Without lock conditions the lock image follows checkLock alone: shown while the item
            // is not visible, hidden otherwise or when there is no checkLock.
            if(lockImage !=null)
            if(checkLockCondition!=null && !ShopManager.isItemVisible(checkLockCondition))
                lockImage.hide =false;
            else
                lockImage.hide =true;
        }

        // Attached objects are synced before the collider, once hide and lock are settled.
        syncAttachedPosition();
        syncColliderPosition();

    }


    /**
     * Needs a collider; containsPoint covers the collider-less case.
     */
    public boolean isPointInside(float x, float y) {
        return collider.containsPoint2(x, y) && !hide;
    }

    /**
     * Entities without a collider (the ones LevelManager lets through: IDs 1006, 1007 and 1009)
     * are hit inside their bounds.
     */
    public boolean containsPoint(int x, int y) {
        if (collider == null) {
            // Bounds are exclusive: a point exactly on an edge misses.
            return x > left && x < right && y > top && y < bottom && !hide;
        }
        return isPointInside(x, y);
    }

    /**
     * Called when a purchase dialog about this entity is answered.
     */
    public void onTap() {
    }

    /**
     * Forwards to onTap, which subclasses override.
     */
    public void onDialogResponse() {
        onTap();
    }

    /**
     * Clones the parent's collider under name_Collider, points this entity's parent attribute at
     * it, and registers both collider and entity with the LevelManager. The position is copied
     * from the parent before setupCollider, so the collider lands on the parent's spot before
     * being synced.
     */
    public void attachCollider(String name, InteractiveEntity parent) {

        PolygonCollider collider = new PolygonCollider(parent.collider, name + "_Collider");
        collider.properties.put("belongsTo", name);
        attributes.put("parent", collider.name);
        setParentName(attributes);


        LevelManager.getInstance().colliders.add(collider);
        LevelManager.getInstance().allEntities.add(this);
        LevelManager.getInstance().lookupEntities.add(this);


        position.coordX = parent.position.coordX;
        position.coordY = parent.position.coordY;
        saveOldParameters();

        setupCollider(collider);
        collider.setPosition(position.coordX, position.coordY);
        collider.updateAabb();

        syncColliderPosition();

    }

    public void refreshState() {
    }

/**
 * Recomputes the no-click lock. It clears isLocked, hides the image and re-reads the sound as the
 * constructor does. Then, when checkCount is set and there is no current mode or the mode is 1001,
 * it locks on the condition checkCount|value and shows the image to match.
 */
public void refreshConditions()
{
    isLocked =false;

    if(noClickLockImage!=null)
        noClickLockImage.setVisible(false);
    try {
        soundToPlay = Integer.parseInt(entityMapInfo.attributes.getOrDefault("soundToPlay", "157"));
        if(entityMapInfo.attributes.containsKey("isBackKey")){
            soundToPlay = 156;

        }
    } catch (Exception e) {
        e.printStackTrace();
    }
    if(entityMapInfo.attributes.containsKey("checkCount"))
    {
        GameModeConfig gameModeConfig = com.taltavik.newgameproject.LevelManager.currentMode;
        if (gameModeConfig == null || gameModeConfig.modeId == 1001) {
            isLocked = ItemAssets.checkCondition(this, "checkCount|"+entityMapInfo.attributes.get("checkCount"));
            if(noClickLockImage!=null)
                noClickLockImage.setVisible(isLocked);
        }

    }

}
    /**
     * hideCondition and showLockCondition hold |-separated lists, and ItemAssets.checkCondition
     * checks each part on its own. titleForLock is read only together with reasonForLock. Render
     * mode 1 requires bitmaps at index 0 (normal) and 1 (pressed).
     */
    public void loadAttributes(EntityMapInfo entityMapInfo) {

        attributes = entityMapInfo.attributes;

        String hideCondition = (String) attributes.get("hideCondition");
        if (hideCondition != null)
            hideConditions = GeometryUtil.split(hideCondition, "\\|");
        String showCondition = (String) attributes.get("showLockCondition");
        if (showCondition != null)
            showLockConditions = GeometryUtil.split(showCondition, "\\|");

        if(attributes.containsKey("reasonForLock")){
            reasonForLock = (String) attributes.get("reasonForLock");
            titleForLock = (String) attributes.get("titleForLock");
        }

       // Falls back to an empty string, so tag is never null after this.
       tag = entityMapInfo.attributes.getOrDefault("data","");

        if (renderMode == 1) {
            normalBitmap = entityMapInfo.bitmaps[0];
            pressedBitmap = entityMapInfo.bitmaps[1];
            GameEntity.downScaleTexture(normalBitmap);
            GameEntity.downScaleTexture(pressedBitmap);
        }

    }

    public void setupCollider(PolygonCollider collider_) {
        this.collider = collider_;

        // A parent property makes this entity a child of that named entity, which must already be
        // registered for the lookup to find it.
        String parent = (String) collider.properties.get("parent");

        if (parent != null) {
            parentNameFromMap = parent;
            GameEntity e = (GameEntity) LevelManager.namedEntities.get(parent);
            e.addChild(this);
        }

        // Excluded from player, bullet, enemy-bullet and enemy collisions through both the boolean
        // fields and the flag bits.
        collider.ignoreEnemyBullets = true;
        collider.ignoreEnemy = true;

        collider.ignoreBullets = true;
        collider.ignorePlayer = true;

        collider.flags |= PolygonCollider.FLAG_IGNORE_PLAYER;
        collider.flags |= PolygonCollider.FLAG_IGNORE_BULLETS;
        collider.flags |= PolygonCollider.FLAG_IGNORE_ENEMY_BULLETS;
        collider.flags |= PolygonCollider.FLAG_IGNORE_ENEMY;



    }

    /**
     * Disposes the bitmaps, text labels, collider, lock images and attached entity, and nulls each
     * so a repeated call finds nothing left. The flag blocks re-entrant calls during teardown and
     * is reset afterwards.
     */
    @Override
    public void _deallocateClass() {

        if(deallocated)
            return;

        deallocated = true;

        if (pressedBitmap != null)
        pressedBitmap.dispose();
        pressedBitmap = null;

        if (normalBitmap != null)
        normalBitmap.dispose();
        normalBitmap = null;


        if (currentBitmap != null)
        currentBitmap.dispose();
        currentBitmap = null;

        if (onText != null)
        onText._deallocateClass();
        onText = null;

        if (offText != null)
        offText._deallocateClass();
        offText = null;

        if (collider != null)
            collider.dispose();

        collider = null;
        attributes = null;

        onCinematicActions = null;
        onCinematicEndActions = null;


        if(noClickLockImage!=null)
        noClickLockImage._deallocateClass();
        noClickLockImage = null;

        if(lockImage !=null)
        lockImage._deallocateClass();
        lockImage = null;

        if(attachedEntity != null)
        attachedEntity._deallocateClass();
        attachedEntity = null;



        super._deallocateClass();

        deallocated =false;

    }

    @Override
    public void onCinematicEvent(String event, String[] params, Cinematic cinematic) {

        // Any event containing triggerGUIEvent raises GUI event 8000 whatever the trigger.
        // Otherwise the cinematic actions run only when this entity triggered the cinematic.
        if (event.contains("triggerGUIEvent"))
            LevelManager.getInstance().onGUIExternalEvent(8000);

        else if (cinematic.triggerName.equals(name))
            runActions(onCinematicActions);
        else
            super.onCinematicEvent(event, params, cinematic);
    }

    @Override
    public void onPressedEventForTutorial(int type, int x, int y) {

        // Tutorial input goes to the normal handlers so scripted taps behave like real ones.
        onPressedAt(type, x, y);

    }

    @Override
    public void onReleasedEventForTutorial(int type, int x, int y) {

        onReleasedAt(type, x, y);

    }

    @Override
    public float getTutorialWidthOffset() {
        // 30% of the current bitmap, for example 60 for a bitmap 200 wide; 0 without a bitmap.
        if (currentBitmap != null)
            return currentBitmap.getWidth() * 0.3f;

        return 0;
    }

    @Override
    public float getTutorialHeightOffset() {
        if (currentBitmap != null)
            return currentBitmap.getHeight() * 0.3f;

        return 0;
    }

    /**
     * onText shows when value is true and offText when it is false, never both.
     */
    public void setTextVisible(boolean value) {

        if (onText != null)
            onText.setHidden(!value);
        if (offText != null)
            offText.setHidden(value);


    }

    @Override
    public boolean areObjectBoundsInsideRect(ScalableRect rect) {
        // Ignores rect and tests the collider's bounds against the screen after subtracting
        // LevelManager.offset, with strict comparisons. With a screen width of 800 and an offset x
        // of 100, minX 850 gives 750 and passes, while maxX 100 gives 0 and fails.
        return collider != null && LevelManager.offset != null && collider.minX - LevelManager.offset.coordX < GameManager.screenWidth && collider.maxX - LevelManager.offset.coordX > 0 && collider.minY - LevelManager.offset.coordY < GameManager.screenHeight && collider.maxY - LevelManager.offset.coordY > 0;
    }

    @Override
    public boolean isBlackLayer() {
        return blackLayer;
    }

    @Override
    public float getSelectOrder() {
        // Depth decides the selection order.
        return position.coordZ;
    }

    @Override
    public float getSelectHeight() {
        return collider.getHeight();
    }

    @Override
    public void reset() {

        // A reset is a release at the entity's own position with id 1.
        onReleasedAt(1, (int) position.coordX, (int) position.coordY);

    }

    @Override
    public void updateAfterCinematicTimeLineUpdate() {
        syncColliderPosition();
    }

    @Override
    public void updateFromParent(float deltaX, float deltaY, float deltaRotation, float scaleX, float scaleY) {
        super.updateFromParent(deltaX, deltaY, deltaRotation, scaleX, scaleY);
        // The collider does not follow the parent on its own, so it is moved after the base
        // update.
        syncColliderPosition();
    }

    @Override
    public void animationEvent(int trackIndex, float time, String name) {

    }

    @Override
    public void animationStateComplete(int trackIndex) {

    }


    @Override
    public void onConfirmDown() {

        // The selector's confirm key going down is a press at the entity's own position with id 1.
        onPressedAt(1, (int) position.coordX, (int) position.coordY);

    }

    /**
     * The selector's confirm key going up: a release at the entity's own position with id 1.
     */
    @Override
    public void dispose() {
        onReleasedAt(1, (int) position.coordX, (int) position.coordY);
    }

    @Override
    public boolean isHidden() {
        return hide;
    }

    /**
     * Translates by the distance moved since oldX/oldY, then applies the rotation about the
     * current position.
     */
    public void syncColliderPosition() {
        if (collider != null) {
            collider.translateAndRefresh(position.coordX - oldX, position.coordY - oldY, LevelManager.getInstance());
            collider.rotateAround(position, rotation);
        }
    }

    @Override
    public float getSelectX() {
        // GUI entities are measured from LevelManager.offset, world entities from the camera
        // position.
        return !isGUIEntity ? position.coordX - LevelManager.getInstance().cameraPosition.coordX : position.coordX - LevelManager.offset.coordX;
    }

    @Override
    public float getSelectY() {
        return !isGUIEntity ? position.coordY - LevelManager.getInstance().cameraPosition.coordY : position.coordY - LevelManager.offset.coordY;
    }

    @Override
    public float getSelectWidth() {
        return collider.getWidth();
    }



    @Override
    public void onCinematicFinishEvent(Cinematic cin) {
        // Only cinematics this entity triggered are handled. Without priorityCinematicEnd the end
        // actions run; with it, they run only when the cinematic's name matches. triggerName is
        // cleared afterwards, so a later finish event for it returns early.
        if (!name.equals(cin.triggerName))
            return;
        if (cin.triggerName != null) {
            if (priorityCinematicEnd == null && (cin.triggerName != null && cin.triggerName.equals(name))) {
                runActions(onCinematicEndActions);
            } else if (priorityCinematicEnd != null && priorityCinematicEnd.equals(cin.name)) {
                runActions(onCinematicEndActions);
            }
        } else {
            super.onCinematicFinishEvent(cin);
        }
        cin.triggerName = null;
    }

    /**
     * Delegates to GeometryUtil with this entity as the owner of the parsed actions.
     */
    public Action2[] parseActions(String actionsText) {
        return GeometryUtil.parseActions(actionsText, this);
    }

    @Override
    public void onCreatedAllObjects() {

        // Runs once all map objects exist, so named lookups for labels, lock images and the
        // attached entity can succeed; names not found leave null fields.
        super.onCreatedAllObjects();


        if (attributes.containsKey("onText")) {

            onText = (TextLabelEntity) LevelManager.namedEntities.get(attributes.get("onText"));

            if (onText != null)
                onText.setHidden(true);

        }

        if (attributes.containsKey("offText")) {

            offText = (TextLabelEntity) LevelManager.namedEntities.get(attributes.get("offText"));

            if (offText != null)
                offText.setHidden(true);
        }

        if (attributes.containsKey("attachedEntity")) {

            attachedEntity = (GameEntity) LevelManager.namedEntities.get(attributes.get("attachedEntity"));
        }

        // Shows the on label when the current bitmap is the normal one, and the off label
        // otherwise.
        setTextVisible(currentBitmap == normalBitmap);


        onCinematicActions = parseActions((String) attributes.get("cinematicEvent"));
        onCinematicEndActions = parseActions((String) attributes.get("cinematicEnd"));

        // steamCinematicEnd, when present, replaces the cinematicEnd list.
        if(attributes.containsKey("steamCinematicEnd"))
            onCinematicEndActions = parseActions((String) attributes.get("steamCinematicEnd"));


        priorityCinematicEnd = (String) attributes.get("priorityCinematicEnd");

        // A lock image without a parent is adopted as a child so it moves with this entity.
        if(entityMapInfo.attributes.containsKey("lockImage")) {
            lockImage = (ParallaxBoundsEntity) LevelManager.namedEntities.get(entityMapInfo.attributes.get("lockImage"));
            if(lockImage!=null && lockImage.parent == null){
                lockImage.setParentInvalid();
                addChild(lockImage);
            }
        }

        if(entityMapInfo.attributes.containsKey("noClickLock")) {
            noClickLockImage = (ParallaxBoundsEntity) LevelManager.namedEntities.get(entityMapInfo.attributes.get("noClickLock"));
            if(noClickLockImage!=null){
                noClickLockImage.setVisible(false);
            }
        }

        if(entityMapInfo.attributes.containsKey("noClickMsg")) {
            // unavailableText goes back to its default whenever a no-click message is configured.
            unavailableText = "Not Available";
            noClickMessage  = entityMapInfo.attributes.get("noClickMsg");
        }
        // A back-key property on the collider also selects sound 156.
        if(collider != null && collider.properties.containsKey("isBackKey")){
            soundToPlay = 156;
        }

        // Sets the initial lock state the same way updateContent does on each update.
        if (showLockConditions != null) {
            for(int i = 0; i < showLockConditions.length; i++)
            {
                isLocked = ItemAssets.checkCondition(this, showLockConditions[i]);
                if (lockImage != null)
                    lockImage.setVisible(isLocked);
            }


        }
        else
        {
            if(lockImage !=null)
                if(checkLockCondition!=null && !ShopManager.isItemVisible(checkLockCondition))
                    lockImage.hide =false;
                else
                    lockImage.hide =true;
        }
    }

    /**
     * Scale for the attached entity is based on the scale saved in setHighlighted(true); before that it
     * is 0.
     */
    @Override
    public void setHighlightScale(float target) {
        // Also feeds the bitmap scale in paintContent. With a base scale of 2 and a target of 1.2,
        // the attached entity is scaled to 2.4.
        scaleMultiplier = target;
        if (attachedEntity != null) {
            attachedEntity.setScale(attachedBaseScale * scaleMultiplier);
        }
    }

    @Override
    public void paintForTutorialGUI(PolygonSpriteBatch polygonSpriteBatch, Vec3 cameraPosition) {
        paintContent(polygonSpriteBatch, cameraPosition);
        super.paintForTutorialGUI(polygonSpriteBatch, cameraPosition);
    }


    @Override
    public void paintOnGUI(PolygonSpriteBatch polygonSpriteBatch) {
        super.paintOnGUI(polygonSpriteBatch);
    }

    /**
     * Highlighting saves the attached entity's current scale as its base; unhighlighting
     * restores the base scale with multiplier 1.
     */
    @Override
    public void setHighlighted(boolean highlight) {
        highlighted=highlight;
        if(highlight==false) {

            scaleMultiplier = 1.0f;
            if (attachedEntity != null) {
                attachedEntity.setScale(attachedBaseScale * scaleMultiplier);

            }

        }
        else
        {
            scaleMultiplier = 1.0f;
            if(attachedEntity!=null) {
                attachedBaseScale = attachedEntity.getScaleX();
            }
        }
    }

    @Override
    public boolean isGuiItem() {
        return  isGUIEntity;
    }

    @Override
    public boolean shouldUpdateObject(ScalableRect rect) {
        // Entities without a collider, or during a cinematic, always update; otherwise the same
        // on-screen test as areObjectBoundsInsideRect applies.
        return collider == null || isCinematicPlaying || (collider.minX - LevelManager.offset.coordX < GameManager.screenWidth && collider.maxX - LevelManager.offset.coordX > 0 && collider.minY - LevelManager.offset.coordY < GameManager.screenHeight && collider.maxY - LevelManager.offset.coordY > 0);

    }

    /**
     * Copies the map info, render mode and ID from source, then renames; a collider cloned from
     * the source's is attached only when the source has one.
     */
    public InteractiveEntity(InteractiveEntity source, String name) {
        this(source.entityMapInfo, source.renderMode, source.ID);
        this.name = name;
        if (source.collider != null) {
            attachCollider(name, source);
        }
    }
}
