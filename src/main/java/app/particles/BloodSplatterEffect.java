/*
 * Pool-backed blood splatter particle. Its static helper draws an instance from the shared
 * ParticlePool, and its static bitmap table can be released in one call.
 */
package app.particles;

import com.taltavik.platform.Bitmap;

import app.common.DeferredList;
import app.render.CastUtil;
import game.collision.BaseBullet;

public abstract class BloodSplatterEffect extends ParticlePool {
    public static Bitmap[] bloodBitmaps;
    public static DeferredList effectPool = new DeferredList();

    public static void playBloodSplatter(float x, float y, float scale) {
        CastUtil.requireNull(particlePool.obtain(BloodSplatterEffect.class));
        BaseBullet.logBulletPoolEmpty("BloodSplatter");
    }

    /**
     * A null table ends the loop at once. Each slot is set to null, but only bitmaps that still
     * hold a texture are disposed.
     */
    public static void clearBitmaps() {
        for(int i = 0; bloodBitmaps != null && i < bloodBitmaps.length; i++) {
            Bitmap b = bloodBitmaps[i];
            if(b != null && b.texture != null) {
                b.dispose();
            }
            bloodBitmaps[i] = null;
        }
    }
}
