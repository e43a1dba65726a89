/*
 * Runs the air-strike booster as a temporary entity that starts centred on the camera, 550 units
 * from the camera rect's bottom, and damages each qualifying enemy it touches once. Its Y changes
 * by a fixed step on every bounds update. While it moves, update spawns a random explosion sprite
 * near it each time the timer fires. Painting is deferred through the level's paint-only list to
 * paintFromCache. Once it leaves the camera rect it removes itself and clears the hit flag on
 * every object recorded in the shared static collidedObjects list.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import app.booster.BoosterManager;
import app.camera.CameraManager;
import app.common.ObjectList;
import app.common.PlatformService2;
import app.debug.DebugManager;
import app.screens3.GameplayScreen;
import collision.RectShape;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.BoneBoundEntity;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.Vec3;
import enemy.EnemyCustomAnim;
import com.taltavik.platform.SpineSkeleton;

public class AirStrike extends SimpleGameObject {

    /**
     * Interval timer built with 0.25 in initialize; each true tick() in update spawns one
     * explosion sprite.
     */
    public FrameTimer explosionTimer;
    public String[] explosionFrames;
    /**
     * Static, so every air strike shares it; update walks it to clear collidedWithAirstrike on
     * each hit enemy once a strike leaves the screen.
     */
    public static ObjectList collidedObjects = new ObjectList();

    public AirStrike(int ID , EntityMapInfo entityMapInfo) {
        super(ID, entityMapInfo);
        this.initialize();
    }

    @Override
    public void deactivate() {
        // Triggers the booster's airstrike handling before flagging removal, and resets the
        // gameplay screen's fade alpha as update does on exit.
        BoosterManager.activateBooster("airstrike");
        setRemove(true);
        GameplayScreen.getInstance().resetFadeAlpha();
    }

    public void initialize() {
        EnemyConfig enemyConfig = AnimationIds.boosterConfig;
        this.animation = new BoneBoundEntity(this, AnimationIds.airStrikeSkeleton);
        this.animation.platformObject.setAnimationLooped(PlatformService2.hashString("idle"), true);
        (this.collision = new RectShape(this)).rectChild.anchorX = 0;
        this.collision.rectChild.anchorY = 0;
        this.collision.setLayer("playerLayer");
        this.animation.updateTransform();
        this.animation.updateTransform();
        // Speed comes from the map entity's AirStrikeVelocityY attribute, with the booster config
        // as fallback; parseFloat throws if neither supplies a value.
        this.velocity.coordY = Float.parseFloat((String) this.entityMapInfo.attributes.getOrDefault("AirStrikeVelocityY", (String) enemyConfig.properties.get("AirStrikeVelocityY")));
        this.position.coordX = CameraManager.getCenterX();
        // Starts on the camera's horizontal centre, 550 units past the camera rect's bottom, and
        // draws 5 above the player.
        this.position.coordY = CameraManager.getRectBottom() + 550.0F;
        this.drawOrder = GameplayScreen.gameWorld.getPlayer().drawOrder + 5.0F;

        explosionTimer = new FrameTimer(0.25f);
        explosionTimer.start();
        explosionFrames = new String[] {
                "/Images/Sprites/smallBlast/smallBlast1/",
                "/Images/Sprites/smallBlast/smallBlast2/",
                "/Images/Sprites/medium/medium1/",
                "/Images/Sprites/medium/medium2/"
        };
        // Preloads each explosion folder so that update can refer to the frames by their hashed
        // path.
        for (int i = 0; i < explosionFrames.length; i++) {
            SpriteVFX.loadSpriteFrame(explosionFrames[i]);
        }
    }

    @Override
    public void resetGameObject() {
    }

    public boolean onCollision(AnimatedGameObject animatedGameObject) {

        // Objects with ID 100, 610 or 9992 are ignored; every other contact is printed, and only
        // ID 432 takes damage.
        if(animatedGameObject.ID != 100 && animatedGameObject.ID != 610 && animatedGameObject.ID != 9992){
            System.out.println(animatedGameObject.ID + "\t" + animatedGameObject.name);
            if (animatedGameObject.ID == 432) {
                // The collidedWithAirstrike flag limits each enemy to one 50-point hit per strike;
                // dead or immune enemies are skipped.
                if (animatedGameObject.currentHP <= 0.0F || animatedGameObject.isImmune || animatedGameObject.collidedWithAirstrike) {
                    return false;
                }
                ((EnemyCustomAnim) animatedGameObject).applyDamage(animatedGameObject, 50.0F);
                animatedGameObject.collidedWithAirstrike = true;
                collidedObjects.add(animatedGameObject);
            }
        }
        // Always reports false, whether or not damage was dealt.
        return false;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        BoosterManager.activateBooster("airstrike");
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch , Vec3 vec3) {
        // Queues itself for the level's paint-only pass instead of drawing; the actual drawing
        // happens in paintFromCache.
        LevelManager.getInstance().paintOnlyEntities.add(this);
    }

    @Override
    public void paintFromCache(PolygonSpriteBatch polygonSpriteBatch , Vec3 vec3) {
        SpineSkeleton.drawSkeletonAt(polygonSpriteBatch, this.animation.platformObject.skeleton, vec3);
        if (DebugManager.topLevelDebug) {
            this.collision.draw(polygonSpriteBatch, vec3);
        }
    }

    public void update() {
        this.animation.updateTransform();
        this.collision.updatePosition();

        // The bottom edge is coordY plus half the collision height. Once that edge is below the
        // camera rect's Y, the strike removes itself and releases every recorded enemy so that a
        // later strike can hit it again.
        if (this.position.coordY + this.collision.getHeight() / 2.0f < CameraManager.getRectY()) {
            setRemove(true);
            GameplayScreen.getInstance().resetFadeAlpha();
            for(int i = 0; i < collidedObjects.size(); i++){
                ((AnimatedGameObject)collidedObjects.get(i)).collidedWithAirstrike = false;
            }
        }

        if(explosionTimer.tick()){
            // Picks one of the four frames. X lands within ±500 of the strike. Because the range
            // is subtracted, Y lands 200 to 400 greater than coordY: with coordY 1000 and a draw
            // of -300, Y is 1300. The sprite draws just under the strike.
            int index = PlatformService2.randomIntBelow(explosionFrames.length);
            float pos_x = this.position.coordX + PlatformService2.randomIntInRange(-500, 500);
            float pos_y = this.position.coordY - PlatformService2.randomIntInRange(-400, -200);
            SpriteVFX.createVFX(
                    PlatformService2.hashString(explosionFrames[index]),
                    pos_x, pos_y, false, 2,
                    0.0f, PlatformService2.randomFloat(1.0f, 2.0f), false,
                    1.0f, 1.0f, 1.0f, 1.0f,
                    null, this, 500, drawOrder-1);
        }
    }

    public void updateObjectBounds() {
        this.animation.updateTransform();
        // Movement happens here rather than in update: coordY drops by velocity.coordY on each
        // call, then the box is rebuilt from the collision size around the new position.
        this.position.coordY -= this.velocity.coordY;
        this.left = this.position.coordX - this.collision.getWidth() / 2.0f;
        this.right = this.position.coordX + this.collision.getWidth() / 2.0f;
        this.top = this.position.coordY - this.collision.getHeight() / 2.0f;
        this.bottom = this.position.coordY + this.collision.getHeight() / 2.0f;
    }

    public void delayedUpdate() {
    }

    public void animationEvent(int trackIndex , float time , String name) {
    }

    public void animationStateComplete(int trackIndex) {
    }
}
