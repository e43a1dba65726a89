package app.store;

/**
 * One level of an upgrade row: its value and, per currency, the upgrade price, the price of
 * building it at once and of speeding it up; build times in milliseconds, the gold one for
 * currency 0.
 */
public class ItemStats {
    public ScaledVector upgradeCost;
    public ScaledVector buildCost;
    public ScaledVector speedupCost;
    public String value;
    public long buildTime;
    public long buildTimeGold;

    public ItemStats(ScaledVector upgradeCost, ScaledVector buildCost, ScaledVector speedupCost, String value, long buildTime, long buildTimeGold) {
        this.upgradeCost = upgradeCost;
        this.buildCost = buildCost;
        this.speedupCost = speedupCost;
        this.value = value;
        this.buildTime = buildTime;
        this.buildTimeGold = buildTimeGold;
    }

    /**
     * Currency 0 uses buildTimeGold. Every other currency, including 2, uses buildTime.
     */
    public long getBuildTime(int currency) {
        return currency == 0 ? buildTimeGold : buildTime;
    }

    /**
     * Price of reaching this level in that currency. ShopManager applies its item multiplier on
     * top.
     */
    public float getUpgradeCost(int currency) {
        return upgradeCost.get(currency);
    }

    public String getValue() {
        return value;
    }
}
