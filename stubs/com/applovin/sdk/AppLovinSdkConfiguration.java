// Stand-in for com.applovin.sdk.AppLovinSdkConfiguration (applovin-sdk, served only as an AAR): the
// configuration the SDK reports once initialized.
package com.applovin.sdk;

public interface AppLovinSdkConfiguration {
}
