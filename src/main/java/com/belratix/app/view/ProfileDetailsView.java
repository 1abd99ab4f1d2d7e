package com.belratix.app.view;

import android.content.Context;

import com.belratix.dolphin.view.ProfileDetailsViewBase;

/**
 * The profile tab of this title: the engine's details view as it is.
 */
public class ProfileDetailsView extends ProfileDetailsViewBase {
    public ProfileDetailsView(Context context, String profileId) {
        super(context, profileId);
    }
}
