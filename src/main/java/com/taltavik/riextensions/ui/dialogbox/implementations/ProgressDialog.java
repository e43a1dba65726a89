/*
 * Shows one shared progress dialog with a title, a message, percentage text, a progress bar and an
 * initially invisible Hide button, all in a font loaded from the app assets. getInstance lazily
 * builds it on GameContext.activity. showProgressBar and hideProgressBar pass their work to
 * Utility2.logAndRunOnMainThread under a log tag and swallow any exception. hideProgressBar also
 * drops the shared instance so the next show builds a new dialog, whereas the Hide button only
 * dismisses it and keeps the instance. show and dismiss do nothing when the activity is finishing
 * or destroyed, or when the dialog is already in the requested state.
 */
package com.taltavik.riextensions.ui.dialogbox.implementations;

import app.util.Logger;
import app.util.Utility2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.taltavik.riextensions.R;
import com.taltavik.riextensions.GameContext;

public class ProgressDialog extends Dialog implements View.OnClickListener {
    public ProgressBar progressBar;
    public Button hideButton;
    public TextView percentView, titleView, messageView;
    /**
     * Created lazily by getInstance and reset to null only by hideProgressBar.
     */
    public static ProgressDialog instance = null;
    public Typeface typeface;

    public ProgressDialog(Context context) {
        super(context);
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_progress);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        Window window = this.getWindow();
        params.copyFrom(window.getAttributes());
        // When the is_tablet resource is false, the window is stretched to full width and wraps
        // its content height. Otherwise the layout's own size is kept.
        if (!context.getResources().getBoolean(R.bool.is_tablet)) {
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;

            window.setAttributes(params);
        }

        // Loaded once per dialog instance, so a fresh instance after hideProgressBar reads the
        // asset again. The same face is applied to every text view below.
        typeface = Typeface.createFromAsset(context.getAssets(), "donotdelete/dialog_font.ttf");

        titleView = findViewById(R.id.title_text);
        messageView = findViewById(R.id.message_text);
        percentView = findViewById(R.id.percent_text);

        titleView.setTypeface(typeface, Typeface.BOLD);
        percentView.setTypeface(typeface);
        messageView.setTypeface(typeface);

        progressBar = findViewById(R.id.progress_bar);

        hideButton = findViewById(R.id.hide_button);
        hideButton.setText("Hide");
        hideButton.setTypeface(typeface);
        hideButton.setOnClickListener(this);
        // Invisible rather than gone, so the button still takes its space in the layout but cannot
        // be tapped until it is made visible.
        hideButton.setVisibility(View.INVISIBLE);
    }

    public static ProgressDialog getInstance() {
        if (instance == null) {
            instance = new ProgressDialog((Context) GameContext.activity);
        }
        return instance;
    }

    public static void hideProgressBar() {
        Utility2.logAndRunOnMainThread("RI_hideProgressBar", new Runnable() {
            @Override
            public void run() {
                try {
                    // If no instance exists, one is built here only to be dismissed. dismiss then
                    // returns early because it is not showing, and the reference is cleared right
                    // after.
                    getInstance().dismiss();
                } catch (Exception e) {

                }
                instance = null;
            }
        });
    }

    public static void showProgressBar() {
        Utility2.logAndRunOnMainThread("RI_showProgressBar", new Runnable() {
            @Override
            public void run() {
                try {
                    getInstance().show();
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Writes the value to both the bar and the label. For example, 42 sets the bar to 42 and the
     * text to 42%. Nothing is clamped here.
     */
    public void setProgress(int progress) {
        if (progressBar == null) {
            Logger.log("Progress Dialog-> Progress bar is null");
            return;
        }

        try {
            progressBar.setProgress(progress);
            percentView.setText(progress + "%");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void dismiss() {
        try {
            // The call is skipped once the activity is finishing or destroyed. The two catch
            // blocks handle the window errors that can still get through.
            if (((Activity) GameContext.activity).isFinishing()) {
                return;
            }
            if (((Activity) GameContext.activity).isDestroyed()) {
                return;
            }

            // Returning for a dialog that is not showing makes repeated dismiss calls harmless.
            if(!this.isShowing()) {
                return;
            }

            super.dismiss();
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        } catch (IllegalStateException ee2){
            ee2.printStackTrace();
        }
    }

    @Override
    public void hide() {
        super.hide();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The id check ties dismissal to the Hide button. The shared instance stays in place, so a
        // later showProgressBar reuses the same dialog.
        if (hideButton.getId() == id) dismiss();
    }

    @Override
    public void show() {
        try {
            if (((Activity) GameContext.activity).isFinishing()) {
                return;
            }
            if (((Activity) GameContext.activity).isDestroyed()) {
                return;
            }

            // Returning early when the dialog is already showing lets showProgressBar be called
            // repeatedly without stacking shows.
            if(this.isShowing()) {
                return;
            }

            super.show();
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        } catch (IllegalStateException ie2){
            ie2.printStackTrace();
        }
    }
}
