package app.debug;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import app.camera.CameraConfig;
import app.camera.CameraManager;
import app.camera.CameraNode;
import app.common.KeyValueMap;
import app.common.PlatformService2;
import app.common.PrefsStore;
import app.decoration.DecorationManager;
import app.screens2.DebugMenu;
import app.screens3.GameplayScreen;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.platform.Bitmap;
import game.collision.CollisionGrid;

/**
 * Static registry of debug views and cheat flags. Nothing here runs until init sets initialized,
 * and input and render fan-out also needs topLevelDebug.
 */
public class DebugManager {
    public static final String[] optionNames;
    public static short logLevelMask;
    public static boolean enabledByDefault = true;
    public static boolean paused = false;
    public static boolean showGrid = false;
    public static boolean collisionsAndPaths = false;
    public static boolean debugFlag = false;
    public static KeyValueMap debugViews = new KeyValueMap();
    public static Object[] debugNames;
    public static boolean initialized = false;
    public static boolean topLevelDebug = false;
    public static boolean decorationTransparent = false;
    public static boolean infiniteHp = false;
    public static boolean infiniteLives = false;
    public static boolean infiniteAmmo = false;
    public static boolean entityNames = false;
    public static boolean infiniteJumps = false;
    public static boolean hideGameObjects = false;
    public static boolean showEntityProperties = false;
    public static boolean spawnPoints = false;
    public static boolean highDamage = false;
    public static boolean keyboard = false;
    public boolean active = false;
    public static DebugManager instance;

    static {
        // Each name is loaded from preferences and applied in init; names must match the strings
        // tested in applyOption and isOptionEnabled.
        String[] strArr = {"Free Scroller", "Gestures", "Logger", "Relation Viewer (P)", "Ruler", "Display All Attributes", "Display Performance Attributes", "Display Gameplay Attributes", "Screen Recorder", "Collisions And Paths (C)", "Show Grid (G)", "Speed Controller", "Top Level Debug (9)", "Decoration Transparent", "Infinite HP", "Infinite Lives", "Bitmap debug", "Entity names", "Infinite Jumps", "Hide GameObjects", "Show Entity Properties", "FPS", "Infinite Ammo", "Sounds", "Spawn Points", "High Damage", "Keyboard"};
        optionNames = strArr;
    }


    public static boolean loadOption(String str) {
        // Stored as "debug_<name>"; a missing or unparsable value reads as false.
        return Boolean.parseBoolean(PrefsStore.getString("debug_" + str, "false"));
    }

    public static void saveOption(String str, boolean z) {
        PrefsStore.putString("debug_" + str, "" + z);
    }

    public static void setTopLevelDebug(boolean z) {
        topLevelDebug = z;
    }

    public static void setCollisionsAndPaths(boolean z) {
        collisionsAndPaths = z;
    }

    public static void toggleCollisionsAndPaths() {
        collisionsAndPaths ^= true;
    }

