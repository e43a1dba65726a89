// Stand-in for Google Play Billing 7.x ConsumeParams (see BillingClient): the purchase token, as in
// AcknowledgePurchaseParams.
package com.android.billingclient.api;

/**
 * Unlike the library's, this ConsumeParams is also an AcknowledgePurchaseParams.
 */
public final class ConsumeParams extends AcknowledgePurchaseParams {
    public static Builder<ConsumeParams> newBuilder() {
        return new Builder<>(new ConsumeParams());
    }
}
