/*
 * Abstract screen base that listens to skeleton events; createMenu zeroes the shared stateCount
 * and returns a new GameplayScreen.
 */
package app.currency;

import com.taltavik.gamemanager.BaseScreen;
import app.common.SkeletonListener;
import app.screens3.GameplayScreen;

public abstract class BaseMenuState extends BaseScreen implements SkeletonListener {
    public static int stateCount;

    public static BaseScreen createMenu() {
        stateCount = 0;
        return new GameplayScreen();
    }

    public static void clearState() {

    }

}
