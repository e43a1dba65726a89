/*
 * Mutable float x/y/z vector used for positions and velocities; the two-argument constructor
 * leaves z at 0, and the array constructor takes z only from a three-element array.
 */
package com.taltavik.gamemanager;

public class Vec3 {

    /**
     * Shared instance with public mutable fields, so writing to it changes it for every user.
     */
    public static final Vec3 ZERO = new Vec3(0,0,0);
    public boolean disposed = false;

    public float coordZ;
    public float coordY;
    public float coordX;
    public Vec3() {
        coordX = 0.0F;
        coordY = 0.0F;
        coordZ = 0.0F;
    }
    
    public void dispose() {
        if (disposed) {
            return;
        }
        disposed = false;
    }

    public Vec3 set(Vec3 other) {
        coordX = other.coordX;
        coordY = other.coordY;
        coordZ = other.coordZ;
        return this;
    }

    /**
     * Euclidean length over all three components; example: (3, 4, 0) gives 5.
     */
    public static float length(Vec3 v) {
        return (float) Math.sqrt(v.coordX * v.coordX + v.coordY * v.coordY + v.coordZ * v.coordZ);
    }

    public boolean isZero() {
        return this.coordX == 0.0F && this.coordY == 0.0F && this.coordZ == 0.0F;
    }

    /**
     * Unlike setXYZ, this keeps coordZ, and it returns this for chaining.
     */
    public Vec3 set(float x, float y) {
        setXY(x, y);
        return this;
    }

    public void setXY(float x, float y) {
        coordX = x;
        coordY = y;
    }
    public void setXYZ(float x, float y, float z) {
        coordX = x;
        coordY = y;
        coordZ = z;
    }

    public void copyFrom(Vec3 v) {
        coordX = v.coordX;
        coordY = v.coordY;
        coordZ = v.coordZ;
    }

    public void zero() {
        coordX = coordY = coordZ = 0.0f;
    }

    public String toString() {
        return "("+coordX+", "+coordY+", "+coordZ+")";
    }

    /**
     * Needs at least two elements; any length other than 3 gives z 0, so extra values in a longer
     * array are dropped.
     */
    public Vec3(float[] arr) {
        this.coordX = arr[0];
        this.coordY = arr[1];
        this.coordZ = arr.length==3 ? arr[2] : 0;
    }
    public Vec3(float x, float y, float z) { this.coordX = x; this.coordY=y; this.coordZ=z; }
    public Vec3(float x, float y) { this.coordX = x; this.coordY=y; this.coordZ=0; }
    public Vec3(Vec3 v3) {
        this.coordX = v3.coordX;
        this.coordY = v3.coordY;
        this.coordZ = v3.coordZ;
    }
}
