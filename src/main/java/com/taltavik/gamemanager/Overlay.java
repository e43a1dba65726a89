package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;

/**
 * A popup drawn over a screen that takes its input: the frame, pointer, key and gamepad events
 * and the dialog results. release() frees it.
 */
public abstract class Overlay {
    /**
     * release goes through deallocate only. dispose is a separate hook.
     */
    public void release() {
        deallocate();
    }

    public abstract void paintBackground(PolygonSpriteBatch polygonSpriteBatch);

    public abstract void update();

    public abstract void pause();

    public abstract void pointerPressed(int pointer, int x, int y);

    public abstract void paint(PolygonSpriteBatch polygonSpriteBatch, float delta);

    public abstract void paint3D(ModelBatch modelBatch);

    public abstract void pointerDragged(int pointer, int x, int y);

    public abstract void pointerReleased(int pointer, int x, int y);

    public abstract void resume();

    public abstract void onExit();

    public abstract boolean handlePointerReleased(int pointer, int x, int y);

    public abstract void gamepadButtonDown(int button, int controller);

    public abstract void gamepadButtonUp(int button, int controller);

    public abstract void gamepadAxisMoved(int axis, int controller);

    public abstract void scrolled(int x, int y);

    public abstract boolean handlePointerPressed(int pointer, int x, int y);

    public abstract void onTextInput(int id, String text);

    public abstract void onDialogResult(int id, int result, String[] data);

    public abstract boolean keyPressed(int keyCode);

    public abstract boolean keyReleased(int keyCode);

    public abstract void dispose();

    public abstract void deallocate();
}
