// Stand-in for the Google Play Billing Library's BillingClient: no store is reached and no payment
// can be made, so every purchase answers USER_CANCELED (unpaid). Only a test's own call to
// setPurchasesPaidForTest makes purchases go through; the store holds what it sold in this run.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {

    public interface BillingResponse {
        int OK = 0;
        int USER_CANCELED = 1;
    }

    public interface SkuType {
        String INAPP = "inapp";
    }

    private static boolean purchasesPaid;
    private static final List<Purchase> sold = new ArrayList<>();

    private final PurchasesUpdatedListener listener;

    BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * For tests only: whether the stand-in's purchases are paid; unpaid also forgets what was sold.
     */
    public static void setPurchasesPaidForTest(boolean paid) {
        purchasesPaid = paid;
        if (!paid) {
            sold.clear();
        }
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener stateListener) {
        // This stub reports setup finished at once, on the calling thread. The real library
        // reports it later, after binding to the Play Store.
        stateListener.onBillingSetupFinished(BillingResponse.OK);
    }

    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (purchasesPaid) {
            Purchase purchase = new Purchase(params.getSku());
            sold.add(purchase);
            listener.onPurchasesUpdated(BillingResponse.OK, Collections.singletonList(purchase));
        } else {
            listener.onPurchasesUpdated(BillingResponse.USER_CANCELED, null);
        }
        return BillingResponse.OK;
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(BillingResponse.OK, new ArrayList<>(sold));
    }

    public static final class Builder {

        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
