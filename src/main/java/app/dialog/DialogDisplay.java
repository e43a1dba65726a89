/*
 * Single-method contract for something that can be shown.
 */
package app.dialog;

public interface DialogDisplay {

    void show();

}
