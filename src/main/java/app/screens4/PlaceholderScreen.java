/*
 * Empty screen layer with a lazily created shared instance at layer id 4. Every callback shown
 * does nothing, and every key or touch handler returns false. Its only work is checking whether
 * the current canvas already holds a layer with its id, and adding itself if not.
 */
package app.screens4;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.BaseScreen;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.ScreenLayer;

import app.common.ObjectList;

public class PlaceholderScreen extends ScreenLayer {

    public static PlaceholderScreen instance;

    /**
     * The first call creates the instance with id 4, and later calls return that same object.
     * Layers built through the public constructor are never stored here.
     */
    public static PlaceholderScreen getInstance() {
        if (instance == null) {
            instance = new PlaceholderScreen(4);
        }
        return instance;
    }

    public PlaceholderScreen(int layerId) {
        this.layerId = layerId;
    }

    @Override
    public void onShow() {
    }

    @Override
    public void render(PolygonSpriteBatch spriteBatch, float alpha) {
    }

    @Override
    public void render3D(ModelBatch modelBatch) {
    }

    @Override
    public void renderGui(PolygonSpriteBatch spriteBatch) {

    }

    @Override
    public void onHide() {
    }

    @Override
    public void onTouchDown(int x, int y, int pointer) {
    }

    @Override
    public void onTouchUp(int x, int y, int pointer) {
    }

    @Override
    public void onTouchDragged(int x, int y, int pointer) {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onUpdate() {
    }

    @Override
    public void onTextInput(int charCode, String inputText) {
    }

    @Override
    public void onDialogResult(int dialogId, int buttonIndex, String[] resultValues) {
    }

    @Override
    public boolean onButtonUp(int keyCode) {
        return false;
    }

    @Override
    public boolean onButtonDown(int keyCode) {
        return false;
    }

    @Override
    public void onTap(int screenX, int screenY) {
    }

    @Override
    public boolean onPressed(int pointer, int x, int y) {
        return false;
    }

    @Override
    public boolean onReleased(int pointer, int x, int y) {
        return false;
    }

    /**
     * With no canvas this returns true, so pushIfAbsent skips addLayer instead of calling it on a
     * missing canvas.
     */
    public boolean isOnStack() {
        final BaseScreen screen = GameManager.currentCanvas;
        if (screen == null) {
            return true;
        }

        ObjectList canvasLayers = screen.getLayers();

        for (int i = 0; i < canvasLayers.size(); i++) {
            ScreenLayer existingLayer = (ScreenLayer) canvasLayers.get(i);
            // Matching is by layerId rather than by object, so another layer using id 4 also
            // counts as present.
            if (existingLayer.layerId == this.layerId) {
                return true;
            }
        }

        return false;
    }

    public void pushIfAbsent() {
        // Calling this repeatedly adds the layer at most once while a layer with its id stays on
        // the canvas.
        if (!isOnStack()) {
            GameManager.currentCanvas.addLayer(this);
        }
    }

    @Override
    public void onFocusLost() {
    }

    @Override
    public void onSwipe(int direction, int pointer) {

    }

    @Override
    public void onPointerMoved(int x, int y) {

    }

    @Override
    public void onKeyUp(int keyCode, int direction) {

    }
}
