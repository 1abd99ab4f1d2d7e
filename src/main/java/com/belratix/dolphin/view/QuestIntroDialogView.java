/*
 * Shows a dismissible dialog that introduces a quest. The constructor inflates the layout into
 * this view, shows the quest's name, description and host image, and closes the dialog when the OK
 * button is tapped. The static factory only calls the constructor.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.base.view.DialogView;
import com.belratix.base.view.S8ImageView;
import com.belratix.dolphin.model.Quest;
import com.belratix.dolphin.utilities.ImageUtilExtensions;

public class QuestIntroDialogView extends DialogView {

    private TextView firstMessageLabel;
    private TextView dialogLabel;
    private S8ImageView hostImage;

    private ImageButton okButton;

    public QuestIntroDialogView(Context context, Quest quest) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with attachToRoot true makes the layout's views children of this dialog, so
        // the findViewById lookups below must come after it.
        inflater.inflate(R.layout.quest_intro_dialog_view, this, true);

        firstMessageLabel = (TextView) findViewById(R.id.first_message_label);
        dialogLabel = (TextView) findViewById(R.id.dialog_label);
        hostImage = (S8ImageView) findViewById(R.id.host_image);
        
        okButton = (ImageButton) findViewById(R.id.ok_button);
        okButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        
        // With a null quest the dialog still opens, showing the layout's default text and image,
        // and only the OK button is set up.
        if (quest != null) {
            firstMessageLabel.setText(quest.name);
            dialogLabel.setText(quest.description);
            // The host image URL is built from the quest's dialog image file name through the
            // item-thumbnail helper.
            hostImage.setImageUrl(ImageUtilExtensions.itemThumbnailImageUrlWithFileName(quest.dialogImage()));
        }

    }
    
    public static QuestIntroDialogView viewWithQuest(Context context, Quest quest) {
        return new QuestIntroDialogView(context, quest);
    }

}
