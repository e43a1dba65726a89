/*
 * Test helpers that drive the game's static state into what a test needs: a gameplay view, an
 * empty level with grid and camera, objects built from map entries through EntitySpawner, and
 * enemy bullets. Almost everything works through static fields, so the helpers share state and
 * their order matters. entry, and therefore floor and player, reads the current level's mapNames,
 * so a level with map names must exist before them. levelOne and framesUntilDone step a
 * GameStart's frames while the program's threads work, then finish the level's loading by hand.
 */
package testsupport;

import animation.entity.SkeletonAsset;
import app.camera.CameraManager;
import app.common.KeyValueMap;
import app.common.ObjectCursor;
import app.common.ObjectList;
import app.common.PlatformService2;
import app.game.GadgetManager;
import app.game.RideSwitcher;
import com.taltavik.newgameproject.ListenerRegistry;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.inputmapping.PlayerInputMapper;
import respawn.RespawnManager;
import app.game.EnemyEntity;
import app.input.InputManager;
import app.screens2.LoadingScreen;
import app.screens3.GameplayScreen;
import com.badlogic.gdx.utils.FloatArray;
import com.esotericsoftware.spine.SkeletonBounds;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.MessageQueue;
import com.taltavik.gamemanager.ScalableRect;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.EntitySpawner;
import com.taltavik.newgameproject.GameStats;
import enemy.EnemyCustomAnim;
import enemy.bullets.CustomBullet;
import game.collision.BaseBullet;
import game.collision.TrailSettings;
import app.game.PlayerProgress;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/** Gameplay steps on top of GameStart.begin(): the gameplay view, a level, and objects the map builds. */
public final class Play {
    private Play() {
    }

    /**
     * The gameplay view as the current one, built by its constructor with the player's progress
     * loaded, and its loading screen ended as it ends once the level's art is in (the level's map
     * is an engine scene, not shipped); its world, the level's stats and the input start afresh.
     */
    public static GameplayScreen gameplay() {
        // The flag is set before the constructor below runs, so construction already sees it.
        PlayerProgress.loaded = true;
        GameplayScreen view = new GameplayScreen();
        // Queueing null and applying it at once leaves no current screen; this is how the loading
        // screen gets ended without the level's art.
        GameplayScreen.changeScreen(null);
        GameplayScreen.applyPendingScreen();
        // Frame checks such as the one in screenFrames compare against this canvas.
        GameManager.currentCanvas = view;
        GameStats.resetSession();
        InputManager.reset(true);
        return view;
    }

    /**
     * The gameplay view in the first level of the campaign as the start loads it (initGameMode),
     * with its overlays built as the loading screen builds them (its config stage, then
     * registerScreens), on the shipped art.
     */
    public static GameplayScreen withScreens() {
        GameplayScreen view = gameplay();
        // This fully qualified LevelManager is not the imported one that level() builds: here it
        // picks the game mode and the current level.
        com.taltavik.newgameproject.LevelManager.initGameMode(1);
        com.taltavik.newgameproject.LevelManager.currentLevel = com.taltavik.newgameproject.LevelManager.getLevelById(0);
        GameplayScreen.loadConfigs();
        // The LoadingScreen is not kept; only what registerScreens does is wanted.
        new LoadingScreen(400, view).registerScreens();
        return view;
    }

    /**
     * Frames of the current gameplay view while one of its screens is up, as its update runs them;
     * they stop when the game leaves that view.
     */
    public static void screenFrames(int count) {
        // The view is captured once, so the loop stops as soon as another canvas replaces it, for
        // example when a screen's enter leaves gameplay.
        GameplayScreen view = GameplayScreen.instance;
        for (int i = 0; i < count && GameManager.currentCanvas == view; i++) {
            GameplayScreen.applyPendingScreen();
            // count is only an upper bound. For example, with count 5 and a screen that closes
            // itself on its second enter, enter runs twice and the third pass returns here.
            if (GameplayScreen.currentScreen == null) return;
            GameplayScreen.currentScreen.enter();
        }
    }

