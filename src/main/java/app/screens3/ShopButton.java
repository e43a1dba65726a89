/*
 * Passes id, texts and a CrateScreen owner straight to GameScreenBase without adding behaviour.
 */
package app.screens3;

import app.scene.GameScreenBase;
import com.taltavik.newgameproject.shop.CrateScreen;

public class ShopButton extends GameScreenBase {

    public ShopButton(int id, String[] texts, CrateScreen disc) {
        super(id, texts, disc);
    }
}
