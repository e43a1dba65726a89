/*
 * Holds process-wide dynamic configuration for in-app purchase and subscription packs, and
 * provides an abstract base for managers that are told when the current spot changes. loadConfig
 * takes the iap parameters from a test file, a separate server request or the passed feedback, and
 * the sub_pack parameters from the feedback or a test file. It then hands both to
 * DynamicIAPConfigManager.init and copies save_data into extension storage. updateSpot maps a spot
 * number to a name and, on a change, notifies every registered manager on a new thread. All this
 * state is static and shared, and reset clears most of it.
 */
package com.taltavik.riextensions.pushmessage.dynamicConfig;

import iap2.PurchaseRecord;

import app.config.AppInitConfig;

import app.util.Logger;
import app.common.PrefsStore;
import app.util.Utility2;

import android.content.Context;

import com.badlogic.gdx.Gdx;
import com.taltavik.riextensions.GameContext;
import com.taltavik.riextensions.InitTracker;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicIAPConfigManager;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicIAPProduct;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;

import java.util.ArrayList;
import java.util.Iterator;

import app.core2.PlatformService2;

import org.json.JSONException;
import org.json.JSONObject;

import app.common.KeyValueMap;

public abstract class DynamicConfigManager {
    public static enum iapOnlyRequestStates {
        pending,
        finished;

        /**
         * Returns both constants in declaration order, as a new array on each call.
         */
        public static iapOnlyRequestStates[] getAllStates() {
            return new iapOnlyRequestStates[]{pending, finished};
        }
    }

    /**
     * Filled by addManager and replaced with a new empty list by reset; updateSpot notifies each
     * entry.
     */
    public static ArrayList<DynamicConfigManager> managers = new ArrayList<DynamicConfigManager>();
    /**
     * The last spot that notifications were sent for. A value of -1 makes the next updateSpot call
     * with any other spot count as a change.
     */
    public static int currentSpot = -1;
    public static String currentSpotName = "";
    public static boolean enabled = false;
    public static JSONObject iapParams;
    public static JSONObject subPackParams;
    public static DynamicConfigListener listener;
    public KeyValueMap params;
    /**
     * Read by loadConfig; when set, local test files replace the server data for the iap and sub
     * packs.
     */
    public static boolean useIapTestFile = false;
    public static boolean useSubIapTestFile = false;
    public String subDynamicIapDir;
    public static iapOnlyRequestStates iapOnlyRequestState;


    /**
     * For each product in DynamicIAPConfigManager.productMap, stores "true" under popUpOnNextShow
     * plus the product's packId when numberOfImp is a multiple of
     * RemoteConfigManager.subPopUpAfterAdImp. With a value of 3, for example, the flag is set at
     * 3, 6 and 9 but not at 7. Products are skipped while that value is -999 or the
     * dynamicSubPurchased pref is non-empty, and a value of 0 makes the modulo throw
     * ArithmeticException. Every product that is not skipped resets currentSpot to -1.
     */
    public static void updatePopUpFlags(int numberOfImp) {
        Object[] keys = DynamicIAPConfigManager.productMap.keys();
        for (int i = 0; i < keys.length; i++) {
            if (RemoteConfigManager.subPopUpAfterAdImp == -999) continue;
            if (!Utility2.getAppPrefs(true).getString("dynamicSubPurchased", "").equals("")) continue;
            DynamicIAPProduct product = (DynamicIAPProduct) DynamicIAPConfigManager.productMap.get(keys[i]);
            if (numberOfImp % RemoteConfigManager.subPopUpAfterAdImp == 0) {
                PrefsStore.putString("popUpOnNextShow" + product.packId, "true");
            }
            currentSpot = -1;
        }
    }

    public static void addManager(DynamicConfigManager manager) {
        managers.add(manager);
    }

    private static void log(String string) {
        Logger.log("<<DynamicConfigManager>> " + string);
    }

    public interface DynamicConfigListener {
        void onProductUpdated(DynamicIAPProduct product);

        void onIapPackLoaded(JSONObject jSONObject);

        void onProductAvailable(DynamicIAPProduct product, boolean z);

        boolean canShowProduct(DynamicIAPProduct product, PurchaseRecord subscription);

        void onProductEvent(DynamicIAPProduct product, String str);

        void onConfigUpdated();
    }

    /**
     * On desktop, the path is built from the libGDX local storage path, cut before its last
     * \assets; if that text is absent, substring throws. Otherwise it is the app-private directory
     * from getDir, which needs GameContext.activity to be a Context.
     */
    public static String getDirPath(String dirName) {
        if (PlatformService2.isDesktop()) {
            return Gdx.files.getLocalStoragePath().substring(0, Gdx.files.getLocalStoragePath().lastIndexOf("\\assets")) + "\\extensionAssetDir\\" + dirName;
        } else {
            return ((Context) GameContext.activity).getDir(dirName, 0).getPath();
        }
    }

    /**
     * enabled, currentSpotName and the test-file flags keep their values.
     */
    public static void reset() {
        currentSpot = -1;
        iapParams = null;
        subPackParams = null;
        listener = null;
        managers = new ArrayList<DynamicConfigManager>();
        iapOnlyRequestState = iapOnlyRequestStates.finished;
    }

    public static void process(JSONObject dynamicFeedback) {
        loadConfig(dynamicFeedback);
    }

