package app.game;

/**
 * Reset hook called when gameplay is torn down; it holds no state of its own.
 */
public class EntityPool {
    /**
     * Does nothing, because the class has no static fields to reset.
     */
    public static void resetStatics() {
    }
}
