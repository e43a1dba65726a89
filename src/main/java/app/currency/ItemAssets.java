/*
 * Keeps two static caches: store item images as Bitmaps keyed by item id, and Spine skeleton
 * assets keyed by animation name. It also holds a static selected index and selected item id that
 * the condition and stat methods read. loadBitmap and loadSpineAnimation create their map on the
 * first miss, load from the fixed store-item GUI folders and keep the result. disposeCaches and
 * releaseAll dispose the cached values and drop both maps, so the next load rebuilds them.
 * checkCondition turns a condition string into a boolean from player progress, shop state,
 * platform queries and the selected item. getStatBaseValue and getStatValue give a stat's base and
 * current number, read from shop data when an index is given and from player values when the index
 * is -999.
 */
package app.currency;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.esotericsoftware.spine.SkeletonBinary;
import com.esotericsoftware.spine.SkeletonData;
import animation.entity.SkeletonAsset;
import app.common.KeyValueMap;
import app.common.ObjectCursor;
import app.common.PlatformService2;
import app.common.PrefsStore;
import app.entities.InteractiveEntity;
import app.game.EnemyEntity;
import app.game.GadgetManager;
import app.game.PlayerProgress;
import app.game.RankTable;
import app.gauge.GaugeBase;
import app.gun.Gun;
import levelselect.LevelSelectScreen;
import app.scene.MainScreen;
import app.store.ShopManager;
import app.store.UpgradeStats;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GeometryUtil;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.newgameproject.AnimationNames;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.GameController;
import com.taltavik.platform.Bitmap;

public class ItemAssets {
   /**
    * Maps the image key used by loadBitmap, which may carry an appended suffix, to its Bitmap;
    * stays null until the first loadBitmap or resetCaches.
    */
   public static KeyValueMap bitmapCache;
   /**
    * Maps an animation name to the SkeletonAsset that loadSpineAnimation built; it is keyed by
    * name only, not by scale.
    */
   public static KeyValueMap animationCache;
   /**
    * Only ever set to zero, by resetCaches; nothing here reads it.
    */
   public static int cacheCount;
   public boolean isCreated = false;
   /**
    * -999 means "no shop index": getUpgradeValue returns 0 for it, while getStatBaseValue and
    * getStatValue switch to their named player-stat branches.
    */
   public static int selectedIndex = -999;
   public static String selectedItemId = null;

   /**
    * Skips null values before disposing, then clears and nulls each map; loadBitmap and
    * loadSpineAnimation recreate a map on their next miss.
    */
   public static void disposeCaches() {
      if (animationCache != null) {
         ObjectCursor cursor = animationCache.keyIterator();

         while(cursor.next()) {
            if (animationCache.get(cursor.current()) != null) {
               ((SkeletonAsset)animationCache.get(cursor.current())).dispose();
            }
         }

         // Clearing before dropping the field leaves no disposed asset reachable through the old
         // map.
         animationCache.clear();
      }

      animationCache = null;
      if (bitmapCache != null) {
         ObjectCursor cursor = bitmapCache.keyIterator();

         while(cursor.next()) {
            if (bitmapCache.get(cursor.current()) != null) {
               ((Bitmap)bitmapCache.get(cursor.current())).dispose();
            }
         }

         bitmapCache.clear();
      }

      bitmapCache = null;
   }

   /**
    * Installs fresh empty maps without disposing what the old ones held, so call disposeCaches or
    * releaseAll first when those assets must be freed; the selection goes back to -999 and null.
    */
   public static void resetCaches() {
      animationCache = null;
      bitmapCache = null;
      cacheCount = 0;
      selectedItemId = null;
      selectedIndex = -999;
      animationCache = new KeyValueMap();
      bitmapCache = new KeyValueMap();
      cacheCount = 0;
      selectedItemId = null;
      selectedIndex = -999;
      animationCache = new KeyValueMap();
      bitmapCache = new KeyValueMap();
      cacheCount = 0;
      selectedIndex = -999;
      selectedItemId = null;
      bitmapCache = new KeyValueMap();
   }

   public static void setSelectedIndex(int index) {
      selectedIndex = index;
   }

   public static int getSelectedIndex() {
      return selectedIndex;
   }

