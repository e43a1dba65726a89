/*
 * Keeps a static stack of event ids, with initialize required before pop, peek or removeEvent
 * touch the list. removeEvent pushes a new id or, for an id already present, trims everything
 * above it; pop removes the top and records it so that removeEvent can ignore it.
 */
package app.currency;

import app.common.ObjectList;

public class EventQueue2 {
    public static ObjectList stack = null;
    public static int lastPoppedId = 0;

    public static void initialize() {
        stack = new ObjectList();
        lastPoppedId = 0;
    }

    public static void clear() {
        if (stack != null) stack.clear();
    }

    public static int peek() {
        // Unlike pop, peek has no fallback and needs a non-empty stack.
        return (Integer) stack.get(stack.size() - 1);
    }

    public static void reset() {
        stack = new ObjectList();
    }

    public static int pop() {
        if (stack.size() > 0) {
            Integer state = (Integer) stack.get(stack.size() - 1);
            stack.remove(state);
            lastPoppedId = state;
            return state;
        } else {
            // An empty stack returns 508 and leaves lastPoppedId unchanged.
            return 508;
        }
    }

    public static void removeEvent(int id, int stateToBeAdded) {
        // These four ids are never stacked.
        switch (id) {
            case 500:
            case 506:
            case 524:
            case 525: {
                return;
            }
        }
        // Skips when the incoming state is the id itself or the last popped id, e.g. after pop
        // returned 510, removeEvent(x, 510) does nothing.
        if (stateToBeAdded == id || lastPoppedId == stateToBeAdded) {
            return;
        }
        if (!stack.contains(id)) {
            stack.add(id);
        } else {
            // drop every entry above the one already on the stack
            int index = stack.indexOf(id);
            for (int i = stack.size() - 1; i > index; i--) {
                stack.removeAt(i);
            }
        }
    }
}
