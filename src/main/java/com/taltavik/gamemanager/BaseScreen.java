package com.taltavik.gamemanager;

import app.common.ObjectList;
import app.quaviren.Actionable;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;

/**
 * The screen GameManager runs (GameManager.currentCanvas). GameManager drives it through paint,
 * paintGui, paint3D, the pointer and key calls, pause and resume; those hand on to the hooks that
 * screens override, which do nothing by default. Where screens use two names for one hook, the
 * first hands on to the second.
 */
public abstract class BaseScreen implements Actionable {
    /** The sub-screen to come back to, kept while another one is shown. */
    public static Screen activeScreen;
    /**
     * getLayers, getOverlays and getScreens all return this same list.
     */
    public ObjectList overlays = new ObjectList();
    /**
     * getCurrentScreenId, getLevel and getId all return this value.
     */
    public int screenId;
    /**
     * Set by logScreenChange to the sub-screen that is shown now.
     */
    public String placeName = "";
    public String viewName = "";
    public int levelId;
    public int selectedIndex;

    public BaseScreen() {
    }

    public BaseScreen(String viewName) {
        this.viewName = viewName;
    }

    /**
     * Shows a layer (such as a dialog) over the screen: it joins the overlays.
     */
    public void addLayer(ScreenLayer layer) {
        overlays.add(layer);
    }

    public void removeLayer(ScreenLayer layer) {
        overlays.remove(layer);
        // onHide runs only after the layer has left the list.
        layer.onHide();
    }

    public void removeScreen(Object layer) {
        // Unlike removeLayer, this does not call onHide on the layer.
        overlays.remove(layer);
    }

    public void removeView(Object layer) {
        // Unlike removeLayer, this does not call onHide on the layer.
        overlays.remove(layer);
    }

    public void onDialogDismissed(ScreenLayer layer) {
        // A dismissed dialog leaves the overlays and gets onHide.
        removeLayer(layer);
    }

    public ObjectList getLayers() {
        return overlays;
    }

    public ObjectList getOverlays() {
        return overlays;
    }

    public ObjectList getScreens() {
        return overlays;
    }

    public void onDialogEvent(int id, int result, String[] data) {
        onDialogResult(id, result, data);
    }

    public void paintOverlay(PolygonSpriteBatch batch) {
        // paintOverlay goes to paintGui and then to draw, so a screen can override any of the
        // three.
        paintGui(batch);
    }

    public void shutdown() {
        // Shutting down is done by releaseResources.
        releaseResources();
    }

    public void deallocate() {
        // Deallocating is done by dispose.
        dispose();
    }

    public void onStateChange(int state) {
    }

    public void onScreenDisposed() {
    }

    public void onAdDownloaded(String spot) {
    }

    public void onAdDownloadFailed(String spot) {
    }

    public void paint(PolygonSpriteBatch batch, float delta) {
        // Only render is called; update is not called from here.
        render(batch, delta);
    }

    public void paintGui(PolygonSpriteBatch batch) {
        draw(batch);
    }

    public void paint3D(ModelBatch modelBatch) {
        // Goes on to render3D through renderModels. Overriding renderModels without calling super
        // skips render3D.
        renderModels(modelBatch);
    }

    public void pointerPressed(int pointer, int x, int y) {
        // Goes on to onTouchDown through onPointerDown. Overriding onPointerDown without calling
        // super skips onTouchDown.
        onPointerDown(pointer, x, y);
    }

    public void pointerReleased(int pointer, int x, int y) {
        // Goes on to onTouchUp through onPointerUp, in the same way as a press.
        onPointerUp(pointer, x, y);
    }

    public void pointerDragged(int pointer, int x, int y) {
        // Goes on to onTouchDragged through onPointerDrag, in the same way as a press.
        onPointerDrag(pointer, x, y);
    }

    public void keyPressed(int keyCode, int character) {
        onKeyDown(keyCode, character);
    }

    public void keyReleased(int keyCode, int character) {
        onKeyUp(keyCode, character);
    }

