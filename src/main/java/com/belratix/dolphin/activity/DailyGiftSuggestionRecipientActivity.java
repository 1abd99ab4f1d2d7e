/*
 * Narrows the gift recipient screen to the accounts listed in the login data's daily gift
 * suggestion and preselects each of them. Sending goes through the suggested-gifts call instead of
 * the normal send, and going back returns to DailyGiftSuggestionActivity with a flip animation.
 */
package com.belratix.dolphin.activity;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.StormApi;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DailyGiftSuggestionRecipientActivity extends GiftRecipientActivity {

	@Override
	protected void performSend() {
        StormApi.instance().sendSuggestedGifts(itemId, this.allSelectedRecipientProfileIds.keySet(), this::didReceiveSendGiftsResponse);
	}

    protected void goBack() {
		transitToActivity(CallCenter.getActivityIntent(this,
				"DailyGiftSuggestionActivity"), R.anim.flip_show,
				R.anim.flip_hide, AppBase.menuFlipOverSound);
	}

	/**
	 * The parent builds the full list of neighbors who can receive gifts. This override then keeps
	 * only those whose accountId is in the suggestion set and selects each kept one without
	 * counting it as a tap.
	 */
	protected void setPotentialRecipients() {
		super.setPotentialRecipients();

		Set<Object> ids = new HashSet<Object>(GameContext.instance().loginInfo.dailyGiftSuggestion.getArray("dailyGiftSuggestionAccountIds"));
		
		List<Object> temp = new ArrayList<Object>();
		for (Object obj : giftableNeighbors) {
			StormHashMap neighbor = (StormHashMap)obj;
			if (ids.contains(neighbor.getInt("accountId"))) {
				temp.add(obj);
				selectRecipient(neighbor.getString("profileId"), false);
			}
		}
		
		// The filtered list replaces the full one, so the adapter and isAllRecipientsSelected
		// count only the suggested neighbors.
		this.giftableNeighbors = temp;
	}

}
