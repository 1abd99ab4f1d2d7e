/*
 * A profile news screen: a ListView backed by an inner three-section adapter that shows received
 * gifts, part requests, then news items, all taken from GameContext's cached news map. refresh
 * reuses the cache, or asks StormApi for the feed when GameContext reports the "news" key invalid
 * and rebuilds once the call answers. The rebuild reads the cache on a worker thread and posts the
 * new lists back to the main thread. There the adapter's fields are replaced and the table is told
 * to redraw.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.base.StormHashMap;
import com.belratix.base.util.S8Bitmap;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.view.Refreshable;
import com.belratix.base.view.TableViewAdapter;
import com.belratix.dolphin.StormApi;
import com.belratix.dolphin.model.ReceivedGiftItem;

import java.util.Collections;
import java.util.List;

public class ProfileNewsFeedView extends FrameLayout implements Refreshable {
	protected ListView wallTable;
	protected NewsFeedListViewAdapter wallTableAdapter;
	
	public String profileId;
	
	public ProfileNewsFeedView(Context context, String profileId) {
		super(context);
		
		this.profileId = profileId;
		
		S8LayoutInflater inflater = S8LayoutInflater.getInflater(getContext());
		inflater.inflate(R.layout.profile_newsfeed_view, this, true);
		
		this.wallTable = (ListView)findViewById(R.id.newsfeed_table);

		// Set up the adapter
		this.wallTableAdapter = new NewsFeedListViewAdapter(context, this.profileId);
		this.wallTable.setAdapter(wallTableAdapter);
	}
	
	public static ProfileNewsFeedView viewWithProfileId(Context context, String profileId) {
		return new ProfileNewsFeedView(context, profileId);
	}
	
	class NewsFeedListViewAdapter extends TableViewAdapter {
		private final Handler mainHandler = new Handler(Looper.getMainLooper());
		private final Context context;
		private final String profileId;
		private List<?> commentList;
		private List<?> receivedGifts;
		private List<?> partRequests;
		/**
		 * loaded is false from construction until the first posted update, and again after each
		 * hardRefresh. While it is false, the news section shows "Loading...".
		 */
		private boolean loaded;

		public NewsFeedListViewAdapter(Context context, String profileId) {
			// The lists start empty rather than null, so row counts work before any data arrives.
			this.commentList = Collections.emptyList();
			this.receivedGifts = Collections.emptyList();
			this.partRequests = Collections.emptyList();
			this.context = context;
			this.profileId = profileId;
		}
		
		@Override
		protected View getHeader(int section, View convertView, ViewGroup parent) {
			// Section 0 (gifts) and section 1 (requests) get a header image only when they have
			// rows, otherwise a blank View. Section 2, the news section, always gets its image.
			if (section == 0) {
				if (receivedGifts == null || receivedGifts.isEmpty()) {
					// An empty section gets a bare View as a blank header instead of an image; a
					// recycled image header is not reused for it.
					if (convertView == null || convertView instanceof ImageView) {
						convertView = new View(context);
					}
				} else {
					ImageView view;
					if (convertView instanceof ImageView) {
						view = (ImageView)convertView;
					} else {
						view = new ImageView(context);
					}
					S8Bitmap.setImageResource(view, R.drawable.section_header_pending_gifts);
					return view;
				}
			} else if (section == 1) {
				if (partRequests == null || partRequests.isEmpty()) {
					if (convertView == null || convertView instanceof ImageView) {
						convertView = new View(context);
					}
				} else {
					ImageView view;
					if (convertView instanceof ImageView) {
						view = (ImageView)convertView;
					} else {
						view = new ImageView(context);
					}
					S8Bitmap.setImageResource(view, R.drawable.section_header_materials_requests);
					return view;
				}					
			} else {
				ImageView view;
				if (convertView instanceof ImageView) {
					view = (ImageView)convertView;
				} else {
					view = new ImageView(context);
				}
				S8Bitmap.setImageResource(view, R.drawable.section_header_news_feed);
				return view;
			}
			// Reached only for an empty gift or request section. A recycled view that is not an
			// image is returned unchanged as the blank header.
			return convertView;
		}

		@Override
		protected int getSections() {
			return 3;
		}

		@Override
		protected int getRows(int section) {
			// The gift and request sections collapse to zero rows when empty, while the news
			// section keeps one row for its placeholder text.
			if (section == 0) {
				if (receivedGifts == null || receivedGifts.isEmpty()) { 
					return 0;
				} else {
					return receivedGifts.size();
				}
			} else if (section == 1) {
				if (partRequests == null || partRequests.isEmpty()) { 
					return 0;
				} else {
					return partRequests.size();
				}				
			} else {
				if (commentList != null && !commentList.isEmpty()) {
					return commentList.size();
				}
				else {
					return 1;
				}
			}			
		}

		@Override
		protected View getView(int section, int row, View view, ViewGroup parent) {
			if (section == 0) {
				ReceivedGiftRowView receivedGiftRowView;
			 	// A recycled row is cast without a type check, so this relies on views passed back
			 	// for section 0 being ReceivedGiftRowView. Sections 1 and 2 rely on the same for
			 	// their own row types.
			 	if (view == null) {
			 		receivedGiftRowView = new ReceivedGiftRowView(context);
			 	} else {
			 		receivedGiftRowView = (ReceivedGiftRowView)view;
			 	}
			 	ReceivedGiftItem gift = (ReceivedGiftItem)receivedGifts.get(row);
			 	receivedGiftRowView.setWithReceivedGiftItem(gift);
			 	return receivedGiftRowView;
			} else if (section == 1) {
				PartRequestRowView partRequestRowView;
			 	if (view == null) {
			 		partRequestRowView = new PartRequestRowView(context);
			 	} else {
			 		partRequestRowView = (PartRequestRowView)view;
			 	}
			 	StormHashMap requestItem = (StormHashMap)partRequests.get(row);
			 	partRequestRowView.setWithRequestItem(requestItem);
			 	return partRequestRowView;
			} else {
				NewsFeedRowView newsFeedRowView;
				if (view == null) {
					newsFeedRowView = new NewsFeedRowView(context);
				} else {
					newsFeedRowView = (NewsFeedRowView)view;
				}
				// Until loaded is true, row 0 is a placeholder. Once loaded, an empty feed shows
				// the no-news text; otherwise row indexes commentList directly.
				if (!loaded) {
					newsFeedRowView.setUp("", "", "", "Loading...", "", 0);
				}
				else if (commentList == null || commentList.isEmpty()) {
					newsFeedRowView.setUp("", "", "", "No news yet.", "", 0);
				}
				else {
					StormHashMap item = (StormHashMap)commentList.get(row);
					newsFeedRowView.setUp(profileId,
							item.getName("fromName"), 
							item.getString("fromId"), 
							item.getString("content"),
							item.getString("storyId"),
							item.getInt("createdTime"));
				}
			 	return newsFeedRowView;
			}
		}

		public void hardRefresh() {
			// Clearing loaded before notifying makes the news section show "Loading..." until the
			// server callback starts the rebuild. The callback ignores its argument and reads from
			// GameContext instead.
			loaded = false;
			StormApi.instance().getNewsFeed((s) -> refreshFromServerCallResult());
			notifyDataSetChanged();
		}
		
		public void refresh() {
			GameContext gameContext = GameContext.instance();
			// Only query the server again when the cached news is no longer valid
			if (!gameContext.isKeyValid("news", 30)) {
				hardRefresh();			
			}
			else {
				refreshFromServerCallResult();
			}
		}
		
		protected void refreshFromServerCallResult() {
			// Read the cached news feed off the main thread.
			new Thread(() -> {
				// Each of the three lists defaults to an empty list when the cached map or its
				// entry is missing, so the adapter never stores null.
				List<?> updatedList = Collections.emptyList();
				List<?> updatedGiftsList = Collections.emptyList();
				List<?> updatedRequestsList = Collections.emptyList();

				GameContext gameContext = GameContext.instance();
				
				// Refresh our wall object with any items retrieved.
				StormHashMap newsItemFeed = gameContext.news;
				if (newsItemFeed != null) {
					updatedList = newsItemFeed.getArray("content");
					updatedGiftsList = newsItemFeed.getArray("receivedGifts");
					updatedRequestsList = newsItemFeed.getArray("partRequests");
					if (updatedList == null) {
						updatedList = Collections.emptyList();
					}
					if (updatedGiftsList == null) {
						updatedGiftsList = Collections.emptyList();
					}
					if (updatedRequestsList == null) {
						updatedRequestsList = Collections.emptyList();
					}
				}
				
				// Update the data on the main thread.
				List<?> finalUpdatedList = updatedList;
				List<?> finalUpdatedGiftsList = updatedGiftsList;
				List<?> finalUpdatedRequestsList = updatedRequestsList;
				mainHandler.post(() -> {
					// The three lists and loaded are set together in this runnable on the main
					// thread, so the redraw that follows reads one consistent set.
					loaded = true;
					commentList = finalUpdatedList;
					receivedGifts = finalUpdatedGiftsList;
					partRequests = finalUpdatedRequestsList;
					notifyDataSetChanged();
				});
			}).start();
		}
	}
	
	//
	// Refresh state of the UI in response to backend state changes
	//
	
	public void refresh() {
		// The outer refresh only forwards to the adapter. Nothing in this class calls it on
		// construction, so until a caller does, the table shows a lone "Loading..." news row.
		wallTableAdapter.refresh();
	}

	public void playTapSound() {
	}
}
