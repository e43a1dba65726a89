/*
 * Turns one JSON offer definition into an in-app purchase product and runs its purchase flow. The
 * constructor fills the public fields in a fixed order: attributes, asset files, skeleton
 * placements, shop and LantaRel pallets, icon, per-screen spot data, then an optional follow-up
 * action. Display code reads those fields later. A purchase starts in performAction, which runs
 * doPurchase on one background thread shared by every product; doPurchase reports each step
 * through sendEvent and ends in onPurchaseSuccess, which consumes or stores the purchase and can
 * move state to PURCHASED. Combo offers keep several SKU entries in skuMap, and replaceSku,
 * allSkusShown, getOutputs and resolveSkuId look entries up there by product id or bounding box.
 */
package com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP;

import iap2.IapManager;
import iap2.IapRequest;
import iap2.PurchaseRecord;

import app.util.Utility2;

import app.common.KeyValueMap;

import listeners.AdListener;

import app.analytics2.Analytics;

import billing.PurchaseResponse;

import app.iap.ItemConfig;
import app.iap.ShopPallet;

import lantarel.LantaRelPallet;

import com.taltavik.riextensions.GameContext;
import com.taltavik.riextensions.pushmessage.dynamicConfig.DynamicConfigManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One configured offer. Most fields stay at their Java defaults unless the matching JSON key is
 * present, so consumers must allow for null strings, null maps and zero numbers.
 */
public class DynamicIAPProduct implements AdListener {

    public String assetId;
    public KeyValueMap storageValues = new KeyValueMap();
    public KeyValueMap placements = new KeyValueMap();
    /**
     * Keyed by spot index from spotIndex; it is created only when at least one enabled spotData
     * entry exists, so it may be null.
     */
    public KeyValueMap spotConfigs;
    /**
     * Per-spot icon position and scale, keyed by spot index; loadIcon replaces these maps and the
     * spotData block in the constructor adds to them.
     */
    public KeyValueMap spotX, spotY, spotScaleMap;
    /**
     * Milliseconds from construction time until expire_time; it is computed once and goes negative
     * if the expiry has already passed.
     */
    public long remainingTime;
    /**
     * autoImpression is sticky: sendEventWithParams sets it from the isAutoImpression extra and
     * clears it only after a DISMISS event.
     */
    public boolean active, consumable, keepAfterPurchase, autoImpression = false;
    public int delay, maximumLaunchCount, minimumLaunchCount, showAfterLevel, unlockLevel;

