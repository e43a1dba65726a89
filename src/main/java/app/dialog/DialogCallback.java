/*
 * Abstract hooks to show or hide a dialog, dismiss it and change its message.
 */
package app.dialog;

public abstract class DialogCallback {

    public abstract void setVisible(boolean state);

    public abstract void dismiss();

    public abstract void setMessage(String message);
}
