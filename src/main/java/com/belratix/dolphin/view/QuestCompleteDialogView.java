package com.belratix.dolphin.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.util.StringUtil;
import com.belratix.base.view.DialogView;
import com.belratix.base.view.S8ImageView;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.model.Quest;
import com.belratix.dolphin.utilities.ImageUtilExtensions;

/**
 * A finished quest and its rewards (gems or coins, plus experience); plays "level_up".
 */
public class QuestCompleteDialogView extends DialogView {
    public QuestCompleteDialogView(Context context, Quest quest) {
        super(context);
        S8LayoutInflater.getInflater(context).inflate(R.layout.quest_mastery_dialog_view, this, true);
        ((TextView) findViewById(R.id.first_message_label)).setText(quest.title);
        ((TextView) findViewById(R.id.dialog_label)).setText(quest.rewardView != null ? quest.rewardView.getString("text") : "");
        ((S8ImageView) findViewById(R.id.host_image)).setImageUrl(ImageUtilExtensions.itemThumbnailImageUrlWithFileName(quest.icon()));
        boolean gems = quest.rewardFavorPoints > 0;
        findViewById(R.id.gems_view).setVisibility(gems ? View.VISIBLE : View.INVISIBLE);
        findViewById(R.id.coins_view).setVisibility(gems ? View.INVISIBLE : View.VISIBLE);
        ((TextView) findViewById(R.id.gems_label)).setText("+" + quest.rewardFavorPoints);
        ((TextView) findViewById(R.id.coins_label)).setText("+" + StringUtil.stringWithAmount(quest.rewardCash));
        ((TextView) findViewById(R.id.experience_label)).setText("+" + quest.rewardExperience);
        findViewById(R.id.ok_button).setOnClickListener(v -> dismiss());
        AppBase.instance().playSound("level_up");
    }
}