    public void onBackKey() {
        // The back key is handled by onBackPressed.
        onBackPressed();
    }

    public void handleSwipe(int x, int y) {
        // A swipe goes on to onScrollEvent through onSwipe.
        onSwipe(x, y);
    }

    public void pause() {
        onPause();
    }

    public void resume() {
        onResume();
    }

    public void onControllerEvent() {
        // Every controller event is handled as a disconnect.
        onControllerDisconnected();
    }

    public void onUserInput(int id, String text) {
        // User text goes to onEntityNamed, together with its id.
        onEntityNamed(id, text);
    }

    public int getCurrentScreenId() {
        return screenId;
    }

    @Override
    public int getLevel() {
        // Reports screenId, not levelId.
        return screenId;
    }

    @Override
    public int getId() {
        // The same value as getLevel and getCurrentScreenId.
        return screenId;
    }

    /** Called on the current screen when a bundle it waited for is ready, before the switch. */
    @Override
    public void onBundleReady() {
    }

    public void update() {
    }

    public void render(PolygonSpriteBatch batch, float delta) {
    }

    public void draw(PolygonSpriteBatch batch) {
    }

    public void renderModels(ModelBatch modelBatch) {
        render3D(modelBatch);
    }

    public void render3D(ModelBatch modelBatch) {
    }

    public void onPointerDown(int pointer, int x, int y) {
        onTouchDown(pointer, x, y);
    }

    public void onPointerUp(int pointer, int x, int y) {
        onTouchUp(pointer, x, y);
    }

    public void onPointerDrag(int pointer, int x, int y) {
        onTouchDragged(pointer, x, y);
    }

    public void onTouchDown(int pointer, int x, int y) {
    }

    public void onTouchUp(int pointer, int x, int y) {
    }

    public void onTouchDragged(int pointer, int x, int y) {
    }

    public void onMouseMoved(int x, int y) {
        // Mouse movement goes to onPointerMoved.
        onPointerMoved(x, y);
    }

    public void onPointerMoved(int x, int y) {
    }

    public void onKeyDown(int keyCode, int character) {
    }

    public void onKeyUp(int keyCode, int character) {
    }

    public void onBackPressed() {
    }

    public void onSwipe(int x, int y) {
        onScrollEvent(x, y);
    }

    public void onScrollEvent(int x, int y) {
    }

    public void onDialogResult(int id, int result, String[] data) {
    }

    public void onEntityNamed(int id, String name) {
    }

    public void setScreen(Screen screen) {
    }

    public void onControllerDisconnected() {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onShow() {
    }

    public void onHide() {
    }

    public void onLeave() {
    }

    public void advance() {
    }

    public void releaseResources() {
    }

    public void dispose() {
    }

    public int getMenuState() {
        // 0 unless a screen overrides it.
        return 0;
    }

    /**
     * Keeps the sub-screen now shown as the place that analytics report for this view.
     */
    public void logScreenChange(String view, String screenName) {
        // Overwrites placeName on every call; only screenName is kept.
        placeName = screenName;
    }

    /**
     * The name of a view id, the reverse of AnimationNames.screenIdFromName; view 530 is the level
     * clear view. Other ids give "".
     */
    public static String getScreenName(int viewId) {
        // No name repeats, so each name maps back to one id.
        switch (viewId) {
            case 508: return "menu";
            case 500: return "gameplay";
            case 504: return "help";
            case 509: return "character";
            case 514: return "survival";
            case 515: return "shop";
            case 505: return "levelSelect";
            case 519: return "goldPurchase";
            case 517: return "cashPurchase";
            case 502: return "credits";
            case 506: return "story";
            case 525: return "openCrate";
            case 527: return "selectCrateWithCommon";
            case 528: return "selectCrateWithLegendary";
            case 529: return "selectCrateWithRare";
            case 526: return "selectCrate";
            case 530: return "levelClear";
            default: return "";
        }
    }
}
