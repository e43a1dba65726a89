/*
 * Describes how a localized text replaces a Spine attachment: its lines, fonts, scales, pivot,
 * offsets, and an optional background band and tint, all parsed from a JSON object. The
 * constructor only parses; loadFonts must run before draw, or draw returns without drawing. draw
 * lays the lines out top to bottom from the bone's world position plus the RegionAttachment
 * offset, relative to the camera. Fonts are shared between styles through LocalizationManager's
 * loader map, keyed by path.
 */
package com.taltavik.localization;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.JsonValue;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.Attachment;
import com.esotericsoftware.spine.attachments.RegionAttachment;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.SpriteFont;
import com.taltavik.gamemanager.Vec3;
import com.taltavik.platform.Bitmap;

import app.strings.LocalizationLoader;

import java.io.IOException;

public class TextStyle
{
     /**
      * draw indexes fonts and scales by line, so each needs at least as many entries as lines.
      */
     public String [] lines;
     public String [] fontPaths;
     public SpriteFont [] fonts;
    public boolean onlyForNonEnglish = false;
    public float pivotX = 0.5f;
    public float pivotY = 0.5f;
    public float fontRotationPivot = 0.0f;
    public float bitmapRotationPivot = 0.0f;
    /**
     * One scale per line, defaulting to {1}. A "scale_<locale>" key, such as "scale_spanish",
     * replaces the plain "scale" list.
     */
    public float [] scales;
    /**
     * Four comma-separated ints from "haveBg", passed as the last four arguments of
     * Bitmap.drawPixel. Fewer than four entries throws.
     */
    public int [] bgPadding;
    public float bitmapScale = 1.0f;


    public String bitmapPath;

    public boolean greenButton;
    public float offsetX,offsetY;

    public Color tint;
    public boolean hidden;

    public TextStyle(JsonValue v){

        if(v.has("string"))
            this.lines  = v.getString("string").split("\n");

        if(v.has("gameFontPath"))
            this.fontPaths  = v.getString("gameFontPath").split(",");

        if(v.has("haveBg"))
        {
            bgPadding = new int[4];
            String [] bg=null;
            if(v.has("haveBg"))
                bg = v.getString("haveBg").split(",");

            for (int i = 0; i< 4; i++)
            {
                bgPadding[i]= Integer.parseInt(bg[i]);
            }
        }

        if(v.has("scale"))
        {
            String[] strScales = v.getString("scale").split(",");

            scales = new float[strScales.length];
            for (int i = 0; i < strScales.length; i++) {
                scales[i] = Float.parseFloat(strScales[i]);
            }
        }

        if (scales == null)
            scales = new float[]{1};

        // The lookup uses the locale active when the style is built, so a later locale change does
        // not re-pick the scales.
        if (v.has("scale_" + LocalizationManager.getCurrentLocale().name())) {
            String[] strScales = v.getString("scale_" + LocalizationManager.getCurrentLocale().name()).split(",");

            scales = new float[strScales.length];
            for (int i = 0; i < strScales.length; i++) {
                scales[i] = Float.parseFloat(strScales[i]);
            }
        }
        // The key's presence alone sets the flag and its value is ignored, as with
        // "hideAttachment" below.
        if(v.has("ConsiderOnlyForNonEnglish"))
            onlyForNonEnglish = true;

        // Only pivotX is read from JSON; pivotY stays at 0.5.
        if(v.has("pivotX"))
            pivotX = v.getFloat("pivotX");

        if(v.has("rotationPivotForFont"))
            fontRotationPivot = v.getFloat("rotationPivotForFont");

        if(v.has("rotationPivotForBitmap"))
            bitmapRotationPivot = v.getFloat("rotationPivotForBitmap");

        if(v.has("bitmap"))
        {
            bitmapPath = v.getString("bitmap");
            if(bitmapPath.contains("Images/greenBaseButtons.png"))
                greenButton = true;

        }
        offsetX = (v.has("offsetX") ? v.getFloat("offsetX") : 0);
        offsetY = (v.has("offsetY") ? v.getFloat("offsetY") : 0);

        String[] tintStr = null;
        if(v.has("tint"))
            tintStr = v.getString("tint").split(",");

        if(tintStr != null) {
            // The tint is given as 0-255 integers and scaled to 0..1 for Color. A list shorter than 4
            // leaves the missing parts at 0, and more than 4 throws.
            float[] tintFloat = new float[4];
            for (int i = 0; i < tintStr.length; i++)
                tintFloat[i] = Integer.parseInt(tintStr[i]) / 255f;
            tint = new Color(tintFloat[0], tintFloat[1], tintFloat[2], tintFloat[3]);
        }

        if(v.has("scaleBitmap"))
           bitmapScale = v.getFloat("scaleBitmap");

        if(v.has("hideAttachment"))
            hidden = true;

        // In english, a non-english-only style is not marked hidden; draw skips it anyway.
        if (onlyForNonEnglish && LocalizationManager.getCurrentLocale() == LocalizationManager.locale.english)  {
            hidden = false;
        }
    }

