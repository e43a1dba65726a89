/*
 * Receives action presses, releases and a reset signal from control states.
 */
package app.input;

import com.taltavik.platform.inputmapping.AG2Action;

public interface ActionListener2 {
    void onActionDown(AG2Action action);

    void onActionUp(AG2Action action);

    void onReset();
}
