/*
 * A level-select screen that hands its shared lists of area entities and EnergyGate boss nodes to
 * the scene manager on load and routes input to them. Loading points the camera at the area of the
 * last unlocked level and sets selectedLevel from it. Scroll events step selectedLevel within 0 to
 * 9 and move the camera. A touch release that moved less than 3 pixels horizontally from its press
 * is tested against the areas, then the boss nodes, and only the first hit is tapped.
 */
package levelselect;

import app.camera.CameraManager;
import app.common.ObjectCursor;
import app.common.ObjectList;
import app.currency.EnergyGate;
import app.currency.GameScreen;
import app.scene.GameScreenBase;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GeometryUtil;
import com.taltavik.newgameproject.LevelManager;

/**
 * areas and bossNodes are static and shared. The constructor and initLevelSelect replace them, and
 * unloadLevelSelect nulls them. load and onTouchUp need them non-null.
 */
public class LevelSelectScreen extends GameScreenBase {
    public static ObjectList areas;
    public static ObjectList bossNodes;
    public boolean isUpdating = false;
    public static int selectedLevel;
    public int touchX;



    public LevelSelectScreen(int id, String []allSceneFiles,GameScreen game){
        super(id,allSceneFiles,game);
        areas = new ObjectList();
        bossNodes = new ObjectList();
    }

    public static void unloadLevelSelect() {
        // Each non-null entry is deallocated before the lists are cleared and dropped. A
        // BaseEntity also releases its LevelNode.
        if (areas != null) {
            for (int i = 0; i < areas.size(); i++) {
                if (areas.get(i) != null) {
                    ((BaseEntity) areas.get(i))._deallocateClass();
                }
            }
            areas.clear();
        }
        areas = null;

        if (bossNodes != null) {
            for (int i = 0; i < bossNodes.size(); i++) {
                if (bossNodes.get(i) != null) {
                    ((EnergyGate) bossNodes.get(i))._deallocateClass();
                }
            }
            bossNodes.clear();
        }
        bossNodes = null;
    }

    public static void initLevelSelect() {
        areas = new ObjectList();
        bossNodes = new ObjectList();
    }

    public void updateSelectedLevel() {
        // The last unlocked level's name is parsed as an int area number, so a non-numeric name
        // throws NumberFormatException.
        CameraManager.notifyArea(Integer.parseInt(LevelManager.getLevelName(LevelManager.getLastLevelUnlocked())), false);
        selectedLevel = Integer.parseInt(LevelManager.getLevelName(LevelManager.getLastLevelUnlocked()));
    }

    @Override
    public void dispose() {
        // isUpdating makes a re-entrant dispose call during super.dispose return at once.
        if (isUpdating) {
            return;
        }
        isUpdating = true;
        super.dispose();
        isUpdating = false;
    }

    @Override
    public void onScrollEvent(int cycleDirection, int value) {
        // Scrolling is ignored while an overlay screen is shown.
        if (GameScreen.overlayScreen != null) {
            return;
        }
        // 118 steps forward and any other value steps back, clamped to 0 through 9; e.g. at 9 a
        // forward scroll leaves 9.
        if (118 == cycleDirection) {
            if (selectedLevel < 9) {
                selectedLevel++;
            }
        } else {
            if (selectedLevel > 0) {
                selectedLevel--;
            }
        }
        // The camera moves only for 1 through 9, so stepping down to 0 changes selectedLevel
        // without moving the camera.
        if (selectedLevel <= 9 && selectedLevel > 0) {

            CameraManager.notifyArea(selectedLevel, false);
        }
    }

    @Override
    public void load() {
        super.load();
        CameraManager.notifyArea(selectedLevel = Integer.parseInt(LevelManager.getLevelName(LevelManager.getLastLevelUnlocked())), true);
        if (game.sceneManager != null) {
            game.sceneManager.addAll(areas);
        }

        // Boss nodes are copied into a fresh list before being added, while areas are passed as
        // the shared list itself.
        ObjectList nodes = new ObjectList();
        for (ObjectCursor cursor = bossNodes.iterator(); cursor.next(); ) {
            nodes.add(cursor.current());
        }
        if (game.sceneManager != null) {
            game.sceneManager.addAll(nodes);
        }
    }

    @Override
    public void draw(PolygonSpriteBatch polyBatch) {
        super.draw(polyBatch);
    }

    @Override
    public void onTouchDown(int pointerId, int xScreen, int yScreen) {
        super.onTouchDown(pointerId,xScreen,yScreen);
        // Remembers where the press started so that onTouchUp can tell a tap from a horizontal
        // drag.
        touchX = xScreen;
    }

    @Override
    public void onTouchDragged(int pointerId, int xScreen, int yScreen) {

    }

    @Override
    public boolean onTouchUp(int pointerId, int xScreen, int yScreen) {
        // Areas are tested only when the base class reports the release unhandled. The method
        // returns true only when an area or boss node takes the tap.
        if(!super.onTouchUp(pointerId, xScreen,yScreen)) {
            // A tap needs no overlay object and under 3 pixels of horizontal travel: a press at x
            // 200 released at 202 counts, at 203 it does not. Vertical travel is not checked.
            if (com.taltavik.gamemanager.LevelManager.overlayObject == null && Math.abs(touchX - xScreen) < 3) {
                // Areas are tested before boss nodes, and the first one containing the point takes
                // the tap.
                for (int i = 0; i < areas.size(); i++) {
                    BaseEntity b = (BaseEntity) areas.get(i);
                    if (b.containsPoint(GeometryUtil.screenToWorldX(xScreen), GeometryUtil.screenToWorldY(yScreen))) {
                        b.onTapped(pointerId, xScreen, yScreen);
                        return true;
                    }
                }
                for (int i = 0; i < bossNodes.size(); i++) {
                    EnergyGate boss = (EnergyGate) bossNodes.get(i);
                    if (boss.containsPoint(GeometryUtil.screenToWorldX(xScreen), GeometryUtil.screenToWorldY(yScreen))) {
                        boss.onTapped(pointerId, xScreen, yScreen);
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
