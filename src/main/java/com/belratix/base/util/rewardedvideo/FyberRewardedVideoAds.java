/*
 * Fetches rewarded video offers, offers them in a confirm dialog, plays them through
 * startActivityForResult and reports the outcome to a delegate, while enforcing view limits from
 * server config. The flags isRequestPending, isRequestValid and isPlayPending, together with
 * lastRequestTime, track each request: requestVideo marks a request pending and arms a timeout,
 * and both the SDK callbacks (through didReceiveOffers) and the timeout (through requestTimeout)
 * end in processRequest. processRequest records whether an offer is ready and either starts a
 * waiting play or fails it. A play ends through onActivityResult and didChangeStatus, or through
 * the play timeout; each path restarts rendering and notifies the delegate. Every entry point is
 * gated by secondsUntilNextVideo, which checks the server's limiter entries against the timestamps
 * of completed views that setup loads.
 */
package com.belratix.base.util.rewardedvideo;

import android.app.Activity;
import android.content.Intent;

import com.fyber.a_2;
import com.fyber.ads.b_2;
import com.fyber.g.c;
import com.fyber.g.d;
import com.fyber.g.f;
import com.belratix.app.model.GameContext;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.MessageDialogView;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.view.ConfirmDialogView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class FyberRewardedVideoAds extends RewardedVideoAdsProtocol implements c {
    /**
     * Tags the ad activity so onActivityResult and isRequestForRewardedVideo can pick out its
     * result.
     */
    public static final int REWARDED_VIDEO_REQUEST_CODE = 8796;


    /**
     * How long a fetched offer stays playable, in the units of GameContext.now(); an offer
     * requested at 1000 is playable while now is below 1300.
     */
    private static final int FYBER_REQUEST_GUARANTEE_TIME = 300;
    /**
     * Milliseconds, as Timer.schedule takes them, before an unanswered request is treated as
     * failed.
     */
    private static final long FYBER_REQUEST_TIMEOUT = 10000;

    private static final String S_REWARDED_VIDEO_ADS_ERROR_MESSAGE = "rewardedVideoAdsErrorMessage";
    private static final String S_REWARDED_VIDEO_ADS_OFFER_MESSAGE = "rewardedVideoAdsOfferMessage";

    /**
     * True from requestVideo until processRequest runs; it keeps at most one request and one
     * timeout timer outstanding.
     */
    private boolean isRequestPending;
    /**
     * Whether the last request produced an offer; startPlayVideo clears it, so each offer is
     * played at most once.
     */
    private boolean isRequestValid;
    /**
     * Set when playback was asked for before an offer was ready; processRequest then plays or
     * fails it.
     */
    private boolean isPlayPending;
    private int lastRequestTime;
    private Intent intent;
    private Timer requestTimeoutTimer;
    private Timer playTimeoutTimer;

    private void log(String aString) {
    }

    @Override
    public boolean isRequestForRewardedVideo(int requestCode) {
        return requestCode == REWARDED_VIDEO_REQUEST_CODE;
    }

    @Override
    public boolean isVideoAvailableForPlacement(int placement) {
        // Also false while rewardManager is unset, which setup assigns.
        return isVideoAvailable() &&
                rewardManager != null && rewardManager.isPlacementAvailable(placement);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // RESULT_OK without data changes nothing, and other result codes are ignored, so in those
        // cases only the play timeout, if armed, ends the play.
        if (requestCode == REWARDED_VIDEO_REQUEST_CODE) {
            // Completion is handled only when a status extra is present. A cancel ends the play as
            // an aborted video.
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    didChangeStatus(data.getStringExtra
                            ("ENGAGEMENT_STATUS"));
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                didChangeStatus("CLOSE_ABORTED");
            }
        }
    }

    @Override
    public void onAdAvailable(Intent intent) {
        // Kept for startPlayVideo, which launches it.
        this.intent = intent;
        didReceiveOffers(true);
    }

    @Override
    public void onAdNotAvailable(b_2 offerResponseState) {
        // No offer and a request error are handled alike: the request ends as failed.
        didReceiveOffers(false);
    }

    @Override
    public void onRequestError(d requestError) {
        didReceiveOffers(false);
    }

    @Override
    public void playVideo() {
        // When the view cap blocks playback nothing happens and the delegate is not called.
        if (isVideoAvailable()) {
            // With no fresh offer the play waits: a request starts, a spinner is shown, and
            // processRequest later plays or fails it.
            if (!canPlayVideo()) {
                isPlayPending = true;
                requestVideo();
                ViewUtil.setProcessing(true);
            } else {
                startPlayVideo();
            }
        }
    }

    @Override
    public void playVideoWithDelegate(RewardedVideoAdsDelegate aDelegate) {
        delegate = aDelegate;
        playVideo();
    }

    @Override
    public void requestVideo() {
        // Skipped when an offer is ready or a request is already outstanding.
        if (isVideoAvailable() && !canPlayVideo() && !isRequestPending) {
            isRequestPending = true;
            lastRequestTime = GameContext.instance().now();
            f.a(this).a(CallCenter.getGameActivity());
            // Each request gets its own timer thread; didReceiveOffers cancels it when the SDK
            // answers first.
            requestTimeoutTimer = new Timer(
                    "fyberRequestTimeout");
            requestTimeoutTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    requestTimeout();
                }
            }, FYBER_REQUEST_TIMEOUT);
        }
    }

    @Override
    public int secondsUntilNextVideo() {
        int now = GameContext.instance().now();
        int maxInterval;

        // Without timestamps, before setup, there is no wait.
        if (seenVideoAdsTimestamps != null) {
            maxInterval = maxInterval();

            // drop timestamps older than the longest limiter interval
            while (seenVideoAdsTimestamps.size() > 0 && seenVideoAdsTimestamps.get(0) + maxInterval < now) {
                seenVideoAdsTimestamps.remove(0);
            }

            List<StormHashMap> limiter = limiter();
            int secondsUntilNextVideo = 0;

            if (limiter != null) {
                // Each entry allows "videos" views per "seconds" window; the result is the longest
                // wait any entry imposes.
                for (StormHashMap limit : limiter) {
                    int videos = limit.getInt("videos");
                    int seconds = limit.getInt("seconds");
                    int backIndex = -1;

                    // Example: entry {videos 2, seconds 3600}, timestamps [9000, 9500], now 10000:
                    // the first index inside the window is 0, since 9000 > 6400, and 2 views reach
                    // the limit, so the wait is 9000+3600-10000 = 2600.
                    if (videos >= 1 && seenVideoAdsTimestamps != null && seenVideoAdsTimestamps.size() >= videos) {
                        for (int j = 0; j < seenVideoAdsTimestamps.size(); j++) {
                            if (seenVideoAdsTimestamps.get(j) > (now - seconds)) {
                                backIndex = j;
                                break;
                            }
                        }

                        if (backIndex >= 0 && (seenVideoAdsTimestamps.size() - backIndex) >= videos) {
                            secondsUntilNextVideo =
                                    Math.max(seenVideoAdsTimestamps.get(backIndex) + seconds - now, secondsUntilNextVideo);
                        }
                    }
                }
            }

            return secondsUntilNextVideo;
        }

        return 0;
    }

    @Override
    public void setup(StormHashMap config) {
        // A bucketId of 0 means not yet configured; once a config has set a nonzero bucketId,
        // later calls return at once.
        if (bucketId == 0 && config != null) {
            String appId = config.getString("appId");
            String clientSecurityToken = config.getString("clientSecurityToken");
            String userId = config.getString("userId");
            bucketId = config.getInt("bucketId");
            conditionGroupId = config.getInt("conditionGroupId");

            // All three strings must be non-empty and bucketId at least 1 before the SDK is
            // started.
            boolean areValidConfigParameters = appId.length() >=1 && clientSecurityToken.length() >= 1 && bucketId >= 1 && userId.length() >= 1;

            if (areValidConfigParameters) {
                ArrayList <Object> t = (ArrayList<Object>) config.getArray("seenVideoAdsTimestamps");
                if (t == null) {
                    seenVideoAdsTimestamps = new ArrayList <Integer>();
                } else {
                    // Copies the server's list of past view times, whose elements are taken to be
                    // Integers.
                    seenVideoAdsTimestamps = new ArrayList <Integer>((List <Integer>)(List<?>) t);
                }

                if (rewardManager == null) {
                    rewardManager = RewardedVideoAdsRewardManager.instance();
                }

                a_2.a_3 fbb = a_2.a(appId, CallCenter.getGameActivity())
                        .b(clientSecurityToken)
                        .a(userId).b();

                // bucketId and conditionGroupId are passed to the SDK as strings.
                com.fyber.h.a_2.a("bucketId", String.valueOf(bucketId));
                com.fyber.h.a_2.a("conditionGroupId", String.valueOf(conditionGroupId));

                fbb.a("pub0", String.valueOf(bucketId))
                        .b(false)
                        .a(false);

                com.fyber.utils.a_2.a(false);
                // Fetches an offer right away so the first play can start without waiting.
                requestVideo();
            }
        }
    }

    @Override
    public void showVideoDialog() {
        showVideoDialogWithMessage(GameContext.instance().serverLocalizedString
                (S_REWARDED_VIDEO_ADS_OFFER_MESSAGE));
    }

    @Override
    public void showVideoDialogWithDelegate(RewardedVideoAdsDelegate aDelegate) {
        delegate = aDelegate;
        showVideoDialog();
    }

    @Override
    public void showVideoDialogWithMessage(String aMessage) {
        if (isVideoAvailable()) {
            // The fetch starts while the dialog is open, so an offer may be ready when the user
            // confirms.
            requestVideo();
            // Passes the name of didShowVideoDialog, which goes on to playVideo.
            new ConfirmDialogView(CallCenter.getGameActivity(), "", aMessage, this, "didShowVideoDialog", null, null).show();
        }
    }

    @Override
    public void showVideoDialogWithMessage(String aMessage,
            RewardedVideoAdsDelegate aDelegate) {
        delegate = aDelegate;
        showVideoDialogWithMessage(aMessage);
    }

    private boolean canPlayVideo() {
        // Playable only with no request outstanding, a successful last request, no play waiting,
        // and a request made less than 300 ago.
        return !isRequestPending && isRequestValid && !isPlayPending &&
                lastRequestTime > GameContext.instance().now() - FYBER_REQUEST_GUARANTEE_TIME;
    }

    private void requestTimeout() {
        // The timer runs on its own thread, so the result is handled on the UI thread.
        AppBase.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                processRequest(false);
            }
        });
    }

    private void processRequest(boolean success) {
        // Only the first of the SDK answer and the timeout takes effect; whichever arrives later
        // finds no request pending.
        if (isRequestPending) {
            ViewUtil.setProcessing(false);
            isRequestPending = false;
            isRequestValid = success;
            // A waiting play either starts now or fails with an error dialog and a false result to
            // the delegate.
            if (isPlayPending) {
                if (!isRequestValid) {
                    isPlayPending = false;
                    MessageDialogView.getViewWithFailureMessage(
                            CallCenter.getGameActivity(),
                            GameContext.instance().serverLocalizedString(S_REWARDED_VIDEO_ADS_ERROR_MESSAGE))
                            .show();
                    if (delegate != null) {
                        delegate.didPlayVideo(false);
                        delegate = null;
                    }
                } else {
                    startPlayVideo();
                }
            }
        }
    }

    private void startPlayVideo() {
        isPlayPending = false;
        isRequestValid = false;
        // Nothing is launched unless an offer intent has been stored.
        if (intent != null) {
            CallCenter.getGameActivity().startActivityForResult
                    (intent, REWARDED_VIDEO_REQUEST_CODE);
            (CallCenter.getGameActivity()).glview.stopRendering();
            ViewUtil.setProcessing(true);
            // The play timeout, in milliseconds, is armed only when configured above zero.
            if (GameContext.instance().appConstants.rewardedVideoAdsPlayTimeout > 0) {
                playTimeoutTimer =
                        new Timer("fyberPlayTimeout");
                playTimeoutTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        playTimeout();
                    }
                }, GameContext.instance().appConstants.rewardedVideoAdsPlayTimeout);
            }
        }
    }

    private void playTimeout() {
        // The timer runs on its own thread, so the work is handed to the UI thread.
        AppBase.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                stopPlayVideo();
                if (delegate != null) {
                    delegate.didPlayVideo(false);
                }
            }
        });
    }

    private void stopPlayVideo() {
        (CallCenter.getGameActivity()).glview.startRendering();
        ViewUtil.setProcessing(false);
    }

    private void didShowVideoDialog() {
        playVideo();
    }

    private void didChangeStatus(String status) {
        // Only CLOSE_FINISHED counts as success and records a view time, which feeds
        // secondsUntilNextVideo.
        boolean success = "CLOSE_FINISHED".equals(status);
        if ("CLOSE_ABORTED".equals(status)) {
            log("The video has finished before completing. The user might have aborted it, either explicitly (by tapping the close button) or implicitly (by switching to another app) or it was interrupted by an asynchronous event like an incoming phone call." );
        } else if (success) {
            log("The video has finished after completing. The user will be rewarded." );
            seenVideoAdsTimestamps.add(GameContext.instance().now());
        } else if ("ERROR".equals(status)) {
            log("The video was interrupted or failed to play due to an error." );
        } else {
            // An unknown status returns early, leaving the timer, the rendering and the delegate
            // as they were.
            log(String.format("invalid status " + status));
            return;
        }
        // Cancelled so the play timeout cannot report a second result afterwards.
        if (playTimeoutTimer != null) {
            playTimeoutTimer.cancel();
            playTimeoutTimer = null;
        }
        stopPlayVideo();
        if (delegate != null) {
            delegate.didPlayVideo(success);
            delegate = null;
        }
    }

    private void didReceiveOffers(boolean success) {
        // Cancelled so requestTimeout cannot run after the SDK has answered.
        if (requestTimeoutTimer != null) {
            requestTimeoutTimer.cancel();
            requestTimeoutTimer = null;
        }
        processRequest(success);
    }

    private List <StormHashMap> limiter() {
        List <StormHashMap> rewardedVideoAdsConfigLimiter = null;
        StormHashMap config = GameContext.instance().rewardedVideoAdsConfig;

        if (config != null) {
            rewardedVideoAdsConfigLimiter = (List <StormHashMap>) config.getArray("limiter");
        }

        return rewardedVideoAdsConfigLimiter;
    }

    /**
     * The longest limiter window, used for pruning; with no limiter it is 0, and every timestamp
     * older than now is dropped.
     */
    private int maxInterval() {
        int max = 0;

        if (limiter() != null) {
            for (StormHashMap limit : limiter()) {
                max = Math.max(limit.getInt("seconds"), max);
            }
        }

        return max;
    }

    private boolean isVideoAvailable() {
        return isVideoAvailableByCap();
    }

    private boolean isVideoAvailableByCap() {
        // Available only when no limiter entry requires a wait.
        return secondsUntilNextVideo() <= 0;
    }
}
