/*
 * Header above the friend list that shows either the user's account name or a button for choosing
 * one, plus a field for typing an invite. The keyboard Done action and the invite button both go
 * through sendAccountInvite. When no account name is set, that method opens the name dialog
 * instead of sending. Otherwise it passes the typed text to the hosting SocialActivity and clears
 * the field. refresh reads the name from GameContext and switches between the label and the
 * button; init does not call it, so the owner must.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.os.Build;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.util.ViewUtil;
import com.belratix.dolphin.activity.SocialActivity;
import com.belratix.dolphin.model.UserInfo;

public class FriendRequestHeader extends RelativeLayout
{
    protected EditText inviteField;
    protected TextView accountNameLabel;
    protected Button chooseAccountNameButton;
    protected TextView accountTextLabel;
    protected TextView chooseAccountNameLabel;

    // //////////////////
    // Constructors   //
    // //////////////////

    public FriendRequestHeader(Context context)
    {
        super(context);
        init();
    }

    void chooseAccountName()
    {
        // The dialog is shown as an overlay first and filled by refresh afterwards.
        ChangeAccountNameDialogView dialog = new ChangeAccountNameDialogView(getContext());
        ViewUtil.showOverlay(dialog);
        dialog.refresh();
    }

    void init()
    {
        LayoutInflater inflater = S8LayoutInflater.getInflater(getContext());
        inflater.inflate(R.layout.friend_request_header, this, true);

        inviteField = (EditText)findViewById(R.id.invite_field);
        accountNameLabel = (TextView)findViewById(R.id.account_name_label);
        chooseAccountNameButton = (Button)findViewById(R.id.choose_account_name_button);

        // This padding applies only on that device model; setPadding takes left, top, right and
        // bottom in pixels.
        if ("Kindle Fire".equals(Build.MODEL))
        {
            inviteField.setPadding(4, 1, 0, 2);
        }

        inviteField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // Returning true consumes the Done action, and any other action returns false so
                // the default editor handling still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE)
                {
                    sendAccountInvite();
                    return true;
                }
                return false;
            }
        });

        chooseAccountNameButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v)
            {
                chooseAccountName();
            }
        });

        findViewById(R.id.invite_friend_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v)
            {
                sendAccountInvite();
            }
        });
    }

    void refresh()
    {
        UserInfo userInfo = GameContext.instance().userInfo;
        String accountName = userInfo.accountName;
        // A null name and an empty name are both treated as having no name. INVISIBLE keeps the
        // hidden view's space in the layout, so the label and the button can share one spot.
        if (accountName != null && accountName.length() > 0)
        {
            accountNameLabel.setText(userInfo.accountName);
            accountNameLabel.setVisibility(View.VISIBLE);
            chooseAccountNameButton.setVisibility(View.INVISIBLE);
        }
        else
        {
            accountNameLabel.setVisibility(View.INVISIBLE);
            chooseAccountNameButton.setVisibility(View.VISIBLE);
        }
    }

    void sendAccountInvite()
    {
        UserInfo userInfo = GameContext.instance().userInfo;
        String accountName = userInfo.accountName;
        // Uses the same no-name rule as refresh: without a name, pressing invite opens the name
        // dialog and sends nothing.
        if (accountName == null || accountName.length() == 0)
        {
            chooseAccountName();
        }
        else
        {
            // The invite goes out only when the host is a SocialActivity, but the field is cleared
            // and unfocused either way.
            if (getContext() instanceof SocialActivity)
            {
                ((SocialActivity)getContext()).invite(inviteField.getText().toString());
            }

            inviteField.clearFocus();
            inviteField.setText("");
        }
    }
}
