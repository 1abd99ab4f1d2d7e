/*
 * Works in two modes chosen by getView. In the normal mode, Rate stores the reward id and then
 * either hands the action to the "DialogManager" handler or opens the store. In the rewardPending
 * mode only the thanks text and the close button show. Every dismiss in that mode removes the
 * stored id, so the thanks is shown for one stored reward. Links are opened by open, which logs
 * and swallows any failure to start an Activity.
 */
package com.belratix.base.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.base.ConfigManager;
import com.belratix.base.RootAppBase;
import com.belratix.base.util.S8LayoutInflater;

/**
 * Asks the player to rate the game. "Rate" runs the notice's action (through the "DialogManager")
 * or opens the game's store page, and leaves the reward id in the preference "rateUsRewardId";
 * on a later login the app shows this dialog again with rewardPending, which thanks the player and
 * clears the preference. "Support" opens the support page.
 */
public class RateUsDialogView extends DialogView {

    /**
     * Written by ratePressed and removed by dismiss in pending mode.
     */
    public static final String PREF_REWARD_ID = "rateUsRewardId";

    protected String action;
    protected String supportUrl;
    protected int rewardId;
    protected boolean rewardPending;

    public RateUsDialogView(Context context) {
        super(context);
        S8LayoutInflater.getInflater(context).inflate(R.layout.rate_us_dialog_view, this, true);
        findViewById(R.id.close_button).setOnClickListener(v -> dismiss());
        findViewById(R.id.rate_button).setOnClickListener(v -> ratePressed());
        findViewById(R.id.support_button).setOnClickListener(v -> supportPressed());
    }

    public static RateUsDialogView getView(Context context, String action, String supportUrl, int rewardId, boolean rewardPending) {
        RateUsDialogView view = new RateUsDialogView(context);
        view.action = action;
        view.supportUrl = supportUrl;
        view.rewardId = rewardId;
        view.rewardPending = rewardPending;
        ((TextView) view.findViewById(R.id.description_label)).setText(rewardPending ? R.string.baseview_rate_us_thanks : R.string.baseview_rate_us);
        view.findViewById(R.id.rate_button).setVisibility(rewardPending ? GONE : VISIBLE);
        view.findViewById(R.id.support_button).setVisibility(rewardPending || supportUrl == null || supportUrl.isEmpty() ? GONE : VISIBLE);
        return view;
    }

    protected SharedPreferences preferences() {
        return RootAppBase.instance().preferences;
    }

    protected void ratePressed() {
        // Stored before the action or store page takes the player away, so the id is already there
        // when a later login looks for it. apply saves in the background but is visible to reads
        // at once.
        preferences().edit().putInt(PREF_REWARD_ID, rewardId).apply();
        if (action != null && action.length() > 0) {
            MessageDialogView.MessageDialogDelegate handler = (MessageDialogView.MessageDialogDelegate) ConfigManager.instance().getValue(ConfigManager.C_DIALOG_MANAGER);
            handler.handleAction(getContext(), action);
        } else {
            // With no action, opens the market: URI for this app's own package name.
            open("market://details?id=" + getContext().getPackageName());
        }
        dismiss();
    }

    protected void supportPressed() {
        open(supportUrl);
        dismiss();
    }

    private void open(String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // NEW_TASK lets startActivity work even when the context is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
        } catch (Exception e) {
            Log.e("Game", "can't open " + url, e);
        }
    }

    @Override
    public void dismiss() {
        // Runs on every way of closing, and before super.dismiss, so the preference is removed
        // even if the dialog was not on screen.
        if (rewardPending) {
            preferences().edit().remove(PREF_REWARD_ID).apply();
        }
        super.dismiss();
    }
}
