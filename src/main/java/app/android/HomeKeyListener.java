/*
 * Listens for system-dialog-close broadcasts and turns their reason extra into home or recent-apps
 * callbacks. setCallback must come before register, since setCallback creates the receiver that
 * register attaches, and without it register does nothing. The static lastPressedAction is cleared
 * on each register and records the last recognised reason for other code to read.
 */
package app.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

import com.tornelor.fast.utils.SdkHelper;

public class HomeKeyListener {

    public static String lastPressedAction = "";
    public Context context;
    public IntentFilter filter;
    public HomeKeyCallback callback;
    public HomeKeyReceiver receiver;

    public HomeKeyListener(Context context)
    {
        this.context = context;
        // Only this action is filtered, and onReceive checks it again before reading the reason.
        filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    }

    public static HomeKeyCallback getCallback(HomeKeyListener _this){
        return _this.callback;
    }

    public void setCallback(HomeKeyCallback callback)
    {
        this.callback = callback;
        // Each call replaces the receiver with a new one, and unregister removes only the current
        // one.
        receiver = new HomeKeyReceiver();
    }

    public void register()
    {
        if(receiver != null)
        {
            lastPressedAction = "";

            // From API level 26 on, the receiver is registered as exported so that system
            // broadcasts reach it. Older versions register through SdkHelper.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
            }
            else
                SdkHelper.registerReceiver(context, receiver, filter);
        }
    }

    public void unregister()
    {
        // Throwable is caught, so unregistering a receiver that was never registered only prints
        // the exception.
        try{
            if(receiver != null)
                context.unregisterReceiver(receiver);
        }
        catch (Throwable e) {
            e.printStackTrace();
        }
    }


    public class HomeKeyReceiver extends BroadcastReceiver
    {
        /**
         * The extra's key and the reason values compared against it. Only the home-key and
         * recent-apps reasons lead to callbacks.
         */
        public final String SYSTEM_DIALOG_REASON_KEY = "reason";
        public final String SYSTEM_DIALOG_REASON_GLOBAL_ACTIONS = "globalactions";
        public final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";
        public final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            if(action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS))
            {
                String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);

                // Broadcasts that carry no reason are ignored.
                if(reason != null)
                {
                    Log.e("hg", "action:" + action + ",reason:" + reason);

                    // The callback is read through the outer instance at each use. When it is
                    // null, the reason is logged and lastPressedAction stays unchanged.
                    if(getCallback(HomeKeyListener.this) != null)
                    {
                        if(reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY))
                        {
                            // Set before the callback runs, so the callback already sees the new
                            // value.
                            lastPressedAction ="HomePressed";
                            //Home button pressed
                            getCallback(HomeKeyListener.this).onHomePressed();
                        }
                        else if(reason.equals(SYSTEM_DIALOG_REASON_RECENT_APPS))
                        {
                            //Recent apps button pressed
                            lastPressedAction = "recentAppPressed";
                            getCallback(HomeKeyListener.this).onRecentAppsPressed();
                        }
                    }//if over
                }
            }
        }//onReceive over
    }//HomeKeyReceiver class over...




}//HomeKeyListener class over...
