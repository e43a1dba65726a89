/*
 * Wraps a libGDX texture and a vertically flipped sprite, and supplies static helpers that draw
 * tinted images, lines, polygons, rectangles and text on a PolygonSpriteBatch. setup must run
 * first: it creates the shared tint color, texture alias map, atlas package map, shared sprite,
 * one-pixel image and font that the helpers use. A bitmap is taken from a region of a registered
 * atlas package when one matches its path, and otherwise is loaded from its own file. GL work
 * requested from a thread whose id differs from GameController.frameTime is queued with
 * GameController.queueTask, and the caller sleeps until a completion flag is set, so these calls
 * block.
 */
package app.core2;

import app.quaviren.QuaviRenManager;
import app.common.KeyValueMap;
import app.util.Logger;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;

public class Bitmap2 {
    public Texture texture;
    public Sprite sprite;
    public boolean ready;
    /**
     * Extra multiplier applied on top of the scale passed to the draw helpers; with scale 2, a
     * draw with scaleX 3 sets a sprite scale of 6.
     */
    public float scale = 1.0f;
    public String path = "";
    /**
     * Maps requested image paths to real file paths; the path constructor consults it and setup
     * replaces it with an empty map.
     */
    public static KeyValueMap textureMap;
    /**
     * Running count that gives each bitmap its index; setup resets it to zero.
     */
    public static int instanceCount;
    public int index;
    /**
     * Single color shared by every drawTinted call and rewritten on each call before it is
     * applied.
     */
    public static Color tintColor;
    public static Bitmap2 pixel;
    public static Bitmap2 selectionCorner;
    public static SpriteFont font;
    /**
     * Used for sub-region draws in drawTinted, so the bitmap's own sprite keeps its full region.
     */
    public static Sprite sharedSprite;
    /**
     * Maps atlas paths to loaded TextureAtlas objects; findRegion and hasRegion strip each key's
     * directory part from the searched path.
     */
    public static KeyValueMap atlasPackages;
    public static boolean atlasLoaded;
    /**
     * Result slot for loadAtlasFromFile: the queued task fills it and the waiting caller reads it.
     * Because it is static, loadAtlas lets only one load run at a time.
     */
    public static TextureAtlas loadedAtlas;
    public static int textureLimit;
    /**
     * Set while loadAtlas runs; other callers of loadAtlas sleep until it clears.
     */
    public static boolean atlasLoading;
    public static boolean initialized;
    public static boolean useMipmaps;
    public static Bitmap2 overlay;
    /**
     * Marks a borrowed texture. It is set for atlas regions and for cloneRegion results, and stays
     * false for the Texture constructor.
     */
    public boolean fromRegion;

    public static float[] vertexScratch = new float[500];
    /**
     * Completion flag shared by setFilter, setWrap and the path constructor's queued load. Each of
     * them resets it, queues its work, then sleeps in 1 ms steps until the task sets it.
     */
    public boolean asyncDone = false;
    public boolean disposed = false;

    /**
     * Leaves texture and sprite null; cloneRegion fills them in after construction.
     */
    public Bitmap2() {
        this.index = Bitmap2.instanceCount++;
        ResourceTracker.trackSprite(this);
    }

    public static Texture.TextureFilter filterOf(Bitmap2 i, int val) {
        return i.toFilter(val);
    }

    public static void draw(final PolygonSpriteBatch b, final Bitmap2 i, final float x, final float y, final float originX, final float originY, final float rot, final float scaleX, final float scaleY) {
        // Passing -1 for all four region values selects the full-sprite path in drawTinted, and
        // 255 on every channel draws the image untinted and opaque.
        drawTinted(b, i, x, y, -1, -1, -1, -1, 255, 255, 255, 255, originX, originY, rot, scaleX, scaleY);
    }

