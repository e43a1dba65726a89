/*
 * Builds a confirmation dialog from a caret-separated template and the clicked shop entity's item
 * data. The constructor fixes the template and the list of button actions. perform then either
 * defers type 9 items to PurchaseHelper, stops on the built-item limit, buys at once, or fills the
 * placeholders for this sender and opens the dialog.
 */
package app.action;

import app.common.PlatformService2;
import app.currency.GameScreen;
import app.currency.TutorialFinger;
import app.entities.InteractiveEntity;
import app.game.Wallet;
import app.store.BuildQueue;
import app.store.PurchaseHelper;
import app.store.ShopManager;
import app.store.UpgradeStats;
import com.taltavik.gamemanager.GeometryUtil;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.newgameproject.GameController;

public class AskUserAction extends Action2 {
	public boolean ignored = false;

	public String title,message;
	public String baseTitle,baseMessage;
	public String itemNames[];
	public int dialogId = 2005;
	public AskUserAction(String parameter) {
		// Index 0 of the caret split is skipped. The parameter needs fields 1 to 3 (title,
		// message, buttons), or the constructor throws ArrayIndexOutOfBoundsException.
		title = GeometryUtil.split(parameter, "\\^")[1];
		message = GeometryUtil.split(parameter, "\\^")[2];

		// Turns @ back into a comma and # into >, so the split below can break the button list on
		// commas.
		String buttons = GeometryUtil.split(parameter, "\\^")[3]
				.replace("@", ",")
				.replace("#", ">");

		// The base strings keep their placeholders so that fillText can start again from them on
		// every perform, since title and message are overwritten each time.
		baseMessage = message;
		baseTitle = title;

		String[] split = GeometryUtil.split(buttons, ",");
		// Slot 0 is left free for the sender's name, which perform sets. For example, buttons
		// "a@b" become "a,b", the split gives ["a","b"], and itemNames becomes [null,"a","b"].
		itemNames = new String[split.length + 1];
		for (int i = 1; i <= split.length; i++) {
			itemNames[i] = split[i - 1];
		}
	}

	@Override
	public void perform(LevelManager currentLevel, InteractiveEntity sender) {

		// Type 9 items skip both the dialog and the text filling and go straight to
		// PurchaseHelper.getCost.
		int type = ShopManager.getItemType(sender.actionData);
		if (type == 9) {
			PurchaseHelper.getCost(sender.actionData,sender.levelIndex, sender.extraValue);
			return;
		}

		itemNames[0] = sender.name;
		fillText(sender);

		TutorialFinger screen = GameScreen.overlayScreen;

		if (screen != null) {
			screen.hideTutorial();
		}

		// With levelIndex 100, an item that is already built stops here with a limit message
		// instead of a dialog.
		if(sender.levelIndex ==100){
			if(ShopManager.isItemBuilt(sender.actionData))
			{
				PlatformService2.showMessageDialog("Sorry.","Maximum " + ShopManager.getItemValue(sender.actionData) + " " + ShopManager.getPluralName(sender.actionData) + " allowed.");
				return;
			}
		}

		// In debug mode the dialog is always shown, even when extraValue is 2. Outside debug mode,
		// extraValue 2 buys at once through a normalPurchase PurchaseAction.
		if (GameController.isDebugMode)
		{
			PlatformService2.createDialogWithButtons(dialogId, title, message, new String[]{"Yes", "No"}, itemNames);
		}
		else if(sender.extraValue == 2){
			PurchaseAction action = new PurchaseAction("normalPurchase");
			action.perform(currentLevel, sender);
		}else{
			PlatformService2.createDialogWithButtons(dialogId, title, message, new String[]{"Yes", "No"}, itemNames);
		}
	}

	public final void fillText(InteractiveEntity sender) {
		message = baseMessage;
		title = baseTitle;

		title = title.replace("itemName", ShopManager.getItemName(sender.actionData));

		message = message.replace("itemName", ShopManager.getItemName(sender.actionData));
		message = message.replace("unlockRank", ShopManager.getItemTier(sender.actionData)+"");

		// For extraValue 2 the cost text is the price followed by the item cost. Otherwise it is
		// the currency symbol and the item cost cast to int.
		if(sender.extraValue == 2){
			message = message.replace("itemCost", ShopManager.getPrice(sender.actionData)+" "+ShopManager.getItemCost(sender.actionData,sender.levelIndex, sender.extraValue));

		}else {
			message = message.replace("itemCost",
					Wallet.getCurrencySymbol(sender.extraValue) + " " + (int) (ShopManager.getItemCost(sender.actionData, sender.levelIndex, sender.extraValue)));
		}


		if(BuildQueue.isBuilding(sender.actionData, sender.levelIndex)){
			message = message.replace("speedCost",
					Wallet.getCurrencySymbol(sender.extraValue) + " " + ShopManager.getBuildTime(sender.actionData,sender.levelIndex, sender.extraValue));
		}




		int type = ShopManager.getItemType(sender.actionData);
		// These three levelIndex values return here, leaving any attributeName placeholder
		// unreplaced.
		if(sender.levelIndex==-999 || sender.levelIndex ==100 || sender.levelIndex ==101){
			return;
		}

		// Builds the stat key. For example, at levelIndex 3 a type 1 or type 7 item looks up
		// "GUN_3", a type 8 item "MELEE_3", and any other type "<actionData>_3". The lookup must
		// find an entry, because toLowerCase is called on it.
		String name = sender.actionData+"_";
		if(type ==1 || type ==7 ){
			name = "GUN_";
		}else if(type ==8){
			name = "MELEE_";
		}

		name = name+sender.levelIndex;
		name = (String) UpgradeStats.statNames.get(name);

		message = message.replace("attributeName",name.toLowerCase());
		title = title.replace("attributeName",name.toLowerCase());
	}
}
