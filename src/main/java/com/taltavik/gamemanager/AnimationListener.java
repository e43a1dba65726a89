/*
 * Callbacks that a GameEntity's animation reports to: start, completion, and numbered events with
 * extra arguments.
 */
package com.taltavik.gamemanager;

public interface AnimationListener {
    void onStart(com.taltavik.gamemanager.GameEntity entity);

    void onComplete(com.taltavik.gamemanager.GameEntity entity);

    void onEvent(int i, com.taltavik.gamemanager.GameEntity gameEntity, Object[] objectsBulk);
}
