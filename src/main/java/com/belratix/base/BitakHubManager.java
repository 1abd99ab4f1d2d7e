/*
 * Loads web-shop offers for US users from a hub server and keeps them in a static map keyed by
 * lowercased pack id. Those offers replace Google Play prices and let a purchase be started as an
 * external browser payment. Every request goes through doApiRequestToEndpoint, which posts JSON on
 * one background thread and hands the result to the main thread. startBitak saves a snapshot of
 * the user's favor amount, last purchase time and item counts before opening the payment page.
 * checkPendingBitakAndCountRetry later compares live values against that snapshot to detect
 * delivery, or gives up once its retries run out. Lookups return nothing until loadProduct has
 * filled the map, and prepareBitakHubOfferNameWithPack must run before startBitak for a pack's
 * subtitle and item counts to reach the snapshot.
 */
package com.belratix.base;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.belratix.app.R;
import com.belratix.app.activity.MarketActivity;
import com.belratix.app.model.GameContext;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.util.iap.S8GoogleIAB;
import com.belratix.base.view.MessageDialogView;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.StormApi;
import com.belratix.dolphin.model.ItemBase;
import com.belratix.dolphin.model.UserItem;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import org.json.JSONObject;

/**
 * All state and members are static, so the class is used without instances and its state lasts for
 * the whole process.
 */
public class BitakHubManager {
    //PH API endpoint base
    private static final String STAGE_PH_API = "s8-wshp";
    private static final String PROD_PH_API = "s8legacy-webshop";
    private static final String WORKING_PH_API = STAGE_PH_API;

    // Endpoint paths
    private static final String LOAD_OFFERS_ENDPOINT = "loadOffers";
    /**
     * Both endpoint names are appended to the configured hub host by hubUrlForEndpoint.
     */
    private static final String START_BITAK_ENDPOINT = "startPayment";

    /**
     * Offers from the last successful loadProduct, keyed by lowercased packId with BitakHubProduct
     * values; setProducts replaces its contents as a whole.
     */
    private static final StormHashMap products = new StormHashMap();
    /**
     * A single worker thread runs requests strictly one after another, so a request queued second
     * starts only after the first has finished or failed.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    /**
     * Callbacks are posted here so they may touch views and game state on the UI thread.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
    /**
     * Snapshot for the one payment in flight; a new startBitak overwrites it, and an empty map
     * means nothing is pending.
     */
    private static final StormHashMap pendingBitakData = new StormHashMap();

    /**
     * Sent as "gameId" in every request body.
     */
    private static String gameId() {
        return "bakery";
    }

    /**
     * Joins host and endpoint with a slash: a configured host H and "loadOffers" give
     * "H/loadOffers".
     */
    private static String hubUrlForEndpoint(String endpoint) {
        return String.format("%s/%s", ConfigManager.instance().getValue(ConfigManager.C_HUB_HOST), endpoint);
    }

    /**
     * Invoked on the main thread once per request made through doApiRequestToEndpoint.
     */
    public interface BitakAPICallback {
        void onComplete(boolean success, StormHashMap responseData);
    }

