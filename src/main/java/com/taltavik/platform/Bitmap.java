/*
 * Extends Bitmap2 with a shared static toolkit. setup loads the default font after Bitmap2's own
 * setup. loadAtlas and the dispose calls maintain atlasPackages, the map images are looked up in.
 * The many draw overloads each fill in defaults (origin 0, rotation 0, scale 1, white) or subtract
 * a camera offset before reaching Bitmap2's drawTinted, drawLine or drawPolyline. The font, the
 * packing mode, the clear colour and the scratch vertex buffer are static, shared by every caller,
 * and the GL and batch calls need the rendering thread.
 */
package com.taltavik.platform;

import app.common.SpriteFrame;
import app.core2.Bitmap2;
import app.core2.Color2;
import app.core2.ResourceTracker;
import app.util.Logger;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.NumberUtils;
import com.badlogic.gdx.utils.ScreenUtils;
import com.taltavik.gamemanager.SpriteFont;
import com.taltavik.gamemanager.Vec3;

/**
 * The game's image: Bitmap2's texture and y-flipped sprite, with the static drawing calls the game
 * uses (images, filled and outlined shapes, lines, points and text in the default font), the
 * atlas packages and the packing mode new images record. Colours are 0-255 channels.
 */
public class Bitmap extends Bitmap2 {
    public enum Packing {NONE, HUD, DEFAULT}

    /**
     * Every text helper and getFontSize or getStringWidth reads this, so setup must run before
     * them.
     */
    public static SpriteFont font;
    public static boolean debugBounds;
    public static int debugLabelIndex;
    /**
     * Images are loaded from prebuilt atlas packages; nothing is packed at run time.
     */
    public static boolean packerDisabled = true;
    /**
     * A one-step stack: setPacking moves the current mode into previousPacking, and
     * resetPackingMode restores it. From NONE, setPacking(HUD) then resetPackingMode returns to
     * NONE. Two setPacking calls in a row then a reset return only to the middle mode.
     */
    public static Packing currentPacking = Packing.NONE, previousPacking = Packing.NONE;
    /**
     * Floats from 0 to 1 for glClearColor; until setClearColor runs they give opaque black.
     */
    public static float clearRed, clearGreen, clearBlue, clearAlpha = 1;
    /**
     * Reused by every mesh draw. It grows to the largest vertex array seen and never shrinks.
     */
    public static float[] meshScratch = new float[500];
    /**
     * Each instance records the mode that was current when it was constructed.
     */
    public Packing packing = currentPacking;

    public Bitmap() {
    }

    public Bitmap(String path) {
        super(path);
    }

    public static void setup() {
        Bitmap2.setup();
        try {
            font = new SpriteFont("/donotdelete/font");
        } catch (Exception ex) {
            Logger.error("Bitmap->font", ex);
        }
    }

    /**
     * Loads name + ".atlas" and keeps it among the packages that images are looked up in; a
     * folder with no atlas (null) is not kept, so later lookups and loads don't meet it.
     */
    public static TextureAtlas loadAtlas(String name) {
        // The ".atlas" suffix is added here, but the package is kept under the bare name, which
        // reloadAtlases passes back to this method.
        TextureAtlas atlas = Bitmap2.loadAtlas(name + ".atlas");
        if (atlas != null) atlasPackages.put(name, atlas);
        return atlas;
    }

    public static void loadAtlasParallel(String name) {
        // Loads at once on the calling thread, the same as loadAtlas.
        loadAtlas(name);
    }

    public static TextureAtlas loadTextureAtlas(String path) {
        // Takes the path as given, adds no suffix and does not keep the atlas in atlasPackages.
        return Bitmap2.loadAtlas(path);
    }

    public static void loadDefaultAtlases() {
        loadAtlas("Images/GUI/package");
    }

    public static boolean isAtlasEmpty() {
        return atlasPackages == null || atlasPackages.getKeys().length == 0;
    }