    /**
     * View-backed options call setViewValue when off and setViewText when on. "Entity Editor" is
     * ignored on Android. Unknown names fall through with no effect.
     */
    public static void applyOption(String str, boolean z) {
        if (str.equals("Collisions And Paths (C)")) {
            setCollisionsAndPaths(z);
        } else if (str.equals("Show Grid (G)")) {
            showGrid = z;
        } else if (str.equals("Relation Viewer (P)")) {
            if (!z) {
                setViewValue("Relation Viewer (P)", "");
            } else {
                setViewText("Relation Viewer (P)", "");
            }
        } else if (str.equals("Free Scroller")) {
            if (!z) {
                setViewValue("Free Scroller", "");
            } else {
                setViewText("Free Scroller", "");
            }
        } else if (str.equals("Logger")) {
            if (!z) {
                setViewValue("Logger", "");
            } else {
                setViewText("Logger", "");
            }
        } else if (str.equals("Entity Selector")) {
            if (!z) {
                setViewValue("Entity Selector", "");
            } else {
                setViewText("Entity Selector", "");
            }
        } else if (str.equals("Entity Editor")) {
            if (!PlatformService2.isAndroid()) {
                if (!z) {
                    setViewValue("Entity Editor", "");
                } else {
                    setViewText("Entity Editor", "");
                }
            } else {
                return;
            }
        } else if (str.equals("Gestures")) {
            if (!z) {
                setViewValue("Gestures", "");
            } else {
                setViewText("Gestures", "");
            }
        } else if (str.equals("Ruler")) {
            if (!z) {
                setViewValue("Ruler", "");
            } else {
                setViewText("Ruler", "");
            }
        } else if (str.equals("Screen Recorder")) {
            if (!z) {
                setViewValue("Screen Recorder", "");
            } else {
                setViewText("Screen Recorder", "");
            }
        } else if (str.equals("Speed Controller")) {
            if (!z) {
                setViewValue("Speed Controller", "");
            } else {
                setViewText("Speed Controller", "");
            }
        } else if (str.equals("Display Performance Attributes")) {
            DebugOverlay.showStats = z;
        } else if (str.equals("Display Gameplay Attributes")) {
            DebugOverlay.showSkeletonStats = z;
        } else if (str.equals("Display Cinematic Attributes")) {
            DebugOverlay.showNotes = z;
        } else if (str.equals("Top Level Debug (9)")) {
            topLevelDebug = z;
        } else if (str.equals("Decoration Transparent")) {
            decorationTransparent = z;
        } else if (str.equals("Infinite HP")) {
            infiniteHp = z;
        } else if (str.equals("Infinite Lives")) {
            infiniteLives = z;
        } else if (str.equals("Infinite Ammo")) {
            infiniteAmmo = z;
        } else if (str.equals("Bitmap debug")) {
            Bitmap.setDebugBounds(z);
        } else if (str.equals("Entity names")) {
            entityNames = z;
        } else if (str.equals("FPS")) {
            DebugOverlay.showFps = z;
        } else if (str.equals("Infinite Jumps")) {
            infiniteJumps = z;
        } else if (str.equals("Hide GameObjects")) {
            hideGameObjects = z;
        } else if (str.equals("Show Entity Properties")) {
            showEntityProperties = z;
        } else if (str.equals("Sounds")) {
            DebugOverlay.showSpriteStats = z;
        } else if (str.equals("Spawn Points")) {
            spawnPoints = z;
        } else if (str.equals("High Damage")) {
            highDamage = z;
        } else if (str.equals("Keyboard")) {
            keyboard = z;
            // Also forwards the keyboard setting to the platform input layer.
            Gdx.input.setOnscreenKeyboardVisible(z);
        }
    }

    public static void toggleGrid() {
        showGrid ^= true;
    }

    public static void updateViews() {
        if (!initialized) {
            return;
        }
        if (!topLevelDebug) {
            return;
        }
        // Every registered name is assumed to map to a view; a missing entry would throw here.
        for (int i = 0; i < debugNames.length; i++) {
            DebugLayer view = (DebugLayer) debugViews.get("" + debugNames[i]);
            if (view.enabled) {
                view.update();
            }
        }
    }

    public static void show(String str) {
        if (!initialized) {
            return;
        }
        setViewText(str, "");
    }

    public static void setViewText(String str, String str2) {
        if (!initialized) {
            return;
        }
        DebugLayer view = (DebugLayer) debugViews.get(str);
        if (view != null) {
            view.enable(str2);
        }
    }

    public static void registerView(String str, DebugLayer view) {
        if (!initialized) {
            return;
        }
        addView(str, view);
        view.enable("");
    }

    public static void addView(String str, DebugLayer view) {
        if (!initialized) {
            return;
        }
        // A duplicate name is only logged; the new view replaces the old one.
        if (debugViews.containsKey(str)) {
            logInfo("Debug With Name " + str + " already exists");
        }
        debugViews.put(str, view);
        // The key snapshot is rebuilt on each add so the loops see the latest set.
        debugNames = debugViews.keys();
    }

