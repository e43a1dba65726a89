/*
 * Draws a health bar tied to a parent object. Default settings are loaded once from a CSV into a
 * shared static, and per-entity map attributes can override each flag. Each update eases
 * displayedHP toward the parent's HP, fades the bar out after HP stops changing if configured to,
 * and snaps to the parent bone when there is one; without a bone, updateFromParent carries it
 * along with the parent's motion. paint draws a background, a fill cropped to displayedHP over
 * maxHP, an outline and, for boss bars, an icon. Culling, update decisions and visibility defer to
 * parent, which must be set.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.Color8;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GeometryUtil;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.ScalableRect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Vec3;
import com.taltavik.platform.Bitmap;
import app.debug.DebugManager;

public class HealthBar extends AnimatedGameObject {
    /**
     * Shared by every bar and loaded only once.
     */
    public static EnemyConfig healthBarConfig;
    /**
     * Starts at 0, so a new bar eases up from empty.
     */
    public float displayedHP;
    public float lastHP;
    /**
     * Applied as the alpha of every draw in paint.
     */
    public int alpha = 255;
    public int alphaTarget;
    public boolean fadeOutBar;
    public FrameTimer fadeTimer;
    public boolean rotateWithParentBone;
    public boolean ignoreParentScale;
    public boolean rotateWithParent;
    public boolean bossBar;
    public boolean initialized = false;

    public HealthBar() {
        super(357);
        // readConfig must load the shared defaults before readConfigFlags looks keys up in them.
        readConfig();
        AnimationIds.loadBitmaps();
        readConfigFlags();
        fadeTimer = new FrameTimer(1f);
        alpha = 255;
    }

    public HealthBar(EntityMapInfo entityMapInfo) {
        super(357, entityMapInfo);
        readConfig();
        AnimationIds.loadBitmaps();
        readConfigFlags();
        fadeTimer = new FrameTimer(1f);
        alpha = 255;
    }

    public static void readConfig() {
        if (healthBarConfig != null) return;
        healthBarConfig = new EnemyConfig("Configs/GameObjects/SmallHealthBar.csv");
    }

    private void readConfigFlags() {
        // These flags are inverted: an absent or "false" value keeps rotation on, and only "true"
        // disables it.
        rotateWithParentBone = !Boolean.parseBoolean(readConfigString("dontRotateWithParentBone"));
        ignoreParentScale = Boolean.parseBoolean(readConfigString("ignoreParentBoneScale"));
        rotateWithParent = !Boolean.parseBoolean(readConfigString("dontRotateWithParent"));
        // The bar is hidden unless "visible" reads "true".
        hide = !Boolean.parseBoolean(readConfigString("visible"));
        bossBar = Boolean.parseBoolean(readConfigString("bossBar"));
        fadeOutBar = Boolean.parseBoolean(readConfigString("fadeOutBar"));
    }

    private String readConfigString(String key) {
        // A map attribute wins over the CSV value. If neither exists, null comes back, and
        // parseBoolean treats it as false.
        return (String) entityMapInfo.attributes.getOrDefault(key, (String) healthBarConfig.properties.get(key));
    }

    public final void syncWithParentBone() {
        // Called only when parentBone is non-null; position, rotation and scale copy the bone in
        // world space.
        position.coordX = parentBone.getWorldX();
        position.coordY = parentBone.getWorldY();
        if (rotateWithParentBone) rotation = parentBone.getRotation();
        if (!ignoreParentScale) setScale(parentBone.getScaleX(), parentBone.getScaleY());
    }

    public final void updateFade() {
        // Any HP change restarts the fade timer and shows the bar at full opacity.
        if (lastHP != parent.currentHP) {
            fadeTimer.start();
            alpha = 255;
            alphaTarget = 255;
        }
        alpha = (int) GeometryUtil.lerp(alpha, alphaTarget, 0.1f);
        // Once the timer reports expiry, the target drops to 0 and alpha eases out until the next
        // HP change.
        if (fadeTimer.advance(deltaTime)) {
            alphaTarget = 0;
        }
        // Stored after the comparison, so the next frame detects the next change.
        lastHP = parent.currentHP;
    }

    public final void lerpDisplayedHP() {
        float lerpSpeed =
                (parent.currentHP <= 0) ? 0.1f : 0.05f; // smooth faster when dying, slower normally
        displayedHP = GeometryUtil.lerp(displayedHP, parent.currentHP, lerpSpeed * deltaTime);
    }

    @Override
    public boolean areObjectBoundsInsideRect(ScalableRect objectRect) {
        return parent.areObjectBoundsInsideRect(objectRect);
    }

    @Override
    public void updateFromParent(float dX, float dY, float dRotation, float rotationAnchorX,
                                 float rotationAnchorY) {
        // With no motion at all, nothing moves and children are not updated.
        if (dRotation == 0 && dY == 0 && dX == 0) return;
        // Bone-attached bars ignore parent deltas because update syncs them to the bone.
        if (parentBone == null) {
            saveOldParameters();
            position.coordX += dX;
            position.coordY += dY;
            if (rotateWithParent) {
                // The rotated point comes from the parent position, the bar position and the two
                // anchor values. The difference is applied as an offset while rotation adds
                // dRotation.
                float rotatedX =
                        GeometryUtil.rotatePointX(parent.position.coordX, parent.position.coordY,
                                               position.coordX, position.coordY, rotationAnchorX,
                                               rotationAnchorY);
                float rotatedY =
                        GeometryUtil.rotatePointY(parent.position.coordX, parent.position.coordY,
                                               position.coordX, position.coordY, rotationAnchorX,
                                               rotationAnchorY);
                rotation += dRotation;
                position.coordX += rotatedX - position.coordX;
                position.coordY += rotatedY - position.coordY;
            }
            // The spatial grid is refreshed only when a level manager exists and gameObject is
            // set.
            if (LevelManager.getInstance() != null) {
                if (gameObject != null)
                    LevelManager.getInstance().spatialGrid.addGameObjectToCells(this);
            }
            // Children move after this bar has its new position.
            updateChildren();
        }
    }

    @Override
    public void animationEvent(int event, float trackTime, String animationEventName) {
    }

    @Override
    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();
    }

    @Override
    public void animationStateComplete(int event) {
    }

    @Override
    public boolean onCollision(AnimatedGameObject gameObject) {
        return false;
    }

    @Override
    public void onSwitchEvent(Switch_v2 switchEntity, String type, String value) {
        // Value "true", in any case, shows the bar; anything else hides it.
        if (type.equalsIgnoreCase("visible"))
            hide = !value.equalsIgnoreCase("true");
    }

    @Override
    public void onExternalEvent(int eventId, GameEntity entity) {}

    @Override public void resetGameObject() {
    	
    }
    
    @Override
    public void paint(PolygonSpriteBatch polyBatch, Vec3 cameraOffset) {
    	// A hidden parent also hides the bar.
    	if (parent == null || parent.hide || hide ) return;
        // Drawing stops once the parent is dead and the shown value has drained to 0.1 or less.
        if (displayedHP <= 0.1f && parent.currentHP <= 0.f) return;

        float tx = position.coordX - cameraOffset.coordX;
        float ty = position.coordY - cameraOffset.coordY;
        float angle = rotation;
        float scaleHP = getScaleX();
        float scaleVP = getScaleY();
        // Example: displayedHP 30 of maxHP 120 gives 0.25, so the fill draws a quarter of the
        // bitmap's width.
        float fillWidth = (displayedHP / parent.maxHP);

        Bitmap image = bossBar ? AnimationIds.bossBarBitmap : AnimationIds.smallBarBitmap;
        // Layers draw in order: background, fill, outline, then the boss icon; all are centered on
        // the same point and share rotation and scale.
        Bitmap
                .drawTexture(polyBatch, image, tx - (image.getWidth() / 2), ty - (image.getHeight()
                / 2), -1, -1, -1, -1, 255, 255, 255, alpha, (image.getWidth() / 2),
                             (image.getHeight() / 2), angle, scaleHP, scaleVP);
        image = bossBar ? AnimationIds.bossFillBitmap : AnimationIds.smallFillBitmap;
        // The source rectangle starts at 0,0 and is cropped by width, so the fill shrinks from the
        // right.
        Bitmap.drawTexture
        (polyBatch, image, tx - (image.getWidth() / 2), ty - (image.getHeight() / 2), 0, 0,
         (int) (image.getWidth() * fillWidth), image.getHeight(), 255, 255, 255, alpha,
         (image.getWidth() / 2), (image.getHeight() / 2), angle, scaleHP, scaleVP);
        image = bossBar ? AnimationIds.bossBarOutlineBitmap : AnimationIds.smallBarOutlineBitmap;
        Bitmap.drawTexture(polyBatch, image, tx - (image.getWidth() / 2), ty - (image.getHeight()
                / 2), -1, -1, -1, -1, 255, 255, 255, alpha, (image.getWidth() / 2),
                           (image.getHeight() / 2), angle, scaleHP, scaleVP);
        if (bossBar) {
            // Moves left by half the outline width plus half the icon width, both scaled. Example:
            // outline 200, icon 40 and scale 1 give tx minus 120.
            tx -= (AnimationIds.bossBarOutlineBitmap.getWidth() * scaleHP * 0.5f) + (AnimationIds.hudBossIconBitmap
                    .getWidth() * scaleHP * 0.5f);
            image = AnimationIds.hudBossIconBitmap;
            Bitmap.drawTexture(polyBatch, image, tx - (image.getWidth() / 2),
                               ty - (image.getHeight() / 2), -1, -1, -1, -1, 255, 255, 255, alpha,
                               (image.getWidth() / 2), (image.getHeight() / 2), angle, scaleHP,
                               scaleVP);
        }

        if(DebugManager.topLevelDebug)
            Bitmap.drawPointOffsetColored(polyBatch, position.coordX, position.coordY, cameraOffset, Color8.YELLOW);
    }

    @Override
    public void paintDebug(PolygonSpriteBatch polyBatch, Vec3 cameraOffset) {
        super.paintDebug(polyBatch, cameraOffset);
        Bitmap.drawPointColored(polyBatch, position.coordX - cameraOffset.coordX,
                                position.coordY - cameraOffset.coordY, Color8.YELLOW);
    }

    @Override
    public void update() {
        // HP easing runs before the bone sync; fading runs only when fadeOutBar is set.
        lerpDisplayedHP();
        if (fadeOutBar) updateFade();
        if (parentBone != null)
            syncWithParentBone();
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void updateObjectBounds() {
        // Bounds are a fixed 200-unit square around the position.
        left = position.coordX - 100;
        right = position.coordX + 100;
        top = position.coordY - 100;
        bottom = position.coordY + 100;
    }

    @Override
    public boolean shouldUpdateObject(ScalableRect objectRect) {
        // Follows the parent's update decision, so the bar never updates when the parent does not.
        return parent.shouldUpdateObject(objectRect);
    }

    @Override
    public void deallocate() {

    }

    @Override
    public void _deallocateClass() {

    }
}
