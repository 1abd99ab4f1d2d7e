/*
 * Shows one pending neighbour invite with its sender's name. setWithRequestItem stores the profile
 * id that both buttons pass to SocialActivity, so it has to run before a click.
 */
package com.belratix.app.view;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.base.StormHashMap;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.dolphin.activity.SocialActivity;

/**
 * A neighbour invite waiting for an answer: accept or reject it.
 */
public class NeighborRequestRowView extends FrameLayout {
    private String profileId;

    public NeighborRequestRowView(Context context) {
        super(context);
        S8LayoutInflater.getInflater(context).inflate(R.layout.neighbor_request_row_view, this, true);
        // The lambdas read profileId when clicked, so they pick up the value set later by
        // setWithRequestItem.
        findViewById(R.id.accept_button).setOnClickListener(v -> SocialActivity.acceptInvite(socialActivity(), profileId));
        findViewById(R.id.reject_button).setOnClickListener(v -> SocialActivity.rejectInvite(socialActivity(), profileId));
    }

    private SocialActivity socialActivity() {
        // Null when the row sits in any other context; that null is passed on as it is.
        return getContext() instanceof SocialActivity ? (SocialActivity) getContext() : null;
    }

    public void setWithRequestItem(StormHashMap invite) {
        profileId = invite.getString("profileId");
        ((TextView) findViewById(R.id.name_label)).setText(invite.getName("name"));
    }
}
