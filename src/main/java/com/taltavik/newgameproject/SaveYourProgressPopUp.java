/*
 * A cloud-save popup that signs the player in or out with Google or Facebook and drives every step
 * through one Spine skeleton. Taps and the back action only start short press animations;
 * onAnimationComplete does the real work once they finish, and pending flags turn an exit
 * animation into the next state's enter animation. Asynchronous CloudSyncManager callbacks write
 * step codes into signInStep and signOutStep, and onEnter reads them on each call, with a
 * FrameTimer acting as a timeout. onPause must run first: it picks the state and animations and
 * sets active, which gates drawing, input, updates and messages.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.BaseScreen;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.GeometryUtil;
import com.taltavik.gamemanager.Vec3;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineSkeleton;
import app.cloudsync.CloudSyncManager;
import app.cloudsync.RenderListener;
import app.cloudsync.UpdateListener;
import app.cloudsync.AnalyticsLogger;
import app.common.KeyValueMap;
import app.common.PlatformService2;
import app.debug.DebugManager;
import app.game.Wallet;
import app.analytics2.Analytics;
import collision.SkeletonCollider;

import java.util.HashMap;

/**
 * The popup's state lives in public fields that the callbacks, input handlers and animation
 * handler all read and write. Because of that, each transition depends on which animation ids are
 * current when a callback fires.
 */
public class SaveYourProgressPopUp extends Screen {

    //animations
    public int enterAnim, idleAnim, exitAnim, closeAnim, googlePressAnim, fbPressAnim;
    /**
     * Animation ids for the state shown now, filled in by applyScreenState. onAnimationComplete
     * tells which step just ended by comparing the finished id against these. LogIn and AreYouSure
     * do not set actionAnim, so in those states it keeps the value from the state before.
     */
    public int curEnterAnim, curIdleAnim, curExitAnim, curCloseAnim, actionAnim;
    /**
     * Each id is the hash of an animation name in the cloud-sync skeleton. It is compared with
     * animPlayer.animationId and with the ids passed to onAnimationComplete, so the names must
     * match the skeleton's animation names.
     */
    public static int loginEnter = PlatformService2.hashString("login_enter");
    public static int loginIdle = PlatformService2.hashString("login_idle");
    public static int loginExit = PlatformService2.hashString("login_exit");
    public static int loginClosePress = PlatformService2.hashString("login_close_press");
    public static int loginGooglePress = PlatformService2.hashString("login_google_press");
    public static int loginFbPress = PlatformService2.hashString("login_fb_press");

    public static int loginFbEnter = PlatformService2.hashString("login_fb_enter");
    public static int loginFbIdle = PlatformService2.hashString("login_fb_idle");
    public static int loginFbExit = PlatformService2.hashString("login_fb_exit");
    public static int loginFbClosePress = PlatformService2.hashString("login_fb_close_press");
    public static int loginFbLoginPress = PlatformService2.hashString("login_fb_login_press");

    public static int loginGoogleEnter = PlatformService2.hashString("login_google_enter");
    public static int loginGoogleIdle = PlatformService2.hashString("login_google_idle");
    public static int loginGoogleExit = PlatformService2.hashString("login_google_exit");
    public static int loginGoogleClosePress = PlatformService2.hashString("login_google_close_press");
    public static int loginGoogleLoginPress = PlatformService2.hashString("login_google_login_press");

    public static int logoutGoogleEnter = PlatformService2.hashString("logout_google_enter");
    public static int logoutGoogleIdle = PlatformService2.hashString("logout_google_idle");
    public static int logoutGoogleExit = PlatformService2.hashString("logout_google_exit");
    public static int logoutGoogleClosePress = PlatformService2.hashString("logout_google_close_press");
    public static int logoutGoogleLogoutPress = PlatformService2.hashString("logout_google_logout_press");

    public static int logoutFbEnter = PlatformService2.hashString("logout_fb_enter");
    public static int logoutFbIdle = PlatformService2.hashString("logout_fb_idle");
    public static int logoutFbExit = PlatformService2.hashString("logout_fb_exit");
    public static int logoutFbClosePress = PlatformService2.hashString("logout_fb_close_press");
    public static int logoutFbLogoutPress = PlatformService2.hashString("logout_fb_logout_press");

