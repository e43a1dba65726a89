/*
 * Implements PlatformBridge for Android by turning bridge calls into Activity, system-service and
 * asset operations through the static appContext. Several methods cast appContext to Activity or
 * AndroidLauncher. View work is posted to the UI thread. disposeResources loads the audio length
 * table that getCounter reads outside top-level debug mode. sendEvent and its dialog share
 * inputText and inputEntered. setGameValue and flushPlatformStorage show and remove the shared
 * AndroidLauncher.progressBar, which is positioned with LoadingSpinner.layoutParams.
 */
package app.android;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.android.AndroidLauncher;
import com.taltavik.platform.GameGDX;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import app.common.KeyValueMap;
import app.common.ObjectList;
import app.common.PlatformBridge;
import app.debug.DebugManager;
import app.util.Logger;
import app.util.Utility2;

public class AndroidPlatform implements PlatformBridge {

    /**
     * This field is static so that the anonymous Runnables can reach it. Each new instance
     * replaces it, and the casts below require it to be the AndroidLauncher activity.
     */
    public static Context appContext;
    public  String inputText = "";
    /**
     * Maps a normalised asset path to the integer read for it from audioDurationMapping.csv, and
     * is filled by loadAudioDurations.
     */
    public  KeyValueMap soundDurations = new KeyValueMap();
    public boolean inputEntered;
    /**
     * Counts refreshDisplay calls so that only every second call invalidates overlayView.
     */
    public int frameCounter = 0;
    public View overlayView;
    public Vector3 tmpVector = new Vector3();

    public AndroidPlatform(Context appContext) {
        AndroidPlatform.appContext = appContext;
    }

