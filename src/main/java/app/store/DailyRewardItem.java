/*
 * Pays a fixed currency amount for each elapsed day until its day count runs out. Buying it writes
 * a preferences record under "Record_" plus the item id. claim and getRewardText count the days
 * since the record's date, and saveRecord redates the record or deletes it once no days remain.
 */
package app.store;

import app.common.PlatformService2;
import app.common.PrefsStore;
import app.currency.GameScreen;
import app.game.Wallet;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GeometryUtil;
import com.taltavik.gamemanager.SpriteFont;

public class DailyRewardItem extends UpgradableItem {
    public boolean active;
    public int amountPerDay;
    public int currency;
    public int daysLeft;
    public boolean hasRecord;
    public long lastClaimTime;
    public boolean paused;

    public DailyRewardItem(String name, int type, JsonValue json) {
        super(name, type);
        this.paused = false;
        this.markPurchased();
        JsonValue itemInfo = json.get("itemInfo");
        this.daysLeft = Integer.parseInt(itemInfo.getString("days"));
        this.amountPerDay = Integer.parseInt(itemInfo.getString("amountToGiveEachDay"));
        this.currency = Wallet.currencyTypeOf(itemInfo.getString("currency"));
    }

    /**
     * Needs a stored record with a date in its fourth field. Example: with 5 days left, 100 per
     * day and a date 3 days back, it pays 300 and leaves 2; with only 2 days left it would pay
     * 200.
     */
    public void claim() {
        this.active = false;
        int days = ((int) PlatformService2.daysBetween(GeometryUtil.split(PrefsStore.getString("Record_" + this.itemId, null), "\\|")[3], PlatformService2.getTodayDateString2()));
        int remaining = this.daysLeft;
        if (days > remaining) {
            days = remaining;
        }

        Wallet.addCurrency(this.amountPerDay * days, this.currency);
        this.daysLeft -= days;
        this.saveRecord();
    }

    /**
     * Uses the same capped day count as claim but formats the amount without paying it; currency 0
     * gets SpriteFont.separator in front.
     */
    public String getRewardText() {
        String text;
        int days = ((int) PlatformService2.daysBetween(GeometryUtil.split(PrefsStore.getString("Record_" + this.itemId, null), "\\|")[3], PlatformService2.getTodayDateString2()));
        int remaining = this.daysLeft;
        if (days > remaining) {
            days = remaining;
        }

        if (this.currency == 0) {
            text = SpriteFont.separator + " " + this.amountPerDay * days;
        }
        else {
            text = " " + this.amountPerDay * days;
        }

        return text;
    }

    // Record format: daysLeft|currency|amountPerDay|lastDate
    public final void loadRecord() {
        String record = PrefsStore.getString("Record_" + this.itemId, null);
        if (record != null) {
            this.hasRecord = true;
            String[] parts = GeometryUtil.split(record, "\\|");
            this.daysLeft = Integer.parseInt(parts[0]);
            this.currency = Integer.parseInt(parts[1]);
            this.amountPerDay = Integer.parseInt(parts[2]);
            // The reward becomes claimable once the stored date is at least a day behind today.
            if (((int) PlatformService2.daysBetween(parts[3], PlatformService2.getTodayDateString2())) > 0) {
                this.active = true;
            }

            this.lastClaimTime = PlatformService2.hoursBetween(PlatformService2.getTodayDateString(), PlatformService2.getTodayDateString2());
        }
    }

    public final void saveRecord() {
        GeometryUtil.split(PrefsStore.getString("Record_" + this.itemId, null), "\\|");
        // Stamps today's date so the next claim counts from now; at zero days the record is
        // removed and the reward ends.
        if (this.daysLeft > 0) {
            PrefsStore.putString("Record_" + this.itemId, this.daysLeft + "|" + this.currency + "|" + this.amountPerDay + "|" + PlatformService2.getTodayDateString2());
        }
        else {
            this.hasRecord = false;
            PrefsStore.remove("Record_" + this.itemId);
        }
    }

    @Override
    public void onSelected() {
    }

    @Override
    public void saveLevels() {
        // After the record is written, the item is taken off the current screen's level map, which
        // requires that screen to be a GameScreen.
        this.startCollecting();
        ((GameScreen)GameManager.currentCanvas).levelMap.removeItems(this.itemId);
    }

    public void startCollecting() {
        this.hasRecord = true;
        this.active = true;
        this.lastClaimTime = PlatformService2.hoursBetween(PlatformService2.getTodayDateString(), PlatformService2.getTodayDateString2());
        // Dating the record yesterday means the first day count already includes one day.
        PrefsStore.putString("Record_" + this.itemId, this.daysLeft + "|" + this.currency + "|" + this.amountPerDay + "|" + PlatformService2.getYesterdayDateString());
    }

    @Override
    public void loadCachedInfo() {
        // The record is read after the parent's cached info, so its values replace the ones from
        // JSON.
        super.loadCachedInfo();
        this.loadRecord();
    }
}
