/*
 * Display notice for a gift sale item that stays hidden until the store manager is ready for a
 * transaction, then defers to the base readiness check.
 */
package com.belratix.dolphin.model;

import com.belratix.base.DisplayNotice;
import com.belratix.base.util.StoreManager;

public class GiftSaleNotice extends DisplayNotice {
	public int itemId;
	public String notice;
	public String displayPts;
	public int expiredTime;
	@Override
	public boolean readyToShow() {
		if(StoreManager.instance().readyForTransaction() == false)
			return false;
		return super.readyToShow();
	}
}
