/*
 * Static overlay of OverlayEntry objects that share one font. init creates the font and an empty
 * list, and layout stacks the entries down from the top-right corner. update moves each entry's
 * roller with the level camera, and render draws them. render and layout assume init has run,
 * since they do not check entries for null.
 */
package app.store;

import app.common.ObjectList;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.SpriteFont;
import com.taltavik.gamemanager.Vec3;

import java.io.IOException;

public class HudOverlay {
    public static ObjectList entries;
    public static SpriteFont font;

    public static void dispose() {
        if (entries != null) {
            entries.clear();
        }
        entries = null;
        if (font != null) {
            font.dispose();
        }
        font = null;
    }

    /**
     * Unlike dispose, this calls each entry's release before dropping the list.
     */
    public static void releaseEntries() {
        if (entries != null) {
            for (int i = 0; i < entries.size(); i++) {
                ((OverlayEntry) entries.get(i)).release();
            }
            entries = null;
        }
        if (font != null) {
            font.dispose();
        }
        font = null;
    }

    public static void init(float screenWidth, float screenHeight) {
        try {
            font = new SpriteFont("fonts/white/White");
        } catch (IOException e) {
            e.printStackTrace();
        }
        entries = new ObjectList();
    }

    /**
     * All images are drawn before any text so labels sit above every image.
     */
    public static void render(PolygonSpriteBatch g, Vec3 cameraPos) {
        for (int i = 0; i < entries.size(); i++) {
            ((OverlayEntry) entries.get(i)).drawImage(g, cameraPos);
        }
        for (int i = 0; i < entries.size(); i++) {
            ((OverlayEntry) entries.get(i)).drawText(g, cameraPos);
        }
    }

    public static void update(int dt, int cameraPost, int messageX) {
        if (LevelManager.getInstance() == null)
            return;
        float cameraX = LevelManager.getInstance().cameraPosition.coordX;
        float cameraY = LevelManager.getInstance().cameraPosition.coordY;
        if (entries != null) {
            for (int i = 0; i < entries.size(); i++) {
                ((OverlayEntry) entries.get(i)).roller.update(dt, new Vec3(cameraX,
                        cameraY));
            }
        }
    }

    /**
     * Entry i sits 10 pixels in from the right edge and (height+10)*(i+1) below the top. On an
     * 800x480 screen with 64x32 images, entries land at (726,438) and (726,396).
     */
    public static void layout(float screenWidth, float screenHeight) {
        for (int i = 0; i < entries.size(); i++) {
            ((OverlayEntry) entries.get(i)).roller.updatePosition(new Vec3(screenWidth - ((OverlayEntry) entries.get(i)).image.getWidth() - 10, screenHeight - ((((OverlayEntry) entries.get(i)).image.getHeight() + 10) * (i + 1))));
        }
    }
}
