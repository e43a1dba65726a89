/*
 * Wraps an iterator: advance steps it and stores the item in current, which stays null until the
 * first successful advance.
 */
package app.core2;

import java.util.Iterator;

public class IteratorCursor {
	public Iterator it;
	public IteratorCursor(Iterator it) {
		this.it = it;
	}

	public Object current;

	public Object getCurrent() {
		return current;
	}

	public boolean advance() {
		if (it.hasNext()) {
			current = it.next();
			return true;
		} else {
			return false;
		}
	}
}
