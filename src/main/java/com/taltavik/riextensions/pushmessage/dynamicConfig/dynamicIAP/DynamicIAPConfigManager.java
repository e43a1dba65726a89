/*
 * Loads in-app purchase and subscription offers from JSON configs, picks between the incoming
 * config and a persisted copy by comparing their signatures, and turns each entry into a product
 * object kept in a shared map. init resets the static state and calls registerListener, which
 * reconciles and loads the subscription first and then the IAP products. IAP products are priced
 * through IapManager on a worker thread and filtered by purchase, launch-count and expiry rules.
 * Each available offer goes to the inherited listener, and its spots are recorded so that
 * onSpotChanged can show it again later. The same worker then places Spine background and
 * shop-palette files under the config directory and finally sets configReady.
 */
package com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP;

import spine.SkeletonFiles;
import spine.SpineSkinData;

import app.util.Logger;
import app.common.PrefsStore;
import app.util.Utility2;

import app.common.KeyValueMap;

import com.taltavik.riextensions.CountFormatter;
import com.taltavik.riextensions.admanager.promoanims.PromoAnimationManager;
import com.taltavik.riextensions.pushmessage.dynamicConfig.DynamicConfigManager;

import iap2.IapManager;
import iap2.ProductInfo;
import iap2.PurchaseRecord;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import app.core2.GameController;

import app.iap.SubscriptionProduct;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


public class DynamicIAPConfigManager extends DynamicConfigManager {
    /**
     * Singleton. init discards it and creates a new one, so any reference taken before an init
     * call is stale afterwards.
     */
    public static DynamicIAPConfigManager instance;

    /**
     * When true, item name, price and currency come from the fixed values "TEST", "0.99" and "$"
     * rather than from IapManager's product data.
     */
    public static boolean evaluateSynchronously = false;
    public static JSONObject iapConfig;
    public static JSONObject subscriptionConfig;

    public static ArrayList pendingList;
    public static String pendingKey = "";

    public static boolean hasDownloadError = false;
    /**
     * Maps each product id to its DynamicIAPProduct. loadSubscription also stores the subscription
     * product here under the key "subscription". Entries are removed once they are recorded as
     * purchased or fully shown.
     */
    public static KeyValueMap productMap;
    /**
     * Maps a variant key to its JSONArray of products. "default" holds the base list, so a
     * campaign id of "default" selects the unmodified products.
     */
    public static KeyValueMap variantProductMap;

    /**
     * Holds background spines whose JSON key is not an integer, keyed by that JSON key. Spines
     * with numeric keys go into spineDataList in iteration order.
     */
    public static KeyValueMap spineDataMap;
    public static ArrayList spineDataList;

    /**
     * Stays "not_set" unless the tracking params name a campaign that matches a loaded variant.
     */
    public static String campaignId = "not_set";
    public SkeletonFiles shopPalleteSpine;
    /**
     * Shared by all products and reset only by init, so at most one launch-count decrement happens
     * per init, whichever product reaches it first.
     */
    public static boolean launchCountDecremented = false;
    public static String configDirectory = null;
    public static boolean isLoaded = false;
    /**
     * Set to true only after the IAP evaluation path has run, including the spine file loading on
     * the worker thread.
     */
    public static boolean configReady = false;

