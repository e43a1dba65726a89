package app.cloudsync;

import static org.junit.Assert.assertEquals;

import app.common.KeyValueMap;
import app.core2.Bitmap2;
import app.core2.GameController;
import app.core2.SpriteFont;
import app.core2.ViewOffset;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.JsonReader;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import testsupport.GameStart;

@RunWith(RobolectricTestRunner.class)
public class CloudSyncConflictViewTest {
    /** A save conflict whose rows name bones draws each row at its bone's scale, not at its position. */
    @Test
    public void boneRowIsDrawnAtTheBoneScale() {
        showConflictAndDraw("[{\"key\":\"B\",\"bone\":\"c1info1\",\"font\":\"font\"}]");
        SpriteFont font = (SpriteFont) ((CloudSyncConflictView) GameController.activeScene).fontCache.get("font");
        Bitmap2 glyph = ((ViewOffset) font.glyphs.get("B")).renderer;
        assertEquals(glyph.scale, glyph.sprite.getScaleX(), 0.001f);
    }

    /** Rows without bones draw the device name and each info row at their bones' scale, not at the panel's position. */
    @Test
    public void infoRowsAreDrawnAtTheBoneScale() {
        showConflictAndDraw("[{\"key\":\"Device Model:\",\"value\":\"A\"},{\"key\":\"B\",\"value\":\"B\"}]");
        SpriteFont font = ((CloudSyncConflictView) GameController.activeScene).defaultFont;
        for (String name : new String[] {"A", "B"}) {
            Bitmap2 glyph = ((ViewOffset) font.glyphs.get(name)).renderer;
            assertEquals(name, glyph.scale, glyph.sprite.getScaleX(), 0.001f);
        }
    }

    /** Starts the game, shows the save conflict with these current rows and draws one frame. */
    private static void showConflictAndDraw(String currentData) {
        GameStart.begin();
        // The first frame runs the queued setup of the shared draw state.
        GameController.runPendingTasks();
        KeyValueMap event = new KeyValueMap();
        event.put("json", new JsonReader().parse("{\"status\":\"multipleDevicesDetected\",\"playerInfo\":{\"currentData\":"
                + currentData + ",\"cloudData\":[]}}"));
        event.put("sendPrefsInfo", new SyncParams());
        GameController.switchScene(13, event);
        PolygonSpriteBatch batch = new PolygonSpriteBatch();
        batch.begin();
        GameController.drawFrame(batch);
        batch.end();
    }
}
