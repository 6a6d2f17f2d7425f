package billing;

import android.content.Context;

/**
 * Stand-in for the store's billing service, which can't be had here. Every purchase comes back
 * unpaid.
 */
public class BillingService {

    public BillingService(Context ctx) {
    }

    /**
     * Asks the store to buy the given product; returns whether it was paid for: never here.
     */
    public boolean purchase(String strProductId) {
        return false;
    }
}
