/*
 * Holds an axis-aligned box whose scale grows or shrinks it around its own centre, and caches the
 * four scaled edges. Each setter calls updateCache, so the cached fields stay current only while
 * changes go through the setters. Writing public fields directly, including scaleX and scaleY,
 * needs a following updateCache call.
 */
package app.core2;

public class ScaledBounds {
    public float originX;
    public float originY;
    public float width;
    public float height;
    public float scaleX;
    public float scaleY;

    public boolean centered=false;
    public float cachedLeft;
    public float cachedRight;
    public float cachedBottom;
    public float cachedTop;
    public static final ScaledBounds ZERO = new ScaledBounds(0, 0, 0,0);
    public ScaledBounds(float originX, float originY, float w, float h){
        this.scaleX = 1;
        this.scaleY = 1;
        setOriginX(originX);
        setOriginY(originY);
        setWidth(w);
        setHeight(h);
    }
    public ScaledBounds(){
        this.scaleX = 1;
        this.scaleY = 1;
        setOriginX(0);
        setOriginY(0);
        setWidth(0);
        setHeight(0);
    }
    @Override
    public ScaledBounds clone(){
        ScaledBounds res = new ScaledBounds();
        res.setOriginX(getScaledX());
        res.setOriginY(getScaledY());
        res.setWidth(getScaledWidth());
        res.setHeight(getScaledHeight());
        return res;
    }
    public float getBottom(){
        return getScaledY();
    }
    public float getTop() {
        return getScaledY()+ getScaledHeight();
    }
    public float getRight() {
        return getScaledX()+getScaledWidth();
    }
    public float getLeft() {
        return getScaledX();
    }
    /**
     * Shifts the origin by half the extra width so the centre stays put. With origin 10, width 4
     * and scale 2 this gives 10 - 2*1 = 8; the scaled width is 8, the right edge 16, and the
     * centre stays at 12.
     */
    public float getScaledX() {
        return originX - (width/2*(getScaleX() - 1));
    }

    public float getScaledY() {
        return originY - (height/2*(getScaleY() - 1));
    }


    /**
     * Equals height*scaleY, written as base plus growth.
     */
    public float getScaledHeight() {
        return height + (height*(getScaleY() - 1));
    }

    public void setHeight(float height) {
        this.height = height;
        updateCache();
    }

    public float getScaledWidth() {
        return width + (width*(getScaleX() - 1));
    }

    public void setWidth(float width){
        this.width = width;
        updateCache();
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public void setOriginX(float originX) {
        this.originX = originX;
        updateCache();
    }
    public void setOriginY(float originY) {
        this.originY = originY;
        updateCache();
    }
    public void updateCache(){
        cachedLeft = getLeft();
        cachedRight = getRight();
        cachedBottom = getBottom();
        cachedTop = getTop();
    }
    public String toString(){
        return "(x="+getScaledX()+", y="+getScaledY()+", w="+getScaledWidth()+", h="+getScaledHeight();
    }
}