    /**
     * Starts a fresh AndroidLauncher task, finishes this activity's task and then ends the process
     * with exit code 0. Nothing placed after a call to this method runs.
     */
    public void restartApp() {
        Intent intent = new Intent(appContext, AndroidLauncher.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        appContext.startActivity(intent);
        ((Activity) appContext).finishAffinity();
        Runtime.getRuntime().exit(0);
    }

    @Override
    public void onPause() {
        // Pausing therefore relaunches the app and ends the current process.
        restartApp();
    }

    @Override
    public void onResume() {
        Utility2.getExtensionPrefs().edit().clear();
        Utility2.getExtensionPrefs().edit().commit();
    }

    @Override
    public void disposeResources() {
        // Order matters here: audio lengths load first, then the launcher sets up its services,
        // and only after both does the shared init step counter advance.
        loadAudioDurations(AndroidPlatform.appContext);
        ((AndroidLauncher) appContext).setupAdsAndServices();
        GameGDX.applicationInitStep++;
    }

    @Override
    public void initAds() {
        ((Activity) appContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Opens the store page for this app's own package name, posted to the UI thread.
                Utility2.openStoreUrl("market://details?id=" + appContext.getApplicationContext().getPackageName());
            }
        });

    }

    @Override
    public float getBatteryLevel() {
        // Returns the device's total RAM in gigabytes, read from ActivityManager.MemoryInfo.
        ActivityManager activityManager = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        return bytesToGb(memoryInfo.totalMem);
    }

    public float bytesToGb(long memory) {
        // Divides by 1024 three times in float, so 3221225472 bytes gives 3.0 and smaller amounts
        // keep their fraction.
        return memory / 1024f / 1024f / 1024f;
    }

    @Override
    public void flushPlatformStorage() {

        ((Activity) appContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Hides the shared bar and detaches it from the launcher layout, so setGameValue
                // can attach it again later.
                AndroidLauncher.progressBar.setVisibility(View.INVISIBLE);
                ((AndroidLauncher) appContext).layout.removeView(AndroidLauncher.progressBar);
            }
        });
    }

    @Override
    public String getPlatformName() {
        // Returns the package version code as text, or "-1" when the package lookup throws.
        int versionCode = -1;
        try {
            PackageInfo pInfo = AndroidPlatform.appContext.getPackageManager().getPackageInfo(AndroidPlatform.appContext.getPackageName(), 0);
            versionCode = pInfo.versionCode;
        } catch (Exception ignored) {

        }
        return versionCode + "";
    }

    @Override
    public Object getPreference(String key) {
        Logger.log("runExternalProcess currently not supported on Android");
        return null;
    }

    @Override
    public void saveObject(Object object) {
         // Stores the view that refreshDisplay invalidates. The object must be an android View, or
         // the cast throws ClassCastException.
         overlayView = (View) object;
    }

    @Override
    public void putObject(Object object, String preferenceName) {
        Logger.log("sendInputToProcess currently not supported on Android");
    }

    @Override
    public Array listEntries() {
        return ((AndroidLauncher) appContext).getRunnables();
    }

    @Override
    public String getStoragePath() {
        // Returns the application's label string from its resources, which resetPlatform also uses
        // in the mail subject.
        int stringId = appContext.getApplicationInfo().labelRes;
        return appContext.getString(stringId);
    }

    @Override
    public void sendEvent(final int messageId, final String message) {

        // Resets the shared input state before the dialog appears, so inputEntered reads false
        // until Ok is pressed.
        inputEntered = false;
        inputText = null;
        ((Activity) appContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder alertbox = new AlertDialog.Builder(appContext);
                alertbox.setTitle("");
                alertbox.setMessage(message);

                final EditText text = new EditText(appContext);
                // Typed input is capped at 15 characters.
                InputFilter.LengthFilter filter = new InputFilter.LengthFilter(15);
                text.setFilters(new InputFilter[]{filter});

                alertbox.setView(text);
                // Back presses and outside taps cannot dismiss the dialog, so the Ok button is the
                // only way to close it.
                alertbox.setCancelable(false);

                // set a positive/yes button and create a listener
                alertbox.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                    // store the entered text and forward it when the button is clicked
                    public void onClick(DialogInterface arg0, int arg1) {
                        inputText = text.getText().toString();
                        inputEntered = true;

                        // Blank or whitespace-only input is forwarded as null. Anything else is
                        // forwarded untrimmed with the same messageId.
                        if (inputText == null || !inputText.trim().equals("")) {
                            GameGDX.instance.forwardMessage(messageId, inputText);
                        } else {
                            GameGDX.instance.forwardMessage(messageId, null);
                        }
                    }
                });

                // display box
                alertbox.show();

            }
        });

    }

    @Override
    public String getDeviceIdentifier() {
        return android.os.Build.MODEL;
    }

    @Override
    public void logError(String message, Throwable cause) {
        // Sends the message and the throwable to Crashlytics. A failure there is printed and does
        // not propagate to the caller.
        try {
            FirebaseCrashlytics.getInstance().log(message);
            FirebaseCrashlytics.getInstance().recordException(cause);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void shutdown() {
    }

    @Override
    public void refreshDisplay() {
        // The post-increment compares the old value, so calls alternate: one only moves the
        // counter from 0 to 1, and the next invalidates the view and resets the counter to 0.
        if (frameCounter++ == 1) {
            frameCounter = 0;
            Utility2.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    overlayView.invalidate();
                }
            });

        }
    }

    /**
     * Allows target platform to scan native asset bundle for image files part of texture atlas.
     */
    @Override
    public boolean scanQuaviRen(String resourcesFolder, ObjectList list, boolean isParticles) {
        // Prefers an extracted bundle folder in local storage when it exists, and otherwise scans
        // the packaged internal assets. The return value is false in both cases.
        if (Gdx.files.local("assets_bundles_extracted/" + resourcesFolder).exists())
            scanPngFiles(Gdx.files.local("assets_bundles_extracted/" + resourcesFolder), list);
        else
            scanPngFiles(Gdx.files.internal(resourcesFolder), list);
        return false;
    }

    public void scanPngFiles(FileHandle assetFiles, ObjectList list) {
        // Recurses depth first into subdirectories and adds each file whose extension contains
        // "png".
        for (FileHandle file : assetFiles.list()) {
            if (file.isDirectory()) {
                scanPngFiles(file, list);
            } else {
                if (file.extension().contains("png"))
                    list.add(file);
            }
        }
    }

    @Override
    public void resetPlatform() {
        // Builds a mail-send intent with a fixed recipient and a subject made from the app label
        // and the version code returned by getPlatformName.
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("plain/text");
        intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"support@gamestudio.example"});
        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, getStoragePath() + " v" + getPlatformName() + " Android Feedback");
        appContext.startActivity(intent);
    }

    @Override
    public boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // No active network gives false, and an active one counts only when it is connected.
        return activeNetwork != null &&
                activeNetwork.isConnected();

    }

    @Override
    public void setGameValue(int x, int y) {

        ((Activity) appContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Does nothing while the bar is already showing, so repeated calls do not move it.
                if (!AndroidLauncher.progressBar.isShown()) {
                    try {
                        // Maps game coordinates to screen pixels and centres the bar. For x=400,
                        // width 1080 and screenWidth 800: 540 minus half the bar width.
                        LoadingSpinner.layoutParams.leftMargin = x * Utility2.getScreenWidth() / GameManager.screenWidth - AndroidLauncher.progressBar.getWidth() / 2;
                        LoadingSpinner.layoutParams.topMargin = y * Utility2.getScreenHeight() / GameManager.screenHeight - AndroidLauncher.progressBar.getHeight() / 2;
                        AndroidLauncher.progressBar.setVisibility(View.VISIBLE);
                        // The bar is added only when it has no parent, because adding a view that
                        // already has one throws.
                        if (AndroidLauncher.progressBar.getParent() == null)
                            ((AndroidLauncher) appContext).layout.addView(AndroidLauncher.progressBar, LoadingSpinner.layoutParams);
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public int getCounter(String atlasPath) {

        try {

            // Outside top-level debug, the length comes from the preloaded table. In debug, it is
            // read from the asset file itself.
            if (!DebugManager.topLevelDebug) {
                // Normalises the path to the table's key form, so "\sfx\hit\" becomes "/sfx/hit/"
                // and then "sfx/hit" after dropping one leading and one trailing slash.
                String path = atlasPath.replace('\\', '/');
                if (path.startsWith("/"))
                    path = path.substring(1);
                if (path.endsWith("/"))
                    path = path.substring(0, path.length() - 1);
                // A missing key yields null, and unboxing it throws, which the catch below turns
                // into -1.
                return (int) soundDurations.get(path);
            } else {
                if (atlasPath.startsWith("/"))
                    atlasPath = atlasPath.substring(1);
                // A path without a dot gets ".ogg" appended, so "sfx/hit" opens "sfx/hit.ogg".
                if (!atlasPath.contains("."))
                    atlasPath += ".ogg";

                atlasPath = atlasPath.replace("\\", "/");
                Logger.log("Loading sound length: " + atlasPath);

                // The descriptor supplies the entry's offset and length inside the package so the
                // retriever can read it. The duration string it reports is parsed as an integer.
                AssetFileDescriptor afd = appContext.getAssets().openFd(atlasPath);
                long startOffset = afd.getStartOffset();
                long fileLength = afd.getLength();
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(afd.getFileDescriptor(), startOffset, fileLength);
                return Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));

            }
        } catch (Exception e) {
            // Any failure in either branch, including a missing asset or key, gives -1.
            return -1;
        }
    }

    public final void loadAudioDurations(Context context) {
        // This runs only outside top-level debug, the same mode in which getCounter reads the
        // table.
        if (!DebugManager.topLevelDebug) {
            try {
                BufferedReader in = new BufferedReader(new InputStreamReader(context.getAssets().open("audioDurationMapping.csv")));

                String nextLine;
                while ((nextLine = in.readLine()) != null) {
                    // Blank lines are skipped, and every other line must be "path;number", so
                    // "sfx/hit;420" stores 420 under "sfx/hit". A malformed line stops the reading
                    // of all remaining lines.
                    if (nextLine.trim().equals(""))
                        continue;
                    String rowData[] = nextLine.split(";");
                    soundDurations.put(rowData[0], Integer.parseInt(rowData[1]));
                }
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