    public static int successfulEnter = PlatformService2.hashString("successful_enter");
    public static int successfulIdle = PlatformService2.hashString("successful_idle");
    public static int successfulExit = PlatformService2.hashString("successful_exit");
    public static int successfulClosePress = PlatformService2.hashString("successful_close_press");
    public static int successfulContinuePress = PlatformService2.hashString("successful_continue_press");

    public static int failEnter = PlatformService2.hashString("fail_enter");
    public static int failIdle = PlatformService2.hashString("fail_idle");
    public static int failExit = PlatformService2.hashString("fail_exit");
    public static int failClosePress = PlatformService2.hashString("fail_close_press");
    public static int failTryAgainPress = PlatformService2.hashString("fail_try_again_press");

    public static int logOutFailEnter = PlatformService2.hashString("log_out_fail_enter");
    public static int logOutFailIdle = PlatformService2.hashString("log_out_fail_idle");
    public static int logOutFailExit = PlatformService2.hashString("log_out_fail_exit");
    public static int logOutFailClosePress = PlatformService2.hashString("log_out_fail_close_press");
    public static int logOutFailTryAgainPress = PlatformService2.hashString("log_out_fail_try_again_press");

    public static int areYouSureEnter = PlatformService2.hashString("areyousure_enter");
    public static int areYouSureIdle = PlatformService2.hashString("areyousure_idle");
    public static int areYouSureExit = PlatformService2.hashString("areyousure_exit");
    public static int areYouSureClosePress = PlatformService2.hashString("areyousure_close_press");
    public static int areYouSureYesPress = PlatformService2.hashString("areyousure_yes_press");
    public static int areYouSureNoPress = PlatformService2.hashString("areyousure_no_press");

    public static int disconnectedEnter = PlatformService2.hashString("disconnected_enter");
    public static int disconnectedIdle = PlatformService2.hashString("disconnected_idle");
    public static int disconnectedExit = PlatformService2.hashString("disconnected_exit");
    public static int disconnectedClosePress = PlatformService2.hashString("disconnected_close_press");
    public static int disconnectedContinuePress = PlatformService2.hashString("disconnected_continue_press");

    public LogInType logInType;
    public ScreenState screenState;

    //text utils
    public String statusText, subText;
    /**
     * True from the end of onPause until onResume. While false, drawOverlay, onLeave,
     * onPointerDrag, onEnter and onMessage all return at once.
     */
    public boolean active;

    //internal
    public int signInStep, signOutStep;
    /**
     * Set before an exit animation plays, and read and cleared by onAnimationComplete when that
     * exit ends, to choose the next state. It is checked in the order signOutFail, signInFail,
     * areYouSure, disconnected.
     */
    public boolean signInFailPending, signOutFailPending;
    public boolean areYouSurePending, disconnectedPending;
    /**
     * Hit-test and UI layer built on the skeleton in loadAssets. onPointerDrag asks it which
     * attachment lies under the pointer.
     */
    public SkeletonCollider uiLayer;
    /**
     * Timeout for a sign-in or sign-out in flight. While it runs, onLeave and onPointerDrag ignore
     * input. When it ticks out in onEnter, a waiting step (1) becomes a failure.
     */
    public FrameTimer timer;
    public SpineSkeleton animPlayer;
    public Screen parentScreen;

    /**
     * Each value selects an animation set and subtitle in applyScreenState.
     */
    public enum ScreenState {
        LogIn,
        LogOut,
        Successful,
        SignInFail,
        SignOutFail,
        AreYouSure,
        Disconnected;

        /**
         * Returns a new array in declaration order on each call, so callers may change it.
         */
        public static ScreenState[] allValues() {
            return new ScreenState[] { LogIn, LogOut, Successful, SignInFail, SignOutFail, AreYouSure, Disconnected };
        }
    };

    public enum LogInType {
        Google,
        Facebook;

        public static LogInType[] allValues() {
            return new LogInType[] { Google, Facebook };
        }
    };

    /**
     * loadAssets runs inside the constructor, so the skeleton, collider and a 15-unit timer exist
     * before parentScreen is assigned.
     */
    public SaveYourProgressPopUp(int id, BaseScreen parent, String name, Screen popupParent) {
        super(id, parent, name);
        loadAssets();
        parentScreen = popupParent;
    }

    /**
     * After this call, draw and update methods would fail on the null fields until loadAssets builds
     * them again.
     */
    public void releaseAnimPlayer() {
        if (animPlayer != null) {
            animPlayer.onDispose();
        }
        // Both fields are cleared even when animPlayer was already null, so calling this twice is
        // harmless.
        animPlayer = null;
        uiLayer = null;
    }

