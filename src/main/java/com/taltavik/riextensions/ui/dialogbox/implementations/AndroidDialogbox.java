/*
 * Builds a non-cancelable alert dialog on the game activity with a bold centered title, a centered
 * message and up to three buttons. When a button is pressed it tells a DialogResultListener which
 * one, together with the id given at construction, and then dismisses itself. The constructor does
 * all the setup. show, dismiss and hide keep the static isDialogueBoxShown flag in step.
 */
package com.taltavik.riextensions.ui.dialogbox.implementations;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.dialog.DialogDisplay;
import app.dialog.DialogResultListener;

import com.taltavik.riextensions.GameContext;

public class AndroidDialogbox extends AlertDialog implements DialogDisplay, DialogInterface.OnClickListener {

    /**
     * This flag is shared by all instances. It is set by show and cleared by dismiss and hide, so
     * it reflects the last such call on any dialog rather than the state of one dialog.
     */
    public static boolean isDialogueBoxShown = false;
    DialogResultListener listener;
    /**
     * Passed back unchanged to the listener so a caller can tell which dialog a click came from.
     */
    int dialogueBoxId;

    public AndroidDialogbox(int i, String title, String message, String[] buttons, DialogResultListener listener) {
        super((Context) GameContext.activity);
        dialogueBoxId = i;
        this.listener = listener;
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back presses and outside taps cannot close the dialog, so the user can only leave
        // through a button, and every button routes to onClick.
        this.setCanceledOnTouchOutside(false);
        this.setCancelable(false);

        // SET TITLE
        TextView myMsg = new TextView(this.getContext());
        myMsg.setText(title);
        myMsg.setPadding(40, 40, 40, 20);
        myMsg.setGravity(Gravity.CENTER);
        myMsg.setTextSize(20);
        myMsg.setTypeface(null, Typeface.BOLD);
        myMsg.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        this.setCustomTitle(myMsg);


        // SET MESSAGE
        TextView myMsg2 = new TextView(this.getContext());
        myMsg2.setText(message);
        myMsg2.setPadding(40, 20, 40, 40);
        myMsg2.setGravity(Gravity.CENTER);
        myMsg2.setTextSize(16);
        myMsg2.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        this.setView(myMsg2);

        // SET IMMERSIVE FULLSCREEN CHARACTERISTICS
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

        // Applies the immersive flags to the dialog's own window so the status and navigation bars
        // stay hidden while it is shown.
        getWindow().getDecorView().setSystemUiVisibility(uiOptions);
        getWindow().getDecorView().setSystemUiVisibility(uiOptions);

        // Dims what lies behind the dialog to half strength. dismiss clears this dim flag again.
        this.getWindow().setDimAmount(0.5f);

        // With a null or empty label array, a single OK button is added in the positive slot, and
        // onClick reports it as index 0.
        if (buttons == null || buttons.length <= 0) {
            this.setButton(BUTTON_POSITIVE, "OK", this);
        } else {
            // Button j takes the j-th of the three slots (positive -1, negative -2, neutral -3).
            for (int j = 0; j < buttons.length; j++) {
                this.setButton(BUTTON_POSITIVE - j, buttons[j], this);
            }
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        isDialogueBoxShown = false;
    }

    @Override
    public void hide() {
        super.hide();
        isDialogueBoxShown = false;
    }

    @Override
    public void onClick(DialogInterface arg0, int which) {
        // Turns the slot constant back into the label's array index: which -1 gives 0, -2 gives 1
        // and -3 gives 2. A null listener is skipped, but the dialog still closes.
        if (listener != null) listener.onButtonClicked(dialogueBoxId, BUTTON_POSITIVE - which, null);
        dismiss();
    }

    @Override
    public void show() {
        isDialogueBoxShown = true;
        super.show();
    }
}
