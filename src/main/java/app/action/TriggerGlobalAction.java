/*
 * Reads a named CinematicTrigger and a check name from "triggerName|check". perform runs the
 * trigger's toggled actions only when the check name contains checkAllButtonsOff, and otherwise
 * does nothing.
 */
package app.action;

import app.currency.CinematicTrigger;
import app.entities.InteractiveEntity;
import com.taltavik.gamemanager.GeometryUtil;
import com.taltavik.gamemanager.LevelManager;

public class TriggerGlobalAction extends Action2{
	public boolean flag;

	public CinematicTrigger buttons;
	public String checkName;

	public TriggerGlobalAction(String parameter) {
		flag = false;

		buttons = (CinematicTrigger) LevelManager.namedEntities.get(GeometryUtil.split(parameter,"\\|")[0]);
		checkName = GeometryUtil.split(parameter,"\\|")[1];
	}

	@Override
	public void perform(LevelManager currentLevel, InteractiveEntity sender) {

		if(checkName.contains("checkAllButtonsOff")){

			buttons.runActionsIfToggled();
		}
	}
}
