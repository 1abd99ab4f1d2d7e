package com.belratix.dolphin.utilities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageButton;

import com.belratix.base.util.S8Bitmap;
import com.belratix.base.view.ImageUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * The game's image names on top of ImageUtil: items, market categories, colour buttons and guide
 * pictures live with the item images; colour buttons with the UI kit; avatars are bundled.
 */
public class ImageUtilExtensions extends ImageUtil {

    protected ImageUtilExtensions() {
        super();
    }

    public static String itemThumbnailImageUrlWithFileName(String filename) {
        return itemImageUrlWithFileName(filename);
    }

    public static String itemPreviewImageUrlWithFileName(String filename) {
        return itemImageUrlWithFileName(filename);
    }

    public static String itemCategoryImageUrlWithFileName(String filename) {
        return itemImageUrlWithFileName(filename);
    }

    public static String colorButtonImageUrlWithFileName(String filename) {
        return uiKitImageUrlWithFileName(filename);
    }

    public static String guideFullScreenImageUrl(String filename) {
        return itemImageUrlWithFileName(filename);
    }

    public static String guidePopupImageUrl(String filename) {
        return itemImageUrlWithFileName(filename);
    }

    public static String guideThumbnailImageUrl(String filename) {
        return itemImageUrlWithFileName(filename);
    }

    public static String areaSmallImageUrlWithAreaId(int areaId) {
        return itemImageUrlWithFileName(String.format(Locale.ENGLISH, "area%d_small.png", areaId));
    }

    /** Drawable id of an avatar's small picture ("avatar_thumbnail_<name>"), else the default one. */
    public static int avatarThumbnailImageWithAvatar(String avatar) {
        return avatarImage("avatar_thumbnail_", avatar);
    }

    /** Drawable id of an avatar's profile picture ("avatar_profile_<name>"), else the default one. */
    public static int avatarProfileImageWithAvatar(String avatar) {
        return avatarImage("avatar_profile_", avatar);
    }

    private static int avatarImage(String prefix, String avatar) {
        int resid = 0;
        if (avatar != null && avatar.matches("[A-Za-z0-9_\\-]+")) {
            resid = getResourceIdByName(prefix + avatar + ".png");
        }
        return resid > 0 ? resid : getResourceIdByName(prefix + "default.png");
    }

    /**
     * Shows a packaged image at once: the drawable of that name, else the file of that name in
     * the assets; with neither the button is left empty (callers check getDrawable()).
     */
    public static void setImageButtonToFileName(ImageButton button, String fileName) {
        int resid = getResourceIdByName(button.getContext(), fileName);
        if (resid > 0) {
            S8Bitmap.setImageResource(button, resid);
            return;
        }
        Bitmap bitmap = null;
        try (InputStream in = button.getContext().getAssets().open(fileName)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            // not packaged
        }
        if (bitmap != null) {
            button.setImageBitmap(bitmap);
        } else {
            button.setImageDrawable(null);
        }
    }
}
