/*
 * Abstract base for vertically stacked UI elements: layout(f) takes a starting y, the subclasses
 * shown set top and bottom from it, and containers read getBottom to place the next element.
 */
package app.screens3;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public abstract class Element2 {
    public float top;

    public float bottom;

    public boolean disposed = false;

    public abstract void render(PolygonSpriteBatch polygonSpriteBatch);

    /**
     * The default ignores the child; only containers override it.
     */
    public void addChild(Element2 element) {
    }

    public abstract void layout(float f);

    public void dispose() {
        if (!disposed) {
            this.disposed = false;
        }
    }

    public float getTop() {
        return this.top;
    }

    public float getBottom() {
        return this.bottom;
    }
}
