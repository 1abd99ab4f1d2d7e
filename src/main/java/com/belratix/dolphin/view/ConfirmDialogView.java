package com.belratix.dolphin.view;

import android.content.Context;
import android.util.Log;
import android.widget.TextView;

import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.view.DialogView;

import java.lang.reflect.Method;

/**
 * Yes/no dialog. OK calls the no-argument method `selector` on `target`, Cancel calls
 * `cancelSelector` on `cancelTarget` (each when given), found by name whatever its visibility.
 */
public class ConfirmDialogView extends DialogView {
    public ConfirmDialogView(Context context, String title, String message, Object target, String selector, Object cancelTarget, String cancelSelector) {
        super(context);
        S8LayoutInflater.getInflater(context).inflate(ResourceHelper.getLayout("confirm_dialog_view"), this, true);
        ((TextView) findViewById(ResourceHelper.getId("title_label"))).setText(title);
        ((TextView) findViewById(ResourceHelper.getId("message_label"))).setText(message);
        findViewById(ResourceHelper.getId("ok_button")).setOnClickListener(v -> close(target, selector));
        findViewById(ResourceHelper.getId("cancel_button")).setOnClickListener(v -> close(cancelTarget, cancelSelector));
    }

    private void close(Object target, String selector) {
        dismiss();
        if (target == null || selector == null) {
            return;
        }
        try {
            for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
                for (Method m : c.getDeclaredMethods()) {
                    if (m.getName().equals(selector) && m.getParameterCount() == 0) {
                        m.setAccessible(true);
                        m.invoke(target);
                        return;
                    }
                }
            }
        } catch (Exception e) {
            Log.d("ConfirmDialogView", "calling " + selector + " failed", e);
        }
    }
}
