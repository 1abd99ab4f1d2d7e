package com.belratix.base.util.iap;

import com.android.billingclient.api.Purchase;

import java.util.List;

/** Results of S8GoogleIAB; lists and purchases are null on failure. */
public interface S8GoogleIABListener {
    void onBillingSetup(boolean success, String errorMessage);

    void onPurchase(boolean success, String errorMessage, List<Purchase> purchases);

    void onQueryInventory(boolean success, String errorMessage, List<Purchase> purchases);

    void onConsumePurchase(boolean success, String errorMessage, Purchase purchase);
}
