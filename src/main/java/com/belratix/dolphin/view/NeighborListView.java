/*
 * Lists neighbours through an inner adapter that reads the members field on each call. refresh()
 * shows the cached group at once; when the cache is stale it also asks the server and shows the
 * list again when the answer comes. Subclasses change the list through members() and each row
 * through setupRow().
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.base.StormHashMap;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.view.Refreshable;
import com.belratix.dolphin.StormApi;
import com.belratix.dolphin.activity.SocialActivity;
import com.belratix.dolphin.controllers.helpers.KarmaHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The player's neighbours (GameContext.groupMembers), each with visit and remove buttons.
 */
public class NeighborListView extends FrameLayout implements Refreshable {
    /**
     * Replaced by a new list on each show(); the adapter reads the field afresh, so no list is
     * edited in place.
     */
    protected List<StormHashMap> members = new ArrayList<StormHashMap>();
    private final BaseAdapter adapter = new BaseAdapter() {
        public int getCount() {
            return members.size();
        }

        public Object getItem(int position) {
            return members.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View row, ViewGroup parent) {
            if (row == null) {
                // A row is inflated only when the list has none to recycle; a recycled row is
                // rebound below.
                row = S8LayoutInflater.getInflater(getContext()).inflate(R.layout.neighbor_row_view, parent, false);
            }
            setupRow(row, members.get(position));
            return row;
        }
    };

    public NeighborListView(Context context) {
        super(context);
        S8LayoutInflater.getInflater(context).inflate(R.layout.neighbor_list_view, this, true);
        ((ListView) findViewById(R.id.neighbors_list_table)).setAdapter(adapter);
    }

    protected void setupRow(View row, StormHashMap member) {
        // Read here so each click handler keeps this row's profile; a recycled row gets fresh
        // handlers on every bind.
        final String profileId = member.getString("profileId");
        ((TextView) row.findViewById(R.id.name_label)).setText(member.getName("name"));
        ((TextView) row.findViewById(R.id.karma_label)).setText(
                String.valueOf(KarmaHelper.getKarmaLevel(member.getInt("karmaAmount"))));
        // Both buttons cast the context, so this view must sit in a SocialActivity.
        row.findViewById(R.id.visit_button).setOnClickListener(v -> ((SocialActivity) getContext()).visit(profileId));
        row.findViewById(R.id.remove_button).setOnClickListener(v -> ((SocialActivity) getContext()).removeGroupMember(profileId));
    }

    /** The neighbours to list, in the order shown. */
    protected List<StormHashMap> members() {
        List<StormHashMap> list = GameContext.instance().groupMembers;
        // Returns a copy, so a subclass may sort it without reordering GameContext.groupMembers;
        // with no group yet the list is empty.
        return list != null ? new ArrayList<StormHashMap>(list) : new ArrayList<StormHashMap>();
    }

    private void show() {
        members = members();
        adapter.notifyDataSetChanged();
    }

    /** Asks the server for the group once the cached one is over 30 s old. */
    public void refresh() {
        if (!GameContext.instance().isKeyValid("groupMarker", 30)) {
            // The request goes out first and its answer calls show() again; the show() below runs
            // at once with the cached data.
            StormApi.instance().getGroupData(data -> show());
        }
        show();
    }
}
