/*
 * Receives actions pressed or released, each with the sending device's index.
 */
package com.taltavik.platform.inputmapping;

public interface InputActionListener {
    void pressAction(AG2Action action, int controllerIndex);
    void releaseAction(AG2Action action, int controllerIndex);
}
