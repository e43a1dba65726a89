/*
 * Adapts an Iterator so that next() advances and reports whether it found a value, and current()
 * returns that value; after the end, current() keeps returning the last value.
 */
package app.common;

import java.util.Iterator;

public class ObjectCursor<T> {
    public Iterator<T> iterator;
    public T value;
    public boolean done = false;

    public ObjectCursor(Iterator<T> iterator) {
        this.iterator = iterator;
    }

    public T current() {
        return value;
    }

    public boolean next() {
        if (iterator.hasNext()) {
            value = iterator.next();
            return true;
        }
        return false;
    }

    public void remove() {
        iterator.remove();
    }
}
