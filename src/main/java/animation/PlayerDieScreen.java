/*
 * Animates a head image that spins while shrinking to nothing, framed by four rectangles that
 * close in around it; once stage 2 is set from outside, it spins the other way while growing. The
 * constructor runs onStart through start(), which loads the image, enters stage 0 and builds the
 * panels. After that, the base class calls onUpdate and onRender each frame until finished.
 * onUpdate advances the stage's motion and then re-lays out all four panels around the centred,
 * scaled image, so onRender only draws. The last angle and scale are copied to static fields that
 * all instances share.
 */
package animation;

import app.debug.DebugManager;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.ScalableRect;
import com.taltavik.platform.Bitmap;

public class PlayerDieScreen extends AnimationState2 {

    /**
     * Written at the end of every onUpdate; entering stage 1 restores angle from lastAngle.
     */
    public static float lastAngle;
    public static float lastScale;

    public Bitmap headImage;
    public ScalableRect topPanel;
    public ScalableRect bottomPanel;
    public ScalableRect leftPanel;
    public ScalableRect rightPanel;

    public boolean busy = false;

    public float fadeSpeed;
    public float rotateSpeed;
    public float originX;
    public float originY;

    public float imageX;
    public float imageY;

    public int alpha;
    public float angle;
    public float zoom;
    public float scale;

    public PlayerDieScreen() {
        // start() runs onStart here, before the speeds and scale below are set; onStart's
        // setState(0) leaves scale 2, and scale is set to 2 again below.
        this.start(); // the subclass constructor calls start(), not onStart()
        fadeSpeed = 0.032f;
        rotateSpeed = 2.8f;
        angle = 0;
        scale = 2;

        stage = 0;
    }

    public static void reset() {
    }

    /**
     * Releases the image and panels; the busy flag guards against
     * re-entrant calls.
     */
    @Override
    public void dispose() {
        // busy stays set while releasing, so a dispose reached again from inside returns at once.
        if (busy) {
            return;
        }

        busy = true;

        if (headImage != null) {
            headImage.dispose();
        }
        headImage = null;

        if (topPanel != null) {
            topPanel.resetFlag();
        }
        topPanel = null;

        if (bottomPanel != null) {
            bottomPanel.resetFlag();
        }
        bottomPanel = null;

        if (leftPanel != null) {
            leftPanel.resetFlag();
        }
        leftPanel = null;

        if (rightPanel != null) {
            rightPanel.resetFlag();
        }
        rightPanel = null;

        super.dispose();
        busy = false;
    }


    /**
     * Reached from the base finish(); it only drops the image reference, while dispose() also
     * disposes the image and resets the panels.
     */
    public void onDispose() {
        headImage = null;
        DebugManager.logInfo("DISPOSED ScreenAnimImageRotate");
    }

    public void onStart() {
        headImage = new Bitmap("Images/GUI/playerDieScreen/head.png");

        this.setState(0);

        // Sizes use scale 2 from setState(0); imageX and imageY are still 0 here, so the first
        // onUpdate replaces these first panel bounds.
        float sprHeight = headImage.getHeight() * scale;
        float sprWidth = headImage.getWidth() * scale;

        topPanel = new ScalableRect(-10.0f, -10.0f, GameManager.screenWidth + 20, imageY + 10.0f);
        bottomPanel = new ScalableRect(-10.0f, imageY + sprHeight - 20.0f, GameManager.screenWidth + 10, GameManager.screenHeight - sprHeight - imageY + 10.0f);
        leftPanel = new ScalableRect(-10.0f, imageY - 20.0f, imageX + 10.0f, sprHeight + 10.0f);
        rightPanel = new ScalableRect(imageX + sprWidth - 20.0f, imageY - 20.0f, GameManager.screenWidth - sprWidth - imageX + 10.0f, sprHeight + 10.0f);

        super.finished = false;
    }

