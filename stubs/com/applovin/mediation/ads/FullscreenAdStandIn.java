// Stand-in for AppLovin MAX full-screen ads (common part): loadAd loads an ad and reports it;
// showAd of a loaded ad reports it displayed, then (rewarded ads) the reward, then hidden, each
// on the main thread as the SDK does; a shown ad is used up and must be loaded again.
package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxRewardedAdListener;

abstract class FullscreenAdStandIn implements MaxAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private MaxAdListener listener;
    private boolean ready;

    FullscreenAdStandIn(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    @Override
    public String getAdUnitId() {
        return adUnitId;
    }

    void setAdListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public boolean isReady() {
        return ready;
    }

    public void loadAd() {
        handler.post(() -> {
            ready = true;
            if (listener != null) listener.onAdLoaded(this);
        });
    }

    public void showAd(String placement, String customData, android.app.Activity activity) {
        if (!ready) {
            return;
        }
        ready = false;
        Log.i("AppLovinStandIn", "showing " + adUnitId + " at " + placement + " " + customData);
        handler.post(() -> {
            if (listener == null) return;
            listener.onAdDisplayed(this);
            if (listener instanceof MaxRewardedAdListener) {
                ((MaxRewardedAdListener) listener).onUserRewarded(this, () -> 1);
            }
            listener.onAdHidden(this);
        });
    }
}
