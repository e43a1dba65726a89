package com.taltavik.gamemanager;

/**
 * One floating message of MessageQueue: its text, colour, scale, position and velocity, and the
 * milliseconds it has left.
 */
public class MessageEntry {
    public String text;
    public float duration, timeLeft;
    public Vec3 position, velocity;
    public int red, green, blue;
    public float scale, targetScale;

    public MessageEntry(String text, int durationMS, Vec3 position, Vec3 velocity, int red, int green, int blue, float scale) {
        this.text = text;
        // Both start at the given milliseconds.
        this.duration = this.timeLeft = durationMS;
        this.position = new Vec3(position);
        this.velocity = new Vec3(velocity);
        this.red = red;
        this.green = green;
        this.blue = blue;
        this.scale = this.targetScale = scale;
    }

    public void dispose() {
        // After dispose, position and velocity are null.
        position = velocity = null;
    }
}
