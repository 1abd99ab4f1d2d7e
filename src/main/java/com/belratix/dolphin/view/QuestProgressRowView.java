/*
 * Shows one row of the quest progress dialog for one quest part: its name, progress count, image,
 * and either an FP finish button or a visit button. Both constructors inflate the same layout.
 * setupWithQuestPart binds the data and the delegate, reading the global GameContext and
 * QuestManager. Until it is called, button taps are not forwarded. The FP button is handed to the
 * delegate. The action button calls into the map activity by reflection and then asks the delegate
 * to close the dialog.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.controllers.GameController;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.dolphin.model.QuestManager;
import com.belratix.base.view.S8ImageView;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.activity.S8Activity;
import com.belratix.dolphin.model.Quest;
import com.belratix.dolphin.model.QuestPart;
import com.belratix.dolphin.utilities.ImageUtilExtensions;

public class QuestProgressRowView extends FrameLayout {

    /**
     * Implemented by the hosting dialog to receive this row's button actions.
     */
    public interface Delegate {
        public void finishQuestPartWithFpButtonPressed(QuestPart questPart);

        public void questProgressDialogShouldClose();
    }

    private TextView questPartNameLabel;
    private TextView questPartProgressLabel;
    private S8ImageView questPartImage;
    private ImageView progressImage;
    private ImageButton finishWithFpButton;
    private TextView finishWithFpLabel;
    private View finishWithFpView;
    private View actionButton;
    private ImageView visitImage;

    /**
     * Set by setupWithQuestPart. While it is null, both buttons do nothing beyond their own
     * logging or reflection.
     */
    public Delegate delegate;

    private QuestPart questPart;

    public QuestProgressRowView(Context context) {
        super(context);

        initViews();
    }

    public QuestProgressRowView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews();
    }

    /**
     * The action button and visit image may be absent from the layout, so every use of them is
     * null-checked.
     */
    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.quest_progress_row_view, this, true);

        questPartNameLabel = (TextView) findViewById(R.id.quest_part_name_label);
        questPartProgressLabel = (TextView) findViewById(R.id.quest_part_progress_label);
        questPartImage = (S8ImageView) findViewById(R.id.quest_part_image);
        progressImage = (ImageView) findViewById(R.id.progress_image);
        finishWithFpButton = (ImageButton) findViewById(R.id.finish_with_fp_button);
        finishWithFpButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithFpButtonPressed(v);
            }
        });
        finishWithFpView = findViewById(R.id.finish_quest_view);
        finishWithFpLabel = (TextView) findViewById(R.id.finish_with_fp_label);
        actionButton = findViewById(R.id.action_button);
        if (actionButton != null) {
	        actionButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					actionButtonPressed(v);
				}
			});
        }
        visitImage = (ImageView) findViewById(R.id.visit_image);
    }

    public void setupWithQuestPart(QuestPart questPart, Delegate delegate) {
        this.delegate = delegate;
        this.questPart = questPart;

        GameContext gcontext = GameContext.instance();

        // Progress starts at the threshold, so a completed quest shows every part as done.
        // Otherwise it is replaced by QuestManager's tracked progress. The quest lookup uses
        // questId as a string key and leaves quest null if the map or the entry is missing.
        int progress = questPart.threshold;

        Quest quest = null;
        if (gcontext.quests != null) {
            quest = gcontext.quests.get(String.valueOf(questPart.questId));
        }

        if (!QuestManager.instance().isQuestCompleted(quest)) {
            progress = QuestManager.instance().questProgressForQuestPart(questPart.questId, questPart.partId);
        }

        questPartNameLabel.setText(questPart.name);
        // Font size steps down for long names. More than 110 characters gives 11, 101 to 110 gives
        // 12, and anything else gives 14; for example, a 105-character name gets size 12.
        int labelLength = questPart.name.length();
        if (labelLength > 110) {
        	questPartNameLabel.setTextSize(11);
        } else if (labelLength > 100) {
            questPartNameLabel.setTextSize(12);
        } else {
            questPartNameLabel.setTextSize(14);
        }
        
        // For example, progress 4 with threshold 10 shows "4 / 10" and the in-progress icon. At or
        // above the threshold, the count is hidden and the done icon is shown.
        if (progress < questPart.threshold) {
            questPartProgressLabel.setVisibility(View.VISIBLE);
            questPartProgressLabel.setText(String.format("%d / %d", progress, questPart.threshold));
            progressImage.setImageResource(R.drawable.dialog_quest_in_progress);
        } else {
            questPartProgressLabel.setVisibility(View.INVISIBLE);
            progressImage.setImageResource(R.drawable.dialog_quest_done);
        }

        // The image is chosen in this order. First comes the item's thumbnail, except for quest
        // type 23. Next, in RPG story mode, the area's small image. Next, the app-wide default
        // image if it is non-empty. Last, the quest's dialog image: the guide thumbnail in RPG
        // story mode, otherwise the item thumbnail with a "thumb_" prefix. If no case matches, the
        // image is left unchanged.
        if (questPart.itemId > 0 && questPart.questType != 23) {
            Item item = Item.loadById(questPart.itemId);
            questPartImage.setImageUrl(ImageUtilExtensions.itemThumbnailImageUrlWithFileName(item.imagePath));
        } else if (AppBase.RPG_STORY() && questPart.areaId > 0) {
            questPartImage.setImageUrl(ImageUtilExtensions.areaSmallImageUrlWithAreaId(questPart.areaId));
        } else if (gcontext.appConstants.defaultQuestPartImage != null
                && gcontext.appConstants.defaultQuestPartImage.length() > 0) {
            questPartImage.setImageUrl(ImageUtilExtensions.itemThumbnailImageUrlWithFileName(gcontext.appConstants.defaultQuestPartImage));
        } else if (quest != null) {
            if (AppBase.RPG_STORY()) {
                questPartImage.setImageUrl(ImageUtilExtensions.guideThumbnailImageUrl(quest.dialogImage()));
            } else {
                String fileName = String.format("thumb_%s", quest.dialogImage());
                questPartImage.setImageUrl(ImageUtilExtensions.itemThumbnailImageUrlWithFileName(fileName));
            }
        }

        // There are three states: done, unfinished with no FP cost, and purchasable. In the first
        // two, the FP view is removed with GONE and the progress image is centered vertically from
        // the layout-param heights. For example, a row height of 80 and an image height of 40 give
        // a top margin of 20.
        if (progress >= questPart.threshold) {
            finishWithFpButton.setEnabled(false);
            finishWithFpView.setVisibility(View.GONE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) progressImage.getLayoutParams();
            params.topMargin = (getLayoutParams().height - params.height) / 2;
            progressImage.setLayoutParams(params);
        } else if (questPart.totalFpCost == 0) {
            finishWithFpButton.setEnabled(false);
            finishWithFpView.setVisibility(View.GONE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) progressImage.getLayoutParams();
            params.topMargin = (getLayoutParams().height - params.height) / 2;
            progressImage.setLayoutParams(params);
            params = (RelativeLayout.LayoutParams) questPartProgressLabel.getLayoutParams();
            params.topMargin = (getLayoutParams().height - params.height) / 2;
            questPartProgressLabel.setLayoutParams(params);
            if (visitImage != null) {
            	params = (RelativeLayout.LayoutParams) visitImage.getLayoutParams();
            	params.topMargin = (getLayoutParams().height - params.height) / 2;
            	visitImage.setLayoutParams(params);
            }
        } else {
            finishWithFpButton.setEnabled(true);
            finishWithFpView.setVisibility(View.VISIBLE);
            // The FP price depends on the current progress and is computed by QuestPart, then
            // shown as a plain number.
            int fc = questPart.fpCostToFinishAtProgress(progress);
            finishWithFpLabel.setText(String.valueOf(fc));
        }
        
        // Visit controls appear only for a part that has an area and is unfinished, in a quest
        // that is not guided and is not the tutorial quest. In every other case they are
        // INVISIBLE, keeping their space.
        if (questPart.areaId > 0 && progress < questPart.threshold
        		&& !QuestManager.instance().isGuidedQuest(quest) 
        		&& questPart.questId != gcontext.tutorialQuest.id) {
        	if (actionButton != null) {
        		actionButton.setVisibility(VISIBLE);
        	}
        	if (visitImage != null) {
        		visitImage.setVisibility(VISIBLE);
        	}
        } else {
        	if (actionButton != null) {
        		actionButton.setVisibility(INVISIBLE);
        	}
        	if (visitImage != null) {
        		visitImage.setVisibility(INVISIBLE);
        	}
        }
    }

    /**
     * Forwards the part from the most recent setupWithQuestPart call.
     */
    public void finishWithFpButtonPressed(View sender) {
        if (delegate != null) {
            delegate.finishQuestPartWithFpButtonPressed(questPart);
        }
    }
    
    /**
     * This acts only in RPG story mode for a part with an area. It sets GameController's public
     * questMission field by reflection to the part's item id, or -1 when the part has no item. It
     * then calls the map activity's itemSelected(areaId, false) and releases the activity instance
     * in a finally block, so the instance is released even if the call throws. The close request
     * runs only after a successful call. Any reflection or invocation failure is logged and
     * swallowed, leaving the dialog open.
     */
    public void actionButtonPressed(View sender) {
    	boolean rpgStory = AppBase.RPG_STORY();
    	try {
	        if (rpgStory && questPart.areaId > 0) {
	        	GameController gc = GameController.instance();
	        	if (questPart.itemId > 0) {
	        		gc.getClass().getField("questMission").setInt(gc, questPart.itemId);
	        	} else {
	        		gc.getClass().getField("questMission").setInt(gc, -1);
	        	}
	        	Class<?> mapActivityClass = Class.forName("com.belratix.app.activity.MapActivity");
	        	S8Activity mapActivity = (S8Activity) S8Activity.instance(mapActivityClass);
	        	try {
	        		mapActivityClass.getMethod("itemSelected", int.class, boolean.class).invoke(mapActivity, questPart.areaId, false);
	        	} finally {
	        		S8Activity.releaseInstance(mapActivity);
	        	}
	        	if (delegate != null) {
		            delegate.questProgressDialogShouldClose();
		        }
	        }
    	} catch (Exception e) {
    		Log.e("Storm8", "error in QuestProgressRowView.actionButtonPressed():", e);
    	}
    }

}
