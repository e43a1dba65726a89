/*
 * Holds per-level values of one type, chosen by category. fetch reads a JSON string from remote
 * config and passes it to load, which maps each entry's level list to the entry's parsed value.
 * defaultValue is only stored here for callers to fall back on when a level has no entry.
 */
package app.core;

import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.gamemanager.GeometryUtil;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;

import app.common.KeyValueMap;

public class RemoteLevelConfig {

    public final Object defaultValue;
    public final String category;
    public KeyValueMap levelValues;


    public RemoteLevelConfig(String category, Object defaultValue) {
        this.category = category;
        levelValues = new KeyValueMap();
        this.defaultValue = defaultValue;
    }


    public void load(JsonValue config) {
        // The map is replaced before the null check, so a null config clears all earlier values.
        levelValues = new KeyValueMap();
        if (config == null) return;
        JsonValue.JsonIterator iterator = config.iterator();
        while (iterator.hasNext()) {
            JsonValue entry = iterator.next();
            String key = entry.name();
            Object value = parseValue(entry, category);
            // The entry name has "level" removed and is split on commas, so "level1,2" maps both
            // level 1 and level 2 to the same value. A later entry naming the same level
            // overwrites it.
            int[] ids = GeometryUtil.parseIntArray(GeometryUtil.splitString(key.replace("level", "").trim(), ","));
            for (int id : ids) levelValues.put(id, value);
        }
    }

    public void fetch(String configKey) {
        try {
            String level = RemoteConfigManager.getConfigString(configKey);
            // A missing or empty string returns early and keeps the values already loaded; parse
            // errors are printed.
            if (level == null || level.equals("")) return;
            JsonValue jsonValue = new JsonReader().parse(level);
            load(jsonValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Matching ignores case; float, string, int/integer and bool/boolean are accepted. Any other
     * category throws, which fetch catches and prints, leaving the map with only the entries
     * parsed so far.
     */
    public final Object parseValue(JsonValue entry, String category) {
        String actual = category.toLowerCase();
        Object value;
        if (actual.equals("float")) value = entry.asFloat();
        else if (actual.equals("string")) value = entry.asString();
        else if (actual.equals("int") || actual.equals("integer")) value = entry.asInt();
        else if (actual.equals("bool") || actual.equals("boolean")) value = entry.asBoolean();
        else {
            throw new RuntimeException("Class Type not set: " + actual);
        }
        return value;
    }
}
