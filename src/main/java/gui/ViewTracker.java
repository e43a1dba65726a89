package gui;

import java.util.HashMap;

/**
 * Remembers the last state that each view reported through GameController.setViewState.
 */
public class ViewTracker {
    public static final HashMap<Integer, Integer> states = new HashMap<>();

    public static void init() {
        states.clear();
    }

    public static void trackStateChange(int viewId, int state) {
        // Only the latest state per view is kept; init forgets all of them.
        states.put(viewId, state);
    }
}
