package app.hud;

import app.common.PlatformService2;

/**
 * Hashes of the placement names that an enemy health bar is given: attached to a bone, or at the
 * left or right screen edge.
 */
public class HudType {
    /**
     * These are hashes, not ordinals, so compare them only with other PlatformService2.hashString
     * results.
     */
    public static final int attached = PlatformService2.hashString("attached");
    public static final int screenLeft = PlatformService2.hashString("screenLeft");
    public static final int screenRight = PlatformService2.hashString("screenRight");
}
