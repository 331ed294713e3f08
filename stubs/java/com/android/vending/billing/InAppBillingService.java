// Stands in for the store's in-app billing service: it answers unpaid, no sku being owned.
package com.android.vending.billing;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class InAppBillingService {
    public static final int RESULT_OK = 0;
    public static final int RESULT_ITEM_UNAVAILABLE = 4;
    private static final Set<String> owned = new HashSet<>();

    public static int isBillingSupported() {
        return RESULT_OK;
    }

    public static List<String> getPurchases() {
        return new ArrayList<>(owned);
    }

    /** A purchase goes through only for a paid sku; otherwise the item is unavailable. */
    public static int buy(String sku) {
        return owned.contains(sku) ? RESULT_OK : RESULT_ITEM_UNAVAILABLE;
    }
}
