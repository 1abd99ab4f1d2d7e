/*
 * Builds a dialog from the shared login layout and fills its text with the account name from the
 * game's user info, relabelling the main button OK; both buttons only dismiss it. The static
 * helper shows it on the activity RootAppBase reports as current.
 */
package com.belratix.base.view.dialogs;

import android.content.Context;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.base.RootAppBase;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.view.DialogView;

/** Shows the player's account ID, with which the account can be used on other devices. */
public class S8AccountSettingDialogView extends DialogView {

    public S8AccountSettingDialogView(Context context) {
        super(context);
        S8LayoutInflater.getInflater(context).inflate(R.layout.s8_login_view, this, true);
        // The name is read once here, so an open dialog keeps the name it had when it was built,
        // even if the account changes later.
        String accountName = GameContext.instance().userInfo.accountName;
        ((TextView) findViewById(R.id.description_label)).setText(getResources().getString(R.string.baseview_account_settings, accountName));
        ((TextView) findViewById(R.id.main_button)).setText(R.string.baseview_ok);
        findViewById(R.id.main_button).setOnClickListener(v -> dismiss());
        findViewById(R.id.close_button).setOnClickListener(v -> dismiss());
    }

    public static void showS8AccountSettingView() {
        new S8AccountSettingDialogView(RootAppBase.instance().currentActivity()).show();
    }
}
