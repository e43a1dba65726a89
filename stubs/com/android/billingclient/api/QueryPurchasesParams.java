// Stand-in for Google Play Billing 7.x QueryPurchasesParams (see BillingClient).
package com.android.billingclient.api;

public final class QueryPurchasesParams {
    String productType;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        final QueryPurchasesParams params = new QueryPurchasesParams();

        public Builder setProductType(String productType) {
            params.productType = productType;
            return this;
        }

        /**
         * Builds without a product type, which the library refuses.
         */
        public QueryPurchasesParams build() {
            return params;
        }
    }
}
