package app.screens2;

import com.taltavik.newgameproject.GameController;

/**
 * Where the results screens of this package go when the player leaves them.
 */
public class AppUtils {
    /**
     * Continue after a level clear: back to level select.
     */
    public static void onContinuePressed() {
        // Both exits reset the whole game view rather than leaving one screen. Only the view id
        // passed differs.
        GameController.resetGameView(505);
    }

    /**
     * Exit from the results: back to the main menu.
     */
    public static void returnToMenu() {
        GameController.resetGameView(508);
    }
}
