/*
 * Static wrapper over Firebase Analytics and Firebase Messaging. init stores a FirebaseAnalytics
 * instance in the shared analytics field, and fetchAppInstanceId, logEvent, setAnalyticsEnabled
 * and setUserProperty all call through that field, so init must run before any of them. The two
 * messaging methods fetch FirebaseMessaging.getInstance() on each call and do not use the stored
 * field.
 */
package app.firebase;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;

public abstract class Analytics {

	/**
	 * Null until init runs; each analytics call below dereferences it.
	 */
	public static FirebaseAnalytics analytics;
	
	/*
	 * Initialize Firebase Analytics
	 * */
	public static void init(Context context) {
        analytics = FirebaseAnalytics.getInstance(context);
	}
	
	/*
	 * Get app instance Id
	 * */
	public static void fetchAppInstanceId(OnSuccessListener onSuccessListener, OnFailureListener onFailureListener){
		// Asynchronous: the listeners are attached to the returned Task and fire later, on success
		// or on failure.
		analytics.getAppInstanceId().addOnSuccessListener(onSuccessListener).addOnFailureListener(onFailureListener);
	}
	
	/*
	 * Enable / Disable Firebase Messaging
	 * */
	public static void setMessagingAutoInit(boolean state){
		// Any exception from getting the messaging instance or setting the flag is printed and
		// swallowed, so the caller gets no signal either way.
		try {
			FirebaseMessaging.getInstance();
			FirebaseMessaging.getInstance().setAutoInitEnabled(state);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * Add a listener for the messaging token
	 * */
	public static void addTokenListener(OnCompleteListener onCompleteListener){
		// Not wrapped in try/catch like setMessagingAutoInit, so exceptions here reach the caller;
		// the listener fires when the token Task completes.
		FirebaseMessaging.getInstance().getToken().addOnCompleteListener(onCompleteListener);
	}
	
	/*
	 * Log event to firebase analytics
	 * */
	public static void logEvent(String name, Bundle bundle) {
		analytics.logEvent(name, bundle);
	}
	
	/*
	 * Enable/Disable Analytics
	 * */
	public static boolean setAnalyticsEnabled(boolean state) {
		// Returns the value it applied, so the result always equals the argument.
		if(state == true) {
			analytics.setAnalyticsCollectionEnabled(true);
			return true;
		} else {
			analytics.setAnalyticsCollectionEnabled(false);
			return false;
		}
	}
	
	/*
	 * Set User properties
	 * */
	public static void setUserProperty(String name, String value) {
		analytics.setUserProperty(name, value);
	}
}
