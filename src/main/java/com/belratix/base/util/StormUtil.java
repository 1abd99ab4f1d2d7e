package com.belratix.base.util;

import android.util.Log;

public class StormUtil {
    /** A failed check is logged with its stack; the game goes on. */
    public static void S8Assert(boolean condition, String message) {
        if (!condition) {
            Log.e("Game", "Assertion failed: " + message, new Throwable());
        }
    }
}
