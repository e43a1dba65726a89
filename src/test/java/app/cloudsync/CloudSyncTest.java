/*
 * Exercises cloud sync of the game's shared preferences against a local HTTP server. The pause
 * hook uploads a zip of the prefs as a multipart form. A /sync reply naming a newer save makes
 * CloudSyncManager download that zip and write it over the prefs, and CloudRestoreReport then
 * decides between continue and restart. Each test starts the game, points the sync config at the
 * server and seeds coins=250. After a sync, 999 means the download was applied and 250 means the
 * local value was kept or rolled back.
 */
package app.cloudsync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import app.game.PlayerProgress;
import app.game.Wallet;
import app.common.PrefsStore;
import app.util.Utility2;
import app.config.AppInitConfig;
import com.badlogic.gdx.graphics.Texture;
import com.taltavik.newgameproject.android.AndroidLauncher;
import com.taltavik.riextensions.GameContext;

import java.io.ByteArrayOutputStream;
import java.security.Permission;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowLooper;

import testsupport.GameStart;
import testsupport.LocalServer;

/** Pausing uploads the zipped prefs; a newer save on the server is downloaded, written back and checked. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class CloudSyncTest {
    /**
     * Name of the game's prefs file; the zip entries and the upload body carry it with .xml
     * appended, as Android stores prefs files.
     */
    static final String GAME_PREFS = "com.taltavik.Strike_Squad";
    @Rule
    public final LocalServer server = new LocalServer();
    AndroidLauncher launcher;

    @Before
    public void start() throws Exception {
        launcher = GameStart.begin();
        // A new process has made no upload yet.
        CloudSync.uploadExecutor = null;
        // The "all" include lists and the "none" exclude list let every prefs file go up and come
        // back. The restore tests keep a local value only where a test adds
        // keysToExcludeAfterDownloading.
        AppInitConfig.instance().rawConfig = new JSONObject().put("cloud_sync_config", new JSONObject()
                .put("enabled", true).put("cloudSyncURL", server.url("/sync"))
                .put("filesToIncludeBeforeUploading", new org.json.JSONArray().put("all"))
                .put("filesToIncludeAfterDownloading", new org.json.JSONArray().put("all"))
                .put("filesToExcludeAfterDownloading", new org.json.JSONArray().put("none")));
        // Every change to rawConfig, here and in the key-exclusion test, is followed by
        // applyConfig before any sync runs.
        AppInitConfig.instance().applyConfig();
        // The local balance the tests compare against: 250 after a sync means the local value
        // survived, 999 means the downloaded one was written.
        PrefsStore.putString("coins", "250");
    }

    @After
    public void stop() {
        // The restart a restore asks for clears these.
        CloudSyncManager.restarting = CloudSyncManager.haltOnPauseUpload = false;
    }

    @Test
    public void pauseUploadsTheZippedPrefsAndOneTooSoonAfterIsLeftToTheWorker() throws Exception {
        // Every upload gets an ok status, so the first pause completes a normal upload.
        server.reply("/sync", "{\"status\":\"ok\"}");
        GameContext.onPause(null);
        // The upload does not finish on the calling thread, so the test polls until the server has
        // logged a request.
        GameStart.waitFor(() -> server.requests.size() > 0);
        String body = server.requests.get(0);
        // Zip entry names are stored uncompressed in the archive headers, so the prefs file name
        // shows up in the raw multipart bytes beside the zip part's filename.
        assertTrue(body.contains("filename=\"cloud_sync_upload.zip\"") && body.contains(GAME_PREFS + ".xml"));
        assertTrue(body.contains("name=\"cloudSyncV2\""));

        // A second pause straight after the first is the one the test name calls too soon; it
        // still reaches the server, but marked as sent by the worker.
        GameContext.onPause(null);
        GameStart.waitFor(() -> server.requests.size() > 1);
        body = server.requests.get(1);
        // The exact CRLF sequence matches a multipart text field named cloudSyncSpot whose value
        // is worker.
        assertTrue(body.contains("cloudSyncSpot\"\r\nContent-Type: text/plain;charset=UTF-8\r\n\r\nworker"));
        assertTrue(body.contains(GAME_PREFS + ".xml"));
    }

    /** The server holds a newer save with 999 coins and 5000 PC; the sync downloads it and writes it over the prefs. */
    void restoreSaveFromServer() throws Exception {
        // No extra entries and no malformed files: the plain newer save.
        restoreSave("");
        assertEquals("999", coins());
    }

    /**
     * moreEntries is spliced into the prefs XML before the closing map tag; each name in
     * malformedFiles becomes another zip entry whose XML is cut off with no closing tags.
     */
    void restoreSave(String moreEntries, String... malformedFiles) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(GAME_PREFS + ".xml"));
            zip.write(("<?xml version='1.0' encoding='utf-8' standalone='yes' ?>\n<map>\n    <string name=\"coins\">999</string>\n    <string name=\"PC\">5000.0</string>\n"
                    + moreEntries + "</map>\n").getBytes());
            for (String name : malformedFiles) {
                zip.putNextEntry(new ZipEntry(name));
                zip.write("<map>\n    <string name=\"sound\">on".getBytes());
            }
        }
        // The zip is served at /save.zip, and the /sync reply points at it with its exact byte
        // size and this install's own uuid as installation_id.
        server.replies.put("/save.zip", bytes.toByteArray());
        server.reply("/sync", "{\"status\":\"latestDataPresentOnServer\",\"url\":\"" + server.url("/save.zip") + "\",\"filesize\":"
                + bytes.size() + ",\"installation_id\":\"" + Utility2.getUuid() + "\"}");
        Thread sync = new Thread(() -> CloudSyncManager.sendPrefsToCloud(new SyncParams()));
        // Joining makes the test wait for the whole download and write before it asserts anything.
        sync.start();
        sync.join();
    }

    String coins() {
        // Reads coins straight from the launcher's SharedPreferences file; null if the key is
        // absent.
        return launcher.getSharedPreferences(GAME_PREFS, Context.MODE_PRIVATE).getString("coins", null);
    }

    @Test
    public void newerSaveIsRestoredAndPassesItsIntegrityCheck() throws Exception {
        restoreSaveFromServer();
        // continue is the verdict for a restore that passes its check; the failing cases below
        // expect restart.
        assertEquals("continue", CloudRestoreReport.verifyIntegrityAfterRestore());
        assertEquals("999", coins());
    }

    /** A save download cut off part way resumes, and this server sends the whole file (200), not the rest. */
    @Test
    public void aPartlyDownloadedSaveIsRestoredWhole() throws Exception {
        // Leaves a two-byte partial download file behind, which the sync must get past and still
        // end with 999 coins.
        com.badlogic.gdx.Gdx.files.local("downloaded_cloud_sync.zip.tmp0").writeString("PK", false);
        restoreSaveFromServer();
    }

    /** A restore during play relaunches the game in a new process, whose wallet loads the restored balance. */
    @Test
    public void restoreDuringPlayRelaunchesAndTheWalletShowsTheRestoredValue() throws Exception {
        Wallet.addCurrency(999, 0);
        // The relaunch ends this process; the test's JVM stays.
        System.setSecurityManager(new SecurityManager() {
            // Every other permission check passes, so only exit is intercepted.
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            restoreSaveFromServer();
            // Idling the main looper runs the posted relaunch, and the exit it calls surfaces here
            // as the exception.
            assertThrows(SecurityException.class, ShadowLooper::idleMainLooper);
        } finally {
            // Cleared in finally, so a failing assertion does not leave exits blocked for later
            // tests.
            System.setSecurityManager(null);
        }
        // Robolectric records started activities instead of launching them; the next one must be
        // the launcher itself.
        Intent relaunch = shadowOf(launcher).getNextStartedActivity();
        assertEquals(AndroidLauncher.class.getName(), relaunch.getComponent().getClassName());
        assertTrue(launcher.isFinishing());

        // A fresh begin plays the new process: progress and the wallet are loaded again from the
        // restored prefs, where PC is 5000.0.
        GameStart.begin();
        PlayerProgress.loadProgress();
        Wallet.load();
        assertEquals(5000, Wallet.pcBalance, 0);
    }

    /** A kept local value is merged into the restored file, and its number entries keep their types. */
    @Test
    public void restoredNumbersKeepTheirTypesBesideAKeptLocalValue() throws Exception {
        // Asks the sync to keep the local coins value in the game prefs file after a download.
        AppInitConfig.instance().rawConfig.getJSONObject("cloud_sync_config").put("keysToExcludeAfterDownloading",
                new JSONObject().put(GAME_PREFS + ".xml", new org.json.JSONArray().put("coins")));
        AppInitConfig.instance().applyConfig();
        // Adds an int and a long entry; getInt and getLong below would throw if the merge had
        // turned them into strings.
        restoreSave("    <int name=\"level\" value=\"7\" />\n    <long name=\"lastPlayed\" value=\"1700000000000\" />\n");
        SharedPreferences prefs = launcher.getSharedPreferences(GAME_PREFS, Context.MODE_PRIVATE);
        assertEquals("250", coins());
        assertEquals(7, prefs.getInt("level", 0));
        assertEquals(1700000000000L, prefs.getLong("lastPlayed", 0));
    }

    /** A sign-in tried offline fails, and a later one is tried again instead of being refused as in progress. */
    @Test
    public void signInTriedOfflineCanBeTriedAgain() throws Exception {
        // With no active network, each sign-in fails at once.
        shadowOf((ConnectivityManager) launcher.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        List<String> calls = new ArrayList<>();
        // update records an attempt starting and setFlags its outcome, so calls lists both in
        // order.
        RenderListener listener = new RenderListener() {
            public void render(HashMap sprites, Texture texture) {
            }

            public void update(float deltaTime) {
                calls.add("started");
            }

            public void setFlags(boolean signedIn, boolean restored) {
                calls.add(signedIn ? "signed in" : "failed");
            }
        };
        CloudSyncManager.signInWithFacebook(listener);
        // The second call must run again rather than be refused, so the list shows two
        // start-and-fail pairs.
        CloudSyncManager.signInWithFacebook(listener);
        assertEquals(List.of("started", "failed", "started", "failed"), calls);
    }

    /** A save with one malformed prefs file is not restored in part: the sync fails and the next launch rolls back. */
    @Test
    public void saveWithAMalformedFileIsRolledBackNotRestoredInPart() throws Exception {
        // The game prefs file in this zip is well-formed, and only settings.xml is cut off, yet
        // none of the save may be kept.
        restoreSave("", "settings.xml");
        assertEquals("restart", CloudRestoreReport.verifyIntegrityAfterRestore());
        assertEquals("250", coins());
    }

    @Test
    public void restoredFileFailingItsIntegrityCheckIsRolledBack() throws Exception {
        restoreSaveFromServer();
        // Overwrites the stored integrityCheckID after a good restore, so the check fails and the
        // restore is rolled back to 250.
        launcher.getSharedPreferences(GAME_PREFS, Context.MODE_PRIVATE).edit().putString("integrityCheckID", "0").commit();
        assertEquals("restart", CloudRestoreReport.verifyIntegrityAfterRestore());
        assertEquals("250", coins());
    }
}
