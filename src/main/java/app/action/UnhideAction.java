/*
 * Clears the hidden flag on a named entity and calls setVisible(true) on it when it is a
 * ParallaxScrollPlatform, the reverse of HideAction.
 */
package app.action;

import animation.entity.ParallaxScrollPlatform;
import app.entities.InteractiveEntity;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.LevelManager;

public class UnhideAction extends Action2 {
	public boolean flag = false;
	public GameEntity target;
	public UnhideAction(String parameter) {
		target = (GameEntity) LevelManager.namedEntities.get(parameter);
	}

	@Override
	public void perform(LevelManager currentLevel, InteractiveEntity sender) {

		// An unregistered name leaves target null, so perform then does nothing.
		if(target !=null) {
			target.hide = false;
		}

		if(target instanceof ParallaxScrollPlatform){
			((ParallaxScrollPlatform) target).setVisible(true);
		}
	}
}
