package app.iap;

import app.common.KeyValueMap;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionPlan {
  public KeyValueMap subscriptionRewards;
  
  public KeyValueMap dailyRewards;
  
  public KeyValueMap offsetsByBone;
  
  public String skuId;
  
  public String placementBone;
  
  public String priceBone;
  
  public String boundingBox;
  
  public String rewardMessage;
  
  public String enterState;
  
  public String idleState;
  
  public String exitState;
  
  public String rewardsJson;
  
  public int periodDays;
  
  public float importScale = 1.0F;
  
  /**
   * One period's SKU, animation states and rewards. sku_id, enterState, idleState, exitState and
   * rewards are required: a missing one throws, and every field after it keeps its default.
   */
  public SubscriptionPlan(JSONObject paramJSONObject, int paramInt) {
    this.subscriptionRewards = new KeyValueMap();
    this.dailyRewards = new KeyValueMap();
    this.offsetsByBone = new KeyValueMap();
    try {
      this.periodDays = paramInt;
      this.skuId = paramJSONObject.getString("sku_id");
      if (paramJSONObject.has("placementBoneName"))
        this.placementBone = paramJSONObject.getString("placementBoneName"); 
      if (paramJSONObject.has("priceBoneName"))
        this.priceBone = paramJSONObject.getString("priceBoneName"); 
      if (paramJSONObject.has("boundingBox"))
        this.boundingBox = paramJSONObject.getString("boundingBox"); 
      if (paramJSONObject.has("import_scale"))
        this.importScale = Float.parseFloat(paramJSONObject.getString("import_scale")); 
      if (paramJSONObject.has("dailyRewardMsg"))
        this.rewardMessage = paramJSONObject.getString("dailyRewardMsg"); 
      this.enterState = paramJSONObject.getString("enterState");
      this.idleState = paramJSONObject.getString("idleState");
      this.exitState = paramJSONObject.getString("exitState");
      this.rewardsJson = paramJSONObject.getJSONObject("rewards").toString();
      // Always true here, since rewards was already read above.
      if (paramJSONObject.has("rewards")) {
        String[] arrayOfString;
        int b;
        if (paramJSONObject.getJSONObject("rewards").has("subscriptionUnlocks")) {
          // Entries are comma-separated "key|value" pairs: "coins|100,gems|5" maps coins to 100
          // and gems to 5. An entry without '|' throws ArrayIndexOutOfBoundsException, which is
          // not caught.
          arrayOfString = paramJSONObject.getJSONObject("rewards").getString("subscriptionUnlocks").split(",");
          for (b = 0; b < arrayOfString.length; b++) {
            String[] arrayOfString1 = arrayOfString[b].split("\\|");
            this.subscriptionRewards.put(arrayOfString1[0], arrayOfString1[1]);
          } 
        } 
        if (paramJSONObject.getJSONObject("rewards").has("dailyRewards")) {
          arrayOfString = paramJSONObject.getJSONObject("rewards").getString("dailyRewards").split(",");
          for (b = 0; b < arrayOfString.length; b++) {
            String[] arrayOfString1 = arrayOfString[b].split("\\|");
            this.dailyRewards.put(arrayOfString1[0], arrayOfString1[1]);
          } 
        } 
      } 
      // Must follow reward parsing, because each ItemOffset looks up its item in those maps. The
      // inner try keeps offsets already added if one entry fails.
      if (paramJSONObject.has("boneNameVersusRewardAmount"))
        try {
          Iterator<String> iterator = paramJSONObject.getJSONObject("boneNameVersusRewardAmount").keys();
          while (iterator.hasNext()) {
            String str = iterator.next();
            JSONObject jSONObject = paramJSONObject.getJSONObject("boneNameVersusRewardAmount").getJSONObject(str);
            this.offsetsByBone.put(str, new ItemOffset(jSONObject, this.dailyRewards, this.subscriptionRewards));
          } 
        } catch (JSONException jSONException) {
          jSONException.printStackTrace();
        }  
    } catch (JSONException jSONException) {
      jSONException.printStackTrace();
    } 
  }
  
  public class ItemOffset {
    public float xOffsetPercent;
    
    public float yOffsetPercent;
    
    public String itemName;
    
    public float scale;
    
    /**
     * Offsets default to 50 percent each, and scale defaults to 1.
     */
    public ItemOffset(JSONObject param1JSONObject, KeyValueMap param1EventParams1, KeyValueMap param1EventParams2) {
      this.xOffsetPercent = 50.0F;
      this.yOffsetPercent = 50.0F;
      this.itemName = "";
      this.scale = 1.0F;
      if (param1JSONObject.has("X_Offset_percent"))
        try {
          // Read as whole numbers through getInt.
          this.xOffsetPercent = param1JSONObject.getInt("X_Offset_percent");
        } catch (JSONException jSONException) {
          jSONException.printStackTrace();
        }  
      if (param1JSONObject.has("Y_Offset_percent"))
        try {
          this.yOffsetPercent = param1JSONObject.getInt("Y_Offset_percent");
        } catch (JSONException jSONException) {
          jSONException.printStackTrace();
        }  
      if (param1JSONObject.has("itemName"))
        try {
          String str = param1JSONObject.getString("itemName");
          // The daily rewards map is checked first, so it wins when both maps hold the name. If
          // neither does, itemName stays "".
          if (param1EventParams1.get(str) != null) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("");
            stringBuilder.append(param1EventParams1.get(str));
            this.itemName = stringBuilder.toString();
          } else if (param1EventParams2.get(str) != null) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("");
            stringBuilder.append(param1EventParams2.get(str));
            this.itemName = stringBuilder.toString();
          } 
        } catch (JSONException jSONException) {
          jSONException.printStackTrace();
        }  
      if (param1JSONObject.has("scale"))
        try {
          this.scale = (float)param1JSONObject.getDouble("scale");
        } catch (JSONException jSONException) {
          jSONException.printStackTrace();
        }  
    }
  }
}
