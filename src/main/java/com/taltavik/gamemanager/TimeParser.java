package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

/**
 * An overlay on the current screen (BaseScreen.overlays): while any is open it gets the input and
 * the screen below stops updating.
 */
public interface TimeParser {
    void update();

    void paint(PolygonSpriteBatch batch, float delta);

    void paintGui(PolygonSpriteBatch batch);

    /**
     * Pointer events carry the pointer index, so several touches can be told apart.
     */
    boolean pointerPressed(int pointer, int x, int y);

    boolean pointerReleased(int pointer, int x, int y);

    void pointerDragged(int pointer, int x, int y);

    void handleSwipe(int x, int y);

    void onInputEvent(int x, int y);

    void keyPressed(int keyCode);

    void keyReleased(int keyCode);

    /**
     * Called for the back key while the overlay is open.
     */
    void onBackKey();
}
