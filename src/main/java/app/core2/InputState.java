/*
 * Mutable holder for a changed flag and a set of pressed keys.
 */
package app.core2;

import java.util.HashSet;

public class InputState {
	public boolean changed = false;
	public HashSet pressedKeys = new HashSet();
}