   public static void setSelectedItemId(String itemId) {
      selectedItemId = itemId;
   }

   public static String getSelectedItemId() {
      return selectedItemId;
   }

   /**
    * A null condition is true, and any name that matches no branch also gives true. Matching mixes
    * exact equals, equalsIgnoreCase and contains, and the first matching branch wins. So a string
    * containing both checkCount and isEquipped takes the checkCount branch. The entity is read
    * only for isEquipped, so it may be null for every other condition.
    */
   public static boolean checkCondition(InteractiveEntity entity, String condition) {
      if (condition == null) {
         return true;
      } else if (condition.equals("soundStatus")) {
         return PlayerProgress.isSfxAudible();
      } else if (!condition.equalsIgnoreCase("isPaidBuild") && !condition.equalsIgnoreCase("isPadBuild")) {
         if (condition.equalsIgnoreCase("isNotPaidBuild")) {
            return !GameController.isDebugMode;
         } else if (condition.equals("noCommonLootCrates")) {
            return PlayerProgress.getCommonCrates() <= 0;
         } else if (condition.equals("hasCommonLootCrates")) {
            return PlayerProgress.getCommonCrates() > 0;
         } else if (condition.equals("noRareLootCrates")) {
            return PlayerProgress.getRareCrates() <= 0;
         } else if (condition.equals("hasRareLootCrates")) {
            return PlayerProgress.getRareCrates() > 0;
         } else if (condition.equals("noLegendaryLootCrates")) {
            return PlayerProgress.getLegendaryCrates() <= 0;
         } else if (condition.equals("hasLegendaryLootCrates")) {
            return PlayerProgress.getLegendaryCrates() > 0;
         } else if (condition.equals("itemUnlocked")) {
            // The three item checks below give false when no item is selected or the shop does not
            // know the selected id.
            if (getSelectedItemId() != null && ShopManager.containsItem(getSelectedItemId())) {
               return ShopManager.isItemSelectable(getSelectedItemId());
            } else {
               return false;
            }
         } else if (condition.equals("itemlocked")) {
            if (getSelectedItemId() != null && ShopManager.containsItem(getSelectedItemId())) {
               return !ShopManager.isItemSelectable(getSelectedItemId());
            } else {
               return false;
            }
         } else if (condition.equals("isItemPurchased")) {
            if (getSelectedItemId() != null && ShopManager.containsItem(getSelectedItemId())) {
               return ShopManager.isItemVisible(getSelectedItemId());
            } else {
               return false;
            }
         } else if (condition.equals("isAvailableInChest")) {
            // True when nothing is selected, when the id is unknown to the shop, or when the
            // item's weaponType is empty when compared ignoring case.
            return getSelectedItemId() == null || !ShopManager.containsItem(getSelectedItemId()) || ShopManager.getItem(getSelectedItemId()).weaponType.equalsIgnoreCase("");
         } else if (condition.equalsIgnoreCase("youtubeLikeDone")) {
            return PrefsStore.getString(UpgradeStats.SocialRewards.youtubeLikeKey, null) != null;
         } else if (condition.equalsIgnoreCase("facebookLikeDone")) {
            return PrefsStore.getString(UpgradeStats.SocialRewards.facebookLikeKey, null) != null;
         } else if (condition.equalsIgnoreCase("twitterLikeDone")) {
            return PrefsStore.getString(UpgradeStats.SocialRewards.twitterLikeKey, null) != null;
         } else if (condition.equalsIgnoreCase("lowLife")) {
            return PlayerProgress.getLives() > 2;
         } else if (condition.equals("isSteamBuild")) {
            return true;
         } else if (condition.equals("isAmazonBuild")) {
            return false;
         } else if (condition.equals("isNotSteamBuild")) {
            return false;
         } else if (condition.equals("isAndroidBuild")) {
            return true;
         } else if (condition.equals("isAndroid")) {
            return !PlatformService2.isIOS();
         } else if (condition.equals("isSurvivalUnlocked")) {
            return PlayerProgress.rank < 3;
         } else if (condition.equals("isTimeTrialLocked")) {
            return PlayerProgress.rank < 5;
         } else if (condition.equals("isLegendaryCrateLocked")) {
            return isLegendaryCrateLocked();
         } else if (condition.equals("isRareCrateLocked")) {
            return isRareCrateLocked();
         } else if (condition.equals("ispurchased")) {
            return true;
         } else if (condition.equals("lessThan1GbRam")) {
            return PlatformService2.isLowMemoryDevice();
         } else if (condition.equals("hideOnLevel1")) {
            return LevelSelectScreen.selectedLevel == 1;
         } else if (condition.equals("hideOnLastLevel")) {
            return LevelSelectScreen.selectedLevel == 9;
         } else if (condition.contains("checkCount")) {
            return ShopManager.isItemBuilt(GeometryUtil.split(condition, "\\|")[1]);
         } else if (condition.contains("isBossRushUnlocked")) {
            return PlayerProgress.rank < 5;
         } else if (condition.contains("isNoCrateAvailable")) {
            return PlayerProgress.getCommonCrates() <= 0 && PlayerProgress.getRareCrates() <= 0 && PlayerProgress.getLegendaryCrates() <= 0;
         } else if (condition.equals("isNotPurchased")) {
            return getSelectedItemId() == null || !ShopManager.isItemVisible(getSelectedItemId());
         } else if (condition.equals("musicStatus")) {
            return PlayerProgress.isMusicAudible();
         } else if (condition.equals("vibrationStatus")) {
            return PlayerProgress.isVibrationEnabled();
         } else if (condition.contains("isEquipped")) {
            String actionData = entity.actionData;
            return actionData != null && !actionData.equals("") ? ShopManager.isItemEnabled(entity.actionData) : false;
         } else if (condition.equals("gpgs")) {
            return false;
         } else if (condition.contains("checkView")) {
            // For checkView>screenName, true only when a canvas is current and its screenId equals
            // the id looked up for the name. showOnlyInView is the inverse and is also true when
            // no canvas exists.
            return GameManager.currentCanvas != null ? AnimationNames.getScreenId(GeometryUtil.split(condition, ">")[1]) == GameManager.currentCanvas.screenId : false;
         } else if (condition.contains("showOnlyInView")) {
            return GameManager.currentCanvas == null || AnimationNames.getScreenId(GeometryUtil.split(condition, ">")[1]) != GameManager.currentCanvas.screenId;
         } else if (condition.equals("hasStaminaOrEneryDrink")) {
            // Stamina of exactly 0 still counts as available; the next condition is the exact
            // negation of this one.
            return PlayerProgress.getEnergyDrinks() > 0 || PlayerProgress.getStamina() >= 0;
         } else if (condition.equals("hasNoStaminaAndEnergyDrink")) {
            return PlayerProgress.getEnergyDrinks() <= 0 && PlayerProgress.getStamina() < 0;
         } else if (condition.equals("mappingTypeController")) {
            return MainScreen.currentMode == 2;
         } else if (condition.equals("mappingTypeKeyboard")) {
            return MainScreen.currentMode == 1;
         } else if (condition.equals("mappingTypeController")) {
            return MainScreen.currentMode == 1;
         } else if (condition.equals("windowedMode")) {
            return !PlatformService2.isFullScreen();
         } else if (condition.toLowerCase().contains("AG2Action".toLowerCase())) {
            return false;
         } else if (condition.toLowerCase().contains("isSelectedItemLocked".toLowerCase())) {
            if (getSelectedItemId() == null) {
               return false;
            } else {
               return !ShopManager.isItemSelectable(getSelectedItemId());
            }
         } else {
            // A misspelt or unknown condition name lands here and reads as true.
            return true;
         }
      } else {
         return GameController.isDebugMode;
      }
   }

