/*
 * Plays the sound whose numeric id is the parameter, passing false as the second argument.
 */
package app.action;

import app.entities.InteractiveEntity;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.newgameproject.SoundManager;

public class PlaySoundAction extends Action2 {
	public boolean flag = false;
	public int soundId;
	public PlaySoundAction(String parameter) {
		// A non-numeric parameter throws NumberFormatException at construction.
		soundId = Integer.parseInt(parameter);
	}

	@Override
	public void perform(LevelManager currentLevel, InteractiveEntity sender) {
		SoundManager.playSoundBasic(soundId,false);
	}
}
