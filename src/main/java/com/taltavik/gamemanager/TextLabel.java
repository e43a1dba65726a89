package com.taltavik.gamemanager;

import app.cloudsync.TextLine;
import app.cloudsync.WrappedText;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

/**
 * A block of text wrapped to a width (app.cloudsync.WrappedText) that can be re-aligned or given
 * new text, drawn line by line from a point.
 */
public class TextLabel extends WrappedText {
    public String text;
    public int layoutAlignX, layoutAlignY;

    public TextLabel(app.core2.SpriteFont font, int width, String text, int alignX, int alignY, float scale, int lineGap, String[] highlights, Color[] highlightColors) {
        super(font, width, text, alignX, alignY, scale, lineGap, highlights, highlightColors);
        this.text = text;
        this.layoutAlignX = alignX;
        this.layoutAlignY = alignY;
    }

    public TextLabel(app.core2.SpriteFont font, int width, int height, String text, float scale) {
        // Fixed alignments 1 and 4, with no line gap or highlights. height is assigned only after
        // the base constructor has run, and onTextChanged uses it.
        this(font, width, text, 1, 4, scale, 0, null, null);
        this.height = height;
    }

    public void setAlignX(int alignX) {
        // A new alignment takes effect only by wrapping the current text again.
        layoutAlignX = alignX;
        onTextChanged(text);
    }

    public void setAlignY(int alignY) {
        layoutAlignY = alignY;
        onTextChanged(text);
    }

    public void onTextChanged(String text) {
        this.text = text;
        // Lines are rebuilt with the alignments kept here, not the ones given to the base
        // constructor.
        lines = TextLine.wrapLines(text, fontRenderer, wrapWidth, height, layoutAlignX, layoutAlignY, lineGap, scale, highlights, highlightColors);
    }

    public void render(PolygonSpriteBatch batch, float x, float y) {
        renderRuns(batch, x, y, 1, 255, 255, 255, 255);
    }

    /**
     * Draws every line at its offset from (x, y), all scaled by scale.
     */
    public void renderRuns(PolygonSpriteBatch batch, float x, float y, float scale, int red, int green, int blue, int alpha) {
        // Nothing is drawn after dispose.
        if (lines == null) return;
        for (TextLine line : lines) {
            // Line offsets are scaled by the call's scale, and glyphs by the label's scale times
            // it. A label scale of 0.5 drawn at scale 2 gives glyphs at 1.
            fontRenderer.drawScaled(line.text, batch, x + line.x * scale, y + line.y * scale, red, green, blue, alpha, this.scale * scale);
        }
    }

    public void dispose() {
        // Only the lines are dropped; nothing is drawn until onTextChanged wraps text again.
        lines = null;
    }
}