   /**
    * Resolves a Gun through GadgetManager.findObject and loads the image named by its gunName; a
    * null map or no gun gives null.
    */
   public static Bitmap loadItemBitmap(KeyValueMap map, EnemyEntity enemy) {
      if (map == null) {
         return null;
      } else {
         Gun gun = GadgetManager.findObject(map, enemy);
         return gun == null ? null : loadBitmap(gun.gunName);
      }
   }

   /**
    * For a known item of type 2 or 3 whose isHidden is set, a fixed suffix is appended, so the
    * image is loaded and cached under the suffixed key. A cache hit returns the same Bitmap
    * instance each time. A load failure is printed and returns null without caching anything, so
    * the next call tries the file again.
    */
   public static Bitmap loadBitmap(String itemId) {
      if (itemId != null && ShopManager.containsItem(itemId) && (ShopManager.getItemType(itemId) == 2 || ShopManager.getItemType(itemId) == 3) && ShopManager.getItem(itemId).isHidden) {
         itemId = itemId + "India";
      }

      if (bitmapCache != null && bitmapCache.containsKey(itemId)) {
         return (Bitmap)bitmapCache.get(itemId);
      } else {
         if (bitmapCache == null) {
            bitmapCache = new KeyValueMap();
         }

         try {
            Bitmap bitmap = new Bitmap("Images/GUI/storeItemAssets/images/" + itemId);
            bitmapCache.put(itemId, bitmap);
            return bitmap;
         } catch (Exception e) {
            e.printStackTrace();
            return null;
         }
      }
   }

