/*
 * Sets up the warehouse game screen and, for screen id 526, may show one of two tutorial overlays
 * about free crates. The constructor runs setupCrateDialog, which stores a TutorialFinger in the
 * static GameScreen.overlayScreen only when none is already stored; advance deallocates and clears
 * that static before the base class advances. draw adds player progress debug output over the base
 * drawing.
 */
package app.screens3;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import app.currency.GameScreen;
import app.currency.TutorialFinger;
import app.game.PlayerProgress;
import app.scene.MenuScreen;
import com.taltavik.newgameproject.AnimationNames;

public class WarehouseScreen extends GameScreen {

    public WarehouseScreen(int id) {
        super(id);
        setupCrateDialog();
    }

    @Override
    public void draw(PolygonSpriteBatch batch) {
        // The debug info is drawn after the base screen so it appears on top.
        super.draw(batch);
            PlayerProgress.drawDebugInfo(batch);
    }

    @Override
    public void initGame(){
        // The base screen is a ButtonWidget with id 2014, built from the screen data for this
        // screenId and calling back to this screen.
        baseScreen = new ButtonWidget(2014, ((AnimationNames.ScreenData) null).forScreen( screenId), this);
    }

    @Override
    public void advance(){
        // Clearing the shared static here lets the next setupCrateDialog find no overlay, which
        // both tutorial branches require.
        if ( GameScreen. overlayScreen != null){
            GameScreen. overlayScreen._deallocateClass();
        }
        GameScreen. overlayScreen = null;
        super.advance();
    }

    @Override
    public void updateScene() {

    }

    public void setupCrateDialog(){
        if(screenId == 526){ // viewing warehouse screen
            // The intro wins whenever the crate has not been visited; the rare-crate branch can
            // only be reached once visitedCrate is true.
            if ( GameScreen. overlayScreen == null && !PlayerProgress. visitedCrate){
                // crate intro
                MenuScreen.gameRunning = false;
                // This local variable shadows the inherited static overlayScreen, which is why the
                // static is assigned through the GameScreen qualifier below.
                TutorialFinger        overlayScreen = new TutorialFinger(10035, new String[]{
                        "chest_GUI_Button.010",
                        "chest_GUI_Button.001",
                }, new String[]{
                        "This is your WAREHOUSE, you will receive a FREE COMMON CRATE every 2 hrs.",
                        "Common crate contains COMMON and RARE items, click here to open it.",
                }, new String[]{
                        "WAREHOUSE",
                        "FREE",
                        "CRATE",
                        "COMMON",
                        "COMMON CRATE",
                        "COMMON and RARE",
                }, new Color[]{
                        Color.GREEN,
                        Color.GREEN,
                        Color.GREEN,
                        Color.GREEN,
                        Color.GREEN,
                        Color.GREEN,
                        Color.GREEN,
                        Color.GREEN,
                        Color.GREEN,
                        Color.GREEN,
                });
                GameScreen. overlayScreen = overlayScreen;
                overlayScreen.arrowSide = -1;
            } else  if ( GameScreen. overlayScreen == null && PlayerProgress.rank >= 4 && !PlayerProgress. visitedRareCrate){
                // rare crate open
                if (!MenuScreen.gameRunning) {
                    // Without a running game no rare-crate overlay is stored, so it can still
                    // appear on a later construction.
                    return;
                }
                // Reached for rank 4 or higher, e.g. rank 4 with visitedCrate true,
                // visitedRareCrate false and gameRunning true.
                TutorialFinger        overlayScreen = new TutorialFinger(10035, new String[]{
                        "chest_GUI_Button.009",
                        "chest_GUI_Button.004",
                }, new String[]{
                        "This is your WAREHOUSE, you will receive a FREE RARE CRATE everyday.",
                        "Rare crate contains COMMON, RARE and EPIC items, click here to open it.",
                }, new String[]{
                        "WAREHOUSE",
                        "FREE",
                        "RARE",
                        "CRATE",
                        "COMMON",
                        "RARE",
                        "COMMON, RARE",
                        "EPIC",
                }, new Color[]{
                        Color.GREEN,
                        Color.GREEN,
                        Color.GREEN,
                        Color.GREEN,
                        Color.GREEN,
                        Color.GREEN,
                        Color.GREEN,
                        Color.GREEN,
                        Color.GREEN,
                });
                GameScreen. overlayScreen = overlayScreen;
                overlayScreen.arrowSide = -1;
            }
        }
    }
}
