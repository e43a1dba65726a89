/*
 * On perform, locks a named interactive entity, switches it off when a sender is present and the
 * entity is an ActionSwitch, and shows its lock image if it has one.
 */
package app.action;

import app.entities.ActionSwitch;
import app.entities.InteractiveEntity;
import com.taltavik.gamemanager.LevelManager;

public class AllowClickDisableAction extends Action2 {
	public boolean disabled = false;
	public InteractiveEntity target;

	public AllowClickDisableAction(String parameter) {
		// Resolved once at construction; perform dereferences target directly, so the name must
		// resolve to an entity.
		target = (InteractiveEntity) LevelManager.namedEntities.get(parameter);
	}

	@Override
	public void perform(LevelManager currentLevel, InteractiveEntity sender) {
		target.isLocked = true;

		if (sender != null) {
			if (target instanceof ActionSwitch) {
				((ActionSwitch) target).isOn = false;
				((ActionSwitch) target).setBitmapForState(false);
			}
		}
		target.soundToPlay = 152;

		if(target.noClickLockImage != null){
			target.noClickLockImage.setVisible(true);
		}
	}
}
