/*
 * A row describing another game app. setup shows the app's name and icon and sets the action
 * button to a play or a download image, depending on whether the app can be launched. Pressing the
 * button passes the app's launch URL to the game activity through CallCenter. setup must run
 * before any press, because the press handler reads appDescription.
 */
package com.belratix.dolphin.view;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.S8Bitmap;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.view.S8ImageView;
import com.belratix.dolphin.model.GameAppDescription;

public class GameAppRowView extends RelativeLayout
{
    protected GameAppDescription appDescription;

    protected S8ImageView gameAppImageView;
    protected TextView gameAppNameLabel;
    protected ImageButton actionButton;

    // //////////////////
    // Constructors   //
    // //////////////////

    public GameAppRowView(Context context)
    {
        super(context);
        init();
    }

    /**
     * Relies on setup having stored appDescription, which stays null until then.
     */
    protected void actionButtonPressed()
    {
        CallCenter.getGameActivity().startGameApp(appDescription.appLaunchUrl);
    }

    protected void init()
    {
        LayoutInflater inflater = S8LayoutInflater.getInflater(getContext());
        // Layout and ids are resolved by name at runtime rather than through R.
        inflater.inflate(ResourceHelper.getLayout("game_app_row_view"), this, true);

        gameAppImageView = (S8ImageView)findViewById(ResourceHelper.getId("game_app_image_view"));
        gameAppNameLabel = (TextView)findViewById(ResourceHelper.getId("game_app_name_label"));
        actionButton = (ImageButton)findViewById(ResourceHelper.getId("action_button"));
        actionButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v)
            {
                actionButtonPressed();
            }
        });
    }

    public void setup(GameAppDescription appDescription)
    {
        this.appDescription = appDescription;

        gameAppNameLabel.setText(appDescription.name);
        gameAppImageView.setImageUrl(appDescription.iconImagePath);

        // Resets visibility and enabled on every setup, so a disabled state left by a previous app
        // does not carry over.
        actionButton.setVisibility(View.VISIBLE);
        actionButton.setEnabled(true);
        // If launchable throws ActivityNotFoundException, the button stays visible but disabled
        // and its image is not changed.
        try
        {
            if (!appDescription.launchable(getContext()))
            {
                S8Bitmap.setImageResource(actionButton, R.drawable.dialog_button_download);
            }
            else
            {
                S8Bitmap.setImageResource(actionButton, R.drawable.dialog_button_play);
            }
        }
        catch (ActivityNotFoundException exception)
        {
            actionButton.setEnabled(false);
        }
    }
}
