// Stand-in for com.google.android.gms.ads.initialization.InitializationStatus (play-services-ads,
// served only as an AAR): the state of the SDK's adapters once initialization completes.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