    /**
     * Channels run from 0 to 255 and become 0 to 1 on tintColor, so 128 gives about 0.502.
     * Rotation is negated before it reaches the sprite, so rot 30 sets a sprite rotation of -30.
     */
    static public void drawTinted(PolygonSpriteBatch b, Bitmap2 p_i, float x, float y, float u, float v, float u2, float v2,
                                  int r, int g, int blue, int a, float originX, float originY, float rot, float scaleX, float scaleY) {
        var rot1 = rot * -1;

        tintColor.r = r / 255f;
        tintColor.g = g / 255f;
        tintColor.b = blue / 255f;
        tintColor.a = a / 255f;


        // All four values at -1 draws the whole bitmap through its own sprite; any other
        // combination draws a sub-region through sharedSprite.
        if (u == -1 && v == -1 && u2 == -1 && v2 == -1) {
            //faster rendering!
            p_i.sprite.setColor(tintColor);

            p_i.sprite.setPosition(x, y);
            // Origin, rotation and scale are set only when they differ from what the sprite
            // already holds, so repeat draws with the same values do not mark the sprite's
            // vertices dirty.
            if (p_i.sprite.getOriginX() != originX || p_i.sprite.getOriginY() != originY){
                p_i.sprite.setOrigin(originX, originY);
            }
            if (p_i.sprite.getRotation() != rot1){
                p_i.sprite.setRotation(rot1);
            }

            // The scale test also passes whenever scale is not 1, because the sprite then holds
            // the product and not scaleX itself: scale 2 with scaleX 3 stores 6, which never
            // equals 3.
            if (p_i.sprite.getScaleX() != scaleX || p_i.sprite.getScaleY() != scaleY || p_i.scale != 1){
                p_i.sprite.setScale(scaleX * p_i.scale, scaleY * p_i.scale);
            }
            p_i.sprite.draw(b);
        } else {


            // Flips are cleared while the region origin is read, because libGDX flipping swaps the
            // texture coordinates that getRegionX and getRegionY are computed from. They are
            // restored afterwards.
            var isflipX = p_i.sprite.isFlipX();
            var isflipY = p_i.sprite.isFlipY();

            p_i.sprite.setFlip(false, false);


            // u and v offset from the bitmap's region origin, and u2 and v2 give the width and
            // height. For a bitmap whose region starts at 64,0, u 16, v 8, u2 32 and v2 32 draw
            // the 32 by 32 area at 80,8.
            sharedSprite.setTexture(p_i.texture);

            // Set the region (position, width, and height)
            sharedSprite.setRegion(
                    (int) (p_i.sprite.getRegionX() + u),
                    (int) (p_i.sprite.getRegionY() + v),
                    (int) u2,
                    (int) v2
            );

            // Absolute values are used because u2 or v2 may be negative.
            sharedSprite.setSize(Math.abs(u2), Math.abs(v2));

            // Matches the vertical flip that every bitmap's sprite gets at construction.
            sharedSprite.flip(false, true);

            p_i.sprite.setFlip(isflipX, isflipY);
            sharedSprite.setColor(tintColor);
            sharedSprite.setPosition(x, y);
            if (sharedSprite.getOriginX() != originX || sharedSprite.getOriginY() != originY){
                sharedSprite.setOrigin(originX, originY);
            }

            if (sharedSprite.getRotation() != rot1){
                sharedSprite.setRotation(rot1);
            }

            if (sharedSprite.getScaleX() != scaleX || sharedSprite.getScaleY() != scaleY || p_i.scale != 1){
                sharedSprite.setScale(scaleX * p_i.scale, scaleY * p_i.scale);
            }
            sharedSprite.draw(b);

        }
    }

