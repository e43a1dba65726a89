// Stand-in for Google Play Billing 7.x AcknowledgePurchaseParams (see BillingClient); ConsumeParams
// carries the same purchase token and builds the same way.
package com.android.billingclient.api;

public class AcknowledgePurchaseParams {
    String purchaseToken;

    public static Builder<? extends AcknowledgePurchaseParams> newBuilder() {
        return new Builder<>(new AcknowledgePurchaseParams());
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public static final class Builder<P extends AcknowledgePurchaseParams> {
        final P params;

        Builder(P params) {
            this.params = params;
        }

        public Builder<P> setPurchaseToken(String purchaseToken) {
            params.purchaseToken = purchaseToken;
            return this;
        }

        /**
         * This stub checks no token, unlike the library, which throws IllegalArgumentException
         * without one.
         */
        public P build() {
            return params;
        }
    }
}
