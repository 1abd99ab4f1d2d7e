/*
 * Wraps Android's LruCache, weighing each entry by its bitmap's bytes so eviction follows memory
 * use; setting null removes the key.
 */
package com.belratix.base.util;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;

/** Images by URL, the least recently used dropped once their bitmaps pass maxSize bytes. */
public class LRUCache {
    private final LruCache<String, BitmapDrawable> cache;

    public LRUCache(long maxSize) {
        // LruCache takes an int limit, so a larger maxSize is clamped to Integer.MAX_VALUE.
        cache = new LruCache<String, BitmapDrawable>((int) Math.min(maxSize, Integer.MAX_VALUE)) {
            @Override
            protected int sizeOf(String key, BitmapDrawable value) {
                Bitmap bitmap = value.getBitmap();
                // Every entry weighs at least 1, so a drawable without a bitmap still counts and
                // can be evicted.
                return bitmap == null ? 1 : Math.max(1, bitmap.getByteCount());
            }
        };
    }

    public BitmapDrawable get(String key) {
        return cache.get(key);
    }

    public void set(String key, BitmapDrawable value) {
        if (value == null) {
            cache.remove(key);
        } else {
            cache.put(key, value);
        }
    }

    public void clear() {
        cache.evictAll();
    }
}
