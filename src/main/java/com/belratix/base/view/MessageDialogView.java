/*
 * Dialog with a header image, a description, an optional guide image, a main button and a close
 * button. Static factories build the view and call an init overload; the string overloads turn
 * image names into resource ids through ImageUtil.getResourceIdByName. Pressing the main button
 * sends the action to the dialog manager from ConfigManager, tells the game controller, then
 * dismisses. The close button is hidden when there is no action.
 */
package com.belratix.base.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.belratix.base.ConfigManager;
import com.belratix.base.RootGameContext;
import com.belratix.base.StormHashMap;
import com.belratix.base.controllers.RootGameController;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.S8Bitmap;
import com.belratix.base.util.S8LayoutInflater;

public class MessageDialogView extends DialogView {

    /**
     * mainButtonClicked ignores the boolean result.
     */
    public interface MessageDialogDelegate {
        boolean  handleAction(Context context, String action);
    }

    protected ImageView headerImageView;
    protected ImageView guideImageView;
    protected TextView descriptionLabel;
    protected View mainButton;
    public ImageButton closeButton;

    /**
     * Sent to the delegate on a main button press; when null or empty, the close button is hidden.
     */
    protected String action;
    /**
     * Filled from ConfigManager under C_DIALOG_MANAGER on each press of the main button.
     */
    protected MessageDialogDelegate messageDialogDelegate;

    public static MessageDialogView getView(Context context, String headerImage, String description, String buttonText, String buttonImage, String action) {
        MessageDialogView view = new MessageDialogView(context);
        view.init(headerImage, description, buttonText, buttonImage, action);
        return view;
    }

    public static MessageDialogView getViewWithFailureMessage(Context context, String description) {
        // No button text, image or action, so the close button ends up hidden.
        return MessageDialogView.getView(context, "header_failure.png", description, null, null, null);
    }

    public static MessageDialogView getViewWithSuccessMessage(Context context, String description) {
        return MessageDialogView.getView(context, "header_success.png", description, null, null, null);
    }

    public static MessageDialogView getView(Context context, int headerImage, String description, String buttonText, int buttonImage, String action) {
        MessageDialogView view = new MessageDialogView(context);
        view.init(headerImage, description, buttonText, buttonImage, action);
        return view;
    }

    /**
     * Reads the keys listed in init(StormHashMap).
     */
    public static MessageDialogView getView(Context context, StormHashMap params) {
        MessageDialogView view = new MessageDialogView(context);
        view.init(params);
        return view;
    }

    public static MessageDialogView getViewWithFailureMessage(Context context, String description, String action) {
        return MessageDialogView.getView(context, "header_failure.png", description, null, null, action);
    }

    /**
     * Inflates getLayout(), so a subclass may supply another layout with the same ids.
     * headerImageView and guideImageView are null-checked later, but descriptionLabel, mainButton
     * and closeButton are used without checks and must be present.
     */
    public MessageDialogView(Context context) {
        super(context);

        S8LayoutInflater inflater = S8LayoutInflater.getInflater(context);
        inflater.inflate(this.getLayout(), this, true);

        this.headerImageView = (ImageView) this.findViewById(ResourceHelper.getId("header_image"));
        this.guideImageView = (ImageView) this.findViewById(ResourceHelper.getId("guide_image_view"));
        this.descriptionLabel = (TextView) this.findViewById(ResourceHelper.getId("description_label"));
        this.mainButton = this.findViewById(ResourceHelper.getId("main_button"));
        this.closeButton = (ImageButton)this.findViewById(ResourceHelper.getId("close_button"));

        this.closeButton.setOnClickListener(v -> { this.onCloseButtonClicked(v); } );
        this.mainButton.setOnClickListener(v -> { this.onMainButtonClicked(v); } );
    }

    private void onCloseButtonClicked(View v) {
        this.dismiss();
    }

    private void onMainButtonClicked(View v) {
        this.mainButtonClicked();
    }

