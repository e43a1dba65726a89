/*
 * Spine-based particle type whose static spawn helper parses a location string of "|"-separated
 * fields into skin names, spread, force and optional decal data. It then draws an instance from
 * the shared particle pool.
 */
package app.particles;

import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GeometryUtil;
import com.taltavik.platform.SpineSkeleton;

import app.common.DeferredList;
import app.common.PlatformService2;
import app.debug.DebugManager;
import app.render.CastUtil;
import game.collision.BaseBullet;

public abstract class SpinePermanenceParticle extends ParticlePool {
    public static DeferredList effectPool = new DeferredList();

    public static void spawnSpineParticle(GameEntity entity, SpineSkeleton spineSkeleton, String location) {
        DebugManager.logInfo("generate SpinePermanenceParticle: " + spineSkeleton.skeleton.getData().getName() + ", " + location);
        // For "a,b|0.4|0.2", the skin names are a and b, the spread is 0.4 and the force 0.2;
        // without a second field the defaults of 0.6 and 0.5 hold.
        String[] parts = GeometryUtil.splitString(location, "|");
        String[] skinNames = parts[0].split(",");
        float particleScale = entity.drawOrder;
        float lifeTime = PlatformService2.randomFloat(0.01f, 0.02f);
        float sandSpread = 0.6f;
        float sandForce = 0.5f;
        if (parts.length > 1) {
            sandSpread = Float.parseFloat(parts[1]);
            sandForce = Float.parseFloat(parts[2]);

            if (parts.length > 3) {
                String decalData = parts[3];
                char particleOrder = decalData.charAt(0);
                float alpha = Float.parseFloat(decalData.substring(1, decalData.length()));
            }
        }
        // With a spread of 0.6, the random offset is requested between -0.3 and 0.3, and the sum
        // is then clamped to the range 0 to 1.
        float sandTintSaturation = GeometryUtil.clamp(0,1, sandSpread + PlatformService2.randomFloat(-sandSpread * 0.5f, sandSpread * 0.5f));
        float sandAngleOffset = PlatformService2.randomFloat(-sandForce * 0.5f, sandForce * 0.5f);
        // String.split drops trailing empty strings, so a first field of "," yields no skin names
        // and nothing is obtained. An empty field yields one empty name, so the pool is still
        // used.
        if(skinNames.length > 0) {
            CastUtil.requireNull(particlePool.obtain(SpinePermanenceParticle.class));
            BaseBullet.logBulletPoolEmpty("SpinePermanenceParticle");
        }
    }
}
