package com.belratix.base.view;

import android.content.Context;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.base.RootAppBase;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.util.ViewUtil;

/**
 * Tells the player the game server can't be reached. Only its Retry button closes it (not Back),
 * so the game is not played on while it is up; while it shows, ViewUtil.isConnectionErrorShowing
 * keeps a second one from opening. Without a login (RootAppBase.isNetworkAlive false, as after a failed
 * login or save) Retry logs in again as the start does, which loads the server's state.
 */
public class ConnectionErrorDialogView extends DialogView {

    protected TextView descriptionLabel;

    public ConnectionErrorDialogView(Context context) {
        super(context);
        S8LayoutInflater.getInflater(context).inflate(R.layout.connection_error_dialog_view, this, true);
        descriptionLabel = (TextView) findViewById(R.id.description_label);
        findViewById(R.id.main_button).setOnClickListener(v -> {
            dismiss();
            if (!RootAppBase.isNetworkAlive) {
                ViewUtil.setProcessing(true);
                RootAppBase.instance().login();
            }
        });
    }

    /** An empty or null message shows the standard text. */
    public static ConnectionErrorDialogView getView(Context activity, String msg) {
        ConnectionErrorDialogView view = new ConnectionErrorDialogView(activity);
        if (msg != null && msg.length() > 0) {
            view.descriptionLabel.setText(msg);
        } else {
            view.descriptionLabel.setText(R.string.baseview_connection_error);
        }
        return view;
    }

    @Override
    public boolean isDismissable() {
        return false;
    }
}