    public void onRender(PolygonSpriteBatch batch) {

        // Panels are drawn first, so the head appears over the part where they overlap the image.
        Bitmap.drawPixel(batch, topPanel.getLeft(), topPanel.getTop(), topPanel.getScaledWidth(), topPanel.getScaledHeight(), 0, 0, 0, alpha);
        Bitmap.drawPixel(batch, bottomPanel.getLeft(), bottomPanel.getTop(), bottomPanel.getScaledWidth(), bottomPanel.getScaledHeight(), 0, 0, 0, alpha);
        Bitmap.drawPixel(batch, leftPanel.getLeft(), leftPanel.getTop(), leftPanel.getScaledWidth(), leftPanel.getScaledHeight(), 0, 0, 0, alpha);
        Bitmap.drawPixel(batch, rightPanel.getLeft(), rightPanel.getTop(), rightPanel.getScaledWidth(), rightPanel.getScaledHeight(), 0, 0, 0, alpha);

        Bitmap.drawBitmapRotated(batch, headImage, imageX, imageY, originX, originY, angle, scale, scale);
    }

    public void onStateChanged(int i) {
        // Entering stage 1 pins scale to the threshold that stage 0 fell below, so the image stays
        // at its smallest size.
        if (i == 1) {
            scale = 0.000001f;
            angle = lastAngle;
        }
        if (i == 0) {
            angle = 0;
            scale = 2;
            alpha = 255;
            zoom = 2;
        }
    }

    public void onUpdate() {

        switch (getState()) {
            case 0:
                // Each update adds 2.8 to angle and takes 0.032 from scale; starting from 2, it
                // takes 63 updates for scale to drop below 0.000001 and switch to stage 1.
                angle += rotateSpeed;
                scale -= fadeSpeed;

                if (scale < 0.000001f)
                    this.setState(1);
                break;

            case 1:
                break;

            // Nothing here sets stage 2; once it is set, the image spins the other way and grows,
            // with fadeSpeed rising 0.003 per update so the growth speeds up, until scale reaches
            // 6.5 and moves to stage 3, which has no case.
            case 2:

                angle -= rotateSpeed;
                scale += fadeSpeed;
                fadeSpeed += 0.003f;

                if (scale >= 6.5f)
                    this.setState(3);
                break;
        }

        alpha = alpha > 255 ? 255 : alpha;

        float sprHeight = headImage.getHeight() * scale;
        float sprWidth = headImage.getWidth() * scale;

        imageX = (GameManager.screenWidth / 2) - (headImage.getWidth() / 2);
        imageY = (GameManager.screenHeight / 2) - (headImage.getHeight() / 2);


        float scaledImageX = (float) (GameManager.screenWidth / 2) - (sprWidth / 2);
        float scaledImageY = (float) (GameManager.screenHeight / 2) - (sprHeight / 2);

        // The gap is how far each panel reaches into the image: a quarter of the scaled width, at
        // least 20. For a 100-wide image, scale 2 gives 50, while scale 0.5 gives 12.5, which is
        // raised to 20.
        float gap = headImage.getWidth() * 0.25f * scale;
        gap = gap < 20 ? 20 : gap;

        originX = headImage.getWidth() / 2;
        originY = headImage.getHeight() / 2;

        // Each panel spans from just off-screen (-10) to the scaled image edge plus the gap, so
        // the panels close toward the centre as scale falls.
        topPanel.setBaseBounds(-10.0f, -10.0f, GameManager.screenWidth + 20, scaledImageY + gap);
        bottomPanel.setBaseBounds(-10.0f, scaledImageY + sprHeight - gap, GameManager.screenWidth + 10, GameManager.screenHeight - sprHeight - scaledImageY + gap + 10.0f);
        leftPanel.setBaseBounds(-10.0f, scaledImageY - 20.0f, scaledImageX + gap, sprHeight + 20.0f);
        rightPanel.setBaseBounds(scaledImageX + sprWidth - gap, scaledImageY - 20.0f, GameManager.screenWidth - sprWidth - scaledImageX + gap + 10.0f, sprHeight + 20.0f);

        lastAngle = angle;
        lastScale = scale;
    }

}
