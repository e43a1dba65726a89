/*
 * Uploads the game's saved preferences to a cloud sync server and restores newer server copies,
 * and runs the sign-in and sign-out flows that link a Facebook, Google or Amazon account to that
 * data. All state is static. The sign-in and sign-out entry points store their listener as an
 * in-flight guard, then queue a SyncParams on the single-thread syncExecutor, which calls
 * sendPrefs, then sendPrefsToCloud, then sendPrefsSynchronously under syncLock. That method
 * uploads, parses the server's JSON status and branches into plain success,
 * download-restore-restart, device conflict, clear-storage-restart, update-required or failure,
 * and each branch settles the listeners, the spinner and the init report. init must run first,
 * because it creates syncExecutor and the provider helpers.
 */
package app.cloudsync;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.glutils.PixmapTextureData;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.taltavik.riextensions.GameContext;
import com.taltavik.riextensions.InitTracker;
import com.taltavik.riextensions.PrefKeys;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;
import com.taltavik.riextensions.ui.dialogbox.implementations.ProgressSpinnerDialog;
import com.taltavik.riextensions.ui.dialogbox.implementations.SynchronousAlertDialog;
import com.taltavik.riextensions.cloudsync2.CloudSyncWorker;

import app.analytics2.Analytics;
import app.analytics.workmanager.WorkManagerHelper;
import app.core2.Condition;
import app.core2.GameController;
import app.core2.NamedTask;
import app.device.ServiceFactory;
import app.facebook.FacebookLogin;
import app.util.Utility2;
import app.common.KeyValueMap;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Has no instance state; every member is static, so its fields last for the whole process and only
 * init resets them.
 */