    public static void reloadAtlases() {
        // The names must be captured before disposePackages clears the map. A package that fails
        // to load again is dropped from the map.
        Object[] names = atlasPackages.getKeys();
        disposePackages();
        for (Object name : names) {
            loadAtlas((String) name);
        }
    }

    public static void disposePackages() {
        if (atlasPackages == null) return;
        // Each atlas is disposed before the map is cleared, so no disposed atlas stays reachable
        // through a lookup.
        for (Object name : atlasPackages.getKeys()) {
            ((TextureAtlas) atlasPackages.get((String) name)).dispose();
        }
        atlasPackages.clear();
    }

    /**
     * Disposes every image made since tracking began.
     */
    public static void disposeAll() {
        if (ResourceTracker.trackedSprites == null) return;
        // Disposes every tracked image, then empties the list so none is disposed twice.
        for (int i = 0; i < ResourceTracker.trackedSprites.size(); i++) {
            ((Bitmap2) ResourceTracker.trackedSprites.get(i)).dispose();
        }
        ResourceTracker.trackedSprites.clear();
    }

    public static void releaseCache() {
        // Only forgets the cached entries; the textures themselves are not disposed here.
        textureMap.clear();
    }

    public static void setPacking(Packing packing) {
        previousPacking = currentPacking;
        currentPacking = packing;
    }

    public static void resetPacking(Packing packing) {
        previousPacking = currentPacking = packing;
    }

    public static void resetPackingMode() {
        currentPacking = previousPacking;
    }

    public static void resetPackingDefaults() {
        resetPacking(Packing.DEFAULT);
    }

    public static void setDebugBounds(boolean show) {
        debugBounds = show;
    }

    public static void setClearColor(Color2 color) {
        // Channels go from 0-255 to 0-1: 128 becomes about 0.502.
        clearRed = color.red / 255f;
        clearGreen = color.green / 255f;
        clearBlue = color.blue / 255f;
        clearAlpha = color.alpha / 255f;
    }

    public static void clearColorBuffer() {
        // The stored colour is set before every clear, so it applies even if other code changed
        // GL's clear colour in between.
        Gdx.gl.glClearColor(clearRed, clearGreen, clearBlue, clearAlpha);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
    }

    public static Bitmap captureScreen() {
        // Reads the whole back buffer from its bottom-left corner.
        Pixmap pixmap = ScreenUtils.getFrameBufferPixmap(0, 0, Gdx.graphics.getBackBufferWidth(), Gdx.graphics.getBackBufferHeight());
        Bitmap bitmap = new Bitmap();
        bitmap.texture = new Texture(pixmap);
        // The Texture has taken the pixel data by now, so the Pixmap can be released.
        pixmap.dispose();
        bitmap.sprite = new Sprite(bitmap.texture);
        return bitmap;
    }

    public static Bitmap cropBitmap(Bitmap from, int x, int y, int width, int height) {
        Bitmap region = new Bitmap();
        region.path = from.path;
        // The crop shares the source's texture object rather than copying pixels.
        region.texture = from.texture;
        // Takes the smaller V so a y-flipped source still gives its top row in texels. With v
        // 0.75, v2 0.5 and a 1024-high texture, top is 512, and x, y are offsets inside the source
        // image.
        int top = Math.round(Math.min(from.sprite.getV(), from.sprite.getV2()) * from.texture.getHeight());
        region.sprite = new Sprite(from.texture, from.sprite.getRegionX() + x, top + y, width, height);
        // Flipped to match the other images' y-flipped sprites.
        region.sprite.flip(false, true);
        return region;
    }

    public void setTextureWrap(int x, int y) {
        setWrap(x, y);
    }

    public static int getFontSize() {
        return font.getLineHeight();
    }

    public static int getStringWidth(String text) {
        return font.measureWidth(text);
    }

    public static void draw(PolygonSpriteBatch b, Bitmap2 bitmap, float x, float y, float originX, float originY, float rotation, float scaleX, float scaleY, int red, int green, int blue, int alpha) {
        // Reorders the arguments into drawTinted's order, which puts the colour before the origin,
        // rotation and scale.
        drawTinted(b, bitmap, x, y, -1, -1, -1, -1, red, green, blue, alpha, originX, originY, rotation, scaleX, scaleY);
    }

