// Stand-in for AppLovin's SDK configuration: what an initialization ended with.
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
    public final AppLovinSdkInitializationConfiguration initializationConfiguration;

    AppLovinSdkConfiguration(AppLovinSdkInitializationConfiguration initializationConfiguration) {
        this.initializationConfiguration = initializationConfiguration;
    }
}