    /**
     * Draws the one-pixel bitmap stretched to the segment length and the brush size, rotated about
     * its top-left corner. From 0,0 to 3,4 the angle is atan2(4,3), about 53.13 degrees; it is
     * negated to -53.13 here, drawTinted turns it back to 53.13, and the length is 5.
     */
    public static void drawLine(PolygonSpriteBatch b, float sx, float sy, float tx, float ty, int brush_size, int r, int g, int blue,
                                int a) {
        double opposite = ty - sy;
        double adjacent = tx - sx;
        double rads = Math.atan2(opposite, adjacent);
        float angle = -((float)(rads * 180 / Math.PI));
        float distance = (float)Math.sqrt((Math.pow((tx - sx), 2)) + (Math.pow((ty - sy), 2)));
        // The start point is truncated to whole pixels before drawing.
        drawTinted(b, Bitmap2.pixel, (int)sx, (int)sy, -1, -1, -1, -1, r, g, blue, a, 0, 0, angle, distance, brush_size);
    }

    /**
     * vertices holds x,y pairs, and poly_verticies pairs are read, so the array needs at least
     * twice that many entries. With 3 points the loop runs for x 0 and 2 (both below 4) and draws
     * point 0 to 1 and point 1 to 2, then the closing line from point 2 to point 0. A count of
     * zero draws nothing.
     */
    public static void drawPolyline(PolygonSpriteBatch b, float[] vertices, int brush_size, int poly_verticies, int r, int g, int blue,
                                    int a, float offsetx, float offsety) {

        if (poly_verticies > 0) {
            for (int x = 0; x < (poly_verticies * 2) - 2; x += 2) {
                drawLine(b, vertices[x] + offsetx, vertices[x + 1] + offsety, vertices[x + 2] + offsetx, vertices[x + 3] + offsety, brush_size, r, g, blue, a);
            }
            drawLine(b, vertices[(poly_verticies * 2) - 2] + offsetx, vertices[(poly_verticies * 2) - 1] + offsety, vertices[0] + offsetx, vertices[1] + offsety, brush_size, r, g, blue, a);
        }

    }

    public static void drawText(PolygonSpriteBatch b, String text, int x, int y, int r, int g, int blue, int a) {
        font.drawAt(text, b, x, y, r, g, blue, a);
    }

    /**
     * Places the text's left edge at x minus its measured width times scale.
     */
    public static void drawCenteredText(PolygonSpriteBatch b, String text, float x, float y, float scale) {
        float len = font.measureWidth(text) * scale;
        font.getLineHeight();
        font.draw(b, text, x - len, y, scale);
    }

    public static void drawCenteredTextColored(PolygonSpriteBatch b, String text, float x, float y, float scale, int r, int g, int bl, int a) {
        float len = font.measureWidth(text) * scale;
        font.getLineHeight();
        font.drawColored(b, text, x - len, y, scale, r, g, bl, a);
    }

    /**
     * Stretches the one-pixel bitmap to width by height, with no rotation.
     */
    public static void drawFilledRect(PolygonSpriteBatch b, int x, int y, int width, int height, int r, int g, int blue, int a) {
        drawTinted(b, Bitmap2.pixel, x, y, -1, -1, -1, -1, r, g, blue, a, 0, 0, 0, width, height);
    }

    /**
     * The copy shares the source texture and is marked fromRegion, so disposing the copy never
     * frees the texture that the source still uses. Its sprite covers srcW by srcH at an offset
     * from the source region and is flipped vertically like every other bitmap.
     */
    public static Bitmap2 cloneRegion(Bitmap2 from, int offsetX, int offsetY, int srcW, int srcH) {

        Bitmap2 region = new Bitmap2();
        region.path = from.path;
        region.texture = from.texture;
        region.fromRegion = true;
        region.sprite = new Sprite(region.texture, from.sprite.getRegionX() + offsetX, from.sprite.getRegionY() - from.getWidth() + offsetY, srcW, srcH);
        region.sprite.flip(false, true);
        return region;

    }

