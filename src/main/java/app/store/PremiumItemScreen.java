/*
 * Premium store screen built on GameScreen and driven by a ShopScroller over screens 515, 517, 518
 * and 519. The static items list holds MainMenuButton entries that the static helpers animate,
 * exit or release; initGame or resetStatics recreates it. runScreenActions either plays each
 * item's exit or moves to the screen on top of EventQueue2.stack, falling back to 508.
 */
package app.store;

import app.common.ObjectList;
import app.currency.EventQueue2;
import app.currency.GameScreen;
import app.currency.ItemAssets;
import app.entities.InteractiveEntity;
import app.entities.MainMenuButton;
import app.entities.ShopScroller;
import app.scene.GameScreenBase;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameSprite;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.newgameproject.AnimationNames;
import com.taltavik.newgameproject.GameController;

public class PremiumItemScreen extends GameScreen {
    public static ObjectList items;
    public boolean closing;
    public GameSprite primaryButton;
    public GameSprite secondaryButton;

    /**
     * Drops the store page ids 517, 518 and 519 from the navigation stack, so runScreenActions
     * never pops one of them.
     */
    public PremiumItemScreen(int id) {
        super(id);
        this.closing = false;
        if (EventQueue2.stack.contains(517)) {
            EventQueue2.stack.remove(517);
        }

        if (EventQueue2.stack.contains(518)) {
            EventQueue2.stack.remove(518);
        }

        if (EventQueue2.stack.contains(519)) {
            EventQueue2.stack.remove(519);
        }
    }

    public static void resetStatics() {
        PremiumItemScreen.items = new ObjectList();
    }

    /**
     * Any exception, such as one from a missing entity, is printed and swallowed; a failure on the
     * first button leaves the second unchanged.
     */
    public static void hideButtons() {
        try {
            ((GameEntity) LevelManager.namedEntities.get("GUI_Button.001")).hide = true;
            ((GameEntity) LevelManager.namedEntities.get("GUI_Button.002")).hide = true;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs items to be non-null, so it must follow initGame or resetStatics rather than
     * releaseStatics. Each button restarts its looping Idle animation and is advanced three
     * frames.
     */
    public static void playItemAnimations() {
        PremiumItemScreen.hideButtons();
        int i;
        for (i = 0; i < PremiumItemScreen.items.size(); ++i) {
            ((MainMenuButton) PremiumItemScreen.items.get(i)).showAll();
            ((MainMenuButton) PremiumItemScreen.items.get(i)).animatedSprite.animation.setAnimation(AnimationNames.Idle.name, true, 1);
            ((MainMenuButton) PremiumItemScreen.items.get(i)).animatedSprite.animation.nextFrame();
            ((MainMenuButton) PremiumItemScreen.items.get(i)).animatedSprite.animation.nextFrame();
            ((MainMenuButton) PremiumItemScreen.items.get(i)).animatedSprite.animation.nextFrame();
        }
    }

    /**
     * Deallocates every non-null button, then empties the list and sets it to null.
     */
    public static void releaseStatics() {
        int i;
        if (PremiumItemScreen.items != null) {
            for (i = 0; i < PremiumItemScreen.items.size(); ++i) {
                if (PremiumItemScreen.items.get(i) != null) {
                    ((MainMenuButton)PremiumItemScreen.items.get(i))._deallocateClass();
                }
            }

            PremiumItemScreen.items.clear();
        }

        PremiumItemScreen.items = null;
    }

    public static void showButtons() {
        try {
            ((GameEntity) LevelManager.namedEntities.get("GUI_Button.001")).hide = false;
            ((GameEntity) LevelManager.namedEntities.get("GUI_Button.002")).hide = false;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void draw(PolygonSpriteBatch batch) {
        super.draw(batch);
    }

    @Override
    public void onTouchDown(int id, int x, int y) {
        super.onTouchDown(id, x, y);
    }

    @Override
    public void onTouchDragged(int id, int x, int y) {
        super.onTouchDragged(id, x, y);
    }

    @Override
    public void onTouchUp(int id, int x, int y) {
        super.onTouchUp(id, x, y);
    }

    @Override
    public void initGame() {
        // Each initialisation starts a fresh list, so buttons added earlier are not carried over.
        PremiumItemScreen.items = new ObjectList();
        this.baseScreen = new GameScreenBase(2008, ((AnimationNames.ScreenLookup) null).getScreenData(this.screenId), this);
        this.pendingMap = "scrollingButton__0";
        this.layers.add("GUI_Button.002");
        this.layers.add("GUI_Button.001");
    }

    @Override
    public void runScreenActions(InteractiveEntity entity) {
        // Screen 515 plays each item's exit animation instead of navigating.
        if (this.screenId == 515) {
            int i = 0;
            while (i < PremiumItemScreen.items.size()) {
                ((MainMenuButton) PremiumItemScreen.items.get(i)).playExit();
                ++i;
            }
        }
        else if (EventQueue2.stack.size() > 0 && EventQueue2.stack != null) {
            // A special screen id is selected inside this scroller, and any other id resets the
            // game view to it; both paths pop the id.
            if (AnimationNames.isSpecialScreen(EventQueue2.peek())) {
                this.levelMap.setSelectedIndex(EventQueue2.pop());
            }
            else {
                GameController.resetGameView(EventQueue2.pop());
            }
        }
        else {
            // An empty stack falls back to screen 508.
            GameController.resetGameView(508);
        }
    }

    @Override
    public void onBaseReady() {
        // Page labels depend on whether "removeAds" is visible; label i belongs to screen id i.
        if (!ShopManager.isItemVisible("removeAds")) {
            this.levelMap = new ShopScroller(new int[]{515, 517, 518, 519}, new String[]{"", "seq_Cash", "seq_Gold", "specialItemScreen"});
        }
        else {
            this.levelMap = new ShopScroller(new int[]{515, 517, 518, 519}, new String[]{"", "3", "2", "specialItemScreen"});
        }

        // The scroller opens on this screen's own id.
        this.levelMap.switchType(this.screenId, null, this);
    }

    @Override
    public void onExit() {
        super.onExit();
        // Clears the selected item so it does not carry over to the next screen.
        ItemAssets.setSelectedItemId(null);
    }

    @Override
    public void updateScene() {
    }

    @Override
    public void close() {
        // Stops a nested call made during closing from disposing the buttons again; the flag is
        // reset afterwards so a later close runs in full.
        if (this.closing) {
            return;
        }

        this.closing = true;
        if (this.primaryButton != null) {
            this.primaryButton.dispose2();
        }

        this.primaryButton = null;
        if (this.secondaryButton != null) {
            this.secondaryButton.dispose2();
        }

        this.secondaryButton = null;
        super.close();
        this.closing = false;
    }
}
