package app.quaviren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.config.AppInitConfig;
import com.badlogic.gdx.Gdx;
import com.taltavik.newgameproject.android.AndroidLauncher;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import testsupport.GameStart;
import testsupport.LocalServer;

/** A bundle is looked up on the server, downloaded, checked against its MD5 and unzipped. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class QuaviRenManagerTest {
    /**
     * Serves the replies put in its map and records each request path.
     */
    @Rule
    public final LocalServer server = new LocalServer();
    AndroidLauncher launcher;
    byte[] zip;

    @Before
    public void start() throws Exception {
        launcher = GameStart.begin();
        // The game asks this path for the bundle's info.
        AppInitConfig.remoteAssetsUrl = server.url("/info");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // A one-entry zip; that entry's path is checked after extraction.
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            out.putNextEntry(new ZipEntry("maps/level1/level.map"));
            out.write("map".getBytes());
        }
        zip = bytes.toByteArray();
        server.replies.put("/level1.zip", zip);
    }

    void info(String md5) {
        // Info JSON: the zip's url, the given MD5 and the zip's length in bytes.
        server.reply("/info", "{\"url\":\"" + server.url("/level1.zip") + "\",\"checksum\":\"" + md5 + "\",\"filesize\":" + zip.length + "}");
    }

    @Test
    public void bundleIsDownloadedCheckedAndUnzipped() throws Exception {
        // MD5 as 32 lowercase hex digits, zero-padded; BigInteger(1, ...) keeps the value
        // positive.
        info(String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(zip))));
        QuaviRenManager.preloadBundle("maps/level1", true, false);
        // The bundle name is sent with ".zip" appended.
        assertTrue(server.requests.get(0).contains("bundleName=maps/level1.zip"));
        assertEquals("map", Gdx.files.local("assets_bundles_extracted/maps/level1/level.map").readString());
        // The extracted flag is set on the game thread, so its queued runnables must run first.
        for (Runnable onGameThread : launcher.getRunnables()) onGameThread.run();
        assertTrue(QuaviRenManager.isExtracted("maps_level1"));
    }

    @Test
    public void bundleWhoseMd5DoesNotMatchIsNotUnzipped() throws Exception {
        // 32 well-formed hex digits that don't match the zip's MD5.
        info("0123456789abcdef0123456789abcdef");
        QuaviRenManager.preloadBundle("maps/level1", true, false);
        assertFalse(Gdx.files.local("assets_bundles_extracted/maps/level1/level.map").exists());
        assertFalse(QuaviRenManager.isExtracted("maps_level1"));
    }
}