    /*Looks up a region by path in the loaded atlas packages*/
    public static TextureAtlas.AtlasRegion findRegion(String search) {
        if (atlasPackages == null)  return null;

        search = search.replace('\\', '/');

        search = search.replace(".png", "");
        Object[] t = atlasPackages.getKeys();
        for (int x = 0; x < t.length; x += 1) {
            TextureAtlas pack = (TextureAtlas) atlasPackages.get((String) t[x]);
            TextureAtlas.AtlasRegion p = pack.findRegion(search.replace(((String) t[x]).substring(0, ((String) t[x]).lastIndexOf("/") + 1), ""));
            if (p != null) {
                Logger.log("***Found in package: Bitmap: " + search + ", Package:" + t[x], Logger.defaultLevel);
                return pack.findRegion(search.replace(((String) t[x]).substring(0, ((String) t[x]).lastIndexOf("/") + 1), ""));
            }
        }
        return null;
    }

    /**
     * Must run before any bitmap is built or drawn, because the path constructor reads textureMap
     * and atlasPackages and drawTinted writes tintColor and uses sharedSprite. Failures while
     * loading the built-in images are logged, not thrown.
     */
    public static void setup() {
        // Only sets the GL clear color; nothing is cleared here.
        clearScreen(Color2.BLACK);
        atlasLoading = false;

        instanceCount = 0;
        tintColor = new Color(Color.WHITE);
        textureMap = new KeyValueMap();
        textureLimit = PlatformService2.getMaxTextureSize();
        atlasPackages = new KeyValueMap();
        try {
            Bitmap2.sharedSprite = new Sprite();
            initialized = false;
            // Both maps are still empty at this point, so pixel and selectionCorner are loaded
            // straight from their files.
            Bitmap2.pixel = new Bitmap2("donotdelete/pixel.png");
            Bitmap2.font = new SpriteFont("/donotdelete/font");
            GameController.pendingScene = Bitmap2.font;
            Bitmap2.selectionCorner = new Bitmap2("/extensionRequiredAssets/selectionCorner.png");
        } catch (Exception ex) {
            Logger.error("Bitmap->static initializer", ex);
        }
    }

    /**
     * Runs the same lookup as findRegion but reports only whether a match exists.
     */
    public static boolean hasRegion(String search) {
        search = search.replace('\\', '/');

        if (atlasPackages == null)  return false;

        search = search.replace(".png", "");
        Object[] t = atlasPackages.getKeys();
        for (int x = 0; x < t.length; x += 1) {
            TextureAtlas pack = (TextureAtlas) atlasPackages.get((String) t[x]);
            TextureAtlas.AtlasRegion p = pack.findRegion(search.replace(((String) t[x]).substring(0, ((String) t[x]).lastIndexOf("/") + 1), ""));
            if (p != null) {

                return true;
            }
        }
        return false;
    }