    /**
     * itemName starts empty so sendEventWithParams always has a packName value before loadItemInfo
     * runs.
     */
    public String packId, itemName = "", itemPrice, itemCurrency, conditionId;
    /**
     * importScale is reset to 1 on each loadAttributes call; baseScale is overwritten by the
     * required icon scale in loadIcon.
     */
    public float importScale, baseScale = 1, iconImportScale = 1;
    public File skeletonAtlasFile, skeletonPngFile, skeletonJsonFile, skeletonSkelFile;
    public File buttonSkeletonAtlasFile, buttonSkeletonPngFile, buttonSkeletonJsonFile, buttonSkeletonSkelFile, iconFile;
    public File skelAuxFile, atlasAuxFile, pngAuxFile, jsonAuxFile;
    public String iconTimeBone;
    public ShopPallet shopPallet;
    /**
     * Raw set of Integer levels parsed from a comma-separated string; it is always created, and
     * stays empty when the key is absent.
     */
    public HashSet autoPopUpLevels;
    public LantaRelPallet lantaRelPallet;
    public String animation,actionUrl;
    public String[] buttonStates;
    public String displayName = "";
    public String displayNameBone;
    public String priceBone, timeBone;
    public float priceFontScale, timeFontScale;
    public JSONObject config;
    public float iconTimeScale = 1;
    public boolean lastChance;
    public float scale;
    public KeyValueMap skuMap;
    public boolean wasShown = false;
    /**
     * Starts as IDLE; onPurchaseSuccess moves it to PURCHASED, and loadAttributes has a branch
     * that sets ENABLED.
     */
    public State state;
    public Type productType;
    public int actionDelay = 0;
    public long lastShownTime = 0;
    public float  positionX, positionY;
    /**
     * spotTags holds String[] values under the keys "spot" and "icon_spot"; outputIds maps ids
     * taken from "key|value" strings and is passed to each IapRequest.
     */
    public KeyValueMap spotTags = new KeyValueMap(), outputIds = new KeyValueMap();
    public String initialState = "minimized";
    public String fulfillMessage = null;
    public ActionType actionType = ActionType.NONE;
    public DisplayType displayType = DisplayType.POPUP;
    public PurchaseRecord lastResult;
    /**
     * Static, so it affects every product; only loadShopPallet reads it, and it then skips
     * fetching files while still building the ShopPallet.
     */
    public static boolean skipFileCopy = false;
    /**
     * Points at this instance so the anonymous Runnable in performAction and the listener callback
     * in onPurchaseSuccess can reach the product.
     */
    public DynamicIAPProduct self = null;
    /**
     * Registers with GameContext.listeners before parsing, so the product stays registered even if
     * parsing fails. A missing "attributes" object throws straight away and skips every later
     * step. Any JSONException stops the remaining steps, but fields that were already set keep
     * their values.
     */
    public DynamicIAPProduct(JSONObject p_config, String p_id) {
        self = this;
        GameContext.listeners.add(this);
        packId = p_id;
        DynamicIAPConfigManager.log("Product ID to be displayed"+p_id);
        config = p_config;
        this.state = State.IDLE;
        this.productType = Type.IAP;

        try {
            // Must come first: loadAttributes needs packId and config set above, and it sets
            // assetId, which loadFiles and loadPlacements use, and spotTags "spot", which loadIcon
            // reads.
            loadAttributes(p_config.getJSONObject("attributes"));

            if (p_config.has("files")) {
                loadFiles(p_config.getJSONArray("files"));
            }

            if (p_config.has("skeletonsToAttach")) {
                // Each ItemConfig takes assetId, so this call has to come after loadAttributes.
                loadPlacements(p_config.getJSONArray("skeletonsToAttach"));
            }

            if (p_config.has("shopPallet")) {
                loadShopPallet(p_config.getJSONObject("shopPallet"));
            }

            if (p_config.has("lantaRelPallete")) {
                loadLantaRelPallet(p_config.getJSONObject("lantaRelPallete"));
            }

            if (p_config.has("unlockLevel")) {
                this.unlockLevel = p_config.getInt("unlockLevel");
            }

            if (p_config.has("icon")) {
                // loadIcon recreates spotX, spotY and spotScaleMap from the attribute spots, so
                // the spotData block below adds to maps built by loadIcon rather than replacing
                // them.
                loadIcon(p_config.getJSONObject("icon"));
            }

            // Runs after loadIcon, so when spotData exists its enabled keys overwrite both the
            // "spot" and "icon_spot" arrays set earlier.
            if(config.has("spotData")){
                JSONObject spotJson = config.getJSONObject("spotData");
                Iterator<String> spotItr = spotJson.keys();
                ArrayList<String> keyList = new ArrayList<>();
                while (spotItr.hasNext()){
                    String spotKey = spotItr.next();
                    JSONObject spotData = spotJson.getJSONObject(spotKey);
                    // An unrecognised key gives -1, so its values are stored under index -1 and no
                    // error is raised.
                    int spotIndex = spotIndex(spotKey);



                    // getBoolean throws when "enable" is missing, and that aborts the rest of the
                    // constructor, including initialState and action.
                    if(spotData.getBoolean("enable")){


                        String spotImagePosition= spotData.getString("iconPos");
                        // iconPos is "x,y"; for example "120.5,40" stores 120.5 in spotX and 40 in
                        // spotY. A value with no comma throws an unchecked index exception, which
                        // this catch block does not handle.
                        String[] position = spotImagePosition.split(",");
                        // Created lazily so that maps already built by loadIcon keep their
                        // entries.
                        if(spotX == null){
                            spotX = new KeyValueMap();
                            spotY = new KeyValueMap();
                            spotScaleMap = new KeyValueMap();
                        }
                        if(spotConfigs == null){
                            spotConfigs = new KeyValueMap();
                        }
                        spotX.put(spotIndex,Float.parseFloat(position[0]) );
                        spotY.put(spotIndex,Float.parseFloat(position[1]) );

                        SpotConfig spotConfig  = new SpotConfig(spotData);
                        spotConfigs.put(spotIndex,spotConfig);

                        String scaleString = spotData.getString("scale");
                        float scale = Float.parseFloat(scaleString);

                        spotScaleMap.put(spotIndex, scale);
                        keyList.add(spotKey);

                    }
                }
                // keyList.toArray() yields Object[], so the names are copied into a String[];
                // hasSpot and loadIcon cast the stored value to String[].
                Object[] keys = keyList.toArray();
                String[] spotArray = new String[keys.length];
                for (int i =0;i < keys.length ;i++){
                    spotArray[i] = (String) keys[i];
                }
                // Only enabled spots are listed; if none are enabled both arrays are empty and
                // hasSpot returns false for every name.
                spotTags.put("spot",spotArray);
                spotTags.put("icon_spot",spotArray);


            }


            if (p_config.has("initialState")) {
                this.initialState = p_config.getString("initialState");
            }

            if (p_config.has("action")) {
                loadAction(p_config.getJSONObject("action"));
            }



        } catch(JSONException e){
            // The exception is only printed, so the caller still receives a partly configured
            // product.
            e.printStackTrace();
        }
    }



    // Maps a spot name to its screen index, -1 if unknown
    public static int spotIndex(String spotKey) {
        // The String switch is case-sensitive, so "Menu" returns -1 even though hasSpot matches
        // names ignoring case.
        switch (spotKey) {
            case "menu":
                return 0;
            case "level_select":
                return 1;
            case "character_select":
                return 2;
            case "level_loading":
                return 3;
            case "level_pause":
                return 4;
            case "level_complete":
                return 5;
            case "level_over":
                return 6;
            case "help":
                return 7;
            case "credits":
                return 8;
            case "gameplay":
                return 9;
            case "shop":
                return 10;
            case "save_me":
                return 11;
            default:
                return -1;
        }
    }




    /**
     * loadAction only ever sets NONE, RATE_APP or INSTALL_APP; allSkusShown compares SHOP against
     * IapProductEntry.actionType.
     */
    public enum ActionType {
        NONE, RATE_APP, INSTALL_APP, SHOP;

        /**
         * Returns a fresh array on each call, in declaration order.
         */
        static public ActionType[] getAll() {
            return new ActionType[]{NONE, RATE_APP, INSTALL_APP, SHOP};
        }
    }

    /**
     * loadAttributes maps "screen", "scrollingScreen" and "comboPopUp" and turns every other value
     * into POPUP. SUBSCRIPTION is never assigned there, but when set it switches doPurchase to
     * purchaseSubscription and sendEventWithParams to the subscription event names.
     */
    public enum DisplayType {
        POPUP, SCREEN, COMBO, SCROLLING, SUBSCRIPTION;

        static public DisplayType[] getAll() {
            return new DisplayType[]{POPUP, SCREEN, COMBO, SCROLLING, SUBSCRIPTION};
        }
    }

