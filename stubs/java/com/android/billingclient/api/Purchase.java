// Stand-in for the Google Play Billing Library's Purchase: a product bought (see BillingClient).
package com.android.billingclient.api;

public class Purchase {

    Purchase() {
    }
}
