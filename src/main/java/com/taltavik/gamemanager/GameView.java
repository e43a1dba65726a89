package com.taltavik.gamemanager;

import app.common.ObjectList;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

/**
 * A screen made of views (app.currency.GameScreen and the menus built on it). stateId names the
 * view, pendingEvents holds the events waiting for it. The remaining methods are hooks for the
 * views, which do nothing here.
 */
public abstract class GameView extends BaseScreen {
    public int stateId;
    /**
     * Each view gets its own list.
     */
    public ObjectList pendingEvents = new ObjectList();

    /**
     * Closing only runs the onHide hook. Nothing is released here.
     */
    public void close() {
        onHide();
    }

    public void onExit() {
    }

    public void release() {
        releaseResources();
    }

    public void updateLogic() {
    }

    public void updateGuarded() {
        update();
    }

    /** The GUI pass draws the view, then its overlay on top. */
    @Override
    public void paintGui(PolygonSpriteBatch batch) {
        draw(batch);
        drawOverlay(batch);
    }

    public void drawOverlay(PolygonSpriteBatch batch) {
    }
}
