/*
 * On perform, replaces a named ForceImageButton's actions with an action string fixed at
 * construction.
 */
package app.action;

import app.entities.ForceImageButton;
import app.entities.InteractiveEntity;
import com.taltavik.gamemanager.GeometryUtil;
import com.taltavik.gamemanager.LevelManager;

public class ChangeButtonAction extends Action2 {
	public boolean flag = false;
	public ForceImageButton target;
	public String parameter;

	public ChangeButtonAction(String parameter) {
		// Expects "buttonName|actions". In the actions part, @ becomes a comma and # becomes >
		// before it is stored, and a missing second field throws ArrayIndexOutOfBoundsException.
		String[] split = GeometryUtil.split(parameter, "\\|");
		target = (ForceImageButton) LevelManager.namedEntities.get(split[0]);
		this.parameter = split[1].replace("@", ",").replace("#", ">");
	}

	@Override
	public void perform(LevelManager currentLevel, InteractiveEntity sender) {
		target.setActions(parameter);
	}

}
