package com.belratix.dolphin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.belratix.dolphin.model.ProfileAvatar;
import com.belratix.dolphin.utilities.ImageUtilExtensions;

/**
 * Avatar picture built from a profile avatar. This title shows avatars as plain bundled
 * thumbnails instead, so rows use their image view and keep this one hidden.
 */
public class AvatarThumbDisplayView extends ImageView {
    public AvatarThumbDisplayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static boolean shouldShowAvatarThumbnail() {
        return false;
    }

    public void setupWithAvatar(ProfileAvatar avatar) {
        setImageResource(ImageUtilExtensions.avatarThumbnailImageWithAvatar(avatar != null ? avatar.name : null));
    }
}
