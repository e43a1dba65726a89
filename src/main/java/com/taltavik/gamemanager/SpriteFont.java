package com.taltavik.gamemanager;

import app.core2.Bitmap2;
import app.core2.ViewOffset;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;

import java.io.IOException;

/**
 * The game's sprite font: the glyph sheet of app.core2.SpriteFont with the drawing calls the game
 * uses. Colours are 0-255 channels.
 */
public class SpriteFont extends app.core2.SpriteFont {
    /**
     * Text appended to offers; premium builds set it to "".
     */
    public static String defaultText = "";
    /**
     * The character whose glyph in the game's fonts is the currency icon.
     */
    public static String separator = "$";
    /**
     * Line height used for centring. It is copied from lineHeight once, so later changes to
     * lineHeight don't reach it.
     */
    public int fontHeight;

    public SpriteFont(String path) throws IOException {
        super(path);
        fontHeight = lineHeight;
    }

    public int getStringWidth(String text) {
        return measureWidth(text);
    }

    /**
     * Same as getStringWidth; both measure at scale 1.
     */
    public int measureString(String text) {
        return measureWidth(text);
    }

    public int getFontHeight() {
        return fontHeight;
    }

    public void drawAt(String text, PolygonSpriteBatch batch, float x, float y) {
        drawScaledXY(text, batch, x, y, 255, 255, 255, 255, 1, 1);
    }

    public void drawColored(String text, PolygonSpriteBatch batch, int x, int y, int red, int green, int blue, int alpha) {
        drawScaledXY(text, batch, x, y, red, green, blue, alpha, 1, 1);
    }

    public void drawScaled(PolygonSpriteBatch batch, String text, float x, float y, float scale) {
        drawScaledXY(text, batch, x, y, 255, 255, 255, 255, scale, scale);
    }

    public void drawStringScaled(PolygonSpriteBatch batch, String text, float x, float y, float scale) {
        drawScaled(batch, text, x, y, scale);
    }

    /** Centred on x, y. */
    public void drawCenteredScaled(PolygonSpriteBatch batch, String text, float x, float y, float scale) {
        // Width 100, fontHeight 20 and scale 2 put the text's corner at x - 100, y - 20.
        drawScaled(batch, text, x - measureWidth(text) * scale / 2, y - fontHeight * scale / 2, scale);
    }

    public void drawStretched(PolygonSpriteBatch batch, String text, float x, float y, float scaleX, float scaleY) {
        drawScaledXY(text, batch, x, y, 255, 255, 255, 255, scaleX, scaleY);
    }

    public void drawString(String text, PolygonSpriteBatch batch, float x, float y, int red, int green, int blue, int alpha, float scale) {
        drawScaledXY(text, batch, x, y, red, green, blue, alpha, scale, scale);
    }

    public void drawTinted(String text, PolygonSpriteBatch batch, float x, float y, int red, int green, int blue, int alpha, float scale) {
        drawScaledXY(text, batch, x, y, red, green, blue, alpha, scale, scale);
    }

    public void drawTintedStretched(String text, PolygonSpriteBatch batch, float x, float y, int red, int green, int blue, int alpha, float scaleX, float scaleY) {
        drawScaledXY(text, batch, x, y, red, green, blue, alpha, scaleX, scaleY);
    }

    /**
     * Centres the text on the bone's world position, at the bone's scale.
     */
    public void drawStringAtBone(PolygonSpriteBatch batch, String text, Bone bone) {
        float scale = bone.getScaleX();
        // The bone's x scale is used for both axes, and the height comes from getLineHeight, not
        // fontHeight.
        drawScaled(batch, text, bone.getWorldX() - measureWidth(text) * scale / 2, bone.getWorldY() - getLineHeight() * scale / 2, scale);
    }

    public void drawWithAlpha(String text, PolygonSpriteBatch batch, float x, float y, float scale, float originX, int rotation, int alpha) {
        // Turns about (originX, 0), given relative to x, y.
        drawRotatedLocalized(text, batch, x, y, 255, 255, 255, alpha, scale, scale, originX, 0, rotation);
    }

    /**
     * Draws the text rotated by rotation degrees about (originX, originY), given relative to x, y.
     */
    public void drawRotatedLocalized(String text, PolygonSpriteBatch batch, float x, float y, int red, int green, int blue, int alpha, float scaleX, float scaleY, float originX, float originY, float rotation) {
        ViewOffset[] glyphList = toGlyphs(text);
        float offset = 0;
        for (ViewOffset glyph : glyphList) {
            // A null or shared glyph has nothing to draw and counts as a space: only the pen moves
            // on.
            if (glyph == null || glyph == ViewOffset.shared) {
                offset += spaceWidth * scaleX;
            } else {
                // Vertical offset from the baseline, in scaled units.
                float glyphY = (glyph.offsetY - baseline) * scaleY;
                // The shared origin is moved by this glyph's offset so every glyph turns about the
                // same point. It is then divided by the scale to bring it back to unscaled units.
                Bitmap2.drawTinted(batch, glyph.renderer, x + offset, y + glyphY, -1, -1, -1, -1, red, green, blue, alpha, (originX - offset) / scaleX, (originY - glyphY) / scaleY, rotation, scaleX, scaleY);
                // The pen advances by the glyph's scaled offsetX.
                offset += glyph.offsetX * scaleX;
            }
        }
    }

    public void drawString(String text, PolygonSpriteBatch batch, float x, float y) {
        drawAt(text, batch, x, y);
    }

    public void drawString(PolygonSpriteBatch batch, String text, float x, float y, float scale) {
        drawScaled(batch, text, x, y, scale);
    }

    public void drawStringScaled(PolygonSpriteBatch batch, String text, float x, float y, float scaleX, float scaleY) {
        drawStretched(batch, text, x, y, scaleX, scaleY);
    }

    /** Centred on x, y and turned by rotation degrees about that point. */
    public void drawCentered(PolygonSpriteBatch batch, String text, float x, float y, float scale, float rotation) {
        // Scale 1, width 80 and fontHeight 20 give a corner at x - 40, y - 10.
        float halfWidth = measureWidth(text) * scale / 2, halfHeight = fontHeight * scale / 2;
        // The origin is half the size away from the corner, which is the centre, so the text turns
        // about x, y.
        drawRotatedLocalized(text, batch, x - halfWidth, y - halfHeight, 255, 255, 255, 255, scale, scale, halfWidth, halfHeight, rotation);
    }

    public void drawStringRotated(PolygonSpriteBatch batch, String text, float x, float y, float scale, float rotation) {
        drawCentered(batch, text, x, y, scale, rotation);
    }
}