    public enum State {
        IDLE, ENABLED, SHOWN, PURCHASED, SHOWING, MINIMIZED;

        static public State[] getAll() {
            return new State[]{IDLE, ENABLED, SHOWN, PURCHASED, SHOWING, MINIMIZED};
        }
    }

    /**
     * sendEventWithParams turns each value into an analytics event name chosen by displayType.
     */
    public enum EVENTS {
        IMPRESSION, STICKER_IMPRESSION, CLICK, PURCHASE, PURCHASE_FINISHED, ALREADY_PURCHASED, PURCHASE_CANCELLED, DISMISS;

        static public EVENTS[] getAll() {
            return new EVENTS[]{IMPRESSION, STICKER_IMPRESSION, CLICK, PURCHASE, PURCHASE_FINISHED, ALREADY_PURCHASED, PURCHASE_CANCELLED, DISMISS};
        }
    }

    /**
     * Only one value exists; loadAttributes maps every "type" string to it, and performAction
     * switches on it.
     */
    public enum Type {
        IAP;

        static public Type[] getAll() {
            return new Type[]{IAP};
        }
    }

    /**
     * Used for combo offers: it finds the skuMap entry whose productId matches the purchase, then
     * consumes the purchase if that entry is consumable, or otherwise keeps the record as the
     * entry's productInfo. A null record does nothing.
     */
    public void replaceSku(PurchaseRecord purchaseRecord) {
        if (purchaseRecord == null) {
            return;
        }

        String purchasedSku = purchaseRecord.productId;




        // skuMap is built only for COMBO offers; onPurchaseSuccess calls this method only on that
        // path.
        Object[] skuArray = skuMap.values();
        for (int i = 0; i < skuArray.length; i++) {
            IapProductEntry item = (IapProductEntry) skuArray[i];

            if (!item.productId.equals(purchasedSku)) {
                continue;
            }

            if (item.consumable) {
                IapManager.consumePurchase(purchaseRecord);
            } else {
                item.productInfo = purchaseRecord;
            }

            // Stops at the first match. skuMap is keyed by productId, so a later sku_meta entry
            // with the same id has already replaced the earlier one.
            break;
        }
    }

    /**
     * Only reports this product through DynamicConfigManager.listener.onProductUpdated; any
     * removal is up to that listener.
     */
    public final void removeFromManager() {
        DynamicConfigManager.listener.onProductUpdated(this);
    }

    public void purchase(String sku) {
        // Purchases started by id are always flagged as coming from in-game.
        purchaseWithName(sku, null);
    }

    public void purchaseWithName(String productId, String iapName) {
        this.performAction(productId, true, iapName);
    }

    public void purchaseDefault(boolean fromInGame) {
        // Buys the offer's own packId and leaves the in-game flag to the caller.
        this.performAction(packId, fromInGame, null);
    }


