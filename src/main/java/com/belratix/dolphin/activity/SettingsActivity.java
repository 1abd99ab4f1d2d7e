/*
 * Shows the current user's sound and notification preferences as five image toggles and sends each
 * tap back through ClientApi. onCreate binds each toggle to its change handler, hides the reset
 * button and any debug panel, then calls updateSettings so that every toggle's image matches the
 * UserInfo flags held by GameContext. Each handler passes the negated current flag, with its field
 * name, to ClientApi. It then redraws only its own toggle from that flag as read after the call.
 * Back navigation returns to the main menu unless ViewUtil reports the press as already handled.
 */
package com.belratix.dolphin.activity;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.base.RootAppBase;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.controllers.MusicController;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.S8Bitmap;
import com.belratix.base.util.ViewUtil;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.model.UserInfo;
import com.belratix.dolphin.utilities.ClientApi;

public class SettingsActivity extends S8Activity {
    protected ImageButton musicSwitch;
    protected ImageButton effectsSwitch;
    protected ImageButton notifyCropSwitch;
    protected ImageButton notifyWaterSwitch;
    protected ImageButton notifyCommentsSwitch;

    protected Button resetButton;

    private CheckBox blockConfirmationSwitch;
    private CheckBox blockOurServerSwitch;
    private CheckBox blockOnstartPingSwitch;
    private View iapDebugView;

    /**
     * Sends the inverse of the stored effects flag, keyed by its field name. The image is then
     * picked from the flag as read after setUserInfo: true gives the selected checkbox, false the
     * plain one.
     */
    void changeEffectsState(View sender) {
        UserInfo ui = GameContext.instance().userInfo;
        ClientApi.instance().setUserInfo(!ui.isEffectsSoundEnabled, "isEffectsSoundEnabled");
        S8Bitmap.setImageResource(effectsSwitch,
                ui.isEffectsSoundEnabled ? R.drawable.dialog_checkbutton_selected : R.drawable.dialog_checkbutton);
    }

    void changeMusicState(View sender) {
        UserInfo ui = GameContext.instance().userInfo;
        ClientApi.instance().setUserInfo(!ui.isMusicSoundEnabled, "isMusicSoundEnabled");
        // Only the music toggle also asks MusicController to resync its settings, so playback
        // follows the new flag. This runs before the toggle image is redrawn.
        MusicController.instance().syncMusicSettings();
        S8Bitmap.setImageResource(musicSwitch,
                ui.isMusicSoundEnabled ? R.drawable.dialog_checkbutton_selected : R.drawable.dialog_checkbutton);
    }

    void changeNotifyCommentsState(View sender) {
        UserInfo ui = GameContext.instance().userInfo;
        ClientApi.instance().setUserInfo(!ui.isNotifyCommentsEnabled, "isNotifyCommentsEnabled");
        S8Bitmap.setImageResource(notifyCommentsSwitch,
                ui.isNotifyCommentsEnabled ? R.drawable.dialog_checkbutton_selected : R.drawable.dialog_checkbutton);
    }

    void changeNotifyCropState(View sender) {
        UserInfo ui = GameContext.instance().userInfo;
        ClientApi.instance().setUserInfo(!ui.isNotifyCropsEnabled, "isNotifyCropsEnabled");
        S8Bitmap.setImageResource(notifyCropSwitch,
                ui.isNotifyCropsEnabled ? R.drawable.dialog_checkbutton_selected : R.drawable.dialog_checkbutton);
    }

    void changeNotifyWaterState(View sender) {
        UserInfo ui = GameContext.instance().userInfo;
        ClientApi.instance().setUserInfo(!ui.isNotifyCropsWateredEnabled, "isNotifyCropsWateredEnabled");
        S8Bitmap.setImageResource(notifyWaterSwitch,
                ui.isNotifyCropsWateredEnabled ? R.drawable.dialog_checkbutton_selected : R.drawable.dialog_checkbutton);
    }

    /**
     * Goes to the game screen with a slide animation and sound. No listener set up in onCreate
     * points here.
     */
    public void dismissed(View sender) {
        RootAppBase.jumpToPage("GameActivity", 0, R.anim.slide_left, AppBase.menuSlideInSound);
    }

    public void goBack(View sender) {

        // Returns to the main menu with the flip animations and the menu flip sound.
        transitToActivity(CallCenter.getActivityIntent(this, "MainMenuActivity"), R.anim.flip_show, R.anim.flip_hide, AppBase
                .menuFlipOverSound);
    }

    @Override
    public void onBackPressed() {
        // When ViewUtil reports the back press as handled, this screen stays where it is.
        if (ViewUtil.handleBackPressed())
            return;
        goBack(null);
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        setContentView(R.layout.settings_activity);

        musicSwitch = (ImageButton) findViewById(R.id.music_switch);
        musicSwitch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                changeMusicState(view);
            }
        });

        effectsSwitch = (ImageButton) findViewById(R.id.effects_switch);
        effectsSwitch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                changeEffectsState(view);
            }
        });

        notifyCropSwitch = (ImageButton) findViewById(R.id.notify_crop_switch);
        notifyCropSwitch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                changeNotifyCropState(view);
            }
        });

        notifyWaterSwitch = (ImageButton) findViewById(R.id.notify_water_switch);
        notifyWaterSwitch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                changeNotifyWaterState(view);
            }
        });

        notifyCommentsSwitch = (ImageButton) findViewById(R.id.notify_comments_switch);
        notifyCommentsSwitch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                changeNotifyCommentsState(view);
            }
        });

        resetButton = (Button) findViewById(R.id.reset_button);
        // INVISIBLE keeps the reset button's space in the layout while hiding it, so it takes no
        // taps.
        resetButton.setVisibility(View.INVISIBLE);

        // This must run after all five toggles are looked up, because updateSettings draws on each
        // of them.
        updateSettings();

        // Handle iap debugging view here
        iapDebugView = findViewById(ResourceHelper.getId("iap_debug_view"));
        // The debug panel is looked up by resource name and may be missing from this layout, hence
        // the null check. When it is present, GONE removes it from the layout.
        if (iapDebugView != null) {
            iapDebugView.setVisibility(View.GONE);

        }
    }

    /**
     * Redraws all five toggles from the current UserInfo flags, so the screen can be resynced
     * whenever those flags change elsewhere.
     */
    public void updateSettings() {
        UserInfo ui = GameContext.instance().userInfo;
        S8Bitmap.setImageResource(musicSwitch,
                ui.isMusicSoundEnabled ? R.drawable.dialog_checkbutton_selected : R.drawable.dialog_checkbutton);
        S8Bitmap.setImageResource(effectsSwitch,
                ui.isEffectsSoundEnabled ? R.drawable.dialog_checkbutton_selected : R.drawable.dialog_checkbutton);
        S8Bitmap.setImageResource(notifyCropSwitch,
                ui.isNotifyCropsEnabled ? R.drawable.dialog_checkbutton_selected : R.drawable.dialog_checkbutton);
        S8Bitmap.setImageResource(notifyWaterSwitch,
                ui.isNotifyCropsWateredEnabled ? R.drawable.dialog_checkbutton_selected : R.drawable.dialog_checkbutton);
        S8Bitmap.setImageResource(notifyCommentsSwitch,
                ui.isNotifyCommentsEnabled ? R.drawable.dialog_checkbutton_selected : R.drawable.dialog_checkbutton);
    }

}