    /**
     * "" + screenState records the enum name, or "null" before onPause sets a state. loginType is
     * only added once a provider is known. Any exception is logged and swallowed, so analytics
     * cannot break the popup.
     */
    public void trackScreenView() {
        try {
            KeyValueMap eventParams = new KeyValueMap();
            eventParams.addParam("ScreenName", name);
            eventParams.addParam("level", "" + LevelManager.getCurrentLevel());
            eventParams.addParam("screenState", "" + screenState);
            if (logInType != null) {
                eventParams.addParam("loginType", "" + logInType);
            }
            Analytics.logEvent("game_view_screen", eventParams, false);
        } catch (Exception e) {
            DebugManager.logInfo("Error While Creating Analytics View gamePlay Event");
        }
    }

    /**
     * Builds the set of login buttons to offer. The configured list is split on commas, defaulting
     * to "fb,google" when unset. Then every previously signed-in platform is added with value 1.
     * applyLoginTypes only checks keys, so a platform used before is offered even if the config
     * omits it. For example, config "google" with previous "fb" makes both keys present and
     * selects the combined layout.
     */
    public final KeyValueMap buildLoginTypes() {
        //configure available login methods
        final String loginMethod = GameController.cloudSyncSignInButton == null ? "fb,google" : GameController.cloudSyncSignInButton;
        KeyValueMap result = GeometryUtil.splitToMap(loginMethod, ",");

        String platforms = CloudSyncManager.getPreviouslySignedInPlatforms();
        if (platforms != null) {
            //mark them
            String[] tokens = platforms.split(",");
            for (int j = 0; j < tokens.length; ++j) {
                result.put(tokens[j], 1);
            }
        }

        return result;
    }

    /**
     * Returns a listener that reports sign-in progress through signInStep: 1 means waiting, 2
     * means success and 3 means failure. onEnter acts on 2 and 3 and resets the value to 0.
     */
    public final RenderListener createLoginCallback() {
        return new RenderListener() {
            @Override
            public void render(HashMap renderData, Texture playerProfile) {

            }

            @Override
            public void update(float freq) {
                // The provider supplies the timeout length; this replaces the default 15-unit
                // timer and restarts the countdown.
                timer = new FrameTimer(freq);
                timer.start();

                signInStep = 1;
            }

            @Override
            public void setFlags(boolean fbOrGoogle, boolean debugMode) {
                // With debugMode true, signInStep is left as it is. If it is already 1, it stays
                // there until the timer runs out and onEnter turns it into 3 (fail).
                if(!debugMode) {
                    if (fbOrGoogle) {
                        signInStep = 2;
                    }
                    else {
                        signInStep = 3;
                    }
                }
            }
        };
    }

    /**
     * Close on a failure screen plays the exit and marks where to return. SignInFail goes back to
     * LogIn with the provider cleared, and SignOutFail goes back to LogOut. From AreYouSure the
     * finished exit leads to LogOut. From any other state no flag is set, so the finished exit
     * calls onResume and the popup becomes inactive.
     */
    public final void handleClose() {
        //Close pressed
        animPlayer.setAnimationLooped(curExitAnim, false);
        if (screenState == ScreenState.SignInFail) {
            //set pending
            signInFailPending = true;
        } else if (screenState == ScreenState.SignOutFail) {
            //set pending
            signOutFailPending = true;
        }
    }

    public void drawBackdrop(PolygonSpriteBatch spriteBatch) {
        // The rectangle starts 500 units off-screen and is 1000 units wider and taller than the
        // screen, so it overhangs every edge by 500. On a 1080x1920 screen it runs from -500 to
        // 1580 horizontally.
        Bitmap.drawPixelRect(spriteBatch, -500, -500, GameManager.screenWidth + 1000, GameManager.screenHeight + 1000, 0, 0, 0, 210);
    }

