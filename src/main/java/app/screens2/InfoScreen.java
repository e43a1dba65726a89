/*
 * Shows a shop overlay over the gameplay view and routes keys, taps and updates to it. onPause
 * sets it up: input mapping on, music resumed, sounds updated, a Selector built over the booster
 * overlay's HUD and the shop opened. onResume and releaseScreen undo this by leaving the screen
 * and silencing audio. Keys move the Selector, and a released key 118 presses the overlay at the
 * selected element.
 */
package app.screens2;

import app.booster.BoosterManager;
import app.currency.Selector;
import app.input.InputManager;
import app.screens3.GameplayScreen;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.BaseScreen;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Screen;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.inputmapping.PlayerInputMapper;

public class InfoScreen extends Screen {


    public InfoScreen(int id, BaseScreen root) {
        super(id, root);
        loadAssets();
    }

    /**
     * Static teardown: input mapping off, screen changed to none, input selection cleared, sounds
     * paused and the track stopped.
     */
    public static void releaseScreen() {
        PlayerInputMapper.setActive(false);

        GameplayScreen.changeScreen(null);
        InputManager.deselectAll();
        SoundManager.pauseAll();
        MusicManager.stopTrack();
    }

    @Override
    public void onAnimationComplete(int animationId) {

    }

    @Override
    public void onPause() {

        PlayerInputMapper.setActive(true);
        MusicManager.resumeTrack();
        SoundManager.updateAll();
        // A new Selector is made on every call, replacing any earlier one, and is filled from the
        // HUD's bounding boxes before the shop opens.
        transition = new Selector();


        transition.addBoundingBoxes(BoosterManager.overlay.hud, true);

        BoosterManager.overlay.openShop();

    }

    @Override
    public void onResume() {
        PlayerInputMapper.setActive(false);
        releaseScreen();
    }


    @Override
    public void loadAssets() {

    }

    @Override
    public void onKeyDown(int i) {
        // Key events do nothing until onPause has built the Selector.
        if (transition != null) {
            transition.onButtonUp(i);
            // key 118 acts as a tap on the selected element
            if (i == 118 && transition.getSelected() != null) {
                onPointerUp(0, (int) transition.getSelected().getSelectX(), (int) transition.getSelected().getSelectY());
            }
        }

    }


    @Override
    public void onKeyUp(int i) {
        if (transition != null) {
            transition.onButtonDown(i);
            if (i == 118 && transition.getSelected() != null) {
                // The selected element's select point, cast to int, becomes a drag, which presses
                // the overlay at that point.
                onPointerDrag(0, (int) transition.getSelected().getSelectX(), (int) transition.getSelected().getSelectY());
            }
        }
    }


    @Override
    public void onAnimationStop(int i, int j) {
        if (transition != null) {
            transition.onTap(i, j);
        }
    }

    @Override
    public void onLeave() {
    }

    @Override
    public void draw(PolygonSpriteBatch spriteBatch) {
        GameplayScreen.getInstance().drawGameplay(spriteBatch);
    }


    @Override
    public void drawOverlay(PolygonSpriteBatch g) {

        // The drawing order sets the layers: the stretched bitmap across the whole screen, then
        // the overlay, then the selection highlight on top.
        Bitmap.drawStretched(g, AnimationIds.overlayBitmap, 0, 0, 0, 0, 0, GameManager.screenWidth, GameManager.screenHeight);

        if (BoosterManager.overlay != null)
            BoosterManager.overlay.render(g);
        if (transition != null)
            transition.paintSelection(g);

    }


    @Override
    public void onPointerDown(int i, int j, int k) {

    }


    @Override
    public void onPointerUp(int i, int j, int k) {


    }


    @Override
    public void onPointerDrag(int i, int j, int k) {


        // Only the coordinates reach the overlay; the pointer index is dropped.
        if (BoosterManager.overlay != null)
            BoosterManager.overlay.onPointerDown(j, k);

    }


    @Override
    public void onEnter() {

        if (transition != null) transition.update();


        if (BoosterManager.overlay != null)
            BoosterManager.overlay.update();


    }


    @Override
    public void onMessage(String str) {
    }

    @Override
    public void onCommand(int id, int command, String[] controlIds) {
    }
}
