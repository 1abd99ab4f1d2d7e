/*
 * Reuses the name dialog's flow by overriding its hooks. It sets the title and the "accountName"
 * change-event setting. It reads from and writes to userInfo.accountName. The entered text is
 * lowercased after the base class trims it.
 */
package com.belratix.dolphin.view;

import android.content.Context;

import com.belratix.base.util.ViewUtil;
import com.belratix.dolphin.model.UserInfo;

import java.util.Locale;

/**
 * Entry of the player's account name (the id friends invite by), kept in lower case.
 */
public class ChangeAccountNameDialogView extends ChangeUserNameDialogView {
    public ChangeAccountNameDialogView(Context context) {
        super(context);
    }

    @Override
    protected String getTitle() {
        return "Choose your account name";
    }

    @Override
    protected String setting() {
        return "accountName";
    }

    @Override
    protected String currentValue(UserInfo userInfo) {
        return userInfo.accountName;
    }

    @Override
    protected String enteredValue() {
        // Locale.ENGLISH keeps lowercasing independent of the device locale. For example, under a
        // Turkish locale "I" would otherwise become a dotless i.
        return super.enteredValue().toLowerCase(Locale.ENGLISH);
    }

    @Override
    protected void apply(UserInfo userInfo, String value) {
        userInfo.accountName = value;
    }

    /**
     * Shows this dialog as an overlay and reloads the field from the current account name.
     */
    public void setAccountName() {
        ViewUtil.showOverlay(this);
        refresh();
    }
}
