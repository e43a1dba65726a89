/*
 * Hosts the libGDX game in an Android activity and passes platform events into it. Controller
 * buttons and analog-stick motion become game key presses through gameGdx.keyDown/keyUp, lifecycle
 * callbacks are forwarded to GameContext, and audio-focus changes turn the game's music off and
 * back on. onCreate builds the layout and game view, which setupAdsAndServices later needs; that
 * method also starts a background thread that creates the home-key listener used by onResume and
 * onPause. The ANR watchdog callbacks dump thread stacks, report them to Crashlytics with recently
 * logged events, and end the process when a kill time is configured.
 */
package com.taltavik.newgameproject.android;

import app.consent.ConsentListener;

import listeners.AudioFocusListener;

import app.android.AndroidPlatform;
import app.android.HomeKeyCallback;
import app.android.HomeKeyListener;
import app.android.LoadingSpinner;

import app.dialog.Localizable;

import app.util.Utility2;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.util.Base64;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.github.anrwatchdog.ANRError;
import com.github.anrwatchdog.ANRWatchDogListener;
import com.github.anrwatchdog.EventLogger;
import com.github.anrwatchdog.EventLoggerEvent;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.taltavik.gamemanager.GdxFileIO;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.ViewportState;
import com.taltavik.newgameproject.GameController;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.platform.Action;
import com.taltavik.platform.GameGDX;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.GameContext;
import com.tornelor.fast.utils.SdkHelper;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPOutputStream;

import app.game.PlayerProgress;

import app.common.PrefsStore;
import app.common.PendingPurchaseHandler;
import app.common.PlatformService2;

import analytics2.AnalyticsHelper;

import app.config.AppInitConfig;

import app.analytics2.Analytics;

import app.common.ObjectList;
import app.common.KeyValueMap;

import iap.DynamicIapManager;

public class AndroidLauncher  extends AndroidApplication implements AudioFocusListener, Localizable, ANRWatchDogListener, AudioManager.OnAudioFocusChangeListener, ConsentListener {
    public GameGDX gameGdx;
    /**
     * Name of the most recently created activity in the process, set back to this launcher's name
     * whenever any activity stops; onWindowFocusChanged passes it to GameContext, with "not_set"
     * used when it is null.
     */
    public String activityName = "";
    public RelativeLayout layout;

    /**
     * Stays null until the background thread started by setupAdsAndServices creates it, so every
     * use checks for null first.
     */
    public HomeKeyListener sdkBridge;

    public static ProgressBar progressBar;

    /**
     * Static, so it is shared across instances; it is assigned a LinearInterpolator in
     * setupAdsAndServices and is null before that runs.
     */
    public static Interpolator interpolator;

    /**
     * Captured in onPause from whether music is audible, and read in onResume to ask for audio
     * focus again when music had been audible but the music setting is now off.
     */
    public boolean audioWasPlaying;
    /**
     * Set only on a permanent audio-focus loss, to whether music was playing at that moment; read
     * by the runnable that onFocusResult posts.
     */
    public boolean audioFocusLost;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the flag is already true while the base class initializes.
        AdManager.isATStarted = true;
        super.onCreate(savedInstanceState);
        activityName = getLocalClassName();

        // Stored lower-cased, so a code reported as "EN" becomes "en".
        GameController.language = SdkHelper.getDefault().getLanguage().toLowerCase();

        AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();

        // The configuration fields must be set before initializeForView reads the configuration.
        config.useAccelerometer = false;
        config.useCompass = false;
        config.useImmersiveMode = true;

        // The platform wrapper receives this activity; initializeForView then returns the view
        // that renders gameGDX with the config above.
        GameGDX gameGDX = new GameGDX(new AndroidPlatform(this));
        this.gameGdx = gameGDX;
        View gameView = initializeForView(gameGDX, config);
        layout = new RelativeLayout(this);
        gameGdx.platformBridge.saveObject(gameView);

        layout.addView(gameView);
        setContentView(layout);

        // Lifecycle forwarding to GameContext starts here; onStart, onResume, onPause and onStop
        // each call the matching GameContext method, and onDestroy calls onExit.
        GameContext.onCreate(this);
        DynamicIapManager.resetState();

