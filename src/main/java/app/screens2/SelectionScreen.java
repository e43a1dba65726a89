/*
 * Shows a sliding menu over the gameplay view and drives it as a small state machine. loadAssets,
 * which runs at construction and again from onPause, puts the menu back in state 0. Each onEnter
 * updates the menu, moves state 1 on to 2, leaves the screen at state 3 and then updates the
 * gameplay root's subsystems. Drawing clears the colour buffer, draws the gameplay and paints the
 * menu on top.
 */
package app.screens2;

import app.screens3.GameplayScreen;

import animation.AnimationState2;
import animation.SlidingState;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.BaseScreen;
import com.taltavik.gamemanager.Screen;
import com.taltavik.platform.Bitmap;

public class SelectionScreen extends Screen {
    public AnimationState2 menuView;
    public GameplayScreen gameRoot;
    public boolean disposing = false;

    public SelectionScreen(int id, BaseScreen root) {
        super(id, root);
        // The root must be a GameplayScreen or the cast throws.
        gameRoot = (GameplayScreen) root;
        menuView = new SlidingState();
        loadAssets();
    }

    @Override
    public void dispose() {

        // Disposing also releases the gameplay root's resources; the flag blocks a nested call and
        // is cleared at the end.
        if (disposing) return;
        disposing = true;

        if (menuView != null)
            menuView.dispose();
        menuView = null;
        if (gameRoot != null)
            gameRoot.releaseResources();
        gameRoot = null;
        super.dispose();
        disposing = false;
    }

    @Override
    public void onAnimationEvent(int eventIndex, float trackTime, String eventName) {

    }

    @Override
    public void onAnimationComplete(int animationId) {

    }

    @Override
    public void onPause() {
        loadAssets();
    }

    @Override
    public void onResume() {
    }


    @Override
    public void loadAssets() {
        menuView.setState(0);
        menuView.update();
    }

    @Override
    public void onKeyDown(int i) {
    }


    @Override
    public void onKeyUp(int i) {
    }

    @Override
    public void onLeave() {
    }

    @Override
    public void draw(PolygonSpriteBatch spriteBatch) {
        Bitmap.clearColorBuffer();
        gameRoot.drawGameplay(spriteBatch);
    }

    @Override
    public void drawOverlay(PolygonSpriteBatch g) {
        menuView.render(g);
    }


    @Override
    public void onPointerDown(int i, int j, int k) {
    }


    @Override
    public void onPointerUp(int i, int j, int k) {

    }


    @Override
    public void onPointerDrag(int i, int j, int k) {

    }


    @Override
    public void onEnter() {
        menuView.update();
        // state 1 moves on to state 2; state 3 leaves this screen
        int state = menuView.getState();
        if (state != 1) {
            if (state == 3) {
                GameplayScreen.changeScreen(null);
            }
        } else {
            menuView.setState(2);
        }
        // The subsystems are updated on every pass, including the pass that leaves the screen at
        // state 3.
        gameRoot.updateSubsystems();
    }


    @Override
    public void onMessage(String str) {
    }

    @Override
    public void onCommand(int id, int command, String[] controlIds) {
    }
}
