package app.common;

import static org.junit.Assert.assertArrayEquals;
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

/** The stored values, id hashes, map streams and collections the game's jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class ValuesTest {

    @Before
    public void startGame() {
        GameStart.begin();
    }

    @Test
    public void prefsKeepPostponedWritesAndLocalKeysApart() {
        GameController.isNetworkFlagOn = true;
        PrefsStore.putString("coins", "5");
        assertTrue(PrefsStore.dirty);
        assertEquals("5", PrefsStore.getString("coins", "0")); // not flushed yet: from the cache
        PrefsStore.flushAndClear();
        GameController.isNetworkFlagOn = false;
        assertEquals("5", Gdx.app.getPreferences("com.taltavik.Strike_Squad").getString("coins"));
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
        bin.writeBytes(Compressor.compress("=====###=====\nname:plane\nx: 10\n=====***=====".getBytes(StandardCharsets.UTF_8)), true);
        ObjectList entities = LevelManager.createInstance().readEntityFiles(new String[] {"target/test-maps/level.map"}, new boolean[] {true});
        assertEquals(1, entities.size());
        KeyValueMap entity = (KeyValueMap) entities.get(0);
        assertEquals("plane", entity.get("name"));
        assertEquals("10", entity.get("x"));
        assertEquals("true", entity.get("isGUIEntity"));
    }

    @Test
    public void idsAreOneHashAndReadBack() {
        int id = PlatformService2.hashString("panel_enter"); // 31-multiplier hash overflows negative
        assertEquals(521348052, id);
        assertEquals(id, app.core2.PlatformService2.registerString("panel_enter"));
        assertEquals("panel_enter", PlatformService2.unhashString(id));
    }

    @Test
    public void collectionsGiveWhatCallersCast() {
        ObjectList<String> lines = new ObjectList<>();
        lines.add("a");
        lines.add("b");
        assertArrayEquals(new String[] {"a", "b"}, (String[]) lines.toArray());
        KeyValueMap<String, Object> map = new LinkedKeyValueMap<>();
        map.put("z", 1);
        map.put("a", null);
        assertArrayEquals(new Object[] {"z", "a"}, map.keys());
        assertEquals("d", map.getOrDefault("a", "d"));
        ObjectCursor<String> keys = map.keyIterator();
        while (keys.next()) if (keys.current().equals("z")) keys.remove();
        assertEquals(1, map.size());
    }
}
