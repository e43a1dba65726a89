/*
 * Static helpers that forward a Throwable or a log line to the FirebaseCrashlytics singleton,
 * which is fetched afresh on each call.
 */
package app.firebase;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public abstract class CrashReporter {

	/*
	 * log crash
	 * */
	public static void recordException(Throwable throwable) {
		FirebaseCrashlytics.getInstance().recordException(throwable);
	}
	
	/*
	 * log message
	 * */
	public static void logMessage(String message) {
		FirebaseCrashlytics.getInstance().log(message);
	}
}
