/*
 * Shows a line of debug text that fades out over a set time. The constructor records its start
 * time and places it near the top centre of the screen at 0.7 scale. The caller then calls
 * drawFading every frame until it returns true, passing a line index so that several messages
 * stack downward.
 */
package app.debug;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.platform.Bitmap;
import app.common.PlatformService2;

public class FloatingText {
    public String text;
    public int x, y;
    public long startTime;
    public int displayTime;
    public int alpha;

    public FloatingText(String text, int displayTimeMs) {
        this.text = text;
        displayTime = displayTimeMs;
        // The start time comes from the platform clock, and drawFading reads that same clock.
        startTime = PlatformService2.getCurrentTimeMillis();
        // Centers the text horizontally at 0.7 scale, two scaled font heights above
        // screenHeight.
        x = (int) (GameManager.screenWidth / 2 - Bitmap.getStringWidth(text) / 2 * 0.7F);
        y = (int) (GameManager.screenHeight - (Bitmap.getFontSize() * 2 * 0.7F));
        alpha = 255;
    }

    public boolean drawFading(PolygonSpriteBatch spriteBatch, int lineNumber) {
        long timer = PlatformService2.getCurrentTimeMillis();
        long timeElapsed = timer - startTime;
        // Returns true once the display time has passed, without drawing, so the caller knows it
        // can drop this message.
        if (timeElapsed > displayTime)
            return true;
        // Each line index moves the text down one scaled font height.
        Bitmap.drawStringTransformed(spriteBatch, text, x, y - (lineNumber * Bitmap.getFontSize() * 0.7F), 0, 255, 0, alpha, 0.7F, 0, 0, 0);
        // Alpha is updated after drawing, so each frame uses the value from the frame before and
        // the first frame draws fully opaque. With a display time of 1000 ms and 250 ms elapsed,
        // alpha becomes 255 × 0.75, which truncates to 191.
        alpha = (int) (255 * (1 - ((float) timeElapsed / displayTime)));
        return false;
    }
}
