/*
 * Equips the sender's item into a loadout slot and ignores senders that are not StateButtons. An
 * EquipButton whose lastAction is set supplies the slot number; otherwise ItemAssets.cacheCount is
 * used.
 */
package app.action;

import app.core.GameModeConfig;
import app.currency.ItemAssets;
import app.entities.InteractiveEntity;
import app.entities.StateButton;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.newgameproject.ArmoryLoadout;
import shop.EquipButton;

public class EquipAction extends Action2{
	public EquipAction(String parameter) {

	}

	@Override
	public void perform(LevelManager currentLevel, InteractiveEntity sender) {
		if (!(sender instanceof StateButton)) {
			return;
		}
		if (sender instanceof EquipButton) {
			String slotName = ((EquipButton) sender).lastAction;
			if (slotName != null) {
				// lastAction must parse as an integer; for example, "2" equips into slot 2, and
				// any other text throws NumberFormatException.
				int slot = Integer.parseInt(slotName);
				GameModeConfig mode = com.taltavik.newgameproject.LevelManager.currentMode;
				// The flag is true when no mode is set, when the mode is time-limited, or when its
				// id is 1001, 1004, 1008 or 1009.
				boolean isTutorial = mode == null ||
						(mode.modeId == 1001
								|| mode.modeId == 1004
								|| mode.modeId == 1009
								|| mode.modeId == 1008 || mode.timeLimited);
				ArmoryLoadout.equipGun(sender.actionData, slot, isTutorial);
				return;
			}
		}
		// Without an explicit slot, the slot is ItemAssets.cacheCount. This check uses the same
		// mode ids as the check above.
		int slot = ItemAssets.cacheCount;
		GameModeConfig mode = com.taltavik.newgameproject.LevelManager.currentMode;

		boolean isTutorial = mode == null ||
				(mode.modeId == 1001 || mode.timeLimited || mode.modeId == 1004
						|| mode.modeId == 1009 || mode.modeId == 1008);
		ArmoryLoadout.equipGun(sender.actionData, slot, isTutorial);
	}
}
