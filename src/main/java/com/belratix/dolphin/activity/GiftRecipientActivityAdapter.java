/*
 * Table adapter for the gift recipient screen. It has one section with a RecipientsHeaderView
 * header and rows that each show two neighbors. It reads the activity's neighbor list and
 * selection map every time a row is drawn, so after changes the activity only needs to call
 * notifyDataSetChanged.
 */
package com.belratix.dolphin.activity;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belratix.base.StormHashMap;
import com.belratix.base.view.TableViewAdapter;
import com.belratix.dolphin.view.PairRecipientsRowView;
import com.belratix.dolphin.view.RecipientsHeaderView;

class GiftRecipientActivityAdapter extends TableViewAdapter {
	private GiftRecipientActivity giftRecipientActivity;
	/**
	 * Null until the header is first built. The activity checks for null before using it.
	 */
	private RecipientsHeaderView headerView;

	GiftRecipientActivityAdapter(GiftRecipientActivity activity) {
		giftRecipientActivity = activity;
	}

	@Override
	protected int getSections() {
		return 1;
	}

	@Override
	protected boolean showHeaderForEmptySection(int section) {
		return false;
	}

	@Override
	protected View getHeader(int section, View convertView, ViewGroup parent) {
		if (section == 0) {
			// we are using one header only
			if (convertView == null) {
				// The header is created once and reused when convertView is passed back.
				// headerView always points to the one on screen.
				convertView = headerView = new RecipientsHeaderView(giftRecipientActivity);
			} else {
				headerView = (RecipientsHeaderView)convertView;
			}

			headerView.setWithItemId(giftRecipientActivity.itemId, giftRecipientActivity.shouldRequestFromNeighbors());
			return convertView;
		} else
			return null;
	}

	@Override
	protected int getRows(int section) {
		// An empty or null list shows one "Loading..." row. Otherwise each row holds two
		// neighbors, so n neighbors take (n+1)/2 rows. For example, 5 neighbors take 3 rows.
		if (giftRecipientActivity.giftableNeighbors == null || giftRecipientActivity.giftableNeighbors.isEmpty()) {
			// Showing loading view
			return 1;
		} else {
			// Showing neighbor view
			return (giftRecipientActivity.giftableNeighbors.size() + 1) / 2;
		}
	}

	@Override
	protected View getView(int section, int row, View convertView, ViewGroup parent) {
		if (giftRecipientActivity.giftableNeighbors == null || giftRecipientActivity.giftableNeighbors.isEmpty()) {
			// Nothing to show
			TextView tv = new TextView(giftRecipientActivity);
			tv.setText("Loading...");
			tv.setTextColor(Color.BLACK);
			tv.setGravity(Gravity.CENTER);
			tv.setTextSize(16);
			tv.setPadding(16, 32, 16, 32);
			return tv;
		} else {
			// Reuses the view only if it is a pair row, since the loading row is a plain TextView.
			if (convertView == null || !(convertView instanceof PairRecipientsRowView)) {
				convertView = new PairRecipientsRowView(giftRecipientActivity);
			}
			// Row r shows neighbors 2r and 2r+1. With 5 neighbors, row 2 has index 4 on the left
			// and no right entry, so the right cell is hidden.
			int leftIndex = row << 1;
			StormHashMap left =
					(StormHashMap) giftRecipientActivity.giftableNeighbors.get(leftIndex);
			StormHashMap right = (leftIndex + 1) < giftRecipientActivity.giftableNeighbors.size() ?
							(StormHashMap) giftRecipientActivity.giftableNeighbors.get(leftIndex + 1) : null;

			PairRecipientsRowView rowView = (PairRecipientsRowView)convertView;
			String profileId = left.getString("profileId");

			// A neighbor is drawn as selected when its profileId is a key in the activity's
			// selection map.
			String val = (String) giftRecipientActivity.allSelectedRecipientProfileIds.get(profileId);
			rowView.left.setUp(profileId, left.getInt("level"), left.getString("name"), left.getString("avatar"), val != null);

			if (right == null) {
				rowView.right.setVisibility(View.GONE);
			} else {
				rowView.right.setVisibility(View.VISIBLE);

				profileId = right.getString("profileId");
				val = (String) giftRecipientActivity.allSelectedRecipientProfileIds.get(profileId);
				rowView.right.setUp(profileId, right.getInt("level"), right.getString("name"), right.getString("avatar"), val != null);
			}

			return rowView;
		}
	}

	public RecipientsHeaderView getHeaderView() {
		return headerView;
	}
}
