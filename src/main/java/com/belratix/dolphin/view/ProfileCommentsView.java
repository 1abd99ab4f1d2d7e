package com.belratix.dolphin.view;

import android.content.Context;
import android.widget.ListView;

import com.belratix.base.StormHashMap;
import com.belratix.base.view.Refreshable;
import com.belratix.dolphin.StormApi;

import java.util.ArrayList;

/**
 * The comment wall of a profile: a header to write on it, then the comments, newest first as the
 * server sends them.
 */
public class ProfileCommentsView extends ListView implements Refreshable {
    private final String profileId;
    private final ProfileCommentsViewAdapter adapter;

    public ProfileCommentsView(Context context, String profileId) {
        super(context);
        this.profileId = profileId;
        adapter = new ProfileCommentsViewAdapter(context, profileId);
        setAdapter(adapter);
    }

    public void refresh() {
        hardRefresh();
    }

    /** Asks the server for the wall again; "Loading..." shows until the first answer. */
    @SuppressWarnings("unchecked")
    public void hardRefresh() {
        StormApi.instance().getComments(profileId, result -> {
            adapter.setCommentList((ArrayList<StormHashMap>) result.getArray("comments"));
            adapter.reloadData();
        });
    }
}
