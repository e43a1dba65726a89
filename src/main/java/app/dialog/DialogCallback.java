package app.dialog;

public abstract class DialogCallback {

    public abstract void setCancelable2(boolean state);

    public abstract void dismiss2();

    public abstract void performAction(String type);
}