    /**
     * screenState must be set before this runs, since switching on a null enum throws. LogIn
     * copies the ids chosen by applyLoginTypes, so applyLoginTypes must run first; onPause keeps
     * that order.
     */
    public final void applyScreenState() {
        //set text
        statusText = "text";
        subText = null;

        //set anim
        switch (screenState) {
            case LogIn: {
                //animation ids
                curEnterAnim = enterAnim;
                curIdleAnim = idleAnim;
                curExitAnim = exitAnim;
                curCloseAnim = closeAnim;
                break;
            }
            case LogOut: {
                //animation ids

                if (logInType == LogInType.Facebook) {
                    curEnterAnim = logoutFbEnter;
                    curIdleAnim = logoutFbIdle;
                    curExitAnim = logoutFbExit;
                    curCloseAnim = logoutFbClosePress;
                    actionAnim = logoutFbLogoutPress;
                } else {
                    curEnterAnim = logoutGoogleEnter;
                    curIdleAnim = logoutGoogleIdle;
                    curExitAnim = logoutGoogleExit;
                    curCloseAnim = logoutGoogleClosePress;
                    actionAnim = logoutGoogleLogoutPress;
                }
                break;
            }
            case Successful: {
                //animation ids
                curEnterAnim = successfulEnter;
                curIdleAnim = successfulIdle;
                curExitAnim = successfulExit;
                curCloseAnim = successfulClosePress;
                actionAnim = successfulContinuePress;

                //set text
                subText = logInType == LogInType.Facebook ? "facebook_successful"
                        : "google_successful";

                break;
            }
            case SignInFail: {
                //animation ids
                curEnterAnim = failEnter;
                curIdleAnim = failIdle;
                curExitAnim = failExit;
                curCloseAnim = failClosePress;
                actionAnim = failTryAgainPress;

                //set text
                subText = logInType == LogInType.Facebook ? "facebook_fail"
                        : "google_fail";

                break;
            }
            case SignOutFail: {
                //animation ids
                curEnterAnim = logOutFailEnter;
                curIdleAnim = logOutFailIdle;
                curExitAnim = logOutFailExit;
                curCloseAnim = logOutFailClosePress;
                actionAnim = logOutFailTryAgainPress;

                //set text
                subText = logInType == LogInType.Facebook ? "facebook_signout_fail"
                        : "google_signout_fail";

                break;
            }
            case AreYouSure: {
                //animation ids
                curEnterAnim = areYouSureEnter;
                curIdleAnim = areYouSureIdle;
                curExitAnim = areYouSureExit;
                curCloseAnim = areYouSureClosePress;

                //set text
                subText = logInType == LogInType.Facebook ? "facebook_signout_text"
                        : "google_signout_text";
                break;
            }
            case Disconnected: {
                //animation ids
                curEnterAnim = disconnectedEnter;
                curIdleAnim = disconnectedIdle;
                curExitAnim = disconnectedExit;
                curCloseAnim = disconnectedClosePress;
                actionAnim = disconnectedContinuePress;

                //set text
                subText = logInType == LogInType.Facebook ? "facebook_disconnect"
                        : "google_disconnect";
                break;
            }
        }
    }

    /**
     * Chooses the LogIn layout from the keys "fb" and "google". With only one key present, the
     * other press id is left at its earlier value. With neither key present, it falls back to the
     * combined layout, the same as when both are present.
     */
    public final void applyLoginTypes(KeyValueMap loginTypes) {
        if (loginTypes.containsKey("fb") && loginTypes.containsKey("google")) {
            //both
            enterAnim = loginEnter;
            idleAnim = loginIdle;
            exitAnim = loginExit;
            closeAnim = loginClosePress;
            googlePressAnim = loginGooglePress;
            fbPressAnim = loginFbPress;
        } else if (loginTypes.containsKey("fb")) {
            //only fb
            enterAnim = loginFbEnter;
            idleAnim = loginFbIdle;
            exitAnim = loginFbExit;
            closeAnim = loginFbClosePress;
            fbPressAnim = loginFbLoginPress;
        } else if (loginTypes.containsKey("google")) {
            //only google
            enterAnim = loginGoogleEnter;
            idleAnim = loginGoogleIdle;
            exitAnim = loginGoogleExit;
            closeAnim = loginGoogleClosePress;
            googlePressAnim = loginGoogleLoginPress;
        } else {
            //both
            enterAnim = loginEnter;
            idleAnim = loginIdle;
            exitAnim = loginExit;
            closeAnim = loginClosePress;
            googlePressAnim = loginGooglePress;
            fbPressAnim = loginFbPress;
        }

    }