    public void draw(PolygonSpriteBatch batch, Skeleton skeleton, Bone bone, Attachment attachment, Vec3 cameraPosition, Slot slot){

        if (LocalizationManager.getCurrentLocale() == LocalizationManager.locale.english && onlyForNonEnglish)
            return;

        // A tint from JSON overrides the slot colour.
        Color color = tint != null ? tint : slot.getColor();
        if(fonts == null)
            return;
        float advanceY=0;
        for (int i = 0; i < lines.length; i++)
        {
            // The bone's world scale is added as an offset rather than multiplied. For example,
            // scale 0.8 with bone scale 1.5 gives 1.3.
            float boneScaleX = scales[i]+(bone.getWorldScaleX()-1f);
            float boneScaleY = scales[i]+(bone.getWorldScaleY()-1f);

            if(bgPadding != null)
            {
                // The band spans the full screen width, starting half a screen left of the anchor,
                // and is four scaled line heights tall, centred on the line.
                float bandX = bone.getWorldX() + ((RegionAttachment) attachment).getX() - cameraPosition.coordX - GameManager.screenWidth/2;
                float bandY = bone.getWorldY() - ((RegionAttachment) attachment).getY() - cameraPosition.coordY -  fonts[i].getLineHeight()*boneScaleY/2f*4f + advanceY+offsetY;
                float bandWidth = GameManager.screenWidth ;
                float bandHeight = fonts[i].getLineHeight()*boneScaleY*4f;

                Bitmap.drawPixel(batch, bandX, bandY,bandWidth,bandHeight, bgPadding[0], bgPadding[1], bgPadding[2], bgPadding[3]);
            }

            // pivotX is the fraction of the measured width placed left of the anchor. With a width
            // of 200 at scale 1, pivot 0.5 starts the text 100 to the left.
            float x = bone.getWorldX() + ((RegionAttachment) attachment).getX() - cameraPosition.coordX -  (float)   fonts[i].measureWidth(lines[i])*boneScaleX * pivotX +offsetX;
            // Each line is centred vertically by half its line height, and advanceY moves later
            // lines down by the scaled heights of the lines before them.
            float y = bone.getWorldY() - ((RegionAttachment) attachment).getY() - cameraPosition.coordY - fonts[i].getLineHeight()*boneScaleY/2f + advanceY+offsetY;
            int red = (int)(color.r*255);
            int green = (int)(color.g*255);
            int blue = (int)(color.b*255);
            int alpha = (int)(color.a* 255);
            // The rotation origin sits fontRotationPivot of the way across the text, at the bottom
            // of the line.
            float originX = (float) fonts[i].measureWidth(lines[i]) * boneScaleX * fontRotationPivot;
            float originY = (float) fonts[i].getLineHeight() * boneScaleY;
            float rotation = bone.getWorldRotationX();
            fonts[i].drawRotatedLocalized(lines[i], batch,  x, y,red,green,blue,alpha, boneScaleX, boneScaleY, originX, originY, rotation);
            advanceY += fonts[i].getLineHeight()*boneScaleY;
        }
    }

    /**
     * A font that fails with IOException leaves its slot null, and the remaining paths are still
     * loaded.
     */
    public void loadFonts() {
        if (fontPaths != null) {
            fonts = new SpriteFont[fontPaths.length];
            try{
                for (int i = 0; i < fontPaths.length; i++) {
                    try {
                        fonts[i] = (SpriteFont) LocalizationLoader.extraStrings.get(fontPaths[i]);
                        // A font created here is stored in the shared map, so later styles with
                        // the same path reuse the same instance.
                        if (fonts[i] == null) {
                            fonts[i] = new SpriteFont(fontPaths[i]);
                            LocalizationLoader.extraStrings.put(fontPaths[i], fonts[i]);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }catch (Exception e)
            {
                e.printStackTrace();
            }

        }
    }
}
