package com.belratix.dolphin.view;

import android.content.Context;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.view.DialogView;
import com.belratix.base.view.S8ImageView;
import com.belratix.dolphin.model.Quest;
import com.belratix.dolphin.utilities.ImageUtilExtensions;

/**
 * Notice of a new quest: its title, intro text and icon, closed by OK.
 */
public class QuestAlertDialogView extends DialogView {
    public QuestAlertDialogView(Context context, Quest quest) {
        super(context);
        S8LayoutInflater.getInflater(context).inflate(R.layout.quest_intro_dialog_view, this, true);
        ((TextView) findViewById(R.id.first_message_label)).setText(quest.title);
        ((TextView) findViewById(R.id.dialog_label)).setText(quest.introView != null ? quest.introView.getString("text") : "");
        ((S8ImageView) findViewById(R.id.host_image)).setImageUrl(ImageUtilExtensions.itemThumbnailImageUrlWithFileName(quest.icon()));
        findViewById(R.id.ok_button).setOnClickListener(v -> dismiss());
    }
}
