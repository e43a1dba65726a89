/*
 * Starts a named cinematic, passing the sender's name as the trigger when there is a sender and
 * calling activate when there is none. An unregistered name makes perform do nothing.
 */
package app.action;

import app.entities.InteractiveEntity;
import cinematic.Cinematic;
import com.taltavik.gamemanager.LevelManager;

public class PlayCinematicAction extends Action2 {
	public boolean flag = false;
	public Cinematic	view;
	public String viewName;

	public PlayCinematicAction(String parameter) {
		view = (Cinematic) LevelManager.namedEntities.get(parameter);
		viewName = parameter;
	}

	@Override
	public void perform(LevelManager currentLevel, InteractiveEntity sender) {
		if(sender !=null && view!=null){

			view.startWithTrigger(sender.name);

		}else{
			if(view!=null) {
				view.activate();
			}
		}

	}

}