    /** The middle of the skeleton's bounding box of that name. */
    public static int[] box(SkeletonBounds bounds, String name) {
        // Boxes and polygons are parallel lists, so index i in one matches index i in the other.
        for (int i = 0; i < bounds.getBoundingBoxes().size; i++) {
            if (bounds.getBoundingBoxes().get(i).getName().equals(name)) {
                FloatArray polygon = bounds.getPolygons().get(i);
                // This averages vertex 0 (floats 0 and 1) with vertex 2 (floats 4 and 5), opposite
                // corners of a four-point box. The cast applies to the sum before integer
                // division, so (10.5 + 20) / 2 gives 30 / 2 = 15.
                return new int[] {(int) (polygon.get(0) + polygon.get(4)) / 2, (int) (polygon.get(1) + polygon.get(5)) / 2};
            }
        }
        // Any name with no matching box fails the test here instead of returning a default.
        throw new AssertionError("no box " + name);
    }

    /**
     * A level as loading a map leaves it, with no entities: its lists, a grid over 10000 x 10000
     * around the origin, its message queue, and a camera on the 720 x 1280 view at the origin.
     */
    public static LevelManager level() {
        LevelManager level = LevelManager.createInstance();
        level.initCollections();
        // mapBounds is set before initGrid runs; the rect starts at (-5000, -5000) and spans 10000
        // each way.
        level.mapBounds = new ScalableRect(-5000, -5000, 10000, 10000);
        level.initGrid();
        level.hudRenderer = new MessageQueue();
        // The camera rect is static, so it is shared by every level a test builds.
        CameraManager.cameraRect = new ScalableRect(0, 0, 720, 1280);
        return level;
    }

    /**
     * The player as the level's map spawns it: its entry at (360, 640) made into an object by
     * EntitySpawner, on the shipped player art.
     */
    public static EnemyEntity player(LevelManager level) {
        KeyValueMap map = new KeyValueMap();
        map.put("name", "player");
        // Values are text in the map's tuple form, (x, y, z), as a read of the map gives them.
        map.put("position", "(360, 640, 0)");
        map.put("rotation", "(0, 0, 0)");
        map.put("type", "gameObject");
        EntityMapInfo info = new EntityMapInfo();
        info.parseSprite(level, map);
        new EntitySpawner().createObject(level, info);
        // The floor is added right after the player, through the same level instance that entry
        // reads its map path from.
        LevelManager.getInstance().createColliderFromMap(floor()).updateAabb();
        // The player comes back from the gameplay world, not from createObject.
        return GameplayScreen.gameWorld.getPlayer();
    }

    /** The floor under the feet of the player at its entry (360, 640), as a collider entry of the level's map lays it. */
    public static KeyValueMap floor() {
        // The bounds and vertices describe one rectangle, from (-2000, 690) to (2720, 3280), so
        // its edge at y 690 lies 50 units from the player's y of 640.
        KeyValueMap entry = entry("floor", "COLLIDER", "(0, 0, 0)", "bounds", "(-2000, 690, 2720, 3280)", "");
        entry.put("vertices", "(-2000, 690),(2720, 690),(2720, 3280),(-2000, 3280)");
        // Only three edges are listed, joining corners 0-1, 1-2 and 2-3; none joins corner 3 back
        // to 0.
        entry.put("edges", "(0, 1),(1, 2),(2, 3)");
        return entry;
    }

    /** An enemy at (x, y) with the HP and boss flag its map entry gives, on a shipped enemy skeleton. */
    public static EnemyCustomAnim enemy(String hp, String boss, float x, float y) {
        EntityMapInfo info = new EntityMapInfo();
        info.init();
        info.name = "enemy";
        info.tintColor = new float[] {1, 1, 1, 1};
        info.position = new float[] {x, y, 0};
        // HP and isBoss go in as strings, the form a map entry's attributes take.
        info.attributes.put("HP", hp);
        info.attributes.put("isBoss", boss);
        return new EnemyCustomAnim(new SkeletonAsset("Images/GameObjects/enemies/helicopter", 1), info);
    }

