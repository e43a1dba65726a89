/*
 * One-shot reward marked purchased on creation. Saving it acts by item id: it either captures the
 * pause screen's resume state or adds one crate of the matching rarity.
 */
package app.store;

import app.game.PlayerProgress;
import app.screens3.PauseScreen;

public class RewardItem extends UpgradableItem {
    public RewardItem(String name, int type) {
        super(name, type);
        this.markPurchased();
    }

    @Override
    public void saveLevels() {
        if (this.itemId.equals("enterGunTryMap")) {
            PauseScreen.captureResumeState();
        }
        else if (this.itemId.equals("rareCrate")) {
            PlayerProgress.addRareCrates(1);
        }
        else if (this.itemId.equals("legendaryCrate")) {
            PlayerProgress.addLegendaryCrates(1);
        }
        else {
            // Ids other than the four known ones do nothing.
            if (!this.itemId.equals("commonCrate")) return;
            PlayerProgress.addCommonCrates(1);
        }
    }

    @Override
    public void onSelected() {
    }

    @Override
    public void upgradeLevel(int level, String value) {
        super.upgradeLevel(level, value);
    }
}
