/*
 * Implements the store on top of Google Play billing through S8GoogleIAB, which reports back
 * through the listener callbacks in this class. Purchases start in beginPurchaseFlow or buyItem.
 * Successful purchases and purchases found by an inventory query go through
 * sendProcessTransactionRequest, which sends them to the server through StormApi and asks billing
 * to consume them. The server's reply arrives in apiCalledWithResult and is passed to the delegate
 * saved by beginPurchaseFlow. setProductInfos stores the SKU list and queries the inventory at
 * once if billing is ready; otherwise it sets _needsQuery, which onBillingSetup checks.
 */
package com.belratix.base.util;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.billingclient.api.Purchase;
import com.belratix.app.AppConfig;
import com.belratix.base.BitakHubManager;
import com.belratix.base.RootAppBase;
import com.belratix.base.StormApiRequestDelegate;
import com.belratix.base.StormHashMap;
import com.belratix.base.util.iap.S8GoogleIAB;
import com.belratix.base.util.iap.S8GoogleIABListener;
import com.belratix.dolphin.StormApi;
import com.belratix.dolphin.view.ChooseStoreView;

import java.util.List;

class GoogleStoreManager extends StoreManager implements StormApiRequestDelegate, S8GoogleIABListener {
	/**
	 * Returns the shared StoreManager only when it is a Google store, and null otherwise.
	 */
	public static GoogleStoreManager instance() {
	    StoreManager s = StoreManager.instance();
	    if (s instanceof GoogleStoreManager) {
	        return (GoogleStoreManager) s;
        }
	    return null;
    }

    public GoogleStoreManager() {
        // Registers this object as the billing listener, so the on* callbacks below start arriving
        // after construction.
        S8GoogleIAB.instance().init(this);
    }

    @Override
    public void ping(Context context) {

    }

    @Override
    public void close() {
        if (S8GoogleIAB.instance() != null) {
            S8GoogleIAB.instance().dispose();
        }
        S8GoogleIAB.instance().close();
    }

    @Override
    public boolean isIAPSupported() {
        return AppConfig.ENABLE_IAP;
    }

    @Override
    public void apiCalledWithResult(StormHashMap result) {
        // Clears the processing state that onPurchase turned on, then hands the server reply to
        // the view that started the purchase.
        ViewUtil.setProcessing(false);
        if (delegate != null) {
            delegate.processTransactionResponse(result);
        }
    }

    @Override
    public boolean beginPurchaseFlow(final String identifier, final int viewTag, final boolean useBitak, final Delegate iapViewDelegate) {
        // Saved so that later callbacks reach the view that began this flow.
        delegate = iapViewDelegate;
        // Identifiers that BitakHub can serve open a store-choice overlay instead of buying
        // directly. If a Bitak purchase is already pending, nothing is shown and false is
        // returned.
        if (BitakHubManager.canUseBitakHubWithIdentifier(identifier)) {
            ViewUtil.setProcessing(false);
            if (BitakHubManager.hasPendingBitak()) {
                return false;
            }
            ViewUtil.dontShowDialogsUntil = 0;
            ViewUtil.showOverlay(new ChooseStoreView(RootAppBase.instance().currentActivity(), identifier, viewTag, useBitak, null, iapViewDelegate));
        } else {
            S8GoogleIAB.instance().purchaseProduct(identifier);
        }
        return true;
    }

    @Override
    public boolean buyItem(String identifier, int tag) {
        S8GoogleIAB.instance().purchaseProduct(identifier);
        return true;
    }

    @Override
    public void setContext(Activity activity) {
    }

    @Override
    public void resetIAPSupported() {
        // no op
    }

    @Override
    public void onBillingSetup(boolean success, String errorMessage) {
        if (!success) {
            Log.e("Storm8", "S8GoogleIAB connection error! Response: " + errorMessage);
            return;
        }

        // Runs the inventory query that setProductInfos deferred because billing was not ready
        // when the SKUs arrived.
        if (_needsQuery && _skus != null && _skus.length != 0) {
            S8GoogleIAB.instance().queryInventory(_skus);
        }
    }

    @Override
    public void onPurchase(boolean success, String errorMessage, List<Purchase> purchases) {
        if (!success) {
            // Builds a result in the same form as a server reply (success 0, no processed IDs), so
            // the delegate handles a failure the same way as a server answer.
            StormHashMap result = new StormHashMap();
            result.put("success", 0);
            result.put("processedIds", null);
            if (delegate != null) {
                delegate.processTransactionResponse(result);
            }
        } else {
            // Processing stays on until apiCalledWithResult receives the server reply.
            ViewUtil.setProcessing(true);
            for (Purchase purchase : purchases) {
                sendProcessTransactionRequest(purchase);
            }
        }
    }

    @Override
    public void onQueryInventory(boolean success, String errorMessage, List<Purchase> purchases) {
        // Every purchase the query lists is sent for processing the same way as a new purchase.
        if (purchases != null) {
            for (Purchase purchase : purchases) {
                sendProcessTransactionRequest(purchase);
            }
        }
    }

    @Override
    public void onConsumePurchase(boolean success, String errorMessage, Purchase purchase) {

    }

    public void sendProcessTransactionRequest(Purchase purchase) {
        // The server receives the purchase's original JSON with its signature so that it can check
        // them. Consumption is requested right after sending, without waiting for the server
        // reply.
        String signedData = purchase.getOriginalJson();
        String signature = purchase.getSignature();
        String transactionId = purchase.getOrderId();
        StormApi.instance().processAndroidMarketTransactions(transactionId, signedData, signature, this);
        S8GoogleIAB.instance().consumeProduct(purchase);
    }

    @Override
    public void setProductInfos(List<ProductInfo> products) {
        if (products == null || products.isEmpty()) {
            return;
        }
        // The IDs are compared in order. For example, stored {"a","b"} and products a,b return
        // early, while products b,a rebuild the list and query again.
        if (_skus != null && _skus.length == products.size()) {
            boolean same = true;
            for (int i = 0; i < products.size(); ++i) {
                if (!_skus[i].equals(products.get(i).id)) {
                    same = false;
                    break;
                }
            }
            // if products are same, no need to refresh.
            if (same) {
                return;
            }
        }
        _skus = new String[products.size()];
        for (int i = 0; i < products.size(); ++i) {
            _skus[i] = products.get(i).id;
        }

        // Queries now if billing is set up; otherwise the flag defers the query to onBillingSetup.
        if (S8GoogleIAB.instance().isInitialized()) {
            S8GoogleIAB.instance().queryInventory(_skus);
        } else {
            _needsQuery = true;
        }
    }

    private String _skus[];
    private boolean _needsQuery = false;
}
