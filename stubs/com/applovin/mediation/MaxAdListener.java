// Stand-in for AppLovin MAX's ad listener: load and show reports of a full-screen ad.
package com.applovin.mediation;

public interface MaxAdListener {
    void onAdLoaded(MaxAd ad);

    void onAdDisplayed(MaxAd ad);

    void onAdHidden(MaxAd ad);
}
