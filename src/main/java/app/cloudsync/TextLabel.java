package app.cloudsync;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import app.core2.Color2;
import app.core2.SpriteFont;
import app.skeleton.BoneWrapper;

public class TextLabel {
    public String text;
    public float x;
    public float y;
    public Color2 tint;
    public float scale = 1.0f;
    public BoneWrapper font;
    public SpriteFont fontRenderer;
    public WrappedText wrappedText;

    public TextLabel(String t) {
        this.text = t;
    }

    /**
     * Builds centered, vertically middle-aligned lines; needs fontRenderer and font set, as the
     * font bone's scale times scale becomes the text scale.
     */
    public void wrapText(float width, int gap) {
        this.wrappedText = new WrappedText(this.fontRenderer, (int) width, this.text, 1, 4, this.font.getScaleY() * this.scale, gap, null, null);
    }

    /**
     * Priority: wrapped text at the bone, then a single line at the bone, then a single line at x,
     * y.
     */
    public void draw(PolygonSpriteBatch batch, float vfxScale) {
        if (this.wrappedText != null) {
            this.wrappedText.draw(batch, this.font, vfxScale, this.tint);
        } else if (this.font != null) {
            // The bone's scale acts as a size factor here, multiplied into the draw scale.
            this.fontRenderer.drawCentered(batch, this.text, this.font.getWorldX(), this.font.getWorldY(), this.scale * vfxScale * this.font.getScaleY(), this.tint);
        } else {
            this.fontRenderer.drawCentered(batch, this.text, this.x, this.y, this.scale * vfxScale, this.tint);
        }
    }
}