    public static void drawBitmapTinted(PolygonSpriteBatch b, Bitmap2 bitmap, float x, float y, float originX, float originY, float rotation, float scaleX, float scaleY, int red, int green, int blue, int alpha) {
        draw(b, bitmap, x, y, originX, originY, rotation, scaleX, scaleY, red, green, blue, alpha);
    }

    public static void drawTexture(PolygonSpriteBatch b, Bitmap2 bitmap, float x, float y, float u, float v, float width, float height, int red, int green, int blue, int alpha, float originX, float originY, float rotation, float scaleX, float scaleY) {
        drawTinted(b, bitmap, x, y, u, v, width, height, red, green, blue, alpha, originX, originY, rotation, scaleX, scaleY);
    }

    public static void drawBitmap(PolygonSpriteBatch b, Bitmap2 bitmap, float x, float y) {
        // Origin 0, 0, no rotation and scale 1.
        draw(b, bitmap, x, y, 0, 0, 0, 1, 1);
    }

    public static void drawBitmapSimple(PolygonSpriteBatch b, Bitmap2 bitmap, float x, float y, int red, int green, int blue, int alpha) {
        draw(b, bitmap, x, y, 0, 0, 0, 1, 1, red, green, blue, alpha);
    }

    public static void drawBitmapCenteredAlpha(PolygonSpriteBatch b, Bitmap2 bitmap, float x, float y, int alpha) {
        // Drawn at x, y with origin 0, 0 and a white tint; only the alpha varies.
        draw(b, bitmap, x, y, 0, 0, 0, 1, 1, 255, 255, 255, alpha);
    }

    public static void drawBitmapRotated(PolygonSpriteBatch b, Bitmap2 bitmap, float x, float y, float originX, float originY, float rotation, float scaleX, float scaleY) {
        draw(b, bitmap, x, y, originX, originY, rotation, scaleX, scaleY);
    }

    public static void drawBitmapShifted(PolygonSpriteBatch b, Bitmap2 bitmap, float x, float y, float originX, float originY, float rotation, float scaleX, float scaleY) {
        draw(b, bitmap, x, y, originX, originY, rotation, scaleX, scaleY);
    }

    /** Scaled about the image centre, so a centred image stays centred. */
    public static void drawBitmapScaled(PolygonSpriteBatch b, Bitmap2 bitmap, float x, float y, float scale) {
        // For a 64x32 image at scale 2, the origin is (32, 16).
        draw(b, bitmap, x, y, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f, 0, scale, scale);
    }

    /** Centred on x, y less the camera offset, turned and scaled about its centre. */
    public static void drawBitmapCentered(PolygonSpriteBatch b, Bitmap2 bitmap, float x, float y, float rotation, float scaleX, float scaleY, Vec3 offset) {
        float halfWidth = bitmap.getWidth() / 2f, halfHeight = bitmap.getHeight() / 2f;
        // A 100x50 image at (300, 200) with camera offset (50, 0) gets its top-left corner at
        // (200, 175).
        draw(b, bitmap, x - halfWidth - offset.coordX, y - halfHeight - offset.coordY, halfWidth, halfHeight, rotation, scaleX, scaleY);
    }

    /** Stretched to width x height. */
    public static void drawStretched(PolygonSpriteBatch b, Bitmap2 bitmap, int x, int y, int originX, int originY, int rotation, int width, int height) {
        // The scale is the target size over the image size: 200 wide on a 100-wide image gives
        // scaleX 2.
        draw(b, bitmap, x, y, originX, originY, rotation, width / (float) bitmap.getWidth(), height / (float) bitmap.getHeight());
    }

