/*
 * Declares the contract for an analytics and ads backend: setup with a Context, banner display, ad
 * requests answered through an AdListener, device and user ids, and map-based events.
 */
package analytics3;

import android.content.Context;

import app.ads.AdListener;

import java.util.Map;

public interface AnalyticsTracker {

	// Initialize
	public void initialize(Context context);

	// AD
	public void showBanner(Context context, String id);

	public void requestAd(String id, AdListener callback, Context context);

	// User

	public String getDeviceId(Context context);

	public void setUserId(String id);


	// Events
	public void sendEvent(Context context, String id, Map map);

}
