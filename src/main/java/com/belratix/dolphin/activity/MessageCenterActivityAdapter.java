/*
 * Supplies the message center's list as a sectioned table. Section 0 is a header-only line with
 * the new-message count. Sections 1 to 3 list received gifts, group invites and part requests.
 * When the RPG_STORY flag is set, three more sections list attacks, protection events and hitlist
 * news, and their rows are built by the activity's getViewExtra. Row counts and row data both read
 * the shared MessageSources that is fetched when the activity refreshes.
 */
package com.belratix.dolphin.activity;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.view.NeighborRequestRowView;
import com.belratix.base.RootAppBase;
import com.belratix.base.StormHashMap;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.S8Bitmap;
import com.belratix.base.view.TableViewAdapter;
import com.belratix.dolphin.controllers.helpers.MessageSources;
import com.belratix.dolphin.model.ReceivedGiftItem;
import com.belratix.dolphin.view.PartRequestRowView;
import com.belratix.dolphin.view.ReceivedGiftRowView;

class MessageCenterActivityAdapter extends TableViewAdapter {
    private MessageCenterActivityBase messageCenterActivity;
    private MessageSources messageSources;

    MessageCenterActivityAdapter(MessageCenterActivityBase activity) {
        messageCenterActivity = activity;
        // This is the same lazily created static instance that the activity fetches into. A
        // reloadData after a fetch therefore sees the new lists without the adapter being rebuilt.
        messageSources = MessageCenterActivityBase.messageSources();
    }

    @Override
    protected boolean showHeaderForEmptySection(int section) {
        // getRows always gives section 0 zero rows through its default case. Only section 0 keeps
        // its header when empty, so the count line always appears.
        return section == 0;
    }

    @Override
    protected int getSections() {
        // Seven sections include the attack, protection and hitlist sections. Four stop at part
        // requests.
        if (RootAppBase.RPG_STORY()) {
            return 7;
        } else {
            return 4;
        }
    }

    @Override
    protected int getRows(int section) {
        if (messageSources == null) {
            return 0;
        }

        // A list that is still null, because it has not been fetched, counts as zero rows. Section
        // 0 and any unknown section also fall through to zero.
        switch (section) {
            case 1:
                return messageSources.receivedGifts != null ? messageSources.receivedGifts.size() : 0;
            case 2:
                return messageSources.groupInvites != null ? messageSources.groupInvites.size() : 0;
            case 3:
                return messageSources.partRequests != null ? messageSources.partRequests.size() : 0;
            case 4:
                return messageSources.attacks != null ? messageSources.attacks.size() : 0;
            case 5:
                return messageSources.protectionEvents != null ? messageSources.protectionEvents.size() : 0;
            case 6:
                return messageSources.hitlistNews != null ? messageSources.hitlistNews.size() : 0;
            default:
                return 0;
        }
    }

    @Override
    protected View getHeader(int section, View convertView, ViewGroup parent) {
        if (section == 0) {
            TextView textView = null;
            // A recycled convertView is cast straight to TextView. The views handed back for
            // section 0 must therefore be ones created here.
            if (convertView == null) {
                textView = new TextView(messageCenterActivity);
                textView.setClickable(true);

            } else {
                textView = (TextView) convertView;
            }
            // Styling is applied on every call, so a recycled view always matches the current
            // flags.
            textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            // The CRIME_STORY flag gives white text; any other configuration gives black.
            int fontColor = RootAppBase.CRIME_STORY() ? Color.WHITE : Color.BLACK;
            textView.setTextColor(fontColor);
            int backgroundColor = RootAppBase.CRIME_STORY() ? Color.TRANSPARENT : Color.TRANSPARENT;
            textView.setBackgroundColor(backgroundColor);
            // For example, a count of 3 gives "  You have 3 messages.", with two leading spaces.
            textView.setText("  You have " + messageCenterActivity.newMessagesCount() + " messages.");

            return textView;
        } else {
            ImageView view = null;
            if (convertView == null) {
                view = new ImageView(messageCenterActivity);
                view.setClickable(true);
            } else {
                view = (ImageView) convertView;
            }

            // Sections 1 to 3 use compiled drawable ids, while 4 and 5 look their drawables up by
            // name at run time. The final else covers section 6 and any other section number.
            if (section == 1) {
                S8Bitmap.setImageResource(view, R.drawable.section_header_pending_gifts);
            }
            else if (section == 2) {
                S8Bitmap.setImageResource(view, R.drawable.section_header_neighbor_requests);
            }
            else if (section == 3) {
                S8Bitmap.setImageResource(view, R.drawable.section_header_materials_requests);
            }
            else if (section == 4) {
                S8Bitmap.setImageResource(view, ResourceHelper.getDrawable("section_header_received_attacks"));
            } else if (section == 5) {
                S8Bitmap.setImageResource(view, ResourceHelper.getDrawable("section_header_defend"));
            } else {
                S8Bitmap.setImageResource(view, ResourceHelper.getDrawable("section_header_hitlist_news"));
            }
            return view;
        }
    }

    @Override
    protected View getView(int section, int row, View convertView, ViewGroup parent) {
        // Each branch creates a row view only when none is recycled. The row index is the same
        // index that getRows counted in the matching list.
        if (section == 1) {
            if (convertView == null) {
                convertView = new ReceivedGiftRowView(messageCenterActivity);
            }

            ReceivedGiftRowView view = (ReceivedGiftRowView) convertView;
            // The activity is set as the row's page source so the row can ask pageNameToReturn
            // where to go after an action.
            view.pageSource = messageCenterActivity;
            // The lists hold untyped elements, so each row casts its item to the type its row view
            // expects.
            ReceivedGiftItem item = (ReceivedGiftItem) messageSources.receivedGifts.get(row);
            view.setWithReceivedGiftItem(item);

            return view;
        } else if (section == 2) {
            if (convertView == null) {
                convertView = new NeighborRequestRowView(messageCenterActivity);
            }

            NeighborRequestRowView view = (NeighborRequestRowView) convertView;
            StormHashMap item = (StormHashMap) messageSources.groupInvites.get(row);
            view.setWithRequestItem(item);

            return view;
        } else if (section == 3) {
            if (convertView == null) {
                convertView = new PartRequestRowView(messageCenterActivity);
            }

            PartRequestRowView view = (PartRequestRowView) convertView;
            StormHashMap item = (StormHashMap) messageSources.partRequests.get(row);
            view.setWithRequestItem(item);

            return view;
        } else if (section >= 4 && section <= 6) {
            // The base activity returns null here; subclasses supply the views for sections 4 to
            // 6.
            return messageCenterActivity.getViewExtra(section, row, convertView, parent, messageSources);
        }

        // Any other section returns the recycled view unchanged, which may be null.
        return convertView;
    }
}