    /** A trimmed frame: its image sits at the trim offset inside the full frame at x, y. */
    public static void drawRegionRotated(PolygonSpriteBatch b, SpriteFrame frame, float x, float y, float originX, float originY, float scaleX, float scaleY, float rotation) {
        // The origin moves back by the trim so the pivot stays at the same point of the full
        // frame. With trimX 10 and originX 50, the image is drawn 10 further right with origin 40,
        // still 50 from the frame's left.
        draw(b, frame.image, x + frame.trimX, y + frame.trimY, originX - frame.trimX, originY - frame.trimY, rotation, scaleX, scaleY);
    }

    /** A trimmed frame at x, y less the camera offset. */
    public static void drawRegion(PolygonSpriteBatch b, SpriteFrame frame, float x, float y, float originX, float originY, float rotation, float scaleX, float scaleY, Vec3 offset) {
        drawRegionRotated(b, frame, x - offset.coordX, y - offset.coordY, originX, originY, scaleX, scaleY, rotation);
    }

    public static void drawBitmapOffset(PolygonSpriteBatch b, Bitmap2 bitmap, float x, float y, int u, int v, int width, int height, float originX, float originY, float rotation, float scaleX, float scaleY, Vec3 offset) {
        drawBitmapOffsetTinted(b, bitmap, x, y, u, v, width, height, originX, originY, rotation, scaleX, scaleY, offset, 255, 255, 255, 255);
    }

    /**
     * Draws width x height of the image starting at u, v (-1 counts as 0), so a width past the
     * image's edge repeats a repeat-wrapped texture; x, y are less the camera offset.
     */
    public static void drawBitmapOffsetTinted(PolygonSpriteBatch b, Bitmap2 bitmap, float x, float y, int u, int v, int width, int height, float originX, float originY, float rotation, float scaleX, float scaleY, Vec3 offset, int red, int green, int blue, int alpha) {
        // Negative u or v is clamped to 0 before the call.
        drawTinted(b, bitmap, x - offset.coordX, y - offset.coordY, Math.max(u, 0), Math.max(v, 0), width, height, red, green, blue, alpha, originX, originY, rotation, scaleX, scaleY);
    }

    /** An outline of the given number of straight segments. */
    public static void drawCircle(PolygonSpriteBatch b, Vector2 center, float radius, int lineWidth, int segments, int red, int green, int blue, int alpha) {
        // Segment i runs from angle i*step to (i+1)*step. The last segment ends at 2π, so the
        // outline closes; 4 segments give a square with corners at 0°, 90°, 180° and 270°. With 0
        // segments the loop does not run.
        float step = MathUtils.PI2 / segments;
        for (int i = 0; i < segments; i++) {
            drawLine(b, center.x + radius * MathUtils.cos(i * step), center.y + radius * MathUtils.sin(i * step),
                    center.x + radius * MathUtils.cos((i + 1) * step), center.y + radius * MathUtils.sin((i + 1) * step), lineWidth, red, green, blue, alpha);
        }
    }

    public static void drawRotated(PolygonSpriteBatch b, Bitmap2 bitmap, float x, float y, float originX, float originY, float rotation, float scaleX, float scaleY) {
        draw(b, bitmap, x, y, originX, originY, rotation, scaleX, scaleY);
    }

    public static void drawBitmapAt(PolygonSpriteBatch b, Bitmap2 bitmap, float x, float y, float originX, float originY, float rotation, float scaleX, float scaleY) {
        draw(b, bitmap, x, y, originX, originY, rotation, scaleX, scaleY);
    }

    public static void drawBitmapAlpha(PolygonSpriteBatch b, Bitmap2 bitmap, float x, float y, float originX, float originY, float rotation, float scaleX, float scaleY, float alpha) {
        // The cast truncates, so an alpha of 127.9 becomes 127.
        draw(b, bitmap, x, y, originX, originY, rotation, scaleX, scaleY, 255, 255, 255, (int) alpha);
    }

    public static void drawRotatedAlpha(PolygonSpriteBatch b, Bitmap2 bitmap, float x, float y, float originX, float originY, float rotation, float scaleX, float scaleY, int alpha) {
        drawBitmapAlpha(b, bitmap, x, y, originX, originY, rotation, scaleX, scaleY, alpha);
    }

