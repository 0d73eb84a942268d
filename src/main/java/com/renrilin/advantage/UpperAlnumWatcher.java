package com.renrilin.advantage;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Forces input to uppercase and strips everything but A-Z and 0-9.
 */
class UpperAlnumWatcher implements TextWatcher {
    private final EditText editText;

    public UpperAlnumWatcher(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void afterTextChanged(Editable s) {}

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
		// setText below fires this callback again with start 0. When the length is unchanged,
		// before equals count, and the text is already formatted, so this return ends the
		// recursion. An edit that overtypes the start with text of the same length still gets
		// formatted.
		if (start == 0 && before == count && s.toString().matches("[A-Z0-9]*"))
			return;
        String entered = s.toString();
        String formatted = entered.toUpperCase();
        if (!formatted.matches("[A-Z0-9]*")) {
            formatted = formatted.replaceAll("[^A-Z0-9]", "");
        } else {
            // Valid input puts the cursor after the inserted text. When characters are stripped,
            // it stays at the edit start.
            start = start + count;
        }

        editText.setText(formatted);
        editText.setSelection(start);
    }
}
