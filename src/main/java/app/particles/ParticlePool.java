/*
 * Base class holding one static ObjectPool shared by the three particle types, with per-type pool
 * sizes that initPools reads once.
 */
package app.particles;

import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.ObjectPool;

import app.debug.DebugManager;

public abstract class ParticlePool extends AnimatedGameObject {
    public static int spinePoolSize = 50;
    public static int permanenceParticlePoolSize = 15;
    public static int bloodSplatterPoolSize = 15;

    public static ObjectPool particlePool;

    /**
     * Runs only while no pool exists and preallocates one more than each size, e.g. 51 spine
     * particles for the default 50. The pool is assigned before preallocation, so after an
     * exception a later call returns early with the partly filled pool.
     */
    public static void initPools() {
        if(particlePool != null) return;
        try {
            particlePool = new ObjectPool();
            particlePool.preallocate(SpinePermanenceParticle.class, spinePoolSize + 1);
            particlePool.preallocate(PermanenceParticle.class, permanenceParticlePoolSize + 1);
            particlePool.preallocate(BloodSplatterEffect.class, bloodSplatterPoolSize + 1);
        } catch(Exception e) {
            DebugManager.logInfo("Error creating bulletPool for PermanenceParticle");
            e.printStackTrace();
        }
    }

    protected ParticlePool() {
        super(0);
    }

}