        GameContext.setAnrListener(this);

        AnalyticsHelper.setHelperClient(new GdxFileIO());

        try {
            ((SurfaceView) gameView).getHolder().addCallback(new SurfaceHolder.Callback() {
                @Override
                public void surfaceCreated(SurfaceHolder holder) {
                    // Surface.setFrameRate(float, int) exists only from API level 30, hence the
                    // version check; any Error thrown by the call is printed and the surface keeps
                    // its default rate.
                    try {
                        // request 60 fps where the platform supports it
                        if (Build.VERSION.SDK_INT >= 30) {
                            holder.getSurface().setFrameRate(60, Surface.FRAME_RATE_COMPATIBILITY_DEFAULT);
                        }
                    }catch (Error error ){
                        error.printStackTrace();
                    }
                }
                @Override public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}
                @Override public void surfaceDestroyed(SurfaceHolder holder) {}
            });
        }catch (Error error ){
            error.printStackTrace();
        }

        // Registered on the Application, so these callbacks fire for every activity in the
        // process, not just this one.
        getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

            @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) { activityName = activity.getLocalClassName();}
            @Override public void onActivityDestroyed(Activity activity) {}
            @Override public void onActivityPaused(Activity activity) {}
            @Override public void onActivityResumed(Activity activity) {}
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
            @Override public void onActivityStarted(Activity activity) {}
            @Override
            public void onActivityStopped(Activity activity) {
                activityName = getLocalClassName();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        GameContext.onStart();
    }

    public Action lastAction = Action.NO_ACTION;
    /**
     * lastMoveAction and lastLookAction hold the key currently held down on each axis, or
     * NO_ACTION, so the matching keyUp can be sent when the stick returns to center or changes
     * direction.
     */
    public Action lastMoveAction = Action.NO_ACTION;
    public Action lastLookAction = Action.NO_ACTION;

    @Override
    public boolean dispatchGenericMotionEvent (MotionEvent event){
        int source = event.getSource();

        // A non-alphabetic D-pad device counts as an attached controller
        if (((source & InputDevice.SOURCE_DPAD) == InputDevice.SOURCE_DPAD)
                && event.getDevice() != null
                && event.getDevice().getKeyboardType() == InputDevice.KEYBOARD_TYPE_NON_ALPHABETIC) {
            GameManager.isInitialized = true;
        } else {
            // Any other event, for example a touch, clears the flag, so it follows the kind of
            // device that produced the latest event; dispatchKeyEvent applies the same test.
            GameManager.isInitialized = false;
        }
        if ( ((source & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK ||
                (source & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD) && event.getAction() == MotionEvent.ACTION_MOVE) {
            // This is analog stick movement

            // X and Y are the two axes on most controllers' left analog sticks,
            // the hat and the Z / RZ axes are used as fallbacks
            float xAxisMove = getActiveAxisValue(event,MotionEvent.AXIS_X);
            // A value inside the dead zone reads as 0, so with the stick at rest and the hat
            // pressed right (HAT_X = 1.0), xAxisMove becomes 1.0; Z is read only when both X and
            // HAT_X are 0.
            if(xAxisMove==0)
                xAxisMove = getActiveAxisValue(event,MotionEvent.AXIS_HAT_X);
            if(xAxisMove==0)
                xAxisMove = getActiveAxisValue(event,MotionEvent.AXIS_Z);

            float yAxisMove = getActiveAxisValue(event,MotionEvent.AXIS_Y);
            if(yAxisMove==0)
                yAxisMove = getActiveAxisValue(event,MotionEvent.AXIS_HAT_Y);
            if(yAxisMove==0)
                yAxisMove = getActiveAxisValue(event,MotionEvent.AXIS_RZ);

            // This is a non-short-circuit OR, so both the move axis and the look axis are updated
            // on every event.
            if(handleMoveAxis(xAxisMove) | handleLookAxis(yAxisMove))
                return true;
        }
        // Reached for non-controller sources, for actions other than ACTION_MOVE, or when neither
        // axis helper reports a change, for example both axes centered with no key held.
        return super.dispatchGenericMotionEvent(event);
    }

    /**
     * Maps positive values to MOVE_FORWARD and negative values to MOVE_BACKWARD. Trace: 0.7 sends
     * keyDown(MOVE_FORWARD); a following -0.5 sends keyUp(MOVE_FORWARD) and then
     * keyDown(MOVE_BACKWARD); 0 sends keyUp(MOVE_BACKWARD) and returns true; a further 0 finds
     * NO_ACTION and returns false.
     */
    public final boolean handleMoveAxis(float xAxisMove) {
        Action move =  xAxisMove > 0 ? Action.MOVE_FORWARD : Action.MOVE_BACKWARD;
        if (xAxisMove == 0){
            if (lastMoveAction != Action.NO_ACTION){
                gameGdx.keyUp(lastMoveAction.keycode);
                lastMoveAction = Action.NO_ACTION;
                return true;
            }
        } else {
            // keyPressed is sent again on every non-zero event, and a change of direction
            // releases the previous key first.
            if (lastMoveAction != Action.NO_ACTION && lastMoveAction != move)
                gameGdx.keyUp(lastMoveAction.keycode);
            gameGdx.keyDown(move.keycode);
            lastMoveAction = move;
            return true;
        }
        return false;
    }

    /**
     * Works like handleMoveAxis, but on lastLookAction: -0.8 presses LOOK_UPWARD, and a later 0.6
     * releases it and presses DUCK.
     */
    public final boolean handleLookAxis(float yAxisMove){

        Action look =  yAxisMove < 0 ? Action.LOOK_UPWARD : Action.DUCK;

        if (yAxisMove == 0){
            if (lastLookAction != Action.NO_ACTION){
                gameGdx.keyUp(lastLookAction.keycode);
                lastLookAction = Action.NO_ACTION;
                return true;
            }
        } else {
            if (lastLookAction != Action.NO_ACTION && lastLookAction != look)
                gameGdx.keyUp(lastLookAction.keycode);
            gameGdx.keyDown(look.keycode);
            lastLookAction = look;
            return true;
        }
        return false;
    }

    /**
     * Returns 0 when the event has no device, when the device has no motion range for this axis
     * and source (getMotionRange then returns null, getFlat throws, and the catch logs it), or
     * when the value lies inside the flat dead zone.
     */
    public final float getActiveAxisValue(MotionEvent event, int axis) {
        if (event.getDevice() == null)
            return 0;

        float value;

        try {
            InputDevice.MotionRange range = event.getDevice().getMotionRange(axis, event.getSource());
            // Example: with flat 0.05, a resting reading of 0.03 becomes 0, while 0.4 and -0.4
            // pass through unchanged; the test is inclusive, so exactly 0.05 also becomes 0.
            float flat = range.getFlat();

            value = event.getAxisValue(axis);

            // Ignore axis values that are within the 'flat' region of the joystick axis center.
            // A joystick at rest does not always report an absolute position of (0,0).
            if (Math.abs(value) <= flat) {
                value = 0;
            }
        } catch (Exception e) {
            PlatformService2.logPlatformError("MotionEvent", e);
            return 0;
        }
        return value;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // A null event is reported as consumed and never reaches the superclass.
        if(event==null)
            return true;
        int source = event.getSource();
        if(((source & InputDevice.SOURCE_DPAD) == InputDevice.SOURCE_DPAD) && event.getDevice() != null && event.getDevice().getKeyboardType() == InputDevice.KEYBOARD_TYPE_NON_ALPHABETIC){
            GameManager.isInitialized = true;
        } else {
            GameManager.isInitialized = false;
        }

        Action action = Action.NO_ACTION;
        // Only six controller buttons are mapped, and X and Y both fire. Button A depends on
        // ViewportState.viewportReady: it gives JUMP while the flag is false and SELECT once it is
        // true.
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BUTTON_A:
                if (!ViewportState.viewportReady) {
                    action = Action.JUMP;
                } else {
                    action = Action.SELECT;
                }
                break;
            case KeyEvent.KEYCODE_BUTTON_B:
                action = Action.SWITCHGUN;
                break;
            case KeyEvent.KEYCODE_BUTTON_X:
                action = Action.FIRE;
                break;
            case KeyEvent.KEYCODE_BUTTON_Y:
                action = Action.FIRE;
                break;
            case KeyEvent.KEYCODE_BUTTON_L1:
                action = Action.HUDMISSILE2;
                break;
            case KeyEvent.KEYCODE_BUTTON_R1:
                action = Action.HUDMISSILE1;
                break;
        }
        if (action != Action.NO_ACTION) {
            // Every action other than ACTION_DOWN, including ACTION_UP, releases the key;
            // auto-repeat events arrive as ACTION_DOWN and send keyDown again.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                gameGdx.keyDown(action.keycode);
            } else {
                gameGdx.keyUp(action.keycode);
            }
            return true;
        }
        // Unmapped keys, such as the back key, go to the default dispatch.
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onConsentDeclined() {

    }

    @Override
    public void onFocusResult(int status) {
        try {
            if (!MusicManager.isMusicActive() && status == 1)
            {
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        PlayerProgress.setMusicEnabled(true);
                        PlayerProgress.setMusicAndPlay(true, false, null);
                        if (audioFocusLost)
                            MusicManager.stopTrack();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        GameContext.handleIntentAsync(intent);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        try {
            GameContext.onFocusChanged(hasFocus, activityName != null ? activityName : "not_set", HomeKeyListener.lastPressedAction);
            System.out.println("<<GG>> onWindowFocusChanged " + hasFocus + "Name = " + Thread.currentThread().getName());
            super.onWindowFocusChanged(hasFocus);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            if (this.audioWasPlaying && !PlayerProgress.isMusicEnabled()) {
                GameContext.requestAudioFocusOnThread(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (sdkBridge != null) {
                sdkBridge.register();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        GameContext.onResume(null);
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            this.audioWasPlaying = PlayerProgress.isMusicAudible();
        } catch (Exception e) {

        }
        try {
            if (sdkBridge != null) {
                sdkBridge.unregister();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        GameContext.onPause(null);
    }

    @Override
    public void onStop() {
        super.onStop();
        GameContext.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            audioManager.abandonAudioFocus(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (GameGDX.instance != null && GameGDX.instance.loadingThread != null) {
            GameGDX.instance.loadingActive = false;
            GameGDX.instance.loadingThread.interrupt();
            GameGDX.instance.loadingThread = null;
        }

        GameContext.onExit(null);
    }


    @Override
    public void onAnrDetected(long timeoutMs) {

        try {
            StringBuilder builder = new StringBuilder();


            StringBuilder newTraces = new StringBuilder();


            Map<Thread, StackTraceElement[]> mmap =
                    Thread.getAllStackTraces();

            Set<Thread> tset = mmap.keySet();

            String _threadFilterData = AppInitConfig.instance().getThreadDumpFilters();

            // Filters are comma-separated and matched as case-insensitive substrings of the
            // lower-cased dump: "main,pool" keeps a thread named main and any thread whose dump
            // mentions pool. Spaces are not trimmed, so "main, pool" searches for " pool". An
            // empty setting splits into one empty filter, which every dump contains, so all
            // threads are kept.
            String[] threadFilters = _threadFilterData.split(",");

            // Only the exact value "*" takes every thread; a "*" inside a longer list is matched
            // as a literal substring.
            boolean takeDefault = _threadFilterData.equals("*");

            for (Thread t : tset) {

                StringBuilder temp = new StringBuilder();

                StackTraceElement[] trace = mmap.get(t);

                temp.append("tname:");
                temp.append(t.getName());
                temp.append(" ");

                temp.append("tid:");
                temp.append(t.getId());
                temp.append(" ");

                temp.append("state:");
                temp.append(t.getState());
                temp.append(" ");


                temp.append("Group:");
                temp.append(t.getThreadGroup() != null ? t.getThreadGroup().getName() : "null");

                temp.append("\n");

                if (trace != null) {

                    for (int i = 0; i < trace.length; i++) {
                        temp.append(trace[i].toString());
                        temp.append("\n");
                    }
                }

                temp.append("--------------------------------------------------------\n");
                // Matching uses this lower-cased copy, but temp, in its original case, is what
                // gets appended.
                String data = temp.toString().toLowerCase();

                // GL and main thread dumps go into the reported exception message
                if (data.contains("GLThread".toLowerCase()) || Looper.getMainLooper().getThread().getId() == t.getId()) {
                    // The GLThread test reads the whole dump text, so a thread whose stack frames
                    // mention GLThread also qualifies.
                    builder.append(temp);
                }

                if (!takeDefault) {
                    for (String threads : threadFilters) {
                        if (data.contains(threads.toLowerCase())) {
                            newTraces.append(temp);
                            break;
                        }
                    }
                } else {
                    newTraces.append(temp);
                }
            }
            System.out.println(newTraces);

            // The report filter is also a lower-cased substring test: any value containing
            // "firebase", or exactly "*", sends the report to Crashlytics.
            String data = AppInitConfig.instance().getReportFilters().toLowerCase();

            boolean takeDefaultForCrash = data.equals("*");


            String outputValue = "";

            // Base64.DEFAULT inserts a line break every 76 characters. If compression fails, the
            // log carries the exception's message instead, or stays empty when the message is
            // null.
            try {
                ByteArrayOutputStream byteArray = new ByteArrayOutputStream();
                GZIPOutputStream stream = null;
                stream = new GZIPOutputStream(byteArray);
                stream.write(newTraces.toString().getBytes(StandardCharsets.UTF_8));
                stream.close();
                byte[] compressedData = byteArray.toByteArray();
                outputValue = Base64.encodeToString(compressedData, Base64.DEFAULT);

            } catch (Exception e) {
                if (e.getMessage() != null)
                    outputValue = e.getMessage();

                e.printStackTrace();
            }

            if (data.contains("firebase") || takeDefaultForCrash) {
                try {

                    ObjectList eventLog = EventLogger.copy();
                    int oldEventsCount = 64; // at most this many recent events are attached
                    FirebaseCrashlytics crashlytics =
                            FirebaseCrashlytics.getInstance();
                    // Walks backward from the end of the copied log, so with 100 events, indices
                    // 99 down to 36 (64 events) are attached. Events with the same title write the
                    // same custom key, so the earlier-indexed one, set later, is the value that
                    // remains.
                    for (int i = eventLog.size() - 1; i >= 0; i--) {
                        EventLoggerEvent ev = (EventLoggerEvent) eventLog.get(i);
                        if (oldEventsCount <= 0) {
                            break;
                        }
                        oldEventsCount--;
                        String title = ev.title;
                        String message = ev.toString();

                        // Concatenating with "" turns a null title or message into the text "null"
                        // instead of passing null.
                        crashlytics.setCustomKey(title + "", message + "");
                    }


                    crashlytics.log(outputValue);

                    // A kill time of -1 means the ANR is only reported and the process is left
                    // running. Any other value is reported as a coming kill and matches the branch
                    // in onAppNotResponding that ends the process.
                    if (AppInitConfig.instance().getAnrKillTime() == -1) {
                        KeyValueMap params = new KeyValueMap();
                        // report_time and crash_time come from the same config, and both branches
                        // put the main and GL thread dumps from builder into the exception
                        // message.
                        params.put("report_time", AppInitConfig.instance().getAnrReportTime());
                        Analytics.logEvent("anrDetected", params, false);
                        crashlytics.recordException(new Throwable("App Not Responding for " + timeoutMs + " seconds @" + builder));
                    } else {
                        KeyValueMap params = new KeyValueMap();
                        params.put("report_time", AppInitConfig.instance().getAnrReportTime());
                        params.put("crash_time", AppInitConfig.instance().getAnrKillTime());
                        Analytics.logEvent("anrDetectedForCrash", params, false);
                        crashlytics.recordException(new Throwable("App Not Responding for " + timeoutMs + " seconds Killing in " + AppInitConfig.instance().getAnrKillTime() + "seconds @" + builder));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (data.contains("flurry") || takeDefaultForCrash) {
            }

            if (data.contains("ri") || takeDefaultForCrash) {
            }
        } catch (Throwable t)
        {
            t.printStackTrace();
        }
    }

    @Override
    public void onAppNotResponding(ANRError error) {


        if (AppInitConfig.instance().getAnrKillTime() != -1) {
            if (AppInitConfig.instance().isLogCrashFromStorage()) {
                Utility2.putExtensionString("anrCrashed", AppInitConfig.instance().getAnrKillTime() + "");

                {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }


            if (AppInitConfig.instance().isAllowLoggingBeforeDie()) {
                KeyValueMap params = new KeyValueMap();
                params.put("report_time", AppInitConfig.instance().getAnrReportTime());
                params.put("crash_time", AppInitConfig.instance().getAnrKillTime());
                Analytics.logEvent("anrCrashConfirmed", params, false);


                {
                    try {
                        Thread.sleep(25);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    /**
     * Needs the layout from onCreate, since both the spinner and GameContext.initialize attach to
     * it. The map gives GameContext ad unit keys for each location, analytics and store keys, and
     * the build type. Consent starts off, and this activity is set as the consent listener before
     * initialize runs.
     */
    public void setupAdsAndServices() {
        PendingPurchaseHandler.register();

        // admob unit id for each location and mediation
        KeyValueMap extra = new KeyValueMap();
        extra.put("admob_start", "YOUR_ADMOB_START_UNIT_ID");
        extra.put("admob_middle", "YOUR_ADMOB_MIDDLE_UNIT_ID");
        extra.put("admob_end", "YOUR_ADMOB_END_UNIT_ID");
        extra.put("admobVideo_unitID", "YOUR_ADMOB_VIDEO_UNIT_ID");
        extra.put("admob_mediation", "true");

        // facebook id for each location
        extra.put("facebook_start", "YOUR_FACEBOOK_START_PLACEMENT_ID");
        extra.put("facebook_middle", "YOUR_FACEBOOK_MIDDLE_PLACEMENT_ID");
        extra.put("facebookVideo", "YOUR_FACEBOOK_VIDEO_PLACEMENT_ID");

        extra.put("kochavaID", "YOUR_KOCHAVA_APP_GUID");

        // flurry
        extra.put("flurry_key", "YOUR_FLURRY_API_KEY");

        // build type of ads to be shown
        extra.put("buildType", "android");

        extra.put("unity_key", "YOUR_UNITY_GAME_ID");
        extra.put("unity_start", "start");
        extra.put("unity_middle", "middle");
        extra.put("unity_end", "end");
        extra.put("unityVideo_video", "rewardedVideo");

        extra.put("iap_publickey", "YOUR_IAP_PUBLIC_KEY");

        LoadingSpinner.createSpinner(layout, this);
        interpolator = new LinearInterpolator();

        GameContext.setConsentFlag(false);
        GameContext.setGdprListener(this);
        GameContext.initialize(this, extra, layout);

        // resetState has already run in onCreate; outside debug mode it runs a second time, after
        // initialize.
        if (!GameController.isDebugMode)
            DynamicIapManager.resetState();


        GameContext.sessionTracker = this;

        // initAsync runs before the home-key listener is built, so if initAsync throws, sdkBridge
        // stays null and onResume and onPause skip it. Home presses go to gameGdx.onHomePressed,
        // and recent-apps presses are forwarded as gameGdx.onResume.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    GameContext.initAsync();
                    sdkBridge = new HomeKeyListener(AndroidLauncher.this);
                    sdkBridge.setCallback(new HomeKeyCallback() {
                        @Override
                        public void onHomePressed() {
                            gameGdx.onHomePressed();
                        }

                        @Override
                        public void onRecentAppsPressed() {
                            gameGdx.onResume();
                        }
                    });

                    sdkBridge.register();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public void onBackPressed() {
        if (gameGdx.gameManager != null) {
            gameGdx.gameManager.onBackPressed();
        }
        GameContext.onBackKey(null);
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        try {


            System.out.println("<<AUDIO>> Focus "+focusChange );
            if(PrefsStore.prefs == null)
                return;

            if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {

                // Remembered so that onFocusResult resumes the track only if music had been
                // playing.
                audioFocusLost = MusicManager.isPlaying();
                PlayerProgress.setMusicEnabled(false);
                PlayerProgress.setMusicAndPlay(false, false, null);
            }
        } catch (Throwable t)
        {
            t.printStackTrace();
        }
    }

    @Override
    public void onConsentGiven() {
        try {
            FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        GameContext.onPermissionResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        GameContext.onActivityResult(requestCode, resultCode, data);

    }
}
