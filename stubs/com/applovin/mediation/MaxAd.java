// Stand-in for AppLovin MAX's loaded ad: the ad unit it belongs to.
package com.applovin.mediation;

public interface MaxAd {
    String getAdUnitId();
}
