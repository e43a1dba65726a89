/*
 * Wraps a HashSet: add and remove report whether the set changed, and iteration goes through an
 * ObjectCursor in hash order, not insertion order.
 */
package app.common;

import java.util.HashSet;

public class UniqueSet<T> {

    public HashSet<T> items = new HashSet<>();

    public boolean frozen = false;

    public boolean add(T object) {
        return items.add(object);
    }

    public void clear() {
        items.clear();
    }

    public ObjectCursor<T> iterator() {
        return new ObjectCursor<>(items.iterator());
    }

    public boolean remove(Object object) {
        return items.remove(object);
    }

    public int size() {
        return items.size();
    }
}
