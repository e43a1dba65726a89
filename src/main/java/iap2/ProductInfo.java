/*
 * Holds store details for one product as returned by IapManager's product queries, plus any
 * purchase record for it.
 */
package iap2;

public class ProductInfo {
    public String name;
    public String productId;
    public String description;
    public String price;
    public String currencyCode;
    public PurchaseRecord purchases;
    public long lastUpdated;
    public String itemType;

    public ProductInfo(String name, String productId, String description, String price, String currencyCode, PurchaseRecord purchases, String itemType,long lastUpdated) {
        this.name = name;
        this.productId = productId;
        this.description = description;
        this.price = price;
        this.currencyCode = currencyCode;
        this.purchases = purchases;
        this.lastUpdated = lastUpdated;
        this.itemType = itemType;
    }

    /**
     * Joins name, id, description, price and currency with '@'. Purchases, item type and
     * lastUpdated are left out, so entries differing only in those fields share a key.
     */
    public String buildKey(){
        return name+"@"+productId+"@"+description+"@"+price+"@"+currencyCode;
    }

    @Override
    public String toString() {
        return "IAPProduct [name=" + name + ", productId=" + productId + ", description="
                + description + ", price=" + price + ", currencyCode=" + currencyCode + ", purchases=" + purchases + "]";
    }
}