    public static void setViewValue(String str, String str2) {
        if (!initialized) {
            return;
        }
        ((DebugLayer) debugViews.get(str)).disable(str2);
    }

    /**
     * Maps a single-bit level to its tag; combined bits or unknown values give null, which prints
     * as "null" in the log line.
     */
    public static String levelPrefix(short s) {
        if (s != 1) {
            if (s != 2) {
                if (s != 4) {
                    if (s != 8) {
                        if (s != 16) {
                            if (s != 32) {
                                if (s != 64) {
                                    return s != 128 ? null : "[AD_MANAGER] ";
                                }
                                return "[ENGINE] ";
                            }
                            return "[SOUND] ";
                        }
                        return "[FILE SIZE WARNING] ";
                    }
                    return "[CAMERA] ";
                }
                return "[ERROR] ";
            }
            return "[WARNING] ";
        }
        return "[INFO] ";
    }

    public static DebugManager getInstance() {
        if (instance == null) {
            instance = new DebugManager();
            // The view map is replaced only when the singleton is first created, dropping anything
            // added before.
            debugViews = new KeyValueMap();
        }
        return instance;
    }


    public static float toScreenX(float f) {
        // Converts a screen offset to world X: e.g. scale 2 and offset 100 adds 50 to the camera
        // rect's left.
        return CameraManager.getRectX() + f * 1.0f / GameManager.gameCamera.getScale();
    }

    public static float toScreenY(float f) {
        return CameraManager.getRectTop() + f * 1.0f / GameManager.gameCamera.getScale();
    }

    public static void reset() {
        getInstance();
        // 255 enables all eight level bits from 1 to 128.
        logLevelMask = (short) 255;
    }