public abstract class CloudSyncManager {
    /**
     * Only one sign-in may be in flight, and the static signInListener is the guard. It is
     * released on every failure path and on the success paths.
     */
    public static void signInWithFacebook(final RenderListener listener) {
        // With cloud sync disabled, the caller is told of failure at once and signInListener is
        // left untouched, so this path never blocks a later attempt.
        if (!isCloudSyncEnabled()) {
            if (listener != null) listener.setFlags(false, false);
            return;
        }
        CloudSyncAnalytics.reportSignInClicked("Facebook");
        // A non-null signInListener means a sign-in is still running. Google sign-in uses the same
        // field, so this also refuses a Facebook attempt while a Google one is running. The new
        // caller gets setFlags(false, false) and the running attempt carries on.
        if (signInListener != null) {
            AnalyticsLogger.debugLog("Cloud Sync Denied; in progress", CloudSyncManager.class);
            if (listener != null) listener.setFlags(false, false);
            return;
        }
        // Storing the listener before login starts is what makes it a guard; every branch that
        // ends this attempt has to set it back to null.
        signInListener = listener;
        // Passes the remote-config sign-in timeout (a parsed default of "15") to the listener.
        listener.update(signInTimeOut);
        AnalyticsLogger.debugLog("FACEBOOK SIGN IN INITIATED", CloudSyncManager.class);
        SyncCallback cb = new SyncCallback() {
            @Override
            public void onResult(JSONObject result, String error) {
                if (result != null) AnalyticsLogger.debugLog(result.toString(), CloudSyncManager.class);
                // The login result is turned into the account JSON that is later stored under
                // facebookStorageStr; a null return is handled as a failed login.
                final JSONObject facebookInfo = getFacebookHelper().buildUserInfo(result);
                if (facebookInfo != null) {
                    // The upload is moved onto syncExecutor, so it is serialized with every other
                    // queued sync job and does not block the thread that delivered the login
                    // result.
                    CloudSyncManager.getExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            SyncParams syncParams = new SyncParams();
                            syncParams.signIn = true;
                            syncParams.facebookInfo = facebookInfo;
                            // checkForTimeOut makes sendPrefsSynchronously consult timedOut
                            // before, during and after any download, so an attempt that has
                            // already timed out stops short of restoring data.
                            syncParams.checkForTimeOut = true;
                            CloudSyncManager.sendPrefs(syncParams);
                        }
                    });
                } else {
                    // If the attempt has already timed out, the listener is not told of the
                    // failure, but the guard and the spinner are still released.
                    if (!isTimedOut() && listener != null) listener.setFlags(false, false);
                    hideSpinnerSafe();
                    facebookListener = null;
                    signInListener = null;
                    AnalyticsLogger.debugLog("6 facebookLogInAPIListener = null", AnalyticsLogger.class);
                    CloudSyncAnalytics.reportSignInFailed("Facebook", error);
                }
            }
            @Override
            public void onError(String errorCode, String errorMessage, String stackTrace) {}
        };
        boolean hasConnection = Utility2.isNetworkConnected();
        if (hasConnection == true) {
            try {
                // timedOut is a shared static that an earlier attempt may have left set, so it is
                // cleared before this attempt begins.
                setTimedOut(false);
                getFacebookHelper().login(cb);
            } catch (Exception e) {
                // If login throws, the guard is released right here on the caller's thread, and a
                // failure is reported with a "csm_" prefix on the exception text.
                listener.setFlags(false, false);
                hideProgressSpinner();
                facebookListener = null;
                signInListener = null;
                AnalyticsLogger.debugLog("7 facebookLogInAPIListener = null", AnalyticsLogger.class);
                CloudSyncAnalytics.reportSignInFailed("Facebook", "csm_" + e.toString());
                e.printStackTrace();
            }
        } else {
            // With no network, login is never attempted and the guard is released at once. Unlike
            // the exception path, no sign-in failure analytic is sent here.
            listener.setFlags(false, false);
            hideProgressSpinner();
            facebookListener = null;
            signInListener = null;
            AnalyticsLogger.debugLog("8 facebookLogInAPIListener = null", AnalyticsLogger.class);
        }
    }

    /**
     * Uses its own guard, signOutListener, so only one sign-out can be pending at a time. A second
     * call is answered with setActive(false) and returns.
     */
    public static void signOutFacebook(final UpdateListener listener) {
        CloudSyncAnalytics.reportSignOutClicked("Facebook");
        if (signOutListener != null) {
            AnalyticsLogger.debugLog("Cloud Sync facebookSignOut Denied; in progress", CloudSyncManager.class);
            if (listener != null) listener.setActive(false);
            return;
        }
        AnalyticsLogger.debugLog("FACEBOOK SIGN OUT INITIATED", CloudSyncManager.class);
        // The guard is set before the job is queued; finishSignOut clears it whether the result is
        // success or failure.
        signOutListener = listener;
        listener.tick(signInTimeOut);
        // finishSignOut reads signInPlatform to decide which stored account to clear. Any value
        // other than "amazon" or "google" falls into its Facebook branch.
        signInPlatform = "facebook";
        showProgressSpinner();

        // The upload with signOut set ends in finishSignOut, either through a status branch of
        // sendPrefsSynchronously or through onSendPrefsFailure.
        syncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                setTimedOut(false);
                SyncParams syncParams = new SyncParams();
                syncParams.signOut = true;
                syncParams.checkForTimeOut = true;
                CloudSyncManager.sendPrefs(syncParams);
            }
        });
    }

    /**
     * Endpoint strings for device-code sign-in and profile requests, kept as public mutable
     * statics.
     */
    public static String amazonAuthCodeUrl = "https://api.amazon.com/auth/o2/create/codepair";
    public static String amazonTokenUrl = "https://api.amazon.com/auth/o2/token";
    public static String amazonProfileUrl = "https://api.amazon.com/user/profile";
    public static String facebookDeviceLoginUrl = "https://graph.facebook.com/v2.6/device/login";
    public static String facebookDeviceLoginStatusUrl = "https://graph.facebook.com/v2.6/device/login_status";
    public static String facebookProfileUrl = "https://graph.facebook.com/v2.3/me?fields=id,name,email&access_token=";


    /**
     * Reads cloudSyncEnabled, which init forces to false on devices holding real-user data.
     */
    public static boolean isCloudSyncEnabled() {
        return cloudSyncEnabled;
    }

    public static FacebookLogin facebookHelper;

    public static FacebookLogin getFacebookHelper() {
        return facebookHelper;
    }

    /**
     * Each status check compares the "status" string case-insensitively. A null object or a
     * missing key gives false, so an unparseable reply matches none of the checks and ends in the
     * final failure branch of sendPrefsSynchronously.
     */
    public static boolean isStatusOk(JsonValue jsonObj) {
        if (jsonObj == null) return false;
        if (jsonObj.has("status")) {
            String response = jsonObj.getString("status", "");
            return response != null && response.equalsIgnoreCase("ok");
        }
        return false;
    }

    /**
     * True when the server reports it holds newer data than the upload, which sends
     * sendPrefsSynchronously down the download-and-restore path.
     */
    public static boolean isLatestDataPresent(JsonValue jsonObj) {
        if (jsonObj == null) return false;
        if (jsonObj.has("status")) {
            String response = jsonObj.getString("status", "");
            return response != null && response.equalsIgnoreCase("latestDataPresentOnServer");
        }
        return false;
    }


    /**
     * Accepts either "id,type" or a bare "id". For example "42,test" gives tableId 42 and
     * tableType "test", and "42" gives tableId 42 and tableType "prod". "42," splits into a single
     * element, so parts[1] throws; that is caught and the request is dropped, as is any
     * non-numeric id.
     */
    public static void retrieveRealUserData(final String realUserData) {
        // Null or empty input returns before anything is queued.
        if (realUserData == null || realUserData.equals("")) return;

        syncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                AnalyticsLogger.debugLog("retrieveRealUserData: " + realUserData, CloudSyncManager.class);
                int tableId;
                String tableType;
                try {
                    if (realUserData.contains(",")) {
                        String[] parts = realUserData.split(",");
                        tableId = Integer.parseInt(parts[0]);
                        tableType = parts[1];
                    } else {
                        tableId = Integer.parseInt(realUserData);
                        tableType = "prod";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                SyncParams syncParams = new SyncParams();
                // A positive tableId sends sendPrefsSynchronously into the real-user branch, which
                // rewrites the installation id and unlinks every account.
                syncParams.tableId = tableId;
                syncParams.tableType = tableType;
                sendPrefs(syncParams);
            }
        });
    }


    /**
     * Set once by onSplashViewTimeExpired and never cleared in this class, including by init.
     * shouldStopSync reads it to abandon an initial-sync restore that arrives after the splash
     * ends.
     */
    public static boolean splashTimeExpired;


    public static void onSplashViewTimeExpired() {
        splashTimeExpired = true;
        AnalyticsLogger.debugLog("SplashViewTimeExpired true", AnalyticsLogger.class);
    }


    /**
     * Shared by every sign-in and sign-out attempt. The entry points clear it, and checkTimeout
     * and the failure paths read it to decide whether to stop or whether to notify listeners.
     */
    public static boolean timedOut;

    public static boolean isTimedOut() {
        return timedOut;
    }

    /**
     * Returns the value it just stored, so the call can sit inside a condition.
     */
    public static boolean setTimedOut(boolean isTimedOut) {
        timedOut = isTimedOut;
        return timedOut;
    }

    /**
     * Reports and logs only when the flag is set, and never clears it. Every later checkpoint in
     * the same attempt therefore also returns true and reports again.
     */
    public static boolean checkTimeout(String label) {
        if (timedOut) {
            CloudSyncAnalytics.reportTimeOutDetected();
            AnalyticsLogger.debugLog("timeOutDetected " + label + ", Cloud Sync Stopped", AnalyticsLogger.class);
            return true;
        }
        return false;
    }

    /**
     * Common failure exit for every sync attempt. The reason it reports is lastResponse, which may
     * be raw server text, "noInternet" or null. A pending sign-out takes priority and is finished
     * as failed. Otherwise the guard of whichever provider has info in syncParams is released.
     * Initial syncs and plain uploads carry no provider info, so for them only the analytics, the
     * conflict-view call and the spinner are handled.
     */
    public static void onSendPrefsFailure(final SyncParams syncParams, final String TAG) {
        AnalyticsLogger.debugLog(TAG + "onSendPrefsFailure response: " + lastResponse, AnalyticsLogger.class);
        CloudSyncAnalytics.reportUploadFailed(lastResponse);
        CloudSyncConflictView.handleSyncFailure(syncParams);
        CloudSyncManager.hideProgressSpinner();

        if (signOutListener != null) {
            finishSignOut(false, false);
        } else {

            // The provider is chosen by which info object is set, checked in the order Amazon,
            // Google, Facebook. Each sign-in flow here fills in only one of them.
            if (syncParams.amazonInfo != null && signInListener != null) {
                // A timed-out attempt is not told of the failure, but its guard is still released
                // so that a new sign-in can start.
                if (isTimedOut() == false) {
                    signInListener.setFlags(false, false);
                }
                signInListener = null;
                amazonListener = null;
                CloudSyncAnalytics.reportSignInFailed("Amazon", "response_" + lastResponse);
            } else if (syncParams.googleInfo != null && signInListener != null) {
                if (isTimedOut() == false) {
                    signInListener.setFlags(false, false);
                }
                signInListener = null;
                googleListener = null;
                CloudSyncAnalytics.reportSignInFailed("Google", "response_" + lastResponse);
            } else if (syncParams.facebookInfo != null && signInListener != null) {
                if (isTimedOut() == false) {
                    signInListener.setFlags(false, false);
                }
                signInListener = null;
                facebookListener = null;
                AnalyticsLogger.debugLog(TAG + "5 facebookLogInAPIListener = null", AnalyticsLogger.class);
                CloudSyncAnalytics.reportSignInFailed("Facebook", "response_" + lastResponse);
            }
        }
    }


    public static int statusCode = -1;

    /**
     * Raw reply of the most recent upload, "noInternet" when there was no network, or null after
     * an exception. It is shared across calls and reset at the start of each sync.
     */
    public static String lastResponse;

    /**
     * userPK from the last parsed reply. It is overwritten on every sync, so it becomes null
     * whenever the reply lacks the key or cannot be parsed.
     */
    public static String lastUserPk;

    public static int syncCount;

    /**
     * A missing key gives null, and a present key gives its string value.
     */
    public static String getUserPk(JsonValue jsonObj) {
        if (jsonObj == null) return null;
        if (jsonObj.has("userPK")) return jsonObj.getString("userPK", "");
        return null;
    }

    /**
     * sendPrefsToCloud holds this lock for the whole sync. As a result, the initial sync that init
     * runs on its caller's thread and the jobs on syncExecutor never overlap.
     */
    public static Object syncLock = new Object();


    /**
     * Both null input and malformed JSON give null, and every status check treats null as "not
     * this status".
     */
    public static JsonValue parseJson(String respose) {
        if (respose == null) return null;
        try {
            JsonReader reader = new JsonReader();
            JsonValue jsonObj = reader.parse(respose);
            return jsonObj;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Polls every 200 ms while background work named "CLOUD_SYNC_WORKER" is running, up to
     * workerTimeoutSeconds. With the default of 2 that is 2000 ms, or about ten polls. It returns
     * at the timeout whether or not the work has finished.
     */
    public static void waitForWorkerThread() {
        final float timeOutSeconds = workerTimeoutSeconds;
        final long timeOutMS = (long) (timeOutSeconds * 1000f);
        final long startTime = System.currentTimeMillis();

        if (WorkManagerHelper.hasRunningWork("CLOUD_SYNC_WORKER")) {
            AnalyticsLogger.debugLog("pauseForWorkerThreadRunning true", CloudSyncManager.class);
            while (true) {
                try {
                    Thread.sleep(200); // Sleep for 200 milliseconds

                    final long currentTime = System.currentTimeMillis();
                    final long elapsedTime = currentTime - startTime;

                    // The elapsed time is checked only after each sleep, so the total wait can
                    // pass timeOutMS by up to one loop iteration.
                    if (elapsedTime >= timeOutMS) {
                        AnalyticsLogger.debugLog("pauseForWorkerThreadRunning Timeout reached", CloudSyncManager.class);
                        break;
                    }

                    if (!WorkManagerHelper.hasRunningWork("CLOUD_SYNC_WORKER")) {
                        AnalyticsLogger.debugLog("pauseForWorkerThreadRunning Work finished", CloudSyncManager.class);
                        break;
                    }
                    AnalyticsLogger.debugLog("pauseForWorkerThreadRunning true", CloudSyncManager.class);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // Restores the interrupt flag that the caught exception cleared, so code
                    // further up the call stack can still see the interruption, and then stops
                    // waiting.
                    Thread.currentThread().interrupt();
                    break;
                }
            }

        } else {
            AnalyticsLogger.debugLog("pauseForWorkerThreadRunning false", CloudSyncManager.class);
        }
    }

    /**
     * Always returns two elements, title then message. Missing keys, or a null object, give empty
     * strings.
     */
    public static String[] getTitleAndMessage(JsonValue jsonObj) {
        if (jsonObj == null) return new String[]{"", ""};

        String title = jsonObj.getString("title", "");
        String msg = jsonObj.getString("message", "");

        return new String[]{title, msg};
    }

    /**
     * Matches status "updateRequired", which sendPrefsSynchronously answers with a dialog built
     * from getTitleAndMessage.
     */
    public static boolean isUpdateRequired(JsonValue jsonObj) {
        if (jsonObj == null) return false;
        if (jsonObj.has("status")) {
            String response = jsonObj.getString("status", "");
            return response != null && response.equalsIgnoreCase("updateRequired");
        }
        return false;
    }


    /**
     * Matches status "clearStorage", which leads to deleting the non-cloud files and restarting
     * the app.
     */
    public static boolean isClearStorage(JsonValue jsonObj) {
        if (jsonObj == null) return false;
        if (jsonObj.has("status")) {
            String response = jsonObj.getString("status", "");
            return response != null && response.equalsIgnoreCase("clearStorage");
        }
        return false;
    }

    /**
     * Matches status "multipleDevicesDetected", the conflict case that hands control to scene 13.
     */
    public static boolean isMultipleDevicesDetected(JsonValue jsonObj) {
        if (jsonObj == null) return false;
        if (jsonObj.has("status")) {
            String response = jsonObj.getString("status", "");
            return response != null && response.equalsIgnoreCase("multipleDevicesDetected");
        }
        return false;
    }


    /**
     * Upper bound for waitForWorkerThread, in seconds; it is converted to milliseconds there.
     */
    public static float workerTimeoutSeconds = 2;

    /**
     * Prefers the stored uidFromServer, with "---" meaning none is stored. Only without it does
     * this unzip downloaded_cloud_sync.zip from local storage to read the id. When a stored value
     * exists it is returned unchanged, so in the real-user branch a stored "abc" becomes
     * "tester_abc".
     */
    public static String getInstallationIdFromZip() {
        String prefName = "com.taltavik.non_cloud_prefs";
        String temp = Utility2.getPrefString(prefName, "uidFromServer", "---");
        if (!temp.equals("---")) return temp;
        String installationId = null;
        try {
            final String tempFileName = "downloaded_cloud_sync.zip";
            FileHandle fileHandle = Gdx.files.local(tempFileName);
            boolean fileSaved = fileHandle.exists();
            if (fileSaved == true) {
                java.io.File sharedPrefsZipBA = fileHandle.file();
                String[] id = new String[1];
                // The one-element array is an out-parameter that the unzip helper fills with the
                // id.
                boolean success = AnalyticsLogger.unzipPrefsAndGetInstallId(sharedPrefsZipBA, id);
                if (success == true) {
                    if (id[0] != null) {
                        installationId = id[0];
                        // The temporary folder is the parent of the app's private directory plus
                        // "/shared_prefs_temp". It is deleted only when an id was found.
                        final String tempDir = (((Context) GameContext.activity).getDir("", Context.MODE_PRIVATE).getParentFile().getPath() + "/shared_prefs_temp");
                        Gdx.files.getFileHandle(tempDir, Files.FileType.Absolute).deleteDirectory();
                        return installationId;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error err) {
            err.printStackTrace();
        }
        return null;
    }

    /**
     * "---" means no Amazon account is linked; otherwise the value is the account JSON stored at
     * sign-in.
     */
    public static String getAmazonStorage() {
        String prefName = "com.taltavik.non_cloud_prefs";
        String temp = "---";
        temp = Utility2.getPrefString(prefName, "amazonStorageStr", "---");
        return temp;
    }

    /**
     * The caller must have set signOutListener. On success the listener is always told. On failure
     * it is told only if the attempt has not timed out. Success resets the provider's stored
     * account to "---", records that this provider was used before, and stops or logs out the
     * helper. requireSwitchEvent only reaches the analytics: it is true from the restore and
     * clear-storage paths and false from the plain upload and failure paths.
     */
    public static void finishSignOut(boolean isSuccess, boolean requireSwitchEvent) {
        if (isSuccess == true) {
            signOutListener.setActive(isSuccess);
        } else {
            if (isTimedOut() == false) signOutListener.setActive(isSuccess);
        }
        if (isSuccess == true) {
            // signInPlatform must be non-null here; the sign-out entry points set it before they
            // queue the job.
            if (signInPlatform.equals("amazon")) {
                Utility2.putPrefString("com.taltavik.non_cloud_prefs", "amazonStorageStr", "---");
                Utility2.putPrefString("com.taltavik.non_cloud_prefs", "userPreviouslySignedInByAmazon", "true");
                CloudSyncManager.getGoogleHelper().stop();
                CloudSyncAnalytics.reportSignOutSuccess("Amazon", requireSwitchEvent);
            } else if (signInPlatform.equals("google")) {
                Utility2.putPrefString("com.taltavik.non_cloud_prefs", "googleStorageStr", "---");
                Utility2.putPrefString("com.taltavik.non_cloud_prefs", "userPreviouslySignedInByGoogle", "true");
                CloudSyncManager.getGoogleHelper().stop();
                CloudSyncAnalytics.reportSignOutSuccess("Google", requireSwitchEvent);
            } else { // facebook
                Utility2.putPrefString("com.taltavik.non_cloud_prefs", "facebookStorageStr", "---");
                Utility2.putPrefString("com.taltavik.non_cloud_prefs", "userPreviouslySignedInByFB", "true");
                CloudSyncManager.getFacebookHelper().logout();
                CloudSyncAnalytics.reportSignOutSuccess("Facebook", requireSwitchEvent);
            }
        } else {
            AnalyticsLogger.debugLog("signOutConfirmed fail", CloudSyncManager.class);
            if (signInPlatform.equals("google")) {
                CloudSyncAnalytics.reportSignOutFail("Google", requireSwitchEvent);
            } else if (signInPlatform.equals("amazon")) {
                CloudSyncAnalytics.reportSignOutFail("Amazon", requireSwitchEvent);
            } else { // facebook
                CloudSyncAnalytics.reportSignOutFail("Facebook", requireSwitchEvent);
            }
        }
        // The guard is cleared last, after listener, preferences and analytics, so a new sign-out
        // cannot start while this one is still finishing.
        signOutListener = null;
    }

    public static String getGoogleStorage() {
        String prefName = "com.taltavik.non_cloud_prefs";
        String temp = null;
        temp = Utility2.getPrefString(prefName, "googleStorageStr", "---");
        return temp;
    }

    /**
     * Only appears in the remote-config log line.
     */
    public static int delayTimeDebug = 0;

    public static boolean initialSyncDone;

    public static boolean syncPaused;

    /**
     * "---" means no Facebook account is linked; otherwise the value is the account JSON saved
     * after sign-in.
     */
    public static String getFacebookStorage() {
        String prefName = "com.taltavik.non_cloud_prefs";
        String temp = null;
        temp = Utility2.getPrefString(prefName, "facebookStorageStr", "---");
        return temp;
    }

    /**
     * Every entry point reads it. init sets it to false when real-user data is present.
     */
    public static boolean cloudSyncEnabled;

    /**
     * Joins, in the fixed order fb, google, amazon, each provider whose "previously signed in"
     * preference parses as true. For example, Facebook and Amazon set gives "fb,amazon", and none
     * set gives null.
     */
    public static String getPreviouslySignedInPlatforms() {
        String prefName = "com.taltavik.non_cloud_prefs";
        String result = null;
        if ((Boolean.parseBoolean(Utility2.getPrefString(prefName, "userPreviouslySignedInByFB", "false")))) {
            result = "fb";
        }
        if ((Boolean.parseBoolean(Utility2.getPrefString(prefName, "userPreviouslySignedInByGoogle", "false")))) {
            if (result == null) result = "google";
            else result = result + ",google";
        }
        if ((Boolean.parseBoolean(Utility2.getPrefString(prefName, "userPreviouslySignedInByAmazon", "false")))) {
            if (result == null) result = "amazon";
            else result = result + ",amazon";
        }

        return result;
    }

    //region updated in remote config
    public static float signInTimeOut;
    //endregion

    public static int getRealUserDataTableId() {
        // "0" is the default and means no real-user data. A stored value that is not a number
        // makes parseInt throw out of this method.
        String prefName = "com.taltavik.non_cloud_prefs";
        int temp = 0;
        temp = Integer.parseInt(Utility2.getPrefString(prefName, "realUserDataTableID", "0"));
        return temp;
    }

    /**
     * Cleared when a restart is posted or a zip replacement fails. While it is true,
     * shouldSkipSync reports true for every preference file except the non-cloud one.
     */
    public static boolean restarting;

    /**
     * Reads the sign-in timeout from remote config with a default of "15". If parsing fails,
     * signInTimeOut keeps its previous value, which is 0 before any successful load.
     */
    public static void loadRemoteConfig() {
        //--------- loading remote config data -----------
        try {
            signInTimeOut = Float.parseFloat(RemoteConfigManager.getConfigStringOrDefault(PrefKeys.cloudSignInTimeoutKey, "15"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        AnalyticsLogger.debugLog("remote config values signInTimeOut: " + signInTimeOut + ", delayTimeDebug: " + delayTimeDebug, CloudSyncManager.class);
    }


    /**
     * Resets all guards, listeners and flags, and exits early when cloud sync is disabled or
     * real-user data is present. Otherwise it starts the provider helpers, waits for any
     * background sync job, checks the last restore, and runs the initial sync on the calling
     * thread.
     */
    public static void init() {
        // The executor is created before the enabled check because the sign-out entry points queue
        // work on it without checking whether cloud sync is enabled.
        syncExecutor = Executors.newSingleThreadExecutor();
        InitTracker.onModuleStart("CloudSyncManager.init");
        // Marks that InitTracker still expects a result. markInitSuccess, the no-network failure,
        // the conflict branch and the early returns each resolve it.
        cloudSyncInitPending = true;
        spinnerShowing = false;
        haltOnPauseUpload = false;
        googleListener = null;
        amazonListener = null;
        backgroundExecutor = null;
        facebookListener = null;
        cloudSyncHalted = false;
        lastResponse = null;
        signInListener = null;
        signOutListener = null;
        signInPlatform = null;
        lastUserPk = null;

        if (isCloudSyncEnabled() == false) {
            InitTracker.onModuleComplete("CloudSyncManager.init", InitTracker.status.disabled);
            cloudSyncInitPending = false;
            AnalyticsLogger.debugLog("CloudSync enabled: false", AnalyticsLogger.class);
            return; // No Cloud Sync Required
        } else if (getRealUserDataTableId() > 0) {
            InitTracker.onModuleComplete("CloudSyncManager.init", InitTracker.status.disabled);
            cloudSyncInitPending = false;
            cloudSyncEnabled = false;
            AnalyticsLogger.debugLog("CloudSync force enabled: false", AnalyticsLogger.class);
            return; // No Cloud Sync for Real Users
        } else {
            AnalyticsLogger.debugLog("CloudSync enabled: true", AnalyticsLogger.class);
        }

        Analytics.logEvent("cloudSyncInit", new KeyValueMap(), false);

        googleHelper = ServiceFactory.createStoreService();
        CloudSyncManager.googleHelper.start();
        facebookHelper = new FacebookLogin();
        facebookHelper.init();
        AnalyticsLogger.debugLog("(onExtensionInit)", CloudSync.class);

        // Blocks for up to workerTimeoutSeconds so that a running background sync job can finish
        // before the restore check and the initial upload.
        waitForWorkerThread();

        final String resultFromVerify = CloudRestoreReport.verifyIntegrityAfterRestore();
        AnalyticsLogger.debugLog("verifyIntegrityOfDataAfterDataRestore result: " + resultFromVerify, CloudSyncManager.class);
        // "return" ends init without an initial sync, and "restart" restarts the app; on both
        // paths cloudSyncInitPending stays true. Any other result goes on to the initial sync.
        if (resultFromVerify.equals("return")) {
            return;
        } else if (resultFromVerify.equals("restart") == true) {
            restartApp();
            return;
        }

        SyncParams syncParams = new SyncParams();
        syncParams.initialSync = true;
        // Calls sendPrefsToCloud directly rather than through the executor, so init does not
        // return until the initial sync reply has been handled.
        sendPrefsToCloud(syncParams);
    }

    /**
     * Posts to the main thread, where restarting is cleared just before the platform restart.
     */
    public static void restartApp() {
        Utility2.runOnMainThread(new Runnable() {
            public void run() {
                CloudSyncManager.restarting = false;
                AnalyticsLogger.debugLog("RESTARTING APP..", AnalyticsLogger.class);
                GameController.platform.restartApp();
            }
        });
    }


    /**
     * The non-cloud preferences file is never skipped. Every other name, null included, is skipped
     * only while a restart is pending.
     */
    public static boolean shouldSkipSync(String prefName) {
        if (prefName != null && prefName.equals("com.taltavik.non_cloud_prefs")) {
            return false;
        } else {
            return CloudSyncManager.restarting;
        }
    }

    /**
     * jsonObj must be non-null, since getString is called on it directly; the callers reach this
     * only after a status has matched. A missing key leaves the stored id unchanged.
     */
    public static void saveInstallationId(JsonValue jsonObj) {
        String prefName = "com.taltavik.non_cloud_prefs";
        String installationId = jsonObj.getString("installation_id", null);
        if (installationId == null) return;
        AnalyticsLogger.debugLog("installation_id recieved from server: " + installationId, CloudSyncManager.class);
        Utility2.putPrefString(prefName, "uidFromServer", installationId);
    }

    /**
     * Reports success at most once per init, because the pending flag is cleared first.
     */
    public static void markInitSuccess() {
        if (cloudSyncInitPending == true) {
            cloudSyncInitPending = false;
            InitTracker.onModuleComplete("CloudSyncManager.init", InitTracker.status.success);
        }
    }

    /**
     * Every sync, whatever thread it runs on, passes through this lock, so only one upload and
     * response handling runs at a time.
     */
    public static void sendPrefsToCloud(SyncParams syncParams) {
        AnalyticsLogger.debugLog("sendPrefsToCloud", CloudSyncManager.class);
        synchronized (syncLock) {
            sendPrefsSynchronously(syncParams);
        }
    }

    /**
     * Runs in this order: reset lastResponse, check the network, upload, parse the reply, then
     * branch on status. The checks are latestDataPresentOnServer, ok, multipleDevicesDetected,
     * clearStorage, updateRequired, and otherwise failure. They all compare the same status
     * string, so at most one branch runs.
     */
    public static void sendPrefsSynchronously(final SyncParams syncParams) {
        final String TAG = syncParams.buildLabel();
        AnalyticsLogger.debugLog(TAG + "sendPrefsToCloud_Synch", CloudSyncManager.class);
        // Cleared so that a failure report never carries the previous call's reply.
        lastResponse = null;
        CloudSync.cancelWorker(TAG);

        // Without a network, the reason is recorded as "noInternet", the failure path runs, and a
        // pending init is completed as failed.
        if (Utility2.isNetworkConnected() == false) {
            lastResponse = "noInternet";
            onSendPrefsFailure(syncParams, TAG);
            if (cloudSyncInitPending == true) {
                cloudSyncInitPending = false;
                InitTracker.onModuleComplete("CloudSyncManager.init", InitTracker.status.failed);
            }
            return;
        } else {
            try {
                CloudSyncAnalytics.reportDataQuery(syncParams);
                // An exception during the upload leaves lastResponse null, which parses to null
                // and ends in the final failure branch.
                lastResponse = CloudSync.performUploadTaskActual(syncParams, TAG);
            } catch (Exception ex) {
                lastResponse = null;
                ex.printStackTrace();
            }
        }
        final JsonValue jsonObj = parseJson(lastResponse);
        lastUserPk = getUserPk(jsonObj);
        CloudSyncAnalytics.reportUploadResponse(lastResponse, syncParams);
        if (isLatestDataPresent(jsonObj) == true) {
            if (syncParams.checkForTimeOut == true) {
                // First timeout checkpoint, before any download starts.
                if (checkTimeout(TAG + "beforeFetchCloudSyncZipFromServer") == true) {
                    onSendPrefsFailure(syncParams, TAG);
                    return;
                }
            }
            //========== DOWNLOAD CLOUD SYNC ZIP HERE ==========
            boolean saved = CloudSyncDownloader.downloadCloudSyncZip(jsonObj, new Condition() {
                @Override
                public boolean test() {
                    // The downloader polls this condition to abort part-way through. It stays
                    // false whenever the caller did not ask for timeout checks.
                    return syncParams.checkForTimeOut == true && checkTimeout(TAG + "downloadPartTimeoutChecker") == true;
                }
            });

            if (saved == true) {
                if (syncParams.checkForTimeOut == true) {
                    // Second checkpoint, after the download and before any local data is touched.
                    if (checkTimeout(TAG + "beforeFetchCloudSyncZipFromServer") == true) {
                        onSendPrefsFailure(syncParams, TAG);
                        return;
                    }
                }
                // Progress is recorded as "start" before the backup and as "backupDone" after it.
                CloudRestoreReport.setProgressEntry("progress", "start");
                // The current shared preferences are backed up before anything is replaced. Any
                // result other than "success" ends in the failure path.
                String result = AnalyticsLogger.backupSharedPrefs(GameContext.getActivity());
                AnalyticsLogger.debugLog(TAG + "duplicateSharedPrefsBackup_ " + result, AnalyticsLogger.class);
                if (result.equals("success") == true) {
                    AnalyticsLogger.debugLog(TAG + "queryInfo.initialSync: " + syncParams.initialSync, AnalyticsLogger.class);
                    // An initial-sync restore whose data arrives after the splash has expired is
                    // abandoned here, unless dontAbort is set.
                    if (shouldStopSync(syncParams) == true) {
                        AnalyticsLogger.debugLog(TAG + "SplashViewTimeExpired!!, stopping Cloud Sync", AnalyticsLogger.class);
                        onSendPrefsFailure(syncParams, TAG);
                        return;
                    }
                    CloudRestoreReport.setProgressEntry("progress", "backupDone");
                    // A positive tableId means real-user data was requested through
                    // retrieveRealUserData. This path replaces the data under a "tester_" id and
                    // never stores any sign-in.
                    if (syncParams.tableId > 0) { // Real Users
                        String extractionResult = getInstallationIdFromZip();
                        if (extractionResult != null) {
                            String lastInstallationId = extractionResult;
                            final String prefName = "com.taltavik.non_cloud_prefs";
                            // The prefix is added to the id read from the zip; for example "abc"
                            // is stored as "tester_abc".
                            Utility2.putPrefString(prefName, "uidFromServer", "tester_" + lastInstallationId);
                            AnalyticsLogger.debugLog(TAG + "new installID: tester_" + lastInstallationId, AnalyticsLogger.class);
                            // Every provider is unlinked, so the account links of the current
                            // device do not carry over to the loaded data.
                            Utility2.putPrefString(prefName, "googleStorageStr", "---");
                            Utility2.putPrefString(prefName, "amazonStorageStr", "---");
                            CloudSyncManager.getGoogleHelper().stop();
                            Utility2.putPrefString(prefName, "facebookStorageStr", "---");
                            CloudSyncManager.getFacebookHelper().logout();
                            // Storing the table id makes the next init disable cloud sync.
                            Utility2.putPrefString(prefName, "realUserDataTableID", "" + syncParams.tableId);
                            try {
                                if (CloudSyncDownloader.replaceCloudSyncZip(syncParams, jsonObj) == true) {
                                    // In this branch a failed or throwing replacement only resets
                                    // restarting and haltOnPauseUpload; onSendPrefsFailure is not
                                    // called.
                                    restartApp();
                                } else {
                                    CloudSyncManager.restarting = false;
                                    CloudSyncManager.haltOnPauseUpload = false;
                                }
                            } catch (Exception e) {
                                CloudSyncManager.restarting = false;
                                CloudSyncManager.haltOnPauseUpload = false;
                                e.printStackTrace();
                            }
                        } else {
                            AnalyticsLogger.debugLog(TAG + "installID NOT Found", AnalyticsLogger.class);
                            onSendPrefsFailure(syncParams, TAG);
                        }
                    } else {
                        // Normal restore: settle the pending sign-out or sign-in, save ids,
                        // restore, then replace the data and restart.
                        final JSONObject amazonInfo = syncParams.amazonInfo;
                        final JSONObject googleInfo = syncParams.googleInfo;
                        final JSONObject facebookInfo = syncParams.facebookInfo;
                        // A pending sign-out takes priority over any sign-in info.
                        if (signOutListener != null) {
                            finishSignOut(true, true);
                        } else if (amazonInfo != null && signInListener != null) {
                            Utility2.putPrefString("com.taltavik.non_cloud_prefs", "amazonStorageStr", amazonInfo.toString());
                            // On every path that replaces local data, the second argument of
                            // setFlags is true; the plain upload path passes false.
                            signInListener.setFlags(true, true);
                            signInListener = null;
                            amazonListener = null;
                            CloudSyncAnalytics.reportSignInSuccess("Amazon", true);
                        } else if (googleInfo != null && signInListener != null) {
                            Utility2.putPrefString("com.taltavik.non_cloud_prefs", "googleStorageStr", googleInfo.toString());
                            signInListener.setFlags(true, true);
                            signInListener = null;
                            googleListener = null;
                            CloudSyncAnalytics.reportSignInSuccess("Google", true);
                        } else if (facebookInfo != null && signInListener != null) {
                            Utility2.putPrefString("com.taltavik.non_cloud_prefs", "facebookStorageStr", facebookInfo.toString());
                            signInListener.setFlags(true, true);
                            signInListener = null;
                            facebookListener = null;
                            AnalyticsLogger.debugLog(TAG + "2 facebookLogInAPIListener = null", AnalyticsLogger.class);
                            CloudSyncAnalytics.reportSignInSuccess("Facebook", true);
                        }
                        // The device's current id is stored as uidBeforeCloudRestart before the
                        // restored data takes over.
                        Utility2.putPrefString("com.taltavik.non_cloud_prefs", "uidBeforeCloudRestart", Utility2.getUuid());
                        CloudSyncAnalytics.reportDataRestoredAndRestart();
                        saveInstallationId(jsonObj);
                        // Init is reported as successful before the restore and restart, so
                        // InitTracker sees a result even though the app is about to restart.
                        markInitSuccess();
                        // Reads the installation id from the downloaded zip and, if one is found,
                        // reports the restore.
                        restoreFromDownloadedZip();
                        AnalyticsLogger.debugLog(TAG + "queryInfo.initialSync: " + syncParams.initialSync, AnalyticsLogger.class);
                        // Second splash check. By this point the account link and the ids are
                        // already saved, so abandoning here keeps them.
                        if (shouldStopSync(syncParams) == true) {
                            AnalyticsLogger.debugLog(TAG + "SplashViewTimeExpired!!, stopping Cloud Sync", AnalyticsLogger.class);
                            onSendPrefsFailure(syncParams, TAG);
                            return;
                        }
                        try {
                            if (CloudSyncDownloader.replaceCloudSyncZip(syncParams, jsonObj) == true) {
                                if (GameController.platform == null) {
                                    // Waits on this thread until the platform becomes available
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Polls every 100 ms with no upper bound until the
                                            // platform is set.
                                            while (GameController.platform == null) {
                                                Utility2.sleepMillis(100);
                                            }
                                            hideSpinnerSafe();
                                            // restartAppNow posts the restart to the main thread.
                                            restartAppNow();
                                        }
                                    }).run();
                                } else {
                                    CloudSyncManager.hideProgressSpinner();
                                    restartApp();
                                }
                            } else {
                                CloudSyncManager.restarting = false;
                                CloudSyncManager.haltOnPauseUpload = false;
                                onSendPrefsFailure(syncParams, TAG);
                            }
                        } catch (Exception e) {
                            CloudSyncManager.restarting = false;
                            CloudSyncManager.haltOnPauseUpload = false;
                            onSendPrefsFailure(syncParams, TAG);
                            e.printStackTrace();
                        }
                    }
                } else {
                    onSendPrefsFailure(syncParams, TAG);
                }
            } else {
                CloudSyncManager.restarting = false;
                CloudSyncManager.haltOnPauseUpload = false;
                onSendPrefsFailure(syncParams, TAG);
            }
        } else if (isStatusOk(jsonObj) == true) {
            CloudSyncManager.hideProgressSpinner();
            CloudSyncAnalytics.reportDataUploaded(syncParams);
            if (signOutListener != null) {
                finishSignOut(true, false);
            } else {
                final JSONObject amazonInfo = syncParams.amazonInfo;
                final JSONObject googleInfo = syncParams.googleInfo;
                final JSONObject facebookInfo = syncParams.facebookInfo;
                if (amazonInfo != null && signInListener != null) {
                    Utility2.putPrefString("com.taltavik.non_cloud_prefs", "amazonStorageStr", amazonInfo.toString());
                    // As in the restore branches, this branch clears signInListener.
                    signInListener.setFlags(true, false);
                    signInListener = null;
                    amazonListener = null;
                    CloudSyncAnalytics.reportSignInSuccess("Amazon", false);
                } else if (googleInfo != null && signInListener != null) {
                    Utility2.putPrefString("com.taltavik.non_cloud_prefs", "googleStorageStr", googleInfo.toString());
                    signInListener.setFlags(true, false);
                    signInListener = null;
                    googleListener = null;
                    CloudSyncAnalytics.reportSignInSuccess("Google", false);
                } else if (facebookInfo != null && signInListener != null) {
                    Utility2.putPrefString("com.taltavik.non_cloud_prefs", "facebookStorageStr", facebookInfo.toString());
                    signInListener.setFlags(true, false);
                    signInListener = null;
                    facebookListener = null;
                    AnalyticsLogger.debugLog(TAG + "3 facebookLogInAPIListener = null", AnalyticsLogger.class);
                    CloudSyncAnalytics.reportSignInSuccess("Facebook", false);
                }
            }
            // Init is reported as successful only after the listeners have been settled.
            markInitSuccess();
        } else if (isMultipleDevicesDetected(jsonObj) == true) {
            // The spinner is hidden before the timeout check, so both outcomes leave it hidden.
            CloudSyncManager.hideProgressSpinner();
            if (syncParams.checkForTimeOut == true) {
                if (checkTimeout(TAG + "after dataConflictDetected") == true) {
                    onSendPrefsFailure(syncParams, TAG);
                    return;
                }
            }

            CloudSyncAnalytics.reportSyncConflict();
            // Init is reported as pending rather than finished, because the conflict is left for
            // scene 13 to resolve.
            InitTracker.onModuleComplete("CloudSyncManager.init", InitTracker.status.pending);
            final KeyValueMap ep = new KeyValueMap();
            ep.put("json", jsonObj);
            ep.put("sendPrefsInfo", syncParams);
            // Scene 13 receives the parsed reply under "json" and the original parameters under
            // "sendPrefsInfo".
            GameController.switchScene(13, ep);
        } else if (isClearStorage(jsonObj) == true) {
            // Clear storage settles the sign-out or sign-in as a data-replacing success, then
            // deletes local data and restarts.
            if (signOutListener != null) {
                finishSignOut(true, true);
            } else {
                final JSONObject amazonInfo = syncParams.amazonInfo;
                final JSONObject googleInfo = syncParams.googleInfo;
                final JSONObject facebookInfo = syncParams.facebookInfo;
                if (amazonInfo != null && signInListener != null) {
                    Utility2.putPrefString("com.taltavik.non_cloud_prefs", "amazonStorageStr", amazonInfo.toString());
                    signInListener.setFlags(true, true);
                    amazonListener = null;
                    CloudSyncAnalytics.reportSignInSuccess("Amazon", true);
                } else if (googleInfo != null && signInListener != null) {
                    Utility2.putPrefString("com.taltavik.non_cloud_prefs", "googleStorageStr", googleInfo.toString());
                    signInListener.setFlags(true, true);
                    googleListener = null;
                    CloudSyncAnalytics.reportSignInSuccess("Google", true);
                } else if (facebookInfo != null && signInListener != null) {
                    Utility2.putPrefString("com.taltavik.non_cloud_prefs", "facebookStorageStr", facebookInfo.toString());
                    signInListener.setFlags(true, true);
                    facebookListener = null;
                    AnalyticsLogger.debugLog(TAG + "4 facebookLogInAPIListener = null", AnalyticsLogger.class);
                    CloudSyncAnalytics.reportSignInSuccess("Facebook", true);
                }
            }
            Utility2.putPrefString("com.taltavik.non_cloud_prefs", "uidBeforeCloudRestart", Utility2.getUuid());
            CloudSyncAnalytics.reportClearDataAndRestart();
            saveInstallationId(jsonObj);
            // Deletion, restart and spinner hiding are posted together to the main thread, so the
            // files are deleted before the restart is requested.
            Utility2.runOnMainThread(new Runnable() {
                public void run() {
                    AnalyticsLogger.debugLog(TAG + "DELETING STORAGE.1.", AnalyticsLogger.class);
                    AnalyticsLogger.deleteNonCloudFiles();
                    AnalyticsLogger.debugLog(TAG + "RESTARTING APP..", AnalyticsLogger.class);
                    GameController.platform.restartApp();
                    hideSpinnerSafe();
                }
            });
        } else if (isUpdateRequired(jsonObj) == true) {
            final String[] titles = getTitleAndMessage(jsonObj);
            String titleStr = titles[0];
            String messageStr = titles[1];
            if (syncParams.initialSync == true) {
                if (CloudSyncManager.hasLinkedAccount() == true) {
                    GameContext.disableKeepScreen();
                    GameController.platform.sendEvent(titleStr, messageStr, false, new NamedTask("OK"));
                }
            } else {
                GameContext.disableKeepScreen();
                GameController.platform.sendEvent(titleStr, messageStr, false, new NamedTask("OK"));
            }
            onSendPrefsFailure(syncParams, TAG);
        } else {
            onSendPrefsFailure(syncParams, TAG);
        }

    }

    /**
     * For example, initialSync true with splashTimeExpired true and dontAbort false gives true.
     * dontAbort true gives false whatever the other two flags are.
     */
    public static boolean shouldStopSync(SyncParams syncParams) {
        if (syncParams.dontAbort == true)
            return false;
        final boolean stopAll = (syncParams.initialSync && splashTimeExpired);
        return stopAll;
    }

    /**
     * Delegates to hideProgressSpinner, which does nothing when no spinner is showing.
     */
    public static void hideSpinnerSafe() {
        hideProgressSpinner();
    }

    public static void restartAppNow() {
        restartApp();
    }

    /**
     * When analytics is initialized, the restore is reported and then the calling thread blocks
     * for one second. Otherwise it is reported with the flag set to true and no wait.
     */
    public static void restoreFromId(String installationId) {
        if (Analytics.isInitialized) {
            CloudSyncAnalytics.reportRestoring(installationId, false);
            Utility2.sleepMillis(1000);
        } else {
            CloudSyncAnalytics.reportRestoring(installationId, true);
        }
    }

    public static void restoreFromDownloadedZip() {
        String installationId = getInstallationIdFromZip();
        if (installationId != null)
            restoreFromId(installationId);
    }

    /**
     * Returns false only when all three stored strings equal "---", which is also their default,
     * so a device that never signed in gives false. Any other value counts as a linked account.
     */
    public static boolean hasLinkedAccount() {
        String facebookStorage = getFacebookStorage();
        if (facebookStorage != null && facebookStorage.equals("---")) {
            String googleStorage = getGoogleStorage();
            if (googleStorage != null && googleStorage.equals("---")) {
                String amazonStorage = getAmazonStorage();
                if (amazonStorage != null && amazonStorage.equals("---")) {
                    return false;
                }
            }
        }
        return true;
    }


    /**
     * Set only by the sign-out entry points here; finishSignOut reads it.
     */
    public static String signInPlatform;

    /**
     * Uses the same signInListener guard as Facebook. Unlike Facebook, it makes no network check,
     * and registering the callback on the helper is the only step taken here. The outcome arrives
     * through onError, and onResult is ignored.
     */
    public static void signInWithGoogle(final RenderListener listener) {
        if (!isCloudSyncEnabled()) {
            if (listener != null) listener.setFlags(false, false);
            return;
        }
        CloudSyncAnalytics.reportSignInClicked("Google");
        if (signInListener != null) {
            AnalyticsLogger.debugLog("Cloud Sync Denied; in progress", CloudSyncManager.class);
            if (listener != null) listener.setFlags(false, false);
            return;
        }
        signInListener = listener;
        listener.update(signInTimeOut);
        AnalyticsLogger.debugLog("GOOGLE SIGN IN INITIATED", CloudSyncManager.class);
        SyncCallback cb = new SyncCallback() {
            @Override
            public void onResult(JSONObject result, String error) {
            }

            @Override
            public void onError(String errorCode, String errorSource, String errorMsg) {
                // The helper builds the account JSON from the code and source it was handed; null
                // is handled as a failed sign-in.
                final JSONObject googleInfo = getGoogleHelper().request(errorCode, errorSource);
                if (googleInfo != null) {
                    CloudSyncManager.getExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            SyncParams syncParams = new SyncParams();
                            syncParams.signIn = true;
                            syncParams.googleInfo = googleInfo;
                            syncParams.checkForTimeOut = true;
                            CloudSyncManager.sendPrefs(syncParams);
                        }
                    });
                } else {
                    AnalyticsLogger.debugLog("googleLogIn fail timeOutDetected " + isTimedOut(), CloudSyncManager.class);
                    // As in the Facebook flow, a timed-out attempt is not notified, but its guard
                    // is still released.
                    if (isTimedOut() == false && listener != null) listener.setFlags(false, false);
                    hideSpinnerSafe();
                    CloudSyncAnalytics.reportSignInFailed("Google", errorMsg);
                    googleListener = null;
                    signInListener = null;
                }
            }
        };
        try {
            CloudSyncManager.setTimedOut(false);
            CloudSyncManager.getGoogleHelper().setCallback(cb);
        } catch (Exception e) {
            listener.setFlags(false, false);
            CloudSyncAnalytics.reportSignInFailed("Google", "csm_" + e.toString());
            googleListener = null;
            signInListener = null;
            hideProgressSpinner();
            e.printStackTrace();
        } catch (Error err) {
            listener.setFlags(false, false);
            CloudSyncAnalytics.reportSignInFailed("Google", "csm_" + err.toString());
            googleListener = null;
            signInListener = null;
            hideProgressSpinner();
            if (err instanceof java.lang.NoSuchMethodError) {
                AnalyticsLogger.debugLog("Library not found. Try Signed Build and check Proguard Rules", CloudSyncManager.class);
            }
            err.printStackTrace();
        }
    }

    /**
     * Works the same way as the Facebook sign-out, but marks "google" so that finishSignOut clears
     * the Google account and stops the Google helper.
     */
    public static void signOutGoogle(final UpdateListener listener) {
        CloudSyncAnalytics.reportSignOutClicked("Google");
        if (signOutListener != null) {
            AnalyticsLogger.debugLog("Cloud Sync googleSignOut Denied; in progress", CloudSyncManager.class);
            if (listener != null) listener.setActive(false);
            return;
        }
        AnalyticsLogger.debugLog("GOOGLE SIGN OUT INITIATED", CloudSyncManager.class);
        signOutListener = listener;
        // tick receives the same remote-config timeout that the sign-in flows pass to update.
        listener.tick(signInTimeOut);
        CloudSyncManager.showProgressSpinner();
        signInPlatform = "google";
        syncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                CloudSyncManager.setTimedOut(false);
                SyncParams syncParams = new SyncParams();
                syncParams.signOut = true;
                syncParams.checkForTimeOut = true;
                CloudSyncManager.sendPrefs(syncParams);
            }
        });
    }

    /**
     * Encodes the string as a 400x400 QR matrix and maps set modules to opaque black and the rest
     * to opaque white in ARGB. It builds a Bitmap from those pixels and creates a Texture over a
     * blank Pixmap of the same size. The Bitmap is then uploaded straight into that texture's GL
     * handle, replacing its contents. The GL calls mean it must run on the thread that owns the GL
     * context.
     */
    public static Texture createQrCode(final String codeStr) {
        QRCodeWriter writer = new QRCodeWriter();
        BitMatrix matrix = null;
        try {
            matrix = writer.encode(codeStr, BarcodeFormat.QR_CODE, 400, 400);
        } catch (WriterException ex) {
            ex.printStackTrace();
        }
        final int width = matrix.getWidth();
        final int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // The pixel array is row-major; for example, with width 400 the module at x 3, y 2
                // lands at index 3 + 2 * 400 = 803.
                pixels[x + y * width] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        Pixmap pixmap = new Pixmap(bitmap.getWidth(), bitmap.getHeight(), Pixmap.Format.RGBA8888);
        PixmapTextureData texData = new PixmapTextureData(pixmap, null, false, false);
        Texture tex = new Texture(texData);
        // Binding to the texture's handle makes texImage2D fill this texture. Binding 0 afterwards
        // keeps later GL code from inheriting the binding.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, tex.getTextureObjectHandle());
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        // The Bitmap is recycled only after the upload, since GL then holds its own copy of the
        // pixels.
        bitmap.recycle();

        return tex;
    }

    /**
     * Does nothing when cloud sync is disabled. Otherwise the upload is queued behind any sign-in
     * or sign-out job already waiting on syncExecutor.
     */
    public static void sendPrefsAsync(final SyncParams syncParams) {
        if (!isCloudSyncEnabled()) return;
        syncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                CloudSyncManager.sendPrefs(syncParams);
                CloudSyncManager.getSyncWorker();
            }
        });
    }

    /**
     * Thin wrapper that every queued job goes through, so each sync takes syncLock.
     */
    public static void sendPrefs(SyncParams syncParams) {
        CloudSyncManager.sendPrefsToCloud(syncParams);
    }

    /**
     * Creates a new dialog on each call, replacing the one held in progressDialog, and marks the
     * spinner as showing.
     */
    public static void showProgressSpinner() {
        CloudSyncManager.spinnerShowing = true;
        AnalyticsLogger.debugLogPlain("showProgressSpinner");
        progressDialog = new ProgressSpinnerDialog();
        progressDialog.setMessage("Please wait...");
        progressDialog.setVisible(true);

    }

    /**
     * Returns at once unless a spinner is showing, so the several failure paths that call it in a
     * row have no extra effect.
     */
    public static void hideProgressSpinner() {
        if(CloudSyncManager.spinnerShowing == false) return;
        AnalyticsLogger.debugLogPlain("hideProgressSpinner");
        CloudSyncManager.spinnerShowing = false;
        progressDialog.setVisible(false);
        progressDialog.dismissSafely();
    }

    /**
     * Created in init through ServiceFactory and started there. It stays null before init or when
     * cloud sync is disabled.
     */
    public static SyncSession googleHelper;

    public static SyncSession getGoogleHelper() {
        return CloudSyncManager.googleHelper;
    }

    public static SyncCallback googleListener;
    public static ExecutorService backgroundExecutor;

    /**
     * Returns syncExecutor, not backgroundExecutor, so callback work lands on the same serialized
     * queue as every other sync job.
     */
    public static ExecutorService getExecutor() {
        return syncExecutor;
    }


    public static CloudSyncWorker getSyncWorker() {
        return null;
    }

    public static SyncCallback amazonListener;
    public static SyncCallback facebookListener;
    /**
     * Shared in-flight guard for all sign-in providers; a non-null value refuses new sign-ins.
     */
    public static RenderListener signInListener;

    public static boolean spinnerShowing;
    public static SynchronousAlertDialog progressDialog;

    /**
     * In-flight guard for sign-out; finishSignOut clears it.
     */
    public static UpdateListener signOutListener;

    /**
     * Single-threaded, so queued jobs run one at a time in the order they were submitted. init
     * replaces it with a new executor on each call.
     */
    public static ExecutorService syncExecutor;
    /**
     * True from the start of init until InitTracker has been given a result.
     */
    public static boolean cloudSyncInitPending;
    /**
     * When true, onPause skips its upload. The failed-replacement paths clear it.
     */
    public static boolean haltOnPauseUpload;
    public static boolean cloudSyncHalted;

    /**
     * Checks in order: halted, halt-on-pause, disabled; the first that matches returns. The upload
     * then runs on the caller's thread without going through syncExecutor or syncLock.
     */
    public static void onPause() {
        if (cloudSyncHalted == true) return;
        if (CloudSyncManager.haltOnPauseUpload == true) {
            AnalyticsLogger.debugLogPlain("onPause: haltOnPauseUpload: true");
            return;
        }
        if (isCloudSyncEnabled() == false) return;
        CloudSync.performUploadTask();
    }

}
