/*
 * Models a rectangle from a base position, a base size and a per-axis scale, growing or shrinking
 * it about the middle of its base rectangle, with y increasing downward since bottom is top plus
 * height. Every full setter recomputes the cached left, right, top and bottom fields through
 * updateBounds. The *Only setters write one value and leave the cache stale until updateBounds
 * runs, which copyFrom does after its batch. Geometry queries read the getters, not the cache.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.platform.Bitmap;

public class ScalableRect {

    public static final ScalableRect ZERO = new ScalableRect(0, 0, 0, 0);
    /**
     * Cached edges; they match the getters only after the last change went through updateBounds.
     */
    public float left, right, top, bottom;
    public int index;
    public boolean disposed = false;

    // The unscaled position (x, y) of the top-left corner
    public float baseCenterX;
    public float baseCenterY;

    // The original width and height of the rectangle before scaling
    public float baseWidth;
    public float baseHeight;
    // Scale factors for width and height
    public float scaleX = 1.0f;
    public float scaleY = 1.0f;

    // Constructor with position and size
    public ScalableRect(float x, float y, float width, float height) {
        setBaseCenterX(x);
        setBaseCenterY(y);
        setBaseWidth(width);
        setBaseHeight(height);
    }

    public ScalableRect() {
        setBaseCenterX(0);
        setBaseCenterY(0);
        setBaseWidth(0);
        setBaseHeight(0);
    }

    public void setBaseHeight(float baseHeight) {
        this.baseHeight = baseHeight;
        updateBounds();
    }

    public void setIndex(int index) {
        this.index = index;
    }

    // Grow the width by the distance between the right edge and the given x
    public void extendRight(float distance) {
        // Uses the absolute gap, so a target on either side grows the rect: with left 0 and width
        // 10 at scale 1, both 15 and 5 give width 15.
        setBaseWidth(getScaledWidth() + Math.abs(getRightEdge() - distance));
    }

    public void setUniformScale(float v) {
        setScale(v, v);
    }

    public void setScale(float scaleX, float scaleY) {
        setScaleX(scaleX);
        setScaleY(scaleY);
    }

    public void setScaleX(float scaleX) {
        this.scaleX = scaleX;
        updateBounds();
    }

    public void setScaleY(float scaleY) {
        this.scaleY = scaleY;
        updateBounds();
    }

    public void setBaseWidth(float baseWidth) {
        this.baseWidth = baseWidth;
        updateBounds();

    }

    public void setBaseCenterX(float baseCenterX) {
        this.baseCenterX = baseCenterX;
        updateBounds();

    }

    public void setBaseCenterY(float baseCenterY) {
        this.baseCenterY = baseCenterY;
        updateBounds();

    }


    // Recomputes the cached edges from the base values and scale
    public void updateBounds() {
        left = getLeftEdge();
        right = getRightEdge();
        top = getTopEdge();
        bottom = getBottomEdge();
    }

    public void resetFlag() {
        if (disposed) return;
        disposed = false;
    }

    public void setBaseHeightOnly(float baseHeight) {
        this.baseHeight = baseHeight;
    }

    public void setScaleOnly(float scaleX, float scaleY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }

    public void setBaseWidthOnly(float baseWidth) {
        this.baseWidth = baseWidth;
    }

    public void setBaseCenterXOnly(float baseCenterX) {
        this.baseCenterX = baseCenterX;
    }

    public void setBaseCenterYOnly(float baseCenterY) {
        this.baseCenterY = baseCenterY;
    }

    /**
     * Takes the other rect's base values and its scale, so the copy has the same size and
     * position; e.g. width 10 at scale 2 copies as base 10, scaled 20.
     */
    public void copyFrom(ScalableRect other) {

        setBaseCenterXOnly(other.baseCenterX);
        setBaseCenterYOnly(other.baseCenterY);
        setBaseWidthOnly(other.baseWidth);
        setBaseHeightOnly(other.baseHeight);
        setScaleOnly(other.getScaleX(), other.getScaleY());

        updateBounds();

    }

    @Override
    public ScalableRect clone() {
        // Flattens the scale: the copy gets this rect's scaled left, top and size as base values
        // with scale 1, so its edges match, but index and disposed are not copied.
        ScalableRect other = new ScalableRect();
        other.setBaseCenterX(getLeft());
        other.setBaseCenterY(getTop());
        other.setBaseWidth(getScaledWidth());
        other.setBaseHeight(getScaledHeight());
        return other;
    }

    // Get the position and size of the rectangle
    public float getBottomEdge() {
        return getTop() + getScaledHeight();
    }

    /**
     * Always equals baseCenterX plus half baseWidth, whatever the scale.
     */
    public float getCenterX() {
        return (getLeftEdge() + getRightEdge()) / 2;
    }

    public float getCenterY() {
        return (getTopEdge() + getBottomEdge()) / 2;
    }

    public float getScaledHeight() {
        return baseHeight + (getScaleY() - 1) * baseHeight;
    }

    public float getLeftEdge() {
        return getLeft();
    }

    public float getRightEdge() {
        return getLeft() + getScaledWidth();
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public float getTopEdge() {
        return getTop();
    }

    public float getScaledWidth() {
        // Same as baseWidth * scaleX; a scale of 0 collapses the width, and a negative scale makes
        // it negative.
        return baseWidth + (getScaleX() - 1) * baseWidth;
    }

    public float getLeft() {
        // Keeps the base rect's middle fixed: base x 10, width 20, scale 2 gives left 10 - 10 * 1
        // = 0 and scaled width 40, so the rect spans 0 to 40 around the same middle 20 as the base
        // span 10 to 30.
        return baseCenterX - (baseWidth / 2f) * (getScaleX() - 1);
    }

    public float getTop() {
        return baseCenterY - (baseHeight / 2f) * (getScaleY() - 1);
    }

    @Override
    public String toString() {
        return "(" +
                "x=" + getLeft() +
                ", y=" + getTop() +
                ", w=" + getScaledWidth() +
                ", h=" + getScaledHeight();
    }

    // Grow the height by the distance between the bottom edge and the given y
    public void extendBottom(float distance) {
        setBaseHeight(getScaledHeight() + Math.abs(getBottomEdge() - distance));
    }

    /**
     * Base values go to zero without updateBounds, so the cached edges keep their old values;
     * scale is unchanged.
     */
    public void resetBounds() {
        setBaseCenterXOnly(0);
        setBaseCenterYOnly(0);
        setBaseWidthOnly(0);
        setBaseHeightOnly(0);

    }


    public boolean contains(Vec3 point) {
        // Strict comparisons, so a point exactly on any edge is outside.
        return point.coordX > getLeftEdge()
                && point.coordX < getRightEdge()
                && point.coordY > getTopEdge()
                && point.coordY < getBottomEdge();
    }

    public void setBaseBounds(float centerX, float centerY, float width, float height) {
        // Each setter recomputes the cache, so the edges are final after the last one.
        setBaseCenterX(centerX);
        setBaseCenterY(centerY);
        setBaseWidth(width);
        setBaseHeight(height);
    }

    public void drawLabel(com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch g, String name, Vec3 camera, int r, int gi, int b, int a, float alpha) {
        // Positions are shifted by the camera offset; alpha is truncated to an int.
        Bitmap.drawRect(g, (int) getLeft() - camera.coordX, (int) getTop() - camera.coordY, (int) getScaledWidth(), (int) getScaledHeight(),
                r, gi, b, a, (int) alpha);
        // The label is inset 3% of the scaled size from the top-left, e.g. 6 units in a 200-wide
        // rect.
        Bitmap.drawString(g, "" + name,
                (int) getLeft() + 0.03f * getScaledWidth() - camera.coordX, getTop() + 0.03f * getScaledHeight() - camera.coordY, r, gi, b, a);

    }

    public void setBaseRect(float centerX, float centerY, float width, float height) {
        setBaseCenterX(centerX);
        setBaseCenterY(centerY);
        setBaseWidth(width);
        setBaseHeight(height);
    }

    public float getWidth() {
        return getScaledWidth();
    }

    public float getHeight() {
        return getScaledHeight();
    }

    public void dispose() {
        // Only raises the flag; nothing else is released.
        disposed = true;
    }

    public void deallocate() {
        dispose();
    }

    public float getRight() {
        return getRightEdge();
    }

    public float getBottom() {
        return getBottomEdge();
    }
}
