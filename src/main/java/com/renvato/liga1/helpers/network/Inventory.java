package com.renvato.liga1.helpers.network;

import java.util.Collection;

/**
 * The skus the store reports as owned.
 */
public class Inventory {
    private final Collection<String> owned;

    public Inventory(Collection<String> owned) {
        this.owned = owned;
    }

    /**
     * Null when the sku is not owned.
     */
    public Purchase getPurchase(String sku) {
        return owned.contains(sku) ? new Purchase(sku) : null;
    }
}
