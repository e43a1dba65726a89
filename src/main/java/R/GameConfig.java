/*
 * Keeps a JSON configuration and a table of per-level costs derived from it, and answers typed
 * lookups against that JSON. The JSON comes either from the bundled values.json through load or
 * from setConfig. loadCosts must run after the JSON is set, and it uses
 * LevelSelectScreen.unlockedLevels to decide how many indexes to fill. The getters print failures
 * and return a fixed default.
 */
package R;

import com.taltavik.gamemanager.Vec3;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import app.common.KeyValueMap;
import app.common.ResourceLoader;
import app.debug.DebugManager;
import app.screens3.LevelSelectScreen;

public class GameConfig {

    public static JSONObject configJson;
    public static KeyValueMap values;

    public static void clearConfig() {
        configJson = null;
    }

    /**
     * Indexes are zero-based, one less than the level numbers used as keys in the cost JSON. A
     * missing entry or a null map lands in the catch and yields 300.
     */
    public static int getCost(int gunIndex) {
        try {
            return (int)values.get(gunIndex);
        } catch (Exception e) {
            e.printStackTrace();
            return 300;
        }

    }

    public static boolean getBoolean(String key) {
        try {
            // Parsing ignores letter case, so "TRUE" gives true, and any other text gives false.
            return Boolean.parseBoolean(configJson.getString(key));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static Vec3 getPoint(String key) {
        try {
            // The value must be "x,y" with integers, for example "120,45" gives Vec3(120, 45).
            // Fewer parts or non-integers fall through to (0, 0).
            String[] values = (configJson.getString(key).split(","));
            return new Vec3(Integer.parseInt(values[0]), Integer.parseInt(values[1]));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new Vec3(0f, 0f);
    }

    public static int getInt(String key) {
        try {
            return configJson.getInt(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 999;
    }

    public static void load() {
        try {
            values = new KeyValueMap();
            configJson = new JSONObject(ResourceLoader.readText("Configs/values.json"));
            loadCosts();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void loadCosts(){
        if(configJson == null) return;
        try {
            values = new KeyValueMap();
            JSONObject costJson = configJson.getJSONObject("cost");
            Iterator<String> iterator = costJson.keys();
            while(iterator.hasNext()) {
                String key = iterator.next();
                // A key can name several levels joined by "-". For example, "3-5" gives the same
                // cost to indexes 2 and 4 only.
                String[] lvls = key.split("-");
                for (int i = 0; i < lvls.length; i++) {
                    int idx = Integer.parseInt(lvls[i]) -1;
                    int value = Integer.parseInt(costJson.getString(key));
                    values.put(idx, value);
                }
            }

            // Fills every index below unlockedLevels and carries the last non-zero cost into gaps.
            // With {0:100, 2:0} and three levels, all three become 100. A leading gap starts from
            // 300.
            int lastVal = 300;
            for(int i = 0; i < LevelSelectScreen.unlockedLevels; i++) {
                int curVal;
                if (values.get(i) != null) {
                    curVal = (int) values.get(i);
                } else {
                    curVal = lastVal;
                }

                lastVal = curVal != 0 ? curVal : lastVal;
                values.put(i, lastVal);
            }
            DebugManager.logInfo("Init Done");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setConfig(JSONObject secondaryConfig) {
        configJson = secondaryConfig;
    }
}
