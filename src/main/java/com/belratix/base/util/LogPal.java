/*
 * Wraps android.util.Log: each level method formats the message with String.format when arguments
 * are given, prefixes the current thread's name and logs under the tag "Storm8".
 */
package com.belratix.base.util;

import android.util.Log;

public class LogPal {
    public static String getStackTraceString(Throwable throwable) {
        return Log.getStackTraceString(throwable);
    }

    public static void v(String message, Object... args) {
        log(Log.VERBOSE, message, args);
    }

    public static void d(String message, Object... args) {
        log(Log.DEBUG, message, args);
    }

    public static void i(String message, Object... args) {
        log(Log.INFO, message, args);
    }

    public static void w(String message, Object... args) {
        log(Log.WARN, message, args);
    }

    public static void e(String message, Object... args) {
        log(Log.ERROR, message, args);
    }

    public static void log(int priority, String message, Object... args) {
        String threadName = Thread.currentThread().getName();
        // Without arguments the message is not passed to format, so a literal '%' prints as is.
        // For example, d("100%") logs "main: 100%" on the main thread.
        if (args.length != 0) {
            message = String.format(message, args);
        }
        message = threadName + ": " + message;
        Log.println(priority, "Storm8", message);
    }
}
