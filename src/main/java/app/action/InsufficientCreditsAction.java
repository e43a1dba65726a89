/*
 * Shows the insufficient-funds prompt for the sender's item, quoting the build time while the item
 * is under construction and the item cost otherwise.
 */
package app.action;

import app.entities.InteractiveEntity;
import app.store.BuildQueue;
import app.store.PurchaseHelper;
import app.store.ShopManager;
import com.taltavik.gamemanager.LevelManager;

public class InsufficientCreditsAction extends Action2{

	public InsufficientCreditsAction(String parameter) {
	}

	@Override
	public void perform(LevelManager currentLevel, InteractiveEntity sender) {
		// levelIndex -999 produces no prompt at all.
		if(sender.levelIndex == -999){
			return;
		}

		int cost;
		if(BuildQueue.isBuilding(sender.actionData, sender.levelIndex)){
			cost = ShopManager.getBuildTime(sender.actionData,sender.levelIndex, sender.extraValue);
		}else{
			// The cost is cast to int before it is passed to the prompt.
			cost = (int) ShopManager.getItemCost(sender.actionData,sender.levelIndex, sender.extraValue);
		}

		PurchaseHelper.showInsufficientFunds(sender.extraValue,sender.name,cost);
	}
}
