// Stand-in for Google Play Billing's product details answer.
package com.android.billingclient.api;

import java.util.List;

/**
 * Holds only the list of fetched products.
 */
public class QueryProductDetailsResult {
    private final List<ProductDetails> productDetailsList;

    QueryProductDetailsResult(List<ProductDetails> productDetailsList) {
        this.productDetailsList = productDetailsList;
    }

    public List<ProductDetails> getProductDetailsList() {
        return productDetailsList;
    }
}
