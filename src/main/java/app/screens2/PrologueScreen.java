/*
 * Shows a three-line text prologue over a black screen, then starts gameplay. onPause sets the
 * background to full black, starts a nine-unit FrameTimer and sets GameController.adScale to 0.
 * Each onEnter call runs updateFade, which fades the text in while the timer runs; once it ends,
 * the background and the text fade out together. When the background reaches 0, updateFade unlocks
 * InputManager and calls GameplayScreen.startGameplayScreen.
 */
package app.screens2;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import app.screens3.GameplayScreen;
import app.input.InputManager;
import com.taltavik.gamemanager.BaseScreen;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.SpriteFont;
import com.taltavik.newgameproject.GameController;
import com.taltavik.platform.Bitmap;

import java.io.IOException;

public class PrologueScreen extends Screen {
    
    public GameplayScreen game;
    
    public FrameTimer fadeTimer;
    
    public boolean fadeDone;
    
    public SpriteFont font;
    
    public String[] lines;
    
    public int backgroundAlpha;
    public int textAlpha;
    
    public boolean disposed = false;
    
    public PrologueScreen(int id, BaseScreen parent) {
        super(id, parent);
        
        this.game = (GameplayScreen) parent;
        
        lines = new String[] {
                "July 30 2701",
                "Earth is under attack & humanity is at the edge of extinction.",
                "A soldier named Max rises out of nowhere to be the last hope of saving the World."
        };
        
        try {
            font = new SpriteFont("fonts/prologueFont/font");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    @Override
    public void onAnimationComplete(int id) {}
    
    @Override
    public void onPause() {
        fadeDone = false;
        
        // The background starts opaque, and only updateFade lowers it.
        backgroundAlpha = 255;
        
        fadeTimer = new FrameTimer(9.0f);
        fadeTimer.start();
        
        GameController.adScale = 0.0f;
    }
    
    @Override
    public void onResume() {
        // Sets adScale back to 1, undoing the 0 set in onPause.
        GameController.adScale = 1.0f;
    }
    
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
        
    }
    
    @Override
    public void drawOverlay(PolygonSpriteBatch g) {
        
        // draw bg
        Bitmap.drawPixelRect(g, 0, 0, GameManager.screenWidth, GameManager.screenHeight, 0, 0, 0, backgroundAlpha);
        
        // draw text
        drawLines(g);
    }
    
    public final void drawLines(PolygonSpriteBatch g) {
        // Lines are centered horizontally. The first is centered at 40% of the screen height and
        // each next one sits one line height plus 20 lower. With a screen 600 high and a line
        // height of 30, the centers are at 240, 290 and 340.
        float x = (float)(GameManager.screenWidth / 2);
        float y = GameManager.screenHeight * 0.4f;
        
        for (int i = 0; i < lines.length; i++) {
            float dx = x - font.measureWidth(lines[i]) / 2;
            float dy = y - font.getLineHeight() / 2;
            
            font.drawTinted(lines[i], g, dx, dy, 255, 255, 255, textAlpha, 1.0f);
            
            y += (float) (font.getLineHeight() + 20);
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
    
    public final void updateFade() {
        // The call on which the timer ends only sets fadeDone. After that, each call lowers
        // backgroundAlpha by 2 and copies it into textAlpha, so text and background fade together.
        // 255 reaches 1 after 127 calls, the 128th clamps -1 to 0, and the next call unlocks
        // input, starts gameplay and returns at once.
        if (fadeTimer.tick()) {
            fadeTimer.stop();
            fadeDone = true;
        } else if (fadeDone) {
            if (backgroundAlpha == 0) {
                InputManager.unlock();
                
                // go to gameplay
                GameplayScreen.startGameplayScreen();
                
                return;
            }
            
            backgroundAlpha -= 2;
            
            if (backgroundAlpha < 0) { backgroundAlpha = 0; }
            
            // update text alpha
            textAlpha = backgroundAlpha;
        }
        
        // While the timer runs, textAlpha rises by 3 per call and reaches 255 after 85 calls. On
        // the call where the timer ends, it has already been stopped when this check runs.
        if (fadeTimer.isRunning()) {
            // fade the text in while the timer runs
            textAlpha += 3;
            if (textAlpha > 255) { textAlpha = 255; }
        }
    }
    
    @Override
    public void dispose() {
        // The flag blocks re-entry only while teardown is in progress and is cleared again at the
        // end. The font, game resources, timer and lines are released, and each reference is then
        // set to null.
        if (disposed) return;
        disposed = true;
        
        // dispose text font
        if (font != null) font.dispose(); font = null;
        
        // release game resources
        if (game != null) { game.releaseResources(); } game = null;
        
        // reset timer flag
        if (fadeTimer != null) fadeTimer.resetFlag(); fadeTimer = null;
        
        // dispose lines
        lines = null;
        
        super.dispose();
        disposed = false;
    }
    
}