    /**
     * Double slashes collapse to one. Loads are serialized through atlasLoading because
     * loadAtlasFromFile returns its result through static fields. The flag is cleared on every
     * exit, including a thrown RuntimeException.
     */
    public static TextureAtlas loadAtlas(String fin) {
        String requested = fin;
        if (fin.contains("//")) fin = fin.replace("//", "/");
        var startedLoading = System.currentTimeMillis();
        Logger.debug("loadTextuerAtlas: " + requested);

        while (atlasLoading) {
            PlatformService2.sleepThread(2);
        }

        atlasLoading = true;
        TextureAtlas result;
        try {
            result = loadAtlasFromFile(fin);
        } catch (RuntimeException e) {
            atlasLoading = false;
            throw e;
        }

        // When the atlas's own png is already packed as a region of a loaded package, every region
        // of the new atlas is repointed onto that package's texture, offset from the packed
        // image's region origin.
        if (hasRegion(fin.replace(".atlas", ".png"))) {
            TextureAtlas.AtlasRegion main = findRegion(fin.replace(".atlas", ".png"));
            Array<TextureAtlas.AtlasRegion> regions = result.getRegions();
            String[] fileParts = fin.split("/");
            fileParts[fileParts.length - 2].replace("_skeleton", "");

            for (int x = 0; x < regions.size; x++) {
                TextureAtlas.AtlasRegion region = regions.get(x);

                var scale = 1.0f;

                // Each region origin passes through MathUtils2's point rotation with angle 0 and
                // scale 1, is added to the packed image's origin, and is rounded up.
                float movedX = MathUtils2.rotatePointX(0, 0, region.getRegionX(), region.getRegionY(), 0, 1, scale);
                float movedY = MathUtils2.rotatePointY(0, 0, region.getRegionX(), region.getRegionY(), 0, 1, scale);
                var offsetX = (int) Math.ceil(main.getRegionX() + movedX);
                var offsetY = (int) Math.ceil(main.getRegionY() + movedY);

                // regions of 50px or less get a size factor, capped at 1
                double widthFactor =  1.0f * (region.getRegionWidth() > 50 ? 1.0 : Math.min(1, 1f * 0.96 / (0.5)));
                // 0.96 / 0.5 is 1.92, so the min yields 1. A 40 pixel wide region therefore keeps
                // width ceil(40 * 1 * 1) = 40, the same rule as a region wider than 50.
                double heightFactor =  1.0f * (region.getRegionHeight() > 50 ? 1.0 : Math.min(1, 1f * 0.96 / (0.5)));
                int width = (int)Math.ceil(region.getRegionWidth() * scale * widthFactor);
                int height = (int)Math.ceil(region.getRegionHeight() * scale * heightFactor);

                region.setTexture(main.getTexture());
                region.setRegion(
                        offsetX,
                        offsetY,
                        width,
                        height);
            }
            atlasLoading = false;
            return result;
        } else {
            Logger.debug("ATLAS " + fin + ":" + (System.currentTimeMillis() - startedLoading));
        }
        atlasLoading = false;
        return result;
    }

    /**
     * From another thread the load is queued and the caller polls atlasLoaded every 10 ms; on the
     * frame thread the atlas is built directly. Either way the atlas is passed to ResourceTracker
     * before it is returned.
     */
    public static TextureAtlas loadAtlasFromFile(final String path) {

        // Cleared first, so a failed queued load leaves null here rather than an earlier atlas.
        loadedAtlas = null;
        if (Thread.currentThread().getId() != GameController.frameTime) {
            atlasLoaded = false;
            GameController.queueTask(new Runnable() {
                @Override
                public void run() {
                    // Set even when loading fails, as the image loader does, so the waiting thread
                    // meets the failure instead of waiting forever.
                    try {
                        Bitmap2.loadedAtlas = new TextureAtlas(QuaviRenManager.resolveFile(path));
                    } finally {
                        Bitmap2.atlasLoaded = true;
                    }
                }
            });

            while (!atlasLoaded) {
                PlatformService2.sleepThread(10);
            }
        } else {
            Bitmap2.loadedAtlas = new TextureAtlas(QuaviRenManager.resolveFile(path));
        }
        ResourceTracker.trackAtlas(loadedAtlas);
        return loadedAtlas;
    }

    /**
     * Color2 channels run from 0 to 255 and are scaled to the 0 to 1 range that glClearColor
     * takes; BLACK gives 0,0,0,1.
     */
    public static void clearScreen(Color2 color) {
        Gdx.gl.glClearColor((float) color.red / 255f, (float) color.green / 255f, (float) color.blue / 255f, (float) color.alpha / 255f);
    }

    public static void setOverlay(Bitmap2 i) {
        overlay = i;
    }