    /**
     * Draws the image turned by rotation plus rotationOffset degrees about its centre.
     */
    public static void drawRotatedBitmap(PolygonSpriteBatch b, Bitmap2 bitmap, float x, float y, float rotation, int rotationOffset, float scaleX, float scaleY, int red, int green, int blue, int alpha) {
        // The two rotations add before the call: 30 plus an offset of 90 turns the image 120
        // degrees about its centre.
        draw(b, bitmap, x, y, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f, rotation + rotationOffset, scaleX, scaleY, red, green, blue, alpha);
    }

    public static void fillRect(PolygonSpriteBatch b, float x, float y, float width, float height, int red, int green, int blue, int alpha) {
        // width and height go in as the scale of the shared pixel image, with origin 0, 0, so the
        // rectangle grows from x, y.
        drawTinted(b, pixel, x, y, -1, -1, -1, -1, red, green, blue, alpha, 0, 0, 0, width, height);
    }

    public static void drawFilledRect(PolygonSpriteBatch b, float x, float y, float width, float height, int red, int green, int blue, int alpha) {
        fillRect(b, x, y, width, height, red, green, blue, alpha);
    }

    public static void drawPixel(PolygonSpriteBatch b, float x, float y, float width, float height, int red, int green, int blue, int alpha) {
        fillRect(b, x, y, width, height, red, green, blue, alpha);
    }

    public static void drawPixelRect(PolygonSpriteBatch b, float x, float y, float width, float height, int red, int green, int blue, int alpha) {
        fillRect(b, x, y, width, height, red, green, blue, alpha);
    }

    public static void drawRect(PolygonSpriteBatch b, float x, float y, float width, float height, int lineWidth, int red, int green, int blue, int alpha) {
        // Corners in the order top-left, top-right, bottom-right, bottom-left; count is the number
        // of points, 4, not the number of floats.
        drawLines(b, new float[]{x, y, x + width, y, x + width, y + height, x, y + height}, lineWidth, 4, red, green, blue, alpha, 0, 0);
    }

    public static void drawLineOffset(PolygonSpriteBatch b, float sx, float sy, float tx, float ty, int lineWidth, int red, int green, int blue, int alpha, Vec3 offset) {
        drawLine(b, sx - offset.coordX, sy - offset.coordY, tx - offset.coordX, ty - offset.coordY, lineWidth, red, green, blue, alpha);
    }

    /**
     * Closed outline through count points of x,y pairs, moved by offsetX, offsetY.
     */
    public static void drawLines(PolygonSpriteBatch b, float[] points, int lineWidth, int count, int red, int green, int blue, int alpha, float offsetX, float offsetY) {
        drawPolyline(b, points, lineWidth, count, red, green, blue, alpha, offsetX, offsetY);
    }

    public static void drawPolylinePoints(PolygonSpriteBatch b, Vec3[] points, int lineWidth, int count, int red, int green, int blue, int alpha, float offsetX, float offsetY, boolean closed) {
        // count points give count - 1 segments.
        for (int i = 0; i < count - 1; i++) {
            drawLine(b, points[i].coordX + offsetX, points[i].coordY + offsetY, points[i + 1].coordX + offsetX, points[i + 1].coordY + offsetY, lineWidth, red, green, blue, alpha);
        }
        // The closing segment needs at least two points. With count 3 and closed set, three
        // segments form a triangle.
        if (closed && count > 1) {
            drawLine(b, points[count - 1].coordX + offsetX, points[count - 1].coordY + offsetY, points[0].coordX + offsetX, points[0].coordY + offsetY, lineWidth, red, green, blue, alpha);
        }
    }

    /**
     * A 6x6 marker centred on the point.
     */
    public static void drawPointColored(PolygonSpriteBatch b, float x, float y, Color2 color) {
        // Offsetting by half the size puts the 6x6 square's centre on the point.
        fillRect(b, x - 3, y - 3, 6, 6, color.red, color.green, color.blue, color.alpha);
    }

    public static void drawPoint(PolygonSpriteBatch b, float x, float y) {
        // Red unless a colour is given.
        drawPointColored(b, x, y, Color2.RED);
    }

