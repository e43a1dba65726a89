package app.core;

public abstract class Easing {

    // Cubic ease-in-out from start to end, where elapsed is the elapsed part of the duration time.
    public static float easeInOutCubic(float start, float end, float elapsed, float time) {
        // Past the end or with zero duration it returns the target, which also avoids dividing by
        // zero.
        if (elapsed > time || time == 0) return end;
        float difference = end - start;
        // Progress runs 0..2 over the duration; the first half accelerates and the second
        // decelerates. For example, start=0, end=10, elapsed=time/2 gives progress 1, so the second
        // branch yields 5.
        float progress = elapsed / (time / 2);
        float k;
        if (progress < 1) {
            k = difference / 2 * progress * progress * progress;
        } else {
            progress -= 2;
            k = difference / 2 * (progress * progress * progress + 2);
        }
        return k + start;
    }

    public static float ease(float start, float end, float elapsed, float time) {
        return easeInOutCubic(start, end, elapsed, time);
    }
}
