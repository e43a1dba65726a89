/*
 * Removes the sender's item from the loadout; it does nothing unless the sender is a StateButton,
 * and the parameter is ignored.
 */
package app.action;

import app.entities.InteractiveEntity;
import app.entities.StateButton;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.newgameproject.ArmoryLoadout;

public class UnequipAction extends Action2 {
	public UnequipAction(String parameter) {
	}

	@Override
	public void perform(LevelManager currentLevel, InteractiveEntity sender) {
		if (!(sender instanceof StateButton)) {
			return;
		}
		ArmoryLoadout.removeGun(sender.actionData);
	}
}
