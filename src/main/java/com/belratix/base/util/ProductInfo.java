/*
 * Carries a store product's ID, point count, discount, server prices and local-currency prices.
 * The two getters format the local prices in the device locale using the product's currency code.
 */
package com.belratix.base.util;

import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;

public class ProductInfo {
    public String id;
    public int points;
    public float normalPrice;
    public int discount;
    public float price;
    public String code;
    public float localNormalPrice;
    public float localPrice;

    public String getRegularPrice() {
        NumberFormat formatter = NumberFormat.getCurrencyInstance(Locale.getDefault());
        // code must be a valid ISO 4217 currency code, or Currency.getInstance throws.
        formatter.setCurrency(Currency.getInstance(code));
        String p = formatter.format(localNormalPrice);
        // Trims a whole-number price: for example, "$5.00" becomes "$5". A locale that writes
        // "5,00 €" is left unchanged because the text does not end in ".00".
        if (p.endsWith(".00")) {
            return p.substring(0, p.length() - 3);
        }
        return p;
    }

    public String getSalePrice() {
        NumberFormat formatter = NumberFormat.getCurrencyInstance(Locale.getDefault());
        formatter.setCurrency(Currency.getInstance(code));
        String p = formatter.format(localPrice);
        if (p.endsWith(".00")) {
            return p.substring(0, p.length() - 3);
        }
        return p;
    }

    @Override
    public String toString() {
        // The symbol falls back to "$" when there is no code. For example, id "gold" with 100
        // points, 4.99, 20% off, 3.99 and code USD gives "gold (100 for $4.990000 -20% =
        // $3.990000)", since %f prints six decimals.
        String currency = "$";
        if (code != null) {
            Currency codeCurrency = Currency.getInstance(code);
            String sym = "$";
            if (codeCurrency != null) {
                sym = codeCurrency.getSymbol();
            }
            if (sym != null) {
                currency = sym;
            }
        }

        return String.format(Locale.ENGLISH, "%s (%d for %s%f -%d%% = %s%f)",
                id, points, currency, normalPrice, discount, currency, price);
    }
}
