/*
 * Draws debug lines that show how level entities relate to each other. onActivate and onDeactivate
 * switch the static relationsVisible flag. While the glyph is enabled and that flag is set,
 * renderDebug asks every entity in LevelManager's list to draw its relations relative to the
 * camera position. Each Switch_v2 also draws its connection, and a four-entry colour legend is
 * drawn on top.
 */
package app.debug;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.platform.Bitmap;

public class RelationOverlay extends Glyph {

    public static RelationOverlay instance;

    /**
     * Static, so every instance shares it; constructing a RelationOverlay resets it to false.
     */
    public static boolean relationsVisible;

    public RelationOverlay() {
        relationsVisible = false;
    }

    public static RelationOverlay getInstance() {
        if (instance == null) {
            instance = new RelationOverlay();
        }
        return instance;
    }

    /**
     * Set only while dispose() runs, so a nested dispose() reached through super.dispose() returns
     * at once.
     */
    public boolean rendering = false;
    @Override
    public void dispose() {
        if(rendering) return;
        rendering = true;
        super.dispose();
        rendering = false;
    }

    @Override
    public void onShow() {}
    @Override
    public void onDeactivate(String menuKey) {
        relationsVisible = false;
    }
    @Override
    public void onEntityNamed(int worldID, String newName) {}
    @Override
    public void onDialogResult(int id, int buttonIndex, String[] checkboxes) {}
    @Override
    public void onBackPressed() {}
    @Override
    public void onResume() {}
    @Override
    public void onActivate(String menuKey) {
        // Activating the menu turns the drawing on; deactivating turns it off again.
        relationsVisible = true;
    }

    @Override
    public void update() {}

    @Override
    public void renderDebug(PolygonSpriteBatch batch, float deltaTime) {
        if(!enabled){
            return;
        }

        // LevelManager.getInstance() is looked up on every use. Every element of allEntities must
        // be a GameEntity, or the cast below throws ClassCastException.
        if(relationsVisible && LevelManager.getInstance() != null && LevelManager.getInstance().allEntities!= null ){
            for (int i = 0; i < LevelManager.getInstance().allEntities.size(); i++) {
                GameEntity mnEntity =(GameEntity) LevelManager.getInstance().allEntities.get(i);
                // showRelations runs for every entity, switches included; a switch then also draws
                // its connection over that.
                mnEntity.showRelations(batch, LevelManager.getInstance().cameraPosition);
                if(mnEntity instanceof Switch_v2){
                    ((Switch_v2) mnEntity).paintConnection(batch, LevelManager.getInstance().cameraPosition);
                }
            }

            // The legend is placed as fractions of screenWidth and screenHeight, so on an 800
            // by 480 screen "Child" lands at (480, 14.4).
            Bitmap.drawColoredText(batch, "Child", GameManager.screenWidth * 0.6f, GameManager.screenHeight * 0.03f, 255,165,0, 255 );
            Bitmap.drawColoredText(batch, "Parent", GameManager.screenWidth * 0.72f, GameManager.screenHeight * 0.03f, 0,255,0, 255 );
            Bitmap.drawColoredText(batch, "Switch", GameManager.screenWidth * 0.6f, GameManager.screenHeight * 0.1f, 0,255,255, 255 );
            Bitmap.drawColoredText(batch, "Actor", GameManager.screenWidth * 0.72f, GameManager.screenHeight * 0.1f, 0,153,255, 255 );

        }
    }

    @Override
    public void renderOverlay(PolygonSpriteBatch batch) {}

    @Override
    public void renderModels(ModelBatch batch) { }

    @Override
    public void onTouchDown(int x, int y, int pointer) {
    }

    @Override
    public void onTouchDragged(int x, int y, int pointer) {
    }

    @Override
    public void onTouchUp(int x, int y, int pointer) {
    }

    @Override
    public void advance() {

    }


    @Override
    public void onKeyPressed(int keyCode, int scanCode) {

    }

    @Override
    public void onKeyDown(int keyCode, int scanCode) {

    }

    @Override
    public void onKeyUp(int keyCode, int scanCode) {

    }

}
