/*
 * Keeps dynamic subscriptions rewarding over time using values in PrefsStore. These are a comma
 * list under "dynamicSubPurchased", and for each product a JSON of unlocks and daily rewards, a
 * start date in milliseconds and a period length in days. renewSubscriptions first ends products
 * the store reports no purchases for. It then parses each remaining product's "key|value" lists,
 * counts whole periods since the start date and runs applySubscriptionPeriod once per period plus
 * once more. endSubscription removes a product from the list and consumes its unlocked items.
 */
package iap;

import app.util.Utility2;

import java.util.Calendar;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import app.common.KeyValueMap;
import app.common.PlatformService2;
import app.common.PrefsStore;
import app.config.AppInitConfig;
import iap2.IapManager;
import iap2.ProductInfo;

public class SubscriptionRenewal {
    public static KeyValueMap store = new KeyValueMap();

    public static void renewSubscriptions() {
        // The list is read again afterwards because this check can remove entries from it.
        checkPurchasedSubscriptions(PrefsStore.getString("dynamicSubPurchased", ""));
        String dynamicSubPurchased2 = PrefsStore.getString("dynamicSubPurchased", "");
        if(!dynamicSubPurchased2.equals("")){
            String[] prodArray = dynamicSubPurchased2.split(",");
            for (int i = 0; i < prodArray.length; i++) {
                JSONObject revokeItems = null;
                try {
                    revokeItems = new JSONObject(PrefsStore.getString("revokeItems_"+ prodArray[i], ""));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String[]  subscriptionUnlocks = new String[0];
                try {
                    subscriptionUnlocks = revokeItems.getString("subscriptionUnlocks").split(",");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                KeyValueMap unlockItemsTemp = new KeyValueMap();
                for (int j = 0; j < subscriptionUnlocks.length; j++) {
                    // Each comma entry is split at "|" into an item key and an amount, so "item|5"
                    // maps item to "5"; an entry without "|" makes index 1 out of range and
                    // throws.
                    unlockItemsTemp.put(subscriptionUnlocks[j].split(Pattern.quote("|"))[0], subscriptionUnlocks[j].split(Pattern.quote("|"))[1]);
                }

                String[] subscriptionRewards  = new String[0];
                try {
                    subscriptionRewards = revokeItems.getString("dailyRewards").split(",");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                KeyValueMap dailyRewardTemp = new KeyValueMap();
                for (int j = 0; j < subscriptionRewards.length; j++) {
                    dailyRewardTemp.put(subscriptionRewards[j].split(Pattern.quote("|"))[0], subscriptionRewards[j].split(Pattern.quote("|"))[1]);
                }

                long y = PlatformService2.getServerTime();

                // With no stored start date, the current server time is used, which gives zero
                // days passed and zero periods.
                long startDate = Long.parseLong(PrefsStore.getString("startDate_" + prodArray[i], y + ""));
                int noOfDays = Integer.parseInt(PrefsStore.getString("noOfDays" + prodArray[i], "0"));

                long x = y - startDate;
                // Whole days since the start. For example, 10 days elapsed with noOfDays 7 gives
                // daysPassed 10 and noOfPeriods 1.
                long daysPassed = x / (1000 * 60 * 60 * 24);

                int noOfPeriods = (int) (daysPassed / noOfDays);

                // A server time of -1 means it was unavailable; the method shows a dialog and
                // stops without granting anything for this or any later product.
                if (y == -1) {
                    PlatformService2.showMessageDialog("NO INTERNET", "PLEASE CONNECT TO INTERNET FOR GETTING REWARDS");
                    return;
                }



                // Runs noOfPeriods + 1 times; only runs after the first pass unlock items with
                // updateDate set and move the start date forward.
                for (int j = 0; j <= noOfPeriods; j++) {
                    applySubscriptionPeriod(y, startDate, unlockItemsTemp, dailyRewardTemp, prodArray[i], null, j != 0, noOfPeriods, noOfDays);
                }

                if(noOfPeriods > 0){
                    PlatformService2.showMessageDialog("Thank you", " Your Subscription is Renewed");
                }
            }
        }

    }

    /**
     * Counts calendar days from the last checked date to the day of y, defaulting to yesterday so
     * a first call covers one day. Every reward is granted once per counted day, so 3 days with 2
     * reward keys makes 6 grants. Storing today's date afterwards makes further calls on the same
     * day grant nothing, including the repeated calls from the renewSubscriptions loop.
     */
    public static void grantDailyRewards(long y, KeyValueMap dailyReward, String productId) {

        //get the last day checked
        String lastDayChecked = PrefsStore.getString("lastDayCheckedForDailyReward_" + productId, PlatformService2.getYesterdayDateStringFor(y) + "");
        long val = PlatformService2.daysBetween(lastDayChecked, PlatformService2.formatTimeMillis(y));
        SubscriptionPopup.log("no of days pass " + val);
        if (val <= 0) {

        } else {
            for (int i = 1; i <= val; i++) {

                Object[] rewardIds = dailyReward.keys();

                for (int j = 0; j < rewardIds.length; j++) {
                    String key = (String) rewardIds[j];
                    grantItem(true, key, (String) dailyReward.get(key));

                }


            }

            PrefsStore.putString("lastDayCheckedForDailyReward_" + productId, PlatformService2.formatTimeMillis(y) + "");
        }
    }

    /**
     * A non-null revokeItems registers the product by appending it to the purchased list and
     * storing its JSON; renewSubscriptions passes null, so renewal leaves the list unchanged.
     */
    public static void applySubscriptionPeriod(long y, long startDate, KeyValueMap unlockItemsTemp, KeyValueMap dailyRewardTemp, String productId, String revokeItems, boolean updateDate, int noOfPeriods, int noOfDays) {

        if (revokeItems != null) {
            //add to revoke list
            String dynamicSubPurchased = PrefsStore.getString("dynamicSubPurchased", "");
            if (!dynamicSubPurchased.equals("")) {
                dynamicSubPurchased += ",";
            }
            dynamicSubPurchased += productId;
            PrefsStore.putString("dynamicSubPurchased", dynamicSubPurchased);

            PrefsStore.putString("revokeItems_" + productId, revokeItems);
        }
        Utility2.putExtensionString("useSystemTimeForDynamicSubscription", "" + AppInitConfig.useSystemTime);

        grantAllItems(unlockItemsTemp, updateDate);

        grantDailyRewards(y, dailyRewardTemp, productId);

        //save time as StartDate
        saveStartDate(startDate, noOfPeriods, productId, updateDate, noOfDays);


    }

    /**
     * Passes the key and amount to DynamicIapManager.grantPurchase, forwarding updateDate and
     * always true as the final argument.
     */
    public static void grantItem(boolean updateDate, String dev, String val) {
        SubscriptionPopup.log("fullfil " + dev + "   " + val);
        String itemId = dev;
            DynamicIapManager.grantPurchase(itemId, val, updateDate, true);



    }

    public static void grantAllItems(KeyValueMap points, boolean updateDate) {

        Object[] rewardIds = points.keys();

        for (int i = 0; i < rewardIds.length; i++) {
            String key = (String) rewardIds[i];
            grantItem(updateDate, key, (String) points.get(key));

        }


    }







    /**
     * Rebuilds the comma list, keeping every id except subscriptionId, and stores the result,
     * which is empty when nothing remains.
     */
    public static void removeSubscription(String subscriptionId) {
        //remove from purchased list;
        String sublist = "";
        String dynamicSubPurchased = PrefsStore.getString("dynamicSubPurchased", "");
        if (!dynamicSubPurchased.equals("")) {
            String prodArray[] = dynamicSubPurchased.split(",");
            for (int i = 0; i < prodArray.length; i++) {
                if (!prodArray[i].equals(subscriptionId)) {
                    sublist += prodArray[i];
                    if (i != prodArray.length - 1) {
                        sublist += ",";
                    }
                }
            }
        }
        PrefsStore.putString("dynamicSubPurchased", sublist);


    }

    /**
     * Consumes the item key of each stored unlock, then deletes the product's revoke JSON,
     * daily-reward date and message entries.
     */
    public static void clearRevokedItems(String subscriptionId) {
        //remove revoke items
        JSONObject revokeItems = null;
        try {
            revokeItems = new JSONObject(PrefsStore.getString("revokeItems_"+ subscriptionId, ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String[]  subscriptionUnlocks = new String[0];
        try {
            subscriptionUnlocks = revokeItems.getString("subscriptionUnlocks").split(",");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        for (int i = 0; i < subscriptionUnlocks.length; i++) {
            DynamicIapManager.consumeProduct((subscriptionUnlocks[i].split(Pattern.quote("|"))[0]));
        }
        PrefsStore.remove("revokeItems_" + subscriptionId);
        PrefsStore.remove("lastDayCheckedForDailyReward_" + subscriptionId);
        PrefsStore.remove("dailyRewardMsg_" + subscriptionId);

    }

    /**
     * Moves the start forward by whole periods only, so leftover days count toward the next
     * period: a start at day 0 with 1 period of 7 days becomes day 7, leaving 3 of 10 elapsed
     * days. Calendar handles month rollover. Each call computes from the startDate argument, so
     * repeated calls in one renewal write the same value.
     */
    public static void saveStartDate(long startDate, int noOfPeriods, String productId, boolean updateDate, int noOfDays) {
        if (!updateDate) {

        } else {

            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(startDate);
            long x = noOfPeriods * noOfDays;
            c.add(Calendar.DAY_OF_MONTH, (int) x);
            PrefsStore.putString("startDate_" + productId, c.getTimeInMillis() + "");
            PrefsStore.putString("noOfDays" + productId, noOfDays + "");
        }
    }

    public static void endSubscription(String productId) {
        removeSubscription(productId);
        clearRevokedItems(productId);
    }

    /**
     * Queries details for every listed id and assumes result index i matches prodArray[i]. Null
     * entries are skipped, an entry with null purchases ends that subscription, and a null result
     * ends nothing.
     */
    public static void checkPurchasedSubscriptions(String dynamicSubPurchased) {
        //check if all are active
        if(!dynamicSubPurchased.equals("")){
            String[] prodArray = dynamicSubPurchased.split(",");

            ProductInfo[] prodList2 = IapManager.queryProductDetails(prodArray);
            if (prodList2 != null) {
                for (int i = 0; i < prodList2.length; i++) {
                    if(prodList2[i]==null){
                        continue;
                    }
                    if (prodList2[i].purchases==null) {
                        endSubscription(prodArray[i]);
                    }
                }
            }
        }

    }
}
