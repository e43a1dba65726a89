/*
 * A scene screen that, once its scene files have loaded, switches the game's shop scroller to this
 * screen's id and the currently selected item; showing the screen only runs the base behaviour.
 */
package gamelayer;

import app.currency.GameScreen;
import app.currency.ItemAssets;
import app.entities.ShopScroller;
import app.scene.GameScreenBase;

public class GameLayer extends GameScreenBase {

    public GameLayer(int id,String []allSceneFiles,GameScreen game){
      super(id,allSceneFiles,game);
    }

    @Override
    public void onShow() {
        super.onShow();
    }

    @Override
    public void onLoaded() {
        ShopScroller shop = game.levelMap;
        // The scroller may be unset, in which case loading does nothing more.
        if (shop != null) {
            shop.switchType(screenId, ItemAssets.getSelectedItemId(),game);
        }
    }
}
