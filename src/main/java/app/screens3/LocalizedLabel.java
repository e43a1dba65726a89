/*
 * Single-line text element: the constructor uppercases the key in the English locale and localizes
 * it, layout gives it one line height plus margin, and render draws it centred across the screen.
 * Font and margin are static, shared by all instances, and must be set by setStatics before layout
 * or render.
 */
package app.screens3;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.SpriteFont;
import com.taltavik.localization.LocalizationManager;

import java.util.Locale;

public class LocalizedLabel extends Element2 {

    public String text;

    public boolean disposing = false;

    public static SpriteFont gameManager;

    public static int margin;

    public LocalizedLabel(String str) {
        // Uppercasing happens before the lookup, so the key passed to localize is always
        // uppercase.
        this.text = LocalizationManager.localize(str.toUpperCase(Locale.ENGLISH));
    }

    public static void clearStatics() {
        gameManager = null;
        margin = 0;
    }

    public static void prepare() {
    }

    public static void setStatics(SpriteFont gameManager2, int margin2) {
        gameManager = gameManager2;
        margin = margin2;
    }

    @Override
    public void dispose() {
        // disposing blocks re-entry while super.dispose runs and is cleared afterwards.
        if (!this.disposing) {
            this.disposing = true;
            super.dispose();
            this.disposing = false;
        }
    }

    public SpriteFont getGameManager() {
        return gameManager;
    }

    @Override
    public void render(PolygonSpriteBatch polygonSpriteBatch) {
        SpriteFont spriteFont = this.getGameManager();
        String str = this.text;
        // Centres on half of GameManager.screenWidth using integer widths, so odd widths can be
        // off by one pixel.
        spriteFont.drawColored(str, polygonSpriteBatch, (GameManager.screenWidth / 2) - (this.getGameManager().measureWidth(str) / 2), (int) this.getTop(), 255, 255, 255, 255);
    }

    @Override
    public void layout(float f) {
        this.top = f;
        // Example: top 100, line height 30 and margin 10 give bottom 140.
        this.bottom = this.top + ((float) (this.getGameManager().getLineHeight() + margin));
    }
}
