/*
 * Upgrade button for one level of the selected item; it hides whenever ShopManager reports that
 * level unavailable, and a press selects its level.
 */
package shop;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.Vec3;
import com.taltavik.newgameproject.EntityMapInfo;

import app.currency.ItemAssets;
import app.entities.StateButton;
import app.store.BuildQueue;
import app.store.ShopManager;

public class UpgradeButton extends StateButton {

    public UpgradeButton(EntityMapInfo entityMapInfo, int depth, int LM) {
        super(entityMapInfo, depth, LM);

    }

    @Override
    public void onPressedAt(int xPos, int yPos, int index) {
        if (hide) return;
        if (!isDisabled) super.onPressedAt(xPos, yPos, index);
        // Runs even when the button is disabled, so a press still stores this level as the
        // selected index and broadcasts event 8000 through LevelManager.
        ItemAssets.setSelectedIndex(levelIndex);
        LevelManager.getInstance().onGUIExternalEvent(8000);
    }


    @Override
    public void onReleasedAt(int xPos, int yPos, int pointerId) {
        if (!hide && !isDisabled) super.onReleasedAt(xPos, yPos, pointerId);
    }

    @Override
    public void syncAttachedPosition() {
        super.syncAttachedPosition();
        // Visibility is recomputed on each sync, before the state is updated.
        hide = !ShopManager.isItemAvailable(actionData, levelIndex);
        updateState(actionData, levelIndex, extraValue, false);
    }


    @Override
    public String getFallbackStateKey() {
        return "jsonFiles/upgradeButton.json";
    }


    @Override
    public void refreshCurrentValues() {

        if (usesCurrentState) actionData = ItemAssets.getSelectedItemId();

        // extraValue is 0 while this level is building and 1 otherwise; levelIndex itself is not
        // reloaded here.
        if (BuildQueue.isBuilding(actionData, levelIndex)) extraValue = 0;
        else extraValue = 1;
    }


    @Override
    public void paint(PolygonSpriteBatch ultimateSpriteBatch, Vec3 cameraPos) {
        super.paint(ultimateSpriteBatch, cameraPos);
    }
}
