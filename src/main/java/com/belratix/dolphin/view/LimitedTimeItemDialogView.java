/*
 * Builds the whole dialog from the notice in the constructor: title text, item thumbnail, and a
 * countdown that starts ticking as soon as its expiry is set. Both buttons close through dismiss,
 * which stops the countdown before the dialog goes.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.widget.TextView;

import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.view.DialogView;
import com.belratix.base.view.S8ImageView;
import com.belratix.dolphin.model.ItemBase;
import com.belratix.dolphin.model.LimitedTimeItemNotice;
import com.belratix.dolphin.utilities.DialogManager;
import com.belratix.dolphin.utilities.ImageUtilExtensions;

/**
 * Notice of an item sold for a limited time: its text, the item, a countdown, and a button that
 * runs the notice's action, or else buys the item.
 */
public class LimitedTimeItemDialogView extends DialogView {
    private final TimerView timerView;

    public LimitedTimeItemDialogView(Context context, LimitedTimeItemNotice notice) {
        super(context);
        S8LayoutInflater.getInflater(context).inflate(ResourceHelper.getLayout("limited_time_item_dialog_view"), this, true);
        ((TextView) findViewById(ResourceHelper.getId("title_label"))).setText(notice.text != null ? notice.text : notice.title);
        // If no item is found for the id, the image view keeps whatever the layout gives it.
        ItemBase item = ItemBase.loadById(notice.itemId);
        if (item != null) {
            ((S8ImageView) findViewById(ResourceHelper.getId("item_image_view"))).setImageUrl(ImageUtilExtensions.itemThumbnailImageUrlWithFileName(item.imagePath));
        }
        timerView = (TimerView) findViewById(ResourceHelper.getId("timer_view"));
        timerView.setExpiredTime(notice.expiredTime);
        findViewById(ResourceHelper.getId("close_button")).setOnClickListener(v -> dismiss());
        findViewById(ResourceHelper.getId("main_button")).setOnClickListener(v -> {
            dismiss();
            // An action that is null or empty counts as none, so the main button then buys
            // notice.itemId. The dialog is dismissed first, so it is closed before any next screen
            // opens.
            if (notice.action != null && !notice.action.isEmpty()) {
                DialogManager.instance().handleAction(getContext(), notice.action);
            } else {
                DialogManager.instance().buyItem(notice.itemId);
            }
        });
    }

    @Override
    public void dismiss() {
        // Stops the timer's pending once-a-second update so it no longer runs after the dialog is
        // closed.
        timerView.cleanup();
        super.dismiss();
    }
}
