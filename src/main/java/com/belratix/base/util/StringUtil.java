package com.belratix.base.util;

import java.text.NumberFormat;
import java.util.Locale;

public class StringUtil {
    /** An amount with thousands separators, e.g. 12500 gives "12,500". */
    public static String stringWithAmount(long amount) {
        return NumberFormat.getIntegerInstance(Locale.US).format(amount);
    }

    /** How long ago, in words: "5 minutes ago", "1 hour ago", "3 days ago". */
    public static String friendlyStringForTimeInterval(int seconds) {
        if (seconds < 60) return "just now";
        int amount;
        String unit;
        if (seconds < 3600) {
            amount = seconds / 60;
            unit = "minute";
        } else if (seconds < 86400) {
            amount = seconds / 3600;
            unit = "hour";
        } else {
            amount = seconds / 86400;
            unit = "day";
        }
        return amount + " " + unit + (amount == 1 ? "" : "s") + " ago";
    }
}
