/*
 * Builds an avatar picker by scanning the fields of the generated R.drawable class with
 * reflection. It adds an image button for each drawable whose name starts with avatar_thumbnail_.
 * The avatar name is the rest of the field name, so avatar_thumbnail_fox yields fox. Tapping a
 * button closes the dialog and passes that name to ProfileActivity.setAvatar.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.belratix.app.R;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.view.DialogView;
import com.belratix.dolphin.activity.ProfileActivity;

import java.lang.reflect.Field;

/**
 * Avatar picker: one button per bundled avatar thumbnail ("avatar_thumbnail_<name>"); a tap sets
 * that avatar for the player and closes.
 */
public class ChangeAvatarDialogView extends DialogView {
    private static final String PREFIX = "avatar_thumbnail_";

    public ChangeAvatarDialogView(Context context) {
        super(context);
        S8LayoutInflater.getInflater(context).inflate(ResourceHelper.getLayout("change_avatar_dialog_view"), this, true);
        findViewById(R.id.close_button).setOnClickListener(v -> dismiss());
        LinearLayout list = (LinearLayout) findViewById(ResourceHelper.getId("avatars_list"));
        // Buttons follow the order that getFields returns, which Java does not specify, so the
        // order of the list is not fixed.
        for (Field field : R.drawable.class.getFields()) {
            if (field.getName().startsWith(PREFIX)) {
                String avatar = field.getName().substring(PREFIX.length());
                ImageButton button = new ImageButton(context);
                // The resource id is looked up again by name through ResourceHelper instead of
                // being read from the field.
                button.setImageResource(ResourceHelper.getDrawable(field.getName()));
                button.setOnClickListener(v -> {
                    dismiss();
                    ProfileActivity.setAvatar(getContext(), avatar);
                });
                list.addView(button);
            }
        }
    }
}
