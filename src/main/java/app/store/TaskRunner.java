/*
 * Settles a TaskState: state 2 goes to the in-app purchase catalog, and any other state is paid
 * from the wallet in that currency. The callback gets 101 on success or 105 when funds fall short.
 */
package app.store;

import app.common.IapCatalog;
import app.game.Wallet;

public abstract class TaskRunner {
    public static void reset() {
    }

    public static void process(TaskState task) {
        // state 2 goes through the in-app purchase flow, others are paid from the wallet
        if (task.state == 2) {
            IapCatalog.buyPack(task, "");
            return;
        }
        if (Wallet.canAfford(task.progress, task.state)) {
            // The cast truncates progress, so 12.7 spends 12.
            Wallet.spend((int) task.progress, task.state);
            notifyCallback(task, 101);
        } else {
            notifyCallback(task, 105);
        }
    }

    public static void notifyCallback(TaskState task, int i) {
        task.callback.onComplete(task, i);
    }

    public static void init() {

    }
}
