// Stand-in for AppLovin MAX's interstitial ad (see FullscreenAdStandIn).
package com.applovin.mediation.ads;

import com.applovin.mediation.MaxAdListener;

public class MaxInterstitialAd extends FullscreenAdStandIn {
    public MaxInterstitialAd(String adUnitId) {
        super(adUnitId);
    }

    public void setListener(MaxAdListener listener) {
        setAdListener(listener);
    }
}
