/*
 * Configures a subscription product on top of DynamicIAPProduct. The constructor reads an optional
 * default plan and the subs_data block, building one SubscriptionPlan per billing period found,
 * and sets a shared static flag saying whether subscriptions are enabled. getOutputs maps a
 * purchased SKU back to the unlock rewards of the matching plan. loadFiles places the product's
 * files under the storage path for its assetId, sorting button and background files into
 * subfolders. It then points the inherited File fields at fixed skeleton names in each folder and
 * at the icon.
 */
package app.iap;

import app.common.KeyValueMap;
import app.util.Utility2;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicIAPConfigManager;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicIAPProduct;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionProduct extends DynamicIAPProduct {
  /**
   * Static, so it is shared by all instances; each construction that finds subs_data overwrites
   * it.
   */
  public static boolean subscriptionEnabled;
  
  /**
   * Keyed by weekly, monthly, quarterly or annual, and holds only the periods present in
   * subs_data.
   */
  public KeyValueMap plansByPeriod = new KeyValueMap();
  
  /**
   * Read from defaultPlanToSet; stays null when the key is absent.
   */
  public String defaultPlan;
  
  public SubscriptionProduct(JSONObject paramJSONObject, String paramString) {
    super(paramJSONObject, paramString);
    // itemName and keepAfterPurchase are inherited from DynamicIAPProduct and are fixed here for
    // every subscription product.
    this.itemName = "Subscription";
    this.keepAfterPurchase = true;
    if (paramJSONObject.has("defaultPlanToSet"))
      try {
        this.defaultPlan = paramJSONObject.getString("defaultPlanToSet");
      } catch (JSONException jSONException) {
        jSONException.printStackTrace();
      }  
    if (paramJSONObject.has("subs_data"))
      try {
        // Subscriptions count as enabled when subs_data.enabled is true or when the app preference
        // dynamicSubPurchased holds any non-empty string, so a stored purchase keeps them on even
        // if the remote flag is off. getBoolean throws when enabled is missing, which skips all
        // the plans below.
        subscriptionEnabled = paramJSONObject.getJSONObject("subs_data").getBoolean("enabled") || !Utility2.getAppPrefs(true).getString("dynamicSubPurchased", "").equals("");
        // Each period is given its length in days: weekly 7, monthly 30, quarterly 90 and yearly
        // 365.
        if (paramJSONObject.getJSONObject("subs_data").has("weekly"))
          this.plansByPeriod.put("weekly", new SubscriptionPlan(paramJSONObject.getJSONObject("subs_data").getJSONObject("weekly"), 7)); 
        if (paramJSONObject.getJSONObject("subs_data").has("monthly"))
          this.plansByPeriod.put("monthly", new SubscriptionPlan(paramJSONObject.getJSONObject("subs_data").getJSONObject("monthly"), 30)); 
        if (paramJSONObject.getJSONObject("subs_data").has("quarterly"))
          this.plansByPeriod.put("quarterly", new SubscriptionPlan(paramJSONObject.getJSONObject("subs_data").getJSONObject("quarterly"), 90)); 
        // The JSON key yearly is stored under the map key annual, so lookups must use annual.
        if (paramJSONObject.getJSONObject("subs_data").has("yearly"))
          this.plansByPeriod.put("annual", new SubscriptionPlan(paramJSONObject.getJSONObject("subs_data").getJSONObject("yearly"), 365)); 
      } catch (JSONException jSONException) {
        jSONException.printStackTrace();
      }  
  }
  
  @Override
  public KeyValueMap getOutputs(String productId) {
    Object[] keys = this.plansByPeriod.keys();
    for (int i = 0; i < keys.length; i++) {
      SubscriptionPlan subscriptionPlan = (SubscriptionPlan)this.plansByPeriod.get((String)keys[i]);
      if (subscriptionPlan.skuId.equals(productId))
        return subscriptionPlan.subscriptionRewards; 
    } 
    return null;
  }
  
  @Override
  public void loadFiles(JSONArray files) {
    String iconName = "";
    int i;
    try {
      i = 0;
      while (i < files.length()) {
        String source = files.getString(i);
        String fileName = source.substring(source.lastIndexOf('/') + 1);
        // Any file whose name contains icon becomes the icon; when several match, the last one
        // wins.
        if (fileName.contains("icon"))
          iconName = fileName; 
        String targetPath = this.assetId;
        // With a usable assetId, files whose source path contains /button/ or /bg/ go into the
        // matching subfolder and the rest into the asset folder. For example,
        // assets/sub/button/skeleton.png with assetId sub1 goes to
        // storagePath/sub1/button/skeleton.png. A null, empty or literal "null" assetId puts every
        // file straight into the storage path.
        if (targetPath != null && !targetPath.equals("") && !this.assetId.equals("null")) {
          if (source.contains("/button/")) {
            StringBuilder stringBuilder1 = new StringBuilder();
            stringBuilder1.append(DynamicIAPConfigManager.getInstance().getStoragePath());
            stringBuilder1.append("/");
            stringBuilder1.append(this.assetId);
            stringBuilder1.append("/button/");
            stringBuilder1.append(fileName);
            targetPath = stringBuilder1.toString();
          } else {
            StringBuilder stringBuilder2;
            if (source.contains("/bg/")) {
              stringBuilder2 = new StringBuilder();
              stringBuilder2.append(DynamicIAPConfigManager.getInstance().getStoragePath());
              stringBuilder2.append("/");
              stringBuilder2.append(this.assetId);
              stringBuilder2.append("/bg/");
              stringBuilder2.append(fileName);
              targetPath = stringBuilder2.toString();
            } else {
              StringBuilder stringBuilder1 = new StringBuilder();
              stringBuilder1.append(DynamicIAPConfigManager.getInstance().getStoragePath());
              stringBuilder1.append("/");
              stringBuilder1.append(this.assetId);
              stringBuilder1.append("/");
              stringBuilder1.append(fileName);
              targetPath = stringBuilder1.toString();
            } 
          } 
        } else {
          StringBuilder stringBuilder = new StringBuilder();
          stringBuilder.append(DynamicIAPConfigManager.getInstance().getStoragePath());
          stringBuilder.append("/");
          stringBuilder.append(fileName);
          targetPath = stringBuilder.toString();
        } 
        // Existing targets are skipped. Sources starting with assets/ are copied from the bundled
        // assets, and all others are downloaded.
        if (!(new File(targetPath)).exists())
          if (source.startsWith("assets/")) {
            if (!Utility2.copyAssetToFile(source, targetPath)) {
              StringBuilder stringBuilder = new StringBuilder();
              stringBuilder.append("Failed to copy file ");
              stringBuilder.append(source);
              DynamicIAPConfigManager.log(stringBuilder.toString());
              return;
            } 
          } else if (!Utility2.downloadFile(source, targetPath)) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("Failed to download file ");
            stringBuilder.append(source);
            DynamicIAPConfigManager.log(stringBuilder.toString());
            return;
          }  
        i++;
      } 
    } catch (JSONException e) {
      // A JSON error abandons the remaining entries but still sets the File fields below.
      e.printStackTrace();
    } 
    // All paths below include assetId, even when the loop wrote to the storage root. They use
    // fixed skeleton.* names, not the names from the array.
    StringBuilder stringBuilder1 = new StringBuilder();
    stringBuilder1.append(DynamicIAPConfigManager.getInstance().getStoragePath());
    stringBuilder1.append("/");
    stringBuilder1.append(this.assetId);
    stringBuilder1.append("/skeleton.atlas");
    this.skeletonAtlasFile = new File(stringBuilder1.toString());
    stringBuilder1 = new StringBuilder();
    stringBuilder1.append(DynamicIAPConfigManager.getInstance().getStoragePath());
    stringBuilder1.append("/");
    stringBuilder1.append(this.assetId);
    stringBuilder1.append("/skeleton.png");
    this.skeletonPngFile = new File(stringBuilder1.toString());
    stringBuilder1 = new StringBuilder();
    stringBuilder1.append(DynamicIAPConfigManager.getInstance().getStoragePath());
    stringBuilder1.append("/");
    stringBuilder1.append(this.assetId);
    stringBuilder1.append("/skeleton.json");
    this.skeletonJsonFile = new File(stringBuilder1.toString());
    stringBuilder1 = new StringBuilder();
    stringBuilder1.append(DynamicIAPConfigManager.getInstance().getStoragePath());
    stringBuilder1.append("/");
    stringBuilder1.append(this.assetId);
    stringBuilder1.append("/skeleton.skel");
    this.skeletonSkelFile = new File(stringBuilder1.toString());
    stringBuilder1 = new StringBuilder();
    stringBuilder1.append(DynamicIAPConfigManager.getInstance().getStoragePath());
    stringBuilder1.append("/");
    stringBuilder1.append(this.assetId);
    stringBuilder1.append("/button/skeleton.atlas");
    this.buttonSkeletonAtlasFile = new File(stringBuilder1.toString());
    stringBuilder1 = new StringBuilder();
    stringBuilder1.append(DynamicIAPConfigManager.getInstance().getStoragePath());
    stringBuilder1.append("/");
    stringBuilder1.append(this.assetId);
    stringBuilder1.append("/button/skeleton.png");
    this.buttonSkeletonPngFile = new File(stringBuilder1.toString());
    stringBuilder1 = new StringBuilder();
    stringBuilder1.append(DynamicIAPConfigManager.getInstance().getStoragePath());
    stringBuilder1.append("/");
    stringBuilder1.append(this.assetId);
    stringBuilder1.append("/button/skeleton.json");
    this.buttonSkeletonJsonFile = new File(stringBuilder1.toString());
    stringBuilder1 = new StringBuilder();
    stringBuilder1.append(DynamicIAPConfigManager.getInstance().getStoragePath());
    stringBuilder1.append("/");
    stringBuilder1.append(this.assetId);
    stringBuilder1.append("/button/skeleton.skel");
    this.buttonSkeletonSkelFile = new File(stringBuilder1.toString());
    stringBuilder1 = new StringBuilder();
    stringBuilder1.append(DynamicIAPConfigManager.getInstance().getStoragePath());
    stringBuilder1.append("/");
    stringBuilder1.append(this.assetId);
    stringBuilder1.append("/bg/skeleton.atlas");
    // The background fields hold, in order: skelAuxFile the atlas, atlasAuxFile the png,
    // pngAuxFile the json and jsonAuxFile the skel file. Readers must follow this mapping, not the
    // field names.
    this.skelAuxFile = new File(stringBuilder1.toString());
    stringBuilder1 = new StringBuilder();
    stringBuilder1.append(DynamicIAPConfigManager.getInstance().getStoragePath());
    stringBuilder1.append("/");
    stringBuilder1.append(this.assetId);
    stringBuilder1.append("/bg/skeleton.png");
    this.atlasAuxFile = new File(stringBuilder1.toString());
    stringBuilder1 = new StringBuilder();
    stringBuilder1.append(DynamicIAPConfigManager.getInstance().getStoragePath());
    stringBuilder1.append("/");
    stringBuilder1.append(this.assetId);
    stringBuilder1.append("/bg/skeleton.json");
    this.pngAuxFile = new File(stringBuilder1.toString());
    stringBuilder1 = new StringBuilder();
    stringBuilder1.append(DynamicIAPConfigManager.getInstance().getStoragePath());
    stringBuilder1.append("/");
    stringBuilder1.append(this.assetId);
    stringBuilder1.append("/bg/skeleton.skel");
    this.jsonAuxFile = new File(stringBuilder1.toString());
    // When no file name contained icon, the icon defaults to icon.png in the asset folder.
    if (iconName.equalsIgnoreCase("")) {
      StringBuilder stringBuilder = new StringBuilder();
      stringBuilder.append(DynamicIAPConfigManager.getInstance().getStoragePath());
      stringBuilder.append("/");
      stringBuilder.append(this.assetId);
      stringBuilder.append("/icon.png");
      this.iconFile = new File(stringBuilder.toString());
    } else {
      StringBuilder stringBuilder = new StringBuilder();
      stringBuilder.append(DynamicIAPConfigManager.getInstance().getStoragePath());
      stringBuilder.append("/");
      stringBuilder.append(this.assetId);
      stringBuilder.append("/");
      stringBuilder.append(iconName);
      this.iconFile = new File(stringBuilder.toString());
    } 
  }
}
