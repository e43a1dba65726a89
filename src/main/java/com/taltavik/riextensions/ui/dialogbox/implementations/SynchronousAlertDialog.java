/*
 * Wraps an AlertDialog so that background callers can create, show, hide, message and dismiss it
 * as if these were blocking calls. Each blocking method posts a runnable to the main thread and
 * then sleeps in a poll loop on a one-element boolean array until that runnable sets the flag.
 * setMessage is the exception: it posts its work and returns at once. GameContext.activity
 * supplies the context, and dismiss treats it as an Activity.
 */
package com.taltavik.riextensions.ui.dialogbox.implementations;

import app.dialog.DialogCallback;

import app.util.Utility2;

import android.app.Activity;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;

import com.taltavik.riextensions.GameContext;

public class SynchronousAlertDialog extends DialogCallback {
    public AlertDialog dialog;

    public SynchronousAlertDialog() {


        // true means "not yet built"; the runnable clears it and the caller polls every 10 ms
        // until it does.
        final boolean[] done = {true};
        Utility2.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Creating the dialog builder and creating the dialog box
                    dialog = new AlertDialog.Builder((Context) GameContext.activity).create();
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                    // Both title-removal requests run before any content is set, because a window
                    // feature can only be requested before the dialog's content is added.
                    dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Cleared after the catch, so an exception while building still lets the
                // constructor return, leaving dialog possibly null.
                done[0] = false;
            }
        });
        while (done[0]) {
            Utility2.sleepMillis(10);
        }
    }

    @Override
    public void dismiss() {
        final boolean[] done = {false};

        Utility2.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The flag is raised first, so the caller stops waiting once the runnable begins,
                // whether or not the dialog is then dismissed.
                done[0] = true;
                if(((Activity) GameContext.activity).isFinishing()) {
                    return;
                }

                if(((Activity) GameContext.activity).isFinishing()) {
                    return;
                }

                if(((Activity) GameContext.activity).isDestroyed()) {
                    return;
                }
                // The dim flag is cleared before dismissing, so the darkening set in setVisible
                // does not persist.
                dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                dialog.dismiss();
            }
        });
        while (!done[0]) {
            Utility2.sleepMillis(20);
        }
    }

    @Override
    public void setMessage(String message) {
        // Nothing waits on this runnable, so the caller can return before the message text is
        // applied.
        Utility2.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                dialog.setMessage(message);
            }
        });
    }

    @Override
    public void setVisible(final boolean visible) {
        final boolean[] done = {false};
        Utility2.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (dialog != null) {
                    if (visible) {
                        if (!dialog.isShowing()) {
                            // The dim amount is set on every show, giving a half-darkened
                            // background behind the dialog.
                            dialog.getWindow().setDimAmount(0.5f);
                            dialog.show();
                        }
                    } else {
                        dialog.hide();
                    }
                }
                done[0] = true;
            }
        });
        while (!done[0]) {
            Utility2.sleepMillis(20);
        }
    }

    public void dismissSafely() {
        dismiss();
    }
}
