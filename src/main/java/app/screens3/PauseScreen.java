/*
 * Runs the game world as screen 524, sending input through InputManager, drawing a pause button at
 * the top, and opening a "PAUSED" dialog on back, resume or a tap of that button.
 * `captureResumeState` must be called first: it stores the current screen id and the selected item
 * id, then switches to 524. On entry the stored item id is turned into a gun, which is equipped
 * and made active. Dialog button 1 pops EventQueue2 and returns to the stored screen, and
 * `advance` writes the item id back.
 */
package app.screens3;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import app.currency.EventQueue2;
import app.currency.GameScreen;
import app.currency.ItemAssets;
import app.booster.BoosterManager;
import app.gun.Gun;
import app.store.GunWeapon;
import app.game.GadgetManager;
import app.input.InputManager;
import app.common.PlatformService2;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameSprite;
import com.taltavik.newgameproject.AnimationNames;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.GameController;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.platform.Bitmap;

public class PauseScreen extends GameScreen {


    /**
     * Created in `onEnterScreen` and freed only by `releaseStatics`; `draw` and `onTouchUp` use it
     * without a null check, so they rely on `onEnterScreen` having run.
     */
    public static GameSprite pauseButton;
    public boolean inUpdate=false;
    public static int returnScreenId;
    /**
     * Remains null until `captureResumeState` runs, and `createWeapon` receives it as given.
     */
    public static String stateKey =null;

    public PauseScreen() {
        super(524);
        InputManager.setListener(GameplayScreen.gameWorld.getWorld(),GameplayScreen.gameWorld.getWorld().playerId);
    }
    public static void releaseStatics() {
        if (pauseButton != null) {
            pauseButton.dispose2();
        }
        pauseButton=null;
    }
    public static void captureResumeState() {
        // Read before `resetGameView(524)`, so it records the screen that asked to pause.
        returnScreenId = GameManager.currentCanvas.screenId;
        stateKey = ItemAssets.getSelectedItemId();
        GameController.resetGameView(524);
    }
    @Override
    public void onBackPressed() {
        showPauseMenu();
    }
    @Override
    public void draw(PolygonSpriteBatch polygonSpriteBatch) {
        // Drawn in order world, then input overlays, then the pause button on top.
        super.draw(polygonSpriteBatch);
        InputManager.drawAll(polygonSpriteBatch);
        pauseButton.draw(polygonSpriteBatch);
    }

    @Override
    public void onResume() {
        showPauseMenu();
    }

    @Override
    public void onTouchDown(int x,int y,int p) {
        super.onTouchDown(x,y, p);
        InputManager.onTouchDown(x,y,p);
    }

    @Override
    public void onTouchDragged(int x, int y, int p) {
        super.onTouchDragged(x,y, p);
        InputManager.onTouchDragged(x,y,p);
    }

    @Override
    public void onTouchUp(int x, int y, int p) {
        super.onTouchUp( x, y, p);
        InputManager.onTouchUp(x,y,p);

        // The pause button is checked only after InputManager has received the same touch-up.
        if (pauseButton.containsPoint(y,p)){
            showPauseMenu();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Music and sounds stop while paused; `showPauseMenu` resumes the track when it opens the
        // dialog.
        MusicManager.stopTrack();
        SoundManager.pauseAll();
    }
    @Override
    public void onDialogResult(int actionID, int buttonId, String[] textInput) {


        // 2022 is the id used by `showPauseMenu`; only button 1 acts, and any other result leaves
        // play going.
        if (actionID == 2022 ){
            if (buttonId == 1){
                EventQueue2.pop();
                returnToSavedScreen();
            }
        }

    }

    @Override
    public void initGame() {
        // The scales are loaded before `baseScreen` is built.
        AnimationIds.loadTutorialScales("Configs/GameObjects/Scales.csv");
        this.baseScreen = new TabButton(2012,  ((AnimationNames.Lookup) null).lookup(screenId), this);
    }
    @Override
    public void onEnterScreen() {
        super.onEnterScreen();
        BoosterManager.init();
        Gun gun = GunWeapon.createWeapon(stateKey);
        GunWeapon.playWeaponSfx(gun.gunName);
        // Only level-two guns load the extra icons for their particle and impact.
        if (gun.level == Gun.LEVEL_TWO) {
            GadgetManager.loadIcons(gun.gunId, gun.particleName, gun.impactName);
        }
        InputManager.reset(false);
        // The listener is registered again after the InputManager reset, on the same world and
        // player as in the constructor.
        InputManager.setListener(GameplayScreen.gameWorld.getWorld(),GameplayScreen.gameWorld.getWorld().playerId);

        // The gun is equipped first and then made the active object in the same world.
        GadgetManager.equipObject(gun, GameplayScreen.gameWorld.getWorld());
        GadgetManager.setActiveObject(gun, GameplayScreen.gameWorld.getWorld());

        Bitmap img = new Bitmap("Images/GUI/GamePlayView/HUD/pause.png");
        // The button's x is half of GameManager.screenWidth and its y is half the image height,
        // so it sits centred along the top edge.
        pauseButton = GameSprite.createImage(
                111,
                (GameManager.screenWidth /2),  (img.getHeight() / 2), img);
    }

    @Override
    public void advance() {
        super.advance();
        // Runs after the base advance and restores the item id saved by `captureResumeState`.
        ItemAssets.setSelectedItemId(stateKey);
    }

    @Override
    public void updateScene() {
        InputManager.tickAll();
    }

    @Override
    public void releaseResources() {
        // `inUpdate` keeps a nested call from releasing twice.
        if(inUpdate)
            return;
        this.inUpdate = true;
        super.releaseResources();
        this.inUpdate = false;
    }

    public final void showPauseMenu() {
        // Returns while any layer is open, so repeated presses don't stack dialogs.
        if (getLayers().size() > 0){
            return;
        }
        MusicManager.resumeTrack();
        SoundManager.updateAll();
        PlatformService2.createDialogWithButtons(2022, "PAUSED", "PAUSED GAME", new String[]{
              "Resume", " Exit",  }, new String[0]);
    }
    @Override
    public void onKeyDown(int i, int i2) {
        super.onKeyDown(i, i2);
        InputManager.keyDown(i,i2);
    }

    @Override
    public void onKeyUp(int i, int i2) {
        super.onKeyUp(i, i2);
        InputManager.keyUp(i,i2);
    }

    public void returnToSavedScreen() {
        GameController.resetGameView(returnScreenId);
    }
}