    /**
     * Off Android, setFlags(true, false) sets signInStep to 2 at once, and the next onEnter shows
     * Successful. In that case update is never called, so the timer started by the caller stays in
     * place until onEnter stops it.
     */
    public final void loginFacebook()
    {
        RenderListener loginCallback = createLoginCallback();

        if (!PlatformService2.isAndroid()) {
            //off-device: report a successful sign-in
            loginCallback.setFlags(true, false);
            return;
        }
        CloudSyncManager.signInWithFacebook(loginCallback);
    }

    public final void loginGoogle()
    {

        RenderListener loginCallback = createLoginCallback();

        // Off Android the Google path always reports failure: signInStep becomes 3, and the next
        // onEnter shows SignInFail.
        if (!PlatformService2.isAndroid()) {
            //off-device: report a failed sign-in
            loginCallback.setFlags(false, false);
            return;
        }
        CloudSyncManager.signInWithGoogle(loginCallback);
    }

    public final void signOutFacebook()
    {
        // tick restarts the timeout with the provider's length and marks the sign-out as waiting
        // (1). setActive reports the outcome as 8 (success) or 9 (failure), and onEnter handles
        // those values.
        UpdateListener signOut=new UpdateListener() {
            @Override
            public void tick(float freq) {
                timer = new FrameTimer(freq);
                timer.start();

                signOutStep = 1;
            }

            @Override
            public void setActive(boolean success) {
                signOutStep = success ? 8 : 9;
            }
        };

        CloudSyncManager.signOutFacebook(signOut);
    }

    public final void signOutGoogle()
    {
        // Same step codes as signOutFacebook; only the CloudSyncManager call differs.
        UpdateListener signOut=new UpdateListener() {
            @Override
            public void tick(float freq) {
                timer = new FrameTimer(freq);
                timer.start();

                signOutStep = 1;
            }

            @Override
            public void setActive(boolean success) {
                signOutStep = success ? 8 : 9;
            }
        };

        CloudSyncManager.signOutGoogle(signOut);
    }

    /**
     * Runs the action button for the current state. LogOut plays the exit and queues AreYouSure.
     * AreYouSure starts the sign-out but stays on screen until onEnter sees step 8 or 9. The two
     * fail states mark the step as waiting, restart the timer and retry the same provider.
     * Successful, Disconnected and LogIn only play the exit, which then closes the popup through
     * onResume.
     */
    public final void handleContinue() {
        if (screenState == ScreenState.LogOut) {
            //Logout pressed
            animPlayer.setAnimationLooped(curExitAnim, false);
            areYouSurePending = true;
        } else if (screenState == ScreenState.AreYouSure) {
            //yes pressed
            if (logInType == LogInType.Facebook) {
                signOutFacebook();
            } else {
                signOutGoogle();
            }
        } else if (screenState == ScreenState.SignInFail) {
            //TryAgain pressed
            signInStep = 1;
            // The timer is restarted before the login call, because the off-Android path never
            // calls update to create a fresh timer.
            timer.start();

            if (logInType == LogInType.Facebook) {
                loginFacebook();
            } else {
                loginGoogle();
            }
        } else if (screenState == ScreenState.SignOutFail) {
            //TryAgain pressed
            signOutStep = 1;
            timer.start();

            if (logInType == LogInType.Facebook) {
                signOutFacebook();
            } else {
                signOutGoogle();
            }
        } else {
            //any other state: play exit
            animPlayer.setAnimationLooped(curExitAnim, false);
        }
    }

