/*
 * Runs the rewarded video for the timer-speedup placement through AppLovinRewardedVideoAds.
 * canShowVideo checks availability and requests a video. playVideo saves and mutes the music
 * setting, then plays with this object as the callback. didPlayVideo either forwards to a delegate
 * or finishes locally in donePlayVideo. That method restores music and, for a watched video,
 * records quest progress and shows a no-more-videos dialog when none remain. donePlayVideo depends
 * on playVideo having run first, because that is where the saved music setting comes from.
 */
package com.belratix.base.util.rewardedvideo;

import com.belratix.app.model.GameContext;
import com.belratix.app.view.WatchRewardedAdDialogView;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.controllers.MusicController;
import com.belratix.base.util.rewardedvideo.applovin.AppLovinRewardedVideoAds;
import com.belratix.dolphin.model.QuestManager;
import com.belratix.dolphin.model.UserInfo;

public class RewardedVideoAdsTimerSpeedupManager extends RewardedVideoAdsTimerSpeedupProtocol implements RewardedVideoAdsProtocol.RewardedVideoAdsDelegate
{
    /**
     * When null, this object completes the video flow itself.
     */
    private RewardedVideoAdsProtocol.RewardedVideoAdsDelegate delegate;
    /**
     * Holds the music setting from just before playVideo; it is false until playVideo runs.
     */
    private boolean currentMusicSetting;
    
    public RewardedVideoAdsTimerSpeedupManager()
    {
        
    }
    
    public RewardedVideoAdsTimerSpeedupManager(RewardedVideoAdsProtocol.RewardedVideoAdsDelegate delegate)
    {
        this.delegate = delegate;
    }
    
    @Override
    public boolean canShowVideo()
    {
        boolean rewardedVideoAvailable = AppLovinRewardedVideoAds.getInstance().isVideoAvailableForPlacement(RewardedVideoAdsBase.RewardedVideoAdsPlacementTimerSpeedup);
        if (rewardedVideoAvailable)
        {
            // A request is made only after availability has been confirmed.
            AppLovinRewardedVideoAds.getInstance().requestVideoForPlacement(RewardedVideoAdsBase.RewardedVideoAdsPlacementTimerSpeedup);
        }
        return rewardedVideoAvailable;
    }

    @Override
    public void didPlayVideo(boolean seenVideo)
    {
        if (this.delegate != null)
        {
            this.delegate.didPlayVideo(seenVideo);
        }
        else
        {
            // The music restore happens here only when there is no delegate.
            donePlayVideo(seenVideo);
        }
    }

    public void donePlayVideo(boolean seenVideo)
    {
        UserInfo userInfo = GameContext.instance().userInfo;
        
        // Restore the music setting saved before the video started
        if (userInfo.isMusicSoundEnabled != this.currentMusicSetting)
        {
            userInfo.isMusicSoundEnabled = this.currentMusicSetting;
            MusicController.instance().syncMusicSettings();
        }
        
        // Music is restored even for an unfinished video, but only a watched one counts for quests
        // and the follow-up dialog.
        if (!seenVideo)
        {
            return;
        }

        QuestManager.instance().watchRewardedVideoAds(RewardedVideoAdsBase.RewardedVideoAdsPlacementTimerSpeedup);
        
        // This is checked again after watching, so the user learns immediately when no further
        // video is available.
        if (!AppLovinRewardedVideoAds.getInstance().isVideoAvailableForPlacement(RewardedVideoAdsBase.RewardedVideoAdsPlacementTimerSpeedup))
        {
            WatchRewardedAdDialogView dialogView = new WatchRewardedAdDialogView(CallCenter.getGameActivity(), RewardedVideoAdsBase.RewardedVideoAdsPlacementTimerSpeedup, AppLovinRewardedVideoAds.getInstance());
            dialogView.setupForState(WatchRewardedAdDialogView.STATE_NO_MORE_VIDEOS);
            dialogView.show();
        }
    }

    @Override
    public void playVideo()
    {
        UserInfo userInfo = GameContext.instance().userInfo;
        // Example: with music on, it is muted for the video and set back to on afterwards; with
        // music off, nothing changes.
        this.currentMusicSetting = userInfo.isMusicSoundEnabled;
        
        // Mute music while the video plays
        if (this.currentMusicSetting)
        {
            userInfo.isMusicSoundEnabled = false;
            MusicController.instance().syncMusicSettings();
        }
        
        // Passing this routes the completion back to didPlayVideo.
        AppLovinRewardedVideoAds.getInstance().playVideoForPlacement(RewardedVideoAdsBase.RewardedVideoAdsPlacementTimerSpeedup, this);
    }
}
