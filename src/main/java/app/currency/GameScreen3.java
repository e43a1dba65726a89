/*
 * Presents a pack offer over a base game screen: a PackOfferScreen controller draws and takes
 * taps, while a Selector overlay tracks a selection moved by keys and mouse. Key code 118 with a
 * selection becomes a touch at the selected item's coordinates, so keyboard input reaches the
 * controller through the same path as taps. Pausing disables the shared game.sceneManager and
 * hands the controller's scroll view to the overlay; resuming re-enables it. Disposal tears both
 * helpers down and nulls them.
 */
package app.currency;

import app.scene.GameScreenBase;
import app.common.ObjectCursor;
import app.store.PackManager;
import app.store.TimedEvent;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.platform.Bitmap;

public class GameScreen3
extends GameScreenBase {
    public PackOfferScreen controller;
    public Selector overlay;
    public boolean disposing = false;

    public GameScreen3(final int n, final String[] array, final GameScreen gameScreen) {
        super(n, array, gameScreen);
        this.controller = new PackOfferScreen(this);
        this.overlay = new Selector();
    }

    /**
     * Points the controller at the offer and hides it, then clears the shown flag on that offer
     * and on every pack in PackManager.packsByKey, casting each value to TimedEvent.
     */
    public void setupEntity(final TimedEvent currentOffer) {
        final PackOfferScreen controller = this.controller;
        controller.currentOffer = currentOffer;
        controller.onHide();
        currentOffer.shown = false;
        final ObjectCursor keyIterator = PackManager.packsByKey.keyIterator();
        while (keyIterator.next()) {
            ((TimedEvent)PackManager.packsByKey.get(keyIterator.current())).shown = false;
        }
    }

    @Override
    public void dispose() {
        // Guards against re-entry, so a nested call during teardown does not dispose the helpers
        // twice; the flag is reset at the end, so a later call runs again with both fields already
        // null.
        if (this.disposing) {
            return;
        }
        this.disposing = true;
        final PackOfferScreen controller = this.controller;
        if (controller != null) {
            controller.dispose();
        }
        this.controller = null;
        final Selector overlay = this.overlay;
        if (overlay != null) {
            overlay.dispose();
        }
        this.overlay = null;
        super.dispose();
        this.disposing = false;
    }

    @Override
    public void onSkeletonEvent(final int n, final float n2, final String s) {
    }

    @Override
    public void onSkeletonComplete(final int n) {
    }

    @Override
    public void onVisibilityChanged(final boolean b) {
        super.onVisibilityChanged(b);
        final PackOfferScreen controller = this.controller;
        if (controller != null) {
            controller.openScreen();
        }
    }

    @Override
    public void onPause() {
        if (this.overlay != null && this.controller != null) {
            this.controller.soundPlayed = false;
            game.sceneManager.disable();
            this.overlay.addBoundingBoxes(this.controller.scrollView, true);
        }
    }

    @Override
    public void onResume() {
        // Undoes onPause, resetting the pack tap delay before re-enabling game.sceneManager.
        PackManager.tapDelay.reset();
        final Selector selector = game.sceneManager;
        if (selector != null) {
            selector.enable();
        }
    }

    @Override
    public void onKeyDown(final int n) {
        if (this.overlay != null) {
            this.overlay.onButtonDown(n);
            // Forwarded as a touch-down from pointer 0 at the selection's coordinates, truncated
            // to int.
            if (n == 118 && this.overlay.getSelected() != null) {
                this.onTouchDown(0, (int)this.overlay.getSelected().getSelectX(), (int)this.overlay.getSelected().getSelectY());
            }
        }
    }

    @Override
    public void onKeyUp(final int n) {
        if (this.overlay != null) {
            this.overlay.onButtonUp(n);
            // The matching release goes to onTouchUp, which ignores it.
            if (n == 118 && this.overlay.getSelected() != null) {
                this.onTouchUp(0, (int)this.overlay.getSelected().getSelectX(), (int)this.overlay.getSelected().getSelectY());
            }
        }
    }

    @Override
    public void onMouseMoved(final int n, final int n2) {
        if (this.overlay != null) {
            this.overlay.onTap(n, n2);
        }
    }

    @Override
    public void draw(final PolygonSpriteBatch polygonSpriteBatch) {
        super.draw(polygonSpriteBatch);
        // Draw order sets layering: base screen, then a full-screen rectangle with colour
        // arguments 0, 0, 0, 210, then the controller, then the selection on top.
        Bitmap.drawPixelRect(polygonSpriteBatch, 0, 0, GameManager.screenWidth, GameManager.screenHeight, 0, 0, 0, 210);
        this.controller.render(polygonSpriteBatch);
        if (this.overlay != null) {
            this.overlay.paintSelection(polygonSpriteBatch);
        }
    }

    @Override
    public void onTouchDragged(final int n, final int n2, final int n3) {
    }

    @Override
    public void onTouchDown(final int n, final int n2, final int n3) {
        this.controller.onButtonClicked(n, n2, n3);
    }

    @Override
    public boolean onTouchUp(final int n, final int n2, final int n3) {
        return false;
    }

    @Override
    public void onShow() {
        super.onShow();
        this.controller.update();
        final Selector overlay = this.overlay;
        if (overlay != null) {
            overlay.update();
        }
    }
}
