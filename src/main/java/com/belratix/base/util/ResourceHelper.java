/*
 * Looks up Android resource IDs by name through reflection on the generated R classes, returning 0
 * when no field with that name exists. It also declares three native methods, for setting an APK
 * file and reading bytes by path, whose implementation is not written in Java.
 */
package com.belratix.base.util;

import android.util.Log;

import com.belratix.app.R;
import com.belratix.base.RootAppConfig;

import java.util.Locale;

public class ResourceHelper {
    public static int getString(String name) {
        return getResource(R.string.class, name);
    }

    public static int getDrawable(String name) {
        return getResource(R.drawable.class, name);
    }

    public static int getId(String name) {
        return getResource(R.id.class, name);
    }

    public static int getLayout(String name) {
        return getResource(R.layout.class, name);
    }

    public static int getAnim(String name) {
        return getResource(R.anim.class, name);
    }

    public static int getRaw(String name) {
        return getResource(R.raw.class, name);
    }

    protected static int getResource(Class<?> resourceClass, String name) {
        int result = 0;
        try {
            // getField finds the public static field, and getInt(null) reads its value because the
            // field is static. On failure, result stays 0, which Android never uses as a resource
            // ID.
            result = resourceClass.getField(name).getInt(null);
        } catch (Exception e) {
            // The missing-resource message is logged only when this config flag is on.
            if (RootAppConfig.RESOURCE_HELPER_LOGGING) {
                String message = String.format(
                        Locale.ENGLISH, 
                        "resource %s.%s doesn't exist", 
                        resourceClass.getName(), 
                        name);
                Log.d("Storm8", message, e);
            }
        }
        return result;
    }

    public static native void setApkFile(String filename);
    public static native byte[] readResource(String path);
    public static native byte[] readFile(String path);
}
