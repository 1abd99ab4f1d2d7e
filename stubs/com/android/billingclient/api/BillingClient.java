// Stand-in for Google Play Billing's client. It answers unpaid: connecting succeeds, product
// details are made for the queried ids that the game's product infos list (their sale price),
// and a purchase flow ends with USER_CANCELED and no purchase. Only test code may make it pay,
// by setting testPurchasesSucceed; purchases made so stay owned until consumed. Every answer
// arrives once, on the main thread. The billing config's country is the player's ("country" in the
// saved state the game server sends), none when it has none.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.belratix.app.model.GameContext;
import com.belratix.base.util.ProductInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingClient {
    /** Test hook: when true, a purchase flow buys the product. Nothing but tests sets it. */
    public static boolean testPurchasesSucceed = false;

    private static final List<Purchase> ownedPurchases = new ArrayList<Purchase>();
    private static int purchaseCount;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener purchasesListener;
    private boolean connected;

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
    }

    private BillingClient(PurchasesUpdatedListener listener) {
        purchasesListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * The params are ignored and nothing checks that this is called before build, unlike the
         * Play Billing library, whose build throws without pending-purchase support enabled.
         */
        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public boolean isReady() {
        return connected;
    }

    public void startConnection(BillingClientStateListener listener) {
        handler.post(() -> {
            connected = true;
            listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
        });
    }

    public void endConnection() {
        connected = false;
    }

    /**
     * Answers OK whether or not startConnection ran, unlike Play Billing, which reports
     * SERVICE_DISCONNECTED on a client that is not ready. Queried ids missing from the game's
     * product infos are left out of the result.
     */
    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        List<ProductDetails> details = new ArrayList<ProductDetails>();
        List<ProductInfo> infos = GameContext.instance().androidMarketProductInfos;
        for (QueryProductDetailsParams.Product product : params.productList) {
            for (ProductInfo info : infos == null ? new ArrayList<ProductInfo>() : infos) {
                if (product.productId.equals(info.id)) {
                    details.add(new ProductDetails(info.id, info.code == null ? null : info.getSalePrice()));
                    break;
                }
            }
        }
        handler.post(() -> listener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK, ""),
                new QueryProductDetailsResult(details)));
    }

    /**
     * Returns OK at once and shows no purchase screen, unlike Play Billing, which opens its
     * purchase UI; only the first product of the params is read.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        ProductDetails product = params.productDetailsParamsList.get(0).productDetails;
        handler.post(() -> {
            if (!testPurchasesSucceed) {
                purchasesListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "User canceled."), null);
                return;
            }
            List<Purchase> bought = new ArrayList<Purchase>();
            bought.add(makePurchase(product.getProductId()));
            synchronized (ownedPurchases) {
                ownedPurchases.addAll(bought);
            }
            purchasesListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""), bought);
        });
        return new BillingResult(BillingResponseCode.OK, "");
    }

    private static Purchase makePurchase(String productId) {
        int n = ++purchaseCount;
        try {
            JSONObject json = new JSONObject();
            json.put("orderId", "GPA.TEST-" + n);
            json.put("productId", productId);
            json.put("purchaseToken", "token-" + n + "-" + productId);
            json.put("purchaseTime", System.currentTimeMillis());
            json.put("purchaseState", 0);
            return new Purchase(json.toString(), "");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        List<Purchase> owned;
        synchronized (ownedPurchases) {
            owned = new ArrayList<Purchase>(ownedPurchases);
        }
        handler.post(() -> listener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK, ""), owned));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        boolean owned = false;
        synchronized (ownedPurchases) {
            for (Purchase purchase : ownedPurchases) {
                if (purchase.getPurchaseToken().equals(params.purchaseToken)) {
                    ownedPurchases.remove(purchase);
                    owned = true;
                    break;
                }
            }
        }
        BillingResult result = owned ? new BillingResult(BillingResponseCode.OK, "")
                : new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned.");
        handler.post(() -> listener.onConsumeResponse(result, params.purchaseToken));
    }

    public void getBillingConfigAsync(GetBillingConfigParams params, BillingConfigResponseListener listener) {
        Object country = GameContext.instance().userInfo.savedState.get("country");
        BillingConfig config = new BillingConfig(country == null ? null : country.toString());
        handler.post(() -> listener.onBillingConfigResponse(new BillingResult(BillingResponseCode.OK, ""), config));
    }
}
