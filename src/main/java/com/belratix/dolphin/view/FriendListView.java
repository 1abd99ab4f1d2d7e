/*
 * Shows the suggested group invites held in the shared game context as a list, and asks the server
 * for fresh group data when the cached "groupMarker" entry is no longer valid. init inflates the
 * layout and attaches the adapter, so every other method relies on it having run first. refresh
 * chooses between the network path and the cache, and the network callback re-reads the context
 * and pushes the result into the adapter.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.view.Refreshable;
import com.belratix.dolphin.StormApi;

import java.util.ArrayList;

public class FriendListView extends FrameLayout implements Refreshable
{
    private ListView friendsListTable;
    private boolean editing;

    private ArrayList<Object> suggestedGroupInvites;

    // //////////////////
    // Constructors   //
    // //////////////////

    public FriendListView(Context context)
    {
        super(context);
        init();
    }

    void didReceiveGroupInfo()
    {
        fetchGroupData();

        getAdapter().setData(suggestedGroupInvites);
        getAdapter().notifyDataSetChanged();
    }

    void fetchGroupData()
    {
        // When the context holds no list, this path falls back to an empty list, so the adapter
        // gets an empty list rather than null.
        suggestedGroupInvites = GameContext.instance().suggestedGroupInvites;

        if (suggestedGroupInvites == null)
        {
            suggestedGroupInvites = new ArrayList<Object>();
        }
    }

    FriendListViewAdapter getAdapter()
    {
        return (FriendListViewAdapter)friendsListTable.getAdapter();
    }

    void init()
    {
        LayoutInflater inflater = S8LayoutInflater.getInflater(getContext());
        inflater.inflate(R.layout.neighbor_list_view, this, true);

        friendsListTable = (ListView)findViewById(R.id.neighbors_list_table);
        friendsListTable.setAdapter(new FriendListViewAdapter(getContext(), this));
    }

    public void refresh()
    {
        // On a failed marker check, data is requested and the list is set to null until the
        // callback reaches didReceiveGroupInfo, which re-reads the context.
        if (!GameContext.instance().isKeyValid("groupMarker", 30))
        {
            StormApi.instance().getGroupData(data -> didReceiveGroupInfo());
            suggestedGroupInvites = null;
        }
        else
        {
            fetchGroupData();
        }

        getAdapter().setData(suggestedGroupInvites);
        getAdapter().notifyDataSetChanged();
    }

    public void reloadData()
    {
        // Only redraws the rows with the adapter's current data and does not re-read the context.
        getAdapter().notifyDataSetChanged();
    }
}
