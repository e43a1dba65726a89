package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.Color;
import com.esotericsoftware.spine.Skeleton;

/**
 * Visual effects applied to a skeleton; effect 1 flashes it white.
 */
public class EffectHelper {
    public static void applyEffect(int effect, Object target) {
        // Any other effect or target is ignored; nothing here undoes the white.
        if (effect == 1 && target instanceof Skeleton) {
            ((Skeleton) target).setColor(Color.WHITE);
        }
    }
}
