package com.belratix.dolphin.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.belratix.app.controllers.helpers.TutorialParser;
import com.belratix.base.view.DialogView;
import com.belratix.dolphin.controllers.helpers.TutorialParserBase;

/**
 * A dialog that can point the player at its button during the tutorial: the subclass finds its
 * arrow view in its layout, and show() makes it flash while the player is in the tutorial and
 * hides it otherwise. accepted() is the dialog's "continue".
 */
public class TutorialDialogView extends DialogView {

    protected ImageView tutorialArrowImageView;

    public TutorialDialogView(Context context) {
        super(context);
    }

    @Override
    public void show() {
        if (tutorialArrowImageView != null) {
            if (TutorialParser.instance().isUserInTutorial()) {
                tutorialArrowImageView.setVisibility(View.VISIBLE);
                TutorialParserBase.flashArrow(tutorialArrowImageView, 11.0f);
            } else {
                tutorialArrowImageView.setVisibility(View.INVISIBLE);
            }
        }
        super.show();
    }

    /** The player went on from the dialog; it closes and its delegate hears of it. */
    public void accepted() {
        dismiss();
    }
}
