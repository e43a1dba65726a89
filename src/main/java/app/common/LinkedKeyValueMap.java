/*
 * Backs KeyValueMap with a LinkedHashMap, so keys and values follow insertion order.
 */
package app.common;

import java.util.LinkedHashMap;

public class LinkedKeyValueMap<K, V> extends KeyValueMap<K, V> {

    public LinkedKeyValueMap() {
        map = new LinkedHashMap<>();
    }
}
