/*
 * Builds the message dialog shown after opening a crate from a params map. init fills in the
 * message, and when the itemId entry names a known item, that item's thumbnail is set. dismiss
 * closes the dialog and, if it was built with dismissParent inside an Activity, finishes that
 * activity as well.
 */
package com.belratix.dolphin.view;

import android.app.Activity;
import android.content.Context;

import com.belratix.base.StormHashMap;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.view.MessageDialogView;
import com.belratix.base.view.S8ImageView;
import com.belratix.dolphin.model.ItemBase;
import com.belratix.dolphin.utilities.ImageUtilExtensions;

/**
 * Result of opening a crate: the message dialog plus the image of the item found ("itemId").
 * With dismissParent, closing it also closes the screen it was opened from.
 */
public class CrateResultView extends MessageDialogView {
    private boolean dismissParent;

    public CrateResultView(Context context) {
        super(context);
    }

    public static CrateResultView getView(Context context, boolean dismissParent, StormHashMap params) {
        CrateResultView view = new CrateResultView(context);
        // getLayout supplies crate_result_view, whose item_image_view is filled in below after
        // init has run.
        view.init(params);
        view.dismissParent = dismissParent;
        ItemBase item = ItemBase.loadById(params.getInt("itemId"));
        // An unknown itemId leaves the image view as it was laid out.
        if (item != null) {
            ((S8ImageView) view.findViewById(ResourceHelper.getId("item_image_view"))).setImageUrl(ImageUtilExtensions.itemThumbnailImageUrlWithFileName(item.imagePath));
        }
        return view;
    }

    @Override
    protected int getLayout() {
        return ResourceHelper.getLayout("crate_result_view");
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // The instanceof check means a dialog whose context is not an Activity just closes.
        if (dismissParent && getContext() instanceof Activity) {
            ((Activity) getContext()).finish();
        }
    }
}
