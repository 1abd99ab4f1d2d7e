package com.belratix.dolphin.model;

import com.belratix.base.DisplayNotice;

/** Login notice of an item sold for a limited time. */
public class LimitedTimeItemNotice extends DisplayNotice {
    public int itemId;
    public String text;
    public int expiredTime;
}
