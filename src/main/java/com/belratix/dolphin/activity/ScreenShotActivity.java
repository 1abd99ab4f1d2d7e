/*
 * Draws the game screen's window into a bitmap when created, shows it full screen and opens a
 * dialog whose choices call back into the discard, save, publish and send methods. Each choice
 * ends by jumping back to the game screen.
 */
package com.belratix.dolphin.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.belratix.app.R;
import com.belratix.base.RootAppBase;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.view.ImageUtil;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.view.SaveScreenShotDialogView;

/**
 * Takes a picture of the game screen and offers to keep or share it.
 */
public class ScreenShotActivity extends S8Activity implements SaveScreenShotDialogView.Delegate {
    private Bitmap screenShot;

    @Override
    protected void onCreate() {
        super.onCreate();
        View game = CallCenter.getGameActivity().getWindow().getDecorView();
        // Each size is at least 1 because createBitmap rejects a width or height of 0, as for a
        // window not yet laid out.
        screenShot = Bitmap.createBitmap(Math.max(1, game.getWidth()), Math.max(1, game.getHeight()), Bitmap.Config.ARGB_8888);
        game.draw(new Canvas(screenShot));
        ImageView screen = new ImageView(this);
        screen.setImageBitmap(screenShot);
        setContentView(screen);
        // This activity is the dialog's delegate for the chosen action.
        SaveScreenShotDialogView.dialogWithImage(this, screenShot, this).show();
    }

    private void close() {
        RootAppBase.jumpToPage("GameActivity", 0, R.anim.slide_left, AppBase.menuSlideInSound);
    }

    public void discard() {
        close();
    }

    public void saveToPhotos() {
        // The current time in milliseconds makes each saved name differ.
        ImageUtil.storeBitmapInPublicPictureDirectory(this, screenShot, "screenshot-" + System.currentTimeMillis(), false);
        close();
    }

    public void publishToFacebook() {
        close();
    }

    public void sendToFriends() {
        // insertImage returns null when the picture cannot be stored; nothing is shared then, but
        // the screen still closes.
        String uri = MediaStore.Images.Media.insertImage(getContentResolver(), screenShot, "screenshot", null);
        if (uri != null) {
            Intent send = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, Uri.parse(uri));
            startExternalActivity(Intent.createChooser(send, null));
        }
        close();
    }
}
