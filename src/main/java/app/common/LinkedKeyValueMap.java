package app.common;

import java.util.LinkedHashMap;

/**
 * Uses LinkedHashMap, so keys() and values() follow insertion order.
 */
public class LinkedKeyValueMap extends KeyValueMap {

    public LinkedKeyValueMap() {
        map = new LinkedHashMap();
    }
}
