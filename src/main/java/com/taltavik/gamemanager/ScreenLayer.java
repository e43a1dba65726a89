package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;

/**
 * A layer shown over the current screen, such as a dialog: while it is among the screen's
 * overlays it gets the input and the frame, and the screen below stops updating. The hooks do
 * nothing by default.
 */
public abstract class ScreenLayer implements TimeParser {
    public int layerId;
    public int screenId;

    /**
     * Adds the layer to the current screen unless a layer with its layerId is already there.
     */
    public void show() {
        // With no current screen, the layer is not shown.
        BaseScreen screen = GameManager.currentCanvas;
        if (screen == null) return;
        // layerId identifies a layer, so a layer with the same id blocks this one. Every overlay
        // is cast to ScreenLayer, so the list must hold only layers.
        for (int i = 0; i < screen.overlays.size(); i++) {
            if (((ScreenLayer) screen.overlays.get(i)).layerId == layerId) return;
        }
        screen.addLayer(this);
    }

    /**
     * Same as show.
     */
    public void setShowNow() {
        show();
    }

    public void onDeallocate() {
    }

    /**
     * Only runs the onDeallocate hook.
     */
    public void dispose() {
        onDeallocate();
    }

    @Override
    public void update() {
        onUpdate();
    }

    @Override
    public void paint(PolygonSpriteBatch batch, float delta) {
        render(batch, delta);
    }

    @Override
    public void paintGui(PolygonSpriteBatch batch) {
        renderGui(batch);
    }

    @Override
    public boolean pointerPressed(int pointer, int x, int y) {
        // The touch hook runs first. onPressed then gives the result, which is false by default.
        onTouchDown(x, y, pointer);
        return onPressed(pointer, x, y);
    }

    @Override
    public boolean pointerReleased(int pointer, int x, int y) {
        // The touch hook runs first. onReleased then gives the result, false by default.
        onTouchUp(x, y, pointer);
        return onReleased(pointer, x, y);
    }

    @Override
    public void pointerDragged(int pointer, int x, int y) {
        onTouchDragged(x, y, pointer);
    }

    @Override
    public void handleSwipe(int direction, int pointer) {
        onSwipe(direction, pointer);
    }

    @Override
    public void onInputEvent(int x, int y) {
        onPointerMoved(x, y);
    }

    @Override
    public void keyPressed(int keyCode) {
        // onButtonDown's result is dropped, since keyPressed returns nothing.
        onButtonDown(keyCode);
    }

    @Override
    public void keyReleased(int keyCode) {
        onButtonUp(keyCode);
        // Both hooks fire on release, onKeyUp with direction 0.
        onKeyUp(keyCode, 0);
    }

    @Override
    public void onBackKey() {
        // The back key reaches only onBack, which does nothing by default.
        onBack();
    }

    public void onShow() {
    }

    public void onHide() {
    }

    public void onPause() {
    }

    public void onFocusLost() {
    }

    public void onUpdate() {
    }

    public void render(PolygonSpriteBatch batch, float alpha) {
    }

    public void render3D(ModelBatch modelBatch) {
    }

    public void renderGui(PolygonSpriteBatch batch) {
    }

    public void onTouchDown(int x, int y, int pointer) {
    }

    public void onTouchUp(int x, int y, int pointer) {
    }

    public void onTouchDragged(int x, int y, int pointer) {
    }

    public boolean onPressed(int pointer, int x, int y) {
        return false;
    }

    public boolean onReleased(int pointer, int x, int y) {
        return false;
    }

    public void onTap(int x, int y) {
    }

    public void onSwipe(int direction, int pointer) {
    }

    public void onPointerMoved(int x, int y) {
    }

    public boolean onButtonDown(int keyCode) {
        return false;
    }

    public boolean onButtonUp(int keyCode) {
        return false;
    }

    public void onKeyUp(int keyCode, int direction) {
    }

    public void onBack() {
    }

    public void onTextInput(int charCode, String text) {
    }

    public void onDialogResult(int dialogId, int buttonIndex, String[] values) {
    }
}
