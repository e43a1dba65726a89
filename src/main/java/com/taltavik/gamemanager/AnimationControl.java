/*
 * Contract for blending between two Spine animations and playing an indexed animation on a track.
 */
package com.taltavik.gamemanager;

import com.esotericsoftware.spine.Animation;

public interface AnimationControl {
    void setMix(Animation a, Animation b, float mixDuration);

    void playAnimation(int animIndex, boolean loop, int track);
}
