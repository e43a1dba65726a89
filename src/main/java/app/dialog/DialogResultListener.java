/*
 * Callback that receives the dialog ID and the array index of the clicked button.
 */
package app.dialog;

public interface DialogResultListener {

    void onButtonClicked(int dialogID, final int index, Runnable[] actions);
}
