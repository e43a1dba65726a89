/*
 * Wraps a linked list whose add can be redirected to a side list: after beginDefer, added objects
 * wait in deferred until flush appends them, in order, to items. Every other member works on items
 * directly, so insert, remove and the lookups ignore deferring.
 */
package app.common;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.ListIterator;

public class DeferredList {
    public LinkedList items = new LinkedList();

    public boolean deferring = false;
    public ArrayList deferred;

    public boolean paused = false;


    /**
     * While deferring, the object is held back and is not seen by size, get or contains until
     * flush.
     */
    public void add(Object object) {
        if (deferring) {
            deferred.add(object);
        } else {
            items.add(object);
        }
    }

    public void insert(int idx, Object object) {
        items.add(idx, object);
    }

    public boolean contains(Object object) {
        return items.contains(object);
    }

    public Object get(int i) {
        return items.get(i);
    }

    public int indexOf(Object object) {
        return items.indexOf(object);
    }

    public ListIterator listIterator() {
        return items.listIterator();
    }

    public void remove(Object object) {
        items.remove(object);
    }

    public void removeAt(int i) {
        items.remove(i);
    }

    /**
     * Call only after beginDefer, because deferred is null otherwise and addAll would throw a
     * NullPointerException.
     */
    public void flush() {
        deferring = false;
        items.addAll(deferred);
        deferred = null;
    }

    /**
     * Calling this again before flush replaces deferred with a new list, dropping any objects
     * already waiting.
     */
    public void beginDefer() {
        deferring = true;
        deferred = new ArrayList();
    }

    public int size() {
        return items.size();
    }

    @Override
    public String toString() {
        return items.toString();
    }

}
