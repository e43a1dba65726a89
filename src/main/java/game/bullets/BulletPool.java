package game.bullets;

import game.collision.BaseBullet;

/**
 * The running level's bullet pools as one handle; releasing it frees every pool handed over to
 * BaseBullet.
 */
public class BulletPool {
    public static BulletPool instance;

    public void release() {
        // Frees every pool registered with BaseBullet and clears that registry.
        BaseBullet._deallocateStatic();
    }
}
