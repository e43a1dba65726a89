package app.currency;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import app.game.Wallet;
import app.scene.MenuScreen;
import com.taltavik.gamemanager.GameManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import testsupport.GameStart;
import testsupport.Play;

/** The convertor panel's buttons act when their press animations finish: gold is exchanged for cash. */
@RunWith(RobolectricTestRunner.class)
public class CurrencyConvertorTest {
    ConvertorScreen panel;

    /** A touch lifted on the middle of the panel's box of that name, then the frames its press animation takes. */
    void press(String box) {
        int[] at = Play.box(panel.convertor.skeleton.bounds, box);
        panel.onTouchUp(0, at[0], at[1]);
        for (int i = 0; i < 20; i++) panel.convertor.update();
    }

    @Test
    public void exchangesAtMostTheGoldHeldAtItsRate() {
        GameStart.begin();
        Wallet.addCurrency(2, 0);
        // The menu view builds the panel in its constructor and opens it over its scene; the view
        // itself stops at its menu map, an engine scene.
        MenuScreen menu = Play.bare(MenuScreen.class);
        menu.sceneManager = new Selector();
        panel = new ConvertorScreen(2009, null, menu);
        menu.setScreen(panel);
        for (int i = 0; i < 20; i++) panel.convertor.update();

        press("boundingBox");
        assertEquals(2, Wallet.getBalance(0), 0);
        for (int i = 0; i < 3; i++) press("boundingBox1");
        assertEquals(2, panel.convertor.count);
        press("boundingBox2");
        press("boundingBox");
        assertEquals(1, Wallet.getBalance(0), 0);
        assertEquals(250, Wallet.getBalance(1), 0);
        assertEquals(0, panel.convertor.count);
    }

    /** An arrow key moves the panel's selection as the key goes down, through the menu view that hands keys on. */
    @Test
    public void anArrowKeyMovesTheSelectionWhenPressed() {
        GameStart.begin();
        MenuScreen menu = Play.bare(MenuScreen.class);
        menu.sceneManager = new Selector();
        panel = new ConvertorScreen(2009, null, menu);
        menu.setScreen(panel);
        for (int i = 0; i < 20; i++) panel.convertor.update();
        TimedProgress first = panel.selector.getSelected();
        // A key going down leaves touch mode (GameGDX.keyDown), then reaches the view's keyPressed.
        GameManager.soundEnabled = false;
        menu.keyPressed(115, 0);
        assertNotSame(first, panel.selector.getSelected());
    }
}
