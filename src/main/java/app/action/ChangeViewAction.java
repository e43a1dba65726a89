/*
 * Switches the displayed view, either to a fixed view id taken from the parameter or, for
 * "lastView", to an id popped from EventQueue2. Inside a GameScreen that has a levelMap, the map
 * handles the change; otherwise the whole game view is reset.
 */
package app.action;

import app.currency.EventQueue2;
import app.currency.GameScreen;
import app.entities.InteractiveEntity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.newgameproject.AnimationNames;
import com.taltavik.newgameproject.GameController;

public class ChangeViewAction extends Action2 {
	public boolean flag = false;
	public int viewId;
	public boolean lastView;
	public ChangeViewAction(String parameter) {
		// The id is looked up even for "lastView", but perform ignores viewId in that case.
		viewId = AnimationNames.getId(parameter);
		if(parameter.equals("lastView")){
			lastView = true;
		}
	}

	@Override
	public void perform(LevelManager currentLevel, InteractiveEntity sender) {

			// Each lastView perform pops one entry from EventQueue2, so repeated runs consume
			// successive entries.
			if(lastView){
				// This branch checks currentCanvas is a GameScreen before casting, like the else
				// branch below.
				if(GameManager.currentCanvas instanceof GameScreen && ((GameScreen)GameManager.currentCanvas).levelMap !=null) {
					((GameScreen)GameManager.currentCanvas).levelMap.navigateTo(EventQueue2.pop());

				}else{
					GameController.resetGameView(EventQueue2.pop());
				}

			}else{

				if( GameManager.currentCanvas instanceof GameScreen && ((GameScreen)GameManager.currentCanvas).levelMap !=null) {
					// When AnimationNames reports both the current screen and the target as
					// enabled, the map selects the target index; otherwise it navigates to it.
					if(AnimationNames.isEnabled(GameManager.currentCanvas.screenId) && AnimationNames.isEnabled(viewId)){

						((GameScreen)GameManager.currentCanvas).levelMap.setSelectedIndex(viewId);
					}else{

						((GameScreen)GameManager.currentCanvas).levelMap.navigateTo(viewId);
					}
				}else {
					GameController.resetGameView(viewId);
				}
			}

	}
}
