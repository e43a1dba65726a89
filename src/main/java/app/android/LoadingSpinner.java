/*
 * Builds the shared progress bar that AndroidPlatform shows and hides, storing it in
 * AndroidLauncher.progressBar. It also builds wrap-content layout parameters whose margins
 * AndroidPlatform sets later. createSpinner must run before setGameValue, which reads both.
 */
package app.android;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.taltavik.newgameproject.android.AndroidLauncher;

import fr.castorflex.android.circularprogressbar.CircularProgressDrawable;

public class LoadingSpinner {

    public static RelativeLayout.LayoutParams layoutParams;

    public static void createSpinner(RelativeLayout rootLayout, Context appContext){
        AndroidLauncher.progressBar = new ProgressBar (appContext);
        AndroidLauncher.progressBar.getIndeterminateDrawable().setColorFilter(Color.CYAN , PorterDuff.Mode.MULTIPLY);

        layoutParams = new RelativeLayout.LayoutParams (ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // Replaces the bar's indeterminate drawable with a circular one that has rotation speed 1
        // and stroke width 12.
        CircularProgressDrawable circularProgress = new CircularProgressDrawable.Builder(appContext)
                .rotationSpeed(1f)
                .strokeWidth(12f)
                .build();
        AndroidLauncher.progressBar.setIndeterminateDrawable(circularProgress);

    }
}
