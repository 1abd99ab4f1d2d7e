/*
 * Drives a three-section table of received gifts, part requests and news feed comments, all taken
 * from the shared GameContext.instance().news map. refresh() reuses that map when its "news" key
 * still passes the validity check. Otherwise it calls hardRefresh(), which clears the lists,
 * requests the feed from StormApi and shows a loading row. The callback's
 * refreshFromServerCallResult copies three arrays out of the shared map and calls
 * notifyDataSetChanged. The base TableViewAdapter then asks getRows, getHeader and getView again.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.base.StormApiRequestDelegate;
import com.belratix.base.StormHashMap;
import com.belratix.base.util.S8Bitmap;
import com.belratix.base.view.TableViewAdapter;
import com.belratix.dolphin.StormApi;
import com.belratix.dolphin.model.ReceivedGiftItem;

import java.util.List;

class NewsFeedListViewAdapter extends TableViewAdapter
{
	// Data
	private Context context;
	/**
	 * Stays false from hardRefresh until refreshFromServerCallResult runs. While it is false, the
	 * news section shows only a "Loading..." row.
	 */
	private boolean loaded;
	private List<?> commentList = null;
	private List<?> receivedGifts = null;
	private List<?> partRequests = null;
	
	// Passed to each news feed row
	private String profileId;
	
	public NewsFeedListViewAdapter(Context context, String profileId)
	{
		this.context = context;
		this.profileId = profileId;
	}
	
	@Override
	protected int getSections() { return 3; }
	
	protected View getHeader(int section, View convertView, ViewGroup parent)
	{
		if(section == 0)
		{
			// An empty section gets a plain View instead of the header image, so no header art
			// appears over zero rows.
			if(receivedGifts == null || receivedGifts.isEmpty())
			{
				convertView = new View(context);
			}
			else
			{
				convertView = new ImageView(context);
				S8Bitmap.setImageResource((ImageView)convertView, R.drawable.section_header_pending_gifts);
			}	
		}
		else if(section == 1)
		{
			if(partRequests == null || partRequests.isEmpty())
			{
				convertView = new View(context);
			}
			else
			{
				convertView = new ImageView(context);
				S8Bitmap.setImageResource((ImageView)convertView, R.drawable.section_header_materials_requests);
			}	
		}
		else
		{
			// The news feed header is always an image, since that section never has zero rows.
			convertView = new ImageView(context);
			S8Bitmap.setImageResource((ImageView)convertView, R.drawable.section_header_news_feed);
		}
		return convertView;
	}

	@Override
	protected int getRows(int section)
	{
	    int rows = 0;
	    
        if(section == 0)
        {
            if (receivedGifts != null)
            {
                rows = receivedGifts.size();
            }
        }
        else if(section == 1)
        {
            if (partRequests != null)
            {
                rows = partRequests.size();
            }
        }
        else
        {
            // A null or empty comment list still gives one row, which holds the loading or "No
            // news yet." message. For example, a null list gives 1 row and a 5-item list gives 5.
            if (commentList == null || commentList.size() == 0)
            {
                rows = 1;
            }
            else
            {
                rows = commentList.size();
            }        
        }
        return rows;
	}
	
	protected View getView(int section, int row, View convertView, ViewGroup parent)
	{
		if(section == 0)
		{
			// The cast assumes a recycled view comes from the same section. A null convertView
			// makes a new row view.
			ReceivedGiftRowView receivedGiftRowView = (ReceivedGiftRowView)convertView;
			if(receivedGiftRowView == null)
			{
				receivedGiftRowView = new ReceivedGiftRowView(context);
				convertView = receivedGiftRowView;
			}
			receivedGiftRowView.setWithReceivedGiftItem((ReceivedGiftItem)receivedGifts.get(row));
		}
		else if(section == 1)
		{
			PartRequestRowView partRequestRowView = (PartRequestRowView)convertView;
			if(partRequestRowView == null)
			{
				partRequestRowView = new PartRequestRowView(context);
				convertView = partRequestRowView;
			}
			partRequestRowView.setWithRequestItem((StormHashMap)partRequests.get(row));
		}
		else
		{
			NewsFeedRowView newsFeedRowView = (NewsFeedRowView)convertView;
			if(newsFeedRowView == null)
			{
				newsFeedRowView = new NewsFeedRowView(context);
				convertView = newsFeedRowView;
			}
			// Loading is checked before emptiness, so cleared lists during a request read
			// "Loading..." and not "No news yet.".
			if(!loaded)
			{
				newsFeedRowView.setUp("", "", "", "Loading...", "", 0);
			}
			else if(commentList == null || commentList.size() == 0)
			{
				newsFeedRowView.setUp("", "", "", "No news yet.", "", 0);
			}
			else
			{
				StormHashMap hashMap = (StormHashMap)commentList.get(row);
				
				newsFeedRowView.setUp(
						profileId,
						hashMap.getName("fromName"), 
						hashMap.getString("fromId"), 
						hashMap.getString("content"), 
						hashMap.getString("storyId"),
						hashMap.getInt("createdTime"));
			}
		}
		return convertView;
	}
	
	public void hardRefresh()
	{
		// Clearing first empties the gift and request sections at once. The notifyDataSetChanged
		// below runs right after the request is sent, before any result arrives.
		loaded = false;
		commentList = null;
        receivedGifts = null;
        partRequests = null;
		StormApi.instance().getNewsFeed(new StormApiRequestDelegate() {
			public void apiCalledWithResult(StormHashMap result)
			{
				refreshFromServerCallResult(result);
			}
		});
		notifyDataSetChanged();
	}

	public void refresh()
	{
		// If the cached "news" key passes GameContext's check with 30, no request is sent and the
		// cached map is reused.
		if(GameContext.instance().isKeyValid("news", 30))
		{
			refreshFromServerCallResult(null);
		}
		else
		{
			hardRefresh();
		}
	}

	protected void refreshFromServerCallResult(StormHashMap result)
	{
		loaded = true;
		// The three lists come from the shared news map, not from the result argument, which may
		// be null when called from refresh().
		StormHashMap hashMap = GameContext.instance().news;
		if(hashMap == null)
		{
			commentList = null;
	        receivedGifts = null;
	        partRequests = null;
		}
		else
		{
		    commentList     = hashMap.getArray("content");
		    receivedGifts   = hashMap.getArray("receivedGifts");
            partRequests    = hashMap.getArray("partRequests");
		}
		notifyDataSetChanged();
	}
}
