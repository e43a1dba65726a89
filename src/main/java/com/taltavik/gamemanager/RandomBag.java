package com.taltavik.gamemanager;

import app.common.ObjectList;
import app.common.PlatformService2;

/**
 * Collection used to allow easy access of random elements from a given set 
 * and maintain sets of unordered similar items.
 */
public class RandomBag {

	public Object[] source;
	public ObjectList items;
	public boolean refillWhenEmpty;
	public Object last;
    public boolean filled = false;

    public RandomBag(Object[] sourceArray) {
    	this(sourceArray, true);
    }
    
    public RandomBag (Object[] sourceArray, boolean refillWhenEmpty) {
    	this.source = sourceArray;
    	this.refillWhenEmpty = refillWhenEmpty;
    	fill();
    }

    // we can use preallocated items but need to add all these elems
    public final void fill() {
    	if (items ==  null) {
    		items = new ObjectList(source.length);
    	}

    	for (int i = 0; i < source.length; i++) {
    		items.add(source[i]);
    	}
    }

    /**
     * Draws and removes a random item; returns null only when the bag is empty and was not
     * refilled.
     */
    public Object next() {
        if (items.size() == 0) return null;
    	int index = PlatformService2.randomIntBelow(items.size());
    	Object chosen = items.get(index);
    	
    	// Avoids repeating the previous pick by taking a neighbouring slot; this only helps when
    	// that neighbour holds a different object.
    	if (chosen == last && items.size()>1) {
    		if (index == 0) {
    			index++;
    		} else {
    			index --;
    		}
        	chosen = items.get(index);
    	}
    	items.removeAt(index);
    	// Refills right after the last item is taken, so with refill on the bag never becomes
    	// empty between calls.
    	if (!(items.size() > 0)) {
    		if (refillWhenEmpty) fill();
    	}
    	last = chosen;
    	
    	return chosen;
    }

    public String toString(){
        return items.toString();
    }
    
 
}
