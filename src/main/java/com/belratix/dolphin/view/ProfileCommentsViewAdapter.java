/*
 * Feeds a single-section table of wall comments for one profile. getRows and getView both read the
 * commentList that setCommentList supplies, and they show one placeholder row while that list is
 * unset or empty.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.belratix.base.StormHashMap;
import com.belratix.base.view.TableViewAdapter;

import java.util.ArrayList;

class ProfileCommentsViewAdapter extends TableViewAdapter {
	private Context context;
	private String profileId;
	private ArrayList<StormHashMap> commentList;
	
	public ProfileCommentsViewAdapter(Context context, String profileId) {
		this.context = context;
		this.profileId = profileId;
	}
	
	@Override
	protected View getView(int section, int row, View view, ViewGroup parent) {
		WallRowView wallRowView;
		if (view instanceof WallRowView) {
			wallRowView = (WallRowView)view;			
		}
		else {
			wallRowView = new WallRowView(context);
		}
		
		// commentList is null only before the first setCommentList call, because that method swaps
		// null for an empty list. So "Loading..." shows until data arrives, and after that an
		// empty list shows the no-messages text.
		if (commentList == null) {
			wallRowView.setWithProfileId("", "", "", "Loading...", "", 0);
		}
		else if (commentList.isEmpty()) {
			wallRowView.setWithProfileId("", "", "", "No one has written any messages yet.", "", 0);
		}
		else {
			StormHashMap comment = commentList.get(row);
	        wallRowView.setWithProfileId(
				profileId,
				comment.getName("fromName"), 
				comment.getString("fromId"), 
				comment.getString("richText"),
				comment.getString("storyId"),
				comment.getInt("createdTime"));
		}
		
		return wallRowView;
	}

	@Override
	protected View getHeader(int section, View convertView, ViewGroup parent) {
		if (convertView == null) {
			return new WallCommentHeader(context, profileId);
		}
		else {
			return convertView;
		}
	}

	@Override
	protected int getSections() {
		return 1;
	}

	@Override
	protected int getRows(int section) {
		// This never returns zero rows: a null or empty list yields the single placeholder row
		// that getView fills.
		if (commentList != null && !commentList.isEmpty()) {
			return commentList.size();
		}
		else {
			return 1;
		}
	}

	@Override
	public boolean isEnabled(int position) {
		// Placeholder rows cannot be clicked; real comment rows all can, since position is not
		// consulted.
		return commentList != null && !commentList.isEmpty();
	}
	
	public void setCommentList(ArrayList<StormHashMap> commentList) {
		if (commentList == null) {
			commentList = new ArrayList<StormHashMap>();
		}
		this.commentList = commentList;
	}
}