    /**
     * The order of checks matters. The enter and exit ids are compared before the button ids, so
     * an id shared by two roles is handled by the first branch that matches.
     */
    @Override
    public void onAnimationComplete(int animId) {
        if (animId == curEnterAnim) {
            animPlayer.setAnimationLooped(curIdleAnim, true);
        } else if (animId == curExitAnim) {
            //exit finished: switch to the pending state or close
            if (signOutFailPending) {
                signOutFailPending = false;
                screenState = ScreenState.LogOut;
                applyScreenState();
                animPlayer.setAnimationLooped(curEnterAnim, false);
            } else if (signInFailPending) {
                signInFailPending = false;
                screenState = ScreenState.LogIn;
                logInType = null;
                applyScreenState();
                animPlayer.setAnimationLooped(curEnterAnim, false);
            } else if (areYouSurePending) {
                areYouSurePending = false;
                screenState = ScreenState.AreYouSure;
                applyScreenState();
                animPlayer.setAnimationLooped(curEnterAnim, false);
            } else if (disconnectedPending) {
                disconnectedPending = false;
                screenState = ScreenState.Disconnected;
                applyScreenState();
                animPlayer.setAnimationLooped(curEnterAnim, false);
            } else if (screenState == ScreenState.AreYouSure) {
                screenState = ScreenState.LogOut;
                applyScreenState();
                animPlayer.setAnimationLooped(curEnterAnim, false);
            } else {
                onResume();
            }
        } else if (animId == curCloseAnim) {
            handleClose();
        } else if (animId == actionAnim) {
            handleContinue();
        } else if (animId == fbPressAnim) {
            // The idle loop goes back on before the login starts, so the popup stays visible while
            // the provider call and the timeout run.
            animPlayer.setAnimationLooped(curIdleAnim, true);
            signInStep = 1;
            timer.start();
            loginFacebook();
        } else if (animId == googlePressAnim) {
            animPlayer.setAnimationLooped(curIdleAnim, true);
            signInStep = 1;
            timer.start();
            loginGoogle();
        } else if (animId == areYouSureYesPress) {
            handleContinue();
        } else if (animId == areYouSureNoPress) {
            handleClose();
        }
    }

    /**
     * Called when the popup becomes the current screen (GameplayScreen gives the incoming screen
     * onPause).
     */
    @Override
    public void onPause() {
        // Resets every transient field and chooses the opening state. A Google account counts
        // before a Facebook one, so if both are stored the popup opens on LogOut for Google. Note
        // that signOutStep is not reset here.
        trackSaveProgressClicked();
        trackScreenView();
        applyLoginTypes(buildLoginTypes());
        // A fresh 15-unit timer, created but not started. onLeave and onPointerDrag stay open
        // until a login or sign-out starts it.
        timer = new FrameTimer(15f);
        signInStep = 0;
        statusText = null;
        subText = null;
        signInFailPending = false;
        signOutFailPending = false;
        areYouSurePending = false;
        disconnectedPending = false;

        //"---" marks a signed-out account
        String googleUser = CloudSyncManager.getGoogleStorage();
        if (googleUser != null && !googleUser.equals("---")) {
            screenState = ScreenState.LogOut;
            logInType = LogInType.Google;
            applyScreenState();
        } else {
            String facebookUser = CloudSyncManager.getFacebookStorage();
            if (facebookUser != null && !facebookUser.equals("---")) {
                screenState = ScreenState.LogOut;
                logInType = LogInType.Facebook;
                applyScreenState();
            } else {
                screenState = ScreenState.LogIn;
                logInType = null;
                applyScreenState();
            }
        }
        // This runs after applyScreenState in every branch, so curEnterAnim always belongs to the
        // chosen state.
        animPlayer.setAnimationLooped(curEnterAnim, false);
        active = true;
    }

    @Override
    public void onResume() {
        active = false;
    }

    @Override
    public void loadAssets() {
        // The cloud-sync animation data must be loaded before the skeleton is built from
        // AnimationIds.cloudSyncSkeleton, and the collider needs that skeleton.
        AnimationIds.loadCloudSync();
        //create anim player
        animPlayer = new SpineSkeleton(this, AnimationIds.cloudSyncSkeleton);
        uiLayer = new SkeletonCollider(animPlayer.skeleton);

        //position
        animPlayer.skeleton.setX(GameManager.screenWidth / 2f);
        animPlayer.skeleton.setY(GameManager.screenHeight / 2f);
        // run
        animPlayer.update();
        animPlayer.update();

        timer = new FrameTimer(15f);
    }

    @Override
    public void onKeyDown(int keyEvent) {
    }

    @Override
    public void onKeyUp(int keyEvent) {
    }

    @Override
    public void onLeave() {
        // Leaving is ignored while inactive, while a sign-in or sign-out is timing, and unless the
        // idle loop is playing. A back action during an enter, exit or press animation therefore
        // does nothing. When it does act, it plays the close press, whose completion calls
        // handleClose.
        if (!active) {
            return;
        }

        //check blocks
        if (timer.isRunning()) {
            return;
        }

        //play close anim
        if (animPlayer.animationId == curIdleAnim) {
            //cancel
            animPlayer.setAnimationLooped(curCloseAnim, false);
        }
    }

    @Override
    public void draw(PolygonSpriteBatch spriteBatch) {
    }

