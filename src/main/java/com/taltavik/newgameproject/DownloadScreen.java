/*
 * A screen shown while a level downloads. The constructor loads a title background, several
 * loading-bar bitmaps and a font, then places the title and the bar relative to the screen size
 * and the bar frame width. draw paints the centered background and a localized "Downloading:" line
 * with the current level name. Progress lives in a static field written through setProgress, and
 * each resume raises the fill speed. advance tears the screen down: it disposes its own objects,
 * releases base resources, then disposes the shared bitmap packages.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.BaseScreen;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.SpriteFont;
import com.taltavik.gamemanager.Vec3;
import com.taltavik.localization.LocalizationManager;
import com.taltavik.platform.Bitmap;
import app.screens2.TipsBox;

public class DownloadScreen extends BaseScreen {
    public TipsBox downloader;
    public Bitmap background, loadingFill, loadingBackground, cornerFill, barFrame;
    public SpriteFont font;
    public Vec3 titlePosition, barPosition;
    public boolean ready;
    public String message;
    public int priority;

    public DownloadScreen() {
        super("ViewDownloader");
        priority = 999;
        // Load failures are only printed, so any bitmap or the font after the failing call stays
        // null.
        try {
            ready = false;
            background = new Bitmap("Images/GUI/Title/TitleScreen.png");
            loadingFill = new Bitmap("Images/GUI/LoadingScreen/loadingframefill.png");
            loadingBackground = new Bitmap("Images/GUI/LoadingScreen/LBplane.png");
            cornerFill = new Bitmap("Images/GUI/LoadingScreen/leftCorner_fill.png");
            barFrame = new Bitmap("Images/GUI/LoadingScreen/loadingbarframe.png");

            font = new SpriteFont("fonts/1/fonts");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Title sits at the horizontal center and 90% of the height, e.g. a 1280x720 screen gives
        // (640, 648).
        titlePosition = new Vec3(GameManager.screenWidth * 0.5f, GameManager.screenHeight * 0.9f);
        // Starts half the frame width left of the title center, then moves right by six fill
        // widths; with a 400 px frame and 10 px fill that is 640 - 200 + 60 = 500, at y 576 on a
        // 720 px screen.
        barPosition = new Vec3(titlePosition.coordX - (barFrame.getWidth() / 2.0f) + ((loadingFill.getWidth()) * 6), GameManager.screenHeight * 0.8f);
        barWidth = barFrame.getWidth();
        progress = 0.0f;
        // Speed is 0.05% of the bar width, e.g. 0.2 for a 400 px frame.
        speed = barWidth * 0.0005f;
    }

    /**
     * Shifts the origin back by half the scaled text width and half the scaled line height so (x,
     * y) is the text center; a 200 px string at scale 1 starts 100 px left of x, drawn in opaque
     * white.
     */
    private void drawCenteredText(PolygonSpriteBatch g, String str, float x, float y, SpriteFont font, float scale) {
        float str_width = font.measureWidth(str) / 2 * scale;
        float str_height = font.getLineHeight() / 2 * scale;
        font.drawTinted(str, g, x - str_width, y - str_height, 255, 255, 255, 255, scale);
    }

    public float minFill = 0.01f;

    @Override
    public void onShow() {

    }

    @Override
    public void render(PolygonSpriteBatch g, float dt) {
    }

    @Override
    public void render3D(ModelBatch modelBatch) {

    }


    @Override
    public void draw(PolygonSpriteBatch g) {
        // Centers the unscaled background on the screen, so an image larger than the screen gets
        // negative coordinates.
        Bitmap.drawBitmapScaled(g, background, ((GameManager.screenWidth / 2.0f) - background.getWidth() / 2.0f),
                ((GameManager.screenHeight / 2.0f) - background.getHeight() / 2.0f), 1.0f);

        // The label is placed at 5% of the screen height, using the level current at draw time.
        drawCenteredText(g, LocalizationManager.localize("Downloading:") + " " + LevelManager.getCurrentLevel().getName(), GameManager.screenWidth / 2, GameManager.screenHeight * 0.05f, font, 1.0f);
    }

    @Override
    public void onLeave() {

    }

    @Override
    public void onTouchDown(int pointerId, int x, int y) {
    }

    @Override
    public void onTouchDragged(int pointerId, int x, int y) {

    }

    @Override
    public void onPointerMoved(int x, int y) {
    }

    @Override
    public void onTouchUp(int pointerId, int x, int y) {


    }

    @Override
    public void onBackPressed() {

    }

    @Override
    public void onKeyDown(int key, int pointerId) {

    }

    @Override
    public void onKeyUp(int key, int pointerId) {

    }

    @Override
    public void resume() {
        // Each resume multiplies speed by 1.1, so two resumes give 1.21 times the start value.
        speed *= 1.1f;
    }

    @Override
    public void onEntityNamed(int character, String text) {

    }

    @Override
    public void onAdDownloaded(String spot) {

    }

    @Override
    public void onAdDownloadFailed(String spot) {

    }

    @Override
    public void onDialogResult(int systemEvent, int extra, String[] values) {

    }


    public int barWidth;
    /**
     * Static, so every instance and setProgress share one value.
     */
    public static float progress;
    public float speed;

    public static void setProgress(float p) {
        progress = (int) p;
    }

    @Override
    public void advance() {
        // Own fields are disposed before the base resources and the global bitmap packages.
        dispose();
        releaseResources();
        Bitmap.disposePackages();
    }

    public boolean disposing = false;

    @Override
    public void dispose() {
        // The flag makes a nested call during disposal return at once; it is cleared at the end so
        // a later dispose runs again.
        if (disposing) return;

        disposing = true;
        // Each object is nulled after disposal so a repeat call skips it instead of disposing it
        // twice.
        if (barPosition != null) barPosition.dispose();
        barPosition = null;
        if (titlePosition != null) titlePosition.dispose();
        titlePosition = null;
        if (loadingFill != null) loadingFill.dispose();
        loadingFill = null;
        if (downloader != null) downloader.dispose();
        downloader = null;
        message = null;
        super.dispose();
        disposing = false;
    }


}
