/*
 * Forwards Android activity lifecycle callbacks and the game's AdListener events to
 * RecorderController's static recording methods. Creating or stopping an activity records an
 * activity name, a back key adds a back-key marker, a focus change records the focus state with
 * its reason, and exit stops recording. Each forwarded call sits in a try block, so an Exception
 * from the recorder never reaches the caller; the other callbacks are empty.
 */
package recorder;

import listeners.AdListener;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

public class ActivityTracker implements Application.ActivityLifecycleCallbacks, AdListener {

    public String activityName;

    public ActivityTracker(Context context) {
        // Casts the context to Activity, so any other Context throws ClassCastException here; the
        // name captured now is the one onActivityStopped records later.
        this.activityName = ((Activity) context).getLocalClassName();
    }

    // ✅ Called when activity created
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        try {
            // Records the created activity's own name, keyed by the recorder's current frame
            // count; it is ignored unless the recorder is active.
            RecorderController.recordActivity(activity.getLocalClassName());
        } catch (Exception e) {

        }
    }
    // ✅ Called when activity becomes visible
    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    // ✅ Called when activity is no longer visible
    @Override
    public void onActivityStopped(Activity activity) {
        try {
            // Records the name captured in the constructor, not the name of the stopped activity,
            // so every stop event logs that same name.
            RecorderController.recordActivity(activityName);
        } catch (Exception e) {

        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    // ✅ Called when activity destroyed
    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {
    }

    @Override
    public void onBackKey(Object obj) {
        try {
            RecorderController.recordBackKey();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Object data) {
    }

    @Override
    public void onPause(Object obj) {
    }

    @Override
    public void onResume(Object obj) {
    }
    @Override
    public void onExit(Object obj) {
        try {
            // When recording is active, stopRecording also unregisters this tracker from the
            // application's lifecycle callbacks, so no activity events arrive after exit.
            RecorderController.stopRecording();
        } catch (Exception e) {
        }
    }

    @Override
    public void onFocusChanged(boolean hasFocus, String reason) {
        try {
            // The focus bookkeeping in recordFocusChange runs before its isActive check, so focus
            // timing is tracked even when recording is inactive.
            RecorderController.recordFocusChange(hasFocus, reason);
        } catch (Exception e) {
        }
    }
}
