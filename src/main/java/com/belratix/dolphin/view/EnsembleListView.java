/*
 * Renders GameContext.ensembles as rows of a vertical list inside a scroll view and lets the
 * player redeem a completed one. refresh compares, for each part, the stored UserItem count with
 * the needed quantity at the same index in quantities. It enables Redeem only when every part is
 * covered. redeem subtracts those quantities, adds cash, favor points and experience, and stores
 * any reward item on the board. It then queues a RedeemEnsemble change event, shows the reward
 * dialog and rebuilds the list.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belratix.app.model.BoardManager;
import com.belratix.app.model.GameContext;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.view.Refreshable;
import com.belratix.base.view.S8ImageView;
import com.belratix.dolphin.model.ChangeEvent;
import com.belratix.dolphin.model.Ensemble;
import com.belratix.dolphin.model.GameContextBase;
import com.belratix.dolphin.model.ItemBase;
import com.belratix.dolphin.model.UserInfo;
import com.belratix.dolphin.model.UserItem;
import com.belratix.dolphin.utilities.ImageUtilExtensions;

import java.util.List;

/**
 * All ensembles, one row each: name, every part with "stored/needed", and a Redeem button enabled
 * once every part is in storage. Redeeming uses up the parts, pays the rewards and shows them.
 */
public class EnsembleListView extends ScrollView implements Refreshable {
    private final LinearLayout list;

    public EnsembleListView(Context context) {
        super(context);
        list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        addView(list);
    }

    /** Entry i of the list, as an int; 1 when the list is shorter. */
    private static int valueAt(List<Object> values, int i) {
        // Each entry is parsed from its string form, so a number or a "3" string both give 3. A
        // missing or short quantities list means the part needs 1.
        return values != null && i < values.size() ? Integer.parseInt(values.get(i).toString()) : 1;
    }

    /**
     * A part that was never stored counts as 0.
     */
    private static int storedCount(int itemId) {
        UserItem stored = UserItem.loadById(itemId);
        return stored != null ? stored.count : 0;
    }

    @Override
    public void refresh() {
        // Rows are rebuilt from scratch, so counts and button states match the current storage.
        list.removeAllViews();
        List<Ensemble> ensembles = GameContext.instance().ensembles;
        if (ensembles == null) {
            return;
        }
        for (Ensemble ensemble : ensembles) {
            View row = S8LayoutInflater.getInflater(getContext()).inflate(ResourceHelper.getLayout("ensemble_row_view"), list, false);
            ((TextView) row.findViewById(ResourceHelper.getId("name_label"))).setText(ensemble.name);
            LinearLayout itemsView = (LinearLayout) row.findViewById(ResourceHelper.getId("items_view"));
            // complete starts as true, so an ensemble with no parts is redeemable. For example,
            // parts needing 2 and 1 with 2 and 0 stored show "2/2" and "0/1" and leave Redeem
            // disabled.
            boolean complete = true;
            for (int i = 0; i < ensemble.items.size(); i++) {
                int itemId = Integer.parseInt(ensemble.items.get(i).toString());
                int needed = valueAt(ensemble.quantities, i);
                int have = storedCount(itemId);
                complete &= have >= needed;
                S8ImageView image = new S8ImageView(getContext());
                ItemBase item = ItemBase.loadById(itemId);
                if (item != null) {
                    image.setImageUrl(ImageUtilExtensions.itemThumbnailImageUrlWithFileName(item.imagePath));
                }
                // Thumbnails are fixed at 80 by 80 pixels.
                itemsView.addView(image, new LinearLayout.LayoutParams(80, 80));
                TextView count = new TextView(getContext());
                count.setText(have + "/" + needed);
                itemsView.addView(count);
            }
            View redeemButton = row.findViewById(ResourceHelper.getId("redeem_button"));
            redeemButton.setEnabled(complete);
            // The listener captures this row's ensemble.
            redeemButton.setOnClickListener(v -> redeem(ensemble));
            list.addView(row);
        }
    }

    /**
     * Expects every part to have a stored UserItem holding at least the needed count, which
     * refresh checked before enabling the button; each count is decremented directly.
     */
    private void redeem(Ensemble ensemble) {
        GameContextBase context = GameContext.instance();
        for (int i = 0; i < ensemble.items.size(); i++) {
            UserItem stored = UserItem.loadById(Integer.parseInt(ensemble.items.get(i).toString()));
            stored.count -= valueAt(ensemble.quantities, i);
        }
        UserInfo userInfo = context.userInfo;
        userInfo.cash += ensemble.rewardCash;
        userInfo.favorAmount += ensemble.rewardFp;
        // Experience goes through setExperience instead of a direct field write.
        userInfo.setExperience(userInfo.experience + ensemble.rewardExperience);
        // A rewardItemId of 0 or less means there is no item reward.
        if (ensemble.rewardItemId > 0) {
            BoardManager.instance().storeItem(ensemble.rewardItemId);
        }
        ChangeEvent.RedeemEnsemble event = new ChangeEvent.RedeemEnsemble();
        event.time = context.now();
        event.ensembleId = ensemble.id;
        context.addChangeEvent(event);
        RedeemEnsembleDialogView.view(getContext(), ensemble).show();
        // Refreshing after redeeming updates the counts and disables Redeem unless storage still
        // covers another set.
        refresh();
    }
}
