/*
 * Action that releases every listed switch that is on, resolving the switches by name when the
 * action is built.
 */
package app.entities;

import app.action.Action2;
import com.taltavik.gamemanager.GeometryUtil;
import com.taltavik.gamemanager.LevelManager;

public class EntityGroupAction extends Action2 {

	public ActionSwitch entities[];
	public boolean enabled = false;


	/**
	 * Names are separated by |. A name not found leaves a null slot, which perform skips, and the
	 * switches must already be registered when this runs.
	 */
	public EntityGroupAction(String action_) {
		String parts[] = GeometryUtil.split(action_, "\\|");
		entities = new ActionSwitch[parts.length];
		for (int i = 0; i < parts.length; i++) {
			entities[i] = (ActionSwitch) LevelManager.namedEntities.get(parts[i]);
		}
	}

	@Override
	public void perform(LevelManager levelManager, InteractiveEntity entity) {

		for(int i = 0; i < entities.length;i++)
		{
			if (entities[i] != null)
				if (entities[i].isOn) {


					entities[i].canCarry = false;
					// canCarry is cleared before a simulated release at the switch's own position.
					entities[i].onReleasedAt(0, (int) entities[i].position.coordX, (int) entities[i].position.coordY);
				}

		}

	}
}
