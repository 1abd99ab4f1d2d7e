package com.belratix.dolphin.model;

/** A market tab of avatar items. */
public class AvatarMarketTab extends MarketTab {
}