    public static void drawPoint(PolygonSpriteBatch b, Vec3 point) {
        drawPoint(b, point.coordX, point.coordY);
    }

    public static void drawPoint(PolygonSpriteBatch b, Vec3 point, Vec3 offset) {
        drawPoint(b, point.coordX - offset.coordX, point.coordY - offset.coordY);
    }

    public static void drawPointOffset(PolygonSpriteBatch b, float x, float y, Vec3 offset) {
        drawPoint(b, x - offset.coordX, y - offset.coordY);
    }

    public static void drawPointOffsetColored(PolygonSpriteBatch b, float x, float y, Vec3 offset, Color2 color) {
        drawPointColored(b, x - offset.coordX, y - offset.coordY, color);
    }

    /**
     * Draws a mesh of x, y, colour, u, v vertices (u and v from 0 to 1 over the image), turned by
     * rotation degrees and scaled about (0, 0), then moved to x, y and tinted.
     */
    public static void drawBoundsLabelScaled(PolygonSpriteBatch b, float[] vertices, float x, float y, float z, float rotation, float scaleX, float scaleY, short[] triangles, Bitmap2 bitmap, int red, int green, int blue, int alpha, float parallaxX, float parallaxY) {
        // Grown only when too small, so repeated meshes of similar size allocate nothing.
        if (meshScratch.length < vertices.length) meshScratch = new float[vertices.length];
        // The rotation is in degrees, turned into radians for Math.cos and Math.sin.
        float cos = (float) Math.cos(Math.toRadians(rotation)), sin = (float) Math.sin(Math.toRadians(rotation));
        // Packs the channels as ABGR, the layout libGDX's packed float colours use; red 255 with
        // alpha 255 packs to 0xFF0000FF.
        float color = NumberUtils.intToFloatColor((alpha << 24) | (blue << 16) | (green << 8) | red);
        Sprite s = bitmap.sprite;
        // Sorting V and V2 keeps mapping right whether or not the sprite is flipped.
        float top = Math.min(s.getV(), s.getV2()), bottom = Math.max(s.getV(), s.getV2());
        // Only whole five-float vertices are transformed.
        for (int i = 0; i + 4 < vertices.length; i += 5) {
            // Scale applies before rotation: vertex (10, 0) with scaleX 2 and rotation 90 lands at
            // (0, 20) from x, y.
            float vx = vertices[i] * scaleX, vy = vertices[i + 1] * scaleY;
            meshScratch[i] = x + vx * cos - vy * sin;
            meshScratch[i + 1] = y + vx * sin + vy * cos;
            meshScratch[i + 2] = color;
            // Maps u from 0-1 onto the sprite's own region of the texture, so atlas images work.
            meshScratch[i + 3] = s.getU() + vertices[i + 3] * (s.getU2() - s.getU());
            meshScratch[i + 4] = top + vertices[i + 4] * (bottom - top);
        }
        // The first vertices.length floats of the scratch buffer form the mesh, with the triangle
        // indices used as given.
        b.draw(bitmap.texture, meshScratch, 0, vertices.length, triangles, 0, triangles.length);
    }

    public static void drawBoundsLabel(PolygonSpriteBatch b, float[] vertices, float x, float y, int z, int rotation, int scaleX, int scaleY, short[] triangles, Bitmap2 bitmap, int red, int green, int blue, int alpha) {
        // The int arguments widen to floats, and the final two arguments are passed as 0.
        drawBoundsLabelScaled(b, vertices, x, y, z, rotation, scaleX, scaleY, triangles, bitmap, red, green, blue, alpha, 0, 0);
    }

    public static void drawStringTransformed(PolygonSpriteBatch b, String text, float x, float y, int red, int green, int blue, int alpha, float scale, float originX, float originY, float rotation) {
        // The same scale is used for both axes.
        font.drawRotatedLocalized(text, b, x, y, red, green, blue, alpha, scale, scale, originX, originY, rotation);
    }

