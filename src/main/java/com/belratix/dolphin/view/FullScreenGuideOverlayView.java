/*
 * A full-screen tutorial dialog that shows a guide image loaded by URL together with a message.
 * The constructor inflates whatever layout getLayout returns and then looks up fixed ids, so a
 * subclass that returns another layout must keep those ids. Continue calls the inherited accepted
 * and close calls dismiss. viewWithMessage is a static factory that calls the constructor.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.view.S8ImageView;
import com.belratix.dolphin.utilities.ImageUtilExtensions;

public class FullScreenGuideOverlayView extends TutorialDialogView
{
    protected S8ImageView guideImageView;
    protected TextView messageLabel;
    protected Button continueButton;
    protected ImageButton closeButton;

    public FullScreenGuideOverlayView(Context context, String message, String imageName)
    {
        super(context);

        LayoutInflater inflater = S8LayoutInflater.getInflater(context);
        // getLayout is called from inside the constructor, so an override runs before the
        // subclass's own field initializers.
        inflater.inflate(getLayout(), this, true);

        tutorialArrowImageView = (ImageView)findViewById(R.id.tutorial_arrow_image_view);

        guideImageView = (S8ImageView)findViewById(R.id.imageView1);
        messageLabel = (TextView)findViewById(R.id.message_label);

        continueButton = (Button)findViewById(R.id.continue_button);

        continueButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v)
            {
                accepted();
            }
        });

        closeButton = (ImageButton)findViewById(R.id.close_button);

        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v)
            {
                dismiss();
            }
        });

        // The image name is turned into a remote URL, and the view loads it from there.
        String url = ImageUtilExtensions.guideFullScreenImageUrl(imageName);
        guideImageView.setImageUrl(url);

        messageLabel.setText(message);
    }

    public static FullScreenGuideOverlayView viewWithMessage(Context context, String message, String imageName)
    {
        return new FullScreenGuideOverlayView(context, message, imageName);
    }

    protected int getLayout()
    {
        // Resolved by resource name at runtime, so renaming the layout file breaks this lookup.
        return ResourceHelper.getLayout("fullscreen_guide_overlay_view");
    }
}
