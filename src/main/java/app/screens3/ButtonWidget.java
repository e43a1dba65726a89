/*
 * Subclass of GameScreenBase that passes id, texts and a GameScreen owner straight through.
 */
package app.screens3;

import app.currency.GameScreen;
import app.scene.GameScreenBase;

public class ButtonWidget extends GameScreenBase{

	public ButtonWidget(int id, String[] texts, GameScreen currencyOwner) {
		super(id, texts, currencyOwner);
	}
}
