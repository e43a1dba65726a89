package enemy.bullets;

/**
 * Enemy bullet kind that the static-resource release still names; it holds no shared resources,
 * so releasing it frees nothing.
 */
public class FallingBullet {
    /**
     * Does nothing, so calling it repeatedly or before any use has no effect.
     */
    public static void _deallocateStatic() {
    }
}
