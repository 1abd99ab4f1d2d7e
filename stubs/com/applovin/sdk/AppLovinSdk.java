// Stand-in for AppLovin's SDK entry point: one instance, settings kept in memory; initialize
// reports a configuration (success) on the main thread, as the SDK reports back asynchronously.
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AppLovinSdk {
    private static AppLovinSdk instance;

    private final AppLovinSdkSettings settings = new AppLovinSdkSettings();

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) {
            instance = new AppLovinSdk();
        }
        return instance;
    }

    public AppLovinSdkSettings getSettings() {
        return settings;
    }

    public void initialize(AppLovinSdkInitializationConfiguration configuration, SdkInitializationListener listener) {
        AppLovinSdkConfiguration result = new AppLovinSdkConfiguration(configuration);
        new Handler(Looper.getMainLooper()).post(() -> listener.onSdkInitialized(result));
    }
}
