/*
 * Holds a randomly chosen gameplay tip for display at a screen position with a given font.
 * createWithTitle builds the box, fills the two-line tip table, picks one row, and sets the
 * heading. tipCount holds the chosen row index into tipLines.
 */
package app.screens2;

import app.common.PlatformService2;
import com.taltavik.gamemanager.Color8;
import com.taltavik.gamemanager.SpriteFont;
import com.taltavik.gamemanager.Vec3;

public class TipsBox {
    public final Color8 titleColor = new Color8(255, 255, 255, 255);
    public final Color8 textColor = new Color8(255, 255, 255, 255);
    public String title = "";
    public String suffix = ".";
    public boolean disposing = false;
    public long displayTime = 400L;
    public Vec3 layout;
    public SpriteFont font;
    public int tipCount;
    public String[][] tipLines;
    public boolean wrapped;

    public TipsBox(SpriteFont spriteFont, int x, int y) {
        this.layout = new Vec3();
        this.layout.coordX = (float) x;
        this.layout.coordY = (float) y;
        this.font = spriteFont;
        this.wrapped = false;
    }

    /**
     * Tips are loaded before the title is set; a box made with the plain constructor has no tips
     * and an empty title until loadTips runs.
     */
    public static TipsBox createWithTitle(SpriteFont spriteFont, int x, int y) {
        TipsBox tips = new TipsBox(spriteFont, x, y);
        tips.loadTips();
        tips.title = "TIP :";
        return tips;
    }

    /**
     * Drops the tip table and disposes the layout vector, but leaves the font to whoever supplied
     * it.
     */
    public void dispose() {
        if (!this.disposing) {
            this.disposing = true;
            this.tipLines = null;
            if (this.layout != null) {
                this.layout.dispose();
            }

            this.layout = null;
            this.disposing = false;
        }
    }

    /**
     * The same tip fills three of the seven rows, so it is picked with probability 3/7 if the
     * random pick is uniform.
     */
    public final void loadTips() {
        this.tipLines = new String[][]{
                {"Spend your earned cash in Armory to buy additional", "lives and stronger weapons."},
                {"Enemies become stronger when you advance in the game buy", "new guns or upgrade the ones you have if things get hard."},
                {"Armory has many useful power ups and guns which can", "ease your journey."},
                {"Enemies become stronger when you advance in the game buy", "new guns or upgrade the ones you have if things get hard."},
                {"If you cannot afford a new gun, consider upgrading the", "one you have."},
                {"Use AirStrike gadget to summon several missiles to kill", "all enemies in the screen."},
                {"Enemies become stronger when you advance in the game buy", "new guns or upgrade the ones you have if things get hard."}
        };
        // The chosen row index is stored in tipCount and stays fixed until loadTips runs again.
        this.tipCount = PlatformService2.randomIntBelow(this.tipLines.length);
    }
}
