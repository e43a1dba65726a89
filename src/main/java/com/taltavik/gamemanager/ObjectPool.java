/*
 * Keeps lists of reusable instances keyed by their Class: preallocate and allocate fill a list
 * with objects made through the no-argument constructor, obtain takes the first one out or returns
 * null, and release puts an object back.
 */
package com.taltavik.gamemanager;

import app.common.KeyValueMap;
import app.common.ObjectList;

public class ObjectPool {
	
	public boolean disposed = false;
	public KeyValueMap pools;
	
	public ObjectPool() {
		pools = new KeyValueMap();
	}

	public void dispose(){
		if (disposed) { return; }
		disposed = true;
		pools.clear();
		pools.release();
		pools = null;
		disposed = false;
	}
	
	/**
	 * Reflection failures from the no-argument constructor propagate as the declared exceptions.
	 */
	public void preallocate(Class cls, int size) throws IllegalAccessException, InstantiationException {
		allocateMany(cls, size);

	}
	public final void allocate(Class cls) throws IllegalAccessException, InstantiationException {
		Object poolObject = cls.newInstance() ;
		if (pools.get(cls) == null) pools.put(cls, new ObjectList());
		 ((ObjectList)pools.get(cls)).add(poolObject);
	}
	public final void allocateMany(Class cls, int size) throws IllegalAccessException, InstantiationException {
		for (int i = 0; i < size; i++) {
			allocate(cls);
		}
	}
	
	
	/**
	 * Returns null when the class has no list or its list is empty, so callers must then create
	 * their own instance.
	 */
	public Object obtain(Class cls) {
		Object obtained = null;
		
		if (pools.get(cls) != null) { //something belonging to Class cls exists in pool
			ObjectList temp = (ObjectList)pools.get(cls);
			if (temp.size() != 0) { //the list stored under the key cls is not empty
				obtained = temp.get(0); // pulling out something
				temp = (ObjectList)pools.get(cls);
				temp.removeAt(0);
			}
		}
		
		return obtained;
	}
	
	/**
	 * Only classes allocated at least once have a list, so releasing an object of any other class
	 * drops it; the key is the exact runtime class, so a subclass instance goes to its own list.
	 */
	public void release(Object object) {
		Class cls = object.getClass();
		if (pools.get(cls) != null) {
			((ObjectList)pools.get(cls)).add(object);
		}
	}
	
}
