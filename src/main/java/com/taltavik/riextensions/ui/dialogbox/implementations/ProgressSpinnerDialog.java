/*
 * Shows a full-screen-free, transparent, non-cancelable indeterminate spinner dialog that callers
 * can drive from any thread. Each operation posts its work to the main thread through
 * Utility2.runOnMainThread and then polls a one-element boolean array until the posted runnable
 * flips it, so calls appear synchronous to the caller. The superclass constructor runs first and
 * builds its own AlertDialog, but every method overridden here works only on spinnerDialog. Build
 * the instance before calling setVisible or dismiss, since both skip or fail silently while
 * spinnerDialog is null.
 */
package com.taltavik.riextensions.ui.dialogbox.implementations;

import app.util.Utility2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.taltavik.riextensions.GameContext;

public class ProgressSpinnerDialog extends SynchronousAlertDialog {
    public Dialog spinnerDialog;
    public ProgressBar spinner;

    public ProgressSpinnerDialog() {
        // The flag starts true and means "still building"; the runnable clears it and the loop
        // below polls every 10 ms until then.
        final boolean[] done = {true};

        Utility2.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Context context = (Context) GameContext.activity;

                    // The dialog is created on the main thread because Android views must be built
                    // there; the field is read later from other threads only after the wait loop
                    // ends.
                    spinnerDialog = new Dialog(context);
                    spinnerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    spinnerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                    spinner = new ProgressBar(context);
                    spinner.setIndeterminate(true);

                    LinearLayout layout = new LinearLayout(context);
                    layout.setOrientation(LinearLayout.VERTICAL);
                    layout.setGravity(Gravity.CENTER);
                    layout.setLayoutParams(new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                    ));
                    layout.setBackgroundColor(Color.TRANSPARENT);

                    LinearLayout.LayoutParams paramsSpinner = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                    );
                    paramsSpinner.gravity = Gravity.CENTER;
                    layout.addView(spinner, paramsSpinner);

                    spinnerDialog.setContentView(layout);
                    spinnerDialog.setCancelable(false);
                    spinnerDialog.setCanceledOnTouchOutside(false);

                    Window window = spinnerDialog.getWindow();
                    if (window != null) {
                        window.setLayout(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT
                        );
                        // A dim amount of 0 together with clearing FLAG_DIM_BEHIND keeps the
                        // screen behind the spinner at full brightness.
                        window.setDimAmount(0f);
                        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                        // FLAG_NOT_FOCUSABLE stops the dialog window from taking input focus away
                        // from the activity beneath it.
                        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Cleared outside the try block so that a failure during setup still releases the
                // waiting constructor; otherwise the caller would loop forever.
                done[0] = false;
            }
        });

        while (done[0]) {
            Utility2.sleepMillis(10);
        }
    }

    @Override
    public void setVisible(final boolean visible) {
        final boolean[] done = {false};
        Utility2.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (spinnerDialog != null) {
                    if (visible) {
                        // The isShowing check stops show() from running again on a dialog that is
                        // already on screen.
                        if (!spinnerDialog.isShowing()) {
                            spinnerDialog.show();
                        }
                    } else {
                        // hide() keeps the dialog and its views alive, so a later setVisible(true)
                        // can show the same instance again.
                        spinnerDialog.hide();
                    }
                }
                done[0] = true;
            }
        });
        while (!done[0]) {
            Utility2.sleepMillis(20);
        }
    }

    @Override
    public void setMessage(String message) {

    }

    @Override
    public void dismiss() {
        final boolean[] done = {false};

        Utility2.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The flag is set before any dismissal work, so the caller's wait ends as soon as
                // the runnable starts, not after the dialog has gone.
                done[0] = true;

                // Dismissal is skipped while the activity is finishing or destroyed; the
                // instanceof check lets a non-Activity context fall through to the dismiss below.
                if (GameContext.activity instanceof Activity) {
                    Activity activity = (Activity) GameContext.activity;
                    if (activity.isFinishing()) return;
                    if (activity.isDestroyed()) return;
                }

                if (spinnerDialog != null && spinnerDialog.isShowing()) {
                    spinnerDialog.dismiss();
                }
            }
        });

        while (!done[0]) {
            Utility2.sleepMillis(20);
        }
    }

    @Override
    public void dismissSafely() {
        dismiss();
    }
}
