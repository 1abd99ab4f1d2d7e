/*
 * Builds an invite screen whose two invite buttons hand an email or text-message intent to another
 * app. The text of these intents comes from the app constants in GameContext. onCreate wires four
 * buttons: close jumps to the game, back jumps to the main menu, and each invite button starts an
 * external activity. Each invite button is shown only when RootAppBase.isCallable accepts the
 * intent built for it; otherwise it is set to GONE. The intents are built again on every click, so
 * they always use the constants current at that moment.
 */
package com.belratix.dolphin.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageButton;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.base.RootAppBase;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.model.AppGameConstants;

public class InviteActivity extends S8Activity {
	// The layout resource id for InviteActivity.
	public int getLayout() {
		return R.layout.invite_activity;
	}

	private ImageButton closeButton;
	private ImageButton backButton;
	private ImageButton inviteWithEmailButton;
	private ImageButton inviteWithTextButton;

	@Override
	public void onCreate() {
	    super.onCreate();

	    setContentView(getLayout());

		closeButton = (ImageButton)findViewById(R.id.close_button);
		closeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismissed(v);
			}
		});
		backButton = (ImageButton)findViewById(R.id.back_button);
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				goBack(v);
			}
		});

		inviteWithEmailButton = (ImageButton)findViewById(R.id.invite_with_email_button);
		inviteWithEmailButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				loadInviteWithEmailView(v);
			}
		});
		// Visibility is decided once, in onCreate. GONE removes the button from the layout rather
		// than leaving an empty slot.
		final boolean showInviteViaEmail = RootAppBase.isCallable(intentForEmail());
		inviteWithEmailButton.setVisibility(showInviteViaEmail ? View.VISIBLE : View.GONE);
		inviteWithTextButton = (ImageButton)findViewById(R.id.invite_with_text_button);
		inviteWithTextButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				loadInviteWithTextMessageView(v);
			}
		});
		final boolean showInviteViaText = RootAppBase.isCallable(intentForText());
		inviteWithTextButton.setVisibility(showInviteViaText ? View.VISIBLE : View.GONE);
	}

	/**
	 * Takes a View so that it has the same shape as a click handler. It only plays the shared tap
	 * sound.
	 */
	public void playTapSound(View sender) {
		AppBase.instance().playTapSound();
	}
	/**
	 * No tap sound is played here. The game page is entered with no enter animation and a
	 * slide-left exit.
	 */
	public void dismissed(View sender) {
    	RootAppBase.jumpToPage("GameActivity", 0, R.anim.slide_left, AppBase.menuSlideInSound);
    }

	/**
	 * Goes back by page name through jumpToPage, passing the flip animations and flip sound.
	 */
	public void goBack(View sender) {
    	RootAppBase.jumpToPage("MainMenuActivity", R.anim.flip_show, R.anim.flip_hide, AppBase.menuFlipOverSound);
	}

	public void loadInviteWithEmailView(View sender) {
		// The email intent is wrapped in a chooser with a title, so the user picks the mail app on
		// each send.
		startExternalActivity(Intent.createChooser(intentForEmail(), "Send invite mail..."));
	}

	public void loadInviteWithTextMessageView(View sender) {
		// The text intent is started directly, without a chooser.
		startExternalActivity(intentForText());
	}

	/**
	 * Returns null when GameContext has no app constants loaded. Otherwise it returns a plain-text
	 * ACTION_SEND intent whose subject and body come from the invitation email constants.
	 */
	private Intent intentForEmail() {
		GameContext gameContext = GameContext.instance();
		AppGameConstants appConstants = gameContext.appConstants;
		if (appConstants == null) {
			return null;
		}
		final String emailSubject = appConstants.invitationEmailSubject;
		final String emailBody = appConstants.invitationEmailBody;
		final Intent mailIntent = new Intent(Intent.ACTION_SEND);
		mailIntent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
		mailIntent.putExtra(Intent.EXTRA_TEXT, emailBody);
		mailIntent.setType("text/plain");
		return mailIntent;
	}

	private Intent intentForText() {
		GameContext gameContext = GameContext.instance();
		AppGameConstants appConstants = gameContext.appConstants;
		if (appConstants == null) {
			return null;
		}
		final String textBody = appConstants.invitationTextBody;
		// The sms URI has an empty recipient. The same body goes under both EXTRA_TEXT and the
		// sms_body key, so a messaging app that reads either key receives it.
		final Intent textIntent = new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", "", ""));
		textIntent.putExtra(Intent.EXTRA_TEXT, textBody);
		textIntent.putExtra("sms_body", textBody);
		textIntent.setType("vnd.android-dir/mms-sms");
		return textIntent;
	}

}
