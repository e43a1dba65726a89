/*
 * Plays an end-of-level fade: it keeps drawing the gameplay scene, waits on a two-unit FrameTimer,
 * then darkens a black full-screen rectangle until it is opaque and switches the game to view 506.
 * onPause must run before the first onEnter call, because it creates fadeTimer and updateFade
 * dereferences it on every call. draw supplies the scene, and drawOverlay reads fadeAlpha and
 * fading, the state that updateFade advances.
 */
package app.screens2;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import app.screens3.GameplayScreen;
import com.taltavik.gamemanager.BaseScreen;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.GameController;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.platform.Bitmap;

public class FadeOutScreen extends Screen {
    
    public GameplayScreen game;
    
    public FrameTimer fadeTimer;
    
    /**
     * Opacity of the black overlay, from 0 to 255. It is only drawn once fading is true.
     */
    public int fadeAlpha;
    public boolean fading;
    
    public boolean disposed = false;
    
    public FadeOutScreen(int id, BaseScreen parent) {
        super(id, parent);
        
        this.game = (GameplayScreen) parent;
    }
    
    @Override
    public void onAnimationComplete(int id) {}
    
    @Override
    public void onPause() {
        // Each onPause restarts the sequence: fading is cleared and a fresh two-unit timer
        // replaces the old one, so a screen shown again waits the full delay.
        fadeTimer = null;
        
        fading = false;
        
        fadeTimer = new FrameTimer(2.0f);
        fadeTimer.start();
    }
    
    @Override
    public void onResume() { }
    
    @Override
    public void loadAssets() {
        
    }
    
    @Override
    public void onKeyDown(int k) {}
    
    @Override
    public void onKeyUp(int k) {}
    
    @Override
    public void onLeave() { }
    
    @Override
    public void draw(PolygonSpriteBatch g) {
        // draw the gameplay screen
        GameplayScreen.getInstance().drawGameplay(g);
        
    }
    
    @Override
    public void drawOverlay(PolygonSpriteBatch g) {
        
        // draw fade
        if (fading) {
            Bitmap.drawPixelRect(g, 0, 0, GameManager.screenWidth, GameManager.screenHeight, 0, 0, 0, fadeAlpha);
        }
    }
    
    @Override
    public void onPointerDown(int id, int x, int y) {}
    
    @Override
    public void onPointerUp(int id, int x, int y) {}
    
    @Override
    public void onPointerDrag(int id, int x, int y) {}
    
    @Override
    public void onEnter() {
        updateFade();
    }
    
    @Override
    public void onMessage(String message) {}
    
    @Override
    public void onCommand(int source, int action, String[] args) {}
    
    /**
     * The call on which the timer ends only arms the fade at alpha 0. Later calls add 2 each, so 0
     * reaches 254 after 127 calls and the 128th clamps 256 to 255. The level switch runs on the
     * call after that and returns, so alpha stays at 255.
     */
    public final void updateFade() {
        if (fadeTimer.tick()) {
            fadeTimer.stop();
            
            fadeAlpha = 0;
            fading = true;
        } else if (fading) {
            if (fadeAlpha == 255) {
                // mark the level completed and switch the game state
                LevelManager.getCurrentLevel().setCompleted(true);
                LevelManager.selectLevelById(1);
                LevelManager.unlockFirstLevel();
                
                
                GameController.resetGameView(506);
                return;
            }
            
            fadeAlpha += 2;
            
            if (fadeAlpha > 255) { fadeAlpha = 255; }
        }
    }
    
    @Override
    public void dispose() {
        // The flag only stops a re-entrant call during teardown, because it is cleared again at
        // the end. A later call finds game and fadeTimer already null.
        if (disposed) return;
        disposed = true;
        
        // release game resources
        if (game != null) { game.releaseResources(); } game = null;
        
        // reset timer flag
        if (fadeTimer != null) fadeTimer.resetFlag(); fadeTimer = null;
        
        super.dispose();
        disposed = false;
    }
    
}
