/*
 * Reads one text label's layout from a JSON entry and draws it over a bitmap at a scale that
 * follows the bitmap's own scale. The constructor fills the fields, and loadFont must run before
 * draw, because draw measures and renders with the font it fetches. Offsets are fractions of the
 * scaled bitmap size, and pivots are fractions of the text size.
 */
package com.taltavik.localization;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.gamemanager.SpriteFont;
import com.taltavik.platform.Bitmap;

import app.strings.LocalizationLoader;

import java.io.IOException;

/**
  Here will be handling of font scale, pivot-points and offsets.
 */
public class LocalizedFontConfig {
    public SpriteFont font;
    public String text;
    public float scale;
    public float extraScale = 0.0f;
    public float offsetX = 0.5f;
    public float offsetY = 0.5f;
    /**
     * -999 marks "no upper limit", and draw caps the scale only when this holds another value.
     */
    public float restrictScale = -999f;
    public float pivotX = 0.5f;
    public float pivotY = 0.5f;
    public boolean ignoreScaleBelowOne;
    public boolean scaleDownForBitmap = false;
    public String fontPath;
    public boolean hideForNonEnglish = false;

    public LocalizedFontConfig(JsonValue json) {
        text = json.getString("string");

        if (json.has("offsetX")) offsetX = json.getFloat("offsetX");
        if (json.has("offsetY")) offsetY = json.getFloat("offsetY");
        if (json.has("gameFontPath")) fontPath = json.getString("gameFontPath");
        if (json.has("scale")) scale = json.getFloat("scale");
        // A key made of scale_ and the current locale name overrides the plain scale read just
        // above, so it has to come after it.
        if (json.has("scale_" + LocalizationManager.getCurrentLocale().name())) scale = json.getFloat("scale_" + LocalizationManager.getCurrentLocale().name());    // If the key contains locale name
        if (json.has("restrictScaleTo")) restrictScale = json.getFloat("restrictScaleTo");
        if (json.has("pivotX")) pivotX = json.getFloat("pivotX");
        if (json.has("pivotY")) pivotY = json.getFloat("pivotY");
        // These flags turn on when the key merely exists, whatever value it holds.
        if (json.has("ignoreScaleBelowOne")) ignoreScaleBelowOne = true;
        if (json.has("scaleDownAccordingToBitmap")) scaleDownForBitmap = true;
        if (json.has("hideForNonEnglish")) hideForNonEnglish = true;
        if (json.has("extraScaleForBitmap_" + LocalizationManager.getCurrentLocale().name()))
            extraScale = json.getFloat("extraScaleForBitmap_" + LocalizationManager.getCurrentLocale().name());
    }

    public void draw(PolygonSpriteBatch pbatch, Bitmap b, float x, float y, float bitmapScaleX, float bitmapScaleY) {
        float currentScale = scale;
        // The bitmap's growth is added to the text scale, so scale 1.0 with bitmapScaleX 1.2 gives
        // 1.2. With ignoreScaleBelowOne, bitmapScaleX 0.8 keeps 1.0 instead of 0.8.
        currentScale += (bitmapScaleX - 1);
        if (ignoreScaleBelowOne && bitmapScaleX <= 1)
            currentScale = scale;
        if (restrictScale != -999 && currentScale > restrictScale) currentScale = restrictScale;

        if (scaleDownForBitmap) {
            // Shrinks the scale in steps of 0.01 until the text, plus four spaces of margin, fits
            // the scaled bitmap width.
            while (font.measureWidth(text + "    ") * currentScale > b.getWidth() * bitmapScaleX) {
                currentScale -= 0.01f;
            }
        }

        // The first term moves the origin back by half the bitmap's growth, so a width of 100 at
        // scale 1.2 shifts it by 10. The pivot then subtracts its share of the text width, so the
        // 0.5 defaults centre the text.
        float startX = (x - (b.getWidth() * (bitmapScaleX - 1)) / 2) + offsetX * b.getWidth() * bitmapScaleX - font.measureWidth(text) * currentScale * pivotX;
        float startY = (y - (b.getHeight() * (bitmapScaleY - 1)) / 2) + offsetY * b.getHeight() * bitmapScaleY - font.getLineHeight() * currentScale * pivotY;
        font.drawTintedStretched(text, pbatch, startX, startY, 255, 255, 255, 255, currentScale, currentScale);
    }

    public void loadFont() {
        try {
            // Fonts are cached by path, so labels that share a fontPath share one instance. If
            // building the font throws, font stays null.
            font = (SpriteFont) LocalizationLoader.extraStrings.get(fontPath);
            if (font == null) {
                font = new SpriteFont(fontPath);
                LocalizationLoader.extraStrings.put(fontPath, font);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


}
