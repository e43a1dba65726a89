/*
 * Draws the player's health bar in the HUD. drawBar reads the player's currentHP and maxHP on each
 * render to size the bar. update() eases smoothHealth toward the player's health and moves
 * displayHealth, which drawBar uses as the bar's alpha, toward targetHealth.
 */
package app.booster;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import app.game.EnemyEntity;
import app.screens3.GameplayScreen;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.GeometryUtil;
import com.taltavik.gamemanager.SpriteFont;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;

public class HealthBar {
    public Bitmap fillBar;
    public Bitmap frame;
    public SpriteFont font;
    public static int targetHealth ;
    public float smoothHealth =0;
    public static FrameTimer smoother;
   public int displayHealth;

   public EnemyEntity player ;
    public HealthBar() {
        smoothHealth= 100;
        targetHealth = 100;
        fillBar =  new Bitmap("Images/GUI/GamePlayView/HUD/fillBar.png");
        frame =  new Bitmap("Images/GUI/GamePlayView/HUD/frame.png");
        // Reuses the font that BoosterManager.init() loads before creating this bar.
        font = BoosterManager.boosterFont;
        smoother=new FrameTimer(2);
    }

    public void dispose() {
        player = null;
        smoothHealth = 0;
        fillBar =null;
        frame =null;
        font=null;
    }

    public void render(PolygonSpriteBatch g) {
        drawBar (g);
    }

    public final void drawBar(PolygonSpriteBatch g ) {
        // The fill bar is drawn at full width, while the frame bitmap's drawn width is scaled by
        // currentHP / maxHP.
        float healthPer =( GameplayScreen.gameWorld.getPlayer().currentHP / GameplayScreen.gameWorld.getPlayer().maxHP  );

        Bitmap.drawTexture(g, fillBar, 0, 14.5f + GameGDX.cameraOffsetX, 0, 0, fillBar.getWidth(), fillBar.getHeight(), 255, 255, 255, displayHealth, fillBar.getWidth()/2, fillBar.getHeight()/2, 0f, 1, 1 );
        Bitmap.drawTexture(g, frame, 9, (fillBar.getHeight()-frame.getHeight())/2f+ (14.5f + GameGDX.cameraOffsetX),0, 0, frame.getWidth()*healthPer, frame.getHeight(), 255, 255, 255,displayHealth, frame.getWidth()/2, frame.getHeight()/2, 0f, 1, 1 );
    }
    public void update() {
        player=(GameplayScreen.gameWorld.getPlayer());
        float playerHealth = player.getHealth();
        // Gaps larger than 20 close at 5 per call, and smaller gaps close at 0.5.
        float blendSpeed =  (Math.abs(playerHealth - smoothHealth) > 20) ? 5 : 0.5f;
        smoothHealth = GeometryUtil.moveTowards(smoothHealth, playerHealth, blendSpeed);
        if (smoother.isRunning()&& smoother.tick()) {
            targetHealth = 100;
        }
        // Starting from 0, displayHealth goes 5, 9, 13 and so on; the int cast stops the climb
        // near 81, where the 5% step drops below 1.
        displayHealth = (int) MathUtils.lerp(displayHealth, targetHealth, 0.05f);
    }
}
