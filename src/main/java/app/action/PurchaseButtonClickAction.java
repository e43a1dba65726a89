/*
 * Handles a shop button click. With no custom action and an active item, it checks affordability
 * in currency 1, then opens a purchase dialog or the insufficient-funds prompt. Otherwise, on a
 * GameScreen, it selects the item, stores a changeView as the sender's cinematic-end action, and
 * runs the screen's action list. The constructor also sets the sender's hide flag from the item's
 * shop state.
 */
package app.action;

import app.common.PlatformService2;
import app.currency.GameScreen;
import app.currency.ItemAssets;
import app.entities.InteractiveEntity;
import app.entities.StateButton;
import app.game.Wallet;
import app.store.PurchaseHelper;
import app.store.ShopManager;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GeometryUtil;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.newgameproject.GameController;

public class PurchaseButtonClickAction extends Action2 {
	public boolean flag;
	public String action;

	public PurchaseButtonClickAction(String parameter, InteractiveEntity sender) {
		flag = false;

		// "buy" leaves action null, which perform treats the same as no custom action.
		if (!parameter.equals("buy")) {
			action = parameter;
		}

		if (sender != null && sender.tag != null && !(sender instanceof StateButton)) {
			// && binds tighter than ||, so the sender is hidden when the item is unknown, or when
			// it is neither visible nor active.
			if (!ShopManager.hasItem(sender.tag) || !ShopManager.isItemVisible(sender.tag) && !ShopManager.isItemActive(sender.tag))
				sender.hide = true;
			else
				sender.hide = false;
		}
	}

	@Override
	public void perform(LevelManager currentLevel, InteractiveEntity sender) {

		String id = sender.actionData;

		// With no actionData, the tag becomes the id, but only if the shop knows that tag.
		if(id == null){
			if(ShopManager.hasItem(sender.tag)){
				id = sender.tag;
			}
		}

		if (action == null && ShopManager.isItemActive(id)) {
			// Overwrites the sender's extraValue with 1, so the affordability check and any
			// insufficient-funds prompt use currency 1.
			sender.extraValue = 1;
			if (Wallet.canAfford(ShopManager.getItemCost(sender.actionData, sender.levelIndex, 1), sender.extraValue)) {

				if (sender.levelIndex == 100) {
					if (ShopManager.isItemBuilt(sender.actionData)) {
						PlatformService2.showMessageDialog("Sorry.", "Maximum " + ShopManager.getItemValue(sender.actionData) + " " + ShopManager.getPluralName(sender.actionData) + " allowed.");
						return;
					}
				}

				int type = ShopManager.getItemType(sender.actionData);
				// Type 9 items skip the dialog and go straight to PurchaseHelper.getCost, as in
				// AskUserAction.
				if (type == 9) {
					PurchaseHelper.getCost(sender.actionData, sender.levelIndex, sender.extraValue);
					return;
				}

				PlatformService2.createDialogWithButtons(2005, "Purchase " + ShopManager.getItemIcon(id) + "?", "Do you wish to purchase " + ShopManager.getItemIcon(id) + "?", new String[]{"Yes", "No"}, new String[]{sender.name, "purchase>normalPurchase"});

			} else {
				int cost = (int) ShopManager.getItemCost(sender.actionData, sender.levelIndex, sender.extraValue);
				PurchaseHelper.showInsufficientFunds(sender.extraValue, sender.name, cost);
			}
			return;
		} else {
			if (GameManager.currentCanvas instanceof GameScreen) {

				GameScreen p = ((GameScreen) GameManager.currentCanvas);

				// Only when the screen has an action list is a missing or "buy" action replaced
				// with the item's type key; for example, type 8 gives "melee".
				if (p.actionList != null) {
					if(action == null || action.equalsIgnoreCase("buy")){
						action = typeKeyFor(sender.actionData);
					}
				}

				sender.priorityCinematicEnd = p.mapName;

				// In that example this parses "changeView>melee"; the resulting actions run when
				// the sender's cinematic ends.
				Action2[] onEndActions = GeometryUtil.parseActions("changeView>"+action, sender);

				sender.onCinematicEndActions = onEndActions;

				ItemAssets.setSelectedItemId(id);

				if (p.actionList != null) {
					for (int i = 0; i < p.actionList.length; i++) {
						p.actionList[i].perform(currentLevel, sender);
					}
				} else if (ShopManager.getItemType(id) == 0) {
					// With no action list, only type 0 items reset the view to 509.
					GameController.resetGameView(509);
				}
			}
		}
	}

	/**
	 * Maps item types 0, 1, 7, 8 and 9 to view keys; any other type gives "0".
	 */
	public String typeKeyFor(String itemId) {
		switch (ShopManager.getItemType(itemId)) {
			case 0:
				return "character";
			case 1:
				return "rifle";
			case 8:
				return "melee";
			case 9:
				return "gadgets";
			case 7:
				return "pistol";
			default:
				return "0";
		}
	}
}