   /**
    * Worked cases: type 0 gives 0.5, types 1, 7, 8 and 9 give 0.45, and every other type, unknown
    * ones included, gives 0.35.
    */
   public static float getItemScale(String itemId) {
      int type = ShopManager.getItemType(itemId);
      return type == 0 ? 0.5F : (type != 7 && type != 1 && type != 9 && type != 8 ? 0.35F : 0.45F);
   }

   /**
    * The shop string is parsed as a float unless it is the MaxUpgradeReached marker, in which case
    * the current stat from getStatValue is returned. Any other non-numeric text makes
    * Float.parseFloat throw NumberFormatException. A null id, an unavailable index or -999 gives
    * 0.
    */
   public static float getUpgradeValue(String itemId, int index) {
      if (itemId != null && ShopManager.isItemAvailable(itemId, index) && index != -999) {
         String value = ShopManager.getItemString(index, itemId);
         return !value.equals("MaxUpgradeReached") ? Float.parseFloat(value) : getStatValue(itemId, index, null);
      } else {
         return 0.0F;
      }
   }

   /**
    * With a real index this returns the shop float, or 0 when the key is null or the item is
    * unavailable. With -999 the key must be non-null, since key.equals is called on it, and names
    * a player stat. xp gives the XP of the next rank: at rank 3 with 5 ranks, 4 does not exceed 5,
    * so getRankXp(4) is returned. At the last rank it gives getRankXp of the current rank instead.
    */
   public static float getStatBaseValue(String key, int index) {
      if (index != -999) {
         return key != null && ShopManager.isItemAvailable(key, index) ? ShopManager.getItemFloat(index, key) : 0.0F;
      } else if (key.equals("stamina")) {
         return 1.0F;
      } else if (key.equals("playerRank")) {
         return RankTable.getRankCount();
      } else if (key.equals("soundMultiplier")) {
         return 1.0F;
      } else if (key.equals("musicMultiplier")) {
         return 1.0F;
      } else {
         if (key.equals("xp")) {
            if (PlayerProgress.rank + 1 > RankTable.getRankCount()) {
               return RankTable.getRankXp(PlayerProgress.rank);
            }

            return RankTable.getRankXp(PlayerProgress.rank + 1);
         }

         return 1.0F;
      }
   }

