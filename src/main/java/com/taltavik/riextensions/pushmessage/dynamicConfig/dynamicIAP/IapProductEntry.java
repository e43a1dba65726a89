/*
 * Builds one product entry from a JSON config object, then looks the product up through the IAP
 * manager to fill in its store details. The constructor reads the id, display hints, action type,
 * consumable flag and "key|value" output pairs. evaluateProducts must run afterwards to set
 * storeName, subtitle, thumbnail and productInfo. isAvailable reports whether that lookup produced
 * a purchase record, so it stays false until evaluateProducts has run and found one.
 */
package com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP;

import app.common.KeyValueMap;

import iap2.IapManager;
import iap2.ProductInfo;
import iap2.PurchaseRecord;

import app.util.Utility2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class holds data for a single product.
 * It parses product data.
 * Requests product data from IAP manager.
 */
public class IapProductEntry {
    public String productId;
    public String boundingBox = "";
    public String priceBone;
    public float priceFontScale = 1.0f;
    /**
     * Set only by evaluateProducts from the looked-up product's purchases; null here is what makes
     * isAvailable return false.
     */
    public PurchaseRecord productInfo;
    public String storeName;
    public String subtitle;
    public String thumbnail;
    public String sourceGroup;
    public boolean consumable;
    /**
     * Filled from output_ids, one entry per "key|value" string.
     */
    public KeyValueMap outputs;

    /**
     * Stays NONE unless the config's actionType is exactly "shop".
     */
    public DynamicIAPProduct.ActionType actionType = DynamicIAPProduct.ActionType.NONE;

    // Logging is disabled; messages are discarded.
    public final void log(String log) {
    }

    public IapProductEntry(JSONObject product, String sourceGroup) {
        try {
            this.sourceGroup = sourceGroup;
            this.outputs = new KeyValueMap();
            // A missing id throws here, and the outer catch then leaves every later field at its
            // default value.
            productId = product.getString("id");

            if (product.has("boundingBox"))
                boundingBox = product.getString("boundingBox");
            if (product.has("priceBone"))
                priceBone = product.getString("priceBone");
            if (product.has("price_font_scale"))
                priceFontScale = Float.parseFloat(product.getString("price_font_scale"));

            if (product.has("actionType")) {
                String ATtype = product.getString("actionType");
                if (String.valueOf(ATtype) != null) {
                    switch (ATtype) {
                        case "shop":
                            actionType = DynamicIAPProduct.ActionType.SHOP;
                    }
                }
            }

            if (product.has("isConsumable")) {
                // Only the key's presence counts and its value is not read, so "isConsumable":
                // false also sets this to true.
                consumable = true;
            }

            // OUTPUT
            if (product.has("output_ids"))
                for (int j = 0, ttrLen = product.getJSONArray("output_ids").length(); j < ttrLen; ++j) {
                    String ttrOutput = null;
                    try {
                        ttrOutput = product.getJSONArray("output_ids").getString(j);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Each entry is split on the pipe, so "gems|100" puts key "gems" with value
                    // "100".
                    outputs.put(ttrOutput.split("\\|")[0] ,ttrOutput.split("\\|")[1]);
                }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public void evaluateProducts() {

        try {

            log("Evaluate IAP Products getProductInfo");
            // Queries with just this entry's id; a null result leaves all store fields untouched.
            ProductInfo[] products = IapManager.queryProducts(new String[]{productId});
            log("IAP Products Info " + (products != null));

            for (int i = 0; products != null && i < products.length; i++) {


                String val = products[i].buildKey();
                String[] extRes = val.split("@");
                // The product key is split on "@" and parts 0, 3 and 4 are used. If part 0 holds
                // "(", only the text from that parenthesis on is kept, so "Gems (Shop)" becomes
                // "(Shop)".
                if (extRes[0].contains("(")) {
                    extRes[0] = extRes[0].substring(extRes[0].indexOf("("));
                }
                storeName = extRes[0];
                subtitle = extRes[3];
                thumbnail = extRes[4];

                PurchaseRecord record = products[i].purchases;
                if (record != null) {
                    // A product with a purchase record also stores the extension flag
                    // "Dynamic_<productId>" with the value "true".
                    Utility2.putExtensionString("Dynamic_" + record.productId, "true");
                }

                // With several results, the last product's record is the one kept.
                productInfo = record;
            }

        } catch (Exception e) {
            log("evaluate IAP Products exception");
            e.printStackTrace();
        }
    }


    public boolean isAvailable() {
        return productInfo != null;
    }

}
