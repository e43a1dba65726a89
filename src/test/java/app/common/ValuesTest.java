package app.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import codec.Compressor;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessFiles;
import com.badlogic.gdx.files.FileHandle;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.newgameproject.GameController;
import java.nio.charset.StandardCharsets;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import testsupport.GameStart;

/** The stored values and map streams the game's jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class ValuesTest {

    @Before
    public void startGame() {
        GameStart.begin();
    }

    @Test
    public void prefsKeepPostponedWritesAndLocalKeysApart() {
        // With the network flag on, the write stays in the cache and the store is marked dirty.
        GameController.isNetworkFlagOn = true;
        PrefsStore.putString("coins", "5");
        assertTrue(PrefsStore.dirty);
        assertEquals("5", PrefsStore.getString("coins", "0")); // not flushed yet: from the cache
        PrefsStore.flushAndClear();
        GameController.isNetworkFlagOn = false;
        // After the flush the value is in the underlying preferences file.
        assertEquals("5", Gdx.app.getPreferences("com.taltavik.Strike_Squad").getString("coins"));
        // Local keys are kept in the cache only and never reach the preferences file.
        PrefsStore.localKeys.add("device");
        PrefsStore.putString("device", "a");
        assertEquals("a", PrefsStore.getString("device", ""));
        assertEquals("", PrefsStore.prefs.getString("device", ""));
    }

    @Test
    public void binMapIsReadWhenNoTextMapExists() throws Exception {
        Gdx.files = new HeadlessFiles(); // the desktop's files: internal paths lie under the working directory
        FileHandle bin = Gdx.files.local("target/test-maps/level.bin");
        bin.writeBytes(new byte[15], false); // header, skipped
        // The compressed body is a text map with one entity block between the two marker lines.
        bin.writeBytes(Compressor.compress("=====###=====\nname:plane\nx: 10\n=====***=====".getBytes(StandardCharsets.UTF_8)), true);
        // Only level.bin exists, so asking for level.map reads the bin file; the true flag makes
        // the entity a GUI entity.
        ObjectList entities = LevelManager.createInstance().readEntityFiles(new String[] {"target/test-maps/level.map"}, new boolean[] {true});
        assertEquals(1, entities.size());
        KeyValueMap entity = (KeyValueMap) entities.get(0);
        assertEquals("plane", entity.get("name"));
        assertEquals("10", entity.get("x"));
        assertEquals("true", entity.get("isGUIEntity"));
    }
}
