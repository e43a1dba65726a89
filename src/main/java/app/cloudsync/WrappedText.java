/*
 * Holds text wrapped by TextLine.wrapLines together with its wrap settings, and draws each line
 * horizontally centered on a bone's world position. The constructor wraps once, so later changes
 * to the public fields do not re-wrap the stored lines.
 */
package app.cloudsync;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import app.core2.Color2;
import app.core2.SpriteFont;
import app.skeleton.BoneWrapper;

public class WrappedText {
    public SpriteFont fontRenderer;
    public float scale;
    public int wrapWidth;
    public TextLine[] lines;
    public int height;
    public String[] highlights;
    public Color[] highlightColors;

    public final int alignX;
    public final int alignY;
    public final boolean initialized = true;

    public final int lineGap;
    public boolean dirty = false;

    public WrappedText(SpriteFont font, int wrapWidth, String text, int alignX, int alignY, float scale, int lineGap, String[] highlights, Color[] highlightColors) {
        this.fontRenderer = font;
        this.wrapWidth = wrapWidth;
        this.scale = scale;
        this.highlights = highlights;
        this.highlightColors = highlightColors;
        this.lines = TextLine.wrapLines(text, this.fontRenderer, this.wrapWidth, this.height, alignX, alignY, lineGap, scale, highlights, highlightColors);
        // Derived after wrapping from the line count: 3 lines, line height 20, gap 4 and scale 1
        // give 3 × 24 × 1 = 72.
        this.height = (int) (this.lines.length * (font.getLineHeight() + lineGap) * this.scale);
        this.alignX = alignX;
        this.alignY = alignY;
        this.lineGap = lineGap;
    }

    public void draw(PolygonSpriteBatch batch, BoneWrapper tts, float vfxScale, Color2 tint) {
        for (int i = 0; i < this.lines.length; i++) {
            // Same for every line; combines bone scale, effect scale and wrap scale.
            float scale = tts.getScaleY() * vfxScale * this.scale;
            // Recenters each line on the bone's X from its measured width at the combined scale,
            // ignoring the line's stored x; the stored y offset is added without the bone and
            // effect scales applied.
            this.fontRenderer.drawScaled(this.lines[i].text, batch, tts.getWorldX() - (this.fontRenderer.measureWidth(this.lines[i].text) * scale) / 2.0f, tts.getWorldY() + this.lines[i].y, tint.red, tint.green, tint.blue, tint.alpha, scale);
        }
    }
}
