/*
 * Shows a tutorial panel once activated. The panel moves to the camera centre, plays SHOW, draws
 * the scene's action label at its heading bone, and switches the gameplay screen to boosterScreen
 * with itself and its AirStrikeScene bubble as the scene's backdrop and actor. activationType
 * selects the trigger: a switch, a cinematic event, a collision with an object of ID 100, or
 * activateForPlayer. Activation is refused while the delay timer runs or once the count reaches
 * its maximum. Counts live in the instance, in the static sharedState for the session, or in
 * PrefsStore across runs. When the bubble disappears the panel plays HIDE, and on completion it
 * clears the screen and may remove itself.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import app.common.KeyValueMap;
import app.common.PrefsStore;
import app.camera.CameraManager;
import app.screens2.DroneIntroScene;
import app.screens3.GameplayScreen;
import app.screens3.HelpScreen;
import cinematic.Cinematic;
import collision.RectShape;
import animation.entity.ParallaxBoundsEntity;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.BoneBoundEntity;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.ScalableRect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Vec3;
import com.taltavik.platform.SpineSkeleton;

public class TutorialTrigger extends AnimatedGameObject {
    /**
     * Session counts keyed by sceneName, so triggers with the same sceneName share one count;
     * _initStatic replaces it with an empty map.
     */
    public static KeyValueMap sharedState = new KeyValueMap();
    public boolean isActive;
    public ParallaxBoundsEntity belongsToObject;
    public String sceneName;
    public AirStrikeScene bubble;
    public String bubbleText;
    public float bubbleWidth;
    public int bubbleScale;
    public FrameTimer delayTimer;
    // 1 switch, 2 cinematic, 3 collision, 4 player
    public int activationType;
    // 10 level, 20 session, 30 lifetime
    public int activationCountType;
    /**
     * Starts from sharedState or PrefsStore for session and lifetime counting, and from 0 for
     * level counting.
     */
    public int activationCount;
    public int activationMaxCount;
    public boolean deallocating = false;
    public Bone headingBone;

    public TutorialTrigger(EntityMapInfo mapInfo) {
        super(429, mapInfo);

        // Assets and font must be loaded before initialize, which builds the animation from
        // tutorialPanelSkeleton and measures the label with gameFont.
        AnimationIds.loadTutorialAssets();
        AnimationIds.loadFont();
        initialize();
    }

    public static void _initStatic() {
        sharedState = new KeyValueMap();
    }

    /**
     * The animation must exist before loadProperties, which looks up headingBone in its skeleton.
     * The bubble is created last and drawn one order above the panel.
     */
    public void initialize() {
        animation = new BoneBoundEntity(this, AnimationIds.tutorialPanelSkeleton);
        collision = new RectShape(this);
        collision.setLayer("switch");
        collision.rectChild.setScale(getScaleX());

        loadProperties();

        animation.updateTransform();
        collision.updatePosition();
        updateObjectBounds();

        createBubble();
    }

    /**
     * Defaults are collision activation, one activation, scene "airStrike", level counting and no
     * delay. sceneName is read before setActivationCountType because session and lifetime counts
     * are looked up by it. A non-numeric count or delay makes the parse calls throw
     * NumberFormatException.
     */
    private void loadProperties() {
        String activationTypeString = (String) entityMapInfo.attributes.getOrDefault("activationType", "collision");
        setActivationType(activationTypeString.toLowerCase());
        String count = (String) entityMapInfo.attributes.getOrDefault("activationMaxCount", "1");
        activationMaxCount = Integer.parseInt(count);
        this.sceneName = (String) entityMapInfo.attributes.getOrDefault("sceneName", "airStrike");
        String activationStorageType = (String) entityMapInfo.attributes.getOrDefault("activationCountType", "level");
        setActivationCountType(activationStorageType.toLowerCase());

        this.bubbleText = HelpScreen.getActionLabel(this.sceneName);
        this.bubbleScale = 2;
        // The label is drawn at bubbleScale 2, so its measured width is doubled here for centring
        // in drawBubble.
        this.bubbleWidth = AnimationIds.gameFont.measureWidth(bubbleText) * bubbleScale;

        this.headingBone = animation.platformObject.skeleton.findBone("headingBone");

        String delayTimeString = (String) entityMapInfo.attributes.getOrDefault("delayTime", "0");
        float delayTime = Float.parseFloat(delayTimeString);
        delayTimer = new FrameTimer(delayTime);
    }

    public boolean isActivationLimitReached() {
        return activationCount >= activationMaxCount;
    }

    /**
     * False while the delay timer runs and once activationCount reaches activationMaxCount. With a
     * maximum of 1, the first activation makes this false for this instance.
     */
    public final boolean canActivate() {
        return !delayTimer.isRunning() && !isActivationLimitReached();
    }

    public final void createBubble() {
        this.bubble = new AirStrikeScene(entityMapInfo);
        this.bubble.drawOrder = this.drawOrder + 1;
    }

    public boolean isBubbleFinished() {
        return this.bubble.isHidden();
    }

    /**
     * Unknown strings, including the default "collision", fall to 3.
     */
    public final void setActivationType(String typeString) {
        switch (typeString) {
            case "switch":
                this.activationType = 1;
                break;
            case "cinematic":
                this.activationType = 2;
                break;
            case "player":
                this.activationType = 4;
                break;
            default:
                this.activationType = 3;
                break;
        }
    }

    /**
     * A lifetime count is parsed from its stored string, so "2" with a maximum of 3 allows one
     * more activation. A session count defaults to 0 when sharedState has no entry.
     */
    public final void setActivationCountType(String typeString) {

        switch (typeString) {
            case "lifetime":
                this.activationCountType = 30;
                String countString = PrefsStore.getString("AG2_TutorialActivationCount_" + sceneName, "0");
                this.activationCount = Integer.parseInt(countString);
                break;
            case "session":
                this.activationCountType = 20;
                this.activationCount = (Integer) sharedState.getOrDefault(sceneName, 0);
                break;
            default:
                this.activationCountType = 10;
                break;
        }
    }

    public final void drawBubble(PolygonSpriteBatch polygonSpriteBatch, Vec3 cameraPosition) {
        // Centres the label on headingBone in camera space, horizontally by the pre-scaled
        // bubbleWidth and vertically by half a line height.
        float xPos = headingBone.getWorldX() - cameraPosition.coordX - (bubbleWidth / 2);
        float yPos = headingBone.getWorldY() - cameraPosition.coordY - AnimationIds.gameFont.getLineHeight() / 2;
        AnimationIds.gameFont.drawTinted(bubbleText, polygonSpriteBatch, xPos, yPos, 0, 255, 255, 255, bubbleScale);
    }

    public final void incrementActivationCount() {

        // Session and lifetime counts are pre-incremented, so the stored value matches the field.
        // Lifetime counts are written under the same key setActivationCountType reads, and level
        // counts change only the field.
        switch (activationCountType) {
            case 20:
                sharedState.put(this.sceneName, ++activationCount);
                break;
            case 30:
                PrefsStore.putString("AG2_TutorialActivationCount_" + this.sceneName, "" + ++activationCount);
                break;
            default:
                activationCount++;
        }
    }

    @Override
    public void animationEvent(int i, float v, String s) {

    }

    /**
     * SHOW chains into IDLE. Completion of any other state ends the activation: the panel is
     * flagged for removal if the limit is reached, isActive clears, and the gameplay screen is set
     * back to null.
     */
    @Override
    public void animationStateComplete(int i) {
        if (i == AnimationNames.TutorialPanel.SHOW) {
            animation.setAnimation(AnimationNames.TutorialPanel.IDLE, false, -1);
        } else {
            setRemove(isActivationLimitReached());
            isActive = false;
            GameplayScreen.changeScreen(null);
        }
    }

    @Override
    public boolean areObjectBoundsInsideRect(ScalableRect rect) {
        // A rect with index 1001 never counts as containing this object.
        if (rect.index == 1001) {
            return false;
        }
        return super.areObjectBoundsInsideRect(rect);
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public boolean onCollision(AnimatedGameObject animatedGameObject) {
        if (isBubbleFinished()) {
            return false;
        }
        if(!isActive) {
            if (isBubbleFinished()) {
                return false;
            }
            // Only collision-type triggers activate here, and only for a colliding object of ID
            // 100 that is still in the game world. activate is called either way and does nothing
            // when isActive came out false.
            isActive = this.activationType == 3 && canActivate() && (animatedGameObject.ID == 100) && GameplayScreen.gameWorld.containsObject(animatedGameObject);

            activate();
        }
        return false;
    }

    @Override
    public void onCreatedAllObjects() {
        String belongsTo = (String) entityMapInfo.attributes.getOrDefault("belongsTo", "");
        this.belongsToObject = (ParallaxBoundsEntity) LevelManager.namedEntities.get(belongsTo);
    }

    /**
     * Does nothing unless isActive is set, so callers assign isActive first. The panel and bubble
     * move to the camera centre before showing, and every activation increments the count.
     */
    public final void activate() {

        if (isActive) {

            position.setXY(CameraManager.getCenterX(), CameraManager.getCenterY());
            this.bubble.position.setXY(this.position.coordX, this.position.coordY);

            this.bubble.visible = true;
            this.animation.setAnimation(AnimationNames.TutorialPanel.SHOW, false, 1);
            DroneIntroScene.backdrop = this;
            DroneIntroScene.droneActor = this.bubble;
            GameplayScreen.changeScreen(GameplayScreen.boosterScreen);

            incrementActivationCount();
        }
    }

    @Override
    public void _deallocateClass() {
        // deallocating stops re-entry during the nested deallocations of belongsToObject, the
        // bubble and the superclass.
        if (deallocating)
            return;

        deallocating = true;
        if(belongsToObject != null) {
            belongsToObject._deallocateClass();
        }
        belongsToObject = null;
        if(delayTimer != null){
            delayTimer.resetFlag();
        }
        delayTimer = null;
        if(bubble != null) {
            bubble._deallocateClass();
        }
        bubble = null;
        headingBone = null;
        super._deallocateClass();
        deallocating = false;
    }

    @Override
    public void onAwake() {
        // While awake, the panel is registered as GameplayScreen's player; onSleep clears it.
        GameplayScreen.getInstance().player = this;
    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void onSleep() {
        super.onSleep();
        GameplayScreen.getInstance().player = null;
    }

    @Override
    public void onSwitchEvent(Switch_v2 aSwitch, String eventName, float eventValue) {
        if (eventName.equalsIgnoreCase("activate")) {
            if (isBubbleFinished()) {
                return;
            }
            this.isActive = this.activationType == 1 && canActivate() && (eventValue == 1);

            activate();
        }
    }

    @Override
    public void onCinematicEvent(String eventName, String[] params, Cinematic sender) {

        if (eventName.equalsIgnoreCase("activate")) {
            // params needs at least two entries; only cinematic-type triggers with params[1] equal
            // to "1" activate. The local isActive shadows the field until it is assigned below.
            boolean isActive = (this.activationType == 2 && canActivate()) && (params[1].equals("1"));
            this.isActive = isActive;
            activate();
        }
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Vec3 cameraPosition) {
        // Nothing is drawn once the bubble is hidden or while inactive; otherwise the skeleton is
        // drawn first and the label on top.
        if (isBubbleFinished()) {
            return;
        }

        if (!isActive) return;
        SpineSkeleton.drawSkeletonAt(polygonSpriteBatch, this.animation.platformObject.skeleton, cameraPosition);
        drawBubble(polygonSpriteBatch, cameraPosition);
    }

    @Override
    public void paintDebug(PolygonSpriteBatch polygonSpriteBatch, Vec3 cameraPosition) {
        collision.draw(polygonSpriteBatch, cameraPosition);
    }

    @Override
    public void update() {
        // While inactive, only the delay timer advances, and it is stopped when advance returns
        // true.
        if (!isActive) {
            if (delayTimer.advance(deltaTime)) {
                delayTimer.stop();
            }
            return;
        }

        // While active, a hidden bubble starts HIDE and the delay timer, which blocks canActivate
        // until it is stopped above.
        if (this.bubble != null && !this.bubble.visible) {
            this.animation.setAnimation(AnimationNames.TutorialPanel.HIDE, false, 1);
            delayTimer.start();
        }

        // The root bone takes the object's scale before the transform update, so the skeleton
        // follows setScale.
        this.animation.platformObject.skeleton.getRootBone().setScale(getScaleX(), getScaleY());
        this.animation.updateTransform();
        this.collision.updatePosition();
    }

    @Override
    public void deallocate() {
        _deallocateClass();
    }

    @Override
    public boolean shouldUpdateObject(ScalableRect updateObjectBounds) {
        // Active panels keep updating even outside the update bounds.
        return isActive || super.shouldUpdateObject(updateObjectBounds);
    }

    public void activateForPlayer() {
        // Only player-type triggers activate here, and unlike the switch path this one doesn't
        // check isBubbleFinished.
        this.isActive = this.activationType == 4 && canActivate();
        activate();
    }

    /**
     * Ignores activationType and needs only an unfinished bubble, an inactive panel and
     * canActivate.
     */
    public void tryActivate() {

        if (isBubbleFinished()) {
            return;
        }

        if (!this.isActive && canActivate()) {
            this.isActive = true;
            activate();
        }
    }

}
