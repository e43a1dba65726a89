package com.taltavik.newgameproject;

import app.common.PlatformService2;

/**
 * Animation ids of the laser beam segments (a main and an alternate per segment) and of the laser
 * node.
 */
public class Constants {
    /**
     * Ids are hashes of the animation names, so the names must match the skeleton data exactly.
     */
    public static final int FIRST_MAIN = PlatformService2.hashString("laser1");
    public static final int FIRST_ALTERNATE = PlatformService2.hashString("laser1_alt");
    public static final int SECOND_MAIN = PlatformService2.hashString("laser2");
    public static final int SECOND_ALTERNATE = PlatformService2.hashString("laser2_alt");
    public static final int THIRD_MAIN = PlatformService2.hashString("laser3");
    public static final int THIRD_ALTERNATE = PlatformService2.hashString("laser3_alt");
    public static final int FOURTH_MAIN = PlatformService2.hashString("laser4");
    public static final int FOURTH_ALTERNATE = PlatformService2.hashString("laser4_alt");

    /**
     * The laser node's animation ids, hashed from their names in the same way.
     */
    public static class LaserNodeAnim {
        public static final int IDLE = PlatformService2.hashString("idle");
        public static final int STATIC = PlatformService2.hashString("static");
        public static final int SHOOT = PlatformService2.hashString("shoot");
    }
}
