package com.taltavik.gamemanager;

import app.core2.Timer;

/**
 * The game's frame timer: app.core2.Timer (duration in ticks of 1/60 s) with the names the game
 * calls it by.
 */
public class FrameTimer extends Timer {
    /**
     * Takes seconds. Timer keeps duration and elapsed in ticks of 1/60 s.
     */
    public FrameTimer(float seconds) {
        super(seconds);
    }

    /**
     * Seconds pass through unchanged, because the constructor already takes seconds.
     */
    public static float fromSeconds(float seconds) {
        return seconds;
    }

    public static float intToSeconds(int seconds) {
        return seconds;
    }

    public void start() {
        begin(false);
    }

    public void activate() {
        begin(false);
    }

    public void startWithReset(boolean startAtEnd) {
        begin(startAtEnd);
    }

    public void deactivate() {
        stop();
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void reset() {
        resetElapsed();
    }

    public void resetFlag() {
        resetElapsed();
    }

    public boolean tick() {
        return step();
    }

    public boolean update(float ticks) {
        return advance(ticks);
    }

    /**
     * Not clamped: elapsed can go below zero, which lengthens the wait.
     */
    public void subtract(float ticks) {
        elapsed -= ticks;
    }

    public boolean isActive() {
        return running;
    }

    /**
     * Holds from elapsed == duration on, whether or not the timer is running.
     */
    public boolean isFinished() {
        return elapsed >= duration;
    }

    /**
     * Whole ticks, truncated: 59.9 elapsed gives 59.
     */
    public int getCount() {
        return (int) elapsed;
    }

    public int getElapsedFrames() {
        return (int) elapsed;
    }

    public int getFrameCount() {
        return (int) elapsed;
    }

    public int getDuration() {
        return (int) duration;
    }

    /**
     * Goes negative once elapsed passes duration.
     */
    public float getTimeLeft() {
        return duration - elapsed;
    }

    public float getDurationSeconds() {
        return getSeconds();
    }

    public float getTotalTime() {
        return getSeconds();
    }

    public float getInterval() {
        return getSeconds();
    }

    /**
     * 60 ticks per second: 90 ticks give 1.5.
     */
    public float getElapsedTime() {
        return elapsed / 60f;
    }

    public float getTime() {
        return elapsed / 60f;
    }

    /**
     * Truncated: 90 ticks give 1.
     */
    public int getWholeSeconds() {
        return (int) (elapsed / 60f);
    }

    public void setDurationSeconds(float seconds) {
        setSeconds(seconds);
    }

    public void setInterval(float seconds) {
        setSeconds(seconds);
    }

    public void deallocate() {
        stop();
    }

    public void dispose() {
        stop();
    }
}