    /** An enemy bullet of 10 damage fired from (x, y) straight down. */
    public static void enemyShot(float x, float y) {
        // This runs on every call, before the spawn.
        BaseBullet.createCustomBulletPool();
        TrailSettings shot = new TrailSettings();
        shot.configure(x, y, 0, 1, 1, 1, 0, 10, false, 0);
        shot.hp = 1;
        shot.speed = 1;
        shot.lifeTime = -1;
        // The bullet's animation is keyed by the hash of its name, not by the name itself.
        shot.animation = PlatformService2.hashString("enemyBullet02");
        CustomBullet.spawnBullet(shot);
    }

    /**
     * Level 1 as a first launch enters it from the start: the splash, then the loading screen's
     * stages up to the read of the level's map. The map is an engine scene, not shipped, so the read
     * finds no entries and loading retries on the loop; here the level the read made gets what a
     * map gives it (its info, a camera node that keeps what it follows in the middle of its view, and its rect, the draw-order objects behind and in front and the player's entry), made into objects by
     * the level and EntitySpawner, and the loading screen's stages after the read run as its
     * onEnter runs them, which ends the loading. Frames after this run the level through
     * GameplayScreen.update. The start's threads (the splash waits on the remote config) and the
     * loading thread, whose first try reads the map, take what time the machine gives them: frames
     * go on until the loading screen has started that thread, then only while the thread waits on
     * work queued for the render thread, until it has ended the loading; then none runs until the
     * thread is gone and the level is made, as the loop would retry the load, which on the render
     * thread throws at the map's atlas after it has replaced the level.
     */
    public static EnemyEntity levelOne(GameStart game) throws InterruptedException {
        // In the first phase, frames run freely until the loading screen reports that its thread
        // has started.
        framesUntilDone(game, () -> GameplayScreen.currentScreen instanceof LoadingScreen && ((LoadingScreen) GameplayScreen.currentScreen).threadStarted, "the level's loading does not start");
        // The thread is read only once it has started, so this refers to that thread; it can still
        // be null, hence the checks below.
        Thread loader = GameGDX.instance.loadingThread;
        // A frame runs only while the loading thread waits on work it queued for the render thread,
        // which a frame runs after its game step: a frame that found the loading ended would retry
        // it on the render thread.
        for (long end = System.nanoTime() + 300_000_000_000L; GameGDX.instance.loadingActive; ) {
            if (System.nanoTime() > end) throw new AssertionError("the loading thread does not end the loading");
            // One frame runs if any of the three queues holds work; otherwise the loop sleeps 1 ms
            // and looks again, so no frame runs once the loading has ended.
            if (app.core2.GameController.pendingTasks.size() > 0 || !GameGDX.pendingTasks.isEmpty() || game.launcher.getRunnables().size > 0) game.frames(1);
            else Thread.sleep(1);
        }
        // join waits up to 300000 ms, again five minutes.
        if (loader != null) loader.join(300_000);
        if (loader != null && loader.isAlive()) throw new AssertionError("the loading thread does not end");
        // This checks that the read happened: the loading screen is still up, a level exists, and
        // its first map name equals the map path of the level with id 0.
        if (!(GameplayScreen.currentScreen instanceof LoadingScreen && LevelManager.getInstance() != null && LevelManager.getInstance().mapNames != null
                && LevelManager.getInstance().mapNames[0].equals(com.taltavik.newgameproject.LevelManager.getMapPath(com.taltavik.newgameproject.LevelManager.getLevelById(0))))) {
            throw new AssertionError("the level's map is not read");
        }
        LoadingScreen loading = (LoadingScreen) GameplayScreen.currentScreen;
        LevelManager level = LevelManager.getInstance();
        ObjectList entries = new ObjectList();
        entries.add(entry("mapInfo", "mapInfo", "(0, 0, 0)", "vertices", "(-2000, -2000),(2720, 3280)", ""));
        // The attribute string, items separated by semicolons, is the camera node's settings; the
        // camRect below joins it through belongsTo=camNode.
        entries.add(entry("camNode", "camNode", "(0, 0, 0)", "bounds", "(-2000, -2000, 2720, 3280)", "activateBy=playerCollision;offsetX=0.5;offsetY=0.5;lockScrollX=true;lockScrollY=true;scrollFunction=scrollAlways;lerp=1"));
        entries.add(entry("camRect", "camRect", "(0, 0, 0)", "bounds", "(0, 0, 720, 1280)", "belongsTo=camNode"));
        // These two entries differ only in the third position value, 0 and 1.
        entries.add(entry("AdditiveObjectManager", "gameObject", "(360, 640, 0)", "rotation", "(0, 0, 0)", ""));
        entries.add(entry("AdditiveObjectManagerFront", "gameObject", "(360, 640, 1)", "rotation", "(0, 0, 0)", ""));
        entries.add(entry("player", "gameObject", "(360, 640, 0)", "rotation", "(0, 0, 0)", ""));
        entries.add(floor());
        level.initLevel(entries, null, ".tex", "gameData", new EntitySpawner());
        level.createAllObjects();
        // The camera follows whatever findMainObject returns from the world just filled.
        CameraManager.setTargetEntity(GameplayScreen.gameWorld.findMainObject());
        ObjectCursor c = GameplayScreen.gameWorld.getEntities().cursor();
        // Every entity is cast to EnemyEntity, so any other kind in the world throws
        // ClassCastException here.
        while (c.next()) {
            ListenerRegistry.addEntryTo((EnemyEntity) c.current());
            GadgetManager.initPlayer((EnemyEntity) c.current());
        }
        GameplayScreen.unloadLevelData();
        // Because the level data was unloaded just before, this passes whether levelData is still
        // non-null after that unload.
        CameraManager.reset(GameplayScreen.levelData != null);
        InputManager.setListener(GameplayScreen.gameWorld.getInputTarget(), GameplayScreen.gameWorld.getInputTarget().playerId);
        GameplayScreen.physicsWorld = new RideSwitcher();
        GameStats.resetSession();
        RespawnManager.reinitialize();
        PlayerInputMapper.setActive(false);
        loading.updateProgress(105);
        loading.smoothFactor = 1;
        loading.loadingDone = true;
        PlatformService2.resetPlatformState();
        // The test fails if framesUntil, bounded by 60, reports the loading screen still up.
        if (!game.framesUntil(() -> GameplayScreen.currentScreen == null, 60)) throw new AssertionError("the loading screen stays");
        return GameplayScreen.gameWorld.getPlayer();
    }