    @Override
    public void drawOverlay(PolygonSpriteBatch spriteBatch) {
        // The draw order is backdrop, then skeleton, then text attachments, then UI layer, so the
        // UI draws on top.
        if(!active)
        {
            return;
        }

        //background
        drawBackdrop(spriteBatch);

        //draw popup skeleton
        SpineSkeleton.drawSkeleton(spriteBatch, animPlayer.skeleton);

        //update text
        animPlayer.skeleton.setAttachment(statusText, subText);

        //draw ui
        uiLayer.draw(spriteBatch, Vec3.ZERO);

        //debug
        if (DebugManager.topLevelDebug) {
            //current animation info
            String animInfo = "anim: ";
            // getCachedString turns the animation hash back into its name for the debug readout.
            animInfo += PlatformService2.getCachedString(animPlayer.animationId);

            //screen state info
            String stateInfo = "screenState: ";
            stateInfo += screenState.name();

            //loginType info
            String loginInfo = "logInType: ";
            loginInfo += logInType == null ? "null" : logInType.name();

            //server response
            String response = "serverResponse: ";
            response += CloudSyncManager.lastResponse;

            //server url
            String url = "CLOUD_SYNC_URL: ";
            url += AnalyticsLogger.CLOUD_SYNC_URL;

            //draw scaled on debug layer
            Bitmap.drawStringScaled(spriteBatch, animInfo, 0, GameManager.screenHeight * 0.7f, 0.8f);
            Bitmap.drawStringScaled(spriteBatch, stateInfo, 0, GameManager.screenHeight * 0.74f, 0.8f);
            Bitmap.drawStringScaled(spriteBatch, loginInfo, 0, GameManager.screenHeight * 0.78f, 0.8f);
            Bitmap.drawStringScaled(spriteBatch, response, 0, GameManager.screenHeight * 0.82f, 0.8f);
            Bitmap.drawStringScaled(spriteBatch, url, 0, GameManager.screenHeight * 0.86f, 0.8f);
        }
    }

    @Override
    public void onPointerDown(int x, int y, int pointer) {
    }

    @Override
    public void onPointerUp(int x, int y, int pointer) {
    }

    @Override
    public void onPointerDrag(int x, int y, int pointer) {
        // Only the idle loop accepts taps, and only when no timer is running. A tap therefore
        // starts at most one press animation, and its completion does the action.
        if (!active) {
            return;
        }

        //check blocks
        if (timer.isRunning()) {
            return;
        }

        //select menu id
        if (animPlayer.animationId != curIdleAnim) {
            return;
        }

        String selectItemName = uiLayer.getAttachmentAt(x, y);

        // Continue and try-again share the action animation. handleContinue then does whatever
        // fits the current state.
        if (selectItemName.equals("continue_box") || selectItemName.equals("tryAgain_box")) {
            //continue
            animPlayer.setAnimationLooped(actionAnim, false);
        } else if (selectItemName.equals("close_box")) {
            //close pressed
            animPlayer.setAnimationLooped(curCloseAnim, false);
        } else if (selectItemName.equals("logout")) {
            //Logout pressed
            animPlayer.setAnimationLooped(actionAnim, false);
        } else if (selectItemName.equals("facebook_box")) {
            //fb login
            if (screenState == ScreenState.LogIn) {
                logInType = LogInType.Facebook;
                animPlayer.setAnimationLooped(fbPressAnim, false);
            } else if (screenState == ScreenState.LogOut) {
                animPlayer.setAnimationLooped(actionAnim, false);
            }
        } else if (selectItemName.equals("google_box")) {
            //google login
            if (screenState == ScreenState.LogIn) {
                logInType = LogInType.Google;
                animPlayer.setAnimationLooped(googlePressAnim, false);
            } else if (screenState == ScreenState.LogOut) {
                animPlayer.setAnimationLooped(actionAnim, false);
            }
        } else if (selectItemName.equals("yes_box")) {
            //yes pressed
            animPlayer.setAnimationLooped(areYouSureYesPress, false);
        } else if (selectItemName.equals("no_box")) {
            //no pressed
            animPlayer.setAnimationLooped(areYouSureNoPress, false);
        }
    }

