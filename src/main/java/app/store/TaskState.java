/*
 * Mutable description of one purchase task: the constructor sets the id, and configure fills the
 * other fields. TaskRunner reads state to choose the in-app path (2) or a wallet currency, spends
 * progress as the amount and reports back through callback. listener holds a PurchaseRecord.
 */
package app.store;

import iap2.PurchaseRecord;

public class TaskState {
    public float progress;
    public TaskCallback callback;
    public int state;
    public int type;
    public int cost;
    public  String name;
    public int taskId;
    public boolean cancelled = false;

    public PurchaseRecord getListener() {
        return listener;
    }

    public void setListener(PurchaseRecord listener) {
        this.listener = listener;
    }

    public PurchaseRecord listener;

    public TaskState(int id) {
        this.taskId = id;
    }

    public void configure(String text, int type, int cost, int state, TaskCallback callback, float progress) {
        this.name = text;
        this.type = type;
        this.cost = cost;
        this.state = state;
        this.callback = callback;
        this.progress = progress;
    }
}
