/*
 * Offers the premium purchase. The buy button stays disabled until the billing client connects. A
 * tap opens the store's purchase flow for the in-app product. The store's answer comes back to
 * onPurchasesUpdated: on success the server records the signed-in account as paid, and otherwise a
 * short notice is shown.
 */
package com.velbeto.firetube.activities;

import android.os.Bundle;
import android.widget.Button;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.velbeto.firetube.R;
import com.velbeto.firetube.utilities.php_apis.UpgradeUser;

import java.util.List;

/**
 * The premium screen that the premium dialog's "more info" opens: it offers the purchase through
 * the store's billing; once paid, the app's server records the account as paid (UpgradeUser).
 */
public class UpgradeActivity extends BaseActivity implements PurchasesUpdatedListener {

    public static final String PREMIUM_SKU = "premium";

    private BillingClient billingClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upgrade_activity);

        final Button buy = (Button) findViewById(R.id.buy);
        // The button stays disabled until billing setup answers, so no tap can reach
        // launchBillingFlow before the connection is up.
        buy.setEnabled(false);
        billingClient = BillingClient.newBuilder(this).setListener(this).build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                // Only an OK setup enables buying; any other response code keeps the button off.
                buy.setEnabled(responseCode == BillingClient.BillingResponse.OK);
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A lost connection turns buying off again.
                buy.setEnabled(false);
            }
        });
        buy.setOnClickListener(view -> billingClient.launchBillingFlow(this,
                BillingFlowParams.newBuilder().setSku(PREMIUM_SKU).setType(BillingClient.SkuType.INAPP).build()));
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        // Success is judged by the response code alone, and every other code ends in the toast.
        if (responseCode == BillingClient.BillingResponse.OK) {
            new UpgradeUser(this, MainActivity.getSignedInAccount()).execute();
        } else {
            Toast.makeText(this, R.string.purchase_not_completed, Toast.LENGTH_SHORT).show();
        }
    }
}
