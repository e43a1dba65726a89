/*
 * Wraps an ArrayList with index and object access, alias names for size and remove, and traversal
 * through an ObjectCursor over the live list.
 */
package app.common;

import java.util.ArrayList;

public class ObjectList<T> {
    public ArrayList<T> items;

    public ObjectList() {
        items = new ArrayList<>();
    }

    /**
     * Copies the element references into a new ArrayList, so adding to or removing from either
     * list later does not affect the other.
     */
    public ObjectList(ObjectList<T> copyOf) {
        items = new ArrayList<>(copyOf.items);
    }

    public ObjectList(int startSize) {
        items = new ArrayList<>(startSize);
    }

    /**
     * Appends the other list's elements one by one, keeping their order.
     */
    public void addAll(ObjectList<T> objectList) {
        for (int i = 0; i < objectList.size(); i++) {
            items.add(objectList.get(i));
        }
    }

    public void add(T item) {
        items.add(item);
    }

    public boolean contains(Object object) {
        return items.contains(object);
    }

    public T get(int index) {
        return items.get(index);
    }

    public int indexOf(Object object) {
        return items.indexOf(object);
    }

    public ObjectCursor<T> iterator() {
        return new ObjectCursor<>(items.iterator());
    }

    public ObjectCursor<T> cursor() {
        return iterator();
    }

    public int count() {
        return size();
    }

    public void clear() {
        items.clear();
    }

    public void remove(Object object) {
        items.remove(object);
    }

    public void removeValue(Object object) {
        items.remove(object);
    }

    /**
     * Removes by position; remove and removeValue take an Object, so an Integer passed to them
     * removes by value instead.
     */
    public void removeAt(int index) {
        items.remove(index);
    }

    public void insert(int index, T element) {
        items.add(index, element);
    }

    public int size() {
        return items.size();
    }

    /**
     * Returns a String array, so every element must be a String or null; any other element makes
     * arraycopy throw an ArrayStoreException.
     */
    public Object[] toArray() {
        Object[] arr = items.toArray();
        String[] newArr = new String[arr.length];
        System.arraycopy(arr, 0, newArr, 0, arr.length);
        return newArr;
    }

    @Override
    public String toString() {
        return items.toString();
    }
}
