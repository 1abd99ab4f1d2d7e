/*
 * A dialog base that edits one user-info string and records each edit as a change event.
 * Subclasses change what is edited by overriding getTitle, setting, currentValue, enteredValue and
 * apply. The constructor calls getTitle and refresh, so those overrides run before any subclass
 * fields are initialised. save reads enteredValue and ignores empty input; otherwise it queues a
 * ChangeEvent.UserInfo stamped with the game clock, writes the value into the shared userInfo and
 * dismisses the dialog.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

import com.belratix.app.model.GameContext;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.view.DialogView;
import com.belratix.dolphin.model.ChangeEvent;
import com.belratix.dolphin.model.GameContextBase;
import com.belratix.dolphin.model.UserInfo;

/**
 * Entry of the player's display name. OK with a non-empty name queues it as a user-info change
 * event, updates the local user info and closes (the delegate then sees the new name).
 * A context that is a DialogView.Delegate becomes the delegate.
 */
public class ChangeUserNameDialogView extends DialogView {
    protected final EditText nameField;

    public ChangeUserNameDialogView(Context context) {
        // The one-argument form uses the context as the delegate only when it implements Delegate;
        // otherwise the delegate is null.
        this(context, context instanceof Delegate ? (Delegate) context : null);
    }

    public ChangeUserNameDialogView(Context context, Delegate delegate) {
        super(context);
        S8LayoutInflater.getInflater(context).inflate(ResourceHelper.getLayout("change_name_dialog_view"), this, true);
        nameField = (EditText) findViewById(ResourceHelper.getId("name_field"));
        ((TextView) findViewById(ResourceHelper.getId("title_label"))).setText(getTitle());
        findViewById(ResourceHelper.getId("close_button")).setOnClickListener(v -> dismiss());
        // OK calls save, while the close button dismisses without saving.
        findViewById(ResourceHelper.getId("ok_button")).setOnClickListener(v -> save());
        setDelegate(delegate);
        refresh();
    }

    protected String getTitle() {
        return "Choose your name";
    }

    protected String setting() {
        return "name";
    }

    protected String currentValue(UserInfo userInfo) {
        return userInfo.name;
    }

    /**
     * Because input is trimmed, text made only of spaces counts as empty and is not saved.
     */
    protected String enteredValue() {
        return nameField.getText().toString().trim();
    }

    protected void apply(UserInfo userInfo, String value) {
        userInfo.name = value;
    }

    @Override
    public void refresh() {
        // A null stored value shows as an empty field.
        String value = currentValue(GameContext.instance().userInfo);
        nameField.setText(value != null ? value : "");
    }

    /**
     * Lets a caller replace the delegate set at construction before showing the dialog.
     */
    public void show(Delegate delegate) {
        setDelegate(delegate);
        show();
    }

    private void save() {
        String value = enteredValue();
        // Empty input leaves the dialog open and records nothing.
        if (value.isEmpty()) {
            return;
        }
        GameContextBase gameContext = GameContext.instance();
        ChangeEvent.UserInfo event = new ChangeEvent.UserInfo();
        event.time = gameContext.now();
        event.setting = setting();
        event.value = value;
        // The event is queued before the local userInfo changes, and dismissal comes last, so the
        // new value is already in userInfo when the dialog closes.
        gameContext.addChangeEvent(event);
        apply(gameContext.userInfo, value);
        dismiss();
    }
}