    /**
     * Decides whether an offer can be shown, and may persist state changes along the way. Checks
     * run in order: purchased gives false; scrolling gives true; a positive launch count that has
     * not expired gives true; an expired offer with last chance gives true once; an expired offer
     * without it gives false; any other case gives false. Any exception thrown inside is printed
     * and the method returns true.
     */
    public static boolean isAvailable(DynamicIAPProduct productInfo) {
        try {
            if(productInfo.state == DynamicIAPProduct.State.PURCHASED) return false;
            if(productInfo.displayType == DynamicIAPProduct.DisplayType.SCROLLING) return true;
            JSONObject productJoson = productInfo.config;
            //check for launch count
            int launchCount = productInfo.maximumLaunchCount;
            // Worked example: maximumLaunchCount 3 with remainingTime 10 writes 2 to both the JSON
            // and the field, then returns true. A second qualifying call in the same run still
            // returns true but does not decrement.
            if(launchCount > 0 && productInfo.remainingTime >= 0) {
                //decrement launch count is offer is valid
                if(!launchCountDecremented) {
                    launchCountDecremented = true;
                    productJoson.put("maximum_launch_count", --launchCount);
                    productInfo.maximumLaunchCount = launchCount;
                    // Only IAP-type products are persisted here. For other types the changed count
                    // stays in memory only.
                    if(productInfo.productType == DynamicIAPProduct.Type.IAP) {
                        saveIapConfig();
                    }
                }
                return true;
            }
            //  check for time expiry
            if(productInfo.remainingTime < 0 && productInfo.lastChance) {
                //last _chance
                String trackKey = "Dynamic_" + productInfo.packId + "_timeExpired";
                Utility2.putExtensionString(trackKey, "true");
                // Writes last_chance as the string "false" into the JSON config, so after
                // saveIapConfig the extra showing is not granted again when the config is reloaded
                // from the cache.
                productJoson.put("last_chance", "false");
                if(productInfo.productType == DynamicIAPProduct.Type.IAP) {
                    saveIapConfig();
                }
                return true;
            } else if(productInfo.remainingTime < 0) {
                //time is exceeded, record the expiry
                String trackKey = "Dynamic_" + productInfo.packId + "_timeExpired";
                Utility2.putExtensionString(trackKey, "true");
                return false;
            }

            // Reached when the launch count is zero or less and the time has not run out.
            GameController.flushAnalytics();
            return false;
        } catch(Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    public String getStoragePath() {
        // Null until init has resolved the directory.
        return configDirectory;
    }

    public static DynamicIAPConfigManager getInstance() {
        if(instance == null) {
            instance = new DynamicIAPConfigManager();
        }
        return instance;
    }

    /**
     * Clears the static state from any earlier run, builds a fresh singleton, stores both configs
     * and resolves the storage directory. The spot-to-pack map params must exist before
     * registerListener runs, because loading products registers their spots in it.
     */
    public static void init(JSONObject mIapConfig, JSONObject mSubscriptionConfig) {
        configReady = false;
        hasDownloadError = false;
        log("init called");
        campaignId = "not_set";
        instance = null;
        launchCountDecremented = false;
        productMap = new KeyValueMap();
        variantProductMap = new KeyValueMap();
        pendingList = new ArrayList<String>();
        pendingKey = null;
        iapConfig = null;
        configDirectory = null;
        isLoaded = false;
        instance = getInstance();
        iapConfig = mIapConfig;
        subscriptionConfig = mSubscriptionConfig;
        configDirectory = getDirPath("dynamiciap");
        log("Received directory path");
        instance.params = new KeyValueMap();
        // Does the whole load synchronously up to the point where IAP pricing is handed to a
        // worker thread.
        instance.registerListener();
    }

    public static void saveIapConfig() {
        // Serialises the whole current IAP config, including any launch-count or last_chance
        // edits, under the same key that loadIapConfig reads on the next start.
        Utility2.putExtensionString("iap_dynamic_config", iapConfig.toString());
    }
    public static void saveSubscriptionConfig() {
        // The getInstance call creates the singleton if none exists yet.
        DynamicIAPConfigManager newObj = getInstance();
        Utility2.putExtensionString("sub_dynamic_config", subscriptionConfig.toString());
    }

    /**
     * Skips products that isAvailable rejects. When the call does not come from a spot, or the
     * product has no spot tags, it applies the pop-up state and notifies the listener with false.
     * Otherwise it first adds the pack id to params for every tagged spot, so onSpotChanged can
     * find it later.
     */
    public void evaluateProduct(DynamicIAPProduct product, boolean fromSpot) {
        log("evaluateConditions");
        if(!isAvailable(product)) {
            log("expired");
            return;
        }
        if(!fromSpot || product.spotTags == null) {
            if(product != null) {
                applyPopUpState(product);
            }
            notifyListener(product);
            return;
        }
        log("evaluateConditions 11");
        registerSpots(product.spotTags, product.packId);
        log("evaluateConditions spots");

        applyPopUpState(product);
        // Unlike notifyListener, this call is not wrapped in a try, so a listener exception goes
        // to the caller. Its flag is always true here, because spotTags was checked non-null
        // above.
        listener.onProductAvailable(product, product.spotTags != null);
        log(  "dynamicConfigListener ");
    }

    /**
     * Swallows and prints listener exceptions, so one failing listener call does not stop the
     * evaluation loops that call this.
     */
    public static void notifyListener(DynamicIAPProduct productInfo) {
        try {
            listener.onProductAvailable(productInfo, false);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Runs the same sequence as the asynchronous branch of evaluateIapProducts, but with fixed
     * item info. It starts its own thread, so its caller returns before products are evaluated.
     */
    public final void evaluateTestProducts(final String productIDs[], final ArrayList comboList,final ArrayList scrollingList) {

        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    log("Evaluate IAP Products getProductInfo");

                    String req = "TEST";

                    for(int i = 0; productIDs != null && i < productIDs.length; i++) {
                        // Splitting "TEST" on "@" gives a single part, so the item name is always
                        // "TEST".
                        String[] names = req.split("@");
                        String name = names[0];
                        JSONObject priceJson = DynamicConfigManager.subPackParams;

                        // Relies on every id in productIDs having been put into productMap by
                        // loadIapProducts. A missing id throws, and the outer catch then ends the
                        // whole run, including spine loading.
                        DynamicIAPProduct offerInfo = (DynamicIAPProduct) productMap.get(productIDs[i]);

                        KeyValueMap eventParams = new KeyValueMap();
                        eventParams.put("iap_item_name", name);
                        eventParams.put("iap_item_price", "0.99");
                        eventParams.put("iap_item_currency", "$");
                        offerInfo.loadItemInfo(eventParams);
                        evaluateProduct(offerInfo, true);
                    }
                    evaluateIapList(scrollingList);
                    evaluateProducts(comboList);

                    // The config is saved before the spine loads, so JSON changes made during
                    // evaluation are persisted even if file placement later fails.
                    Utility2.putExtensionString("iap_dynamic_config", iapConfig.toString());

                    try {
                        loadBackgroundSpines(iapConfig.getJSONObject("backgroundSpine"));
                    } catch(JSONException e) {
                        hasDownloadError = true;
                        e.printStackTrace();
                    }

                    try {
                        loadShopPalleteSpine(iapConfig.getJSONObject("shopPalleteSpine"));
                    } catch(JSONException e) {
                        hasDownloadError = true;
                        e.printStackTrace();
                    }
                } catch(Exception e) {
                    log("evaluate IAP Products exception");
                    e.printStackTrace();
                }
            }
        }).start();
    }
    /**
     * Plain products are priced here. Scrolling and combo lists follow, then the IAP config is
     * persisted, the spine files are placed and configReady is set.
     */
    public final void evaluateIapProducts(final String productIDs[], final ArrayList comboList,final ArrayList scrollingList) {
        if(evaluateSynchronously) {
            evaluateTestProducts(productIDs, comboList, scrollingList);
            // In this branch configReady is set as soon as evaluateTestProducts returns, which
            // happens once its thread has started.
            configReady = true;
        } else {

            new Thread(new Runnable() {
                @Override
                public void run() {

                    try {
                        log("Evaluate IAP Products getProductInfo");

                        // The loop matches productsInfo[i] to productIDs[i], so it depends on
                        // results coming back in request order.
                        ProductInfo[] productsInfo = IapManager.queryProducts(productIDs);
                        log("IAP Products Info " + (productsInfo != null));

                        int index = 0;

                        for(int i = 0; productsInfo != null && i < productsInfo.length; i++) {
                            try {
                                // Name extraction: "Gems (Game)@x" splits to "Gems (Game)".
                                // indexOf("(") is 5, so the name becomes "(Game)". Without a
                                // parenthesis the whole first part is kept.
                                String[] names = productsInfo[i].buildKey().split("@");
                                index = names[0].indexOf("(");
                                String name = names[0];
                                if(index >= 0) {
                                    name = names[0].substring(index);
                                }
                                String price = CountFormatter.formatCount(productsInfo[i].lastUpdated);
                                String currency = productsInfo[i].currencyCode;
                                PurchaseRecord purchaseInfo = productsInfo[i].purchases;

                                DynamicIAPProduct offerInfo = (DynamicIAPProduct) productMap.get(productIDs[i]);

                                // A purchased offer is dropped only while
                                // DynamicConfigManager.enabled is false and the product does not
                                // keep itself after purchase. Its "Dynamic_<id>" flag is persisted
                                // and it leaves productMap.
                                if(!DynamicConfigManager.enabled && purchaseInfo != null && !offerInfo.keepAfterPurchase) {
                                    log("removing product because already purchased");
                                    String key = "Dynamic_" + productsInfo[i].productId;
                                    Utility2.putExtensionString(key, "true");
                                    productMap.remove(productsInfo[i].productId);
                                } else {
                                    KeyValueMap eventParams = new KeyValueMap();
                                    eventParams.put("iap_item_name", name);
                                    eventParams.put("iap_item_price", price);
                                    eventParams.put("iap_item_currency", currency);
                                    offerInfo.loadItemInfo(eventParams);
                                    evaluateProduct(offerInfo, true);
                                }
                            } catch(Exception e) {
                                e.printStackTrace();
                            }
                        }
                        evaluateIapList(scrollingList);
                        evaluateProducts(comboList);

                        Utility2.putExtensionString("iap_dynamic_config", iapConfig.toString());
                    } catch(Exception e) {
                        log("evaluate IAP Products exception");
                        e.printStackTrace();
                    }

                    // These loads sit outside the main try, so they still run, and configReady
                    // still becomes true, even when pricing or list evaluation threw.
                    try {
                        loadBackgroundSpines(iapConfig.getJSONObject("backgroundSpine"));
                    } catch(JSONException e) {
                        hasDownloadError = true;
                        e.printStackTrace();
                    }

                    try {
                        loadShopPalleteSpine(iapConfig.getJSONObject("shopPalleteSpine"));
                    } catch(JSONException e) {
                        hasDownloadError = true;
                        e.printStackTrace();
                    }
                    configReady = true;
                }
            }).start();
        }
    }
    /**
     * Fills item info for each product from fixed values and evaluates it as coming from a spot.
     */
    public final void evaluateTestList(ArrayList products) {

            String[] productIDs = new String[products.size()];

            for(int i = 0; i < productIDs.length; i++) {
                productIDs[i] = ((DynamicIAPProduct) products.get(i)).packId;
            }

            IapManager.queryProducts(productIDs);

            for(int j = 0; j < products.size(); j++) {
                String req = "TEST";
                String[] names = req.split("@");
                String name = names[0];
                String price =  "0.99";
                String currency = "$";

                KeyValueMap eventParams = new KeyValueMap();
                eventParams.put("iap_item_name", name);
                eventParams.put("iap_item_price", price);
                eventParams.put("iap_item_currency", currency);
                ((DynamicIAPProduct) products.get(j)).loadItemInfo(eventParams);
                evaluateProduct((DynamicIAPProduct) products.get(j), true);

            }

    }
    /**
     * Runs on the calling thread, which is the worker thread when reached from
     * evaluateIapProducts. productsInfo must have at least one entry per product, in the same
     * order.
     */
    public final void evaluateIapList(ArrayList products) {
        if(evaluateSynchronously) {
            evaluateTestList(products);
        } else {

            int index;
            String[] productIDs = new String[products.size()];

            for(int i = 0; i < productIDs.length; i++) {
                productIDs[i] = ((DynamicIAPProduct) products.get(i)).packId;
            }

            ProductInfo[] productsInfo = IapManager.queryProducts(productIDs);

            for(int j = 0; j < products.size(); j++) {

                String[] names = productsInfo[j].buildKey().split("@");
                index = names[0].indexOf("(");
                String name = names[0];
                if(index >= 0) {
                    name = names[0].substring(index);
                }
                String price = CountFormatter.formatCount(productsInfo[j].lastUpdated);
                String currency = productsInfo[j].currencyCode;
                PurchaseRecord purchaseInfo = productsInfo[j].purchases;
                // While DynamicConfigManager.enabled is false, an owned consumable is consumed
                // through IapManager so it can be bought again. An owned non-consumable is marked
                // active instead. Either way the product is still evaluated below.
                if(!DynamicConfigManager.enabled && purchaseInfo != null) {
                    if(((DynamicIAPProduct) products.get(j)).consumable) {
                        IapManager.consumePurchase(purchaseInfo);
                    } else {
                        ((DynamicIAPProduct) products.get(j)).active = true;
                    }
                }

                KeyValueMap eventParams = new KeyValueMap();
                eventParams.put("iap_item_name", name);
                eventParams.put("iap_item_price", price);
                eventParams.put("iap_item_currency", currency);
                ((DynamicIAPProduct) products.get(j)).loadItemInfo(eventParams);
                evaluateProduct((DynamicIAPProduct) products.get(j), true);

            }

        }
    }
    /**
     * Combo products refresh their SKUs first. A product whose SKUs have all been shown gets its
     * "Dynamic_<packId>" flag persisted and leaves productMap, yet it is still passed to
     * evaluateProduct afterwards.
     */
    public final void evaluateProducts(ArrayList products) {

        for(int i = 0; i < products.size(); i++) {
            DynamicIAPProduct product = (DynamicIAPProduct) products.get(i);
            product.refreshSkus();

            if(product.allSkusShown()) {
                log("removing product because already purchased");
                String key = "Dynamic_" + product.packId;
                Utility2.putExtensionString(key, "true");
                productMap.remove(product.packId);
            }
            evaluateProduct(product, true);
        }
    }
    /**
     * With subscriptions disabled, the product is removed from productMap and never evaluated.
     * Otherwise it is evaluated and the subscription config is persisted.
     */
    public final void evaluateSubProduct(String productID) {
        log("evaluate Sub Products");

        try {
            DynamicIAPProduct offerInfo = (DynamicIAPProduct) productMap.get(productID);
            if(!SubscriptionProduct.subscriptionEnabled){
                productMap.remove(productID);
                return;
            }
            evaluateProduct(offerInfo, true);
            Utility2.putExtensionString("sub_dynamic_config", subscriptionConfig.toString());

        } catch(Exception e) {
            log("evaluate IAP Products exception");
            e.printStackTrace();
        }
    }

