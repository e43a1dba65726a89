package com.taltavik.riextensions.iap.billing;

import java.util.ArrayList;

/**
 * The parameter lists handed to the billing library's builders (products to query, products to buy).
 */
public class BillingParamsList<T> extends ArrayList<T> {
    /**
     * Appends in call order; duplicates and null are kept, as ArrayList keeps them.
     */
    public void addParam(T param) {
        add(param);
    }
}
