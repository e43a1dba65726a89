package selection;

import app.core2.Color2;
import app.core2.PlatformService2;
import app.core2.ScaledBounds;
import app.common.KeyValueMap;

public class Bounds {
    /**
     * Shared by all instances, so a given hash keeps the same tint for the life of the process.
     */
    public static KeyValueMap colorCache = new KeyValueMap();
    public Color2 tint;
    public float y1 = 0.0f;
    public float x1 = 0.0f;
    public float width = 0.0f;

    /**
     * Bottom here is y1 + height, i.e. the larger y, matching getRight on the x axis.
     */
    public float getBottom() {

        return this.y1 + this.height;
    }

    public float getCenterX() {
        return this.getX() + this.getWidth() / 2;
    }

    public float getCenterY() {
        return this.getY() + this.getHeight() / 2;
    }

    public float getHeight() {

        return this.height;
    }

    public float getX() {

        return this.x1;
    }

    public float getRight() {

        return this.x1 + this.width;
    }

    public float getY() {

        return this.y1;
    }

    public float getWidth() {

        return this.width;
    }

    public float height = 0.0f;

    public static Color2 colorFor(int hash) {
        // The lookup runs twice on a hit; a cached null is treated as missing and replaced by a
        // fresh colour.
        if (colorCache.get(hash) != null)
            return (Color2) colorCache.get(hash);

        // Each channel comes from randomInt(255); the alpha is always fully opaque.
        int r = PlatformService2.randomInt(255);
        int g = PlatformService2.randomInt(255);
        int b = PlatformService2.randomInt(255);

        Color2 color1 = new Color2(r, g, b, 255);

        colorCache.put(hash, color1);
        return color1;
    }

    /**
     * Expands the bounds (if necessary) so that they include the given point.
     *
     * @param px the x-coordinate
     * @param py the y-coordinate
     */
    public void clampPosition(float px, float py) {
        // Growing leftwards moves x1 and widens by the same amount, so the right edge stays fixed;
        // e.g. x1 10, width 5, px 7 gives x1 7, width 8.
        if (px < getX()) {
            float dx = getX() - px;
            this.x1 = px;
            width += dx;
        } else if (px > getRight()) {
            float dx = px - getRight();
            width += dx;
        }

        if (py < getY()) {
            float dy = getY() - py;
            this.y1 = py;
            height += dy;
        } else if (py > getBottom()) {
            float dy = py - getBottom();
            height += dy;
        }
    }

    public void setTag(Object tag) {
    }

    /**
     * Clips the bounds against the given area.
     * If the centre of the bounds lies outside the area, they are left unchanged.
     *
     * @param area the area to clip to
     */
    public void clipTo(ScaledBounds area) {
        // if the center of the bounds is outside the area, just don't try to fix it
        float cx = this.getCenterX();
        float cy = this.getCenterY();
        // Here area bottom is below area top, so the y test checks the centre against the range
        // from getBottom to getTop.
        if (cx > area.getRight() || cx < area.getLeft() || cy > area.getTop() || cy < area.getBottom())
            return;

        // Only one side per axis is clipped; moving x1 right shrinks width by the same amount, so
        // the right edge stays fixed.
        if (this.getX() < area.getLeft()) {
            float dx = area.getLeft() - this.getX();
            this.x1 = area.getLeft();
            this.width -= dx;
        } else if (this.getRight() > area.getRight()) {
            float dx = this.getRight() - area.getRight();
            this.width -= dx;
        }

        if (this.getY() < area.getBottom()) {
            float dy = area.getBottom() - this.getY();
            this.y1 = area.getBottom();
            this.height -= dy;
        } else if (this.getBottom() > area.getTop()) {
            float dy = this.getBottom() - area.getTop();
            this.height -= dy;
        }
    }

    @Override
    public String toString() {
        //noinspection StringBufferReplaceableByString
        StringBuilder sb = new StringBuilder();
        sb.append("(");
        sb.append("x=");
        sb.append(this.x1);
        sb.append(", ");
        sb.append("y=");
        sb.append(this.y1);
        sb.append(", ");
        sb.append("w=");
        sb.append(this.width);
        sb.append(", ");
        sb.append("h=");
        sb.append(this.height);
        sb.append(")");

        return sb.toString();
    }


}
