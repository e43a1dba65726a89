/*
 * Armory/tutorial screen. The constructor loads menu assets, installs the scene renderer and
 * resets the cinematic flags. It then shows the armory hint on screen 2004 while smg4 isn't
 * visible, or else the warehouse hint on the base screen. Pack sprites are drawn and given touch
 * input whenever a pack is pending. onEnterScreen loads playerTutsConfig, which the static
 * runTutorialAction depends on, and sets up a default smg1 player when progress saving is off.
 * runScreenActions toggles between starting a cinematic back to the last view and leaving the
 * upgrade display.
 */
package app.screens;

import app.screens3.ButtonWidget;
import app.currency.GameScreen;
import app.currency.GameScreen3;
import app.currency.ItemAssets;
import app.currency.TimedProgress;
import app.currency.TutorialFinger;
import app.entities.InteractiveEntity;
import app.game.GadgetManager;
import app.game.PlayerProgress;
import app.scene.MenuScreen;
import app.screens3.GameplayScreen;
import app.common.KeyValueMap;
import app.common.ResourceLoader;
import app.store.BuildQueue;
import app.store.GunWeapon;
import app.store.PackManager;
import app.store.ShopManager;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GeometryUtil;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.newgameproject.AnimationNames;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.GameController;
import com.taltavik.newgameproject.SoundManager;

public class ArmoryTutorialScreen extends GameScreen {

    /**
     * Guards against update being re-entered while super.update is still running.
     */
    public boolean inUpdate = false;
    public int hintIndex = 0;
    public static boolean cinematicStarted;
    public static boolean cinematicPending;
    /**
     * Loaded by onEnterScreen and cleared by releaseStatics; runTutorialAction reads it without a
     * null check, so onEnterScreen must run first.
     */
    public static KeyValueMap playerTutsConfig;

    public ArmoryTutorialScreen(int baseId) {
        super(baseId);
        AnimationIds.loadMenuAssets();
        GameScreen.sceneRenderer = new GameScreen3(2010, null, this);
        cinematicStarted = false;
        cinematicPending = false;
        // Pack sprites are laid out at 10% of the screen width and 75% of its height.
        PackManager.rebuildSprites((int) (GameManager.screenWidth * 0.1f), (int) (GameManager.screenHeight * 0.75f));
        if (currentScreen.pendingPack != null) PackManager.showPendingPackDialog(this);
        if (currentScreen.screenId == 2004 && !ShopManager.isItemVisible("smg4")) {
            showArmoryHint();
            // The selector takes the target of the hint overlay just created; the cast to
            // TimedProgress fails if that target has another type.
            sceneManager.forceSelect((TimedProgress) overlayScreen.currentEntity);
        } else if (currentScreen.equals(baseScreen)) {
            showWarehouseHint();
        }
    }

    /**
     * Clears only the cinematic flags; playerTutsConfig is released separately by releaseStatics.
     */
    public static void resetStatics() {
        cinematicPending = false;
        cinematicStarted = false;
    }

    @Override
    public void onShow() {
        super.onShow();
    }

    @Override
    public void draw(PolygonSpriteBatch g) {
        super.draw(g);
        if (currentScreen.pendingPack != null) PackManager.drawPackSprites(g);
    }

    @Override
    public void pointerPressed(int pointer, int x, int y) {
        // Doesn't call super, so presses go only to PackManager.
        PackManager.setTouchX(x, y);
    }

    @Override
    public void pointerReleased(int pointer, int x, int y) {
        // The screen handles the release first, then PackManager.
        super.pointerReleased(pointer, x, y);
        PackManager.handleTouch(x, y);
    }

    @Override
    public void initGame() {
        baseScreen = new ButtonWidget(2004, ((AnimationNames.Screens) null).namesFor(screenId), this);
        pendingMap = "ref.png";
        dynamicNames.add("GUI_MultiStateButton.010");
        layers.add("upperPanel_GUI_Button.008");
    }

    @Override
    public void runScreenActions(InteractiveEntity from) {
        // While the upgrade display is open (GuiCommandAction's insideUpgradeDiplay sets the
        // flag), the call leaves it; otherwise it starts the cinematic back to the last view.
        if (cinematicPending) {
            super.runScreenActions(null);
            from.priorityCinematicEnd = null;
            cinematicPending = false;
        } else {
            // -999 is the no-selection value that onExit restores; with any other index selected
            // the call does nothing.
            if (ItemAssets.getSelectedIndex() != -999) return;
            cinematicStarted = true;
            // The cinematic ends on this node and then runs the parsed changeView>lastView action.
            from.priorityCinematicEnd = "Cinematic_Node.001";
            from.onCinematicEndActions = GeometryUtil.parseActions("changeView>lastView", from);
            super.runScreenActions(from);
        }
    }

    public static void releaseStatics() {
        playerTutsConfig = null;
    }

    @Override
    public void onEnterScreen() {
        // Reloaded on every entry, so changes to the table apply the next time the screen opens.
        playerTutsConfig = ResourceLoader.loadProperties("Configs/menu/playerForTuts.csv");
        // The selected item is read before the player setup below and then passed to switchType.
        String temp = ItemAssets.getSelectedItemId();
        // Without saved progress, the player is given an smg1 that is both equipped and set
        // active.
        if (!GameController.isSaveProgressEnabled) {
            GadgetManager.initPlayer(GameplayScreen.gameWorld.getPlayer());
            GadgetManager.equipObject(GunWeapon.createWeapon("smg1"), GameplayScreen.gameWorld.getPlayer());
            GadgetManager.setActiveObject(GunWeapon.createWeapon("smg1"), GameplayScreen.gameWorld.getPlayer());
        }
        super.levelMap.switchType(screenId, temp, this);
        if (!GameController.isSaveProgressEnabled) {
            // Refreshes the world after switchType, again only when progress isn't saved.
            GameplayScreen.gameWorld.refresh();
        }
    }

