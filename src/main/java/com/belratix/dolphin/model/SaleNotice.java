package com.belratix.dolphin.model;

import com.belratix.base.DisplayNotice;

/** Login notice of a favor-point sale: discount in percent, packs as "100,250,...". */
public class SaleNotice extends DisplayNotice {
    public int discount;
    public int expiredTime;
    public String displayPts;
}
