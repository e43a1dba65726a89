/*
 * Central switchboard for debug tooling: it holds global debug flags as statics, keeps named
 * DebugLayer views in a map, and sends update, render and input calls to each enabled view. reset
 * must run before init, because the first getInstance call replaces the view map. init sets
 * initialized, registers the views, then replays every option saved in preferences through
 * applyOption. Nearly every dispatcher returns early until initialized is set and while
 * topLevelDebug is off. Option names are the shared keys for optionNames, applyOption,
 * isOptionEnabled, the view map and the preference entries.
 */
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

public class DebugManager {
    /**
     * Names that init replays from preferences; each goes through loadOption and then applyOption,
     * so a name here that applyOption does not match is loaded but changes nothing.
     */
    public static final String[] optionNames;
    /**
     * Bitmask of log levels that logRaw lets through; levels are single bits from 1 to 128, as
     * mapped in levelPrefix. reset sets it to 255, which admits all eight bits.
     */
    public static short logLevelMask;
    public static boolean enabledByDefault = true;
    /**
     * Flipped by one of the debug keys handled in onKeyDown.
     */
    public static boolean paused = false;
    public static boolean showGrid = false;
    public static boolean collisionsAndPaths = false;
    public static boolean debugFlag = false;
    /**
     * Views keyed by option name; getInstance swaps in a new empty map when it first creates the
     * instance.
     */
    public static KeyValueMap debugViews = new KeyValueMap();
    /**
     * Snapshot of the debugViews keys, rebuilt by addView after every put; each dispatch loop
     * walks it and looks every view up by the key's string form.
     */
    public static Object[] debugNames;
    /**
     * Gate for view work: registerView and addView ignore calls until init sets it, so no view can
     * be added before init.
     */
    public static boolean initialized = false;
    /**
     * Master switch: while false, updateViews, renderViews, the input dispatchers and logRaw do
     * nothing, and renderOverlay draws only the Display All Attributes view. Key 112 in onKeyDown
     * toggles it.
     */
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
        // The order here is the order in which init replays the saved options.
        String[] strArr = {"Free Scroller", "Gestures", "Logger", "Relation Viewer (P)", "Ruler", "Display All Attributes", "Display Performance Attributes", "Display Gameplay Attributes", "Screen Recorder", "Collisions And Paths (C)", "Show Grid (G)", "Speed Controller", "Top Level Debug (9)", "Decoration Transparent", "Infinite HP", "Infinite Lives", "Bitmap debug", "Entity names", "Infinite Jumps", "Hide GameObjects", "Show Entity Properties", "FPS", "Infinite Ammo", "Sounds", "Spawn Points", "High Damage", "Keyboard"};
        optionNames = strArr;
    }


    /**
     * Reads the preference stored under debug_ plus the option name; a missing entry defaults to
     * the text false, and Boolean.parseBoolean returns true only for true in any letter case.
     */
    public static boolean loadOption(String name) {
        return Boolean.parseBoolean(PrefsStore.getString("debug_" + name, "false"));
    }

    /**
     * Stores the flag as the text true or false, the form loadOption parses back.
     */
    public static void saveOption(String name, boolean enabled) {
        PrefsStore.putString("debug_" + name, "" + enabled);
    }

    public static void setTopLevelDebug(boolean enabled) {
        topLevelDebug = enabled;
    }

    public static void setCollisionsAndPaths(boolean enabled) {
        collisionsAndPaths = enabled;
    }

    public static void toggleCollisionsAndPaths() {
        collisionsAndPaths ^= true;
    }

    /**
     * Applies one option by name without saving it. View-backed options enable their view through
     * setViewText or disable it through setViewValue, each with an empty message. Flag options
     * copy the value into a static here, in DebugOverlay or in Bitmap. A name that matches no
     * branch is ignored.
     */
    public static void applyOption(String name, boolean enabled) {
        if (name.equals("Collisions And Paths (C)")) {
            setCollisionsAndPaths(enabled);
        } else if (name.equals("Show Grid (G)")) {
            showGrid = enabled;
        } else if (name.equals("Relation Viewer (P)")) {
            if (!enabled) {
                setViewValue("Relation Viewer (P)", "");
            } else {
                setViewText("Relation Viewer (P)", "");
            }
        } else if (name.equals("Free Scroller")) {
            if (!enabled) {
                setViewValue("Free Scroller", "");
            } else {
                setViewText("Free Scroller", "");
            }
        } else if (name.equals("Logger")) {
            if (!enabled) {
                setViewValue("Logger", "");
            } else {
                setViewText("Logger", "");
            }
        } else if (name.equals("Entity Selector")) {
            if (!enabled) {
                setViewValue("Entity Selector", "");
            } else {
                setViewText("Entity Selector", "");
            }
        } else if (name.equals("Entity Editor")) {
            // On Android the call returns without touching the map; elsewhere the view is toggled
            // like the others.
            if (!PlatformService2.isAndroid()) {
                if (!enabled) {
                    setViewValue("Entity Editor", "");
                } else {
                    setViewText("Entity Editor", "");
                }
            } else {
                return;
            }
        } else if (name.equals("Gestures")) {
            if (!enabled) {
                setViewValue("Gestures", "");
            } else {
                setViewText("Gestures", "");
            }
        } else if (name.equals("Ruler")) {
            if (!enabled) {
                setViewValue("Ruler", "");
            } else {
                setViewText("Ruler", "");
            }
        } else if (name.equals("Screen Recorder")) {
            if (!enabled) {
                setViewValue("Screen Recorder", "");
            } else {
                setViewText("Screen Recorder", "");
            }
        } else if (name.equals("Speed Controller")) {
            if (!enabled) {
                setViewValue("Speed Controller", "");
            } else {
                setViewText("Speed Controller", "");
            }
        } else if (name.equals("Display Performance Attributes")) {
            DebugOverlay.showStats = enabled;
        } else if (name.equals("Display Gameplay Attributes")) {
            DebugOverlay.showSkeletonStats = enabled;
        } else if (name.equals("Display Cinematic Attributes")) {
            DebugOverlay.showNotes = enabled;
        } else if (name.equals("Top Level Debug (9)")) {
            topLevelDebug = enabled;
        } else if (name.equals("Decoration Transparent")) {
            decorationTransparent = enabled;
        } else if (name.equals("Infinite HP")) {
            infiniteHp = enabled;
        } else if (name.equals("Infinite Lives")) {
            infiniteLives = enabled;
        } else if (name.equals("Infinite Ammo")) {
            infiniteAmmo = enabled;
        } else if (name.equals("Bitmap debug")) {
            Bitmap.setDebugBounds(enabled);
        } else if (name.equals("Entity names")) {
            entityNames = enabled;
        } else if (name.equals("FPS")) {
            DebugOverlay.showFps = enabled;
        } else if (name.equals("Infinite Jumps")) {
            infiniteJumps = enabled;
        } else if (name.equals("Hide GameObjects")) {
            hideGameObjects = enabled;
        } else if (name.equals("Show Entity Properties")) {
            showEntityProperties = enabled;
        } else if (name.equals("Sounds")) {
            DebugOverlay.showSpriteStats = enabled;
        } else if (name.equals("Spawn Points")) {
            spawnPoints = enabled;
        } else if (name.equals("High Damage")) {
            highDamage = enabled;
        } else if (name.equals("Keyboard")) {
            // Besides setting the flag, this immediately shows or hides the on-screen keyboard
            // through libGDX input.
            keyboard = enabled;
            Gdx.input.setOnscreenKeyboardVisible(enabled);
        }
    }

    public static void toggleGrid() {
        showGrid ^= true;
    }

    /**
     * Calls update on each enabled view, in debugNames order.
     */
    public static void updateViews() {
        if (!initialized) {
            return;
        }
        if (!topLevelDebug) {
            return;
        }
        for (int i = 0; i < debugNames.length; i++) {
            DebugLayer view = (DebugLayer) debugViews.get("" + debugNames[i]);
            if (view.enabled) {
                view.update();
            }
        }
    }

    /**
     * Enables a view by name with an empty message; an unknown name changes nothing, because
     * setViewText skips a missing view.
     */
    public static void show(String name) {
        if (!initialized) {
            return;
        }
        setViewText(name, "");
    }

    /**
     * Enables the named view and hands it the message; a null lookup is skipped.
     */
    public static void setViewText(String name, String message) {
        if (!initialized) {
            return;
        }
        DebugLayer view = (DebugLayer) debugViews.get(name);
        if (view != null) {
            view.enable(message);
        }
    }

    /**
     * Adds the view and enables it at once, unlike addView, which leaves the view's enabled state
     * as it is.
     */
    public static void registerView(String name, DebugLayer view) {
        if (!initialized) {
            return;
        }
        addView(name, view);
        view.enable("");
    }

    /**
     * A duplicate name is logged, which only shows while topLevelDebug is on because logRaw
     * filters, and the new view then replaces the old one. debugNames is rebuilt so the dispatch
     * loops see the change.
     */
    public static void addView(String name, DebugLayer view) {
        if (!initialized) {
            return;
        }
        if (debugViews.containsKey(name)) {
            logInfo("Debug With Name " + name + " already exists");
        }
        debugViews.put(name, view);
        debugNames = debugViews.keys();
    }

    /**
     * Disables the named view with the message. Unlike setViewText there is no null check, so the
     * name must already be registered.
     */
    public static void setViewValue(String name, String message) {
        if (!initialized) {
            return;
        }
        ((DebugLayer) debugViews.get(name)).disable(message);
    }

    /**
     * Maps a single level bit to its console prefix, from 1 for info up to 128; for example 4
     * gives the error prefix that logError uses. Any other value, including combined bits such as
     * 3, returns null.
     */
    public static String levelPrefix(short level) {
        if (level != 1) {
            if (level != 2) {
                if (level != 4) {
                    if (level != 8) {
                        if (level != 16) {
                            if (level != 32) {
                                if (level != 64) {
                                    return level != 128 ? null : "[AD_MANAGER] ";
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

    /**
     * Creating the instance also installs an empty view map. A first call after init would
     * therefore drop every registered view while debugNames still lists them; reset makes this
     * call, so calling reset before init keeps the views.
     */
    public static DebugManager getInstance() {
        if (instance == null) {
            instance = new DebugManager();
            debugViews = new KeyValueMap();
        }
        return instance;
    }


    /**
     * Returns the camera rect's X plus the offset divided by the game camera's scale. Example:
     * rect X 100, scale 2 and offset 50 give 100 + 25 = 125.
     */
    public static float toScreenX(float offset) {
        return CameraManager.getRectX() + offset * 1.0f / GameManager.gameCamera.getScale();
    }

    /**
     * Same as toScreenX but measured from the camera rect's top; at scale 0.5 an offset of 10 adds
     * 20.
     */
    public static float toScreenY(float offset) {
        return CameraManager.getRectTop() + offset * 1.0f / GameManager.gameCamera.getScale();
    }

    public static void reset() {
        getInstance();
        // 255 sets all eight level bits, so every level logs once topLevelDebug is on.
        logLevelMask = (short) 255;
    }

    public static void init() {
        // Set first, because registerView and addView return early while it is false.
        initialized = true;
        registerView("Speed Controller", DebugCheats.getInstance());
        registerView("Display All Attributes", DebugOverlay.getInstance());
        // Views added through addView are not enabled here; applyOption may enable them from saved
        // preferences below.
        addView("Gestures", KeyboardToggle.getInstance());
        registerView("Logger", DebugConsole.getInstance());
        registerView("Ruler", PathOverlay.getInstance());
        addView("Relation Viewer (P)", RelationOverlay.getInstance());
        registerView("Free Scroller", PlacementTool.getInstance());
        registerView("Screen Recorder", ScreenRecorder.getInstance());
        addView("Entity Selector", SelectionTool.getInstance());
        // The Entity Editor view is registered only on desktop, which matches the desktop check in
        // isOptionEnabled.
        if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
            addView("Entity Editor", EntityEditor.getInstance());
        }
        addView("Decorator", DecorationManager.getInstance());
        DebugConsole.setDebugLogging(true);
        // Replays every saved option. This runs after the views are registered, so the view-backed
        // options find their views.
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
        // Forces the master switch on after the replay, overriding any saved Top Level Debug
        // value.
        setTopLevelDebug(true);
        // The settings menu view is registered and enabled, and then Logger is enabled whatever
        // its saved option says.
        registerView("DebugConfigView", new DebugMenu());
        show("Logger");
    }

    /**
     * Reports an option's current state. View-backed options read the enabled field of the view's
     * singleton; flag options read the matching static. An unknown name is logged at level 2, the
     * warning prefix, and returns false.
     */
    public static boolean isOptionEnabled(String name) {
        if (name.equals("Collisions And Paths (C)")) {
            return collisionsAndPaths;
        }
        if (name.equals("Show Grid (G)")) {
            return showGrid;
        }
        if (name.equals("Relation Viewer (P)")) {
            return RelationOverlay.getInstance().enabled;
        }
        if (name.equals("Free Scroller")) {
            return PlacementTool.getInstance().enabled;
        }
        if (name.equals("Logger")) {
            return DebugConsole.getInstance().enabled;
        }
        if (name.equals("Entity Selector")) {
            return SelectionTool.getInstance().enabled;
        }
        if (name.equals("Entity Editor")) {
            // Off desktop the editor view is never registered, so this reports false without
            // touching EntityEditor.
            if (Gdx.app.getType() != Application.ApplicationType.Desktop) {
                return false;
            }
            return EntityEditor.getInstance().enabled;
        } else if (name.equals("Gestures")) {
            return KeyboardToggle.getInstance().enabled;
        } else {
            if (name.equals("Ruler")) {
                return PathOverlay.getInstance().enabled;
            }
            if (name.equals("Screen Recorder")) {
                return ScreenRecorder.getInstance().enabled;
            }
            if (name.equals("Speed Controller")) {
                return DebugCheats.getInstance().enabled;
            }
            if (name.equals("Display Performance Attributes")) {
                return DebugOverlay.showStats;
            }
            if (name.equals("Display Gameplay Attributes")) {
                return DebugOverlay.showSkeletonStats;
            }
            if (name.equals("Display Cinematic Attributes")) {
                return DebugOverlay.showNotes;
            }
            if (name.equals("Top Level Debug (9)")) {
                return topLevelDebug;
            }
            if (name.equals("Decoration Transparent")) {
                return decorationTransparent;
            }
            if (name.equals("Infinite HP")) {
                return infiniteHp;
            }
            if (name.equals("Infinite Lives")) {
                return infiniteLives;
            }
            if (name.equals("Infinite Ammo")) {
                return infiniteAmmo;
            }
            if (name.equals("Bitmap debug")) {
                return Bitmap.debugBounds;
            }
            if (name.equals("Entity names")) {
                return entityNames;
            }
            if (name.equals("Show Entity Properties")) {
                return showEntityProperties;
            }
            if (name.equals("Infinite Jumps")) {
                return infiniteJumps;
            }
            if (name.equals("Hide GameObjects")) {
                return hideGameObjects;
            }
            if (name.equals("FPS")) {
                return DebugOverlay.showFps;
            }
            if (name.equals("Sounds")) {
                return DebugOverlay.showSpriteStats;
            }
            if (name.equals("Spawn Points")) {
                return spawnPoints;
            }
            if (name.equals("High Damage")) {
                return highDamage;
            }
            if (name.equals("Keyboard")) {
                return keyboard;
            }
            log("Debug.isDebugActivated - str not found: " + name, (short) 2);
            return false;
        }
    }

    /**
     * Draws each enabled view with a second argument of 1.0f. Then, when a LevelManager exists, it
     * paints the camera at the level's camera position, on top of the views.
     */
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
        if (topLevelDebug && LevelManager.getInstance() != null) {
            CameraManager.paintCamera(polygonSpriteBatch, LevelManager.getInstance().cameraPosition);
        }
    }


    /**
     * Turns any object into text by concatenation, so a null message logs as the text null; tag
     * and format are sent empty.
     */
    public static void log(Object message, short level) {
        logRaw("" + message, level, "", "");
    }

    /**
     * Level 1, the info bit.
     */
    public static void logInfo(String message) {
        log(message, (short) 1);
    }

    /**
     * Level 4, which levelPrefix labels as an error.
     */
    public static void logError(String message) {
        log(message, (short) 4);
    }

    /**
     * Drops the message while topLevelDebug is off, or when the level shares no bit with
     * logLevelMask; otherwise it adds the levelPrefix text and passes the message to the console.
     * Example: mask 255 and level 4 give 4 & 255 = 4, so the line is sent with the error prefix. A
     * level with several bits passes the mask but gets a null prefix, which concatenates as the
     * text null.
     */
    public static void logRaw(String message, short level, String tag, String format) {
        if (!topLevelDebug) {
            return;
        }
        if ((logLevelMask & level) != 0) {
            DebugConsole.getInstance().log(levelPrefix(level) + message, tag, format);
        }
    }

    public static void logVerbose(String message) {
    }

    /**
     * Writes an error-level block: a banner, the tag, the exception text, one line per stack
     * frame, then a closing banner. The banner lines pass a different ANSI format sequence from
     * the body lines. The whole block is dropped if bit 4 is masked out or topLevelDebug is off.
     */
    public static void logException(String tag, Exception exc) {
        logRaw("=========================Exception==============================", (short) 4, "\u001b[32m", "\u001b[41m");
        logRaw("TAG:\t" + tag, (short) 4, "\u001b[32m", "\u001b[0m");
        logRaw("EXCEPTION:\t" + exc, (short) 4, "\u001b[32m", "\u001b[0m");
        logRaw("STACK_TRACE:\t", (short) 4, "\u001b[32m", "\u001b[0m");
        for (int i = 0; i < exc.getStackTrace().length; i++) {
            logRaw("" + exc.getStackTrace()[i], (short) 4, "\u001b[32m", "\u001b[0m");
        }
        logRaw("====================================================================", (short) 4, "\u001b[32m", "\u001b[41m");
    }

    /**
     * Same block as logException, built for any Throwable and marked THROWABLE in the banner.
     */
    public static void logThrowable(String tag, Throwable throwable) {
        logRaw("=========================THROWABLE==============================", (short) 4, "\u001b[32m", "\u001b[41m");
        logRaw("TAG:\t" + tag, (short) 4, "\u001b[32m", "\u001b[0m");
        logRaw("THROWABLE:\t" + throwable, (short) 4, "\u001b[32m", "\u001b[0m");
        logRaw("STACK_TRACE:\t", (short) 4, "\u001b[32m", "\u001b[0m");
        for (int i = 0; i < throwable.getStackTrace().length; i++) {
            logRaw("" + throwable.getStackTrace()[i], (short) 4, "\u001b[32m", "\u001b[0m");
        }
        logRaw("====================================================================", (short) 4, "\u001b[32m", "\u001b[41m");
    }

    /**
     * Passes text input with its id to each enabled view.
     */
    public void onUserInput(int id, String text) {
        if (!initialized) {
            return;
        }
        if (!topLevelDebug) {
            return;
        }
        for (int i = 0; i < debugNames.length; i++) {
            DebugLayer view = (DebugLayer) debugViews.get("" + debugNames[i]);
            if (view.enabled) {
                view.onDebugUserInput(id, text);
            }
        }
    }

    /**
     * Passes a dialog result to each enabled view; the data argument is always null from here.
     */
    public void onDialogResult(int id, int result) {
        if (!initialized) {
            return;
        }
        if (!topLevelDebug) {
            return;
        }
        for (int i = 0; i < debugNames.length; i++) {
            DebugLayer view = (DebugLayer) debugViews.get("" + debugNames[i]);
            if (view.enabled) {
                view.onDebugDialogResult(id, result, null);
            }
        }
    }

    /**
     * Passes a swipe to enabled views, with the same gating as the other dispatchers.
     */
    public void onSwipe(int x, int y) {
        if (!initialized) {
            return;
        }
        if (!topLevelDebug) {
            return;
        }
        for (int i = 0; i < debugNames.length; i++) {
            DebugLayer view = (DebugLayer) debugViews.get("" + debugNames[i]);
            if (view.enabled) {
                view.onDebugSwipe(x, y);
            }
        }
    }

    /**
     * Key 112 is checked before the topLevelDebug gate so that it can also switch debug mode back
     * on; every other key is ignored while debug mode is off.
     */
    public void onKeyDown(int keyCode, int character) {
        if (!initialized) {
            return;
        }
        // Toggle top-level debug
        if (keyCode == 112) {
            topLevelDebug ^= true;
        }

        if (!topLevelDebug) {
            return;
        }
        switch (keyCode) {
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
                // Acts only on screen id 500 while EntityEditor.enabled2 is false. In that order
                // it resets the collision grid, clears and finishes the gameplay screen, and
                // empties the stored entity states.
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
        // Runs for every key that passes the gate, including the keys the switch handled, and
        // before the views see the key.
        CameraManager.handleKeyPress(keyCode);
        for (int i = 0; i < debugNames.length; i++) {
            DebugLayer view = (DebugLayer) debugViews.get("" + debugNames[i]);
            if (view.enabled) {
                view.onKeyDown(keyCode, character);
            }
        }
    }

    public void onKeyUp(int keyCode, int character) {
        if (!initialized) {
            return;
        }
        if (!topLevelDebug) {
            return;
        }
        // Key release goes to the camera first and then to each enabled view; unlike onKeyDown, no
        // key gets past the gate when debug mode is off.
        CameraManager.handleKeyRelease(keyCode);
        for (int i = 0; i < debugNames.length; i++) {
            DebugLayer view = (DebugLayer) debugViews.get("" + debugNames[i]);
            if (view.enabled) {
                view.onDebugKeyUp(keyCode, character);
            }
        }
    }

    /**
     * With topLevelDebug off, only the Display All Attributes view can draw its overlay. With it
     * on, every enabled view draws in debugNames order except Screen Recorder, which is held back
     * so it draws over the rest.
     */
    public void renderOverlay(PolygonSpriteBatch polygonSpriteBatch) {
        if (!initialized) {
            return;
        }
        if (!topLevelDebug) {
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
        // init always registers Screen Recorder, so this lookup finds a view once initialized is
        // set.
        if (screenRecorderView.enabled) {
            screenRecorderView.renderOverlay(polygonSpriteBatch);
        }
    }

    /**
     * Drag, press and release below use the same gating and loop, reaching enabled views only.
     */
    public void onTouchDragged(int pointer, int x, int y) {
        if (!initialized) {
            return;
        }
        if (!topLevelDebug) {
            return;
        }
        for (int i = 0; i < debugNames.length; i++) {
            DebugLayer view = (DebugLayer) debugViews.get("" + debugNames[i]);
            if (view.enabled) {
                view.touchDragged(pointer, x, y);
            }
        }
    }

    public void onPointerPressed(int pointer, int x, int y) {
        if (!initialized) {
            return;
        }
        if (!topLevelDebug) {
            return;
        }
        for (int i = 0; i < debugNames.length; i++) {
            DebugLayer view = (DebugLayer) debugViews.get("" + debugNames[i]);
            if (view.enabled) {
                view.touchDown(pointer, x, y);
            }
        }
    }

    public void onPointerRelease(int pointer, int x, int y) {
        if (!initialized) {
            return;
        }
        if (!topLevelDebug) {
            return;
        }
        for (int i = 0; i < debugNames.length; i++) {
            DebugLayer view = (DebugLayer) debugViews.get("" + debugNames[i]);
            if (view.enabled) {
                view.touchUp(pointer, x, y);
            }
        }
    }
}