   /**
    * The counterpart of getStatBaseValue: with -999 it returns the player's current value for the
    * same keys. With a real index it parses the shop text and returns 0 for an unavailable item or
    * text that does not parse.
    */
   public static float getStatValue(String key, int index, GaugeBase gauge) {
      if (index != -999) {
         if (key != null && key != "" && ShopManager.isItemAvailable(key, index)) {
            try {
               return Float.parseFloat(ShopManager.getItemText(index, key));
            } catch (Exception e) {
               return 0.0F;
            }
         }

         return 0.0F;
      } else if (key.contains("stamina")) {
         int required = Integer.parseInt(GeometryUtil.split(key, "\\|")[1]);
         return PlayerProgress.getStamina() >= required ? 1.0F : 0.0F;
      } else if (key.contains("levelStaminaBlock")) {
         int required = Integer.parseInt(GeometryUtil.split(key, "\\|")[1]);
         if (gauge.parent.name.contains("sideMission")) {
            int area = Integer.parseInt(gauge.parent.entityMapInfo.attributes.get("area"));
            int gameMode = Integer.parseInt(gauge.parent.entityMapInfo.attributes.get("gameMode"));
            return SideMissionManager.getStaminaCost(area, gameMode) >= required ? 1.0F : 0.0F;
         } else {
            int stars;
            try {
               stars = com.taltavik.newgameproject.LevelManager.findLevelById(Integer.parseInt(gauge.parent.entityMapInfo.attributes.get("levelName"))).slotCount;
            } catch (Exception e) {
               e.printStackTrace();
               return 0.0F;
            }

            return stars >= required ? 1.0F : 0.0F;
         }
      } else if (key.equals("playerRank")) {
         return PlayerProgress.rank;
      } else if (key.equals("soundMultiplier")) {
         return PlayerProgress.getSfxVolume();
      } else if (key.equals("musicMultiplier")) {
         return PlayerProgress.getMusicVolume();
      } else {
         // At the last rank this returns the same value as getStatBaseValue, so current and base
         // are equal; below it the raw PlayerProgress.xp is returned.
         if (key.equals("xp")) {
            if (PlayerProgress.rank + 1 > RankTable.getRankCount()) {
               return RankTable.getRankXp(PlayerProgress.rank);
            }

            return PlayerProgress.xp;
         }

         return 0.0F;
      }
   }

   /**
    * Disposes every value in both maps, then clears and nulls them, like disposeCaches, but calls
    * dispose on each entry without checking it for null first.
    */
   public static void releaseAll() {
      if (animationCache != null) {
         ObjectCursor cursor = animationCache.keyIterator();

         while(cursor.next()) {
            ((SkeletonAsset)animationCache.get(cursor.current())).dispose();
         }

         animationCache.clear();
         animationCache = null;
      }

      if (bitmapCache != null) {
         ObjectCursor cursor = bitmapCache.keyIterator();

         while(cursor.next()) {
            ((Bitmap)bitmapCache.get(cursor.current())).dispose();
         }

         bitmapCache.clear();
         bitmapCache = null;
      }

      // Runs after both caches are gone, so the currency icons are reset whatever state the maps
      // were in.
      AnimationIds.resetCurrencyIcons();
   }

   /**
    * Looks first in LevelManager's file cache under the full folder path, then in animationCache
    * under the bare name, and only then loads from disk. A disk load is stored only in
    * animationCache. The scale therefore applies only to the first load of a name, and later calls
    * with another scale get the cached asset.
    */
   public static SkeletonAsset loadSpineAnimation(float scale, String name) {
      String path = "Images/GUI/storeItemAssets/animations/" + name + "/";
      if (LevelManager.getInstance() != null && LevelManager.getInstance().fileCache.containsKey(path)) {
         return (SkeletonAsset)LevelManager.getInstance().fileCache.get(path);
      } else if (animationCache != null && animationCache.get(name) != null) {
         return (SkeletonAsset)animationCache.get(name);
      } else {
         TextureAtlas atlas;
         try {
            atlas = Bitmap.loadTextureAtlas(path + "/skeleton.atlas");
         } catch (Exception e) {
            // A failed atlas load is printed and leaves atlas null; the skeleton binary is still
            // read.
            e.printStackTrace();
            atlas = null;
         }

         SkeletonBinary binary = new SkeletonBinary(atlas);
         // The scale must be set before readSkeletonData, because Spine applies it to the data
         // while reading.
         binary.setScale(scale);
         SkeletonData data = binary.readSkeletonData(Gdx.files.internal(path + "skeleton.skel"));
         SkeletonAsset asset = new SkeletonAsset(atlas, data);
         if (animationCache == null) {
            animationCache = new KeyValueMap();
         }

         animationCache.put(name, asset);
         return asset;
      }
   }

   /**
    * Locked below rank 6, while isRareCrateLocked uses rank 4; checkCondition exposes both under
    * the same names.
    */
   public static boolean isLegendaryCrateLocked() {
      return PlayerProgress.rank < 6;
   }

   public static boolean isRareCrateLocked() {
      return PlayerProgress.rank < 4;
   }
}
