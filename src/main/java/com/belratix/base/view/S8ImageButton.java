package com.belratix.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/** An ImageButton whose image comes from a URL, loaded and cached through ImageUtil. */
public class S8ImageButton extends ImageButton {

    protected final ViewHolder holder = new ViewHolder(this);

    public S8ImageButton(Context context) {
        super(context);
    }

    public S8ImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageUrl(String url) {
        holder.setFullUrl(url);
        ImageUtil.placeImageInHolder(holder);
    }
}
