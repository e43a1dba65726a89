/*
 * Sets up the ad SDKs behind the shared ads service and maps provider keys to the ad classes that
 * serve them. Every method here except registerAdProviders first asks the session manager whether
 * the session is restricted, and returns at once if it is. initialize resets the SDK helpers, the
 * server-side ad state and each ad and video ad class. initOptionalSdks starts the Unity helper on
 * its own. setGdprConsent hands the user's choice to the Unity Ads SDK.
 */
package app.device;

import android.content.Context;

import com.taltavik.riextensions.GameContext;
import com.taltavik.riextensions.admanager.implementations.AdmobAd;
import com.taltavik.riextensions.admanager.implementations.AdmobVideoAd;
import com.taltavik.riextensions.admanager.implementations.AppLovinAd;
import com.taltavik.riextensions.admanager.implementations.AppLovinVideoAd;
import com.taltavik.riextensions.admanager.implementations.FacebookAd;
import com.taltavik.riextensions.admanager.implementations.FacebookVideoAd;
import com.taltavik.riextensions.admanager.implementations.ServersideAd;
import com.taltavik.riextensions.admanager.implementations.UnityAd;
import com.taltavik.riextensions.admanager.implementations.UnityVideoAd;
import com.taltavik.riextensions.admanager.implementations.utils.AdmobInitHelper;
import com.taltavik.riextensions.admanager.implementations.utils.AudienceNetworkInitializeHelper;
import com.taltavik.riextensions.admanager.implementations.utils.UnityInitHelper;
import com.unity3d.ads.metadata.MetaData;

import app.common.KeyValueMap;
import services.AdsService;

public class AdsInitializer extends AdsService {
    @Override
    public void initialize() {
        if (GameContext.sessionManager.isRestricted()) return;

        // Reset order runs helpers and server-side state first, then the ad classes, then the
        // video ad classes.
        AdmobInitHelper.reset();
        AppLovinVideoAd.resetState();
        AudienceNetworkInitializeHelper.prepare();
        ServersideAd.resetState();

        AdmobAd.resetState();
        UnityAd.resetState();
        FacebookAd.resetAds();

        AdmobVideoAd.resetState();
        UnityVideoAd.resetState();
        FacebookVideoAd.resetAds();
    }

    @Override
    public void initOptionalSdks() {
        if (!GameContext.sessionManager.isRestricted()) {
            UnityInitHelper.init();
        }
    }

    @Override
    public void registerAdProviders(boolean hasFb, KeyValueMap registry) {
        // Facebook and AppLovin keys are added only when hasFb is true. When it is false, a
        // facebook key left from an earlier call is removed, but applovin and applovinVideo keys
        // are not touched.
        if (hasFb) {
            registry.put("facebook", FacebookAd.class);
            registry.put("applovin", AppLovinAd.class);
            registry.put("applovinVideo", AppLovinVideoAd.class);
        } else if (registry.containsKey("facebook")) {
            registry.remove("facebook");
        }

        // Unity, AdMob and server-side providers are registered whatever hasFb is.
        registry.put("unity", UnityAd.class);
        registry.put("admob", AdmobAd.class);
        registry.put("serverside", ServersideAd.class);

        // facebookVideo follows the same rule as facebook: added with hasFb, otherwise removed if
        // present.
        if (hasFb) {
            registry.put("facebookVideo", FacebookVideoAd.class);
        } else if (registry.containsKey("facebookVideo")) {
            registry.remove("facebookVideo");
        }

        registry.put("unityVideo", UnityVideoAd.class);
        registry.put("admobVideo", AdmobVideoAd.class);
    }

    @Override
    public void setGdprConsent(boolean accepted) {
        if (GameContext.sessionManager.isRestricted()) return;

        // Consent travels through Unity Ads metadata under the gdpr.consent key and takes effect
        // on commit. The GameContext activity serves as the Context.
        MetaData consent = new MetaData((Context) GameContext.activity);
        consent.set("gdpr.consent", accepted);
        consent.commit();
    }
}
