package app.common;

import java.util.Iterator;

/**
 * Iterator adapter: call next() first, then current() returns the advanced value.
 */
public class ObjectCursor {
    public Iterator iterator;
    public Object value;
    public boolean done = false;

    public ObjectCursor(Iterator iterator) {
        this.iterator = iterator;
    }

    public Object current() {
        return value;
    }

    /**
     * Returning false leaves value at the last element.
     */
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