    /**
     * Runs on actionThread, never on the caller's thread. It sends PURCHASE before the store call,
     * so an impression-to-purchase funnel counts attempts even when they later fail.
     */
    public void doPurchase(String productId, boolean fromInGame, String supportInGame) {

        sendEvent(EVENTS.PURCHASE, productId);
        PurchaseResponse response;
        // The request carries the offer-level consumable flag and outputIds; the subscription
        // branch does not pass it, and reads only its productId afterwards.
        IapRequest request = new IapRequest(productId, consumable, this.outputIds);


        if (this.displayType == DisplayType.SUBSCRIPTION) {
            response = IapManager.purchaseSubscription(productId, fromInGame);

        } else {
            response = IapManager.purchaseProduct(productId, request, fromInGame);
        }

        // A null response is treated like a cancellation: the cancel event is sent, then the
        // manager is notified.
        if (response == null) {
            sendEvent(EVENTS.PURCHASE_CANCELLED, productId);
            this.removeFromManager();
            return;
        }


        int responseCode = response.responseCode;
        // Stored before the code is checked, so lastResult holds whatever the last response
        // carried, even for codes treated as cancelled.
        lastResult = response.purchase;




        // Codes 102 and 105 notify the manager and send a cancel event. Code 101 clears the
        // pending mark, sends PURCHASE_FINISHED and completes the purchase. Code 103 clears the
        // pending mark and completes without PURCHASE_FINISHED. Any other code only leaves
        // lastResult updated.
        switch (responseCode) {
            case 102:
            case 105:
                this.removeFromManager();
                sendEvent(EVENTS.PURCHASE_CANCELLED, productId);
                break;

            case 101:

                IapManager.clearPending(request.productId);
                sendEvent(EVENTS.PURCHASE_FINISHED, productId);
                this.onPurchaseSuccess(lastResult);
                break;

            case 103:
                IapManager.clearPending(request.productId);
                this.onPurchaseSuccess(lastResult);

        }
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onPause(Object obj) {

    }

    @Override
    public void onActivityResult(int nPurchaseStatus, int nCoins, Object item) {

    }

    @Override
    public void onResume(Object obj) {

    }

    @Override
    public void onBackKey(Object obj) {

    }

    @Override
    public void onFocusChanged(boolean bComplete, String purchaseID) {

    }

    @Override
    public void onExit(Object obj) {

    }

    /**
     * Static and shared by every product, so only one purchase can run at a time across the app; a
     * call made while the thread is alive is dropped, not queued.
     */
    public static Thread actionThread;
    public void performAction(String productId, boolean fromInGame, String supportInGame) {
        if (actionThread != null && actionThread.isAlive()) {
            System.out.println("Returning from perform Action");
            return;
        }
        try {
            actionThread = new Thread(new Runnable() {
                public void run() {
                    // The network check runs on the background thread; when offline a dialog is
                    // shown and no purchase or analytics event is sent.
                    if (!Utility2.isNetworkConnected()){
                        IapManager.showDialog(1010,"Failed","Purchase Failed, Please connect to the internet and try again",new String[]{"OK"},null);
                    }
                    else {
                        // Type has only IAP, so every product goes through doPurchase.
                        switch (productType) {
                            case IAP:
                                self.doPurchase(productId, fromInGame, supportInGame);
                                break;
                        }
                    }
                }
            });

            actionThread.start();
        } catch (Exception e) {
            // Catches failures in creating or starting the thread; errors inside run() are not
            // caught here.
            e.printStackTrace();
        }
    }

    /**
     * Returns false at the first entry that is not available and whose action type is not SHOP;
     * otherwise true, including for an empty map. Needs skuMap, so it applies to combo offers
     * only.
     */
    public boolean allSkusShown() {
        Object[] skuArray = skuMap.values();
        for (int i = 0; i < skuArray.length; i++) {
            if(!((IapProductEntry) skuArray[i]).isAvailable() && ((IapProductEntry) skuArray[i]).actionType != ActionType.SHOP){
                return false;
            }
        }
        return true;
    }

    /**
     * Ignores case when searching the "spot" array. For example, with spots {"menu","shop"},
     * hasSpot("SHOP") is true; without a "spot" key the result is false.
     */
    public boolean hasSpot(String spotName_) {
        if(spotTags.has("spot")){
            String[] spots = (String[]) spotTags.get("spot");
            for (String spot : spots) {
                if (spot.equalsIgnoreCase(spotName_)) {
                    return true;
                }
            }
           return  false;
        }
        return false;
    }

    /**
     * Asks each combo entry to re-evaluate its products; it requires skuMap, which exists only for
     * COMBO offers.
     */
    public void refreshSkus() {
        Object[] skuArray = skuMap.values();
        for (int i = 0; i < skuArray.length; i++) {
            IapProductEntry item = (IapProductEntry) skuArray[i];
            item.evaluateProducts();
        }

    }

    /**
     * For combo offers it returns the outputs of the entry whose productId matches, and falls back
     * to the offer-wide outputIds when none matches; every other display type always gets
     * outputIds.
     */
    public KeyValueMap getOutputs(String productId) {
        if (this.displayType == DisplayType.COMBO) {
            Object[] skuArray = skuMap.values();
            for (int i = 0; i < skuArray.length; i++) {
                IapProductEntry item = (IapProductEntry) skuArray[i];
                if (item.productId.equals(productId)) {
                    return item.outputs;
                }
            }
        } else {
            return this.outputIds;
        }
        return this.outputIds;
    }

    /**
     * Maps a button's bounding-box name to a product id, or returns the input unchanged. For
     * example, an entry with boundingBox "btn_1" and productId "pack_a" turns "btn_1" into
     * "pack_a", while "btn_9" comes back as "btn_9".
     */
    public String resolveSkuId(String boundingBox) {

        Object[] skuArray = skuMap.values();
        for (int i = 0; i < skuArray.length; i++) {
            IapProductEntry item = (IapProductEntry) skuArray[i];
            if (item.boundingBox.equals(boundingBox)) {
                return item.productId;
            }
        }
        return boundingBox;
    }



    public void loadLantaRelPallet(JSONObject itemData){
        this.lantaRelPallet = new LantaRelPallet(itemData);
    }


    /**
     * Without a "type" key, actionType keeps its NONE default; unknown type strings also become
     * NONE. delay must be an integer, or the JSONException stops the later fields from loading.
     */
    public void loadAction(JSONObject p_action){
        try {

            if(p_action.has("type")){
                String actionType_ = p_action.getString("type");

                switch (actionType_){
                    case "rate_app":
                        this.actionType=ActionType.RATE_APP;
                        break;
                    case "install_app":
                        this.actionType=ActionType.INSTALL_APP;
                        break;
                    default:
                        this.actionType=ActionType.NONE;
                }
            }
            if(p_action.has("url")){
                actionUrl=p_action.getString("url");
            }
            if(p_action.has("delay")){
                this.actionDelay=p_action.getInt("delay");
            }
            if(p_action.has("fulfillMessage")){
                this.fulfillMessage=p_action.getString("fulfillMessage");
            }

        }catch (JSONException e){
            e.printStackTrace();
        }
    }




    /**
     * Timing and level limits come from the top-level config, while the visual and SKU settings
     * come from the attributes object. The numeric limits are strings parsed with
     * Integer.parseInt, so a non-numeric value throws NumberFormatException, which this catch does
     * not handle.
     */
    public void loadAttributes(JSONObject p_attributes) {
        // The constructor sets packId before calling this, so a null product id skips all
        // attribute parsing.
        if(packId == null){return;}

        try {

            if (config.has("expire_time")) {
                // For example, an expire_time 60000 ms after the current clock gives 60000, and a
                // past expiry gives a negative value.
                this.remainingTime = config.getLong("expire_time") - System.currentTimeMillis();
            }

            if (config.has("delay")) {
                this.delay = Integer.parseInt(config.getString("delay"));
            }

            if (config.has("maximum_launch_count")) {
                this.maximumLaunchCount = Integer.parseInt(config.getString("maximum_launch_count"));
            }

            if (config.has("minimum_launch_count")) {
                this.minimumLaunchCount = Integer.parseInt(config.getString("minimum_launch_count"));
            }

            if (config.has("show_after_level")) {
                this.showAfterLevel = Integer.parseInt(config.getString("show_after_level"));
            }



            autoPopUpLevels = new HashSet();
            if (config.has("autoPopUp_after_level")) {
                // For example, "3,5,10" gives {3, 5, 10}; a value with spaces such as "3, 5" fails
                // in parseInt.
                String[] levels = config.getString("autoPopUp_after_level").split(",");
                for (int i = 0; i < levels.length; i++) {
                    autoPopUpLevels.add(Integer.parseInt(levels[i]));
                }
            }


            // Every type string, known or not, maps to IAP.
            if (config.has("type")) {
                String typeStr = config.getString("type");

                switch (typeStr) {
                    case "IAP":
                        this.productType = Type.IAP;
                        break;
                    default:
                        this.productType = Type.IAP;
                }
            }



            if (p_attributes.has("animation")) {
                this.animation = p_attributes.getString("animation");


            }
            if (p_attributes.has("last_chance")) {
                this.lastChance = Boolean.parseBoolean(p_attributes.getString("last_chance"));
            }

            if (p_attributes.has("spot")) {
                JSONArray spotArray = p_attributes.getJSONArray("spot");
                if (spotArray != null) {
                    int length = spotArray.length();
                    String[] spots = new String[length];
                    for (int i = 0; i < length; i++) {
                        // Each element is cast to String, so the array must hold only strings.
                        spots[i] = (String) spotArray.get(i);
                    }
                    spotTags.put("spot", spots);
                } else {
                    this.state = State.ENABLED;
                }
            }

            if (p_attributes.has("position")) {
                // "position" is "x,y"; for example "0.5,0.25" gives positionX 0.5 and positionY
                // 0.25.
                this.positionX = Float.parseFloat(p_attributes.getString("position").split(",")[0]);
                this.positionY = Float.parseFloat(p_attributes.getString("position").split(",")[1]);
            }

            // Reset before the optional override so a reload without import_scale returns to 1.
            this.importScale=1;
            if (p_attributes.has("import_scale")) {
                this.importScale = Float.parseFloat(p_attributes.getString("import_scale"));
            }

            if (p_attributes.has("icon_import_scale")) {
                this.iconImportScale = Float.parseFloat(p_attributes.getString("icon_import_scale"));
            }

            if (p_attributes.has("scale")) {
                // Only the first number is used; for example "0.8,1.2" gives scale 0.8.
                this.scale = Float.parseFloat(p_attributes.getString("scale").split(",")[0]);
            }


            if (p_attributes.has("priceBone")) {
                this.priceBone = p_attributes.getString("priceBone");
            }

            if (p_attributes.has("price_font_scale")) {
                this.priceFontScale = Float.parseFloat(p_attributes.getString("price_font_scale"));
            }

            if (p_attributes.has("timeBone")) {
                this.timeBone = p_attributes.getString("timeBone");
            }

            if (p_attributes.has("time_font_scale")) {
                this.timeFontScale = Float.parseFloat(p_attributes.getString("time_font_scale"));
            }

            if (p_attributes.has("condition_id")) {
                // The literal string "null", in any case, is ignored, so conditionId stays null.
                if(!p_attributes.getString("condition_id").equalsIgnoreCase("null")){
                    this.conditionId=p_attributes.getString("condition_id");
                }
            }

            if (p_attributes.has("output_ids")) {
                JSONArray outputIdArray = p_attributes.getJSONArray("output_ids");
                for (int i = 0; i < outputIdArray.length(); i++) {

                    // split takes a regex, so the pipe is escaped. For example, "coins|500" maps
                    // "coins" to "500"; a third part after another pipe is ignored, and an item
                    // with no pipe throws an unchecked index exception.
                    String[] outputItem = outputIdArray.getString(i).split("\\|");
                    outputIds.put(outputItem[0], outputItem[1]);
                }
            }


            // Defaults to the empty string; loadFiles then saves every file directly in the config
            // directory, with no asset subfolder.
            if (p_attributes.has("asset_id")) {
                this.assetId = p_attributes.getString("asset_id");
            }else {
                this.assetId = "";
            }
            if (p_attributes.has("displayType")) {
                String displayType_tmp = p_attributes.getString("displayType");
                switch (displayType_tmp) {
                    case "screen":
                        displayType = DisplayType.SCREEN;
                        break;
                    case "scrollingScreen":
                        displayType = DisplayType.SCROLLING;
                        break;
                    case "comboPopUp":
                        displayType = DisplayType.COMBO;
                        break;
                    default:
                        displayType = DisplayType.POPUP;
                }
            }

            // A COMBO offer requires sku_meta. Each entry is keyed by its productId, and skuMap is
            // created only when the array has at least one entry.
            if (displayType == DisplayType.COMBO) {
                JSONArray skuArray = p_attributes.getJSONArray("sku_meta");
                for (int i = 0; i < skuArray.length(); i++) {
                    IapProductEntry skuItem = new IapProductEntry(skuArray.getJSONObject(i), this.packId);
                    if (this.skuMap == null) {
                        this.skuMap = new KeyValueMap();
                    }
                    this.skuMap.put(skuItem.productId, skuItem);
                }
            }


            // Scrolling screens default to consumable, but this is set before the explicit flag
            // below so that the JSON value can override it.
            if (this.displayType == DisplayType.SCROLLING) {
                consumable = true;
            }

            if (p_attributes.has("consumable")) {
                this.consumable = Boolean.parseBoolean(p_attributes.getString("consumable"));
            }

            if (p_attributes.has("keepAfterPurchase")) {
                this.keepAfterPurchase = Boolean.parseBoolean(p_attributes.getString("keepAfterPurchase"));
            }


            if (p_attributes.has("displayName")) {
                this.displayName = p_attributes.getString("displayName");
            }
            if (p_attributes.has("displayNameBone")) {
                this.displayNameBone = p_attributes.getString("displayNameBone");
            }

            if (p_attributes.has("storageValuesToCheck")) {
                // Copies every key of storageValuesToCheck as a string value, adding to any
                // entries already in the map.
                JSONObject storageValuesJSON = p_attributes.getJSONObject("storageValuesToCheck");
                Iterator<String> keys = storageValuesJSON.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    this.storageValues.put(key, storageValuesJSON.getString(key));
                }
            }




        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Files are saved under the config directory, inside an assetId folder (with a button
     * subfolder for paths containing "/button/") when assetId is set. A file that already exists
     * is kept and not fetched again; "assets/" paths are copied from bundled assets and all others
     * are downloaded. A path outside the directory, or a failed fetch, returns at once and leaves
     * the skeleton and icon File fields unset.
     */
    public void loadFiles(JSONArray files) {
        String name, iconName = "";
        try {

            String savePath;
            for (int i = 0; i < files.length(); i++) {
                String filePath = files.getString(i);
                name = filePath.substring(filePath.lastIndexOf('/') + 1);
                // The last file whose name contains "icon" wins; for example,
                // "offer/summer_icon.png" sets iconName to "summer_icon.png".
                if (name.contains("icon")) {
                    iconName = name;
                }

                if (this.assetId != null && !this.assetId.equals("") && !this.assetId.equals("null")) {
                    if (filePath.contains("/button/")) {
                        savePath = DynamicIAPConfigManager.configDirectory + "/" + assetId + "/button/" + name;
                    } else {
                        savePath = DynamicIAPConfigManager.configDirectory + "/" + assetId + "/" + name;
                    }
                } else {
                    savePath = DynamicIAPConfigManager.configDirectory + "/" + name;
                }

                // Compares canonical paths, so a name that resolves outside the config directory,
                // for example one made of "..", stops the loading.
                if (!isInsideConfigDirectory(savePath)) {
                    DynamicIAPConfigManager.log("Failed to download file " + filePath);
                    return;
                }

                File file = new File(savePath);
                if (!file.exists()) {
                    if (filePath.startsWith("assets/")) {
                        if (!Utility2.copyAssetToFile(filePath, savePath)) {
                            DynamicIAPConfigManager.log("Failed to copy file " + filePath);
                            return;
                        }
                    } else if (!Utility2.downloadFile(filePath, savePath)) {
                        DynamicIAPConfigManager.log("Failed to download file " + filePath);
                        return;
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();

        }
        // These fields point at fixed file names under the asset folder; nothing here checks that
        // those files were among the downloaded ones.
        skeletonAtlasFile = new File(DynamicIAPConfigManager.configDirectory + "/" + assetId + "/" + "skeleton.atlas");
        skeletonPngFile = new File(DynamicIAPConfigManager.configDirectory + "/" + assetId + "/" + "skeleton.png");
        skeletonJsonFile = new File(DynamicIAPConfigManager.configDirectory + "/" + assetId + "/" + "skeleton.json");
        skeletonSkelFile = new File(DynamicIAPConfigManager.configDirectory + "/" + assetId + "/" + "skeleton.skel");

        buttonSkeletonAtlasFile = new File(DynamicIAPConfigManager.configDirectory + "/" + assetId + "/button/" + "skeleton.atlas");
        buttonSkeletonPngFile = new File(DynamicIAPConfigManager.configDirectory + "/" + assetId + "/button/" + "skeleton.png");
        buttonSkeletonJsonFile = new File(DynamicIAPConfigManager.configDirectory + "/" + assetId + "/button/" + "skeleton.json");
        buttonSkeletonSkelFile = new File(DynamicIAPConfigManager.configDirectory + "/" + assetId + "/button/" + "skeleton.skel");

        // With no file named like an icon, the default "icon.png" in the asset folder is assumed.
        if (iconName.equalsIgnoreCase("")) {
            iconFile = new File(DynamicIAPConfigManager.configDirectory + "/" + assetId + "/" + "icon.png");
        } else {
            iconFile = new File(DynamicIAPConfigManager.configDirectory + "/" + assetId + "/" + iconName);
        }

    }

    /**
     * Requires import_scale, scale and a spot array in the icon object; if any is missing, the
     * JSONException skips everything after that point. Spot maps are rebuilt from scratch on every
     * call.
     */
    public void loadIcon(JSONObject p_icon){
        try {
            if(p_icon.has("buttonStates")){
                // Has its own catch so a bad buttonStates value does not stop the rest of the icon
                // settings from loading.
                try{
                    this.buttonStates = p_icon.getString("buttonStates").split(",");
                }catch (Exception e){
                    e.printStackTrace();
                }

            }


            iconImportScale = Float.parseFloat(p_icon.getString("import_scale"));

            if (p_icon.has("iconTimeBone")) {
                this.iconTimeBone = p_icon.getString("iconTimeBone");
            }


            if (p_icon.has("iconTimeScale")) {
                this.iconTimeScale =Float.parseFloat(p_icon.getString("iconTimeScale"));
            }


            spotX = new KeyValueMap();
            spotY = new KeyValueMap();
            spotScaleMap = new KeyValueMap();

            this.baseScale=Float.parseFloat(p_icon.getString("scale"));

            if(spotTags != null) {
                // Uses the spot names set by loadAttributes, so loadAttributes must run first;
                // with no "spot" key, no positions are filled.
                String[] spots = (String[]) spotTags.get("spot");

                if (spots != null) {
                    for (int i = 0; i < spots.length; i++) {
                        int spotIndex = spotIndex(spots[i]);
                        if (p_icon.has("spot_position")) {
                            JSONArray spot_position = p_icon.getJSONArray("spot_position");
                            // For example, with spots ["menu","shop"] and spot_position ["10,20"],
                            // menu (index 0) gets 10,20, while shop (index 10) has no entry at i=1
                            // and falls back to "position" if that key is present.
                            if (i < spot_position.length()) {
                                this.spotX.put(spotIndex, Float.parseFloat(spot_position.getString(i).split(",")[0]));
                                this.spotY.put(spotIndex, Float.parseFloat(spot_position.getString(i).split(",")[1]));
                                this.spotScaleMap.put(spotIndex, baseScale);
                                continue;
                            }
                        }
                        if (p_icon.has("position")) {
                            this.spotX.put(spotIndex, Float.parseFloat(p_icon.getString("position").split(",")[0]));
                            this.spotY.put(spotIndex, Float.parseFloat(p_icon.getString("position").split(",")[1]));
                            this.spotScaleMap.put(spotIndex, baseScale);
                        }
                    }
                }
            }
            JSONArray spotArray = p_icon.getJSONArray("spot");
            String[] spotNames = new String[spotArray.length()];
            int count = 0;
            for (int i =0; i < spotArray.length(); i++){
                if (spotArray.getString(i) != null) {
                    spotNames[i] = spotArray.getString(i);
                    count++;
                }

            }
            // "icon_spot" is written only when at least one name was read; the constructor's
            // spotData block may overwrite it later.
            if(count > 0) {
                spotTags.put("icon_spot",spotNames);
            }



        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Copies the store's item name, price and currency using toString; itemName then appears as
     * packName in every analytics event.
     */
    public void loadItemInfo(KeyValueMap itemInfo){
        itemName=itemInfo.get("iap_item_name").toString();
        itemPrice=itemInfo.get("iap_item_price").toString();
        itemCurrency=itemInfo.get("iap_item_currency").toString();
    }

    public void loadShopPallet(JSONObject p_shopPallete) {

        String[] fileNameSplit;
        String fileName = "";
        String shopAssetId = "";
        try {
            JSONArray filesArray = p_shopPallete.getJSONArray("files");

            for (int i = 0; i < filesArray.length(); i++) {
                String filePath = filesArray.getString(i);
                fileNameSplit = filePath.split("/");
                fileName = fileNameSplit[fileNameSplit.length - 1];
                if (p_shopPallete.has("shopAssetId")) {
                    shopAssetId = p_shopPallete.getString("shopAssetId");
                }
                if (shopAssetId == null || shopAssetId.equals("") || shopAssetId.equals("null")) {
                    shopAssetId = fileNameSplit[fileNameSplit.length - 2];
                }
                String savePath = DynamicIAPConfigManager.configDirectory + "/shopPallet/" + shopAssetId + "/" + fileName;

                // Checks against the shopPallet folder rather than the whole config directory, so
                // every pallet file must stay under that folder.
                if (!isInsideConfigDirectory(DynamicIAPConfigManager.configDirectory + "/shopPallet/", savePath)) {
                    DynamicIAPConfigManager.hasDownloadError = true;
                    DynamicIAPConfigManager.log("Failed to download file " + filePath);
                    return;
                }

                File file = new File(savePath);
                if (!skipFileCopy && !file.exists()) {
                    if (filePath.startsWith("assets/")) {
                        if (!Utility2.copyAssetToFile(filePath, savePath)) {
                            DynamicIAPConfigManager.hasDownloadError = true;
                            DynamicIAPConfigManager.log("Failed to copy file " + filePath);
                            return;
                        }
                    } else if (!Utility2.downloadFile(filePath, savePath)) {
                        DynamicIAPConfigManager.hasDownloadError = true;
                        DynamicIAPConfigManager.log("Failed to download file " + filePath);
                        return;
                    }
                }

                // Rebuilt after each file, so the pallet kept is the one built after the last
                // file; with an empty files array shopPallet stays null.
                shopPallet = new ShopPallet(DynamicIAPConfigManager.configDirectory, shopAssetId, p_shopPallete);

            }

        } catch (JSONException e) {
            // A malformed pallet definition is counted as a download error, the same as a failed
            // fetch.
            DynamicIAPConfigManager.hasDownloadError = true;
            e.printStackTrace();

        }

    }

    private static boolean isInsideConfigDirectory(String path) {
        // Base check for product assets: the target must resolve inside the config directory.
        return isInsideConfigDirectory(DynamicIAPConfigManager.configDirectory + "/", path);
    }

    /**
     * Canonical paths resolve ".." segments and links before the prefix test. The base gets a
     * trailing separator so that a sibling such as "config2" does not pass as being inside
     * "config". An IOException counts as outside.
     */
    private static boolean isInsideConfigDirectory(String baseDir, String path) {
        try {
            String basePath = new File(baseDir).getCanonicalPath();
            if (!basePath.endsWith(File.separator)) {
                basePath = basePath + File.separator;
            }
            String targetPath = new File(path).getCanonicalPath();
            return targetPath.startsWith(basePath);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Keyed by placementBone, so a later entry with the same bone replaces an earlier one. Each
     * entry has its own try, so one malformed entry is skipped and the rest still load.
     */
    public void loadPlacements(JSONArray skeletonsToAttach) {

        for (int i = 0; i < skeletonsToAttach.length(); i++) {
            try {
                placements.put(skeletonsToAttach.getJSONObject(i).getString("placementBone"), new ItemConfig(this.assetId, skeletonsToAttach.getJSONObject(i).getString("placementBone"),skeletonsToAttach.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    public void sendEvent(EVENTS event, String productId) {
        this.sendEventWithParams(event, productId, null);
    }

    /**
     * Builds the analytics parameters: the auto-impression flag (left out for sticker
     * impressions), the pack id (productId, or packId when productId is null), the item name, the
     * current spot if one is set, and finally any extra parameters. The event name then depends on
     * the event and on whether the offer is a subscription.
     */
    public void sendEventWithParams(EVENTS event, String productId, KeyValueMap extraParams) {
        KeyValueMap eventParams = new KeyValueMap();


        // A true value stays set for later events until a DISMISS event or another
        // isAutoImpression extra changes it.
        if (extraParams != null && extraParams.has("isAutoImpression")) {
            try {
                this.autoImpression = Boolean.parseBoolean((String) extraParams.get("isAutoImpression"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if(event!=EVENTS.STICKER_IMPRESSION){
            eventParams.put("isAutoImpression", autoImpression);
        }



        if (productId == null) {
            eventParams.put("pack", this.packId);
        } else {
            eventParams.put("pack", productId);
        }
        eventParams.put("packName", itemName);


        String spotName = DynamicConfigManager.currentSpotName;
        if (spotName != null) {
            eventParams.put("spot", spotName);
        }

        if (extraParams != null) {

            // Merged in last, after the default keys above.
            eventParams.putAll(extraParams);
        }

        switch (event) {
            case IMPRESSION:

                if (this.displayType == DisplayType.SUBSCRIPTION) {
                    Analytics.track("subscription_impression", eventParams, false);
                } else {
                    Analytics.track("iappack_impression", eventParams, false);
                }

                break;
            case STICKER_IMPRESSION:

                if (this.displayType == DisplayType.SUBSCRIPTION) {
                    Analytics.track("subscription_sticker_impression", eventParams, false);
                } else {
                    Analytics.track("iappack_sticker_impression", eventParams, false);
                }

                break;
            case PURCHASE:
                if (this.displayType == DisplayType.SUBSCRIPTION) {
                    Analytics.track("subscription_purchase", eventParams, false);
                } else {
                    Analytics.track("iappack_purchase", eventParams, false);
                }

                break;
            // Clicks are tracked only for subscriptions; other display types send nothing for
            // CLICK, and events without a case, such as ALREADY_PURCHASED, send nothing at all.
            case CLICK:
                if (this.displayType == DisplayType.SUBSCRIPTION) {
                    Analytics.track("ri_subscription_button_clicked", eventParams, false);
                }
                break;
            case PURCHASE_FINISHED:
                if (this.displayType == DisplayType.SUBSCRIPTION) {
                    Analytics.track("subscription_purchaseFinished", eventParams, false);
                } else {
                    Analytics.track("iappack_purchaseFinished", eventParams, false);
                }
                break;
            case PURCHASE_CANCELLED:

                if (this.displayType == DisplayType.SUBSCRIPTION) {
                    Analytics.track("subscription_purchaseCancelled", eventParams, false);
                } else {
                    Analytics.track("iappack_purchaseCancelled", eventParams, false);
                }


                break;
            case DISMISS:
                if (this.displayType == DisplayType.SUBSCRIPTION) {
                    Analytics.track("subscription_dismiss", eventParams, false);
                } else {
                    Analytics.track("iappack_dismiss", eventParams, false);
                }
                // Cleared after the dismiss is tracked, so the dismiss event still carries the
                // flag but the next impression starts as false.
                this.autoImpression = false;

        }

    }


    public boolean isPurchasable(PurchaseRecord recordHolder) {
        // Delegates the decision to DynamicConfigManager.listener.canShowProduct with the given
        // record.
        boolean isPurchasable = DynamicConfigManager.listener.canShowProduct(this, recordHolder);
        return isPurchasable;
    }





    /**
     * A null record is ignored. Otherwise it clears the pending mark under packId, saves an
     * extension string "Dynamic_" plus the product id set to "true", and notifies the listener.
     * Combo offers then hand the record to replaceSku and return early; other offers are consumed
     * when consumable and marked PURCHASED unless keepAfterPurchase is set.
     */
    public void onPurchaseSuccess(PurchaseRecord record) {
        if(record == null){
            return;
        }



        // Uses packId, which can differ from the product id that doPurchase cleared for a combo
        // entry.
        IapManager.clearPending(this.packId);
        Utility2.putExtensionString("Dynamic_"+record.productId,"true");
        DynamicConfigManager.listener.onProductEvent(self, record.productId);

        if (this.displayType == DisplayType.COMBO) {
            this.replaceSku(record);
            // The pack-level flag and the PURCHASED state are set only when allSkusShown holds
            // after the update; until then the combo stays in its current state.
            if (this.allSkusShown()) {
                Utility2.putExtensionString("Dynamic_"+this.packId, "true");
                this.state = State.PURCHASED;
            }

            // Returns before the consumable and keepAfterPurchase checks below, so combo entries
            // are consumed only through replaceSku according to each entry's own flag.
            return;

        }


        if (consumable) {
            // Failures are caught so the state update below still happens even if consuming
            // throws.
            try {
                IapManager.consumePurchase(record);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        if (!keepAfterPurchase) {
            this.state = State.PURCHASED;
        }


    }


    /**
     * Per-spot settings read from a spotData entry. The offsets are kept as strings, and any
     * exception is swallowed, leaving the fields that were not yet read at their defaults.
     */
    public class SpotConfig{

        public String xAspectOffset, yAspectOffset;
        public boolean recurringPopup;
        public String spotName = "";
        public SpotConfig(JSONObject data){

            try {
            if(data.has("useXAspectRatioOffset")){
                xAspectOffset=data.getString("useXAspectRatioOffset");
            }
            if(data.has("useYAspectRatioOffset")){
                yAspectOffset=data.getString("useYAspectRatioOffset");
            }
            if(data.has("recurringPopup")){
                this.recurringPopup=data.getBoolean("recurringPopup");
            }
            }catch (Exception e){

            }
        }
    }



}
