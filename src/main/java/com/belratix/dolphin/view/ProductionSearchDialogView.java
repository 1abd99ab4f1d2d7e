/*
 * One dialog can be shown many times: showWithText sets the text, the hint and the callback for
 * this showing. The search button closes the dialog and hands over the trimmed text. Close drops
 * the edit without calling back.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.widget.EditText;

import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.view.DialogView;

import java.util.function.Consumer;

/**
 * Search box dialog: shows the current filter text, and hands the new text (trimmed, "" when
 * cleared) to the callback when the search button is pressed.
 */
public class ProductionSearchDialogView extends DialogView {
    private final EditText searchField;
    private Consumer<String> callback;

    public ProductionSearchDialogView(Context context) {
        super(context);
        S8LayoutInflater.getInflater(context).inflate(ResourceHelper.getLayout("production_search_dialog_view"), this, true);
        searchField = (EditText) findViewById(ResourceHelper.getId("search_field"));
        findViewById(ResourceHelper.getId("close_button")).setOnClickListener(v -> dismiss());
        // Only empties the field; the callback runs only when search is pressed, and then it gets
        // "".
        findViewById(ResourceHelper.getId("clear_button")).setOnClickListener(v -> searchField.setText(""));
        findViewById(ResourceHelper.getId("search_button")).setOnClickListener(v -> {
            dismiss();
            // Trimming turns "  pump " into "pump", and a field holding only spaces into "".
            callback.accept(searchField.getText().toString().trim());
        });
    }

    public void showWithText(Context context, String text, String hint, Consumer<String> callback) {
        this.callback = callback;
        searchField.setText(text);
        searchField.setHint(hint);
        show();
    }
}
