/*
 * Decides from remote config and the install referrer whether to start the attribution SDK through
 * GameContext.logger, then starts it with a conversion listener. restart() rebuilds the
 * single-thread executor and the singleton, then runs initialize() on the calling thread. Both the
 * enabled and the disabled path report the campaign referrer. If the current referrer differs from
 * the stored one, they queue an executor job that clears saved client values and asks for a server
 * refetch. Callers can block in awaitCampaignAttribution until a listener callback or
 * handleCampaignReferrer sets attributionReceived. isEnabled also sets the AppsFlyerEvents flag
 * and filter lists.
 */
package app.analytics;

import android.content.Context;
import android.util.Log;

import app.config.AppInitConfig;
import app.common.KeyValueMap;
import app.common.PrefsStore;
import app.util.Utility2;

import campaign.InstallReferrerManager;
import tracking.AttributionObserver;

import app.analytics2.Analytics;

import com.taltavik.riextensions.GameContext;
import com.taltavik.riextensions.InitTracker;
import com.taltavik.riextensions.R;

import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppsFlyerManager {
    /**
     * Created lazily by getInstance; restart sets it to null so the next call builds a fresh
     * object with every flag reset.
     */
    public static AppsFlyerManager instance;
    /**
     * Created only in restart, so the campaign-change jobs queued by the listener or
     * handleCampaignReferrer need restart to have run first.
     */
    public static ExecutorService executor;
    /**
     * Read from preferences at initialize, then replaced by the logger's device id when one is
     * returned.
     */
    public static String appsFlyerId = "";
    public boolean initialized;
    public final boolean testMode;
    /**
     * Set true only when initialize reaches its last step without an exception; isInitialized and
     * startTracking depend on it.
     */
    public boolean analyticsEnabled = false;
    public String installTimestamp = null;
    /**
     * Set by both conversion callbacks and by handleCampaignReferrer; awaitCampaignAttribution
     * polls it.
     */
    public boolean attributionReceived = false;
    public long trackingStartTime=0L;
    public String pendingCampaign=null;

    /**
     * Filled by loadAttributionKeys and replaced by an empty set in clearState.
     */
    public static HashSet attributionKeys = new java.util.HashSet();
    public AppsFlyerManager() {
        testMode = false;
    }

    public static String getAppsFlyerId(){
        return appsFlyerId;
    }

    public static AppsFlyerManager getInstance() {
        if (instance == null) {
            instance = new AppsFlyerManager();
        }
        return instance;
    }

    /**
     * shutdownNow interrupts any running campaign job and drops queued ones before the new
     * executor replaces it. Because initialize runs on the calling thread, this call can block
     * while isEnabled waits for the install referrer.
     */
    public static void restart(){
        try {
            if(executor != null) {
                executor.shutdownNow();
            }
            executor = Executors.newSingleThreadExecutor();
        }catch (Exception e){
                try {
                    e.printStackTrace();
                }catch (Exception e1){
                    e1.printStackTrace();
                    return;
                }

        }


        try {
            instance = null;
            AppsFlyerEvents.stopTracking();
            Log.d("AppsFlyerManager" , "Called on normal Thread ");
            AppsFlyerManager.getInstance().initialize();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void clearState(){
        attributionKeys = new java.util.HashSet();
        appsFlyerId = "";
    }

    /**
     * Each entry is read in its own try, so one bad element is skipped without stopping the rest;
     * duplicates collapse in the set.
     */
    public static void loadAttributionKeys(JSONArray attributionKeysJsonArray){
        for (int i = 0; i < attributionKeysJsonArray.length(); i++) {
            try {
                attributionKeys.add(attributionKeysJsonArray.getString(i));
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Polls every 100 ms until the install referrer is done or the budget runs out. A timeout of
     * 250 sleeps three times: 150, 50, then -50 breaks, about 300 ms in total. A timeout of zero
     * or less still sleeps once.
     */
    public static void awaitRemoteAttribution() throws InterruptedException {
        int timeout = AppInitConfig.instance().getInstallReferrerTimeout();
        while (!InstallReferrerManager.getInstance().initDone) {
            Thread.sleep(100);
            timeout = timeout - 100;
            if (timeout <= 0) {
                break;
            }
        }
    }
    /**
     * Returns the SDK decision and, as a side effect, sets AppsFlyerEvents.enabled and adds its
     * filters. The early dev-key return skips those side effects.
     */
    public final boolean isEnabled(){

        boolean isEnabled = false;

        try {
            Context context = (Context) GameContext.activity;

            // A dev key left as "default" means AppsFlyer is not configured.
            if (context.getString(R.string.appsflyer_dev_key).equalsIgnoreCase("default")) {
                Log.d("AppsFlyerManager" , "No dev key ");
                return false;
            }

            JSONObject configJson = AppInitConfig.instance().getRawConfig();

            if (configJson != null && configJson.has("enableAppflyer") && !configJson.isNull("enableAppflyer")) {
                isEnabled = configJson.getBoolean("enableAppflyer");

                Log.d("AppsFlyerManager" , "Flag status "+isEnabled);

                if (isEnabled) {
                    // Waiting is needed only when referrer keys are configured, because matching
                    // reads the campaign referrer that the install referrer supplies.
                    boolean isReferrerAttributesToBeConsidered = configJson.has("attributionKeysToConsiderForAFlyer") || configJson.has("attributionKeysToExcludeForAFlyer");
                    if (isReferrerAttributesToBeConsidered) {
                        InitTracker.onModuleStart("IR.waitForAttribution");
                        awaitRemoteAttribution();
                        InitTracker.onModuleComplete("IR.waitForAttribution", InitTracker.status.success);
                    }

                    // Starts true, so an enabled flag without an include list turns the SDK on
                    // unless an exclude key matches.
                    boolean foundMatchedReferrer = true;

                    try {

                        // we will enable appsFlyer if we have the same attribute in attributionKeysToConsiderForAflyer .
                        if (configJson.has("attributionKeysToConsiderForAFlyer")) {
                            JSONArray attributeConsiderArray = configJson.getJSONArray("attributionKeysToConsiderForAFlyer");
                            foundMatchedReferrer = false;
                            for (int i = 0; i < attributeConsiderArray.length(); i++) {
                                // Matching is by substring, and "all" matches any referrer; with
                                // list [fb] the referrer "fb_ads" matches.
                                if (attributeConsiderArray.getString(i).equals("all") || InstallReferrerManager.getInstance().getCampaignReferrer().contains(attributeConsiderArray.getString(i))) {
                                    foundMatchedReferrer = true;
                                    break;
                                }
                            }
                        }

                    } catch(Exception e){
                        e.printStackTrace();
                    }

                    try {

                        //we will disable appsFlyer if we have the same attribute user is referred from .
                        if (configJson.has("attributionKeysToExcludeForAFlyer")) {
                            JSONArray attributeConsiderArray = configJson.getJSONArray("attributionKeysToExcludeForAFlyer");
                            for (int i = 0; i < attributeConsiderArray.length(); i++) {
                                if (InstallReferrerManager.getInstance().getCampaignReferrer().contains(attributeConsiderArray.getString(i))) {
                                    foundMatchedReferrer = false;
                                    break;
                                }
                            }
                        }

                    } catch (Exception e){
                        e.printStackTrace();
                    }

                        isEnabled = foundMatchedReferrer;

                }
            } else
            {
                isEnabled = false;
            }

            // below code tells us if events are exluded etc.
            if(configJson.has("enableAppsFlyerAnalytics")){
                 AppsFlyerEvents.enabled = configJson.getBoolean("enableAppsFlyerAnalytics");
            } else {
                AppsFlyerEvents.enabled = false;
            }

            // Filters are only added, never cleared, so repeated calls accumulate names. A failure
            // here still returns the isEnabled value already computed.
            if(configJson.has("event_filter") && !configJson.isNull("event_filter")){

                JSONObject event_filter = configJson.getJSONObject("event_filter");

                if(event_filter.has("includedEvents") && !event_filter.isNull("includedEvents")) {

                    JSONArray includedEvents = event_filter.getJSONArray("includedEvents");

                    for (int i = 0; i < includedEvents.length(); i++) {
                        AppsFlyerEvents.addIncludedEvent(includedEvents.getString(i));
                    }
                }

                if(event_filter.has("excludedEvents") && !event_filter.isNull("excludedEvents")) {
                    JSONArray excludedEvents = event_filter.getJSONArray("excludedEvents");

                    for (int i =0; i<excludedEvents.length(); i++){
                        AppsFlyerEvents.addExcludedEvent(excludedEvents.getString(i));
                    }
                }
            }
        } catch (Exception e){
            Log.d("AppsFlyerManager" , "isEnabled Exception ");
        }

        return isEnabled;
    }

    /**
     * Sent through Analytics whether or not the SDK is running; install_timestamp is added only
     * when GameContext has one.
     */
    public final void reportCampaign() {
        try{
            KeyValueMap params = new KeyValueMap();
            params.put("campaign", InstallReferrerManager.getInstance().getCampaignReferrer());
            String timestamp = GameContext.installTimestamp;
            if (timestamp != null) {
                params.put("install_timestamp", timestamp);
            }
            Analytics.logEvent("campaign_referrer", params, false);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public final void initialize() {
        Log.d("AppsFlyerManager" , "AppsFlyer initialize ");

            try {
                appsFlyerId = PrefsStore.getString("appsFlyerID", PrefsStore.getString("appsFlyerID", ""));

                InitTracker.onModuleStart("AppsFlyerManager.init");
                // The two disabled paths still wait for the install referrer, so
                // handleCampaignReferrer sees a resolved campaign and reports it without the SDK.
                if (!isEnabled()) {
                    awaitRemoteAttribution();
                    InitTracker.onModuleComplete("AppsFlyerManager.init", InitTracker.status.disabled);
                    handleCampaignReferrer();
                    initialized = false;
                    return;
                }

                if (GameContext.sessionManager.isTrackingBlocked()) {
                    awaitRemoteAttribution();
                    InitTracker.onModuleComplete("AppsFlyerManager.init", InitTracker.status.disabled);
                    handleCampaignReferrer();
                    initialized = false;
                    return;
                }

                // Set before SDK setup, so an exception below leaves initialized true while
                // analyticsEnabled stays false and isInitialized reports false.
                initialized = true;
                Log.d("AppsFlyerManager" , "AppsFlyer is Enabled ");
                Context context = (Context) GameContext.activity;
                    String applicationKey = context.getString(R.string.appsflyer_dev_key);

                AttributionObserver conversionListener = new AttributionObserver() {

                    // A campaign of "init" counts as unresolved and schedules nothing. A campaign
                    // equal to the stored "campaignReferrer" preference also schedules nothing;
                    // only a change triggers the background refetch.
                    public void onConversionDataSuccess(Map<String,Object> data){

                        InitTracker.onModuleStart("AF.waitForAttribution");
                        attributionReceived = true;

                        reportCampaign();

                    try{


                        Log.d("AppsFlyerManager" , "AppsFlyer onConversionDataSuccess called ");

                        String finalCampaign = GameContext.getCampaignReferrer();

                        if (finalCampaign.equals("init")) {
                            return;
                        }

                        String lastCampaign = PrefsStore.getString("campaignReferrer", "NA");

                        if (finalCampaign.equals(lastCampaign)) {
                            return;
                        }
                        executor.execute(new Runnable() {
                            @Override
                            public void run() {
                                try {

                                    Utility2.removePrefKey("_remote_config_","campaignReferrer_clientsave");
                                    Utility2.removePrefKey("_remote_config_","afly_ri_campaign_attribution_clientsave");

                                    GameContext.setCampaignReferrer(lastCampaign);
                                    GameContext.refetchServerFeedback("delayedAttribution");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        }catch (Exception e){
                        e.printStackTrace();
                       }
                    }

                    // The failure path still sets attributionReceived, so awaitCampaignAttribution
                    // stops waiting instead of running to its timeout.
                    public void onConversionDataFail(String err){
                        reportCampaign();
                        InitTracker.onModuleComplete("AF.waitForAttribution", InitTracker.status.disabled);
                        attributionReceived = true;
                    }

                    public void onAppOpenAttribution(Map<String, String> data) {

                    }

                    public void onAttributionFailure(String error) {

                    }
                };

                // Order matters: the SDK is set up first, then the user id is attached, then the
                // device id is read from the running SDK.
                GameContext.logger.init(applicationKey,conversionListener,context);

                GameContext.logger.setCustomerUserId(context, Utility2.getUuid());

                String appsFlyerIdNew = GameContext.logger.getDeviceId(context);
                // A null id keeps the value loaded from preferences, and only a real id is written
                // back.
                if (appsFlyerIdNew != null) {
                    appsFlyerId = appsFlyerIdNew;
                    PrefsStore.putString("appsFlyerID", appsFlyerId);
                }

                   // Call startTracking if analyticsEnabled is set to true.
                   analyticsEnabled = true;
                   startTracking();

            } catch (Exception e) {

            }
    }

    /**
     * Returns analyticsEnabled, not initialized, so it is true only after the whole of initialize
     * succeeded; AppsFlyerEvents.trackEventIfAllowed relies on this.
     */
    public boolean isInitialized() {
        return analyticsEnabled;
    }

    /**
     * Does the same work as the success callback for the paths where the SDK never starts: it
     * marks attribution as received, reports the campaign and schedules the refetch only on a
     * changed campaign.
     */
    public void handleCampaignReferrer() {
        attributionReceived = true;
        reportCampaign();
        try {
            String finalCampaign = GameContext.getCampaignReferrer();

            if (finalCampaign.equals("init")) {
                return;
            }
            String lastCampaign = PrefsStore.getString("campaignReferrer", "NA");

            if (finalCampaign.equals(lastCampaign)) {
                return;
            }

            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {

                        Utility2.removePrefKey("_remote_config_", "campaignReferrer_clientsave");
                        Utility2.removePrefKey("_remote_config_", "afly_ri_campaign_attribution_clientsave");

                        GameContext.setCampaignReferrer(lastCampaign);
                        GameContext.refetchServerFeedback("delayedAttribution");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Does nothing until initialize has set analyticsEnabled; otherwise it starts the logger and
     * opens the AppsFlyerEvents gate.
     */
    public void startTracking(){
        if (analyticsEnabled){

            // Remember when tracking started.
            trackingStartTime = System.currentTimeMillis();
            GameContext.logger.start((Context) GameContext.activity);
            AppsFlyerEvents.startTracking();
            Log.d("AppsFlyerManager" , "Start Tracking ");
        }
    }

    /**
     * The wait is bounded by the configured timeout in 100 ms steps. An interrupt does not end the
     * loop, and the module is reported as a success even when the timeout expires.
     */
    public void awaitCampaignAttribution() {
        InitTracker.onModuleStart("AF.waitForAttribution");

        int timeout = AppInitConfig.instance().getAppsFlyerTimeout();

        while (!attributionReceived) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            timeout = timeout - 100;
            if (timeout <= 0) {
                break;
            }
        }
        InitTracker.onModuleComplete("AF.waitForAttribution", InitTracker.status.success);
    }
}