    @Override
    public void onBaseReady() {
    }

    @Override
    public void onExit() {
        if (GameScreen.overlayScreen != null) {
            GameScreen.overlayScreen._deallocateClass();
        }
        // The overlay is released and also cleared.
        GameScreen.overlayScreen = null;
        // Selection is reset before super.onExit runs.
        ItemAssets.setSelectedItemId(null);
        ItemAssets.setSelectedIndex(-999);
        SoundManager.stopAll();
        super.onExit();
    }

    @Override
    public void update() {
        if (inUpdate) return;
        inUpdate = true;
        super.update();
        inUpdate = false;
    }

    @Override
    public void updateScene() {
    }

    /**
     * Run tutorial action based upon purchased item.
     */
    public static void runTutorialAction() {
        // Only acts once smg1 is visible and the selected item has a row in the tutorial table.
        // The row's text before the first "|" names the entity, so "A|B" activates entity A, which
        // is cast to Switch_v2 before activation.
        if (!ShopManager.isItemVisible("smg1")) return;
        if (ItemAssets.getSelectedItemId() != null && playerTutsConfig.containsKey(ItemAssets.getSelectedItemId())) {
            String gunPickupEntity = ((String) playerTutsConfig.get(ItemAssets.getSelectedItemId())).split("\\|")[0];
            ((Switch_v2) LevelManager.namedEntities.get(gunPickupEntity)).activate();
            GameplayScreen.gameWorld.refresh();
        }
    }

    /**
     * Set by showWarehouseHint whenever it gets past the save-progress and debug checks.
     */
    public boolean armoryChecked;

    /**
     * Creates at most one overlay, and none if one already exists. The first hint needs the crate
     * unvisited and level (1,1) completed. The second needs rank 4 or higher, the rare crate
     * unvisited and the game running, and it highlights no words.
     */
    public void showWarehouseHint() {
        if (GameController.isSaveProgressEnabled) return;
        if (GameController.isDebugMode) return;
        armoryChecked = true;
        if (overlayScreen == null && !PlayerProgress.visitedCrate) {
            if(!com.taltavik.newgameproject.LevelManager.getLevelByArea(1,1).isCompleted()) return;
            overlayScreen = new TutorialFinger(10035
                    , new String[]{"upperPanel_GUI_Button.001"}
                    , new String[]{"A free crate has arrived at the WAREHOUSE, CLICK here to go to the WAREHOUSE."}
                    , new String[]{"WAREHOUSE", "CLICK"}
                    , new Color[]{Color.GREEN, Color.GREEN});
        } else if (overlayScreen == null && PlayerProgress.rank >= 4 && !PlayerProgress.visitedRareCrate) {
            if(!MenuScreen.gameRunning) return;
            overlayScreen = new TutorialFinger(10035
                    , new String[]{"upperPanel_GUI_Button.001"}
                    , new String[]{"A free crate has arrived at the WAREHOUSE, CLICK here to go to the WAREHOUSE."}
                    , new String[]{}
                    , new Color[]{});
        }
    }

    /**
     * The debug variant has three targets and messages and the normal one has five, with four
     * highlighted words in each.
     */
    public void showArmoryHint() {
        if (overlayScreen == null && !ShopManager.isItemVisible("smg4")) {
            if (GameController.isDebugMode) {
                overlayScreen = new TutorialFinger(10035
                        , new String[]{"GUI_MultiStateButton.009",
                        "GUI_MultiStateButton.057",
                        "ref.png",    //GO
                }
                        , new String[]{
                        " Click on BUILD NOW button to purchase this weapon.",
                        "press EQUIP button to equip the weapon.",
                        "Click GO to go into the available missions screen."
                }
                        , new String[]{"BUILD NOW", "SKIP", "EQUIP", "GO"}
                        , new Color[]{Color.GREEN, Color.GREEN, Color.GREEN, Color.GREEN});

            } else {
                overlayScreen = new TutorialFinger(10035
                        , new String[]{"GUI_MultiStateButton.009",
                        "GUI_MultiStateButton.009",
                        "GUI_MultiStateButton.009_PC",
                        "GUI_MultiStateButton.057",
                        "ref.png",    //GO
                }
                        , new String[]{
                        "This Armory has lots of cool weapons but lets start with SMG-1. \n Click on BUILD NOW to view its cost.",
                        "This gun will cost you 4000 cash. \n Click on BUILD NOW button to start building the weapon.",
                        "Ok Soldier, now the gun is being built by our local vendor which will take sometime. \nPress SKIP button to skip the building time and import the weapon right now with 10 gold.",
                        "Ok, the gun is here, press EQUIP button to equip the weapon.",
                        "Click GO to go into the available missions screen."
                }
                        , new String[]{"BUILD NOW", "SKIP", "EQUIP", "GO"}
                        , new Color[]{Color.GREEN, Color.GREEN, Color.GREEN, Color.GREEN});
            }
        }
        // Marks any existing overlay as showing, including one created before this call.
        if (overlayScreen!=null) overlayScreen.showingMessage = true;
        // Outside debug mode, if smg4 is already being built, the overlay is set to step 2 and
        // then advanced.
        if (!GameController.isDebugMode && GameScreen.overlayScreen != null && BuildQueue.isBuilding("smg4", 100)) {
            GameScreen.overlayScreen.setStep(2);
            GameScreen.overlayScreen.advance();
        }
    }

    @Override
    public void onMouseMoved(int touchX, int touchY) {
        super.onMouseMoved(touchX, touchY);
    }
}
