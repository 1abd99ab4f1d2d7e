package com.belratix.dolphin.drive;

import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.TextView;

/** Screen size and density, read from the display. */
public class ScreenMetrics {
    public static float density = Resources.getSystem().getDisplayMetrics().density;

    /** Width in pixels in the current orientation. */
    public static float orientedWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static float orientedHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    /** Pixels per layout point. */
    public static float scale() {
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        density = dm.density;
        return density;
    }

    /** Sets text and the largest text size (sp, at most maxSize) at which it fits maxWidth pixels. */
    public static void adjustTextSizeToFitString(TextView view, float maxWidth, String text, int maxSize) {
        view.setText(text);
        int size = maxSize;
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        while (size > 1 && view.getPaint().measureText(text) > maxWidth) {
            size--;
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        }
    }
}
