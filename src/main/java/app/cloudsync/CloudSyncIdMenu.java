/*
 * Shows a draggable text panel for loading cloud sync data by table ID. getInstance creates the
 * single instance on first use; until then the static render, onTap and onDrag calls do nothing.
 * Creating it pauses cloud sync, and a tap on the panel opens an input dialog whose entered text
 * goes to CloudSyncManager.retrieveRealUserData.
 */
package app.cloudsync;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import app.core2.GameController;
import app.core2.PlatformService2;
import app.core2.UiElement;

public class CloudSyncIdMenu {
    public UiElement panel;
    public static CloudSyncIdMenu instance = null;
    public final int syncId;

    public CloudSyncIdMenu(){
        // Nothing in this class clears the pause again.
        CloudSyncManager.syncPaused = true;
        syncId = CloudSyncManager.getRealUserDataTableId();
        panel = UiElement.createText(1, "Load Cloud Sync ID", 135f, GameController.getPlatformCode()-50, 270, 50);
        // A table ID of 0 means none is loaded, so the panel keeps the prompt text.
        if(syncId == 0) {
            panel.setText("Load Cloud Sync ID", 300f);
        } else {
            panel.setText("Cloud Sync ID Loaded: " + syncId, 410f);
        }
    }

    public static boolean isShowing(){
        return instance != null;
    }

    public static CloudSyncIdMenu getInstance() {
        if(instance == null) instance = new CloudSyncIdMenu();
        return instance;
    }

    public static void render(PolygonSpriteBatch spriteBatch) {
        if(instance == null) return;

        instance.panel.draw(spriteBatch);
    }

    public static boolean onTap(float x, float y) {
        if(instance == null) return false;

        if(instance.panel.contains(x, y)) {
            // One-element array passed to the dialog; the callback reads its first element when it
            // runs.
            final String[] input = new String[1];
            PlatformService2.showInputDialog("Enter Cloud Sync Table ID", new Runnable() {
                public void run() {
                    CloudSyncManager.retrieveRealUserData(input[0]);
                }
            }, input);
            return true;
        }
        return false;
    }

    public static void onDrag(float x, float y) {
        if(instance == null) return;
        instance.panel.setPosition(x, y);
    }
}
