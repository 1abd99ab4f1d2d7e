package com.belratix.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** An ImageView that shows the image at a URL, loaded and cached through ImageUtil. */
public class S8ImageView extends ImageView {

    protected final ViewHolder holder = new ViewHolder(this);

    public S8ImageView(Context context) {
        super(context);
    }

    public S8ImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageUrl(String url) {
        holder.setFullUrl(url);
        ImageUtil.placeImageInHolder(holder);
    }

    public void setUsePrivateDrawable(boolean usePrivateDrawable) {
        holder.usePrivateDrawable = usePrivateDrawable;
    }
}
