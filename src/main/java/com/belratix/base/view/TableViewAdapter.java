package com.belratix.base.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * A ListView adapter made of sections, each a header followed by its rows. A section with no
 * rows shows its header only if showHeaderForEmptySection says so. Each section's headers and
 * rows are separate view types, so a recycled view always comes from the same kind of slot.
 */
public abstract class TableViewAdapter extends BaseAdapter {

    protected abstract int getSections();

    protected abstract int getRows(int section);

    protected abstract View getHeader(int section, View convertView, ViewGroup parent);

    protected abstract View getView(int section, int row, View convertView, ViewGroup parent);

    protected boolean showHeaderForEmptySection(int section) {
        return true;
    }

    public void reloadData() {
        notifyDataSetChanged();
    }

    /** {section, row} for a list position; row -1 is the section's header. */
    protected int[] locate(int position) {
        int sections = getSections();
        for (int section = 0; section < sections; section++) {
            int rows = getRows(section);
            if (rows > 0 || showHeaderForEmptySection(section)) {
                if (position == 0) {
                    return new int[] { section, -1 };
                }
                position--;
            }
            if (position < rows) {
                return new int[] { section, position };
            }
            position -= rows;
        }
        return new int[] { sections, -1 };
    }

    @Override
    public int getCount() {
        int count = 0;
        int sections = getSections();
        for (int section = 0; section < sections; section++) {
            int rows = getRows(section);
            count += rows;
            if (rows > 0 || showHeaderForEmptySection(section)) {
                count++;
            }
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        return locate(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return Math.max(1, getSections() * 2);
    }

    @Override
    public int getItemViewType(int position) {
        int[] at = locate(position);
        return at[0] * 2 + (at[1] < 0 ? 0 : 1);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    /** Headers can't be selected; rows can. */
    @Override
    public boolean isEnabled(int position) {
        return locate(position)[1] >= 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int[] at = locate(position);
        View view = at[1] < 0 ? getHeader(at[0], convertView, parent) : getView(at[0], at[1], convertView, parent);
        // A ListView needs a view for every position; an empty one stands in for a missing one.
        return view != null ? view : new View(parent.getContext());
    }
}