    /**
     * Passes serverFeedback's iap_pack object to the listener, if one is set; any parse error is
     * printed and ignored.
     */
    public static void applyIapPack() {
        if (GameContext.serverFeedback.has("iap_pack")) {
            try {
                if (listener != null) listener.onIapPackLoaded(GameContext.serverFeedback.getJSONObject("iap_pack"));

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Method returns the name for the provided spot
     */
    public static String updateSpot(int spot) {

        // Any number outside 0 to 11 is looked up through PlatformService2. A null name resets
        // currentSpot, so the null is then sent to the managers and returned.
        switch (spot) {
            case 0:
                currentSpotName = "menu";
                break;
            case 1:
                currentSpotName = "level_select";
                break;
            case 2:
                currentSpotName = "character_select";
                break;
            case 3:
                currentSpotName = "level_loading";
                break;
            case 4:
                currentSpotName = "level_pause";
                break;
            case 5:
                currentSpotName = "level_complete";
                break;
            case 6:
                currentSpotName = "level_over";
                break;
            case 7:
                currentSpotName = "help";
                break;
            case 8:
                currentSpotName = "credits";
                break;
            case 9:
                currentSpotName = "gameplay";
                break;
            case 10:
                currentSpotName = "shop";
                break;
            case 11:
                currentSpotName = "save_me";
                break;
            default: {
                currentSpotName = PlatformService2.lookupString(spot);
                if (currentSpotName == null) {
                    currentSpot = -1;
                }
            }
        }
        // With no managers registered, currentSpot is not updated. Example: with currentSpot at
        // -1, updateSpot(10) sets it to 10 and calls onSpotChanged("shop") on a new thread, while
        // a second updateSpot(10) just returns "shop".
        if (currentSpot != spot) {
            if (managers.isEmpty()) return currentSpotName;
            log("onSpotChanged");
            currentSpot = spot;
            // The name is copied into a final local because the thread may run after a later call
            // has changed currentSpotName.
            final String spotName = currentSpotName;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    for (DynamicConfigManager manager : managers) {
                        manager.onSpotChanged(spotName);
                    }
                }
            }).start();
        }
        return currentSpotName;
    }

    /**
     * The iap source is iap_test.json when useIapTestFile is set. Otherwise it is a dedicated POST
     * to AppInitConfig.dynamicConfigUrl when useDynamicConfigOnlyRequest is on, or else
     * iap_pack.params from dynamicFeedback. Each static field is overwritten only when its source
     * provides a value, so earlier values carry over.
     */
    public static void loadConfig(JSONObject dynamicFeedback) {
        try {
            InitTracker.onModuleStart("DynamicConfig.Process");
            try {
                JSONObject obj = null;
                if (useIapTestFile) {
                    String jsonString = Utility2.readTextFile(true, "iap_test.json");
                    try {
                        obj = new JSONObject(jsonString);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    iapParams = obj.getJSONObject("iap");
                }
                if (obj == null) {
                    if (AppInitConfig.instance().useDynamicConfigOnlyRequest) {
                        KeyValueMap eventParams = Utility2.buildTrackingParams(true);
                        eventParams.put("DynamicConfigOnlyRequest", "true");
                        String response = Utility2.postToServer(AppInitConfig.dynamicConfigUrl, Utility2.encodeParams(eventParams), "POST");
                        Logger.log("getDynamicFeedback Server Response " + response);

                        JSONObject serverFeedback = new JSONObject(response);
                        if (serverFeedback.has("iap")) {
                            iapParams = serverFeedback.getJSONObject("iap");
                        }
                    } else if (dynamicFeedback != null) {
                        if (dynamicFeedback.has("iap_pack")) {
                            iapParams = dynamicFeedback.getJSONObject("iap_pack").getJSONObject("params");
                        }

                    }
                }

                if (dynamicFeedback != null) {
                    if (dynamicFeedback.has("sub_pack")) {
                        subPackParams = dynamicFeedback.getJSONObject("sub_pack").getJSONObject("params");
                    }
                }

            } catch (Exception any) {
                Logger.log("getDynamicFeedback Server Response exception");
                any.printStackTrace();
            }

            // sub_iap_test.json replaces subPackParams as a whole, not just its params entry.
            if (useSubIapTestFile) {
                String jsonString = Utility2.readTextFile(true, "sub_iap_test.json");
                try {
                    subPackParams = new JSONObject(jsonString);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // The tracker reports failed only when init throws, because saveDataToPrefs catches
            // its own errors and earlier errors are only logged.
            try {
                DynamicIAPConfigManager.init(iapParams, subPackParams);
                saveDataToPrefs();
                InitTracker.onModuleComplete("DynamicConfig.Process", InitTracker.status.success);

            } catch (Exception ex) {
                InitTracker.onModuleComplete("DynamicConfig.Process", InitTracker.status.failed);
                ex.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public abstract void onSpotChanged(String newSpotName);

    /**
     * Copies each key and its string value from iapParams.save_data into extension storage. A JSON
     * error stops the loop, and the values already written stay.
     */
    public static void saveDataToPrefs() {
        try {
            if (iapParams != null && iapParams.has("save_data")) {
                JSONObject saveData = iapParams.getJSONObject("save_data");
                Iterator key = saveData.keys();
                while (key.hasNext()) {
                    String currentKey = (String) key.next();
                    if (saveData.getString(currentKey) != null) {
                        Utility2.putExtensionString(currentKey, saveData.getString(currentKey));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void setListener(DynamicConfigListener l) {
        listener = l;
    }

    /**
     * Resolved once per instance through getDirPath and then reused from subDynamicIapDir.
     */
    public String getSubDynamicIapDir() {
        if (subDynamicIapDir == null) {
            subDynamicIapDir = getDirPath("subdynamiciap");
        }
        return subDynamicIapDir;
    }

}
