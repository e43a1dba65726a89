/*
 * Store offer whose levels are saved as soon as it is marked purchased.
 */
package app.store;

public class ResetOffer extends UpgradableItem {
    public ResetOffer(String name, int type) {
        super(name, type);
    }

    @Override
    public void markPurchased() {
        super.markPurchased();
        this.saveLevels();
    }
}