    public static void drawStringColoredScaled(PolygonSpriteBatch b, String text, float x, float y, int red, int green, int blue, int alpha, float scale) {
        font.drawTinted(text, b, x, y, red, green, blue, alpha, scale);
    }

    public static void drawScaledText(PolygonSpriteBatch b, String text, float x, float y, int red, int green, int blue, int alpha, float scale) {
        drawStringColoredScaled(b, text, x, y, red, green, blue, alpha, scale);
    }

    public static void drawStringColored(PolygonSpriteBatch b, String text, float x, float y, int red, int green, int blue, int alpha) {
        // Scale 1.
        drawStringColoredScaled(b, text, x, y, red, green, blue, alpha, 1);
    }

    public static void drawString(PolygonSpriteBatch b, String text, float x, float y, int red, int green, int blue, int alpha) {
        drawStringColored(b, text, x, y, red, green, blue, alpha);
    }

    public static void drawStringRaw(PolygonSpriteBatch b, String text, float x, float y, int red, int green, int blue, int alpha) {
        drawStringColored(b, text, x, y, red, green, blue, alpha);
    }

    public static void drawColoredText(PolygonSpriteBatch b, String text, float x, float y, int red, int green, int blue, int alpha) {
        drawStringColored(b, text, x, y, red, green, blue, alpha);
    }

    public static void drawText(PolygonSpriteBatch b, String text, float x, float y, int red, int green, int blue, int alpha) {
        drawStringColored(b, text, x, y, red, green, blue, alpha);
    }

    public static void drawStringScaled(PolygonSpriteBatch b, String text, float x, float y, float scale) {
        // Opaque white.
        drawStringColoredScaled(b, text, x, y, 255, 255, 255, 255, scale);
    }

    public static void drawString(PolygonSpriteBatch b, String text, float x, float y) {
        drawStringScaled(b, text, x, y, 1);
    }

    public static void drawText(PolygonSpriteBatch b, String text, float x, float y) {
        drawString(b, text, x, y);
    }

    public static void drawStringWithColorScaled(PolygonSpriteBatch b, String text, float x, float y, Color2 color, float scale) {
        drawStringColoredScaled(b, text, x, y, color.red, color.green, color.blue, color.alpha, scale);
    }

    public static void drawStringWithColor(PolygonSpriteBatch b, String text, float x, float y, Color2 color) {
        drawStringWithColorScaled(b, text, x, y, color, 1);
    }

    public static void drawStringOffset(PolygonSpriteBatch b, String text, float x, float y, Vec3 offset) {
        // The camera offset is subtracted from x and y.
        drawString(b, text, x - offset.coordX, y - offset.coordY);
    }

    public static void drawTextAt(PolygonSpriteBatch b, String text, float x, float y, Vec3 offset) {
        drawStringOffset(b, text, x, y, offset);
    }

    public static void drawStringDiff(PolygonSpriteBatch b, String text, Vec3 position, Vec3 offset) {
        drawStringOffset(b, text, position.coordX, position.coordY, offset);
    }

    /**
     * The four corner marks of a width by height box centred on x, y: the selection frame.
     */
    public static void drawCorners(PolygonSpriteBatch b, float x, float y, float width, float height) {
        // Each arm is a quarter of the shorter side: an 80x40 box gets arms of 10.
        float arm = Math.min(width, height) / 4;
        for (int i = 0; i < 4; i++) {
            // i % 2 picks the left or right side and i / 2 the top or bottom, so i = 0..3 visits
            // all four corners.
            float cornerX = x + (i % 2 == 0 ? -width : width) / 2, cornerY = y + (i / 2 == 0 ? -height : height) / 2;
            // Both arms point inward along the box's edges, drawn 4 wide in opaque white.
            drawLine(b, cornerX, cornerY, cornerX + (i % 2 == 0 ? arm : -arm), cornerY, 4, 255, 255, 255, 255);
            drawLine(b, cornerX, cornerY, cornerX, cornerY + (i / 2 == 0 ? arm : -arm), 4, 255, 255, 255, 255);
        }
    }
}
