/*
 * A thin screen inside GameplayScreen that draws the level through LevelManager and refreshes the
 * owner's subsystems when entered. When the static cachedMenu holds a cinematic, any key press or
 * pointer release activates it and clears the current screen with changeScreen(null); with no
 * cinematic set, input is ignored. Disposal releases the owner's resources under a re-entry guard.
 */
package app.screens2;

import cinematic.Cinematic;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.BaseScreen;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.Screen;
import app.screens3.GameplayScreen;

public class ScreenHolder extends Screen {
    public static Cinematic cachedMenu;
    public GameplayScreen owner;
    public boolean busy = false;

    public static void releaseMenu() {
        if (cachedMenu != null) {
            cachedMenu._deallocateClass();
        }
        cachedMenu = null;
    }

    public static void clearMenuRef() {
        cachedMenu = null;
    }

    public ScreenHolder(int i, BaseScreen baseScreen) {
        super(i, baseScreen);
        // The parent screen must be a GameplayScreen; any other BaseScreen makes this cast throw
        // ClassCastException.
        this.owner = (GameplayScreen) baseScreen;
    }

    public final void closeOwner() {
        this.owner.updateSubsystems();
    }

    @Override
    public void loadAssets() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onEnter() {
        closeOwner();
    }

    @Override
    public void onAnimationComplete(int i) {
    }

    @Override
    public void onLeave() {
    }

    @Override
    public void draw(PolygonSpriteBatch polygonSpriteBatch) {
        LevelManager.getInstance().paint(polygonSpriteBatch);
    }

    @Override
    public void drawOverlay(PolygonSpriteBatch polygonSpriteBatch) {
    }

    @Override
    public void onKeyDown(int i) {
        // Key down and pointer up run the same steps; the cinematic is activated before the screen
        // is cleared.
        Cinematic cinematic = cachedMenu;
        if (cinematic != null) {
            cinematic.activate();
            GameplayScreen.changeScreen(null);
        }
    }

    @Override
    public void onKeyUp(int i) {
    }

    @Override
    public void onMessage(String str) {
    }

    @Override
    public void onCommand(int i, int i2, String[] strArr) {
    }

    @Override
    public void onPointerDown(int i, int i2, int i3) {
    }

    @Override
    public void onPointerDrag(int i, int i2, int i3) {
    }

    @Override
    public void onPointerUp(int i, int i2, int i3) {
        Cinematic cinematic = cachedMenu;
        if (cinematic != null) {
            cinematic.activate();
            GameplayScreen.changeScreen(null);
        }
    }

    @Override
    public void onAnimationEvent(int i, float f, String str) {
    }

    @Override
    public void dispose() {
        // The busy flag stops a nested dispose call from releasing the owner twice while teardown
        // is running. The owner's resources are released and the reference dropped before
        // super.dispose.
        if (!this.busy) {
            this.busy = true;
            GameplayScreen gameplayScreen = this.owner;
            if (gameplayScreen != null) {
                gameplayScreen.releaseResources();
            }
            this.owner = null;
            super.dispose();
            this.busy = false;
        }
    }
}