    /**
     * Posts jsonData as a UTF-8 JSON body with 15-second connect and read timeouts. success is
     * true only for HTTP 200. For other codes the error body is still parsed and passed along with
     * success false. Any exception, including a timeout or unparseable JSON, yields (false, null),
     * and an empty body yields null data.
     */
    public static void doApiRequestToEndpoint(String urlString, StormHashMap jsonData, BitakAPICallback callback) {
        EXECUTOR.execute(() -> {
            HttpURLConnection conn = null;
            try {
                URL url = new URL(urlString);
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);
                conn.setDoOutput(true);

                String jsonString = new JSONObject(jsonData).toString();
                try (OutputStreamWriter writer = new OutputStreamWriter(conn.getOutputStream(), StandardCharsets.UTF_8)) {
                    writer.write(jsonString);
                    writer.flush();
                }

                // getResponseCode completes the request and blocks this worker thread until the
                // status line arrives.
                int responseCode = conn.getResponseCode();
                // The error stream can be null, in which case streamToString returns null and
                // responseData stays null.
                InputStream responseStream = (responseCode == 200) ? conn.getInputStream() : conn.getErrorStream();
                String responseString = streamToString(responseStream);

                boolean success = responseCode == 200;
                StormHashMap responseData = (responseString != null && !responseString.isEmpty())
                        ? JsonParserJackson.instance().parse(responseString)
                        : null;

                // success and responseData are effectively final, which lets the lambda capture
                // them for the main thread.
                MAIN_HANDLER.post(() -> callback.onComplete(success, responseData));
            } catch (Exception e) {
                MAIN_HANDLER.post(() -> callback.onComplete(false, null));
            } finally {
                // Runs after either callback post, so the connection is released on every path.
                if (conn != null) conn.disconnect();
            }
        });
    }

    /**
     * Returns null for a null stream. readLine strips terminators, so lines are joined without
     * newlines, which JSON parsing tolerates between tokens.
     */
    private static String streamToString(InputStream stream) throws IOException {
        if (stream == null) return null;
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8))) {
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) sb.append(line);
            return sb.toString();
        }
    }

    /**
     * Returns the live map itself, so callers see later setProducts changes.
     */
    public static StormHashMap getProducts() {
        return products;
    }

    /**
     * With no cached country it starts a country lookup with a null callback and reports
     * unavailable for this call; with a cached code it checks the two US forms.
     */
    private static boolean isBitakAvailableInRegion() {
        String cachedCountry = S8GoogleIAB.instance().getCachedUserCountryCode();
        if (cachedCountry == null || cachedCountry.isEmpty()) {
            S8GoogleIAB.instance().getUserCountryCode(null);
            return false;
        }

        // Only available for US users
        return cachedCountry.equals("US") || cachedCountry.equals("USA");
    }

    /**
     * Clears before copying, so keys absent from the new load disappear. A failed load never
     * reaches here and leaves the previous offers in place.
     */
    public static void setProducts(StormHashMap ph) {
        products.clear();
        products.putAll(ph);
    }

    /**
     * Returns null when the hub is disabled in app constants or the user's level is below
     * bitakHubMinLevel, so every caller treats the pack as not sold on the hub. The identifier is
     * lowercased to match the keys loadProduct stores; a null identifier throws.
     */
    public static BitakHubProduct bitakHubProductByIdentifier(String identifier) {
        if (!GameContext.instance().appConstants.bitakHubEnabled || GameContext.instance().appConstants.bitakHubMinLevel > GameContext.instance().userInfo.getLevel()) {
            return null;
        }
        String id = identifier.toLowerCase();
        return (BitakHubProduct) products.get(id);
    }

    /**
     * False when the pack item cannot be loaded, otherwise delegates to the identifier check
     * through the pack's productId.
     */
    public static boolean canUseBitakHubWithPack(int packId) {
        final ItemBase ib = ItemBase.loadById(packId);
        return ib != null && canUseBitakHubWithIdentifier(ib.productId());
    }

    public static boolean canUseBitakHubWithIdentifier(String identifier) {
        return bitakHubProductByIdentifier(identifier) != null;
    }

    /**
     * Falls back to the localized Google Play price when the hub is off, the level is too low or
     * no offer matches. It applies the same gate as bitakHubProductByIdentifier.
     */
    public static String hubPriceByIdentifier(String identifier) {
        if (!GameContext.instance().appConstants.bitakHubEnabled || GameContext.instance().appConstants.bitakHubMinLevel > GameContext.instance().userInfo.getLevel()) {
            return S8GoogleIAB.localizedAndroidPrice(S8GoogleIAB.instance().getSkuDetails(identifier));
        }
        String id = identifier.toLowerCase();
        BitakHubProduct ph = (BitakHubProduct) products.get(id);
        return (ph != null) ? ph.getPriceFormated() : S8GoogleIAB.localizedAndroidPrice(S8GoogleIAB.instance().getSkuDetails(identifier));
    }

    /**
     * One hub offer: ids, price and formatted price are fixed at construction, while subtitle and
     * itemIds are filled in later by prepareBitakHubOfferNameWithPack.
     */
    private static class BitakHubProduct {
        private final String packId;
        private final String entitlementsPackageSku;
        private final double price;
        private final String priceFormated;
        private final String title;
        /**
         * Starts as "" from loadProduct; setupPendingBitakData uses it instead of title whenever
         * it is non-empty.
         */
        private String subTitle;
        /**
         * Maps item id strings to the counts the user owned when the pack was prepared, not to the
         * pack's quantities. It stays null until prepared, and non-null gives the pending check
         * one extra retry.
         */
        private Map<String, Integer> itemIds;

        public BitakHubProduct(String packId, String entitlementsPackageSku, double price, String priceFormated, String title, String subtitle) {
            this.packId = packId;
            this.entitlementsPackageSku = entitlementsPackageSku;
            this.price = price;
            this.priceFormated = formatPriceText(priceFormated);
            this.title = title;
            this.subTitle = subtitle;
            this.itemIds = null;
        }

        /**
         * Strips "USD" and "$" and then adds one leading "$": "USD 4.99" becomes "$4.99" and
         * "$4.99" stays "$4.99"; null becomes "" with no sign.
         */
        private String formatPriceText(String priceFormated) {
            if (priceFormated == null) return "";
            return "$" + priceFormated.replace("USD", "").replace("$", "").trim();
        }

        public String getPackId() {
            return packId;
        }

        public String getEntitlementsPackageSku() {
            return entitlementsPackageSku;
        }

        public double getPrice() {
            return price;
        }

        public String getPriceFormated() {
            return priceFormated;
        }

        public String getTitle() {
            return title;
        }

        public String getSubTitle() {
            return subTitle;
        }

        public Map<String, Integer> getItemIds() {
            return itemIds;
        }

        public void setItemIds(Map<String, Integer> itemIds) {
            this.itemIds = itemIds;
        }

        public void setSubTitle(String subTitle) {
            this.subTitle = subTitle;
        }

        /**
         * Leaves out price, subtitle and itemIds.
         */
        @Override
        @NonNull
        public String toString() {
            return "BitakHubProduct { packId: " + packId + ", entitlementsPackageSku: " + entitlementsPackageSku +
                    ", priceFormated: " + priceFormated + ", title: " + title + " }";
        }
    }

    /**
     * Does nothing outside the region. The body carries userId as a string plus gameId. The
     * response is read as categories, each holding an offers list, and a category without offers
     * is skipped.
     */
    public static void loadProduct() {
        if (!isBitakAvailableInRegion()) return;

        StormHashMap jsonData = new StormHashMap();
        jsonData.put("userId", String.valueOf(GameContext.instance().userInfo.id));
        jsonData.put("gameId", gameId());

        doApiRequestToEndpoint(hubUrlForEndpoint(LOAD_OFFERS_ENDPOINT), jsonData, (success, response) -> {
            if (success && response != null) {
                StormHashMap phProducts = new StormHashMap();
                List<Map<String, Object>> categories = (List<Map<String, Object>>) response.get("categories");
                if (categories != null) {
                    for (Map<String, Object> category : categories) {
                        List<Map<String, Object>> offers = (List<Map<String, Object>>) category.get("offers");
                        if (offers == null) continue;

                        for (Map<String, Object> offer : offers) {
                            // The stored price includes VAT: price 4.99 and vatAmount 0.40 give
                            // 5.39. A missing price, vatAmount or packId throws inside this
                            // callback, and setProducts is then not reached.
                            double price = ((Number) offer.get("price")).doubleValue() + ((Number) offer.get("vatAmount")).doubleValue();
                            BitakHubProduct phProduct = new BitakHubProduct(
                                    (String) offer.get("packId"),
                                    (String) offer.get("entitlementsPackageSku"),
                                    price,
                                    (String) offer.get("priceFormated"),
                                    (String) offer.get("title"),
                                    "");
                            // If two categories carry the same packId, the later offer replaces
                            // the earlier one.
                            phProducts.put(phProduct.getPackId().toLowerCase(), phProduct);
                        }
                    }
                }
                // The map is swapped only after the whole response has been parsed, so lookups
                // never see a half-built set.
                setProducts(phProducts);
            }
        });
    }

    /**
     * Builds a bulleted subtitle from the pack's info "pack" entry. favorAmount 1 and cash 500
     * produce "\n• 1 Gem\n• 500 coins". Returns without changes when the item, offer, info or pack
     * is missing.
     */
    public static void prepareBitakHubOfferNameWithPack(int packId) {
        ItemBase ib = ItemBase.loadById(packId);
        if (ib == null) return;

        String type = ib.productId();
        BitakHubProduct ph = bitakHubProductByIdentifier(type);
        if (ph == null) return;

        StormHashMap info = ib.info;
        if (info == null) return;

        StormHashMap pack = (StormHashMap) info.get("pack");
        if (pack == null) return;

        StringBuilder sb = new StringBuilder();
        if (pack.containsKey("favorAmount")) {
            // The (int) cast needs an Integer value; any other number type throws
            // ClassCastException.
            int fa = (int) pack.get("favorAmount");
            if (fa > 0) sb.append("\n• ").append(String.format("%d %s", fa, (fa == 1) ? "Gem" : "Gems"));
        }

        if (pack.containsKey("cash")) {
            int cash = (int) pack.get("cash");
            if (cash > 0) sb.append("\n• ").append(String.format("%d coins", cash));
        }

        Map<String, Integer> itemIdsMap = (Map<String, Integer>) pack.get("itemIds");
        if (itemIdsMap != null && !itemIdsMap.isEmpty()) {
            // The copy swaps pack quantities for a snapshot of owned counts.
            // checkPendingBitakAndCountRetry treats any count above its snapshot as delivery.
            Map<String, Integer> updatedItemIds = new HashMap<>(itemIdsMap);

            for (String ibid : itemIdsMap.keySet()) {
                // Keys must be decimal item id strings, or parseInt throws NumberFormatException.
                int itemId = Integer.parseInt(ibid);
                ItemBase ibl = ItemBase.loadById(itemId);
                int requiredCount = itemIdsMap.get(ibid);

                if (ibl != null) {
                    if (requiredCount == 1) sb.append("\n• ").append(ibl.name);
                    else sb.append("\n• ").append(requiredCount).append(" ").append(ibl.namePlural);
                }

                // An item the user does not own is recorded as 0, so receiving its first unit
                // counts as arrival.
                UserItem userItem = UserItem.loadById(itemId);
                if (userItem != null) updatedItemIds.put(ibid, userItem.count);
                else updatedItemIds.put(ibid, 0);
            }
            // The resource note closes the list in parentheses after a blank line.
            sb.append("\n\n(").append(CallCenter.getGameActivity().getResources().getString(R.string.bitak_hub_pack_note)).append(")");
            ph.setSubTitle(sb.toString());
            ph.setItemIds(updatedItemIds);
        }
    }

    /**
     * Reports false synchronously when no offer matches; otherwise it reports once on the main
     * thread after the server replies. A reply counts as started only when status equals
     * "success".
     */
    public static void startBitak(String identifier, final Consumer<Boolean> didStartBitak) {
        BitakHubProduct ph = bitakHubProductByIdentifier(identifier);
        if (ph == null) {
            didStartBitak.accept(false);
            return;
        }

        StormHashMap jsonData = new StormHashMap();
        jsonData.put("userId", String.valueOf(GameContext.instance().userInfo.id));
        jsonData.put("gameId", gameId());
        jsonData.put("packId", ph.getPackId());

        doApiRequestToEndpoint(hubUrlForEndpoint(START_BITAK_ENDPOINT), jsonData, (success, response) -> {
            if (success && response != null && "success".equals(response.get("status"))) {
                String redirectPage = (String) response.get("redirectPage");
                // The snapshot is taken before reporting true and before the browser opens, so it
                // holds pre-purchase values.
                setupPendingBitakData(ph, (String) response.get("intentionId"));
                didStartBitak.accept(true);

                Context activity = CallCenter.getGameActivity();
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(redirectPage));
                // NEW_TASK lets the browser intent start from whatever Context the call center
                // returns.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
            } else {
                didStartBitak.accept(false);
            }
        });
    }

    /**
     * Passing null only clears, leaving nothing pending.
     */
    public static void setPendingBitakData(Map<String, Object> data) {
        pendingBitakData.clear();
        if (data != null) {
            pendingBitakData.putAll(data);
        }
    }

    /**
     * Records favor amount, last purchase time, the display title, price, packId and the intention
     * id under "processedId". retryCount is 4 for packs with item snapshots and 3 otherwise.
     */
    public static void setupPendingBitakData(BitakHubProduct phProduct, String intentionId) {
        Map<String, Object> pendingData = new HashMap<>();
        pendingData.put("favorAmount", GameContext.instance().userInfo.favorAmount);

        StormHashMap userSavedState = GameContext.instance().userInfo.savedState;
        pendingData.put("lastPurchasedTime", userSavedState.get("lastPurchasedTime"));
        if (phProduct.getSubTitle() != null && !phProduct.getSubTitle().isEmpty())
            pendingData.put("productTitle", phProduct.getSubTitle());
        else pendingData.put("productTitle", phProduct.getTitle());

        if (phProduct.getItemIds() != null) {
            pendingData.put("itemIds", phProduct.getItemIds());
            pendingData.put("retryCount", 4);
        } else {
            pendingData.put("retryCount", 3);
        }

        pendingData.put("packId", phProduct.getPackId());
        pendingData.put("price", phProduct.getPrice());
        pendingData.put("processedId", intentionId);
        setPendingBitakData(pendingData);
    }

    /**
     * Acts only when a payment is pending and the app is in the foreground. isAfterRetry spends
     * one retry, so 3 becomes 2, and the new count is written back before delivery is checked.
     */
    public static void checkPendingBitakAndCountRetry(final boolean isAfterRetry) {
        if (hasPendingBitak() && RootAppBase.isAppOnForeground()) {
            int retryCount = pendingBitakData.getInt("retryCount");
            if (isAfterRetry) retryCount--;
            pendingBitakData.put("retryCount", retryCount);

            int favorAmount = pendingBitakData.getInt("favorAmount");
            // Both timestamps are compared as ints from getInt.
            int lastPurchasedTime = pendingBitakData.getInt("lastPurchasedTime");
            boolean itemCheck = false;

            // Null when the product was never prepared with items; the loop is then skipped and
            // only the balance and timestamp can signal delivery.
            Map<String, Integer> itemIds = (Map<String, Integer>) pendingBitakData.get("itemIds");
            int currentFavorAmount = GameContext.instance().userInfo.favorAmount;
            int currentLastPurchasedTime = GameContext.instance().userInfo.savedState.getInt("lastPurchasedTime");

            if (itemIds != null) {
                for (Map.Entry<String, Integer> entry : itemIds.entrySet()) {
                    int id = Integer.parseInt(entry.getKey());
                    int count = entry.getValue();
                    UserItem userItem = UserItem.loadById(id);
                    int storedCount = userItem != null ? userItem.count : 0;

                    // One item above its snapshot is enough: snapshot {"42": 0} and one owned unit
                    // of item 42 end the loop.
                    if (storedCount > count) {
                        itemCheck = true;
                        break;
                    }
                }
            }

            // A grown balance, a newer purchase timestamp or more items mean the purchase has arrived
            if (favorAmount < currentFavorAmount || lastPurchasedTime < currentLastPurchasedTime || itemCheck) {
                // The title is read before the pending data is cleared below.
                String productTitle = pendingBitakData.getString("productTitle");
                setPendingBitakData(null);
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(() -> {
                    ViewUtil.setProcessing(false);
                    StormHashMap userInfo = new StormHashMap();
                    // The product title fills the string resource's format placeholder.
                    userInfo.put("description", String.format(CallCenter.getGameActivity().getResources().getString(R.string.bitak_hub_pack), productTitle));
                    userInfo.put("headerImage", "header_success.png");
                    userInfo.put("dialogType", "MessageDialogView");
                    userInfo.put("title", "");
                    ViewUtil.showOverlay(MessageDialogView.getView(CallCenter.getGameActivity(), userInfo));
                });
            } else {
                // With retries used up, the pending payment is dropped, the spinner stops and an
                // open market screen is refreshed.
                if (retryCount <= 0) {
                    setPendingBitakData(null);
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(() -> {
                        ViewUtil.setProcessing(false);
                        if (AppBase.instance().currentActivity() instanceof MarketActivity) {
                            AppBase.instance().currentActivity().refresh();
                        }
                    });
                } else if (itemIds != null && isAfterRetry) {
                    StormApi.instance().storedItems(null);
                }
            }
        }
    }

    /**
     * True only while retryCount is above zero. A count at or below zero clears the pending data
     * as a side effect, so one call also tidies up stale state.
     */
    public static boolean hasPendingBitak() {
        if (pendingBitakData != null && pendingBitakData.containsKey("retryCount")) {
            int retryCount = pendingBitakData.getInt("retryCount");
            if (retryCount > 0) return true;
            setPendingBitakData(null);
            return false;
        }
        return false;
    }
}
