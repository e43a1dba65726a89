/*
 * Lets a debug user pick an entity by touch, drag it, delete it or spawn a copy. onTouchDown
 * converts the touch through DebugManager, tests the entities registered in that spatial grid cell
 * and selects the first hit. onTouchDragged updates dragX and dragY, and each update() moves the
 * selected entity there until onTouchUp releases it. Selection state lives in static fields that
 * getInstance initialises, so getInstance must have run before onTouchDown is called.
 */
package app.debug;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GeometryUtil;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.ScalableRect;
import app.camera.CameraManager;
import app.common.KeyValueMap;
import app.common.ObjectList;

public class SelectionTool extends Glyph {

    public static SelectionTool instance;

    public static SelectionTool getInstance() {
        if (instance == null) {
            instance = new SelectionTool();
            selectedEntities = new ObjectList();
            selectedEntity = null;
            // The box is centred: with screenWidth 800 and screenHeight 480 and the 100 by
            // 100 default, it starts at (350, 190). Because boxWidth and boxHeight are read here,
            // changing them later does not move the box.
            selectionBox = new ScalableRect(GameManager.screenWidth / 2 - boxWidth / 2,
                    GameManager.screenHeight / 2 - boxHeight / 2, boxWidth, boxHeight);
        }
        return instance;
    }

    /**
     * selectedEntity is the one being dragged; selectedEntities holds every hit from the last
     * touch that reached the test.
     */
    public static GameEntity selectedEntity;
    public static ObjectList selectedEntities;
    public static int boxWidth = 100;
    public static int boxHeight = 100;
    public static ScalableRect selectionBox;
    public boolean disposing = false;
    /**
     * Target position, in converted coordinates, that update() copies onto the selected entity.
     */
    public float dragX, dragY;


    @Override
    public void onShow() {

    }

    @Override
    public void onDeactivate(String menuKey) {
        selectedEntity = null;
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
        if(selectedEntity == null){
            return;
        }
        // An entity flagged for removal is dropped from the selection instead of being moved.
        if(selectedEntity.shouldRemove()){
            selectedEntity = null;
            return;
        }

        selectedEntity.position.coordX = dragX;
        selectedEntity.position.coordY = dragY;
        // An entity with a gameObject also gets its animation refreshed and its skeleton's root
        // bone scaled to the entity's scale. Any failure there is logged rather than thrown, so
        // dragging continues.
        if ( selectedEntity.gameObject != null) {

            try {
                selectedEntity.gameObject.animation.update();
                selectedEntity.gameObject.animation.platformObject.skeleton.getRootBone().setScale(selectedEntity.getScaleX(), selectedEntity.getScaleY());
            } catch (Exception e) {
                DebugManager.logInfo("Error in Debug");
            }

        }
    }

    @Override
    public void renderDebug(PolygonSpriteBatch batch, float deltaTime) {

    }

    @Override
    public void renderOverlay(PolygonSpriteBatch batch) {
        if (selectedEntity != null) {
            DebugOverlay.logDebugTiming("selectedEntity", selectedEntity);
        }
    }

    @Override
    public void renderModels(ModelBatch batch) {

    }

    @Override
    public void advance() {

    }

    @Override
    public void dispose() {
        if(disposing) return;
        disposing = true;
        super.dispose();
        disposing = false;
    }

    @Override
    public void onTouchDown(int x, int y, int pointer) {
        if (LevelManager.getInstance() == null || !CameraManager.isRunning()) {
            return;
        }
        // The hit list is cleared even when this touch selects nothing; in that case the previous
        // selectedEntity is kept.
        selectedEntities.clear();
        float touchX = DebugManager.toScreenX(x);
        float touchY = DebugManager.toScreenY(y);

        // Only entities registered in the one grid cell containing the point are tested, and ID
        // 9000 is always skipped.
        int spatialIndex = LevelManager.getInstance().spatialGrid.getCellIndex(touchX, touchY);
        KeyValueMap map = LevelManager.getInstance().spatialGrid.getCell(spatialIndex).getEntities();

        Object[] keys = map.keys();
        for (Object o : keys) {
            GameEntity gameEntity = (GameEntity) map.get((Integer) o);
            if(gameEntity.ID != 9000 && GeometryUtil.isPointInside(gameEntity, touchX, touchY)) {
                selectedEntities.add(gameEntity);
            }

        }
        if (selectedEntities.size() == 0) {
            return;
        }
        if(selectedEntity != null){
            selectedEntity.isSelected = false;
        }
        // With several hits, the first in the map's key order wins; the others are only logged.
        selectedEntity = (GameEntity) selectedEntities.get(0);
        selectedEntity.isSelected = true;
        // The drag target starts at the touch point, so the entity jumps there on the next
        // update().
        dragX = DebugManager.toScreenX(x);
        dragY = DebugManager.toScreenY(y);

        for (int i = 0; i < selectedEntities.size(); i++) {
            DebugManager.logInfo("Selected: " + ((GameEntity)selectedEntities.get(i)).name + " " + selectedEntities.get(i));
        }
    }

    @Override
    public void onTouchDragged(int x, int y, int pointer) {
        if (LevelManager.getInstance() == null || !CameraManager.isRunning()) {
            return;
        }
        dragX = DebugManager.toScreenX(x);
        dragY = DebugManager.toScreenY(y);
    }

    @Override
    public void onTouchUp(int x, int y, int pointer) {
        // Release logs the final position and ends the drag; the entity stays where update() last
        // put it.
        if(selectedEntity != null){
            DebugManager.logInfo(selectedEntity + " released at: "+selectedEntity.position);
            selectedEntity.isSelected = false;
        }
        selectedEntity = null;
    }

    @Override
    public void onKeyPressed(int keyCode, int scanCode) {

    }

    @Override
    public void onKeyDown(int keyCode, int scanCode) {

    }

    @Override
    public void onKeyUp(int keyCode, int scanCode) {
        // remove the selected entity
        if(keyCode == 177){
            if(selectedEntity!=null){
                selectedEntity.isSelected = false;
                // Removal is only flagged on the entity, and clearing the selection means the next
                // update() has nothing to move.
                selectedEntity.setRemove(true);
                selectedEntity = null;
            }

        }
        // spawn a copy of the selected entity at the cursor
        if(keyCode == 153 && selectedEntity != null){
            // showFloatingText spawns an object named after selectedEntity.name with its last four
            // characters dropped and five digits from the middle of the current millisecond time
            // appended, so the name needs at least four characters.
            DebugText.showFloatingText(0, 0, selectedEntity.name);
        }
    }
}
