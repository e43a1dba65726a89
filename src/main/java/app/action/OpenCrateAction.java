/*
 * Opens a crate of the type named in a "crateType|index|currency" parameter. When the player has a
 * stocked crate of that type, it opens with false and no cost lookup. Otherwise a base cost of 2
 * opens it with true, 4 shows the insufficient-funds prompt, and any other value does nothing.
 * Crate types other than the three handled names do nothing.
 */
package app.action;

import app.currency.ScreenLifecycle;
import app.entities.InteractiveEntity;
import app.game.PlayerProgress;
import app.game.Wallet;
import app.store.PurchaseHelper;
import app.store.ShopManager;
import com.taltavik.gamemanager.GeometryUtil;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.newgameproject.shop.CrateScreen;

public class OpenCrateAction extends Action2 implements ScreenLifecycle {
	public boolean flag = false;
	public String crateType;
	public int crateIndex;
	public int currencyType;
	public OpenCrateAction(String parameter) {
		parseArgs(parameter);
	}

	private void parseArgs(String parameter) {
		// All three fields are required; a missing field throws ArrayIndexOutOfBoundsException,
		// and a non-numeric index throws NumberFormatException.
		String[] split = GeometryUtil.split(parameter, "\\|");
		crateType = split[0];
		crateIndex = Integer.parseInt(split[1]);
		currencyType = Wallet.currencyTypeOf(split[2]);
	}

	@Override
	public void perform(LevelManager currentLevel, InteractiveEntity sender) {

		if(crateType.equals("legendaryCrate")) {
			// A stocked crate returns right after opening, so no purchase path is tried.
			if (PlayerProgress.getLegendaryCrates() > 0) {

				CrateScreen.openLegendaryCrate(false);

				return;

			}

			int value = PurchaseHelper.getBaseCost(crateType, crateIndex, currencyType);
			if (value == 2) {

				CrateScreen.openLegendaryCrate(true);
			} else if (value == 4) {
				PurchaseHelper.showInsufficientFunds(currencyType, null, ShopManager.getItemCost(crateType, crateIndex, currencyType));
			}


		}
		else if(crateType.equals("rareCrate")) {
			if (PlayerProgress.getRareCrates() > 0) {

				CrateScreen.openRareCrate(false);

				return;
			}

			int value = PurchaseHelper.getBaseCost(crateType, crateIndex, currencyType);
			if (value == 2) {
				CrateScreen.openRareCrate(true);
			} else if (value == 4) {
				PurchaseHelper.showInsufficientFunds(currencyType, null, ShopManager.getItemCost(crateType, crateIndex, currencyType));
			}
		}
		else if(crateType.equals("commonCrate")) {
			// Common crates follow the same stock-then-cost flow, kept in openCommonCrate.
			openCommonCrate();
		}
	}

	@Override
	public void onShow() {

	}

	public void openCommonCrate() {
		if (PlayerProgress.getCommonCrates() > 0) {
			CrateScreen.openCommonCrate(false);

			return;
		}

		int value = PurchaseHelper.getBaseCost(crateType, crateIndex, currencyType);
		if (value == 2) {
			CrateScreen.openCommonCrate(true);
		} else if (value == 4) {
			PurchaseHelper.showInsufficientFunds(currencyType, null, ShopManager.getItemCost(crateType, crateIndex, currencyType));
		}
	}

	@Override
	public void onHide() {
		// Each onHide adds one common crate to the player's stock; onShow and onRelease do
		// nothing.
		PlayerProgress.addCommonCrates(1);
	}

	@Override
	public void onRelease() {

	}
}
