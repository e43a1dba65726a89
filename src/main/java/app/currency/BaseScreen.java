/*
 * Abstract screen base built with id zero and a null argument.
 */
package app.currency;

import app.scene.GameScreenBase;

public abstract class BaseScreen extends GameScreenBase {
    protected BaseScreen() {
        super(0, null);
    }

    public static void resetDefaults() {
    }
}
