/*
 * Lets a debug user move a marker entity and teleport the world to it. A key-down of 159 toggles
 * placement: it creates a KeyboardNudger at the player's position, adds it to the level's entities
 * and points the camera at it. Key 160, or a tap in the centre box, commits: it teleports to the
 * marker, refreshes every enemy and removes the marker again. While placement is active, key
 * events go to KeyboardNudger, and touches in fixed screen zones become key events.
 */
package app.debug;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.LevelManager;
import app.camera.CameraManager;
import app.common.ObjectCursor;
import app.game.EnemyEntity;
import app.screens3.GameplayScreen;

public class PlacementTool extends Glyph {

    public boolean disposing = false;

    public static PlacementTool instance;

    public static PlacementTool getInstance() {
        if (instance == null) {
            instance = new PlacementTool();
        }
        return instance;
    }

    /**
     * Static, so every instance shares the marker and the mode; placedObject keeps pointing at the
     * last marker after it is removed.
     */
    public static KeyboardNudger placedObject;
    public static boolean placementActive;

    @Override
    public void dispose() {
        if(disposing) return;
        disposing = true;
        super.dispose();
        disposing = false;
    }

    @Override
    public void onShow() {

    }

    @Override
    public void onDeactivate(String menuKey) {

    }

    @Override
    public void onEntityNamed(int worldID, String newName) {

    }

    @Override
    public void onDialogResult(int id, int buttonIndex, String[] checkboxes) {

    }

    @Override
    public void onBackPressed() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onActivate(String menuKey) {

    }

    @Override
    public void update() {

    }

    @Override
    public void renderDebug(PolygonSpriteBatch batch, float deltaTime) {

    }

    @Override
    public void renderOverlay(PolygonSpriteBatch batch) {

    }

    @Override
    public void renderModels(ModelBatch batch) {

    }

    @Override
    public void advance() {

    }

    /**
     * Does not reset placementActive; both callers have already set it false, one directly and one
     * through the toggle.
     */
    public final void clearPlacement() {
        LevelManager.getInstance().allEntities.remove(placedObject);
        CameraManager.setTargetEntity(GameplayScreen.gameWorld.getPlayer());
    }

    public final void commitPlacement() {
        // Enemy animation and collision are updated right after the teleport, before the marker is
        // removed and the camera returns to the player.
        GameplayScreen.gameWorld.teleportTo(placedObject.position);
        placementActive = false;
        ObjectCursor eC = GameplayScreen.gameWorld.getEnemies().iterator();
        while(eC.next()){
            EnemyEntity e = (EnemyEntity) eC.current();
            e.animation.update();
            e.collision.update();
        }
        clearPlacement();
    }

    @Override
    public void onTouchDown(int x, int y, int pointer) {
        // Coordinates are fixed pixels, not fractions of the screen. A tap in the centre box also
        // matches the last branch below, but commitPlacement has cleared placementActive by then,
        // so that onKeyDown(115) call forwards nothing.
        if (placementActive && x > 350 && x < 450 && y > 200 && y < 280) {
            commitPlacement();
        }
        // screen edges act as direction keys
        if (x < 100 && y > 200 && y < 280) {
            this.onKeyDown(116, 1);
        }
        else if (x > 700 && y > 200 && y < 280) {
            this.onKeyDown(117, 1);
        }
        else if (x > 350 && x < 450 && y < 100) {
            this.onKeyDown(114, 1);
        }
        else if (x > 350 && x < 450 && y > 100 ) {
            this.onKeyDown(115, 1);
        }
    }

    @Override
    public void onTouchDragged(int x, int y, int pointer) {

    }

    @Override
    public void onTouchUp(int x, int y, int pointer) {
        // Every touch release sends key-up for all four codes, wherever it lands, so no key stays
        // held.
        this.onKeyUp(116, 1);
        this.onKeyUp(117, 1);
        this.onKeyUp(114, 1);
        this.onKeyUp(115, 1);
    }

    @Override
    public void onKeyPressed(int keyCode, int scanCode) {

    }

    @Override
    public void onKeyDown(int keyCode, int scanCode) {
        // toggle placement mode
        if (keyCode == 159) {
            placementActive = !placementActive;
            if (placementActive) {
                placedObject = new KeyboardNudger(
                        GameplayScreen.gameWorld.getPlayer().position.coordX,
                        GameplayScreen.gameWorld.getPlayer().position.coordY);
                LevelManager.getInstance().allEntities.add(placedObject);
                CameraManager.setTargetEntity(placedObject);
            } else {
                clearPlacement();
            }
        }
        // Checked after the toggle, so the key that just enabled placement is also forwarded to
        // KeyboardNudger below.
        if(placementActive && keyCode == 160){
            commitPlacement();
        }
        if(placementActive){
            KeyboardNudger.onKeyPressed(keyCode);
        }
    }

    @Override
    public void onKeyUp(int keyCode, int scanCode) {
        if(placementActive)
            KeyboardNudger.onKeyReleased(keyCode);
    }
}
