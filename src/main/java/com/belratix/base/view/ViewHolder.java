package com.belratix.base.view;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

/**
 * Ties an ImageView to the URL of the image it should show, so ImageUtil can fill it when the
 * image arrives and skip it if the view has been pointed at another URL meanwhile.
 */
public class ViewHolder {

    /** The image's file name (last part of the URL, without query), for the bundled lookup. */
    public String filename;

    protected final ImageView view;
    protected String fullUrl;
    protected String loadedImageFullUrl;
    protected boolean showActivity;
    /** When set, the view gets its own drawable, so changing it leaves other views alone. */
    protected boolean usePrivateDrawable;

    public ViewHolder(ImageView view) {
        this.view = view;
    }

    public void setFullUrl(String url) {
        fullUrl = url;
        filename = null;
        if (url != null && url.length() > 0) {
            String path = url;
            int query = path.indexOf('?');
            if (query >= 0) {
                path = path.substring(0, query);
            }
            filename = path.substring(path.lastIndexOf('/') + 1);
        }
    }

    public String getFullUrl() {
        return fullUrl;
    }

    public String getLoadedImageFullUrl() {
        return loadedImageFullUrl;
    }

    public View getView() {
        return view;
    }

    /** While loading, the view shows the loader's placeholder (if any) instead of an old image. */
    public void setShowActivity(boolean show) {
        showActivity = show;
        if (show && loadedImageFullUrl == null && ImageLoader.defaultImageDrawable != null) {
            view.setImageDrawable(ImageLoader.defaultImageDrawable);
        }
    }

    public void setImage(BitmapDrawable image, String url) {
        if (usePrivateDrawable && image != null) {
            image = new BitmapDrawable(view.getResources(), image.getBitmap());
        }
        view.setImageDrawable(image);
        loadedImageFullUrl = url;
    }

    public void clearImageNow() {
        view.setImageDrawable(null);
        loadedImageFullUrl = null;
    }
}
