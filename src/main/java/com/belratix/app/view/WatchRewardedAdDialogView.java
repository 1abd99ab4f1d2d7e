package com.belratix.app.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.util.rewardedvideo.applovin.AppLovinRewardedVideoAds;
import com.belratix.base.view.DialogView;

/**
 * Rewarded-video dialog for one placement. State STATE_NO_MORE_VIDEOS only tells the player that
 * no video is left for now; any other state offers to watch one.
 */
public class WatchRewardedAdDialogView extends DialogView {
    public static final int STATE_NO_MORE_VIDEOS = 4;

    private final int placement;
    private final AppLovinRewardedVideoAds ads;
    private final TextView messageLabel;
    private final View watchButton;

    public WatchRewardedAdDialogView(Context context, int placement, AppLovinRewardedVideoAds ads) {
        super(context);
        this.placement = placement;
        this.ads = ads;
        S8LayoutInflater.getInflater(context).inflate(ResourceHelper.getLayout("watch_rewarded_ad_dialog_view"), this, true);
        messageLabel = (TextView) findViewById(ResourceHelper.getId("message_label"));
        watchButton = findViewById(ResourceHelper.getId("watch_button"));
        watchButton.setOnClickListener(v -> {
            dismiss();
            this.ads.playVideoForPlacement(this.placement, seen -> { });
        });
        findViewById(ResourceHelper.getId("close_button")).setOnClickListener(v -> dismiss());
    }

    public void setupForState(int state) {
        boolean noMore = state == STATE_NO_MORE_VIDEOS;
        messageLabel.setText(noMore ? "No more videos right now. Please come back later!" : "Watch a video to speed things up?");
        watchButton.setVisibility(noMore || !ads.isVideoAvailableForPlacement(placement) ? View.GONE : View.VISIBLE);
    }
}
