/*
 * The constructor wires the buttons and setupForState picks the message and whether a watch button
 * shows. A watch click closes the dialog, records the selected cell and plays the video through
 * the speedup manager, which has this dialog as its delegate. didPlayVideo then marks that stove
 * fertilized if the video was seen to the end.
 */
package com.belratix.app.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.belratix.app.controllers.GameController;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.util.rewardedvideo.RewardedVideoAdsProtocol;
import com.belratix.base.util.rewardedvideo.RewardedVideoAdsTimerSpeedupManager;
import com.belratix.base.util.rewardedvideo.applovin.AppLovinRewardedVideoAds;
import com.belratix.base.view.DialogView;
import com.belratix.dolphin.model.CellBase;
import com.belratix.dolphin.model.ItemBase;

/**
 * Rewarded-video dialog for one placement. State STATE_NO_MORE_VIDEOS only tells the player that
 * no video is left for now; any other state offers to watch one to speed up the selected stove:
 * a video seen to the end finishes its dish.
 */
public class WatchRewardedAdDialogView extends DialogView implements RewardedVideoAdsProtocol.RewardedVideoAdsDelegate {
    public static final int STATE_NO_MORE_VIDEOS = 4;

    private final int placement;
    private final AppLovinRewardedVideoAds ads;
    private final TextView messageLabel;
    private final View watchButton;
    private final RewardedVideoAdsTimerSpeedupManager speedup = new RewardedVideoAdsTimerSpeedupManager(this);
    private CellBase stove;

    public WatchRewardedAdDialogView(Context context, int placement, AppLovinRewardedVideoAds ads) {
        super(context);
        this.placement = placement;
        this.ads = ads;
        S8LayoutInflater.getInflater(context).inflate(ResourceHelper.getLayout("watch_rewarded_ad_dialog_view"), this, true);
        messageLabel = (TextView) findViewById(ResourceHelper.getId("message_label"));
        watchButton = findViewById(ResourceHelper.getId("watch_button"));
        watchButton.setOnClickListener(v -> {
            dismiss();
            // Read at click time: RestaurantSelectionHandler selects the stove right after showing
            // the offer, so this is the stove that was tapped.
            stove = GameController.instance().selectedCell;
            speedup.playVideo();
        });
        findViewById(ResourceHelper.getId("close_button")).setOnClickListener(v -> dismiss());
    }

    public void setupForState(int state) {
        boolean noMore = state == STATE_NO_MORE_VIDEOS;
        messageLabel.setText(noMore ? "No more videos right now. Please come back later!" : "Watch a video to speed things up?");
        // In state 0, as RestaurantSelectionHandler uses it, the offer text still shows but the
        // button is hidden when no video is ready for the placement.
        watchButton.setVisibility(noMore || !ads.isVideoAvailableForPlacement(placement) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void didPlayVideo(boolean seenVideo) {
        // The flag is set only if the cell still holds a live contract when the video ends.
        if (seenVideo && stove != null && stove.isFactoryWithContract() && !stove.isDead()) {
            stove.flags |= ItemBase.CELL_FLAG_FERTILIZED;
            stove.refreshView();
        }
        // The manager is told the result whether or not the stove was changed.
        speedup.donePlayVideo(seenVideo);
    }
}
