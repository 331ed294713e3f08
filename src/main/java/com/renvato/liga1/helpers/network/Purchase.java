/*
 * Holds one bought sku; BillingHelper and Inventory create it.
 */
package com.renvato.liga1.helpers.network;

public class Purchase {
    private final String sku;

    public Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
