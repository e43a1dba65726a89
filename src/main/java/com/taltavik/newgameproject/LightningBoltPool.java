package com.taltavik.newgameproject;

import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.ObjectPool;
import app.debug.DebugManager;

/**
 * Static pool of LaserBeam objects used as lightning bolts. initPool must run before obtainBolt,
 * which does not check for a null pool.
 */
public class LightningBoltPool {

    // Pool of LaserBeam objects
    public static ObjectPool pool;

    /** Disposes the pool if it is not null */
    public static void disposePool(){
        if(pool != null){
            pool.dispose();
        }
        pool = null;
    }

    /**
     * Retrieves a LaserBeam from the pool and initialises it. If the pool is empty, returns null.
     *
     * @return  A LaserBeam instance, or null if no instances are available.
     */
    public static LaserBeam obtainBolt(AnimatedGameObject sourceObject, AnimatedGameObject targetObject, String layerName, VfxData impactVfxData, float bendPercent, int level) {
        //Get a LaserBeam from the pool
        LaserBeam bolt = (LaserBeam) pool.obtain(LaserBeam.class);

        //Pool drained
        if (bolt == null) {
            DebugManager.logInfo("LightingBolt pool empty");
            return null;
        } else {
            //Initialize or reinitialize the bolt's parameters
            bolt.initLaser(sourceObject, targetObject, layerName, impactVfxData, bendPercent, level);
        }

        return bolt;
    }

    /** Creates the ObjectPool and preallocates 20 LaserBeam instances. */
    public static void initPool(){
        // A failure here is only printed, which leaves pool set but possibly not filled, or null.
        try {
            pool = new ObjectPool();
            pool.preallocate(LaserBeam.class, 20);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a used LaserBeam instance to the pool.
     *
     * @param laserObject The LaserBeam instance to recycle.
     */
    public static void recycleBolt(LaserBeam laserObject){
        // Releasing after disposePool is ignored.
        if(pool != null) {
            pool.release(laserObject);
        }
    }
}
