/*
 * Plays the heavyGunStand animation on a skeleton taken from the animation cache under the
 * player's profile id, not from the asset passed in. Both culling checks return true whatever
 * rectangle they are given.
 */
package app.hud;

import animation.entity.AnimatedEntity;
import animation.entity.SkeletonAsset;
import app.common.PlatformService2;
import app.currency.ItemAssets;
import app.game.PlayerProgress;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.BoneBoundEntity;
import com.taltavik.gamemanager.ScalableRect;
import com.taltavik.gamemanager.Vec3;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.platform.SpineSkeleton;

public class HeavyGunEntity extends AnimatedEntity {

    public HeavyGunEntity(SkeletonAsset skeletonAsset, EntityMapInfo entityMapInfo) {
        super(skeletonAsset, entityMapInfo);
    }

    @Override
    public void createAnimation(SkeletonAsset skeletonAsset) {
        // Must run first: the skeleton below is built from the atlas and data of the cached asset
        // this loads into bone.
        loadSkinData();

        animation = new BoneBoundEntity(this, new SpineSkeleton(this, bone.atlas, bone.skeletonData));

        // The asset passed in contributes only its skeleton path.
        animation.platformObject.skeletonPath = skeletonAsset.skeletonPath;
    }

    @Override
    public boolean areObjectBoundsInsideRect(ScalableRect screenRect) {

        return true;

    }

    @Override
    public void setAnimationFromProperties(SkeletonAsset skeletonAsset, EntityMapInfo entityMapInfo) {
        // Ignores both arguments and plays heavyGunStand by its hashed name.
        animation.setAnimation(PlatformService2.hashString("heavyGunStand"), false, -1);
    }
    public void loadSkinData(){
        bone = (SkeletonAsset) ItemAssets.animationCache.get(PlayerProgress.getProfileId());
    }

    @Override
    public void paint(PolygonSpriteBatch ppb, Vec3 cameraPos) {
        super.paint(ppb, cameraPos);
    }


    @Override
    public boolean shouldUpdateObject(ScalableRect screenRect) {
        return true;
    }
}
