/*
 * Routes the game loop and platform callbacks (update, 2D, 3D and GUI rendering, pointer, key,
 * swipe, controller, text input, dialog results, pause and resume) to the screen held in the
 * static currentCanvas. For most input the screen's overlays list takes priority, with the last
 * overlay served first, and the screen itself gets the event only when no overlay is open;
 * rendering runs the other way, painting the screen and then the overlays in list order. Many
 * handlers have two bodies, chosen by an entry in exceptionGuards: when it is set, the body runs
 * in a try that logs and reports any Throwable, and otherwise errors propagate to the caller.
 * State is mostly static and shared: the one instance, the current screen, a UUID kept in
 * preferences, frame timings shown on the debug overlay, and the time scale saved on pause and put
 * back on resume.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import app.common.NotificationPrompt;
import app.common.PlatformService2;
import app.common.PrefsStore;
import app.common.SoundEffect;
import app.debug.DebugManager;
import app.debug.DebugOverlay;
import app.entities.InteractiveEntity;
import app.game.PlayerProgress;
import app.screens2.DebugMenu;
import app.store.PurchaseHelper;
import app.store.ShopManager;
import com.taltavik.newgameproject.GameController;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.OfflineLevels;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.riextensions.ui.dialogbox.implementations.AndroidDialogbox;
import iap2.IapManager;
import iap2.ProductInfo;
import notifications.NotificationScheduler;

public class GameManager {

    public static GameCamera gameCamera;
    public static boolean isInitialized;
    public static int screenHeight;
    public static int screenWidth;
    public static boolean soundEnabled = true;
    public static boolean isAdShowing = false;
    public static int launchCount = 0;
    public static boolean showTutorial = true;
    public static GameManager instance = null;
    public static int gameState;
    public static int previousViewId;
    public static boolean interstitialsAllowed = true;

    public static boolean isLowMemoryDevice = false;


    public static int clickSoundId;
    public static BaseScreen currentCanvas = null;
    public static boolean hasUuid = false;
    public static String uuidSeed;
    public static String uuid;
    /**
     * Indexed per handler: 0 update, 1 render, 3 render3D, 4 pause, 5 resume, 11 pointer drag, 12
     * swipe, 13 back, 14 user input, 15 dialog result; true selects the try/catch body. Every
     * entry starts false, so by default exceptions reach the caller.
     */
    public static boolean[] exceptionGuards = new boolean[17];

    /**
     * Gates the timing samples: updateTimeUs is refreshed only when tick() returns true, and
     * paintTimeUs only when getElapsedFrames() is 0. The constructor starts it.
     */
    public FrameTimer timer = new FrameTimer(2.0F);
    public GameSprite removeAdsButton;

    /**
     * Recomputed in every update as 640 minus half the UI viewport's world width: a world 1280
     * wide gives 0, one 1000 wide gives 140. It stays 0 until a camera with a UI viewport exists.
     */
    public static float viewportOffsetX = 0;




    /**
     * Handles a few dialog ids itself and forwards all others to the current screen; DebugManager
     * then sees every result, except when an early return below stops first.
     */
    public void onDialogResult(final int dialogID, final int result, String[] data) {
        if (exceptionGuards[15]) {
            try {
                // data must hold at least one element here, since data[0] names the entity in
                // LevelManager.namedEntities. The entity is told about the response whatever the
                // result is.
                if (dialogID == 2006) {
                    String entityName = data[0];
                    InteractiveEntity entity = (InteractiveEntity) LevelManager.namedEntities.get(entityName);
                    if (entity != null) {
                        entity.onDialogResponse();
                    }
                    // Result 1 returns before the purchase view and before DebugManager is
                    // notified; any other result opens the purchase view with the same id and
                    // data.
                    if (result == 1) {
                        return;
                    }
                    PurchaseHelper.openPurchaseView(2006, data);
                }

                else if(dialogID == com.taltavik.newgameproject.DialogIds.insufficientCredits){

                    // Result 0 is tracked as "buy" and unlocks the item named in data[0]; any
                    // other value is tracked as "close" and resets PurchaseHelper.
                    if(result==0){
                        PurchaseHelper.trackInsufficientClick(data[0], "buy");
                    }else{
                        PurchaseHelper.trackInsufficientClick(data[0], "close");
                    }
                    if(result==0){
                        ShopManager.unlockItem(data[0], 100, 2, 1);
                    }else{
                        PurchaseHelper.reset();
                    }
                }

                else {
                    if (currentCanvas != null) {
                        currentCanvas.onDialogResult(dialogID, result, data);
                    } else {
                        DebugManager.log("Game.onBackKey:->currentCanvas null", (short) 64);
                    }
                }

                DebugManager.getInstance().onDialogResult(dialogID, result);
            } catch (Throwable throwable) {
                DebugManager.logThrowable("GAME_MANAGER_USER_SELECTION", throwable);
                PlatformService2.reportError("GAME_MANAGER_USER_SELECTION", throwable);
            }
        } else {

            // Only this unguarded body checks NotificationPrompt.dialogId; in the guarded body
            // that id falls through to the current screen. Result 0 asks for notification
            // permission.
            if (dialogID == NotificationPrompt.dialogId) {
                if (result == 0) {
                    NotificationScheduler.requestNotificationPermission();
                }
            }
            else if (dialogID == 2006) {
                String entityName = data[0];
                InteractiveEntity entity = (InteractiveEntity) LevelManager.namedEntities.get(entityName);
                if (entity != null) {
                    entity.onDialogResponse();
                }
                if (result == 1) {
                    return;
                }
                PurchaseHelper.openPurchaseView(2006, data);
            }

            else if(dialogID == com.taltavik.newgameproject.DialogIds.insufficientCredits){

                if(result==0){
                    PurchaseHelper.trackInsufficientClick(data[0], "buy");
                }else{
                    PurchaseHelper.trackInsufficientClick(data[0], "close");
                }
                if(result==0){
                    ShopManager.unlockItem(data[0], 100, 2, 1);
                }else{
                    PurchaseHelper.reset();
                }
            }

            else {
                if (currentCanvas != null) {
                    currentCanvas.onDialogResult(dialogID, result, data);
                } else {
                    DebugManager.log("Game.onBackKey:->currentCanvas null", (short) 64);
                }
            }

            DebugManager.getInstance().onDialogResult(dialogID, result);
        }
    }

    /**
     * Clears the instance, screen and UUID state; uuidSeed becomes "" so that later seed appends
     * start from empty text. gameCamera, the sound and ad flags and the launch data are left as
     * they are.
     */
    public static void reset() {
        instance = null;
        isLowMemoryDevice = false;
        clickSoundId = 1;
        currentCanvas = null;
        hasUuid = false;
        uuidSeed = "";
        uuid = "";
    }
    /** The last pointer position, in UI coordinates. */
    public static int getCursorX() { return (int) GameGDX.instance.touchPoint.x; }
    /**
     * The cast truncates toward zero, so a touch at 12.9 gives 12.
     */
    public static int getCursorY() { return (int) GameGDX.instance.touchPoint.y; }
    public static void setPointerPosition(float x, float y) { GameGDX.instance.touchPoint.set(x, y); }
    /**
     * Both size getters read the design size from GameGDX, not the static screenWidth and
     * screenHeight fields.
     */
    public static int getScreenHeight(){ return GameGDX.instance.getDesignHeight(); }
    public static int getScreenWidth(){
        return GameGDX.instance.getDesignWidth();
    }
    /**
     * Any Throwable in setup is logged and reported rather than thrown, so construction never
     * fails outright and the fields set after the failing step keep their old values.
     */
    public GameManager() {
        try {
            // Assigned first, so instance points to this object even if a later step throws.
            instance = this;
            gameCamera = new GameCamera();
            clickSoundId = SoundEffect.durationFor("/audio/click.wav");
            isLowMemoryDevice = PlatformService2.isSupported();
            // A stored "UUID" is reused; without one, a new UUID is made at once from the current
            // uuidSeed, which leaves hasUuid true either way once this block finishes.
            hasUuid = PrefsStore.getString("UUID", null) != null;
            if (hasUuid) {
                uuid = PrefsStore.getString("UUID", "");
            } else {
                generateUuid();
            }

            timer.start();
            if(GameController.isGameStarted){
                // The button exists only if the game had already started at construction;
                // otherwise it stays null and the checks in onPointerPressed and renderGui skip
                // it.
                removeAdsButton = GameSprite.createTextSprite(66, "clear", 100, 300, 100, 100);
            }


            return;
        } catch (Throwable throwable) {
            DebugManager.logThrowable("GameManager->constructor", throwable);
            PlatformService2.reportError("GameManager->constructor", throwable);
        }
    }

    /**
     * Saving under "UUID" lets later constructions load the same value instead of generating
     * another.
     */
    public static void generateUuid() {
        uuid = PlatformService2.makeSecureKey(uuidSeed);
        hasUuid = true;
        PrefsStore.putString("UUID", uuid);
    }

    /**
     * reason is not read; the call marks an ad as showing and stops all sounds until clearAdFlag
     * is called.
     */
    public static void onAdDismissed(int reason) {
        isAdShowing = true;
        SoundManager.stopAll();
    }

    public static void clearAdFlag() {
        isAdShowing = false;
    }

    public static void onViewportChanged(float viewportWidth, float viewportHeight) {
    }

    /**
     * All frame timings in this class go through this method, so they share one clock.
     */
    public long nowNanos() {
        return System.nanoTime();
    }

    /**
     * The controller argument is not passed on, and overlays are not consulted for controller
     * events.
     */
    public void onControllerEvent(Controller controller) {
        if (currentCanvas != null) {
            currentCanvas.onControllerEvent();
        }

    }

    // Collects input values as a seed until there are enough to generate the UUID.
    public void appendInputToUuidSeed(int x, int y) {
        // Only while hasUuid is false, which after construction happens only after reset() or if
        // generation threw. The decimal text of x and then y is appended.
        if (!hasUuid) {
            uuidSeed = uuidSeed + x + y;
        }

        // Generation needs at least 14 characters: presses at (120,45), (300,800) and (7,9) build
        // "1204530080079", 13 characters, so one more input is needed.
        if (!hasUuid && uuidSeed.length() > 13) {
            generateUuid();
        }

    }

    /**
     * Undoes saveAndPause by putting back the time scale it saved; called without it,
     * savedTimeScale is still its default 0. currentCanvas must be non-null, as resume ensures.
     */
    public final void restoreAfterResume() {
        GameController.adScale = savedTimeScale;
        MusicManager.restoreVolume();
        // Screens 500 and 524 skip the audio changes, the same pair that saveAndPause skips.
        if (currentCanvas.screenId != 500 && currentCanvas.screenId != 524) {
            if (PlayerProgress.isMusicAudible()) {
                MusicManager.stopTrack();
            }

            if (PlayerProgress.isSfxAudible()) {
                SoundManager.resumeAll();
            }
        }

    }

    public void update() {
        // While a dialog box is shown, nothing updates, not even the SoundEffect tick or the
        // viewport offset.
        if (AndroidDialogbox.isDialogueBoxShown) return;
        SoundEffect.tick();

        if (gameCamera != null && gameCamera.uiViewport != null) {
            viewportOffsetX = 640.0F - gameCamera.uiViewport.getWorldWidth()*0.5f;
        }

        if (exceptionGuards[0]) {
            try {
                frameStartNs = nowNanos();
                if (currentCanvas != null) {
                    // Every overlay is updated, starting from the last one added.
                    for (int i = currentCanvas.overlays.size() - 1; i >= 0; i--) {
                        ((TimeParser) currentCanvas.overlays.get(i)).update();
                    }

                    // The screen itself updates only when no overlay is open.
                    if (currentCanvas.overlays.size() <= 0) {
                        currentCanvas.update();
                    }
                } else {
                    DebugManager.log("Game.update:->currentCanvas null", (short) 64);
                }

                // Measures from frameStartNs to now, so the sample covers the overlay and screen
                // updates; nanoseconds divided by 1000 give microseconds.
                if (timer.tick()) {
                    updateTimeUs = (nowNanos() - frameStartNs) / 1000L;
                }

                DebugManager.updateViews();
            } catch (Throwable throwable) {
                DebugManager.logThrowable("GAME_MANAGER_UPDATE", throwable);
                PlatformService2.reportError("GAME_MANAGER_UPDATE", throwable);
                return;
            }
        } else {

            frameStartNs = nowNanos();

            if (currentCanvas != null) {

                for (int i = currentCanvas.overlays.size() - 1; i >= 0; i--) {
                    ((TimeParser) currentCanvas.overlays.get(i)).update();
                }

                // Unlike the guarded body, this one also requires the core2 scene not to be ready
                // before the screen updates.
                if (!app.core2.GameController.isActiveSceneReady() && currentCanvas.overlays.size() <= 0) {
                    currentCanvas.update();
                }
            } else {
                DebugManager.log("Game.update:->currentCanvas null", (short) 64);
            }

            if (timer.tick()) {
                updateTimeUs = (nowNanos() - frameStartNs) / 1000L;
            }

            DebugManager.updateViews();
        }
    }

    /**
     * Text input goes straight to the screen, with no overlay check and no debug menu check, and
     * then to DebugManager.
     */
    public void onUserInput(int id, String input) {
        if (exceptionGuards[14]) {
            try {
                if (currentCanvas != null) {
                    currentCanvas.onUserInput(id, input);
                } else {
                    DebugManager.log("Game.onBackKey:->currentCanvas null", (short) 64);
                }

                DebugManager.getInstance().onUserInput(id, input);
            } catch (Throwable throwable) {
                DebugManager.logThrowable("GAME_MANAGER_USER_INPUT", throwable);
                PlatformService2.reportError("GAME_MANAGER_USER_INPUT", throwable);
            }
        } else {
            if (currentCanvas != null) {
                currentCanvas.onUserInput(id, input);
            } else {
                DebugManager.log("Game.onBackKey:->currentCanvas null", (short) 64);
            }

            DebugManager.getInstance().onUserInput(id, input);
        }
    }

    /**
     * A swipe reaches every overlay, last added first, and the screen only when none is open.
     */
    public void handleCustomEvent(int x, int y) {
        if (exceptionGuards[12]) {
            try {
                if (currentCanvas != null) {
                    if (currentCanvas.overlays.size() > 0) {
                        for (int i = currentCanvas.overlays.size() - 1; i >= 0; i--) {
                            ((TimeParser) currentCanvas.overlays.get(i)).handleSwipe(x, y);
                        }
                    } else {
                        currentCanvas.handleSwipe(x, y);
                    }
                } else {
                    DebugManager.log("Game.handleSwipe:->currentCanvas null", (short) 64);
                }

                DebugManager.getInstance().onSwipe(x, y);
            } catch (Throwable throwable) {
                DebugManager.logThrowable("GAME_MANAGER_HANDLE_SWIPE", throwable);
                PlatformService2.reportError("GAME_MANAGER_HANDLE_SWIPE", throwable);
            }
        } else {
            if (currentCanvas != null) {
                if (currentCanvas.overlays.size() > 0) {
                    for (int i = currentCanvas.overlays.size() - 1; i >= 0; i--) {
                        ((TimeParser) currentCanvas.overlays.get(i)).handleSwipe(x, y);
                    }
                } else {
                    currentCanvas.handleSwipe(x, y);
                }
            } else {
                DebugManager.log("Game.handleSwipe:->currentCanvas null", (short) 64);
            }

            DebugManager.getInstance().onSwipe(x, y);
        }
    }

    /**
     * Only the last overlay gets the event; with no overlays the screen receives it as
     * onMouseMoved. When the debug menu blocks input, nothing is logged.
     */
    public void onInputEvent(int first, int second) {
        if (currentCanvas != null && (!DebugManager.topLevelDebug || !DebugMenu.debugOpen)) {
            if (currentCanvas.overlays.size() > 0) {
                ((TimeParser) currentCanvas.overlays.get(currentCanvas.overlays.size() - 1)).onInputEvent(first, second);
            } else {
                currentCanvas.onMouseMoved(first, second);
            }
        }
    }

    public void onPointerPressed(int pointerId, int x, int y) {
        // Test button: consumes the remove-ads purchase and clears all stored data.
        if (removeAdsButton != null && removeAdsButton.containsPoint(x, y)) {
            // Every purchase found for the "removeads" product is consumed; a failure is printed
            // and the loop goes on with the rest.
            ProductInfo[] arr = IapManager.queryProducts(new String[]{"removeads"});
            for (int i = 0; i < arr.length; i++) {
                try {
                    IapManager.consumePurchase(arr[i].purchases);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            ShopManager.consumePendingPurchases();
            try {
                iap.DynamicIapManager.prefetchPopupProducts();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                iap.DynamicIapManager.checkSubscriptions();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // After the store calls, stored preferences and pending tasks are cleared before the
            // platform reset. The press is not consumed here and still goes through the normal
            // dispatch below.
            PrefsStore.prefs.clear();
            PrefsStore.flushAndClear();
            GameGDX.pendingTasks.clear();

            PlatformService2.resetGame();
        }

        // Outside debug mode the IAP product layer sees the press first; if it takes it, the UUID
        // seed and DebugManager get nothing.
        if (!GameController.isDebugMode && iap.DynamicIapManager.handlePress(x, y)) {
            return;
        }
        // Input is blocked when both top-level debug and the debug menu are open; the
        // "currentCanvas null" message is logged in that case too.
        if (currentCanvas != null && (!DebugManager.topLevelDebug || !DebugMenu.debugOpen)) {
            if (currentCanvas.overlays.size() > 0) {
                for (int i = currentCanvas.overlays.size() - 1; i >= 0; i--) {
                    // Each pass asks the last overlay, not overlay i; the loop stops as soon as it
                    // returns true, so it is asked at most once per open overlay.
                    if (((TimeParser) currentCanvas.overlays.get(currentCanvas.overlays.size() - 1)).pointerPressed(pointerId, x, y)) {
                        break;
                    }
                }
            } else {
                // With no overlays, the core2 controller may take the press before the screen sees
                // it; taking it returns before the seed append and DebugManager notification.
                if (app.core2.GameController.onTouchDown(pointerId, x, y)) {
                    return;
                }
                currentCanvas.pointerPressed(pointerId, x, y);
            }
        } else {
            DebugManager.log("Game.pointerPressed:->currentCanvas null", (short) 64);
        }

        // Reached only when no earlier handler returned, so only those presses add to the UUID
        // seed.
        appendInputToUuidSeed(x, y);
        DebugManager.getInstance().onPointerPressed(pointerId, x, y);
    }

    /**
     * A drag goes to every overlay, last added first, while presses and releases go to the last
     * overlay only.
     */
    public void onPointerDragged(int pointerId, int x, int y) {
        if (exceptionGuards[11]) {
            try {
                if (currentCanvas != null && (!DebugManager.topLevelDebug || !DebugMenu.debugOpen)) {
                    if (currentCanvas.overlays.size() > 0) {
                        for (int i = currentCanvas.overlays.size() - 1; i >= 0; i--) {
                            ((TimeParser) currentCanvas.overlays.get(i)).pointerDragged(pointerId, x, y);
                        }
                    } else {
                        currentCanvas.pointerDragged(pointerId, x, y);
                    }
                } else {
                    DebugManager.log("Game.pointerDragged:->currentCanvas null", (short) 64);
                }

                DebugManager.getInstance().onTouchDragged(pointerId, x, y);
            } catch (Throwable throwable) {
                DebugManager.logThrowable("GAME_MANAGER_POINTER_DRAGGED", throwable);
                PlatformService2.reportError("GAME_MANAGER_POINTER_DRAGGED", throwable);
            }
        } else {
            if (currentCanvas != null && (!DebugManager.topLevelDebug || !DebugMenu.debugOpen)) {
                if (currentCanvas.overlays.size() > 0) {
                    for (int i = currentCanvas.overlays.size() - 1; i >= 0; i--) {
                        ((TimeParser) currentCanvas.overlays.get(i)).pointerDragged(pointerId, x, y);
                    }
                } else {
                    currentCanvas.pointerDragged(pointerId, x, y);
                }
            } else {
                DebugManager.log("Game.pointerDragged:->currentCanvas null", (short) 64);
            }

            DebugManager.getInstance().onTouchDragged(pointerId, x, y);
        }
    }

    public void onPointerReleased(int pointerId, int x, int y) {
        if (currentCanvas != null && (!DebugManager.topLevelDebug || !DebugMenu.debugOpen)) {
            if (currentCanvas.overlays.size() > 0) {
                for (int i = currentCanvas.overlays.size() - 1; i >= 0; i--) {
                    // As with presses, each pass asks the last overlay and stops on the first
                    // true.
                    if (((TimeParser) currentCanvas.overlays.get(currentCanvas.overlays.size() - 1)).pointerReleased(pointerId, x, y)) {
                        break;
                    }
                }
            } else {
                // IAP products are checked before core2 touch handling; either one taking the
                // release keeps it from the screen and from DebugManager.
                if (iap.DynamicIapManager.isPointInAnyProduct(x, y)) {
                    return;
                }
                if (app.core2.GameController.isTouchHeld(pointerId, x, y)) {
                    return;
                }
                currentCanvas.pointerReleased(pointerId, x, y);
            }
        } else {
            DebugManager.log("Game.pointerReleased:->currentCanvas null", (short) 64);
        }

        DebugManager.getInstance().onPointerRelease(pointerId, x, y);
    }

    public void onKeyDown(int keyCode, int controllerIndex) {
        // In top-level debug, key 178 reloads the default atlases and then goes on to the normal
        // dispatch.
        if (keyCode == 178 && DebugManager.topLevelDebug) {
            Bitmap.loadDefaultAtlases();
        }

        // A key taken by the core2 scene reaches neither the screen nor DebugManager, and adds
        // nothing to the UUID seed.
        if (app.core2.GameController.isSceneKeyDown(keyCode)) {
            return;
        }
        if (currentCanvas != null) {
            if (currentCanvas != null && (!DebugManager.topLevelDebug || !DebugMenu.debugOpen)) {
                if (currentCanvas.overlays.size() > 0) {
                    ((TimeParser) currentCanvas.overlays.get(currentCanvas.overlays.size() - 1)).keyPressed(keyCode);
                } else {
                    currentCanvas.keyPressed(keyCode, controllerIndex);
                }
            } else {
                DebugManager.log("Game.keyPressed:->currentCanvas null", (short) 64);
            }
        } else {
            DebugManager.log("Game.keyPressed:->currentCanvas null", (short) 64);
        }

        // The key code is added twice, so key 29 appends "2929".
        appendInputToUuidSeed(keyCode, keyCode);
        DebugManager.getInstance().onKeyDown(keyCode, controllerIndex);
    }

    public void onKeyUp(int keyCode, int controllerIndex) {
        if (app.core2.GameController.isSceneKeyUp(keyCode)) {
            return;
        }
        if (currentCanvas != null) {

            if (currentCanvas != null && (!DebugManager.topLevelDebug || !DebugMenu.debugOpen)) {
                if (currentCanvas.overlays.size() > 0) {
                    ((TimeParser) currentCanvas.overlays.get(currentCanvas.overlays.size() - 1)).keyReleased(keyCode);
                } else {
                    currentCanvas.keyReleased(keyCode, controllerIndex);
                }
            } else {
                DebugManager.log("Game.keyPressed:->currentCanvas null", (short) 64);
            }
        } else {
            DebugManager.log("Game.keyReleased:->currentCanvas null", (short) 64);
        }

        DebugManager.getInstance().onKeyUp(keyCode, controllerIndex);

        // Keys 122 and 131 also act as back, but only after the normal key-up dispatch and the
        // DebugManager notification.
        if (keyCode == 122 || keyCode == 131) {
            onBackPressed();
        }
    }


    /**
     * Back goes to the last overlay if any is open, otherwise to the screen; DebugManager then
     * sees it as key 131 on controller 0, whatever the source.
     */
    public void onBackPressed() {
        if (exceptionGuards[13]) {
            try {
                if (currentCanvas != null && (!DebugManager.topLevelDebug || !DebugMenu.debugOpen)) {
                    if (currentCanvas.overlays.size() > 0) {
                        if (currentCanvas.overlays.size() - 1 >= 0) {
                            ((TimeParser) currentCanvas.overlays.get(currentCanvas.overlays.size() - 1)).onBackKey();
                        }
                    } else {
                        currentCanvas.onBackKey();
                    }
                } else {
                    DebugManager.log("Game.onBackKey:->currentCanvas null", (short) 64);
                }

                DebugManager.getInstance().onKeyDown(131, 0);
            } catch (Throwable throwable) {
                DebugManager.logThrowable("GAME_MANAGER_BACK_KEY", throwable);
                PlatformService2.reportError("GAME_MANAGER_BACK_KEY", throwable);
            }
        } else {
            // Only the unguarded body checks this: while IAP blocks input, back is sent to
            // handlePress with coordinates -999,-999 and goes no further.
            if (iap.DynamicIapManager.isInputBlocked()) {
                iap.DynamicIapManager.handlePress(-999, -999);
                return;
            }
            if (currentCanvas != null && (!DebugManager.topLevelDebug || !DebugMenu.debugOpen)) {
                if (currentCanvas.overlays.size() > 0) {
                    if (currentCanvas.overlays.size() - 1 >= 0) {
                        ((TimeParser) currentCanvas.overlays.get(currentCanvas.overlays.size() - 1)).onBackKey();
                    }
                } else {
                    currentCanvas.onBackKey();
                }
            } else {
                DebugManager.log("Game.onBackKey:->currentCanvas null", (short) 64);
            }

            DebugManager.getInstance().onKeyDown(131, 0);
        }
    }

    public void render(PolygonSpriteBatch spriteBatch, float delta) {
        if (exceptionGuards[1]) {
            try {
                frameStartNs = nowNanos();
                if (currentCanvas != null) {
                    // The color buffer is cleared before the screen paints, and the overlays then
                    // draw in list order, so later overlays end up on top.
                    Bitmap.clearColorBuffer();
                    currentCanvas.paint(spriteBatch, delta);
                    for (int i = 0; i < currentCanvas.overlays.size(); i++) {
                        if (currentCanvas.overlays.get(i) != null) {
                            ((TimeParser) currentCanvas.overlays.get(i)).paint(spriteBatch, delta);
                        }
                    }
                } else {
                    // With no screen the frame is just cleared to black, while the debug stats and
                    // views are still drawn.
                    DebugManager.log("Game.paint:->currentCanvas null", (short) 64);
                    Bitmap.setClearColor(Color8.BLACK);
                    Bitmap.clearColorBuffer();
                }

                // paintTimeUs covers the clear and the screen and overlay painting, and is sampled
                // only when getElapsedFrames() is 0.
                if (timer.getElapsedFrames() == 0) {
                    paintTimeUs = (nowNanos() - frameStartNs) / 1000L;
                }

                if (DebugOverlay.showStats) DebugOverlay.logDebugFill("rc", GameGDX.instance.batch.renderCalls);
                DebugOverlay.logDebugFill("UpdateTime us", updateTimeUs);
                DebugOverlay.logDebugFill("PaintTime us", paintTimeUs);
                // The two longs are added before the string join, so 3000 and 5000 give "8000 /
                // 16666".
                DebugOverlay.logDebugFill("TotalFrameTime us", paintTimeUs + updateTimeUs + " / 16666");
                DebugManager.renderViews(spriteBatch);
            } catch (Throwable throwable) {
                DebugManager.logThrowable("GAME_MANAGER_PAINT", throwable);
                PlatformService2.reportError("GAME_MANAGER_PAINT", throwable);
            }
        } else {
            frameStartNs = nowNanos();
            if (currentCanvas != null) {
                Bitmap.clearColorBuffer();
                if (currentCanvas != null) {
                    currentCanvas.paint(spriteBatch, delta);
                }

                for (int i = 0; i < currentCanvas.overlays.size(); i++) {
                    if (currentCanvas.overlays.get(i) != null) {
                        ((TimeParser) currentCanvas.overlays.get(i)).paint(spriteBatch, delta);
                    }
                }
            } else {
                DebugManager.log("Game.paint:->currentCanvas null", (short) 64);
                Bitmap.setClearColor(Color8.BLACK);
                Bitmap.clearColorBuffer();
            }

            if (timer.getElapsedFrames() == 0) {
                paintTimeUs = (nowNanos() - frameStartNs) / 1000L;
            }

            if (DebugOverlay.showStats) DebugOverlay.logDebugFill("rc", GameGDX.instance.batch.renderCalls);
            DebugOverlay.logDebugFill("UpdateTime us", updateTimeUs);
            DebugOverlay.logDebugFill("PaintTime us", paintTimeUs);
            DebugOverlay.logDebugFill("TotalFrameTime us", paintTimeUs + updateTimeUs + " / 16666");
            DebugManager.renderViews(spriteBatch);
        }
    }

    /**
     * 3D painting goes to the screen only; overlays take no part.
     */
    public void render3D(ModelBatch modelBatch) {
        if (exceptionGuards[3]) {
            try {
                if (currentCanvas != null) {
                    currentCanvas.paint3D(modelBatch);
                } else {
                    DebugManager.log("Game.paint3D:->currentCanvas null", (short) 64);
                }
            } catch (Throwable throwable) {
                DebugManager.logThrowable("GAME_MANAGER_PAINT_3D", throwable);
                PlatformService2.reportError("GAME_MANAGER_PAINT_3D", throwable);
            }
        } else {
            if (currentCanvas != null) {
                currentCanvas.paint3D(modelBatch);
            } else {
                DebugManager.log("Game.paint3D:->currentCanvas null", (short) 64);
            }

        }
    }

    /**
     * Drawing order: screen GUI, core2 frame, each overlay's GUI, then IAP products outside debug
     * mode, so later layers draw over earlier ones.
     */
    public void renderGui(PolygonSpriteBatch spriteBatch) {
        if (currentCanvas != null) {
            currentCanvas.paintGui(spriteBatch);
            app.core2.GameController.drawFrame(spriteBatch);

            for (int i = 0; i < currentCanvas.overlays.size(); i++) {
                ((TimeParser) currentCanvas.overlays.get(i)).paintGui(spriteBatch);
            }
            try {
                if (!GameController.isDebugMode){
                    // An exception while drawing products is printed and not thrown, so the rest
                    // of the GUI still draws.
                    iap.DynamicIapManager.drawProducts(spriteBatch);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (DebugOverlay.showStats) DebugOverlay.logDebugFill("rc_gui", GameGDX.instance.batch.renderCalls);
        } else {
            DebugManager.log("Game.paintGUI:->currentCanvas null", (short) 64);
            // Without a screen, the debug overlay, test button and level count are drawn only in
            // top-level debug.
            if (!DebugManager.topLevelDebug) {
                return;
            }
        }

        DebugManager.getInstance().renderOverlay(spriteBatch);

        if(removeAdsButton != null)removeAdsButton.draw(spriteBatch);

        // Draws the offline level count at (50,50) in top-level debug or once an ad is loaded.
        if (DebugManager.topLevelDebug || GameController.isAdLoaded) {
            Bitmap.drawString(spriteBatch, "" + OfflineLevels.getOfflineLevelCount(), 50f, 50f);
        }
    }

    public void pause() {
        if (exceptionGuards[4]) {
            try {
                if (currentCanvas != null) {
                    // The screen pauses before the time scale and audio are saved and muted.
                    currentCanvas.pause();
                    saveAndPause();
                } else {
                    DebugManager.log("Game.pause:->currentCanvas null", (short) 64);
                }
            } catch (Throwable throwable) {
                DebugManager.logThrowable("GAME_MANAGER_PAUSE", throwable);
                PlatformService2.reportError("GAME_MANAGER_PAUSE", throwable);
            }
        } else {
            if (currentCanvas != null) {
                currentCanvas.pause();
                saveAndPause();
            } else {
                DebugManager.log("Game.pause:->currentCanvas null", (short) 64);
            }

        }
    }

    /**
     * Saves the current time scale for restoreAfterResume and sets it to 0, then mutes music.
     * currentCanvas must be non-null, which pause ensures.
     */
    public final void saveAndPause() {
        savedTimeScale = GameController.adScale;
        GameController.adScale = 0.0F;
        MusicManager.setVolume(0.0F);
        // Screens 500 and 524 keep their sounds running; on all other screens volume is applied
        // and sounds are paused.
        if (currentCanvas.screenId != 500 && currentCanvas.screenId != 524) {
            MusicManager.applyVolume();
            SoundManager.pauseAll();
        }

    }

    public void resume() {
        if (exceptionGuards[5]) {
            try {
                if (currentCanvas != null) {
                    // The screen resumes first, then restoreAfterResume puts back the time scale
                    // saved on pause.
                    currentCanvas.resume();
                    restoreAfterResume();
                } else {
                    DebugManager.log("Game.resume:->currentCanvas null", (short) 64);
                }
            } catch (Throwable throwable) {
                DebugManager.logThrowable("GAME_MANAGER_RESUME", throwable);
                PlatformService2.reportError("GAME_MANAGER_RESUME", throwable);
            }
        } else {
            if (currentCanvas != null) {
                currentCanvas.resume();
                restoreAfterResume();
            } else {
                DebugManager.log("Game.resume:->currentCanvas null", (short) 64);
            }

        }
    }

    /**
     * A missing "launchCount" key is first stored as "0", so the parse below always gets a number.
     * The count is stored as text and goes up by one on every call; the first launch gives 1,
     * and every later launch turns the tutorial flag off.
     */
    public void recordLaunch() {
        if (PrefsStore.getString("launchCount", null) == null) {
            PrefsStore.putString("launchCount", "0");
        }

        int count = Integer.parseInt(PrefsStore.getString("launchCount", "0"));
        count++;
        PrefsStore.putString("launchCount", count + "");
        launchCount = count;
        if (launchCount > 1) {
            showTutorial = false;
        }

        // These run on every call, after the launch count has been stored.
        GameController.loadConfigAndFonts();
        GameGDX.instance.onBackgroundRequested();
    }


    /**
     * The frame start time in nanoseconds, shared by update and render; each sets it at its own
     * start.
     */
    public long frameStartNs;
    public long updateTimeUs;
    public long paintTimeUs;
    /**
     * Set only by saveAndPause; it is 0 until the first pause.
     */
    public float savedTimeScale;
}
