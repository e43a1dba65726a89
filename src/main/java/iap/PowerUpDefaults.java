/*
 * Builds power-up inventories as KeyValueMaps holding the same seven item keys, with counts stored
 * as strings: "0" in emptyInventory and "20" in fullInventory. Each call returns a newly built
 * map, so a caller can change it without affecting later calls.
 */
package iap;

import app.common.KeyValueMap;

public class PowerUpDefaults {

    public static KeyValueMap emptyInventory() {
        KeyValueMap map = new KeyValueMap();
        map.put("airstrike", "0");
        map.put("laser", "0");
        map.put("magnet", "0");
        map.put("shield", "0");
        map.put("drone", "0");
        map.put("health", "0");
        map.put("spawner", "0");
        return map;
    }

    public static KeyValueMap fullInventory() {
        KeyValueMap map = new KeyValueMap();
        map.put("airstrike", "20");
        map.put("laser", "20");
        map.put("magnet", "20");
        map.put("shield", "20");
        map.put("drone", "20");
        map.put("health", "20");
        map.put("spawner", "20");
        return map;
    }

}
