package com.belratix.base.util;

public class TimeUtil {
    /** The start (UTC midnight) of the day holding the timestamp; used as a day key. */
    public static int getUTCDateTimestampForTimestamp(int secs) {
        return secs - Math.floorMod(secs, 86400);
    }
}
