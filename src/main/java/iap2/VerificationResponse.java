/*
 * Carries the outcome of server-side purchase verification as a status string and a validity flag,
 * and sends an analytics event with both on every construction. IapManager treats the no-internet
 * status as an unfinished purchase.
 */
package iap2;

import app.common.KeyValueMap;
import app.analytics2.Analytics;

public class VerificationResponse {
    public static String STATUS_NO_INTERNET = "no_internet";
    public static String STATUS_INVALID = "invalid_from_server";
    public static String STATUS_VALID = "valid_from_server";
    public static String STATUS_SERVER_FAILED = "server_response_failed";
    public static String STATUS_EXCEPTION = "exception";
    public String status;
    public boolean valid;

    public VerificationResponse(String status, boolean valid) {
        this.status = status;
        this.valid = valid;
        logResult();
    }

    /**
     * Analytics failures are printed and do not interrupt construction.
     */
    public final void logResult(){
        try {
            KeyValueMap params = new KeyValueMap();
            params.put("responseStatus",status);
            params.put("isValid",valid);
            Analytics.logEvent("ri_validateIapResponse", params, false);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
