package animation;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

/**
 * High-level animation/screen state machine. Subclasses provide the
 * actual update/render logic; this base class manages lifecycle
 * (start/update/render/dispose) and a numeric state id.
 */
public abstract class AnimationState2 {
    /**
     * Nothing in this class sets disposed to true, so the early return in dispose() is reached
     * only if a subclass or caller sets it.
     */
    public boolean disposed = false;
    public boolean finished;
    public int stage;

    /** Initialise visuals and start the state. */
    public abstract void onStart();

    /** Per-frame update. */
    public abstract void onUpdate();

    /** Per-frame render. */
    public abstract void onRender(PolygonSpriteBatch batch);

    /** Release resources. */
    public abstract void onDispose();

    /** Called when {@link #setState(int)} changes the stage. */
    public abstract void onStateChanged(int newState);

    /** Calls {@link #onDispose()} and marks the animation as completed. */
    public void finish() {
        // onDispose runs before finished is set, so a subclass hook still sees the state as
        // unfinished while releasing.
        onDispose();
        finished = true;
    }

    public void dispose() {
        if (disposed) {
            return;
        }
        disposed = false;
    }

    public int getState() {
        return stage;
    }

    /** Start the animation. */
    public void start() {
        onStart();
    }

    /** Renders the animation. */
    public void render(PolygonSpriteBatch batch) {
        // Once finished, render and update become no-ops; start() does not clear finished, onStart
        // must.
        if (finished) {
            return;
        }
        onRender(batch);
    }

    /** Advance to a new stage. */
    public void setState(int newState) {
        // The stage is stored before the hook runs, so onStateChanged sees getState() already
        // equal to newState.
        stage = newState;
        onStateChanged(newState);
    }

    /** Update the animation. */
    public void update() {
        if (finished) {
            return;
        }
        onUpdate();
    }
}
