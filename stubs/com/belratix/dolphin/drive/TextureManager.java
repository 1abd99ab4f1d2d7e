// Stand-in for the GPU side of the texture manager: texture names get stable keys, but nothing
// is loaded to a GPU, so use() always succeeds (binding is a no-op) and no GPU memory is used.
package com.belratix.dolphin.drive;

import java.util.HashMap;
import java.util.Map;

public class TextureManager {
    public static TextureManager instance = new TextureManager();

    private final Map<String, Integer> keys = new HashMap<String, Integer>();
    private float gpuCacheTimeout;
    private int boundKey;

    public synchronized int texKeyForTexFile(String file) {
        if (file == null) {
            return 0;
        }
        Integer key = keys.get(file);
        if (key == null) {
            key = keys.size() + 1;
            keys.put(file, key);
        }
        return key;
    }

    public boolean use(int texKey) {
        return use(texKey, true);
    }

    /** Binds the texture for drawing. */
    public boolean use(int texKey, boolean wait) {
        boundKey = texKey;
        return true;
    }

    public int boundTexKey() {
        return boundKey;
    }

    /** Seconds an unused texture may stay on the GPU. */
    public void setTextureGPUCacheTimeout(float seconds) {
        gpuCacheTimeout = seconds;
    }

    /** Drops the GPU copies of all textures (keys stay valid). */
    public void releaseResource() {
        boundKey = 0;
    }

    /** Bytes of texture memory in use on the GPU. */
    public long memoryUsed() {
        return 0;
    }
}
