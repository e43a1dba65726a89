/*
 * Receives a finished TaskState and TaskRunner's 101 or 105 result code.
 */
package app.store;

public interface TaskCallback {
    public void onComplete(TaskState taskID, int resultCode);
}
