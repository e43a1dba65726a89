package app.core;

public abstract class Easing {

    // Cubic ease-in-out from x to v, where i is the elapsed part of the duration time.
    public static float easeInOutCubic(float x, float v, float i, float time) {
        // Past the end or with zero duration it returns the target, which also avoids dividing by
        // zero.
        if (i > time || time == 0) return v;
        float difference = v - x;
        // Progress runs 0..2 over the duration; the first half accelerates and the second
        // decelerates. For example, x=0, v=10, i=time/2 gives progress 1, so the second branch
        // yields 5.
        float progress = i / (time / 2);
        float k;
        if (progress < 1) {
            k = difference / 2 * progress * progress * progress;
        } else {
            progress -= 2;
            k = difference / 2 * (progress * progress * progress + 2);
        }
        return k + x;
    }

    public static float ease(float x, float v, float i, float t) {
        return easeInOutCubic(x, v, i, t);
    }
}