    @Override
    public void onEnter() {
        // Each call checks the timer first, so a timeout turns a waiting step into a failure that
        // this same call then handles. Sign-out results are applied before sign-in results.
        if (!active) {
            return;
        }

        //internal check timer
        if (timer.tick()) {
            timer.stop();

            //timeout
            if (signInStep == 1) {
                signInStep = 3;
            }
            else if (signOutStep == 1) {
                // signOutStep is only checked when signInStep is not 1, so a waiting sign-in takes
                // the timeout first.
                signOutStep = 9;
            }
        }

        //sign out pending
        if (signOutStep == 8) {
            //success
            timer.stop();
            // The value 7 marks the result as handled, so it is not applied again on the next
            // call. Success plays the current exit and queues Disconnected for when that exit
            // ends.
            signOutStep = 7;

            animPlayer.setAnimationLooped(curExitAnim, false);
            disconnectedPending = true;
        }
        else if (signOutStep == 9) {
            //fail
            timer.stop();
            signOutStep = 7;

            // The exit is replaced at once by the SignOutFail enter below, so on failure the state
            // changes without waiting for the exit to finish.
            animPlayer.setAnimationLooped(curExitAnim, false);

            screenState = ScreenState.SignOutFail;
            applyScreenState();
            animPlayer.setAnimationLooped(curEnterAnim, false);
            animPlayer.update();
            animPlayer.update();
        }

        //sign in pending
        if (signInStep == 2) {
            //success
            timer.stop();
            // signInStep goes back to 0 so the result is applied only once. Successful then shows
            // right away, with no exit animation before it.
            signInStep = 0;

            //change anim states && render anim
            screenState = ScreenState.Successful;
            applyScreenState();
            animPlayer.setAnimationLooped(curEnterAnim, false);
            animPlayer.update();
            animPlayer.update();
        } else if (signInStep == 3) {
            //fail
            timer.stop();
            signInStep = 0;

            //change anim states
            screenState = ScreenState.SignInFail;
            applyScreenState();
            animPlayer.setAnimationLooped(curEnterAnim, false);
        }

        // player animation
        animPlayer.update();
        uiLayer.updatePosition();
    }

    @Override
    public void onMessage(String message) {
        // Messages are ignored while inactive. Otherwise they go to CloudSyncManager, and any
        // exception is only printed.
        try {
            if (!active) {
                return;
            }
            CloudSyncManager.retrieveRealUserData(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCommand(int type, int commandId, String args[]) {
    }

    /**
     * Static accessor for a popup's timer.
     */
    public static FrameTimer getTimer(SaveYourProgressPopUp saveYourProgressPopUp) {
        return saveYourProgressPopUp.timer;
    }

    /**
     * Returns the timer it stores, so a call can be used inside an expression.
     */
    public static FrameTimer setTimer(SaveYourProgressPopUp saveYourProgressPopUp, FrameTimer frameTimer) {
        saveYourProgressPopUp.timer = frameTimer;
        return  frameTimer;
    }

    /**
     * The level is passed as is, and the balance of the currency at index 1 is turned into a
     * string. onPause calls this each time the popup opens; failures are printed and swallowed.
     */
    public static void trackSaveProgressClicked() {
        try {
            KeyValueMap eventParams = new KeyValueMap();
            eventParams.addParam("level", LevelManager.getCurrentLevel());
            eventParams.addParam("currency", "" + Wallet.getBalance(1));
            Analytics.logEvent("Save_Progress_Button_Clicked",eventParams,false);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Sets a popup's sign-out step and returns the value, using the codes 1 (waiting), 7
     * (handled), 8 (success) and 9 (failure) that onEnter acts on.
     */
    public static int setSignOutStep(SaveYourProgressPopUp what, int toWhat)
    {
        what.signOutStep=toWhat;
        return  toWhat;
    }

    /**
     * Sets a popup's sign-in step and returns the value, using the codes 0 (idle), 1 (waiting), 2
     * (success) and 3 (failure) that onEnter acts on.
     */
    public static int setSignInStep(SaveYourProgressPopUp what, int toWhat)
    {
        what.signInStep=toWhat;
        return  toWhat;
    }

    /**
     * Same parameters as trackSaveProgressClicked, but logged under the impression event name.
     */
    public static void trackSaveProgressImpression() {
        try {
            KeyValueMap eventParams = new KeyValueMap();
            eventParams.addParam("level", LevelManager.getCurrentLevel());
            eventParams.addParam("currency", "" + Wallet.getBalance(1));
            Analytics.logEvent("Save_Progress_Button_Impression",eventParams,false);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
