/*
 * Shows a dialog listing up to three parts of one quest, each in a QuestProgressRowView, and
 * serves as the delegate for those rows. The constructor binds the views and calls setupWithQuest.
 * The same method runs again after a part is bought with FP, to refresh every row. Rows call back
 * here to buy a part with FP or to close the dialog after sending the player to the map. Every
 * dismissal reports the quest to TutorialParser as opened.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.controllers.helpers.TutorialParser;
import com.belratix.dolphin.model.QuestManager;
import com.belratix.dolphin.model.Quest;
import com.belratix.dolphin.model.QuestPart;
import com.belratix.dolphin.utilities.DialogManager;

public class QuestProgressDialogView extends TutorialDialogView implements
        QuestProgressRowView.Delegate {

    private TextView headerLabel;
    private ImageButton closeButton;
    private QuestProgressRowView questProgressRowView1;
    private QuestProgressRowView questProgressRowView2;
    private QuestProgressRowView questProgressRowView3;
    
    private Quest quest;
    
    public QuestProgressDialogView(Context context, Quest quest) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.quest_progress_dialog_view, this, true);
        
        headerLabel = (TextView) findViewById(R.id.header_label);
        closeButton = (ImageButton) findViewById(R.id.close_button);
        closeButton.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        
        questProgressRowView1 = (QuestProgressRowView) findViewById(R.id.quest_progress_row_view1);
        questProgressRowView2 = (QuestProgressRowView) findViewById(R.id.quest_progress_row_view2);
        questProgressRowView3 = (QuestProgressRowView) findViewById(R.id.quest_progress_row_view3);
        
        // tutorialArrowImageView is an inherited field, bound here from this dialog's layout.
        tutorialArrowImageView = (ImageView) findViewById(R.id.tutorial_arrow_image_view);

        setupWithQuest(quest);
    }
    
    /**
     * The quest must be non-null because its name is read with no check. The quest is stored so
     * that dismiss and the FP callback can use it later.
     */
    private void setupWithQuest(Quest quest) {
        this.quest = quest;
        headerLabel.setText(quest.name);
        
        QuestPart questPart1 = null;
        QuestPart questPart2 = null;
        QuestPart questPart3 = null;
        
        // Parts are looked up only under the string keys "1", "2" and "3", so any other key is
        // ignored. A missing key, or a null parts map, hides that row. INVISIBLE keeps the row's
        // slot, so the other rows stay where they are.
        if (quest.parts != null) {
            questPart1 = quest.parts.get("1");
            questPart2 = quest.parts.get("2");
            questPart3 = quest.parts.get("3");
        }
        
        if (questPart1 != null) {
            questProgressRowView1.setupWithQuestPart(questPart1, this);
            questProgressRowView1.setVisibility(View.VISIBLE);
        } else {
            questProgressRowView1.setVisibility(View.INVISIBLE);
        }
        
        if (questPart2 != null) {
            questProgressRowView2.setupWithQuestPart(questPart2, this);
            questProgressRowView2.setVisibility(View.VISIBLE);
        } else {
            questProgressRowView2.setVisibility(View.INVISIBLE);
        }
        
        if (questPart3 != null) {
            questProgressRowView3.setupWithQuestPart(questPart3, this);
            questProgressRowView3.setVisibility(View.VISIBLE);
        } else {
            questProgressRowView3.setVisibility(View.INVISIBLE);
        }
    }
    
    @Override
    public void dismiss() {
        super.dismiss();
        TutorialParser.instance().questOpened(quest);
    }
    
    public static QuestProgressDialogView viewWithQuest(Context context, Quest quest) {
        return new QuestProgressDialogView(context, quest);
    }
    
    @Override
    public void finishQuestPartWithFpButtonPressed(QuestPart questPart) {
        if (questPart.totalFpCost > 0) {
           boolean completedWithFp = QuestManager.instance().completeQuestPartWithFp(quest, questPart);
           if (completedWithFp) {
               if (QuestManager.instance().isQuestCompleted(quest)) {
                   dismiss();
               } else {
                   setupWithQuest(quest);
               }
           } else {
               DialogManager.instance().showDialog(getContext(), "dialogInsufficientFP"); 
           }
        }
    }

    @Override
    public void questProgressDialogShouldClose() {
        dismiss(); 
    }


}
