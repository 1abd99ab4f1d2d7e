/*
 * Feeds the invite list: position 0 is always the header, and each later position p shows data
 * element p-1 as a neighbour row. Two view types keep header and row views from being recycled
 * into each other.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.belratix.base.StormHashMap;

import java.util.ArrayList;

/**
 * The invite tab: the invite-by-name header, then one row per suggested neighbour.
 */
public class FriendListViewAdapter extends BaseAdapter {
    private final Context context;
    private ArrayList<Object> data = new ArrayList<Object>();

    public FriendListViewAdapter(Context context, FriendListView listView) {
        this.context = context;
    }

    /** null (still loading) shows the header alone. */
    public void setData(ArrayList<Object> data) {
        // A null list is swapped for an empty one, so getCount and getView never touch null; no
        // change notice is sent here.
        this.data = data != null ? data : new ArrayList<Object>();
    }

    public int getCount() {
        // The extra one is the header, so three suggestions give a count of 4.
        return data.size() + 1;
    }

    public Object getItem(int position) {
        return position == 0 ? null : data.get(position - 1);
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Matching the type to the position keeps the convertView casts in getView valid, since a
        // recycled view only comes back for a position of its own type.
        return position == 0 ? 0 : 1;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (position == 0) {
            FriendRequestHeader header = convertView != null ? (FriendRequestHeader) convertView : new FriendRequestHeader(context);
            header.refresh();
            return header;
        }
        FriendRequestRowViewBase row = convertView != null ? (FriendRequestRowViewBase) convertView : new FriendRequestRowViewBase(context);
        row.setup((StormHashMap) data.get(position - 1));
        return row;
    }
}