    /**
     * Override point for subclasses.
     */
    protected int getLayout() {
        return ResourceHelper.getLayout("message_dialog_view");
    }

    protected void init(int headerImage, String description, String buttonText, int buttonImage, String action) {
        if (this.headerImageView != null) {
            S8Bitmap.setImageResource(this.headerImageView, headerImage);
        }

        this.descriptionLabel.setText(description);

        // A non-empty buttonText clears the button's image (ImageView) or background (any View
        // that is not a Button); a Button keeps its background. Otherwise a non-zero buttonImage
        // is applied.
        if (buttonText != null && !buttonText.isEmpty()) {
            if (this.mainButton instanceof ImageView) {
                ((ImageView)mainButton).setImageResource(0);
            }
            else if (!(this.mainButton instanceof Button)) {
                this.mainButton.setBackgroundResource(0);
            }
        }
        else if (buttonImage != 0) {
            if (this.mainButton instanceof ImageView) {
                S8Bitmap.setImageResource((ImageView) this.mainButton, buttonImage);
            }
            else {
                S8Bitmap.setBackgroundResource(this.mainButton, buttonImage);
            }
        }

        this.action = action;
        // Only hides the button; nothing here shows it again, so its visible state comes from the
        // layout.
        if (this.action == null || this.action.isEmpty()) {
            this.closeButton.setVisibility(View.INVISIBLE);
        }
    }

    protected void init(String headerImage, String description, String buttonText, String buttonImage, String action) {
        // Null or unknown names resolve to 0, which skips the button image but is still passed as
        // the header resource.
        int headerImageResId = ImageUtil.getResourceIdByName(this.getContext(), headerImage);
        int buttonImageResId = ImageUtil.getResourceIdByName(this.getContext(), buttonImage);

        if (this.headerImageView != null) {
            S8Bitmap.setImageResource(this.headerImageView, headerImageResId);
        }

        this.descriptionLabel.setText(description);

        // Requires a RootGameContext registered under C_GAME_CONTEXT; the guide image is set only
        // in this string overload.
        RootGameContext context = (RootGameContext) ConfigManager.instance().getValue(ConfigManager.C_GAME_CONTEXT);
        
        if (context.getGameGuide() != null && !context.getGameGuide().isEmpty()) {
            if (this.guideImageView != null) {
                S8Bitmap.setImageResource(this.guideImageView, context.getGuideImagePath());
            }
        }

        if (buttonText != null && !buttonText.isEmpty()) {
            if (this.mainButton instanceof ImageView) {
                ((ImageView)mainButton).setImageResource(0);
            }
            else if (!(this.mainButton instanceof Button)) {
                this.mainButton.setBackgroundResource(0);
            }
        }
        else if (buttonImageResId != 0) {
            if (this.mainButton instanceof ImageView) {
                S8Bitmap.setImageResource((ImageView) this.mainButton, buttonImageResId);
            }
            else {
                S8Bitmap.setBackgroundResource(this.mainButton, buttonImageResId);
            }
        }

        this.action = action;
        if (this.action == null || this.action.isEmpty()) {
            this.closeButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void init(StormHashMap params) {
        // Keys read: headerImage, description, buttonText, buttonImage and action.
        this.init(params.getString("headerImage"), params.getString("description"), params.getString("buttonText"), params.getString("buttonImage"), params.getString("action"));
    }

    public void mainButtonClicked() {
        // Order: the action goes to the delegate (if there is one), then the game controller is
        // notified, then the dialog is dismissed, whatever handleAction returns.
        if (this.action != null && !this.action.isEmpty()) {
            this.messageDialogDelegate = (MessageDialogDelegate)ConfigManager.instance().getValue(ConfigManager.C_DIALOG_MANAGER);
            this.messageDialogDelegate.handleAction(this.getContext(), this.action);
        }
        RootGameController gameController = (RootGameController) ConfigManager.instance().getValue(ConfigManager.C_GAME_CONTROLLER);
        gameController.mainDialogButtonClicked();
        this.dismiss();
    }

}
