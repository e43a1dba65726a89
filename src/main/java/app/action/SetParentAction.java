/*
 * On perform, attaches one named entity to another as its child, optionally moving it onto the
 * parent's position.
 */
package app.action;

import app.entities.InteractiveEntity;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GeometryUtil;
import com.taltavik.gamemanager.LevelManager;

public class SetParentAction extends Action2 {
	public boolean flag = false;
	public GameEntity parent;
	public GameEntity child;
	public boolean keepPosition;

	public SetParentAction(String parameter) {
		// Expects "parent|child"; any third field, whatever its text, turns keepPosition on.
		String[] split = GeometryUtil.split(parameter, "\\|");
		parent = (GameEntity) LevelManager.namedEntities.get(split[0]);
		child = (GameEntity) LevelManager.namedEntities.get(split[1]);

		if(split.length>2){
			keepPosition = true;
		}
	}

	@Override
	public void perform(LevelManager currentLevel, InteractiveEntity sender) {
		parent.addChild(child);

		if(keepPosition){

			// The old parameters are saved before the coordinates are overwritten with the
			// parent's, and updateChildren runs after the move.
			child.saveOldParameters();

			child.position.coordX = parent.position.coordX;
			child.position.coordY = parent.position.coordY;

			child.updateChildren();
		}
	}
}
