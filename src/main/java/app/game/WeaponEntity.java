/*
 * Wraps a Spine skeleton asset in a bone-bound animation component and draws it at the camera
 * offset on each paint. Construction looks up the "fire" and "bullet" bones and loads the charge
 * deco effect only when the fire bone exists. Update just refreshes the skeleton transform, and
 * onDestroy releases a held particle effect.
 */
package app.game;

import animation.entity.SkeletonAsset;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.BoneBoundEntity;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.Vec3;
import com.taltavik.newgameproject.ParticleVFX;
import com.taltavik.newgameproject.VfxData;
import com.taltavik.platform.SpineSkeleton;

public class WeaponEntity extends GameEntity {
        /** The "fire" bone; when present, the charge deco effect is loaded. */
        public final Bone fireBone;

        /** The "bullet" bone. */
        public final Bone bulletBone;

        /** Charge timeline FX (timelineFX/charge/fireGunDeco). */
        public VfxData decoEffect;

        /** Effect released when the weapon is destroyed. */
        public ParticleVFX effect;

        public WeaponEntity(SkeletonAsset skeletonData) {
                animation = new BoneBoundEntity(this, skeletonData);

                // Spine's findBone returns null when the skeleton has no bone of that name, so
                // fireBone and bulletBone may be null.
                Bone bone = animation.platformObject.skeleton.findBone("fire");
                fireBone  = bone;
                if (bone != null) {
                        // Without a fire bone, decoEffect stays null.
                        decoEffect = VfxData.parseSpec("timelineFX/charge/fireGunDeco");
                }
                bulletBone = animation.platformObject.skeleton.findBone("bullet");
        }

        @Override
        public void animationEvent(int eventType, float intParam, String strParam) {

        }

        @Override
        public void animationStateComplete(int animId) {

        }

        public int getCurrentAnimation() {
                return animation.animationId;
        }

        public void playAnimation(int animId, boolean loop) {
                // A repeat count of -1 loops and 1 plays once, the same convention the entity
                // states use.
                animation.setAnimation(animId, false, loop ? -1 : 1);
        }

        public void setFlipped(boolean flipped) {
                animation.platformObject.skeleton.setFlipX(flipped);
        }

        @Override
        public void onDestroy() {
                if (this.effect != null) {
                        // Marks the effect for removal on completion, restarts it, then drops the
                        // reference so a later destroy call leaves it alone.
                        this.effect.markRemoveOnComplete();
                        this.effect.restart();
                        this.effect = null;
                }
        }

        @Override
        public void delayedUpdate() {
        }

        @Override
        public void paint(PolygonSpriteBatch g, Vec3 cameraOffset) {
                SpineSkeleton.drawSkeletonAt(g, animation.platformObject.skeleton, cameraOffset);
        }

        @Override
        public void resetEntity() {
        }

        @Override
        public void update() {
                animation.updateTransform();
        }
}
