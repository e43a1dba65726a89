/*
 * Fills the itemName and unlockRank placeholders in a "title|message" parameter from the sender's
 * item, and shows a dialog only when built with show set to true.
 */
package app.action;

import app.common.PlatformService2;
import app.entities.InteractiveEntity;
import app.store.ShopManager;
import com.taltavik.gamemanager.GeometryUtil;
import com.taltavik.gamemanager.LevelManager;

public class ShowMessageAction extends Action2 {
	public boolean flag = false;
	public boolean showPopup;
	public String title, message;

	public ShowMessageAction(String parameter) {
		String[] split = GeometryUtil.split(parameter, "\\|");
		this.title = split[0];
		this.message = split[1];
	}

	@Override
	public void perform(LevelManager currentLevel, InteractiveEntity sender) {

		// The replacements are written back into the fields, so the placeholders are filled only
		// on the first perform and later senders see that first text.
		title = title.replace("itemName", ShopManager.getItemName(sender.actionData));

		message = message.replace("itemName", ShopManager.getItemName(sender.actionData));
		message = message.replace("unlockRank", ShopManager.getItemTier(sender.actionData)+"");

		// The one-argument constructor leaves showPopup false, so that path only updates the text.
		if(showPopup) {
			PlatformService2.showMessageDialog(title, message);
		}
	}

	public ShowMessageAction(String parameter, boolean show) {
		String[] split = GeometryUtil.split(parameter, "\\|");
		this.title = split[0];
		this.message = split[1];
		this.showPopup = show;
	}

}
