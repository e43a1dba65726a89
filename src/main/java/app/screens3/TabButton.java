/*
 * Hands id, texts and a PauseScreen owner to GameScreenBase unchanged.
 */
package app.screens3;

import app.scene.GameScreenBase;

public class TabButton extends GameScreenBase{
	
	public TabButton(int id, String[] texts, PauseScreen disc) {
		super(id, texts, disc);
	}
}
