/*
 * Counts frame ticks toward a duration stored as seconds times 60 and reports when the elapsed
 * count passes it.
 */
package app.core2;

public class Timer {
    //time passed since update
    public float elapsed;

    //time to run, in ticks (seconds * 60)
    public float duration;
    public boolean running;
    public boolean paused;
    public boolean auto_reset;
    public boolean completed = false;

    public void restartIfSet() {
        // -60 is the duration that setSeconds(-1) stores, and it is treated as unset.
        if (duration == -60f) return;
        begin(false);
    }

    public void begin(boolean start_at_end) {
        running = true;
        resetElapsed();
        // Starting at the end makes the next tick finish: 1 second gives elapsed 60, and one step
        // brings it to 61, above 60.
        if (start_at_end) elapsed = (int)duration;
    }

    public void stop() {
        running = false;
        resetElapsed();
    }

    public float getSeconds() {
        return this.duration / 60f;
    }

    public final void setSeconds(float seconds) {
        this.duration = seconds * 60f;
        this.resetElapsed();
    }

    public boolean isRunning() {
        return this.running;
    }

    public void updateSeconds(float seconds) {
        this.setSeconds(seconds);
    }

    public final void resetElapsed() {
        this.elapsed = 0f;
    }

    /**
     * A new timer is not running until begin is called.
     */
    public Timer(float sec) {
        this.setSeconds(sec);
        this.setAutoReset(true);
    }

    public void setAutoReset(boolean bool) {
        auto_reset = bool;
    }

    public boolean step() {
        return advance(1.0f);
    }
    public boolean advance(float inc) {
        if (running && !paused) {
            elapsed += inc;
            // The test is strictly greater, so a 1 second timer reports on the 61st step. Without
            // auto_reset it keeps reporting on every later step.
            if (elapsed > duration) {
                if (auto_reset) resetElapsed();
                return true;
            }
        }
        return false;
    }

}
