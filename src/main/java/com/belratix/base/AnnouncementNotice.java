/*
 * Decides whether an announcement notice may be shown, and fills in its text, from the item ids it
 * lists and an optional buy-pack action. readyToShow runs two store checks before deferring to the
 * parent's own rule: whether an item the user cannot afford with favor can be bought, and whether
 * the pack's product is listed. text() swaps the "$localizedPrice" placeholder for that product's
 * regular price.
 */
package com.belratix.base;

import com.belratix.app.model.GameContext;
import com.belratix.base.util.ProductInfo;
import com.belratix.base.util.StoreManager;
import com.belratix.dolphin.model.ItemBase;

public class AnnouncementNotice extends AnnouncementNoticeBase {

	@Override
	public boolean readyToShow() {
		// Only the first item with a favor cost above the user's balance matters: if the store
		// cannot take a transaction the notice is hidden, otherwise the loop stops there.
		for (String itemId : this.items) {
			ItemBase ib = ItemBase.loadById(Integer.valueOf(itemId));
			if (ib != null && ib.favorCost > 0) {
				if (GameContext.instance().userInfo.favorAmount < ib.favorCost) {
					if (!StoreManager.instance().readyForTransaction()) {
						return false;
					}
					break;
				}
			}
		}

		if (action != null && action.startsWith("StormApi:buyPack:")) {
			// the item id follows the "StormApi:buyPack:" prefix
			int id = Integer.valueOf(action.substring(17));
			// An id of zero skips the product check. An item without a product id also passes.
			if (id != 0) {
				ItemBase item = ItemBase.loadById(id);
				String itemProductId = null;
				if (item != null) {
					itemProductId = item.productId();
				}
				if (itemProductId != null) {
					ProductInfo productInfo = null;
					for (ProductInfo info : GameContext.instance().androidMarketProductInfos) {
						if (info.id.equals(itemProductId)) {
							productInfo = info;
							break;
						}
					}
					// The pack's product id has no matching entry in the market product list, so
					// there is no price to offer.
					if (productInfo == null) {
						return false;
					}
				}
			}
		}

		return super.readyToShow();
	}

	public String text() {
		String txt = text;
		if (txt.equals("$localizedPrice")) {
			if (action.startsWith("StormApi:buyPack:")) {
				// the item id follows the "StormApi:buyPack:" prefix
				int id = Integer.valueOf(action.substring(17));
				if (id != 0) {
					ItemBase item = ItemBase.loadById(id);
					String itemProductId = null;
					if (item != null) {
						itemProductId = item.productId();
					}
					if (itemProductId != null) {
						ProductInfo productInfo = null;
						for (ProductInfo info : GameContext.instance().androidMarketProductInfos) {
							if (info.id.equals(itemProductId)) {
								productInfo = info;
								break;
							}
						}
						// With no matching product, the placeholder text is returned unchanged.
						if (productInfo != null) {
							txt = productInfo.getRegularPrice();
						}
					}
				}
			}
		}
		return txt;
	}
}