    /**
     * Disposal must happen on the GL thread. From other threads this blocks until the queued task
     * finishes. A second dispose after disposed is set does nothing. A bitmap that shares its
     * texture (atlas region or clone) leaves the texture alone.
     */
    public void dispose() {

        if (this.texture != null && !this.fromRegion) {
            if (!this.disposed) {
                if (Thread.currentThread().getId() != GameController.frameTime) {
                    this.disposed = false;


                    GameController.queueTask(new Runnable() {
                        @Override
                        public void run() {

                            try {
                                Bitmap2.this.texture.dispose();
                            }
                            catch (GdxRuntimeException ex) {
                                Logger.debug("Already disposed");
                            }
                            // Set even when the texture reports it was already disposed, so the
                            // waiting loop below ends.
                            Bitmap2.this.disposed = true;
                        }
                    });

                    while (!disposed) {
                        PlatformService2.sleepThread(1);
                    }
                } else {
                    try {
                        Bitmap2.this.texture.dispose();
                    }
                    catch (GdxRuntimeException ex) {
                        Logger.debug("Already disposed");
                    }
                    Bitmap2.this.disposed = true;
                }

            }
        }
    }
    /**
     * val 1 picks nearest sampling and any other value picks linear. With useMipmaps the mipmap
     * variants are used instead, so 2 gives MipMapLinearNearest.
     */
    public final Texture.TextureFilter toFilter(int val){
        if (useMipmaps)  return val == 1 ? Texture.TextureFilter.MipMapNearestNearest: Texture.TextureFilter.MipMapLinearNearest;
        return val == 1 ? Texture.TextureFilter.Nearest: Texture.TextureFilter.Linear;
    }

    /**
     * Truncates the sprite's float size toward zero, so 12.9 reads as 12.
     */
    public int getWidth() {
        return (int) sprite.getWidth();
    }

    public int getHeight() {
        return (int) sprite.getHeight();
    }

    @Override
    public String toString() {
        return super.toString() + " : " + this.path;
    }

    /**
     * min goes through toFilter, so it can become a mipmap filter; mag is only ever Nearest for 1
     * or Linear otherwise, since OpenGL magnification does not sample mipmaps.
     */
    public void setFilter(final int min, final int mag) {
        if (Thread.currentThread().getId() != GameController.frameTime) {
            asyncDone=false;
            GameController.queueTask(new Runnable() {
                @Override
                public void run() {

                        Bitmap2.this.texture.setFilter
                                (filterOf(Bitmap2.this, min), mag == 1 ? Texture.TextureFilter.Nearest : Texture.TextureFilter.Linear);
                        Bitmap2.this.asyncDone=true;
                }
            });

            while (!asyncDone){
                PlatformService2.sleepThread(1);
            }

        } else {
            Bitmap2.this.texture.setFilter
                    (toFilter(min), mag == 1 ? Texture.TextureFilter.Nearest : Texture.TextureFilter.Linear);
        }
    }

    /**
     * 1 on an axis repeats the texture; any other value clamps it to the edge.
     */
    public void setWrap(final int x, final int y) {
        if (Thread.currentThread().getId() != GameController.frameTime) {
            asyncDone=false;
            GameController.queueTask(new Runnable() {
                @Override
                public void run() {

                    Bitmap2.this.texture.setWrap(
                            x == 1 ? Texture.TextureWrap.Repeat : Texture.TextureWrap.ClampToEdge
                            , y == 1 ? Texture.TextureWrap.Repeat : Texture.TextureWrap.ClampToEdge);
                    Bitmap2.this.asyncDone=true;

                }
            });
            while (!asyncDone){
                PlatformService2.sleepThread(1);

            }
        } else {
            Bitmap2.this.texture.setWrap(
                    x == 1 ? Texture.TextureWrap.Repeat : Texture.TextureWrap.ClampToEdge
                    , y == 1 ? Texture.TextureWrap.Repeat : Texture.TextureWrap.ClampToEdge);
        }
    }

    /**
     * Defaults both wrap axes to 2, which clamps to the edge.
     */
    public Bitmap2(String path) {
        this(path, 2,2);
    }

