/*
 * Thin wrapper around a HashMap with several alias names for get, put and size. Keys and values
 * come out as Object-array snapshots in the map's iteration order, while keyIterator wraps the
 * live key set in an ObjectCursor. A subclass can swap in another map in its constructor, as
 * LinkedKeyValueMap does.
 */
package app.common;

import app.debug.DebugManager;
import com.taltavik.gamemanager.GeometryUtil;

import java.util.HashMap;
import java.util.Iterator;

public class KeyValueMap<K, V> {
    public HashMap<K, V> map;
    /**
     * When set, release leaves the map in place.
     */
    public boolean locked = false;

    /**
     * Unless locked, this drops the map, and every later call that touches map then throws a
     * NullPointerException.
     */
    public void release() {
        if (locked) {
            return;
        }
        map = null;
        locked = false;
    }

    public void clear() {
        map.clear();
    }

    public boolean containsKey(Object key) {
        return map.containsKey(key);
    }

    /**
     * The copy is always backed by a HashMap, even when this map is linked, and it holds the same
     * value references rather than clones.
     */
    public KeyValueMap<K, V> copy() {
        KeyValueMap<K, V> newMap = new KeyValueMap<>();
        ObjectCursor<K> cursor = keyIterator();
        while (cursor.next()) {
            K key = cursor.current();
            newMap.put(key, get(key));
        }
        return newMap;
    }

    public V get(Object key) {
        return map.get(key);
    }

    /**
     * A key mapped to null also gives the default, the same as a missing key.
     */
    public V getOrDefault(Object key, V defaultVal) {
        V val = map.get(key);
        if (val == null) {
            return defaultVal;
        }
        return val;
    }

    public V get(Object key, V defaultVal) {
        return getOrDefault(key, defaultVal);
    }

    public V getAttribute(Object key, V defaultVal) {
        return getOrDefault(key, defaultVal);
    }

    public V getValue(Object key) {
        return map.get(key);
    }

    public V getByName(Object key) {
        return map.get(key);
    }

    public boolean has(Object key) {
        return map.containsKey(key);
    }

    public Object[] getKeys() {
        return keys();
    }

    /**
     * The array is a snapshot, so later puts or removes do not change it; for an unchanged map,
     * values() lists entries in the same order.
     */
    public Object[] keys() {
        Iterator iter = map.keySet().iterator();
        Object[] keys = new Object[map.size()];
        int i = 0;
        while (iter.hasNext()) {
            keys[i] = iter.next();
            i++;
        }
        return keys;
    }

    public Object[] values() {
        Iterator iter = map.values().iterator();
        Object[] values = new Object[map.size()];
        int i = 0;
        while (iter.hasNext()) {
            if (i >= values.length) {
                values = GeometryUtil.resizeArray(values, 1);
            }
            values[i++] = iter.next();
        }
        return values;
    }

    public Object[] toArray() {
        return values();
    }

    public ObjectCursor<K> autoKeyIterator() {
        return keyIterator();
    }

    /**
     * The cursor walks the live key set, so its remove deletes entries from this map, and a put of
     * a new key during the walk makes the next step throw ConcurrentModificationException.
     */
    public ObjectCursor<K> keyIterator() {
        return new ObjectCursor<>(map.keySet().iterator());
    }

    public void dump() {
        Object[] keys = keys();
        for (int i = 0; i < keys.length; i++) {
            DebugManager.log(keys[i] + "" + " ==> " + get(keys[i]), (short) 1);
        }
    }

    public void put(K key, V value) {
        map.put(key, value);
    }

    public void add(K key, V value) {
        map.put(key, value);
    }

    public void addEvent(K key, V value) {
        map.put(key, value);
    }

    public void addParam(K key, V value) {
        map.put(key, value);
    }

    /**
     * Copies every entry of the other map, overwriting values for keys already present.
     */
    public void putAll(KeyValueMap<K, V> other) {
        map.putAll(other.map);
    }

    public V remove(Object key) {
        return map.remove(key);
    }

    public int size() {
        return map.size();
    }

    public int count() {
        return map.size();
    }

    @Override
    public String toString() {
        return map.toString();
    }

    /**
     * The argument is only the initial capacity of the HashMap, not a size limit.
     */
    public KeyValueMap(int i) {
        map = new HashMap<>(i);
    }

    public KeyValueMap() {
        map = new HashMap<>();
    }

}
