/*
 * Shows the quest-completion dialog with the quest's reward text, host image and earned rewards.
 * When questCompleted is false, only the OK button is set up: no text is filled in and no sound
 * plays. When it is true, the reward area shows either favor points or cash, never both, plus the
 * experience gained, and a level-up sound plays. The static factory only calls the constructor.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.base.util.StringUtil;
import com.belratix.base.view.S8ImageView;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.model.Quest;
import com.belratix.dolphin.utilities.ImageUtilExtensions;

public class QuestMasteryDialogView extends TutorialDialogView {

    private TextView firstMessageLabel;
    private TextView dialogLabel;
    private View coinsView;
    private View gemsView;
    private TextView coinsLabel;
    private TextView gemsLabel;
    private TextView experienceLabel;
    private S8ImageView hostImage;

    private View okButton;

    public QuestMasteryDialogView(Context context, Quest quest, boolean questCompleted) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.quest_mastery_dialog_view, this, true);

        firstMessageLabel = (TextView) findViewById(R.id.first_message_label);
        dialogLabel = (TextView) findViewById(R.id.dialog_label);
        coinsView = findViewById(R.id.coins_view);
        gemsView = findViewById(R.id.gems_view);
        coinsLabel = (TextView) findViewById(R.id.coins_label);
        gemsLabel = (TextView) findViewById(R.id.gems_label);
        experienceLabel = (TextView) findViewById(R.id.experience_label);
        hostImage = (S8ImageView) findViewById(R.id.host_image);

        okButton = findViewById(R.id.ok_button);
        okButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // The sound below depends only on the flag, so it plays even when quest is null.
        if (questCompleted) {
            if (quest != null) {
                firstMessageLabel.setText(quest.name);
                dialogLabel.setText(quest.rewardText);
                // In RPG story mode the host image comes from the guide popup URL. Otherwise it
                // comes from the item-thumbnail URL, using the same dialog image file name.
                if (AppBase.RPG_STORY()) {
                    hostImage.setImageUrl(ImageUtilExtensions.guidePopupImageUrl(quest.dialogImage()));
                } else {
                    hostImage.setImageUrl(ImageUtilExtensions.itemThumbnailImageUrlWithFileName(quest.dialogImage()));
                }
                // A positive favor-point reward replaces the cash reward entirely. For example, 3
                // points gives "+3 " followed by the plural favor_points string, and 1 point uses
                // the singular string. INVISIBLE, unlike GONE, keeps the hidden view's space so
                // the layout does not shift.
                if (quest.rewardFavorPoints > 0) {
                    coinsView.setVisibility(View.INVISIBLE);
                    gemsView.setVisibility(View.VISIBLE);
                    gemsLabel.setText(String.format("+%d %s", quest.rewardFavorPoints, 
                            getResources().getString(quest.rewardFavorPoints <= 1 ? R.string.favor_point : R.string.favor_points)));
                } else {
                    coinsView.setVisibility(View.VISIBLE);
                    gemsView.setVisibility(View.INVISIBLE);
                    // This branch covers zero or negative favor points. The cash amount is
                    // formatted by StringUtil.stringWithAmount and prefixed with "+".
                    coinsLabel.setText(String.format("+%s", StringUtil.stringWithAmount(quest.rewardCash)));
                }
                // Experience is shown in both reward branches.
                experienceLabel.setText(String.format("+%d", quest.rewardExperience));
            }
            AppBase.instance().playSound("level_up");
        }

    }
    
    public static QuestMasteryDialogView viewWithQuest(Context context, Quest quest, boolean questCompleted) {
        return new QuestMasteryDialogView(context, quest, questCompleted);
    }

}
