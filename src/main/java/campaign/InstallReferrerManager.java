/*
 * Reads the install referrer once per initialize call and folds it into a persisted campaign
 * string. initialize discards the singleton, restores campaignReferrer from preferences, replaces
 * the single-thread executor and connects, and the listener callbacks hand their work to that
 * executor. When setup finishes with an OK code, the referrer is read, merged with an IR_ prefix
 * by appendCampaignValue and logged by sendAttribution. A disconnect ends the connection and
 * retries while the static retry count stays above zero. InitTracker is told of the start and of
 * the final result, and initDone marks completion.
 */
package campaign;

import app.analytics2.Analytics;
import app.common.KeyValueMap;
import app.common.PrefsStore;

import android.content.Context;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.taltavik.riextensions.GameContext;
import com.taltavik.riextensions.InitTracker;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class InstallReferrerManager {
    public InstallReferrerClient client;
    /**
     * Stored '&'-joined referrer entries. NA means nothing has been recorded yet.
     */
    public String campaignReferrer = "NA";

    /**
     * Static, so every instance shares it. The constructor sets it to 1, so after initialize one
     * reconnection is tried on disconnect.
     */
    public static int retryCount = 2;
    public static boolean setupSucceeded = false;
    public static ExecutorService executor;
    public boolean initDone = false;

    public static InstallReferrerManager instance;

    public InstallReferrerManager() {
        retryCount = 1;
        setupSucceeded = false;
        initDone = false;
    }

    public static InstallReferrerManager getInstance() {
        if (instance == null) instance = new InstallReferrerManager();
        return instance;
    }

    public static void initialize() {
        // Clearing the instance first makes getInstance build a fresh object, which resets
        // retryCount, setupSucceeded and initDone.
        instance = null;
        getInstance().campaignReferrer = PrefsStore.getString("campaignReferrer", "NA");

        try {
            // Stops any executor left from an earlier initialize, interrupting its running tasks,
            // before the new connection's callbacks use the new one.
            if(executor!=null) executor.shutdownNow();
            executor = Executors.newSingleThreadExecutor();
            getInstance().connect();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public final void connect() {
        InitTracker.onModuleStart("InstallReferrer.init");
        // GameContext.activity must already be set, because it is used as the Context for the
        // client.
        client = InstallReferrerClient.newBuilder((Context) GameContext.activity).build();
        startConnection();

    }

    public final void startConnection() {
        try {
            client.startConnection(createStateListener());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public String getCampaignReferrer(){
        return campaignReferrer;
    }

    public final InstallReferrerStateListener createStateListener() {

        return new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerServiceDisconnected() {

                try {
                    // The work runs on the single-thread executor rather than the callback thread,
                    // so callbacks are handled one at a time in arrival order.
                    getExecutor().execute(new Runnable() {
                        @Override
                        public void run() {

                            try {
                                getReferrerClient(InstallReferrerManager.this).endConnection();
                                // Example: with retryCount 1, the first disconnect drops the count
                                // to 0 and reconnects. A second disconnect reports failure unless
                                // a setup already succeeded, and then sets initDone.
                                if (getRetryCount() > 0) {
                                    decrementRetryCount();
                                    retryConnection(InstallReferrerManager.this);
                                } else {
                                    if (!isSetupSucceeded()) {
                                        InitTracker.onModuleComplete("InstallReferrer.init", InitTracker.status.failed);
                                    }
                                    initDone = true;
                                }
                            }catch (Exception e){
                                InitTracker.onModuleComplete("InstallReferrer.init", InitTracker.status.failed);
                                e.printStackTrace();
                            }
                        }
                    });
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onInstallReferrerSetupFinished(final int responseCode) {

                try {
                    getExecutor().execute(new Runnable() {
                        @Override
                        public void run() {

                            try {
                                // Any other response code skips the read but still reaches the
                                // success report below. Only an exception in this block reports
                                // failure.
                                if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {

                                    try {
                                        readReferrerOf(InstallReferrerManager.this);
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }
                                getReferrerClient(InstallReferrerManager.this).endConnection();
                                InitTracker.onModuleComplete("InstallReferrer.init", InitTracker.status.success);
                                setSetupSucceeded(true);
                                initDone = true;
                            }catch (Exception e){
                                InitTracker.onModuleComplete("InstallReferrer.init", InitTracker.status.failed);
                                e.printStackTrace();
                            }
                        }
                    });
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        };
    }

    public final void readInstallReferrer() {

        try {
            ReferrerDetails response = client.getInstallReferrer();
            String referer = response.getInstallReferrer();
            // A null referrer skips the merge but is still sent to analytics as the attribution
            // value.
            if (referer != null) appendCampaignValue(referer, "IR_");
            sendAttribution(referer, response.getReferrerClickTimestampSeconds(), response.getInstallBeginTimestampSeconds(), response.getReferrerClickTimestampServerSeconds(), response.getInstallBeginTimestampServerSeconds(), response.getInstallVersion(), response.getGooglePlayInstantParam());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public final void sendAttribution(String referer, long referrerClickTimestampSeconds, long installBeginTimestampSeconds, long referrerClickTimestampServerSeconds, long installBeginTimestampServerSeconds, String installVersion, boolean googlePlayInstantParam) {
        KeyValueMap params = new KeyValueMap();
        params.put("attribution", referer);
        params.put("referrer_click_timestamp_seconds", referrerClickTimestampSeconds);
        params.put("install_begin_timestamp_seconds", installBeginTimestampSeconds);
        params.put("referrer_click_timestamp_server_seconds", referrerClickTimestampServerSeconds);
        params.put("install_begin_timestamp_server_seconds", installBeginTimestampServerSeconds);
        params.put("install_version", installVersion);
        params.put("google_play_instant", googlePlayInstantParam);
        // install_timestamp is added only when GameContext has a value for it.
        String installTimestamp = GameContext.installTimestamp;
        if (installTimestamp != null) {
            params.put("install_timestamp", installTimestamp);
        }
        Analytics.logEvent("ir_attribution_success", params, false);
    }

    // Prefixes each referrer entry and appends the ones not stored yet to the saved campaign referrer.
    public void appendCampaignValue(String referrerValue, String prefix){
        System.out.println("INSTALL REFERER: writeToCampaignValue"+referrerValue+"  "+prefix+"  "+campaignReferrer);
        if(referrerValue==null) return;

        // Commas are treated like '&', so either one separates entries.
        referrerValue = referrerValue.replace(",", "&");

        if(!referrerValue.equals("")) {
            String temp = "";
            String[] split = referrerValue.split("&");
            for(int i=0; i<split.length; i++){
                // An entry whose prefixed text already occurs in the stored string is skipped. The
                // check is a substring match.
                if(campaignReferrer.contains(prefix+split[i])) continue;

                temp+=prefix+split[i];
                if(i<split.length-1) temp+="&";
            }
            // Drops the separator left when the last entry was skipped. Example: parts a, b, c
            // with IR_c already stored give IR_a&IR_b.
            if(temp.endsWith("&")) temp = temp.substring(0, temp.length()-1);
            referrerValue = temp;
        }

        // Example: starting from NA, the referrer x=1,y=2 becomes IR_x=1&IR_y=2 and is stored as
        // is. A second identical call leaves an empty value, which every string contains, so
        // nothing changes.
        if(campaignReferrer!=null && !campaignReferrer.equals("NA")) {
            if (!campaignReferrer.contains(referrerValue)) {
                campaignReferrer += "&" + referrerValue;
                PrefsStore.putString("campaignReferrer", campaignReferrer);
            }
        }else{
            // An empty referrer while the value is NA stores an empty string here, so later merges
            // take the branch above.
            campaignReferrer = referrerValue;
            PrefsStore.putString("campaignReferrer", referrerValue);
        }
    }



    public static InstallReferrerClient getReferrerClient(InstallReferrerManager installReferrerManager) {
        return installReferrerManager.client;
    }

    public static boolean isSetupSucceeded() {
        return setupSucceeded;
    }

    public static boolean setSetupSucceeded(boolean ok) {
        setupSucceeded = ok;
        return setupSucceeded;
    }

    public static ExecutorService getExecutor() {
        return executor;
    }

    public static int getRetryCount() {
        return retryCount;
    }
    public static int decrementRetryCount() {
        // Post-decrement, so it returns the count before it was lowered.
        return retryCount--;
    }

    public static void retryConnection(InstallReferrerManager installReferrerManager) {
        installReferrerManager.startConnection();
    }
    public static void readReferrerOf(InstallReferrerManager installReferrerManager) {
        installReferrerManager.readInstallReferrer();
    }
}
