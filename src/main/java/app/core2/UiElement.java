/*
 * A positioned screen element that is a hit-box, a sprite or a text box, drawn around its centre
 * point. x and y are the centre, while left, right, top and bottom hold the scaled bounds that
 * contains() reads for hit tests. setPosition, setScale and setText recompute those bounds. The
 * static factories set width and height before placing the element so the bounds come out right,
 * and draw() picks what to render from type.
 */
package app.core2;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class UiElement {
    public int elementId;
    public short type;
    public int frameIndex;
    public String text;
    public float x, y, rotation;
    public int width, height;
    /**
     * Integer bounds around (x, y), truncated toward zero from the scaled half sizes.
     */
    public int left, right, top, bottom;
    public float scale = 1;
    public float alpha = 1;
    public float brightness = 1;
    public boolean visible;
    public Bitmap2[] sprites;

    public UiElement(int id) {
        elementId = id;
    }

    public static UiElement createSprite(int id, int x, int y, Bitmap2 image) {
        // The image's width and height are passed as the element's width and height. draw() uses
        // the same order.
        return createSpriteWithSize(id, x, y, image, image.getWidth(), image.getHeight());
    }

    public static UiElement createSpriteWithSize(int id, int x, int y, Bitmap2 image, float width, float height) {
        // Bounds are computed here from the given size at scale 1; the type is then changed to 1
        // and the single frame added.
        UiElement button = createRect(id, x, y, width, height);
        Bitmap2[] frames = new Bitmap2[1];
        button.sprites = frames;
        button.sprites[0] = image;
        button.frameIndex = 0;
        button.type = 1;
        button.visible = true;
        return button;
    }

    public static UiElement createText(int id, String text, float x, float y, int width, int height) {
        UiElement button = new UiElement(id);
        button.width = width;
        button.height = height;
        button.setPosition(x, y);
        button.type = 3;
        button.visible = true;
        button.text = text;
        return button;
    }

    /**
     * Type 0 starts invisible, so draw() skips it, but contains() still hit-tests it.
     */
    public static UiElement createRect(int id, int x, int y, float width, float height) {
        UiElement button = new UiElement(id);
        button.width = (int) width;
        button.height = (int) height;
        button.setPosition(x, y);
        button.type = 0;
        button.visible = false;
        return button;
    }

    public boolean contains(float x, float y) {
        // Strict comparisons, so a point on an edge is outside.
        return x > this.left && x < this.right && y > this.top && y < this.bottom;
    }

    public void dispose() {
        try {
            // Elements made by createText or createRect have no sprites; the resulting exception
            // is swallowed and sprites is set to null either way.
            for (int i = 0; i < this.sprites.length; i++) {
                this.sprites[i].dispose();
            }
        } catch (Exception ignored) {
        }
        this.sprites = null;
    }

    public void draw(PolygonSpriteBatch batch) {
        if (!visible)
            return;
        switch (type) {
            case 0:

                break;
            default:
                // every type other than 0 and 3 draws the current sprite frame
                Bitmap2.draw(batch, sprites[frameIndex],x - sprites[frameIndex].getWidth() / 2.0f, y - sprites[frameIndex].getHeight() / 2.0f, sprites[frameIndex].getWidth() / 2.0f, sprites[frameIndex].getHeight() / 2.0f, rotation, scale, scale);
                break;
            case 3:
                float width = Bitmap2.font.measureWidth(text);
                float height = Bitmap2.font.getLineHeight();
                // The white box uses the unscaled width and height fields from left and top, while
                // the red outline follows the bounds. The text is centred on (x, y) using its
                // measured width and the font's line height.
                Bitmap2.drawFilledRect(batch, left, top, this.width, this.height, 255, 255, 255, 255);
                Bitmap2.drawLine(batch, left, top, right, top, 1, 255, 0, 0, 255);
                Bitmap2.drawLine(batch, right, top, right, bottom, 1, 255, 0, 0, 255);
                Bitmap2.drawLine(batch, left, top, left, bottom, 1, 255, 0, 0, 255);
                Bitmap2.drawLine(batch, left, bottom, right, bottom, 1, 255, 0, 0, 255);
                Bitmap2.drawText(batch, text, (int) (this.x - width / 2), (int) (this.y - height / 2), 255, 0, 0, 255);
                break;
        }
    }

    public void setPosition(float x, float y) {
        this.x = x;
        this.y = y;
        // Example: x = 200 with width 100 at scale 1.5 gives left 125 and right 275.
        this.left = (int) (this.x - (this.width * this.scale) / 2);
        this.right = (int) (this.x + (this.width * this.scale) / 2);
        this.top = (int) (this.y - (this.height * this.scale) / 2);
        this.bottom = (int) (this.y + (this.height * this.scale) / 2);

    }

    public void setRotation(float rotationAngle) {
        this.rotation = rotationAngle;
    }

    public void setScale(float scaleVal) {
        this.scale = scaleVal;
        this.left = (int) (this.x - (this.width * this.scale) / 2);
        this.right = (int) (this.x + (this.width * this.scale) / 2);
        this.top = (int) (this.y - (this.height * this.scale) / 2);
        this.bottom = (int) (this.y + (this.height * this.scale) / 2);
        return;
    }

    /**
     * Stores the scaled width in the width field and moves only left and right; top and bottom
     * keep their values.
     */
    public void setText(String text, float width) {
        this.text = text;
        this.width = (int) (width * scale);
        this.left = (int) (this.x - (width * this.scale) / 2);
        this.right = (int) (this.x + (width * this.scale) / 2);
    }

    public void onUpdate() {

    }

    @Override
    public String toString() {
        //add class name
        return super.toString() + " ID : " + elementId;
    }
}
