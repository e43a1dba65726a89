/*
 * Checks the recorder's upload and config handling against a local server. start sets the launch
 * count to 2 and writes two recordings into recorderData, one named for launch 1 and one for
 * launch 2. upload schedules the upload worker, waits for its request and checks that the body
 * held both files. The server's uploadedFiles reply decides what is deleted. The last two tests
 * feed a remote_config through serverFeedback and applyOnlineConfig to turn the recorder on or
 * off.
 */
package recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.remoteconfig.RecorderConfig;
import com.taltavik.newgameproject.android.AndroidLauncher;
import com.taltavik.riextensions.GameContext;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import testsupport.GameStart;
import testsupport.LocalServer;

/**
 * The server's config turns the recorder on; recordings are uploaded by the worker, and those of
 * earlier launches that the server took are deleted.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class RecordingUploadTest {
    @Rule
    public final LocalServer server = new LocalServer();
    File earlier, current;

    @Before
    public void start() throws Exception {
        AndroidLauncher launcher = GameStart.begin();
        RecorderConfig.recordingUrl = server.url("/rec");
        // The current launch is 2; the third dash-separated field of each file name is the launch
        // it came from, 1 for earlier and 2 for current.
        GameContext.launchCount = 2;
        File dir = new File(launcher.getFilesDir(), "recorderData");
        dir.mkdirs();
        earlier = new File(dir, "NA-2026_01_01-1-1-indexed-1_0.txt");
        current = new File(dir, "NA-2026_01_01-2-0-buffered-1_0.txt");
        Files.writeString(earlier.toPath(), "frames of launch 1");
        Files.writeString(current.toPath(), "frames of launch 2");
    }

    void upload() throws Exception {
        RecorderController.scheduleUpload(true);
        GameStart.waitFor(() -> server.requests.size() > 0);
        // Lets the worker finish handling the reply, which is what deletes files, before the test
        // looks at them.
        Thread.sleep(200);
        String body = server.requests.get(0);
        assertTrue(body.contains("frames of launch 1") && body.contains("frames of launch 2"));
    }

    @Test
    public void uploadedRecordingsOfEarlierLaunchesAreDeleted() throws Exception {
        // The server confirms both files, each name prefixed with "recording-"; only the earlier
        // launch's file is expected to go.
        server.reply("/rec", "{\"uploadedFiles\":[\"recording-" + earlier.getName() + "\",\"recording-" + current.getName() + "\"]}");
        upload();
        assertFalse(earlier.exists());
        assertTrue(current.exists());
    }

    @Test
    public void recordingsStayWhenTheServerRefuses() throws Exception {
        // A reply without uploadedFiles must leave every file in place.
        server.reply("/rec", "{\"error\":\"full\"}");
        upload();
        assertTrue(earlier.exists() && current.exists());
    }

    @Test
    public void recordingsAreNamedByTheCountryFoundOnAnEarlierLaunch() throws Exception {
        RecorderController.initialize();
        // The country is set before runInit, and the saved file is expected to start with DE-.
        GameContext.setCountry("DE");
        GameContext.runInit();
        RecorderController.serializeAndSave(false);
        // Waits until a file with the DE- prefix appears in the same folder.
        assertTrue(GameStart.waitFor(() -> current.getParentFile().list((d, n) -> n.startsWith("DE-")).length > 0));
    }

    @Test
    public void theServerConfigTurnsTheRecorderOn() throws Exception {
        app.core2.GameController.setPaused(true); // the game has run its first frame
        RemoteConfigManager.setListener(state -> {});
        // Cleared so the wait below sees the recorder build a new store once the config turns it
        // on.
        RecorderController.containerStore = null;
        JSONObject recorder = new JSONObject().put("enabled", "true").put("recording_config", new JSONObject().put("url", server.url("/rec2")));
        // The recorder config travels as a JSON string inside params, not as a nested object.
        GameContext.serverFeedback = new JSONObject().put("remote_config", new JSONObject().put("params", new JSONObject().put("ri_recorder_config", recorder.toString())));
        RemoteConfigManager.applyOnlineConfig();
        assertEquals(server.url("/rec2"), RecorderConfig.recordingUrl);
        assertTrue(GameStart.waitFor(() -> RecorderController.containerStore != null));
    }

    @Test
    public void whatWasRecordedIsSavedWhenTheServerConfigTurnsTheRecorderOff() throws Exception {
        app.core2.GameController.setPaused(true);
        RemoteConfigManager.setListener(state -> {});
        RecorderController.initialize();
        RecorderController.startSession();
        JSONObject recorder = new JSONObject().put("enabled", "false");
        GameContext.serverFeedback = new JSONObject().put("remote_config", new JSONObject().put("params", new JSONObject().put("ri_recorder_config", recorder.toString())));
        RemoteConfigManager.applyOnlineConfig();
        // Turning the recorder off saves the session: exactly one file whose name holds
        // -2-1-indexed-, the form this launch's save takes.
        assertEquals(1, current.getParentFile().list((d, n) -> n.contains("-2-1-indexed-")).length);
    }
}
