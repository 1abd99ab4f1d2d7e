/*
 * Reorders the neighbour list by karma amount before it is shown and hides each row's remove
 * button, so visit is the only action left.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.View;

import com.belratix.app.R;
import com.belratix.base.StormHashMap;

import java.util.Collections;
import java.util.List;

/**
 * The neighbours ranked by karma, most first; a row can only be visited.
 */
public class KarmaBoardView extends NeighborListView {
    public KarmaBoardView(Context context) {
        super(context);
    }

    @Override
    protected List<StormHashMap> members() {
        List<StormHashMap> list = super.members();
        // Comparing b before a sorts in descending order: amounts 5 and 12 come out as 12, 5. The
        // list is the copy made by NeighborListView, so the shared group list keeps its order.
        Collections.sort(list, (a, b) -> Integer.compare(b.getInt("karmaAmount"), a.getInt("karmaAmount")));
        return list;
    }

    @Override
    protected void setupRow(View row, StormHashMap member) {
        super.setupRow(row, member);
        row.findViewById(R.id.remove_button).setVisibility(View.GONE);
    }
}
