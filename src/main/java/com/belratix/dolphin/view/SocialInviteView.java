/*
 * Inflates the friend-invite layout, looked up by name through ResourceHelper, into this view. It
 * then keeps a reference to the friends list view for later use.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.S8LayoutInflater;

public class SocialInviteView extends RelativeLayout {
    protected ListView friendsListTable;

    public SocialInviteView(Context context)
    {
        super(context);
        this.init();
    }

    /**
     * Both the layout and the list id are resolved from resource names at run time, not from
     * compiled constants.
     */
    protected void init() {
        LayoutInflater inflater = S8LayoutInflater.getInflater(getContext());
        inflater.inflate(ResourceHelper.getLayout("social_invite_view"), this, true);

        friendsListTable = (ListView)this.findViewById(ResourceHelper.getId("friends_list_table"));
    }
}