    /** Frames until the condition holds, which the program's threads bring about; the bound, five minutes, is far past a loaded machine's time. */
    static void framesUntilDone(GameStart game, BooleanSupplier condition, String failure) throws InterruptedException {
        // The condition is tested before each frame, so no frame runs if it already holds.
        for (long end = System.nanoTime() + 300_000_000_000L; !condition.getAsBoolean(); game.frames(1)) {
            if (System.nanoTime() > end) throw new AssertionError(failure);
        }
    }

    /** One entry of a level's map as its read gives it. */
    public static KeyValueMap entry(String name, String type, String position, String shapeKey, String shape, String attributes) {
        KeyValueMap map = new KeyValueMap();
        map.put("name", name);
        map.put("type", type);
        map.put("position", position);
        map.put(shapeKey, shape);
        map.put("attributes", attributes);
        // With no current level, or no mapNames on it, this throws NullPointerException.
        map.put("mapPath", LevelManager.getInstance().mapNames[0]);
        return map;
    }

    /** An object made without running its constructor; the test sets the fields its job reads. */
    public static <T> T bare(Class<T> type) {
        try {
            // The Unsafe instance sits in a private static field, hence setAccessible;
            // allocateInstance skips every constructor and field initializer, so all fields start
            // as zero, false or null.
            Field field = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
            field.setAccessible(true);
            return type.cast(((sun.misc.Unsafe) field.get(null)).allocateInstance(type));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
