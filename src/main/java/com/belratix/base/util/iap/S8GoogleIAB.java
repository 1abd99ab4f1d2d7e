/*
 * Wraps the Google Play BillingClient for one-time in-app products and reports every outcome to a
 * single S8GoogleIABListener. init(listener) builds the client and starts the connection; failed
 * or dropped connections are retried on the main looper with a doubling delay. queryInventory
 * fetches product details once into a cache, and after that each inventory query only lists owned
 * purchases. purchaseProduct and getSkuDetails read that cache, so queryInventory must succeed
 * before them. Purchases are consumed by product id, and dispose() ends the connection, after
 * which most public calls throw.
 */
package com.belratix.base.util.iap;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.GetBillingConfigParams;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;
import com.belratix.app.activity.GameActivity;
import com.belratix.app.model.GameContext;
import com.belratix.base.BitakHubManager;
import com.belratix.base.activity.CallCenter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Acts as its own purchase, connection and product-details listener, so each Play callback lands
 * in one of the overrides below and is forwarded to _listener.
 */
public class S8GoogleIAB implements
    PurchasesUpdatedListener,
    BillingClientStateListener,
    ProductDetailsResponseListener {
    private static final String TAG = "S8";
    /**
     * First retry delay in milliseconds; each retry doubles it up to the 900000 ms cap below.
     */
    private static final long RECONNECT_TIMER_START_MILLISECONDS = 1000L;
    private static final long RECONNECT_TIMER_MAX_TIME_MILLISECONDS = 900000L;

    /**
     * Static and bound to the main looper, so every reconnect attempt runs on the UI thread
     * whichever thread reported the disconnect.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Lazily created by instance() and cleared only by close().
     */
    private static S8GoogleIAB instance;
    private boolean _loggingEnabled;
    private Context _context;
    private BillingClient _billingClient;
    private S8GoogleIABListener _listener;
    private String userCountryCode;

    /**
     * Product details keyed by product id, filled by onProductDetailsResponse; its being non-empty
     * is what makes queryInventory skip the details request.
     */
    private final Map<String, ProductDetails> _productDetails = new HashMap<String, ProductDetails>();
    /**
     * Product ids with a consumeAsync call still in flight, used to drop a second consume of the
     * same id until the first callback arrives.
     */
    private final Set<String> _purchaseConsumptionInProgress = new HashSet<String>();

    /**
     * Delay used by the next retry; reset to the start value when setup succeeds.
     */
    private long _reconnectMilliseconds = RECONNECT_TIMER_START_MILLISECONDS;
    private boolean _disposed = false;

    public S8GoogleIAB(Context context) {
       this._context = context;
    }

    private void checkNotDisposed() {
        if (_disposed) {
            throw new IllegalStateException("S8GoogleIAB was disposed of, so it cannot be used.");
        }
    }

    /**
     * Consumes a purchase that has exactly one product id; a repeat request for an id already
     * being consumed returns without notifying the listener.
     */
    private void consumePurchase(@NonNull final Purchase purchase) {
        checkNotDisposed();

        logIAP("S8GoogleIAB.consumePurchase");

        final List<String> skuIdentifiers = purchase.getProducts();
        if (skuIdentifiers.size() != 1) {
            logIAP(true, "");
            _listener.onConsumePurchase(false, "Attempting to consume a purchase with an unsupported amount of SKUs: " + skuIdentifiers.size(), null);
            return;
        }

        final String sku = skuIdentifiers.get(0);
        if (_purchaseConsumptionInProgress.contains(sku)) {
            if (_loggingEnabled) {
                Log.w(TAG, "S8GoogleIAB.consumePurchase: Consumption already in progress for sku: " + sku);
            }
            return;
        }

        // Marked before consumeAsync so a second request made before the callback is ignored.
        _purchaseConsumptionInProgress.add(sku);

        final ConsumeParams consumeParams = ConsumeParams.newBuilder()
            .setPurchaseToken(purchase.getPurchaseToken())
            .build();

        logIAP("S8GoogleIAB.consumePurchase: BillingClient.consumeAsync(" + sku + ")");
        _billingClient.consumeAsync(consumeParams, (result, purchaseToken) -> {
            logIAP("S8GoogleIAB.consumePurchase: Received BillingClient.consumeAsync callback..");

            // Cleared before the response code is checked, so a failed consume can be retried for
            // the same id.
            _purchaseConsumptionInProgress.remove(sku);

            int responseCode = result.getResponseCode();
            if (responseCode != BillingClient.BillingResponseCode.OK) {
                String msg = result.getDebugMessage();
                logIAP(true, "S8GoogleIAB.consumePurchase: Error while consuming purchase [" + responseCode + "]: " + msg);
                _listener.onConsumePurchase(false, responseCode + " " + msg, null);
            } else {
                logIAP("S8GoogleIAB.consumePurchase: OK");
                _listener.onConsumePurchase(true, "", purchase);
            }
        });
    }

    /**
     * Builds the singleton from the current GameActivity on first use; that activity becomes
     * _context, which purchaseProduct later casts to Activity.
     */
    public static S8GoogleIAB instance() {
        if (instance == null) {
            GameActivity gameActivity = CallCenter.getGameActivity();
            instance = new S8GoogleIAB(gameActivity);
        }

        return instance;
    }

    /**
     * Returns null for a null product and "" when the product has no one-time offer, otherwise
     * Play's formatted price string.
     */
    public static String localizedAndroidPrice(ProductDetails product) {
        if (product == null) {
            return null;
        }

        if (product.getOneTimePurchaseOfferDetails() != null) {
            return product.getOneTimePurchaseOfferDetails().getFormattedPrice();
        }

        return "";
    }

    /**
     * Same as localizedAndroidPrice, except that when the bitakHubEnabled constant is on, the
     * price comes from BitakHubManager by product id instead of from Play.
     */
    public static String localizedPrice(ProductDetails product) {
        if (product == null) {
            return null;
        }

        if (GameContext.instance().appConstants.bitakHubEnabled) {
            return BitakHubManager.hubPriceByIdentifier(product.getProductId());
        }

        if (product.getOneTimePurchaseOfferDetails() != null) {
            return product.getOneTimePurchaseOfferDetails().getFormattedPrice();

        }

        return "";
    }

    private void logIAP(String msg) {
        logIAP(false, msg);
    }

    /**
     * Schedules one reconnect and then doubles the delay for the next one. Starting at 1000 ms,
     * the waits run 1000, 2000, 4000 and so on up to 512000; the next doubling gives 1024000,
     * which is capped, so the 11th and later waits are 900000 ms.
     */
    private void retryBillingServiceWithExponentialBackoff() {
        logIAP("S8GoogleIAB.retryBillingServiceWithExponentialBackoff: Waiting " + _reconnectMilliseconds + "ms to retry connection..");

        handler.postDelayed(() -> {
            logIAP("S8GoogleIAB.retryBillingServiceWithExponentialBackoff: BillingClient.startConnection()");
            _billingClient.startConnection(S8GoogleIAB.this);
        }, _reconnectMilliseconds);
        // Doubled after posting, so the current attempt uses the old delay.
        _reconnectMilliseconds = Math.min(_reconnectMilliseconds * 2, RECONNECT_TIMER_MAX_TIME_MILLISECONDS);
    }

    /**
     * Despite its name, this does not report success directly: it queries owned INAPP purchases
     * and passes the result to onQueryInventory, which is where success or failure is decided.
     */
    private void sendQueryInventorySuccess() {
        logIAP("S8GoogleIAB.sendQueryInventorySuccess");
        checkNotDisposed();

        logIAP("S8GoogleIAB.queryPurchases: BillingClient.queryPurchasesAsync()");
        QueryPurchasesParams params = QueryPurchasesParams.newBuilder()
            .setProductType(BillingClient.ProductType.INAPP)
            .build();
        _billingClient.queryPurchasesAsync(params, (result, purchases) -> {
            int responseCode = result.getResponseCode();
            if (responseCode == BillingClient.BillingResponseCode.OK) {
                logIAP(String.format("S8GoogleIAB.onQueryPurchasesResponse: Received %s purchase(s)", purchases == null ? null : purchases.size()));
                if (purchases == null) {
                    logIAP(true, "S8GoogleIAB.onQueryPurchasesResponse: Null purchases list.");
                    // A null list with an OK code is reported as a failure with an empty message.
                    _listener.onQueryInventory(false, "", purchases);
                    return;
                }

                _listener.onQueryInventory(true, "", purchases);
            } else {
                logIAP(true, "S8GoogleIAB.onQueryPurchasesResponse: Error " + result.getResponseCode() + ": " + result.getDebugMessage());
                // On an error code the list, whatever it holds, is still passed along with the
                // debug message.
                _listener.onQueryInventory(false, result.getDebugMessage(), purchases);
            }
        });
    }

    /**
     * Drops only the static reference; the billing connection stays open until dispose() is
     * called.
     */
    public void close() {
        instance = null;
    }

    /**
     * Refreshes owned purchases from Play rather than trusting any cache, then consumes the first
     * single-product purchase whose id matches.
     */
    public void consumeProduct(String productIdentifier) {
        checkNotDisposed();
        logIAP("S8GoogleIAB.consumeProduct");

        if (productIdentifier == null || productIdentifier.isEmpty()) {
            logIAP(true, "S8GoogleIAB.consumeProduct: Provided sku is null or empty.");
            _listener.onConsumePurchase(false, "Provided sku is null or empty.", null);
            return;
        }

        QueryPurchasesParams params = QueryPurchasesParams.newBuilder()
            .setProductType(BillingClient.ProductType.INAPP)
            .build();
        _billingClient.queryPurchasesAsync(params, (result, purchases) -> {
            if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                logIAP(true, "S8GoogleIAB.consumeProduct: Failed to query purchases: " + result.getDebugMessage());
                _listener.onConsumePurchase(false, "Unable to refresh purchases.", null);
                return;
            }

            if (purchases == null) {
                _listener.onConsumePurchase(false, "Unable to refresh purchases.", null);
                return;
            }

            // Find the purchase by the sku.
            for (Purchase purchase : purchases) {
                List<String> skuIdentifiers = purchase.getProducts();

                // Purchases covering several product ids cannot be matched by a single id and are
                // passed over.
                if (skuIdentifiers.size() != 1) {
                    logIAP(true, "S8GoogleIAB.consumeProduct: Skipping comparing against a purchase has more than one SKU!");
                    continue;
                }

                if (productIdentifier.equals(skuIdentifiers.get(0))) {
                    this.consumePurchase(purchase);
                    return;
                }
            }

            logIAP(true, "S8GoogleIAB.consumeProduct: Could not find sku: " + productIdentifier);
            _listener.onConsumePurchase(false, "Could not find sku: " + productIdentifier, null);
        });
    }

    /**
     * Looks up, in gameContext.appleStoreProductInfo, the id of a discounted variant of the given
     * product. It returns that variant's cached details when they exist and the lookup does not
     * yield "[empty]", and otherwise returns the product itself. It returns null only when nothing
     * is cached.
     */
    public ProductDetails discountedProductOfProduct(ProductDetails skuDetails) {
        if (_productDetails == null || _productDetails.isEmpty()) {
            return null;
        }

        // Check the map for the discounted sku details
        GameContext gameContext = GameContext.instance();
        String discountedSku = gameContext.appleStoreProductInfo.getString(skuDetails.getProductId());

        if (!"[empty]".equals(discountedSku)) {
            ProductDetails discountedSkuDetails = _productDetails.get(discountedSku);
            if (discountedSkuDetails != null) {
                return discountedSkuDetails;
            }
        }

        // Fallback to just the provided sku details
        return skuDetails;
    }

    /**
     * Sets the disposed flag first so any later call that goes through checkNotDisposed throws
     * IllegalStateException. It also ends the Play connection and drops the context and listener.
     */
    public void dispose() {
        _disposed = true;
        _context = null;
        _listener = null;

        if (_billingClient != null) {
            _billingClient.endConnection();
            _billingClient = null;
        }
    }

    public void enableLogging(boolean enableLogging) {
        checkNotDisposed();
        Log.d(TAG, "S8GoogleIAB.enableLogging: " + enableLogging);
        _loggingEnabled = enableLogging;
    }

    /**
     * Holds the last code stored by a successful getUserCountryCode call, or null if none has
     * succeeded.
     */
    public String getCachedUserCountryCode() {
        return this.userCountryCode;
    }

    /**
     * Combines the cache lookup with discountedProductOfProduct, so an id that is not cached
     * passes null into that method.
     */
    public ProductDetails getDiscountedProduct(String identifier) {
        if (_productDetails == null || _productDetails.isEmpty()) {
            return null;
        }

        ProductDetails skuDetails = _productDetails.get(identifier);

        return discountedProductOfProduct(skuDetails);
    }

    public ProductDetails getSkuDetails(String identifier) {
        checkNotDisposed();
        logIAP("S8GoogleIAB.getSkuDetails: " + identifier);
        return _productDetails.get(identifier);
    }

    /**
     * The callback is always called, possibly asynchronously, with null when the client is not
     * ready, the request fails or the config is missing. On success the code is also cached for
     * getCachedUserCountryCode.
     */
    public void getUserCountryCode(UserCountryCodeCallback callback) {
        checkNotDisposed();

        if (_billingClient == null || !_billingClient.isReady()) {
            if (callback != null) {
                callback.onUserCountryCode(null);
            }

            return;
        }

        GetBillingConfigParams billingConfigParams =
            GetBillingConfigParams.newBuilder()
                .build();

        _billingClient.getBillingConfigAsync(
                billingConfigParams,
                (billingResult, billingConfig) -> {
                    if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK
                        || billingConfig == null) {
                        if (callback != null) { callback.onUserCountryCode(null); }
                        return;
                    }

                    userCountryCode = billingConfig.getCountryCode();
                    if (callback != null) { callback.onUserCountryCode(userCountryCode); }
                }
        );
    }

    /**
     * Must run before any other call, because it sets both _listener and _billingClient. The
     * client is built on the application context, and pending one-time purchases are enabled.
     * Setup completes later in onBillingSetupFinished.
     */
    public void init(S8GoogleIABListener listener) {
        this._listener = listener;
        logIAP("S8GoogleIAB.init");

        _billingClient = BillingClient.newBuilder(_context.getApplicationContext())
            .setListener(this)
            .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
            .build();

        if (!_billingClient.isReady()) {
            logIAP("S8GoogleIAB.init: BillingClient.startConnection()");
            _billingClient.startConnection(this);
        }
    }

    /**
     * True only for ids whose details are cached, which is the same lookup purchaseProduct needs
     * to succeed.
     */
    public boolean isBundleReadyForTransaction(String identifier) {
        return identifier != null && _productDetails.containsKey(identifier);
    }

    /**
     * Requires both a built client and a live connection, so it is false before init, after
     * dispose, or while a reconnect is pending.
     */
    public boolean isInitialized() {
        return _billingClient != null && _billingClient.isReady();
    }

    @Override
    public void onBillingServiceDisconnected() {
        logIAP("S8GoogleIAB.onBillingServiceDisconnected");
        retryBillingServiceWithExponentialBackoff();
    }

    @Override
    public void onBillingSetupFinished(@NonNull BillingResult result) {
        int responseCode = result.getResponseCode();
        String msg = result.getDebugMessage();

        if (responseCode == BillingClient.BillingResponseCode.OK) {
            logIAP("S8GoogleIAB.onBillingSetupFinished: OK");
            _reconnectMilliseconds = RECONNECT_TIMER_START_MILLISECONDS;
            // The listener hears of setup only here; on a failure the same report is followed by a
            // scheduled retry, so it may receive several failures before one success.
            _listener.onBillingSetup(true, null);
        } else {
            logIAP(true, "S8GoogleIAB.onBillingSetupFinished[" + responseCode + "]: " + msg);
            _listener.onBillingSetup(false, msg);
            retryBillingServiceWithExponentialBackoff();
        }
    }

    @Override
    public void onProductDetailsResponse(@NonNull BillingResult result, @NonNull QueryProductDetailsResult queryProductDetailsResult) {
        logIAP("S8GoogleIAB.onProductDetailsResponse");
        int responseCode = result.getResponseCode();
        String msg = result.getDebugMessage();

        if (responseCode != BillingClient.BillingResponseCode.OK) {
            logIAP(true, "S8GoogleIAB.onProductDetailsResponse[" + responseCode + "]: " + msg);
            _listener.onQueryInventory(false, responseCode + " " + msg, null);
            return;
        }

        // An empty list is treated as a failure and leaves the previous cache untouched.
        if (queryProductDetailsResult == null || queryProductDetailsResult.getProductDetailsList().isEmpty()) {
            logIAP(true, "S8GoogleIAB.onProductDetailsResponse: SKU Details null or empty.");
            _listener.onQueryInventory(false, "Product Details null or empty.", null);
            return;
        }

        logIAP("S8GoogleIAB.onProductDetailsResponse: OK");

        // Replace any previously cached details.
        _productDetails.clear();
        for (ProductDetails productDetails : queryProductDetailsResult.getProductDetailsList()) {
            _productDetails.put(productDetails.getProductId(), productDetails);
        }

        // Once the cache is filled, the flow continues into the owned-purchases query, so the
        // listener's success report carries purchases rather than product details.
        sendQueryInventorySuccess();
    }

    /**
     * Receives results of purchase flows started by purchaseProduct and forwards the whole list
     * unchanged; consuming is left to the consumeProduct overloads.
     */
    @Override
    public void onPurchasesUpdated(@NonNull BillingResult result, @Nullable List<Purchase> purchases) {
        logIAP("S8GoogleIAB.onPurchasesUpdated");

        int responseCode = result.getResponseCode();
        String msg = result.getDebugMessage();

        if (responseCode == BillingClient.BillingResponseCode.OK) {
            if (purchases == null) {
                logIAP(true, "S8GoogleIAB.onPurchasesUpdated: Null purchases list.");
                _listener.onPurchase(false, "Null purchases list.", null);
                return;
            }

            // Print some useful information about the successful purchases.
            logIAP("S8GoogleIAB.onPurchasesUpdated: " + purchases.size() + " purchase(s)");
            for (int i = 0; i < purchases.size(); ++i) {
                Purchase p = purchases.get(i);
                List<String> skuIdentifiers = p.getProducts();
                logIAP("S8GoogleIAB.onPurchasesUpdated: #" + i + " - " + String.join(",", skuIdentifiers));
            }

            _listener.onPurchase(true, "", purchases);
        } else {
            logIAP(true, "S8GoogleIAB.onPurchasesUpdated.BillingResult[" + responseCode + "]: " + msg);
            _listener.onPurchase(false, responseCode + " " + msg, null);
        }
    }

    /**
     * Launches Play's purchase screen for a cached product. Only a failed launch is reported here;
     * the actual purchase result arrives later in onPurchasesUpdated.
     */
    public void purchaseProduct(String identifier) {
        checkNotDisposed();
        logIAP("S8GoogleIAB.purchaseProduct");
        ProductDetails productDetails = _productDetails.get(identifier);

        if (productDetails == null) {
            String msg = "Could not find product: " + identifier;
            logIAP(true, "S8GoogleIAB.purchaseProduct: " + msg);
            // Uses the DEVELOPER_ERROR code in the message so a missing product reads like a Play
            // error string ("code message").
            _listener.onPurchase(false, BillingClient.BillingResponseCode.DEVELOPER_ERROR + " " + msg, null);
            return;
        }

        logIAP("S8GoogleIAB.purchaseProduct: BillingClient.launchBillingFlow(" + identifier + ")");

        BillingFlowParams.ProductDetailsParams productDetailsParams =
            BillingFlowParams.ProductDetailsParams.newBuilder()
            .setProductDetails(productDetails)
            // Put more than one ProductDetailsParams if there are more products.
            .build();

        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(
                Arrays.asList(productDetailsParams)
            )
            .build();

        // _context must be an Activity here, which holds when the instance comes from instance()
        // with the game activity.
        BillingResult billingResult = _billingClient.launchBillingFlow((Activity) _context, billingFlowParams);
        int responseCode = billingResult.getResponseCode();
        String msg = billingResult.getDebugMessage();
        if (responseCode != BillingClient.BillingResponseCode.OK) {
            logIAP(true, "S8GoogleIAB.purchaseProduct[" + responseCode + "]: " + msg);
            _listener.onPurchase(false, responseCode + " " + msg, null);
            return;
        }

        logIAP("S8GoogleIAB.purchaseProduct: BillingClient.launchBillingFlow: OK");
    }

    /**
     * Checks run in order: client ready, ids given, then cache state. Details are requested only
     * while the cache is empty. If a first call with ids a and b fills the cache, a later call
     * with c only re-queries purchases, so c never gets details.
     */
    public void queryInventory(@Nullable String[] identifiers) {
        checkNotDisposed();
        logIAP("S8GoogleIAB.queryInventory");

        if (!_billingClient.isReady()) {
            logIAP(true, "S8GoogleIAB.queryInventory: BillingClient is not ready.");
            _listener.onQueryInventory(false, "BillingClient is not ready.", null);
            return;
        }

        if (identifiers == null || identifiers.length == 0) {
            logIAP(true, "S8GoogleIAB.queryInventory: No SKUs provided.");
            _listener.onQueryInventory(false, "No SKUs provided.", null);
            return;
        }

        if (_productDetails.isEmpty()) {
            logIAP("S8GoogleIAB.queryInventory: BillingClient.queryProductDetailsAsync()");

            List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
            for (String productId : identifiers) {
                productList.add(
                    QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(productId)
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build()
                );

            }

            QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                    .setProductList(productList)
                    .build();

            // Results arrive in onProductDetailsResponse because this object is passed as the
            // listener.
            _billingClient.queryProductDetailsAsync(queryProductDetailsParams, this);
            return;
        }

        sendQueryInventorySuccess();
    }


    /**
     * Every log line, errors included, is suppressed unless enableLogging(true) was called.
     */
    private void logIAP(boolean isError, String message) {
        if (!_loggingEnabled) {
            return;
        }

        if (isError) {
            Log.e(TAG, message);
        } else {
            Log.d(TAG, message);
        }
    }

    /**
     * Consumes a purchase the caller already holds, without refreshing from Play. It rejects
     * multi-product purchases with a specific message before delegating to consumePurchase.
     */
    public void consumeProduct(Purchase purchase) {
        checkNotDisposed();
        logIAP("S8GoogleIAB.consumeProduct");

        final List<String> skuIdentifiers = purchase.getProducts();
        if (skuIdentifiers.size() != 1) {
            logIAP(true, "S8GoogleIAB.consumeProduct: Purchase has an unsupported number of skus!");
            _listener.onConsumePurchase(false, "Unsupported number of skus", null);
            return;
        }

        this.consumePurchase(purchase);
    }

    /**
     * Receives the Play billing country code, or null when it cannot be obtained.
     */
    public interface UserCountryCodeCallback {
        void onUserCountryCode(@Nullable String code);
    }
}
