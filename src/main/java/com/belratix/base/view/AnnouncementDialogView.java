/*
 * Builds the whole announcement in the constructor: a centred panel holding the picture, the
 * label, the action area and an optional close button, each placed by dp boxes that box converts
 * to pixels. actionPressed hands the notice's action to the "DialogManager" handler and then
 * dismisses. The views are added in order, so later ones lie above earlier ones and catch their
 * taps first. Zero or negative sizes fall back to defaults, and fields that are not positive
 * generally mean "not set".
 */
package com.belratix.base.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.base.AnnouncementNotice;
import com.belratix.base.ConfigManager;

/**
 * A server announcement laid out as the notice describes it: a background picture of
 * width x height, the text in its box and colour, an invisible action button over the picture's
 * button area (or the whole picture when isScreenTappable) and a close button that appears after
 * closeDelay seconds when closeButtonVisible. Sizes are in dp. The action goes to the
 * "DialogManager" (like MessageDialogView), then the dialog closes.
 */
public class AnnouncementDialogView extends DialogView {

    /**
     * Read again after construction by actionPressed and isDismissable.
     */
    protected final AnnouncementNotice notice;

    public AnnouncementDialogView(Context context, AnnouncementNotice notice) {
        super(context);
        this.notice = notice;
        // dp-to-pixel factor: at density 2.0, a 300 dp panel becomes 600 px.
        float dp = getResources().getDisplayMetrics().density;

        FrameLayout panel = new FrameLayout(context);
        // A width or height of zero or less gives the default 300 x 200 dp.
        int w = notice.width > 0 ? notice.width : 300;
        int h = notice.height > 0 ? notice.height : 200;
        addView(panel, new LayoutParams((int) (w * dp), (int) (h * dp), Gravity.CENTER));

        S8ImageView background = new S8ImageView(context);
        background.setScaleType(S8ImageView.ScaleType.FIT_XY);
        // Cream colour shown behind the picture until it has loaded.
        background.setBackgroundColor(Color.rgb(0xFF, 0xF8, 0xE1));
        background.setImageUrl(ImageUtil.itemImageUrlWithFileName(notice.backgroundImageUrl));
        panel.addView(background, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        TextView label = new TextView(context);
        label.setText(notice.text());
        label.setGravity(Gravity.CENTER);
        // A textA of zero or less means black, so a notice must give a positive alpha to use its
        // own colour, e.g. argb(255, r, g, b).
        label.setTextColor(notice.textA > 0 ? Color.argb(notice.textA, notice.textR, notice.textG, notice.textB) : Color.BLACK);
        label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, notice.textFontSize > 0 ? notice.textFontSize : 16);
        panel.addView(label, box(notice.textX, notice.textY, notice.textW, notice.textH, dp));

        View actionButton = new View(context);
        actionButton.setOnClickListener(v -> actionPressed());
        // Added after the label, so the action area lies above it and takes taps meant for the
        // text.
        if (notice.isScreenTappable) {
            panel.addView(actionButton, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        } else if (notice.buttonW > 0 && notice.buttonH > 0) {
            panel.addView(actionButton, box(notice.buttonX, notice.buttonY, notice.buttonW, notice.buttonH, dp));
        }

        if (notice.closeButtonVisible) {
            final S8ImageButton closeButton = new S8ImageButton(context);
            closeButton.setId(R.id.close_button);
            if (notice.closeButtonImageUrl != null && notice.closeButtonImageUrl.length() > 0) {
                closeButton.setImageUrl(ImageUtil.itemImageUrlWithFileName(notice.closeButtonImageUrl));
            } else {
                closeButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
            }
            closeButton.setOnClickListener(v -> dismiss());
            // Uses the notice's box when both close sizes are positive; otherwise the button wraps
            // its image in the panel's top-right corner. Being added last, it sits above a
            // full-screen action area.
            LayoutParams lp = notice.closeW > 0 && notice.closeH > 0 ? box(notice.closeX, notice.closeY, notice.closeW, notice.closeH, dp)
                    : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT);
            panel.addView(closeButton, lp);
            if (notice.closeDelay > 0) {
                closeButton.setVisibility(INVISIBLE);
                // Delay in seconds turned into milliseconds: a closeDelay of 3 shows the button
                // after 3000 ms.
                postDelayed(() -> closeButton.setVisibility(VISIBLE), (long) (notice.closeDelay * 1000));
            }
        }
    }

    private static LayoutParams box(int x, int y, int w, int h, float dp) {
        // Converts a dp box to pixels, offset from the panel's top-left by margins. A zero width
        // fills the panel and a zero height wraps the content: x=10, y=20, w=100, h=0 at density 2
        // gives 200 px wide, wrapped height, margins 20 and 40.
        LayoutParams lp = new LayoutParams(w > 0 ? (int) (w * dp) : LayoutParams.MATCH_PARENT, h > 0 ? (int) (h * dp) : LayoutParams.WRAP_CONTENT);
        lp.leftMargin = (int) (x * dp);
        lp.topMargin = (int) (y * dp);
        return lp;
    }

    protected void actionPressed() {
        String action = notice.action;
        if (action != null && action.length() > 0) {
            // The handler is the ConfigManager value under C_DIALOG_MANAGER, cast to
            // MessageDialogDelegate. An empty or null action skips it.
            MessageDialogView.MessageDialogDelegate handler = (MessageDialogView.MessageDialogDelegate) ConfigManager.instance().getValue(ConfigManager.C_DIALOG_MANAGER);
            handler.handleAction(getContext(), action);
        }
        // Dismisses whether or not an action ran.
        dismiss();
    }

    /** Without a close button only the action closes it. */
    @Override
    public boolean isDismissable() {
        return notice.closeButtonVisible;
    }
}
