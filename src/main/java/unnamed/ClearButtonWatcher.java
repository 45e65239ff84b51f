/*
 * On each text change the clear button follows whether the field holds text, but only while the
 * field has focus.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

import com.valvoria.appsi.ClearableEditText;

/**
 * Shows the clear button of a focused ClearableEditText while it holds text.
 */
public class ClearButtonWatcher implements TextWatcher {

    final ClearableEditText editText;

    public ClearButtonWatcher(ClearableEditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Edits made without focus, such as setting text from code, leave the button as it was.
        if (editText.isFocused()) {
            editText.setClearShown(editText.hasText(s));
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