    /**
     * initialized must be set first, because registerView and addView return early without it.
     */
    public static void init() {
        initialized = true;
        registerView("Speed Controller", DebugCheats.getInstance());
        registerView("Display All Attributes", DebugOverlay.getInstance());
        addView("Gestures", KeyboardToggle.getInstance());
        registerView("Logger", DebugConsole.getInstance());
        registerView("Ruler", PathOverlay.getInstance());
        addView("Relation Viewer (P)", RelationOverlay.getInstance());
        registerView("Free Scroller", PlacementTool.getInstance());
        registerView("Screen Recorder", ScreenRecorder.getInstance());
        addView("Entity Selector", SelectionTool.getInstance());
        // The entity editor exists only on desktop, matching the check in isOptionEnabled.
        if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
            addView("Entity Editor", EntityEditor.getInstance());
        }
        addView("Decorator", DecorationManager.getInstance());
        DebugConsole.setDebugLogging(true);
        int i = 0;
        while (true) {
            String[] strArr = optionNames;
            if (i >= strArr.length) {
                break;
            }
            boolean activated = loadOption(strArr[i]);
            applyOption(optionNames[i], activated);
            i++;
        }
        // Forced on after options load, so a saved false for Top Level Debug is overridden.
        setTopLevelDebug(true);
        registerView("DebugConfigView", new DebugMenu());
        show("Logger");
    }

    public static boolean isOptionEnabled(String str) {
        if (str.equals("Collisions And Paths (C)")) {
            return collisionsAndPaths;
        }
        if (str.equals("Show Grid (G)")) {
            return showGrid;
        }
        if (str.equals("Relation Viewer (P)")) {
            return RelationOverlay.getInstance().enabled;
        }
        if (str.equals("Free Scroller")) {
            return PlacementTool.getInstance().enabled;
        }
        if (str.equals("Logger")) {
            return DebugConsole.getInstance().enabled;
        }
        if (str.equals("Entity Selector")) {
            return SelectionTool.getInstance().enabled;
        }
        if (str.equals("Entity Editor")) {
            if (Gdx.app.getType() != Application.ApplicationType.Desktop) {
                return false;
            }
            return EntityEditor.getInstance().enabled;
        } else if (str.equals("Gestures")) {
            return KeyboardToggle.getInstance().enabled;
        } else {
            if (str.equals("Ruler")) {
                return PathOverlay.getInstance().enabled;
            }
            if (str.equals("Screen Recorder")) {
                return ScreenRecorder.getInstance().enabled;
            }
            if (str.equals("Speed Controller")) {
                return DebugCheats.getInstance().enabled;
            }
            if (str.equals("Display Performance Attributes")) {
                return DebugOverlay.showStats;
            }
            if (str.equals("Display Gameplay Attributes")) {
                return DebugOverlay.showSkeletonStats;
            }
            if (str.equals("Display Cinematic Attributes")) {
                return DebugOverlay.showNotes;
            }
            if (str.equals("Top Level Debug (9)")) {
                return topLevelDebug;
            }
            if (str.equals("Decoration Transparent")) {
                return decorationTransparent;
            }
            if (str.equals("Infinite HP")) {
                return infiniteHp;
            }
            if (str.equals("Infinite Lives")) {
                return infiniteLives;
            }
            if (str.equals("Infinite Ammo")) {
                return infiniteAmmo;
            }
            if (str.equals("Bitmap debug")) {
                return Bitmap.debugBounds;
            }
            if (str.equals("Entity names")) {
                return entityNames;
            }
            if (str.equals("Show Entity Properties")) {
                return showEntityProperties;
            }
            if (str.equals("Infinite Jumps")) {
                return infiniteJumps;
            }
            if (str.equals("Hide GameObjects")) {
                return hideGameObjects;
            }
            if (str.equals("FPS")) {
                return DebugOverlay.showFps;
            }
            if (str.equals("Sounds")) {
                return DebugOverlay.showSpriteStats;
            }
            if (str.equals("Spawn Points")) {
                return spawnPoints;
            }
            if (str.equals("High Damage")) {
                return highDamage;
            }
            if (str.equals("Keyboard")) {
                return keyboard;
            }
            // Level 2 is the WARNING tag.
            log("Debug.isDebugActivated - str not found: " + str, (short) 2);
            return false;
        }
    }

    public static void renderViews(PolygonSpriteBatch polygonSpriteBatch) {
        if (!initialized) {
            return;
        }
        if (!topLevelDebug) {
            return;
        }
        for (int i = 0; i < debugNames.length; i++) {
            DebugLayer view = (DebugLayer) debugViews.get("" + debugNames[i]);
            if (view.enabled) {
                view.render(polygonSpriteBatch, 1.0f);
            }
        }
        // topLevelDebug is always true at this point; only the level instance needs checking.
        if (topLevelDebug && LevelManager.getInstance() != null) {
            CameraManager.paintCamera(polygonSpriteBatch, LevelManager.getInstance().cameraPosition);
        }
    }


    public static void log(Object obj, short s) {
        logRaw("" + obj, s, "", "");
    }

    public static void logInfo(String str) {
        log(str, (short) 1);
    }

    public static void logError(String str) {
        log(str, (short) 4);
    }

    public static void logRaw(String str, short s, String str2, String str3) {
        // All logging is silenced while top-level debug is off, whatever the mask.
        if (!topLevelDebug) {
            return;
        }
        // The level is ANDed with the mask, so a level whose bit is cleared is dropped.
        if ((logLevelMask & s) != 0) {
            DebugConsole.getInstance().log(levelPrefix(s) + str, str2, str3);
        }
    }

    public static void logVerbose(String str) {
    }

    public static void logException(String str, Exception exc) {
        // Level 4 (ERROR). The trailing strings are ANSI escape sequences passed to the console
        // for colour.
        logRaw("=========================Exception==============================", (short) 4, "\u001b[32m", "\u001b[41m");
        logRaw("TAG:\t" + str, (short) 4, "\u001b[32m", "\u001b[0m");
        logRaw("EXCEPTION:\t" + exc, (short) 4, "\u001b[32m", "\u001b[0m");
        logRaw("STACK_TRACE:\t", (short) 4, "\u001b[32m", "\u001b[0m");
        for (int i = 0; i < exc.getStackTrace().length; i++) {
            logRaw("" + exc.getStackTrace()[i], (short) 4, "\u001b[32m", "\u001b[0m");
        }
        logRaw("====================================================================", (short) 4, "\u001b[32m", "\u001b[41m");
    }

    public static void logThrowable(String str, Throwable th) {
        logRaw("=========================THROWABLE==============================", (short) 4, "\u001b[32m", "\u001b[41m");
        logRaw("TAG:\t" + str, (short) 4, "\u001b[32m", "\u001b[0m");
        logRaw("THROWABLE:\t" + th, (short) 4, "\u001b[32m", "\u001b[0m");
        logRaw("STACK_TRACE:\t", (short) 4, "\u001b[32m", "\u001b[0m");
        for (int i = 0; i < th.getStackTrace().length; i++) {
            logRaw("" + th.getStackTrace()[i], (short) 4, "\u001b[32m", "\u001b[0m");
        }
        logRaw("====================================================================", (short) 4, "\u001b[32m", "\u001b[41m");
    }

    public void onUserInput(int i, String str) {
        if (!initialized) {
            return;
        }
        if (!topLevelDebug) {
            return;
        }
        for (int i2 = 0; i2 < debugNames.length; i2++) {
            DebugLayer view = (DebugLayer) debugViews.get("" + debugNames[i2]);
            if (view.enabled) {
                view.onAction(i, str);
            }
        }
    }

    public void onPointerDown(int i, int i2) {
        if (!initialized) {
            return;
        }
        if (!topLevelDebug) {
            return;
        }
        for (int i3 = 0; i3 < debugNames.length; i3++) {
            DebugLayer view = (DebugLayer) debugViews.get("" + debugNames[i3]);
            if (view.enabled) {
                view.onEvent(i, i2, null);
            }
        }
    }

    public void onSwipe(int i, int i2) {
        if (!initialized) {
            return;
        }
        if (!topLevelDebug) {
            return;
        }
        for (int i3 = 0; i3 < debugNames.length; i3++) {
            DebugLayer view = (DebugLayer) debugViews.get("" + debugNames[i3]);
            if (view.enabled) {
                view.onMouseMove(i, i2);
            }
        }
    }

    public void onKeyDown(int i, int i2) {
        if (!initialized) {
            return;
        }
        // Toggle top-level debug
        if (i == 112) {
            topLevelDebug ^= true;
        }

        if (!topLevelDebug) {
            return;
        }
        switch (i) {
            case 152:
                DebugManager.toggleCollisionsAndPaths();
                break;
            case 156:
                DebugManager.toggleGrid();
                break;
            case 157:
                DebugManager.hideGameObjects = !DebugManager.hideGameObjects;
                break;
            case 161:
                DebugManager.paused ^= true;
                break;
            case 169:
                CameraNode currentCameraNode = CameraManager.getCurrentNode();
                CameraConfig currentForX = currentCameraNode.currentSettings;
                // Turns each set scroll lock over (locked 1, unlocked -1, unset 0 stays) in both the
                // live and the stored settings so a reset keeps the change.
                currentForX.lockScrollX = (byte) (-currentForX.lockScrollX);
                CameraConfig settingsForX = currentCameraNode.settings;
                settingsForX.lockScrollX = (byte) (-settingsForX.lockScrollX);
                CameraConfig currentForY = currentCameraNode.currentSettings;
                currentForY.lockScrollY = (byte) (-currentForY.lockScrollY);
                CameraConfig settingsForY = currentCameraNode.settings;
                settingsForY.lockScrollY = (byte) (-settingsForY.lockScrollY);
                if (GameplayScreen.gameWorld != null) GameplayScreen.gameWorld.resetState();
                break;
            case 172:
                // Resets only on canvas 500 while the editor's second mode is off.
                if (GameManager.currentCanvas.screenId == 500 && !EntityEditor.enabled2) {
                    CollisionGrid.getInstance().reset();
                    GameplayScreen.clearAndFinish(false);
                    EntityEditor.entityStates.clear();
                    break;
                }
                break;
            case 173:
                Bitmap.setDebugBounds(!Bitmap.debugBounds);
                break;
        }
        // Camera and view key handlers run after the shortcut switch, so they see already-toggled
        // flags.
        CameraManager.handleKeyPress(i);
        for (int i3 = 0; i3 < debugNames.length; i3++) {
            DebugLayer view = (DebugLayer) debugViews.get("" + debugNames[i3]);
            if (view.enabled) {
                view.onKeyDown(i, i2);
            }
        }
    }

    public void onKeyUp(int i, int i2) {
        if (!initialized) {
            return;
        }
        if (!topLevelDebug) {
            return;
        }
        CameraManager.handleKeyRelease(i);
        for (int i3 = 0; i3 < debugNames.length; i3++) {
            DebugLayer view = (DebugLayer) debugViews.get("" + debugNames[i3]);
            if (view.enabled) {
                view.onTouchCancel(i, i2);
            }
        }
    }

    public void renderOverlay(PolygonSpriteBatch polygonSpriteBatch) {
        if (!initialized) {
            return;
        }
        if (!topLevelDebug) {
            // With top-level debug off, only the attribute overlay still draws, if present and
            // enabled.
            DebugLayer view = (DebugLayer) debugViews.get("Display All Attributes");
            if (view != null && view.enabled) {
                view.renderOverlay(polygonSpriteBatch);
            }
            return;
        }
        for (int i = 0; i < debugNames.length; i++) {
            // Render ScreenRecorder last
            if (!"Screen Recorder".equals(debugNames[i])) {
                DebugLayer view2 = (DebugLayer) debugViews.get("" + debugNames[i]);
                if (view2.enabled) {
                    view2.renderOverlay(polygonSpriteBatch);
                }
            }
        }
        // Render ScreenRecorder always last
        DebugLayer screenRecorderView = (DebugLayer) debugViews.get("Screen Recorder");
        // Assumes the recorder is registered; init always registers it.
        if (screenRecorderView.enabled) {
            screenRecorderView.renderOverlay(polygonSpriteBatch);
        }
    }

    public void onTouchDragged(int i, int i2, int i3) {
        if (!initialized) {
            return;
        }
        if (!topLevelDebug) {
            return;
        }
        for (int i4 = 0; i4 < debugNames.length; i4++) {
            DebugLayer view = (DebugLayer) debugViews.get("" + debugNames[i4]);
            if (view.enabled) {
                view.touchDragged(i, i2, i3);
            }
        }
    }

    public void onPointerPressed(int i, int i2, int i3) {
        if (!initialized) {
            return;
        }
        if (!topLevelDebug) {
            return;
        }
        for (int i4 = 0; i4 < debugNames.length; i4++) {
            DebugLayer view = (DebugLayer) debugViews.get("" + debugNames[i4]);
            if (view.enabled) {
                view.touchDown(i, i2, i3);
            }
        }
    }

    public void onPointerRelease(int i, int i2, int i3) {
        if (!initialized) {
            return;
        }
        if (!topLevelDebug) {
            return;
        }
        for (int i4 = 0; i4 < debugNames.length; i4++) {
            DebugLayer view = (DebugLayer) debugViews.get("" + debugNames[i4]);
            if (view.enabled) {
                view.touchUp(i, i2, i3);
            }
        }
    }
}
