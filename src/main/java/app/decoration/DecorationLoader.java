package app.decoration;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.Vec3;

import app.common.KeyValueMap;
import app.common.ObjectList;
import app.common.PlatformService2;

/**
 * Base class for any new decoration type.
 */
public abstract class DecorationLoader {
    /**
     * Load the decoration background images.
     * @param path a directory path
     * @return the image file handles found in the directory
     */
    public static ObjectList loadImages(String path){
        ObjectList deco = new ObjectList();
        //get list of files
        FileHandle dir = Gdx.files.internal(path);
        if (dir.exists()) {
            for (int j = 0; j < dir.list().length; j++) {
                //get file handle
                FileHandle deco_file = dir.list()[j];
                //skip the settings file
                if (!deco_file.name().toLowerCase().contains("setting")) {
                    // When a file named after this entry plus ".png" exists, the handle without
                    // the extension is added instead of the entry.
                    if(deco_file.child(deco_file.name() + ".png").exists()){
                        deco.add(deco_file.child(deco_file.name()));
                    } else {
                        deco.add(deco_file);
                    }

                }
            }
        }
        return deco;
    }

    /**
     * Load and parse the 'settings' JSON file from a directory path.
     * @param path a JSON file with settings
     * @return the JSON settings structure
     */
    public static JsonValue loadSettings(String path){
        String settingsJson = Gdx.files.internal(path).readString();
        JsonReader reader = new JsonReader();
        // The decoration values are nested under a top-level "settings" object.
        return reader.parse(settingsJson).get("settings");
    }

    /**
     * Create and return a new {@code DecorationSettings} instance.
     * @param type The name of the decoration type
     * @param settings A parsed JSON file
     * @return a new {@code DecorationSettings} instance.
     */
    public static DecorationSettings newSettings(String type, JsonValue settings){
        return new DecorationSettings(type, settings);
    }

    /**
     * Destroy all of the entities in a map.
     *
     * @param previous map of entity names to entities
     */
    public void removeEntities(KeyValueMap previous){
        Object[] previousKeys = previous.keys();
        for (Object o : previousKeys) {
            GameEntity decoration = (GameEntity) previous.get((String) o);
            // Iterates backwards so removeAt does not skip the entry that moves into slot i.
            for (int i = LevelManager.getInstance().staticEntities.size() - 1; i >= 0; i--) {
                GameEntity ref = (GameEntity) LevelManager.getInstance().staticEntities.get(i);
                if(ref.name.equals(decoration.name)){
                    LevelManager.getInstance().staticEntities.removeAt(i);
                    // Besides flagging the entity for removal, moves it far off-screen so it stops
                    // showing before removal happens.
                    ref.setRemove(true);
                    ref.position.coordX = -999999;
                    ref.position.coordY = -999999;;
                }
            }
        }

    }

    /**
     * Creates DecorationEntity objects according to generated settings parameters
     * @param groups Key-value map where the key is the settings instance for each
     *               decoration type.
     * @return All of the decorations created.
     */
    public KeyValueMap createDecorations(KeyValueMap groups){
        KeyValueMap pendingDecoration = new KeyValueMap();
        Object[] decorationTypes = groups.keys();
        for(Object o : decorationTypes){
            // The map keys are DecorationSettings, not strings, and each key's value is its list
            // of image handles.
            DecorationSettings deco = (DecorationSettings) o;
            /**
             * Create the decorations for each point
             */
            for(int i = deco.points.size() - 1; i >= 0; i--) {
                // parse ObjectList
                ObjectList images = (ObjectList) groups.get(deco);

                // randomly vary the group size by one
                float range = deco.groupMin;
                if(range > 1) {
                    // Varies the group size by -1, 0 or +1 only when groupMin is above 1, so a
                    // group of 1 never drops to 0.
                    range += PlatformService2.randomIntInRange(-1, 1);
                }

                // create each decoration
                for(int j = 0; j < range; j ++) {
                    Vec3 v;
                    if(i < deco.points.size() && i >= 0) {
                        v = (Vec3) deco.points.get(i);
                    } else {
                        v = null;
                    }
                    if(v != null) {
                        // set origin
                        deco.origin = new Vec3(v.coordX, v.coordY, deco.drawOrderRandom);

                        // create the decoration
                        GameEntity decoEntity = DecorationManager.createDecoration(
                                ((FileHandle) images.get(PlatformService2.randomIntBelow(images.size()))).path(), deco);
                        if(decoEntity != null) {
                            pendingDecoration.put(decoEntity.name, decoEntity);
                        }
                    }
                }
                deco.points.removeAt(i);
            }
        }
        return pendingDecoration;
    }

    /**
     * Searches a directory path for file objects, then maps them to settings.
     *
     * EXAMPLE : {@code loadAll(Vertical Decorator, C:/Users/Projects/levelname/decoration/VerticalDecorator/);}
     *
     * @param dirPath a directory path
     * @return an array of settings and {@code ObjectList<FileHandle>}.
     */
    public KeyValueMap loadAll(String decorationName, String dirPath){
        KeyValueMap groups = new KeyValueMap();
        // get all decoration names in directory
        FileHandle dir = new FileHandle(dirPath);
        if(dir.exists())
            // for each decoration type
            for (int i = 0; i < dir.list().length; i++) {
                // cache the image file objects
                FileHandle deco_fileHandle = dir.list()[i];
                // Each subdirectory must contain settings.json; plain files in dirPath are treated
                // as subdirectories as well.
                JsonValue jsonValue = loadSettings(deco_fileHandle.path() + "/settings.json");
                // add decorations to map
                ObjectList images = loadImages(deco_fileHandle.path());
                // A new settings object is built for each folder, so every decoration type rolls
                // its own random rotation, scale and draw order once.
                groups.put(newSettings(decorationName, jsonValue), images);
            }
        return groups;
    }

    /**
     * Destroy instance, set to null, and unload assets.
     */
    public abstract void release();

    /**
     * Set the file path to a parent directory containing decoration name sub-directories.
     * @param path a file path
     */
    public abstract void setPath(String path);

    /**
     * Call any methods to generate and remove decorations.
     * @param key a relay key for invoke events.
     */
    public abstract void onEvent(int key);
}
