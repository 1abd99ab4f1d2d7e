/*
 * Reuses the same login layout as a dialog whose text offers to switch account. The close button
 * only dismisses it; the main button runs loginPressed. The static helper shows it on
 * RootAppBase's current activity.
 */
package com.belratix.base.view.dialogs;

import android.content.Context;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.base.RootAppBase;
import com.belratix.base.util.NSNotificationCenter;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.view.DialogView;

/**
 * The account system's login: the app logs in to the server again and the screens hear
 * "S8AccountInfoChangedNotification".
 */
public class S8LoginView extends DialogView {

    public S8LoginView(Context context) {
        super(context);
        S8LayoutInflater.getInflater(context).inflate(R.layout.s8_login_view, this, true);
        ((TextView) findViewById(R.id.description_label)).setText(R.string.baseview_switch_account);
        findViewById(R.id.close_button).setOnClickListener(v -> dismiss());
        findViewById(R.id.main_button).setOnClickListener(v -> loginPressed());
    }

    public static void showS8LoginView() {
        new S8LoginView(RootAppBase.instance().currentActivity()).show();
    }

    /**
     * The dialog is dismissed first. The account-change notification is then posted before
     * RootAppBase is asked to log in again, so listeners hear of the change before that login call
     * starts.
     */
    protected void loginPressed() {
        dismiss();
        NSNotificationCenter.defaultCenter().postNotification("S8AccountInfoChangedNotification");
        RootAppBase.instance().login();
    }
}
