/*
 * Inflates the promotion layout into itself, wires taps on the picture and the close button, then
 * fills the picture through refresh(). The ad is fixed at construction, so refresh() only reloads
 * the same picture.
 */
package com.belratix.base.promotion.view;

import android.content.Context;

import com.belratix.app.R;
import com.belratix.base.ConfigManager;
import com.belratix.base.promotion.model.PromotionAdDialog;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.view.DialogView;
import com.belratix.base.view.ImageUtil;
import com.belratix.base.view.MessageDialogView;
import com.belratix.base.view.S8ImageView;

/**
 * A promotion from the server: the ad's picture (imageUrl); tapping it runs the ad's action
 * through the "DialogManager" and closes the dialog; the close button just closes it.
 */
public class PromotionAdDialogView extends DialogView {

    protected final PromotionAdDialog ad;
    protected S8ImageView imageView;

    public PromotionAdDialogView(Context context, PromotionAdDialog ad) {
        super(context);
        this.ad = ad;
        // The layout must hold ad_image_view and close_button, or the lookups below yield null and
        // setting their listeners throws.
        S8LayoutInflater.getInflater(context).inflate(R.layout.promotion_ad_dialog_view, this, true);
        imageView = (S8ImageView) findViewById(R.id.ad_image_view);
        imageView.setOnClickListener(v -> adPressed());
        findViewById(R.id.close_button).setOnClickListener(v -> dismiss());
        refresh();
    }

    @Override
    public void refresh() {
        imageView.setImageUrl(ImageUtil.itemImageUrlWithFileName(ad.imageUrl));
    }

    protected void adPressed() {
        // A missing or empty action skips the handler, but the dialog is still dismissed, so every
        // tap on the picture closes it.
        if (ad.action != null && ad.action.length() > 0) {
            // The value registered under C_DIALOG_MANAGER must implement MessageDialogDelegate for
            // this cast to succeed.
            MessageDialogView.MessageDialogDelegate handler = (MessageDialogView.MessageDialogDelegate) ConfigManager.instance().getValue(ConfigManager.C_DIALOG_MANAGER);
            handler.handleAction(getContext(), ad.action);
        }
        dismiss();
    }
}
