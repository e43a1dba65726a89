/*
 * Runs a purchase for the sender's item in the mode given by the parameter; any mode other than
 * the two handled does nothing.
 */
package app.action;

import app.common.PlatformService2;
import app.entities.InteractiveEntity;
import app.store.PurchaseHelper;
import app.store.ShopManager;
import com.taltavik.gamemanager.LevelManager;

public class PurchaseAction extends Action2 {
	public boolean flag = false;
	public String purchaseType;
	public PurchaseAction(String purchaseType) {
		this.purchaseType = purchaseType;
	}

	@Override
	public void perform(LevelManager currentLevel, InteractiveEntity sender) {
		// normalPurchase is matched ignoring case, but speedBuild below must match exactly.
		if(purchaseType.equalsIgnoreCase("normalPurchase")){

			// Same built-item limit as in AskUserAction: with levelIndex 100 and the item already
			// built, it shows a message and stops.
			if(sender.levelIndex ==100){
				if(ShopManager.isItemBuilt(sender.actionData))
				{
					PlatformService2.showMessageDialog("Sorry.","Maximum " + ShopManager.getItemValue(sender.actionData) + " " + ShopManager.getPluralName(sender.actionData) + " allowed.");
					return;
				}
			}

			String id = sender.actionData;
			// The cost call is skipped when actionData is null or when levelIndex or extraValue is
			// -999.
			if (id != null && sender.levelIndex != -999 && sender.extraValue != -999) {
				PurchaseHelper.getCost(id, sender.levelIndex, sender.extraValue);
			}

		}else if(purchaseType.equals("speedBuild")){
			PurchaseHelper.purchaseWithCredits(sender.actionData, sender.levelIndex, sender.extraValue);
		}
	}
}
