package com.belratix.base.util;

import android.app.Activity;
import android.content.Context;

import com.belratix.base.StormHashMap;

import java.util.List;

/**
 * The in-app store of this build (Google Play). A purchase is started for a delegate, which gets
 * the server's answer to the transaction (or a failure) through processTransactionResponse.
 */
public abstract class StoreManager {
    /** Debug switch: purchases are not sent to the game server. */
    public static boolean IAP_DEBUG_BLOCKING_OUR_SERVER = false;

    private static StoreManager instance;

    protected Delegate delegate;

    public interface Delegate {
        void processTransaction();

        void processTransactionResponse(StormHashMap result);

        void transactionCanceled(boolean userCanceled);
    }

    public static synchronized StoreManager instance() {
        if (instance == null) {
            instance = new GoogleStoreManager();
        }
        return instance;
    }

    public abstract void ping(Context context);

    public abstract void close();

    public abstract boolean isIAPSupported();

    public abstract void resetIAPSupported();

    public abstract void setContext(Activity activity);

    protected abstract boolean buyItem(String identifier, int quantity);

    public void setProductInfos(List<ProductInfo> products) {
    }

    public boolean readyForTransaction() {
        return isIAPSupported();
    }

    public boolean beginPurchaseFlow(String identifier, int viewTag, boolean useBitak, Delegate iapViewDelegate) {
        delegate = iapViewDelegate;
        return buyItem(identifier, 1);
    }

    public void processTransactionResponse(StormHashMap result) {
        if (delegate != null) {
            delegate.processTransactionResponse(result);
        }
    }
}
