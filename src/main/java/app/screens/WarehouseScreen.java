/*
 * Base screen that selects the player's profile id at construction and, on each scene update,
 * switches the owning game's level map to type 509 with no selection.
 */
package app.screens;

import app.currency.GameScreen;
import app.currency.ItemAssets;
import app.game.PlayerProgress;
import app.scene.GameScreenBase;

public class WarehouseScreen extends GameScreenBase {

    public WarehouseScreen(int baseId, String[] levelData, GameScreen screen) {
        super(baseId, levelData, screen);
        ItemAssets.setSelectedItemId(PlayerProgress.getProfileId());
    }

    @Override
    public void updateScene() {
        // Skipped while the owning screen has no level map yet.
        if (game.levelMap != null) game.levelMap.switchType(509, null, game);
    }
}
