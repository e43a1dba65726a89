/*
 * Parses one subscription plan from JSON into strings, reward maps and per-bone item offsets. The
 * reward strings are split into the subscriptionRewards and dailyRewards maps first. Only then are
 * the boneNameVersusRewardAmount entries turned into ItemOffset objects, which look up their item
 * names in those maps. A JSONException on any required key stops parsing there and leaves the
 * later fields at their defaults.
 */
package app.iap;

import app.common.KeyValueMap;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionPlan {
  public KeyValueMap subscriptionRewards;
  
  public KeyValueMap dailyRewards;
  
  /**
   * Maps each bone name to the ItemOffset built from its entry.
   */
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
  
  /**
   * Length of the plan in days, given by the caller rather than read from JSON.
   */
  public int periodDays;
  
  public float importScale = 1.0F;
  
  public SubscriptionPlan(JSONObject config, int periodDays) {
    this.subscriptionRewards = new KeyValueMap();
    this.dailyRewards = new KeyValueMap();
    this.offsetsByBone = new KeyValueMap();
    try {
      this.periodDays = periodDays;
      // sku_id, enterState, idleState, exitState and rewards are required. getString or
      // getJSONObject throws when one is missing, and every field after it is skipped.
      this.skuId = config.getString("sku_id");
      if (config.has("placementBoneName"))
        this.placementBone = config.getString("placementBoneName"); 
      if (config.has("priceBoneName"))
        this.priceBone = config.getString("priceBoneName"); 
      if (config.has("boundingBox"))
        this.boundingBox = config.getString("boundingBox"); 
      if (config.has("import_scale"))
        this.importScale = Float.parseFloat(config.getString("import_scale")); 
      if (config.has("dailyRewardMsg"))
        this.rewardMessage = config.getString("dailyRewardMsg"); 
      this.enterState = config.getString("enterState");
      this.idleState = config.getString("idleState");
      this.exitState = config.getString("exitState");
      // rewardsJson keeps the whole rewards object as text. Because this line throws when rewards
      // is absent, the has check below is always true when it is reached.
      this.rewardsJson = config.getJSONObject("rewards").toString();
      if (config.has("rewards")) {
        String[] entries;
        int i;
        if (config.getJSONObject("rewards").has("subscriptionUnlocks")) {
          // Entries are comma-separated name|value pairs, so "coins|100,gems|5" maps coins to 100
          // and gems to 5. Each entry must contain a pipe for pair[1] to exist.
          entries = config.getJSONObject("rewards").getString("subscriptionUnlocks").split(",");
          for (i = 0; i < entries.length; i++) {
            String[] pair = entries[i].split("\\|");
            this.subscriptionRewards.put(pair[0], pair[1]);
          } 
        } 
        if (config.getJSONObject("rewards").has("dailyRewards")) {
          entries = config.getJSONObject("rewards").getString("dailyRewards").split(",");
          for (i = 0; i < entries.length; i++) {
            String[] pair = entries[i].split("\\|");
            this.dailyRewards.put(pair[0], pair[1]);
          } 
        } 
      } 
      // Runs after both reward maps are filled, because each ItemOffset resolves its itemName from
      // them. Its own try block means a bad entry stops only the remaining offsets.
      if (config.has("boneNameVersusRewardAmount"))
        try {
          Iterator<String> iterator = config.getJSONObject("boneNameVersusRewardAmount").keys();
          while (iterator.hasNext()) {
            String boneName = iterator.next();
            JSONObject offsetConfig = config.getJSONObject("boneNameVersusRewardAmount").getJSONObject(boneName);
            this.offsetsByBone.put(boneName, new ItemOffset(offsetConfig, this.dailyRewards, this.subscriptionRewards));
          } 
        } catch (JSONException e) {
          e.printStackTrace();
        }  
    } catch (JSONException e) {
      e.printStackTrace();
    } 
  }
  
  /**
   * Placement of one reward item relative to a bone. The offsets default to 50 percent on each
   * axis, scale defaults to 1 and itemName to empty.
   */
  public class ItemOffset {
    public float xOffsetPercent;
    
    public float yOffsetPercent;
    
    public String itemName;
    
    public float scale;
    
    public ItemOffset(JSONObject config, KeyValueMap dailyRewards, KeyValueMap subscriptionRewards) {
      this.xOffsetPercent = 50.0F;
      this.yOffsetPercent = 50.0F;
      this.itemName = "";
      this.scale = 1.0F;
      // The offsets are read as integers and stored as floats, so 25 becomes 25.0.
      if (config.has("X_Offset_percent"))
        try {
          this.xOffsetPercent = config.getInt("X_Offset_percent");
        } catch (JSONException e) {
          e.printStackTrace();
        }  
      if (config.has("Y_Offset_percent"))
        try {
          this.yOffsetPercent = config.getInt("Y_Offset_percent");
        } catch (JSONException e) {
          e.printStackTrace();
        }  
      if (config.has("itemName"))
        try {
          // The configured name is a reward key, and itemName receives that key's value, checking
          // dailyRewards before subscriptionRewards. For example, "coins" with dailyRewards
          // mapping coins to 100 gives "100". If neither map has the key, itemName stays empty.
          String rewardName = config.getString("itemName");
          if (dailyRewards.get(rewardName) != null) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("");
            stringBuilder.append(dailyRewards.get(rewardName));
            this.itemName = stringBuilder.toString();
          } else if (subscriptionRewards.get(rewardName) != null) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("");
            stringBuilder.append(subscriptionRewards.get(rewardName));
            this.itemName = stringBuilder.toString();
          } 
        } catch (JSONException e) {
          e.printStackTrace();
        }  
      if (config.has("scale"))
        try {
          this.scale = (float)config.getDouble("scale");
        } catch (JSONException e) {
          e.printStackTrace();
        }  
    }
  }
}
