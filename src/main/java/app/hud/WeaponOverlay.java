/*
 * Draws a character skeleton with a weapon bitmap pinned to its weapons3 bone and stretched toward
 * the torso1 bone. The bitmap starts from the held gadget list. At construction and on any GUI
 * event, it is replaced by the bitmap of loadout primary 0 whenever that is non-null and
 * different. Each paint moves the skeleton to the entity position, draws the weapon, then draws
 * the skeleton over it.
 */
package app.hud;

import animation.entity.AnimatedEntity;
import animation.entity.SkeletonAsset;
import app.currency.ItemAssets;
import app.game.GadgetManager;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.ScalableRect;
import com.taltavik.gamemanager.Vec3;
import com.taltavik.newgameproject.ArmoryLoadout;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineSkeleton;

public class WeaponOverlay extends AnimatedEntity {

    public Bone weaponBone;
    public Bone torsoBone;
    public Bitmap weaponBitmap;
    public WeaponOverlay(SkeletonAsset skeletonAsset, EntityMapInfo entityMapInfo) {
        super(skeletonAsset, entityMapInfo);

        // The primary gun bitmap below takes precedence when present; this one stays only if that
        // bitmap is null or equal to it.
        weaponBitmap = ItemAssets.loadItemBitmap(GadgetManager.getHeldList(null), null);
        weaponBone = animation.platformObject.skeleton.findBone("weapons3");
        torsoBone = animation.platformObject.skeleton.findBone("torso1");

        Bitmap temp = ArmoryLoadout.getPrimaryBitmap(0);
        if (temp != null && !temp.equals(weaponBitmap)) {
            weaponBitmap = temp;
        }

    }

    /**
     * An extra factor applied to the weapon's offset, pivot, stretch and size, on top of the
     * entity scale.
     */
    public float weaponScale = 2;

    public boolean isReleasing = false;
    public void _deallocateClass() {
        if(isReleasing) return;
        isReleasing = true;

        // Release disposes the bitmap and drops the bones, so the entity must not be painted
        // afterwards.
        if (weaponBitmap!=null) weaponBitmap.dispose();
        weaponBitmap = null;
        weaponBone = null;
        torsoBone = null;

        super._deallocateClass();
        isReleasing = false;
    }

    @Override
    public boolean areObjectBoundsInsideRect(ScalableRect screenRect) {

        return true;

    }

    public void onGUIExternalEvent(int eventId) {

        // Runs for every event id and reads primary 0 again, so the overlay follows loadout
        // changes.
        Bitmap temp = ArmoryLoadout.getPrimaryBitmap(0);
        if (temp != null && !temp.equals(weaponBitmap)) {
            weaponBitmap = temp;
        }
    }

    @Override
    public void paint(PolygonSpriteBatch ppb, Vec3 cameraPos) {

        // The skeleton must be moved and its world transform updated before bone world coordinates
        // are read below. Otherwise those coordinates would reflect the skeleton's previous
        // placement.
        animation.platformObject.skeleton.setX(position.coordX);
        animation.platformObject.skeleton.setY(position.coordY);
        animation.platformObject.skeleton.updateWorldTransform();

        if (weaponBitmap != null) {
            // Example: a 64 px wide bitmap gives width 32, added to the weapon bone's getY() before
            // taking the distance to the torso bone.
            float width = weaponBitmap.getWidth()/2;
            // the weapon image is stretched over the distance between the weapon and torso bones
            int pulledWidth = (int) (Math.abs((weaponBone.getY() - position.coordY + width) - (torsoBone.getY() - position.coordY))*weaponScale*getScaleX()*1.2f);
            // The draw position is the weapon bone's world point minus the level offset, moved
            // back by half the scaled bitmap size so the bitmap is centred on the bone. The bitmap
            // rotates by the negated bone world rotation and scales by the bone, entity and
            // weaponScale factors together.
            Bitmap.drawTexture(ppb, weaponBitmap, weaponBone.getWorldX() - LevelManager.offset.coordX - (weaponBitmap.getWidth()/2)*getScaleX()*weaponScale, weaponBone.getWorldY() - LevelManager.offset.coordY - (weaponBitmap.getHeight()/2)*getScaleY()*weaponScale, 0, 0, pulledWidth                    , weaponBitmap.getHeight(), 255, 255, 255, 255, (weaponBitmap.getWidth()/2)*getScaleX()*weaponScale, (weaponBitmap.getHeight()/2)*getScaleY()*weaponScale, -weaponBone.getWorldRotationX(), weaponBone.getScaleX()*getScaleX()*weaponScale, weaponBone.getScaleY()*getScaleY()*weaponScale);
        }

        // Drawn after the weapon, so the skeleton covers it where they overlap.
        SpineSkeleton.drawSkeletonAt(ppb, animation.platformObject.skeleton, cameraPos);
    }
}
