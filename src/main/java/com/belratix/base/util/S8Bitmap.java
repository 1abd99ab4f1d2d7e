package com.belratix.base.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.util.HashMap;

/**
 * Decodes bundled images once and keeps them by resource id, so views showing the same image
 * share one bitmap. Resources that are not bitmaps (shapes, selectors) are set the usual way.
 */
public class S8Bitmap {

    private static final HashMap<Integer, Bitmap> cache = new HashMap<Integer, Bitmap>();

    /** The bitmap of a drawable resource, or null when it is not a bitmap or memory ran out. */
    public static synchronized Bitmap getBitmap(Context context, int resId) {
        if (resId == 0) {
            return null;
        }
        Bitmap bitmap = cache.get(resId);
        if (bitmap == null) {
            try {
                bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
            } catch (OutOfMemoryError | RuntimeException e) {
                Log.d("Game", "S8Bitmap: can't decode resource #" + resId, e);
            }
            if (bitmap != null) {
                cache.put(resId, bitmap);
            }
        }
        return bitmap;
    }

    /** Decodes a downloaded image file; null when it is missing or not an image. */
    public static Bitmap getBitmap(File file, String filename) {
        if (file == null || !file.isFile()) {
            return null;
        }
        try {
            return BitmapFactory.decodeFile(file.getPath());
        } catch (OutOfMemoryError e) {
            Log.d("Game", "S8Bitmap: can't decode " + filename, e);
            return null;
        }
    }

    public static void setImageResource(ImageView view, int resId) {
        if (view == null) {
            return;
        }
        Bitmap bitmap = getBitmap(view.getContext(), resId);
        if (bitmap != null) {
            view.setImageDrawable(new BitmapDrawable(view.getResources(), bitmap));
        } else if (resId == 0) {
            view.setImageDrawable(null);
        } else {
            view.setImageResource(resId);
        }
    }

    public static void setBackgroundResource(View view, int resId) {
        if (view == null) {
            return;
        }
        Bitmap bitmap = getBitmap(view.getContext(), resId);
        if (bitmap != null) {
            view.setBackground(new BitmapDrawable(view.getResources(), bitmap));
        } else {
            view.setBackgroundResource(resId);
        }
    }

    /** Bytes held by the cached bitmaps. */
    public static synchronized long memUsage() {
        long bytes = 0;
        for (Bitmap b : cache.values()) {
            bytes += b.getByteCount();
        }
        return bytes;
    }

    /** Forgets the cached bitmaps; views still showing one keep it until they drop it. */
    public static synchronized void clearBitmapCache() {
        cache.clear();
    }
}
