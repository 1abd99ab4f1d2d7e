/*
 * Provides a social panel for naming or switching the player account, opening account settings and
 * inviting friends. linkOutlets inflates the layout and wires each button to its handler. refresh
 * then chooses between the login and switch subviews from the current user info. Invites go out
 * through an email chooser, an SMS intent, or a typed friend ID handed to SocialActivity. As a
 * dialog delegate, the panel refreshes whenever the change-name or response dialogs close, so a
 * new name shows at once.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.base.StormHashMap;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.DialogView;
import com.belratix.base.view.MessageDialogView;
import com.belratix.base.view.dialogs.S8AccountSettingDialogView;
import com.belratix.base.view.dialogs.S8LoginView;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.activity.S8Activity;
import com.belratix.dolphin.activity.SocialActivity;
import com.belratix.dolphin.model.AppGameConstants;
import com.belratix.dolphin.utilities.DialogManager;

public class SocialAccountLoginView extends RelativeLayout implements DialogView.Delegate {
    protected EditText accountNameField;
    protected TextView accountNameLabel;
    protected Button inviteEmailButton;
    protected Button inviteSmsButton;
    protected Button inviteFbButton;
    protected EditText inviteField;
    protected RelativeLayout loginAccountView;
    protected RelativeLayout switchAccountView;
    protected Button settingsButton;

    /**
     * refresh is not called here, so the subviews keep their layout visibility until a caller runs
     * it.
     */
    public SocialAccountLoginView(Context context) {
        super(context);
        linkOutlets();
    }

    /**
     * Returns null when the app constants have not been loaded, and the email handler then does
     * nothing.
     */
    private Intent intentForEmail() {
        AppGameConstants appConstants = GameContext.instance().appConstants;
        if (appConstants == null) {
            return null;
        }
        String subject = appConstants.invitationEmailSubject;
        String body = appConstants.invitationEmailBody;

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        intent.setType("text/plain");

        return intent;
    }

    private Intent intentForText() {
        AppGameConstants appConstants = GameContext.instance().appConstants;
        if (appConstants == null) {
            return null;
        }
        String body = appConstants.invitationTextBody;
        // The sms URI has no number, so the user picks the recipient. The body is sent under both
        // the generic text extra and the "sms_body" key read by messaging apps.
        Intent textIntent = new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", "", ""));
        textIntent.putExtra(Intent.EXTRA_TEXT, body);
        textIntent.putExtra("sms_body", body);
        textIntent.setType("vnd.android-dir/mms-sms");

        return textIntent;
    }

    public void accountSettingPressed() {
        S8AccountSettingDialogView.showS8AccountSettingView();
    }

    public void changeAccountPressed() {
        S8LoginView.showS8LoginView();
    }

    /**
     * Drops references to the child views; nothing below checks them for null afterwards.
     */
    public void dealloc() {
        loginAccountView = null;
        switchAccountView = null;
        inviteField = null;
        accountNameField = null;
        accountNameLabel = null;
        inviteEmailButton = null;
        inviteSmsButton = null;
        inviteFbButton = null;
        settingsButton = null;
    }

    /*** 	<DialogViewDelegate> ****/

    public void dialogDidClose(View v) {
        this.refresh();
    }

    /*** 	</DialogViewDelegate> ****/


    public void emailButtonPressed() {
        // The current activity is cast to S8Activity to reach startExternalActivity.
        S8Activity activity = (S8Activity)AppBase.instance().currentActivity();
        Intent intent = this.intentForEmail();
        if (intent == null) {
            return;
        }
        String title = "Send invite mail...";
        // The chooser lets the user pick which mail app sends the invite.
        Intent mailer = Intent.createChooser(intent, title);

        activity.startExternalActivity(mailer);
    }

    protected void linkOutlets() {
        LayoutInflater inflater = S8LayoutInflater.getInflater(this.getContext());
        inflater.inflate(R.layout.social_account_login_view, this, true);

        // Wire up local IBOutlets
        accountNameField = (EditText)this.findViewById(R.id.account_name_field);
        accountNameLabel = (TextView)this.findViewById(R.id.account_name_label);
        inviteEmailButton = (Button)this.findViewById(R.id.invite_email_button);
        inviteEmailButton.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                emailButtonPressed();
            }
        });
        inviteFbButton = (Button)this.findViewById(R.id.invite_fb_button);
        inviteField = (EditText)this.findViewById(R.id.invite_field);
        inviteSmsButton = (Button)this.findViewById(R.id.invite_sms_button);
        inviteSmsButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                smsButtonPressed();
            }
        });
        loginAccountView = (RelativeLayout)this.findViewById(R.id.login_account_view);
        settingsButton = (Button)this.findViewById(R.id.settings_button);
        settingsButton.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                accountSettingPressed();
            }
        });
        // The three numbered buttons set the account name, switch account and send an invite, in
        // that order.
        Button button = (Button)this.findViewById(R.id.social_account_login_view_button001);
        button.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                setAccountName();
            }
        });
        button = (Button)this.findViewById(R.id.social_account_login_view_button002);
        button.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                changeAccountPressed();
            }
        });
        button = (Button)this.findViewById(R.id.social_account_login_view_button003);
        button.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                sendAccountInvitePressed();
            }
        });
        switchAccountView = (RelativeLayout)this.findViewById(R.id.switch_account_view);
    }

    public void receiveSetAccountNameResponse(StormHashMap info) {
        // Turns the busy indicator off before the result dialog appears. Passing this as delegate
        // makes that dialog's close refresh the view again.
        ViewUtil.setProcessing(false);
        DialogManager.instance().showDialog(getContext(), info, this);
        if (info.getBoolean("success")) {
            this.refresh();
        }
    }

    public void refresh() {
        // With a name, the switch view shows that name; without one, the login view is shown.
        // INVISIBLE keeps each hidden subview's space in the layout.
        if (GameContext.instance().userInfo.hasAccountName()) {
            loginAccountView.setVisibility(View.INVISIBLE);
            switchAccountView.setVisibility(View.VISIBLE);
            accountNameLabel.setText(GameContext.instance().userInfo.accountName);
        } else {
            loginAccountView.setVisibility(View.VISIBLE);
            switchAccountView.setVisibility(View.INVISIBLE);
        }
        // Settings are offered only when multi-device play is enabled for the user.
        settingsButton.setVisibility(GameContext.instance().userInfo.isMultiDeviceEnabled ? View.VISIBLE : View.INVISIBLE);
    }

    public void sendAccountInvitePressed() {
        InputMethodManager inputManager = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard before validating so any alert is not covered.
        inputManager.hideSoftInputFromWindow(inviteField.getWindowToken(), 0);

        // The ID is lowercased before sending. It is sent only when the current activity is
        // SocialActivity, but the field is cleared in either case.
        if (inviteField.getText() != null && (inviteField.getText().toString().length() != 0)) {
            if (AppBase.instance().currentActivity() instanceof SocialActivity) {
                SocialActivity.invite((SocialActivity)AppBase.instance().currentActivity(), inviteField.getText().toString().toLowerCase());
            }
            inviteField.setText("");
        } else {
            // An empty field shows an alert instead of sending.
            StormHashMap info = new StormHashMap();
            info.put("title", "Ops!");
            info.put("message", "Please type your friend's Storm8 ID!");
            ViewUtil.showAlert(info);
        }
    }

    public void setAccountName() {
        ChangeAccountNameDialogView dialog = new ChangeAccountNameDialogView(getContext());
        // With this as delegate, closing the dialog triggers refresh through dialogDidClose.
        dialog.setDelegate(this);
        ViewUtil.showOverlay(dialog);
    }

    public void smsButtonPressed() {
        S8Activity activity = (S8Activity)AppBase.instance().currentActivity();
        // Any exception from launching, such as a device with no SMS app, becomes the failure
        // message instead of propagating.
        try {
            activity.startExternalActivity(this.intentForText());
        } catch (Exception e) {
            DialogView dialog = MessageDialogView.getViewWithFailureMessage(getContext(), "SMS is not supported on this device!");
            dialog.show();
        }
    }

    /**
     * Hides the keyboard for both text fields and always returns true.
     */
    public boolean textFieldShouldReturn(EditText editText) {
        InputMethodManager inputManager = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(accountNameField.getWindowToken(), 0);
        inputManager.hideSoftInputFromWindow(inviteField.getWindowToken(), 0);

        return true;
    }
}
