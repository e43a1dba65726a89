/*
 * On perform, detaches a named entity, resolved once at construction, from its parent; the sender
 * is ignored.
 */
package app.action;

import app.entities.InteractiveEntity;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.LevelManager;

public class BreakFromParentAction extends Action2{
	public boolean flag;
	public GameEntity target;
	public BreakFromParentAction(String parameter) {
		flag = false;

		target = (GameEntity) LevelManager.namedEntities.get(parameter);
	}

	@Override
	public void perform(LevelManager currentLevel, InteractiveEntity sender) {
		target.breakFromParent();
	}
}
