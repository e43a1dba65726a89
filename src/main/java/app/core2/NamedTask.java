/*
 * Pairs a name with an optional Runnable that runs through Utility2 on the main thread when
 * onMainThread is set and directly on the caller's thread otherwise; a null action does nothing.
 */
package app.core2;

import app.util.Utility2;

public class NamedTask {
    public String name;
    public boolean onMainThread;
    public Runnable action;

    public NamedTask(String name) {
        this.name = name;
    }

    public void run() {
        if (this.action == null) return;
        if (this.onMainThread) Utility2.runOnMainThread(this.action);
        else this.action.run();
    }

    public NamedTask(String name, Runnable action, boolean onMainThread) {
        this.name = name;
        this.onMainThread = onMainThread;
        this.action = action;
    }
}