    /**
     * textureMap is tried in order: the exact path, then the path plus .png, then a .tex path
     * looked up under its .png name.
     */
    public Bitmap2(String path, final int x, final int y) {
        ResourceTracker.trackSprite(this);
        String filePath = path.substring(0);

        if (textureMap != null) {

            if (textureMap.containsKey(filePath)) {
                filePath = (String) textureMap.get(filePath);

                Logger.debug("/*-/*-/*-/-" + path + " found on location " + filePath + ".tex");

            } else if (textureMap.containsKey(filePath + ".png")) {
                filePath = (String) textureMap.get(filePath + ".png");
            } else if (filePath.endsWith(".tex")) {
                filePath = (String) textureMap.get(filePath.replace(".tex", "") + ".png");
            }

        }

        // A lookup that found no entry returns null, and the requested path is then kept.
        if (filePath != null) path = filePath;

        // A path without .png or .tex gets .png, then Content/ and a leading slash are removed.
        // /ui/btn with no map entries becomes ui/btn.png.
        if (!path.endsWith(".png") && !path.endsWith(".tex")) path += ".png";

        if (!path.endsWith(".png") && !path.endsWith(".tex")) path += ".png";
        if (path.startsWith("Content/")) path = path.replace("Content/", "");
        if (path.startsWith("/")) path = path.substring(1);

        Logger.log("Loading Bitmap..." + path, Logger.defaultLevel);
        this.path = path;
        // Passed with backslashes, which findRegion turns back into slashes.
        String key = path.replace('/', '\\');
        TextureAtlas.AtlasRegion region = null;
        if (this.sprite == null) {
            region = Bitmap2.findRegion(key);
        }
        // A matching atlas region is used instead of a file, and its texture is shared with the
        // atlas, hence fromRegion.
        if (region != null) {
            this.sprite = new Sprite(region);
            this.texture = this.sprite.getTexture();
            this.fromRegion = true;
        } else if (Thread.currentThread().getId() != GameController.frameTime) {
            this.asyncDone = false;
            final String filePathFinal = path;
            GameController.queueTask(new Runnable(){
                public boolean started = true;

            @Override
            public void run() {
                try {
                    FileHandle fileHandle = QuaviRenManager.resolveFile(filePathFinal);
                    Bitmap2.this.texture = new Texture(fileHandle, useMipmaps);
                    Bitmap2.this.sprite = new Sprite(Bitmap2.this.texture, 0, 0, Bitmap2.this.texture.getWidth(), Bitmap2.this.texture.getHeight());
                    Bitmap2.this.setFilter(2, 2);
                    Bitmap2.this.setWrap(x, y);
                    // Set only after filter and wrap are applied, so the waiting constructor
                    // resumes with a finished texture.
                    Bitmap2.this.asyncDone = true;
                }
                catch (Exception e){
                    Bitmap2.this.asyncDone = true;
                }
            }
        });

            while (!this.asyncDone){
                 PlatformService2.sleepThread(1);
            }
        } else {
            FileHandle fileHandle2 = QuaviRenManager.resolveFile(path);
            this.texture = new Texture(fileHandle2, useMipmaps);
            this.sprite = new Sprite(this.texture, 0, 0, this.texture.getWidth(), this.texture.getHeight());
            this.setFilter(2, 2);
            this.setWrap(x, y);
        }

        // Every bitmap's sprite is flipped vertically, which is why drawTinted flips sharedSprite
        // the same way.
        this.sprite.flip(false, true);

        // Taken last, so index follows the order in which constructions complete.
        this.index = Bitmap2.instanceCount++;
    }

    /**
     * Wraps a texture supplied by the caller. fromRegion stays false, so dispose frees that
     * texture.
     */
    public Bitmap2(final Texture src) throws Exception {
        ResourceTracker.trackSprite(this);
        if (src == null) {
            throw new Exception("texture2d null");
        }

        this.texture = src;

        this.sprite = new Sprite(this.texture, 0, 0, this.texture.getWidth(), this.texture.getHeight());
        this.sprite.flip(false, true);

        this.index = Bitmap2.instanceCount++;
    }


}
