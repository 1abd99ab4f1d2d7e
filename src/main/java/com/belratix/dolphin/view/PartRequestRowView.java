/*
 * Binds one part request map and sends the requested item to the asker as a gift.
 * setWithRequestItem must run before Send is tapped, because send() reads the stored map. On a
 * successful answer the request is removed from the cached news, and the current screen is
 * refreshed to redraw the list.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.StormHashMap;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.util.ViewUtil;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.StormApi;
import com.belratix.dolphin.model.ItemBase;
import com.belratix.dolphin.utilities.DialogManager;

import java.util.Collections;
import java.util.HashSet;

/**
 * A neighbour asks for a part; Send gives it to them as a gift.
 */
public class PartRequestRowView extends FrameLayout {
    private StormHashMap request;

    public PartRequestRowView(Context context) {
        super(context);
        S8LayoutInflater.getInflater(context).inflate(R.layout.part_request_row_view, this, true);
        findViewById(R.id.send_button).setOnClickListener(v -> send());
    }

    public void setWithRequestItem(StormHashMap request) {
        this.request = request;
        // If no item is found for the id, the message says "a part" instead of a name.
        Item item = ItemBase.loadById(request.getInt("itemId"));
        ((TextView) findViewById(R.id.message_label)).setText(request.getName("fromName") + " asks for "
                + (item != null ? item.name : "a part"));
    }

    private void send() {
        // The processing indicator stays on until the server answers; the callback turns it off
        // first.
        ViewUtil.setProcessing(true);
        StormApi.instance().sendGifts(request.getInt("itemId"), new HashSet<String>(Collections.singleton(request.getString("fromId"))), data -> {
            ViewUtil.setProcessing(false);
            if (data.getBoolean("success") && GameContext.instance().news != null) { // the request is fulfilled
                GameContext.instance().news.getArray("partRequests").remove(request);
            }
            // The server's answer is shown whether or not the gift went through.
            DialogManager.instance().showDialog(AppBase.instance().currentActivity(), data);
            AppBase.instance().currentActivity().refresh();
        });
    }
}
