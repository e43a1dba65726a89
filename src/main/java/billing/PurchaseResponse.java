/*
 * Bundles the outcome of a purchase attempt: the purchase record, the server verification response
 * and a response code. The secondary response code stays -1 unless a caller sets it.
 */
package billing;

import iap2.PurchaseRecord;
import iap2.VerificationResponse;

public class PurchaseResponse {
	public PurchaseRecord purchase;
	public VerificationResponse serverVerificationResponse;
	public int responseCode;
	public int secondaryResponseCode = -1;

	public PurchaseResponse(PurchaseRecord record, int responseCode, VerificationResponse serverVerificationResponse) {
		purchase = record;
		this.responseCode = responseCode;
		this.serverVerificationResponse = serverVerificationResponse;
	}

	@Override
	public String toString() {
		// Labels the text IAPPurchaseResponse rather than with this class's own name.
		return "IAPPurchaseResponse{" +
				"purchase=" + purchase +
				", serverVerificationResponse=" + serverVerificationResponse +
				", responseCode=" + responseCode +
				", secondaryResponseCode=" + secondaryResponseCode +
				'}';
	}

}
