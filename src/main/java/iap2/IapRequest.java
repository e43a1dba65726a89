/*
 * Describes one purchase attempt (product id, persistence flag, extras). It converts to and from
 * the pipe-separated string that IapManager stores as a pending entry, and the second constructor
 * rebuilds it from that string next to a restored purchase record.
 */
package iap2;

import app.common.KeyValueMap;

public class IapRequest{
    public PurchaseRecord purchase;
    public String productId;
    public KeyValueMap extras;
    public boolean persistent;
    public boolean parseFailed;

    public IapRequest(String productId, boolean persistent, KeyValueMap extras) {
        this.productId = productId;
        this.persistent = persistent;
        this.extras = extras;
    }

    /**
     * Any exception, including a null purchase, sets parseFailed instead of propagating.
     */
    public IapRequest(PurchaseRecord purchase, String stored_data) {
        try {
            this.purchase = purchase;
            this.productId = purchase.productId;
            parseSaved(stored_data);
        } catch (Exception e) {
            parseFailed = true;
            e.printStackTrace();
        }
    }

    public void parseSaved(String stored_data){
        // Expects productId|persistent|{k=v,k=v}. Keys and values must not hold '|', ',', '=',
        // braces or spaces, since this split depends on those marks. Extras saved as null have no
        // '=' and throw at param[1].
        String[] spilts= stored_data.split("\\|");
        if(spilts.length<3){
            parseFailed = true;
        }else {
            productId = spilts[0];
            persistent = Boolean.parseBoolean(spilts[1]);

            String pm = spilts[2].replace("{","").replace("}","").replace(" ","");
            String[] params = pm.split(",");
            extras = new KeyValueMap();

            for (int i = 0; i < params.length; i++) {
                String[] param = params[i].split("=");
                extras.put(param[0],param[1]);
            }

        }
    }

    @Override
    public String toString() {
        // Spaces are removed so the stored form matches what parseSaved splits on.
        return (productId+"|"+persistent+"|"+extras).replace(" ","");
    }
}
