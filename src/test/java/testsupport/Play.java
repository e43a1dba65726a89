package testsupport;

import animation.entity.SkeletonAsset;
import app.camera.CameraManager;
import app.input.InputManager;
import app.screens2.LoadingScreen;
import app.screens3.GameObjectManager;
import app.screens3.GameplayScreen;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.BoneData;
import com.esotericsoftware.spine.SkeletonBounds;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.Skin;
import com.esotericsoftware.spine.SlotData;
import com.esotericsoftware.spine.attachments.BoundingBoxAttachment;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.MessageQueue;
import com.taltavik.gamemanager.ScalableRect;
import com.taltavik.newgameproject.GameStats;
import app.game.PlayerProgress;
import java.lang.reflect.Field;

/** Gameplay steps on top of GameStart.begin(): the gameplay view, a level, bare screens and made-up skeletons. */
public final class Play {
    private Play() {
    }

    /**
     * The gameplay view as the current one, built by its constructor with the player's progress
     * loaded, and its loading screen ended as it ends once the level's art is in (the level's map
     * is an engine scene, not shipped); its world, the level's stats and the input start afresh.
     */
    public static GameplayScreen gameplay() {
        PlayerProgress.loaded = true;
        GameplayScreen view = new GameplayScreen();
        GameplayScreen.changeScreen(null);
        GameplayScreen.applyPendingScreen();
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
        com.taltavik.newgameproject.LevelManager.initGameMode(1);
        com.taltavik.newgameproject.LevelManager.currentLevel = com.taltavik.newgameproject.LevelManager.getLevelById(0);
        GameplayScreen.loadConfigs();
        new LoadingScreen(400, view).registerScreens();
        return view;
    }

    /**
     * Frames of the current gameplay view while one of its screens is up, as its update runs them;
     * they stop when the game leaves that view.
     */
    public static void screenFrames(int count) {
        GameplayScreen view = GameplayScreen.instance;
        for (int i = 0; i < count && GameManager.currentCanvas == view; i++) {
            GameplayScreen.applyPendingScreen();
            if (GameplayScreen.currentScreen == null) return;
            GameplayScreen.currentScreen.enter();
        }
    }

    /** The middle of the skeleton's bounding box of that name. */
    public static int[] box(SkeletonBounds bounds, String name) {
        for (int i = 0; i < bounds.getBoundingBoxes().size; i++) {
            if (bounds.getBoundingBoxes().get(i).getName().equals(name)) {
                FloatArray polygon = bounds.getPolygons().get(i);
                return new int[] {(int) (polygon.get(0) + polygon.get(4)) / 2, (int) (polygon.get(1) + polygon.get(5)) / 2};
            }
        }
        throw new AssertionError("no box " + name);
    }

    /**
     * A level as loading a map leaves it, with no entities: its lists, a grid over 10000 x 10000
     * around the origin, its message queue, and a camera on the 720 x 1280 view at the origin.
     */
    public static LevelManager level() {
        LevelManager level = LevelManager.createInstance();
        level.initCollections();
        level.mapBounds = new ScalableRect(-5000, -5000, 10000, 10000);
        level.initGrid();
        level.hudRenderer = new MessageQueue();
        CameraManager.cameraRect = new ScalableRect(0, 0, 720, 1280);
        return level;
    }

    /** An object made without running its constructor; the test sets the fields its job reads. */
    public static <T> T bare(Class<T> type) {
        try {
            Field field = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
            field.setAccessible(true);
            return type.cast(((sun.misc.Unsafe) field.get(null)).allocateInstance(type));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A skeleton with a root bone and, per entry of boxes, a bone and slot at x = 200 * index with
     * 100x100 bounding boxes: "name" gives one box of that name, "slot=a,b" boxes a and b in slot
     * "slot", showing a; and an animation per name in animations, 0.1 s long unless given as
     * "name:seconds".
     */
    public static SkeletonAsset skeleton(String[] boxes, String... animations) {
        SkeletonData data = new SkeletonData();
        BoneData root = new BoneData(0, "root", null);
        data.getBones().add(root);
        Skin skin = new Skin("default");
        for (int i = 0; i < boxes.length; i++) {
            String[] parts = boxes[i].split("=");
            String[] names = parts[parts.length - 1].split(",");
            BoneData bone = new BoneData(i + 1, parts[0], root);
            bone.setPosition(200 * i, 0);
            data.getBones().add(bone);
            SlotData slot = new SlotData(i, parts[0], bone);
            slot.setAttachmentName(names[0]);
            data.getSlots().add(slot);
            for (String name : names) {
                BoundingBoxAttachment box = new BoundingBoxAttachment(name);
                box.setVertices(new float[] {-50, -50, 50, -50, 50, 50, -50, 50});
                box.setWorldVerticesLength(8);
                skin.addAttachment(i, name, box);
            }
        }
        data.setDefaultSkin(skin);
        for (String name : animations) {
            String[] spec = name.split(":");
            data.getAnimations().add(new Animation(spec[0], new Array<>(), spec.length > 1 ? Float.parseFloat(spec[1]) : 0.1f));
        }
        SkeletonAsset asset = new SkeletonAsset(null, data);
        asset.parseEvents("");
        return asset;
    }
}
