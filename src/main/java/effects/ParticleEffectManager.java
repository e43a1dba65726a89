/*
 * Keeps a shared cache of particle effect templates keyed by a normalized folder path, and builds
 * each live effect as a copy of its cached template. preloadEffect fills the cache ahead of time,
 * and createEffect fills it on a miss. Sound data comes from a CSV file: loadEffectSounds turns
 * each effect's sound list into a grid of sound ids, and createEffect attaches that grid to the
 * new effect by its name. A lazily created singleton instance is held alongside these static
 * members.
 */
package effects;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.Vec3;
import com.taltavik.gamemanager.GeometryUtil;
import com.taltavik.gamemanager.particleEngine.ParticleEffect;
import com.taltavik.newgameproject.GameController;
import com.taltavik.newgameproject.EnemyConfig;
import com.taltavik.newgameproject.SoundManager;

import java.lang.reflect.Array;

import app.common.PlatformService2;
import app.common.KeyValueMap;
import app.common.ObjectCursor;
import app.common.ObjectList;
import app.debug.DebugManager;

public class ParticleEffectManager {
    /**
     * Maps an effect name to an Integer[][] grid of sound ids, one row per sound group. It stays
     * null until loadEffectSounds runs.
     */
    public static KeyValueMap effectSounds;
    public static ParticleEffectManager instance;
    /**
     * Holds the template effects, keyed by the normalized path, that new effects are copied from.
     */
    public static KeyValueMap effectCache = new KeyValueMap();

    /**
     * Lets the current singleton deallocate itself, if one exists, and then drops the reference so
     * getInstance builds a fresh one.
     */
    public static void deallocateInstance() {
        ParticleEffectManager particleEffectManager = instance;
        if (particleEffectManager != null) {
            particleEffectManager.deallocate();
        }
        instance = null;
    }

    /**
     * Expects effectSounds to be loaded first, because calling get on a null map throws a
     * NullPointerException.
     */
    public static ParticleEffect createEffect(String path, String effectName, float x, float y, float scale, int drawOrder, float rotation, float depth, Bone bone, boolean followBone, EffectModifier effectModifier) {
        // Normalize to a path with forward slashes, a leading and a trailing slash
        String normalizedPath = path.replace("\\", "/");
        if (!normalizedPath.endsWith("/")) {
            normalizedPath = normalizedPath + "/";
        }
        if (!normalizedPath.startsWith("/")) {
            normalizedPath = "/" + normalizedPath;
        }
        // The path is normalized the same way preloadEffect does it, so both methods share cache
        // keys; for example "fx\\fire" becomes "/fx/fire/".
        ParticleEffect template = (ParticleEffect) effectCache.get(normalizedPath);
        if (template == null) {
            template = new ParticleEffect(normalizedPath, 5000);
            effectCache.put(normalizedPath, template);
        }
        // Each call returns a new effect built from the template, so callers can set position,
        // scale and bone without changing the cached copy.
        ParticleEffect particleEffect = new ParticleEffect(template, 5000);
        particleEffect.effectName = effectName;
        particleEffect.setPosition(x, y);
        particleEffect.scale = scale;
        particleEffect.rotation = rotation;
        particleEffect.followingBone = followBone;
        particleEffect.bone = bone;
        particleEffect.indexGrid = (Integer[][]) effectSounds.get(effectName);
        particleEffect.addModifier(effectModifier);
        return particleEffect;
    }

    public static void releaseEffect(ParticleEffect particleEffect) {
    }

    public static ParticleEffectManager getInstance() {
        if (instance == null) {
            instance = new ParticleEffectManager();
        }
        return instance;
    }

    public static void clearInstance() {
        instance = null;
    }

    public static void loadEffectSounds() {
        effectSounds = new KeyValueMap();
        // Each property key is an effect name, and its value is that effect's sound list.
        EnemyConfig config = new EnemyConfig("Configs/ParticleEffectSounds.csv");
        ObjectCursor keys = config.properties.keyIterator();
        while (keys.next()) {
            String effectName = (String) keys.current();
            DebugManager.logInfo("adding effect sounds: " + effectName);
            String soundList = ((String) config.properties.get(effectName)).trim();
            // A blank sound list is skipped, so no grid is stored for that effect name.
            if (!soundList.equals("")) {
                // Groups are separated by ',' and the sounds inside a group by '&'
                ObjectList groups = new ObjectList();
                // For example, "boom & bang, crack" gives the groups [boom, bang] and [crack], and
                // each name becomes the hash id shown below.
                String[] groupEntries = GeometryUtil.split(soundList, ",");
                int maxIndex = 0;
                for (int i = 0; i < groupEntries.length; i++) {
                    ObjectList group = new ObjectList();
                    String[] soundNames = GeometryUtil.split(groupEntries[i], "&");
                    for (int j = 0; j < soundNames.length; j++) {
                        String soundName = soundNames[j].trim();
                        // The hashed name serves both as the key SoundManager loads the sound
                        // under and as the value stored in the grid.
                        int soundId = PlatformService2.hashString(soundName);
                        group.add(Integer.valueOf(soundId));
                        SoundManager.loadSound(soundId, soundName);
                        if (j > maxIndex) {
                            maxIndex = j;
                        }
                    }
                    groups.add(group);
                }
                Integer[][] soundIds = (Integer[][]) Array.newInstance(Integer.class, groups.size(), maxIndex);
                for (int i = 0; i < groups.size(); i++) {
                    ObjectList group = (ObjectList) groups.get(i);
                    // Each row is replaced by an array sized exactly to its group, so the rows can
                    // differ in length whatever inner size newInstance used.
                    soundIds[i] = new Integer[group.size()];
                    for (int j = 0; j < group.size(); j++) {
                        soundIds[i][j] = (Integer) group.get(j);
                    }
                }
                effectSounds.put(effectName, soundIds);
            }
        }
    }

    public static void paint(PolygonSpriteBatch polygonSpriteBatch, Vec3 vec3) {
    }

    public static void update() {
    }

    public void deallocate() {
    }

    public void preloadEffect(String path) {
        // Nothing is preloaded unless GameController.isAdPending is set.
        if (!GameController.isAdPending) {
            return;
        }
        // Sound grids are loaded here on first use, so a later createEffect call finds
        // effectSounds already filled.
        if (effectSounds == null) {
            loadEffectSounds();
        }
        String normalizedPath = path.replace("\\", "/");
        if (!normalizedPath.endsWith("/")) {
            normalizedPath = normalizedPath + "/";
        }
        if (!normalizedPath.startsWith("/")) {
            normalizedPath = "/" + normalizedPath;
        }
        // Only a path not yet in the cache gets a new template, so preloading the same path twice
        // reuses the first template.
        if (!effectCache.containsKey(normalizedPath)) {
            effectCache.put(normalizedPath, new ParticleEffect(normalizedPath, 5000));
        }
    }
}