    /**
     * Builds the product list, optionally replaced by a campaign variant, and sorts entries into
     * non-IAP types, scrolling, combo and plain IAP lists.
     */
    public final void loadIapProducts() {
        if(iapConfig == null ) {
            return;
        }
        if(!iapConfig.has("iap_product"))return;
        try {
            JSONArray products = iapConfig.getJSONArray("iap_product");
            try {
                // getJSONObject throws JSONException when "variants" is missing. The inner catch
                // then keeps products as the base list, so configs without variants load normally.
                if(iapConfig.getJSONObject("variants") != null) {
                    JSONObject variants = iapConfig.getJSONObject("variants");
                    variantProductMap.put("default", products);
                    Iterator iterator = variants.keys();
                    while(iterator.hasNext()) {
                        String variantkey = (String) iterator.next();
                        JSONObject variant = variants.getJSONObject(variantkey);
                        JSONArray variantProducts = variant.getJSONArray("iap_product");
                        // fill in the keys a variant product leaves out from the default product at the same index
                        for(int index = 0; index < variantProducts.length(); index++) {
                            // Merge example: base {a:1, b:2} and variant {b:5} give {b:5, a:1}.
                            // The variant's own values win and missing keys come from the base.
                            // The variant array is changed in place, so a later config save
                            // includes the merged keys.
                            JSONObject productParent = products.getJSONObject(index);
                            if(productParent == null)break;
                            JSONObject productChild = variantProducts.getJSONObject(index);
                            if(productChild == null)break;
                            Iterator productParentIterator = productParent.keys();
                            while(productParentIterator.hasNext()) {
                                String productKey = (String) productParentIterator.next();
                                if(productChild.has(productKey))continue;
                                productChild.put(productKey, productParent.get(productKey));
                            }
                            Logger.log(productChild+"");
                        }
                        variantProductMap.put(variantkey,variantProducts);
                    }
                    Logger.log("DONE");

                    // The campaign id must match a key of variantProductMap. An unknown id leaves
                    // the base products and campaignId unchanged.
                    KeyValueMap params = Utility2.buildTrackingParams(true);
                    if(params.containsKey("iap_campaign_id")) {
                        JSONArray overrideProducts = (JSONArray) variantProductMap.get(params.get("iap_campaign_id"));
                        if(overrideProducts != null) {
                            campaignId = (String) params.get("iap_campaign_id");
                            products = overrideProducts;
                        }
                    }
                }
            } catch(Exception e) {
                e.printStackTrace();
            }
            ArrayList packIdlist = new ArrayList<String>();
            ArrayList comboList = new ArrayList<>();
            ArrayList scrollList = new ArrayList<>();
            for(int i = 0; i < products.length(); i++) {
                JSONObject product = products.getJSONObject(i);
                String key = product.getString("iap_product_id");
                DynamicIAPProduct productObj = new DynamicIAPProduct(product, key);
                productMap.put(key, productObj);
                // A product without "type" counts as IAP. A non-IAP type is evaluated at once, on
                // this thread, without store pricing.
                if(product.has("type") && !product.getString("type").equalsIgnoreCase("iap")) {
                    DynamicIAPProduct productInfo = (DynamicIAPProduct) productMap.get(key);
                    evaluateProduct(productInfo, true);
                } else {
                    if(productObj.displayType == DynamicIAPProduct.DisplayType.SCROLLING) {
                        scrollList.add(productObj);
                    } else if(productObj.displayType == DynamicIAPProduct.DisplayType.COMBO) {
                        comboList.add(productObj);
                    } else {
                        packIdlist.add(key);
                    }

                }
            }
            String[] productIDs = new String[packIdlist.size()];
            for(int i = 0; i < productIDs.length; i++) {
                productIDs[i] = (String) packIdlist.get(i);
            }
            // Returns right away in the asynchronous case. Pricing and spine loading continue on
            // the worker thread.
            evaluateIapProducts(productIDs, comboList, scrollList);
        } catch(JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Does nothing for a missing or empty subscription config. Otherwise it registers the
     * subscription under the fixed key "subscription" with the SUBSCRIPTION display type before
     * evaluating it.
     */
    public final void loadSubscription() {
        if(subscriptionConfig == null) {
            return;
        }
        if(subscriptionConfig.length() == 0) {
            return;
        }
        productMap.put("subscription", new SubscriptionProduct(subscriptionConfig, "subscription"));
        ((DynamicIAPProduct) productMap.get("subscription")).displayType = DynamicIAPProduct.DisplayType.SUBSCRIPTION;
        evaluateSubProduct("subscription");
    }
    /**
     * Rebuilds both background spine collections from scratch, then places each entry's files and
     * records where its skeleton files will live. A JSON error while reading an entry's key or
     * value ends the loop with break.
     */
    public final void loadBackgroundSpines(JSONObject backgroundJson) {
        spineDataList = new ArrayList<SpineSkinData>();
        spineDataMap = new KeyValueMap();
        Iterator iterator = backgroundJson.keys();
        while(iterator.hasNext()) {
            String key;
            JSONObject data;
            SpineSkinData skinData;
            try {
                key = (String) iterator.next();

                data = (JSONObject) backgroundJson.get(key);

                skinData = new SpineSkinData();
            } catch(JSONException e) {
                hasDownloadError = true;
                e.printStackTrace();
                break;
            }
            // A non-numeric key such as "shop" gets index -1 and is later stored in spineDataMap
            // under "shop". A key such as "2" gets index 2 and is appended to spineDataList.
            try {
                skinData.index = Integer.parseInt(key);
            } catch(Exception e) {
                skinData.index = -1;
                e.printStackTrace();
            }

            // a broken entry is skipped, the remaining ones are still loaded
            try {
                if(data.has("import_scale"))
                    skinData.scale = Float.parseFloat(data.getString("import_scale"));
                JSONArray files = data.getJSONArray("files");
                String shopAssetIdentifier = "";
                for(int i = 0; i < files.length(); i++) {
                    String file = files.getString(i);
                    // Without a usable shopAssetId, each file path needs at least one "/", because
                    // the parent folder name becomes the asset folder.
                    // "assets/spines/bg1/skeleton.png" gives folder "bg1" and target
                    // <configDirectory>/backgroundSpine/bg1/skeleton.png.
                    String[] pathParts = file.split("/");

                    String filename = pathParts[pathParts.length - 1];
                    if(data.has("shopAssetId"))
                        shopAssetIdentifier = data.getString("shopAssetId");

                    // Once the folder is taken from the first file's parent, the value is no
                    // longer empty, so later files of the same entry reuse that folder.
                    if(shopAssetIdentifier == null || shopAssetIdentifier.equals("") || shopAssetIdentifier.equals("null")) {
                        shopAssetIdentifier = pathParts[pathParts.length - 2];
                    }
                    String destPath = configDirectory + "/backgroundSpine/"
                            + shopAssetIdentifier
                            + "/" + filename;

                    // A path that resolves outside backgroundSpine, for example through "..",
                    // stops the whole method rather than only this entry.
                    if(!isInsideDirectory(configDirectory + "/backgroundSpine", destPath)) {
                        hasDownloadError = true;
                        log("Invalid file path " + file);
                        return;
                    }

                    File destinationFile = new File(destPath);
                    // Files already on disk are not fetched again, and skipFileCopy skips copying
                    // for every file.
                    if(DynamicIAPProduct.skipFileCopy || destinationFile.exists())
                        continue;
                    // Paths starting with "assets/" are copied from bundled assets. Anything else
                    // is downloaded. A failure sets hasDownloadError and returns, leaving the
                    // entries not yet processed unloaded.
                    if(file.startsWith("assets/")) {
                        if(!Utility2.copyAssetToFile(file, destPath)) {
                            hasDownloadError = true;
                            log("Failed to copy file " + file);
                            return;
                        }
                    } else if(!Utility2.downloadFile(file, destPath)) {
                        hasDownloadError = true;
                        log("Failed to download file " + file);
                        return;
                    }
                }
                if(data.has("animations")) {
                    JSONArray animsArray = data.getJSONArray("animations");
                    skinData.animationNames = new String[animsArray.length()];
                    for(int index = 0; index < animsArray.length(); index++) {
                        skinData.animationNames[index] = animsArray.getString(index);
                    }
                }

                // The four file references always use the fixed names skeleton.atlas, .png, .json
                // and .skel, so the placed files must carry these names to be found.
                skinData.atlasFile = new File((configDirectory + "/backgroundSpine/" + shopAssetIdentifier + "/skeleton.atlas"));
                skinData.pngFile = new File(configDirectory + "/backgroundSpine/" + shopAssetIdentifier + "/skeleton.png");
                skinData.jsonFile = new File(configDirectory + "/backgroundSpine/" + shopAssetIdentifier + "/skeleton.json");
                skinData.binaryFile = new File(configDirectory + "/backgroundSpine/" + shopAssetIdentifier + "/skeleton.skel");
                if(skinData.index == -1)
                    spineDataMap.put(key, skinData);
                else
                    spineDataList.add(skinData);
            } catch(JSONException e) {
                hasDownloadError = true;
                e.printStackTrace();
            }
        }
    }


    /**
     * Places the shop palette's Spine files under lantaRelPalleteSpine and points shopPalleteSpine
     * at them. The asset folder is always the first file's parent directory, because this config
     * has no shopAssetId. On any failure the method returns with a fresh SkeletonFiles whose file
     * fields are not set.
     */
    public final void loadShopPalleteSpine(JSONObject spine) {
        shopPalleteSpine = new SkeletonFiles();
        try {
            JSONArray files = spine.getJSONArray("files");
            String shopAssetIdentifier = "";
            for(int i = 0; i < files.length(); i++) {
                String file = files.getString(i);
                String[] pathParts = file.split("/");

                String filename = pathParts[pathParts.length - 1];
                if(shopAssetIdentifier == null || shopAssetIdentifier.equals("") || shopAssetIdentifier.equals("null")) {
                    shopAssetIdentifier = pathParts[pathParts.length - 2];
                }
                String destPath = configDirectory + "/lantaRelPalleteSpine/"
                        + shopAssetIdentifier
                        + "/" + filename;
                if(!isInsideDirectory(configDirectory + "/lantaRelPalleteSpine", destPath)) {
                    hasDownloadError = true;
                    log("Invalid file path " + file);
                    return;
                }
                File destinationFile = new File(destPath);
                if(DynamicIAPProduct.skipFileCopy || destinationFile.exists()) continue;
                if(file.startsWith("assets/")) {
                    if(!Utility2.copyAssetToFile(file, destPath)) {
                        hasDownloadError = true;
                        log("Failed to copy file " + file);
                        return;
                    }
                } else if(!Utility2.downloadFile(file, destPath)) {
                    hasDownloadError = true;
                    log("Failed to download file " + file);
                    return;
                }
            }
            shopPalleteSpine.atlasFile = new File((configDirectory + "/lantaRelPalleteSpine/" + shopAssetIdentifier + "/skeleton.atlas"));
            shopPalleteSpine.pngFile = new File(configDirectory + "/lantaRelPalleteSpine/" + shopAssetIdentifier + "/skeleton.png");
            shopPalleteSpine.jsonFile = new File(configDirectory + "/lantaRelPalleteSpine/" + shopAssetIdentifier + "/skeleton.json");
            shopPalleteSpine.skelFile = new File(configDirectory + "/lantaRelPalleteSpine/" + shopAssetIdentifier + "/skeleton.skel");
        } catch(JSONException e) {
            hasDownloadError = true;
            e.printStackTrace();
        }
    }

    public static void log(String str) {
        Logger.log("<<Dynamic_IAP>> " + str);
    }

    /**
     * Canonical paths resolve ".." and links before comparing. Adding the separator stops a
     * sibling such as ".../backgroundSpine2" from matching the base ".../backgroundSpine". The
     * base itself also fails, and any IOException counts as outside.
     */
    private static boolean isInsideDirectory(String baseDir, String path) {
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch(IOException e) {
            return false;
        }
    }

    /**
     * The order matters. Each load*Config call decides between cached and incoming JSON before the
     * matching load* call builds products from it, and the subscription is loaded before the IAP
     * products. The manager registry is cleared before this instance is added, so it ends up the
     * only registered manager.
     */
    public final void registerListener() {
        try {
            log("instance added as listner");
            if(listener != null) {
                try {
                    listener.onConfigUpdated();
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
            managers.clear();
            DynamicConfigManager.addManager(instance);
            loadSubscriptionConfig();
            loadSubscription();
            loadIapConfig();
            loadIapProducts();
        } catch(Exception e) {
            log("Exception: instance added as listner");

            e.printStackTrace();
        }

    }

    /**
     * params maps a spot name to the pack ids registered for it by registerSpots. Products are
     * evaluated with fromSpot false, so they go straight to the pop-up state and the listener
     * without registering again.
     */
    @Override
    public void onSpotChanged(String pSpot) {
        if(pSpot == null) return;
        log("evaluateSpot");
        if(params.containsKey(pSpot)) {
            log(" inside evaluateSpot");
            ArrayList<String> offers = (ArrayList<String>) params.get(pSpot);
            for(String offerPackID : offers) {
                log(" inside productID");
                DynamicIAPProduct offerInfo = (DynamicIAPProduct) productMap.get(offerPackID);
                if(offerInfo == null) continue;
                if(offerInfo.hasSpot(pSpot)) {
                    evaluateProduct(offerInfo, false);
                }
            }
        }
    }

    /**
     * With an incoming signed config: a differing signature, or useIapTestFile, clears the cached
     * directory and key and saves the incoming config. A matching signature keeps the cached copy,
     * including whatever saveIapConfig wrote into it. An unsigned incoming config is kept but not
     * saved. With no incoming config, the cache is used.
     */
    public final void loadIapConfig() {
        JSONObject cachedConfig = null;
        String cached = Utility2.getExtensionString("iap_dynamic_config", null);
        if(cached != null) {
            try {
                cachedConfig = new JSONObject(cached);
            } catch(Exception e) {
                e.printStackTrace();
            }
        }

        if(iapConfig != null && iapConfig.has("signature")) {
            try {

                // If the cached copy has no signature, getString throws, the catch keeps the
                // incoming config, and nothing is saved or cleared.
                if(cachedConfig != null) {

                    if(DynamicConfigManager.useIapTestFile || !cachedConfig.getString("signature").equalsIgnoreCase(iapConfig.getString("signature"))) {
                        clearIapCache(cachedConfig);
                        saveIapConfig();
                    } else {
                        iapConfig = cachedConfig; // dont update config if it is already same
                    }

                } else {
                    saveIapConfig();
                }
            } catch(JSONException e) {
                e.printStackTrace();
            }
        } else if(iapConfig == null && cachedConfig != null) {
            iapConfig = cachedConfig;
        }
    }

    /**
     * Removes both the stored files under the directory from PromoAnimationManager and the
     * persisted config string, so the next load starts with no cache.
     */
    public final void clearIapCache(JSONObject cachedConfig) {
        File dir = new File(PromoAnimationManager.getDirectory("dynamiciap"));
        Utility2.deleteRecursively(dir);

        Utility2.removeExtensionKey("iap_dynamic_config");
    }

    public final void loadSubscriptionConfig() {
        JSONObject cachedConfig = null;
        String cached = Utility2.getExtensionString("sub_dynamic_config", null);
        if(cached != null) {
            try {
                cachedConfig = new JSONObject(cached);
            } catch(Exception e) {
                e.printStackTrace();
            }
        }

        if(subscriptionConfig != null && subscriptionConfig.has("signature")) {
            try {

                if(cachedConfig != null) {

                    // An unsigned cached copy is treated as out of date and replaced, so getString
                    // below is reached only when the cached copy has a signature.
                    if(!cachedConfig.has("signature") && subscriptionConfig.has("signature")) {
                        clearSubscriptionCache(cachedConfig);
                        saveSubscriptionConfig();
                    } else if(!cachedConfig.getString("signature").equalsIgnoreCase(subscriptionConfig.getString("signature"))) {
                        clearSubscriptionCache(cachedConfig);
                        saveSubscriptionConfig();
                    } else {
                        subscriptionConfig = cachedConfig;
                    }

                } else {
                    saveSubscriptionConfig();
                }
            } catch(JSONException e) {
                e.printStackTrace();
            }
        } else if(subscriptionConfig == null && cachedConfig != null) {
            subscriptionConfig = cachedConfig;
        }
    }

    public final void clearSubscriptionCache(JSONObject cachedConfig) {
        File dir = new File(getDirPath("subdynamiciap"));
        Utility2.deleteRecursively(dir);
        Utility2.removeExtensionKey("sub_dynamic_config");
    }

    /**
     * Each map value is a String[] of spot names. For each spot, the pack id is added to that
     * spot's list in params unless it is already there, compared case-insensitively. Example:
     * adding "PackA" to spot "shop" holding ["packa"] changes nothing, and an unknown spot "home"
     * gets a new list ["PackA"].
     */
    public void registerSpots(KeyValueMap spots, String packID) {

        for(Object values : spots.values()) {
            if(values == null) continue;
            String[] spotnames = (String[]) values;
            for(String spot : spotnames) {
                if(spot == null) continue;
                if(params.containsKey(spot)) {
                    ArrayList map = (ArrayList) params.get(spot);
                    boolean found = false;
                    for(Object o : map) {
                        if(((String) o).equalsIgnoreCase(packID)) {
                            found = true;
                            break;
                        }
                    }
                    if(!found) {
                        map.add(packID);
                    }
                } else {
                    ArrayList packList = new ArrayList();
                    packList.add(packID);
                    params.put(spot, packList);
                }
            }
        }
    }

    /**
     * Does nothing when currentSpot is -1 or the product has no spot configs. Otherwise the config
     * for the current spot must exist, since its fields are read directly.
     */
    public final void applyPopUpState(DynamicIAPProduct productInfo) {
        int currentSpot = DynamicConfigManager.currentSpot;
        if(currentSpot == -1) return;
        KeyValueMap spotTimeline = productInfo.spotConfigs;
        if(spotTimeline != null) {
            DynamicIAPProduct.SpotConfig config = (DynamicIAPProduct.SpotConfig) spotTimeline.get(currentSpot);
            if(config.recurringPopup) {
                config.spotName = "SHOWING";
                productInfo.state = DynamicIAPProduct.State.SHOWING;
            }
            // One-shot trigger: the stored flag shows the product once and is then removed, while
            // recurringPopup shows it every time.
            if(PrefsStore.getString("popUpOnNextShow" + productInfo.packId, "false").equals("true")) {
                config.spotName = "SHOWING";
                productInfo.state = DynamicIAPProduct.State.SHOWING;
                PrefsStore.remove("popUpOnNextShow" + productInfo.packId);
            }
        }
    }
}
