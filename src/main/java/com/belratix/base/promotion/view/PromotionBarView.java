package com.belratix.base.promotion.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.belratix.base.ConfigManager;
import com.belratix.base.RootGameContext;
import com.belratix.base.StormHashMap;
import com.belratix.base.view.ImageUtil;
import com.belratix.base.view.MessageDialogView;
import com.belratix.base.view.S8ImageView;

/**
 * A promotion banner on a screen. The screen sets its location name; refresh() shows the banner
 * the server's ads hold for it (ads.bar.<location> = {imageUrl, action}), or hides the bar when
 * there is none. Tapping the banner runs its action through the "DialogManager".
 */
public class PromotionBarView extends FrameLayout {

    public String location;
    protected S8ImageView imageView;
    protected String action;

    public PromotionBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new S8ImageView(context);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        imageView.setOnClickListener(v -> barPressed());
        setVisibility(GONE);
    }

    public void refresh() {
        StormHashMap ads = RootGameContext.instance().ads;
        StormHashMap bars = ads == null ? null : ads.getDictionary("bar");
        StormHashMap bar = bars == null || location == null ? null : bars.getDictionary(location);
        if (bar == null) {
            setVisibility(GONE);
            return;
        }
        action = bar.getString("action");
        imageView.setImageUrl(ImageUtil.itemImageUrlWithFileName(bar.getString("imageUrl")));
        setVisibility(VISIBLE);
    }

    protected void barPressed() {
        if (action != null && action.length() > 0) {
            MessageDialogView.MessageDialogDelegate handler = (MessageDialogView.MessageDialogDelegate) ConfigManager.instance().getValue(ConfigManager.C_DIALOG_MANAGER);
            handler.handleAction(getContext(), action);
        }
    }
}
