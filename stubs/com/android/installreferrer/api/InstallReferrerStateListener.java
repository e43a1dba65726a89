// Stand-in for com.android.installreferrer.api.InstallReferrerStateListener (installreferrer,
// served only as an AAR).
package com.android.installreferrer.api;

public interface InstallReferrerStateListener {
    void onInstallReferrerSetupFinished(int responseCode);

    void onInstallReferrerServiceDisconnected();
}
