/*
 * Menu screen 509 that loads menu assets and preselects the item "max". It builds a
 * WarehouseScreen as its base, and once the base is ready it creates a ShopScroller for type 509
 * and switches it to the player's profile id. On exit the selection is cleared.
 */
package app.screens;

import app.currency.GameScreen;
import app.currency.ItemAssets;
import app.entities.ShopScroller;
import app.game.PlayerProgress;

import com.taltavik.newgameproject.AnimationNames;
import com.taltavik.newgameproject.AnimationIds;

public class MainMenuScreen extends GameScreen {
    public MainMenuScreen() {
        super(509);
        AnimationIds.loadMenuAssets();
        ItemAssets.setSelectedItemId("max");
    }

    @Override
    public void initGame() {
        baseScreen = new WarehouseScreen(2005, ((AnimationNames.Screens) null).namesFor(screenId), this);
    }

    @Override
    public void updateScene() {
    }

    @Override
    public void onBaseReady() {
        levelMap = new ShopScroller(new int[]{509}, new String[]{"0"});
        levelMap.switchType(509, PlayerProgress.getProfileId(), this);
    }


    @Override
    public void onExit() {
        super.onExit();
        // Cleared after super.onExit, the reverse of ArmoryTutorialScreen.
        ItemAssets.setSelectedItemId(null);
        ItemAssets.setSelectedIndex(-999);
    }
}
