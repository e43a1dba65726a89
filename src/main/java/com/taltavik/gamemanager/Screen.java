/*
 * Base for screens run by a BaseScreen: subclasses supply drawing, input, pause, resume, message
 * and command handling, and enter simply forwards to onEnter. Skeleton animation callbacks are
 * routed to the overridable onAnimationEvent and onAnimationComplete hooks, which default to doing
 * nothing, while interrupts are ignored. dispose notifies the manager, drops it and disposes the
 * transition.
 */
package com.taltavik.gamemanager;

import app.common.SkeletonListener;
import app.currency.Selector;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public abstract class Screen implements SkeletonListener {

    public boolean disposing = false;
    public int screenId;
    public String name;
    public BaseScreen screenManager;


    public Selector transition;

    public Screen(int screenId, BaseScreen screenManager) {


        this.screenId = screenId;
        // With this constructor the name is the id as decimal text, e.g. 7 becomes "7".
        this.name = screenId + "";

        this.screenManager = screenManager;
    }

    public Screen(int screenId, BaseScreen screenManager, String name) {
        this.screenId = screenId;
        this.screenManager = screenManager;
        this.name = name;
    }

    public void enter() {
        onEnter();
    }

    public abstract void onLeave();

    public abstract void draw(PolygonSpriteBatch g);

    public abstract void drawOverlay(PolygonSpriteBatch g);

    public abstract void onKeyDown(int key);

    public abstract void onKeyUp(int key);

    public abstract void loadAssets();

    public abstract void onPointerDown(int x, int y, int pointer);

    public abstract void onPointerUp(int x, int y, int pointer);

    public abstract void onPointerDrag(int x, int y, int pointer);

    public abstract void onPause();

    public abstract void onResume();

    public abstract void onEnter();

    public void onAnimationEvent(int trackIndex, float time, String event) {
    }

    public void onAnimationComplete(int trackIndex) {
    }

    public void onAnimationStop(int trackIndex, int loopCount) {

    }

    public abstract void onMessage(String message);

    public abstract void onCommand(int commandId, int param, String[] commandParams);


    public void dispose() {
        // Guards against re-entry while disposing, for instance if onScreenDisposed calls back
        // into dispose; the flag is cleared at the end, and a later call finds screenManager and
        // transition already null.
        if (this.disposing) return;
        this.disposing = true;
        if (this.screenManager != null) this.screenManager.onScreenDisposed();

        this.screenManager = null;

        if (this.transition != null)
            this.transition.dispose();
        this.transition = null;

        this.disposing = false;

    }


    @Override
    public void animationInterruptedOfSkeleton(int trackIndex, int count) {

    }


    @Override
    public void animationEventOfSkeleton(int trackIndex, float time, String event) {
        onAnimationEvent(trackIndex, time, event);
    }


    @Override
    public void animationStateCompleteOfSkeleton(int count) {
        // The completion count is passed on as onAnimationComplete's trackIndex argument.
        onAnimationComplete(count);
    }

    @Override
    public String toString() {
        return "Screen: " + screenId;
    }


}
