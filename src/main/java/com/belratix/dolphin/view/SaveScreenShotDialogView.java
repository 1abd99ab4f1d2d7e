/*
 * Presents a captured screenshot with buttons to discard it, save it, share it with friends or
 * publish it. Every button handler dismisses the dialog first and then makes exactly one call on
 * the Delegate, so the caller learns the choice only after the dialog is gone. The publish and
 * send buttons are wired only when the layout contains them. dismiss drops the bitmap from the
 * image view before closing.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.belratix.app.R;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.view.DialogView;

public class SaveScreenShotDialogView extends DialogView {

    /**
     * Receives the user's choice; the close button maps to discard.
     */
    public interface Delegate {
        public void discard();
        public void saveToPhotos();
        public void publishToFacebook();
        public void sendToFriends();
    }

    /**
     * Required; every tap handler calls it without a null check.
     */
    private Delegate screenShotDelegate;

    private ImageView screenShotImageView;
    private ImageButton closeButton;
    private View saveToPhotosButton;
    private View publishToFacebookButton;
    private ImageButton sendToFriendsButton;

    @Override
    public void dismiss() {
        if (screenShotImageView != null) {
            // Detaching the drawable's callback and clearing the image releases the view's hold on
            // the bitmap. Nulling the field makes a second dismiss skip this block.
            screenShotImageView.getDrawable().setCallback(null);
            screenShotImageView.setImageDrawable(null);

            screenShotImageView =  null;
        }
        super.dismiss();
    }

    public SaveScreenShotDialogView(Context context, Bitmap img, Delegate delegate) {
        super(context);
        
        this.screenShotDelegate = delegate;

        // init view
        LayoutInflater inflater = S8LayoutInflater.getInflater(context);
        inflater.inflate(R.layout.save_screen_shot_dialog_view, this, true);

        // init screen shot image view
        screenShotImageView = (ImageView)this.findViewById(R.id.screen_shot_image_view);
        closeButton = (ImageButton)this.findViewById(R.id.close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeButtonTapped(v);
            }
        });
        saveToPhotosButton = this.findViewById(R.id.save_to_photos_button);
        saveToPhotosButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveToPhotosTapped(v);
            }
        });
        publishToFacebookButton = this.findViewById(R.id.publish_to_facebook_button);
        // These two buttons are optional in the layout, so a missing one is left unwired.
        if (publishToFacebookButton != null) {
            publishToFacebookButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    publishToFacebookTapped(v);
                }
            });
        }
        sendToFriendsButton = (ImageButton)this.findViewById(R.id.send_to_friends_button);
        if (sendToFriendsButton != null) {
            sendToFriendsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendToFriendsTapped(v);
                }
            });
        }

        // show the screen shot
        screenShotImageView.setImageBitmap(img);

        // The publish option, where the layout has one, is always hidden, so publishToFacebookTapped
        // is not reached from this button.
        if (publishToFacebookButton != null) {
            publishToFacebookButton.setVisibility(View.GONE);
        }
    }

    /**
     * Same as calling the constructor; it exists for callers that prefer a factory.
     */
    public static SaveScreenShotDialogView dialogWithImage(Context context, Bitmap img, Delegate delegate) {
        return new SaveScreenShotDialogView(context, img, delegate);
    }

    private void sendToFriendsTapped(View view) {
        // Dismissing first means anything the delegate opens appears after this dialog has closed.
        this.dismiss();

         screenShotDelegate.sendToFriends();
    }

    public void closeButtonTapped(View view) {
        this.dismiss();

        screenShotDelegate.discard();
    }

    public void publishToFacebookTapped(View view) {
        this.dismiss();

        screenShotDelegate.publishToFacebook();
    }

    public void saveToPhotosTapped(View view) {
        this.dismiss();

        screenShotDelegate.saveToPhotos();
    }
}
