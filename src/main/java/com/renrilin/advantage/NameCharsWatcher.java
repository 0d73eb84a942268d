package com.renrilin.advantage;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Like UpperAlnumWatcher, but space, '.' and '&' are also allowed.
 */
class NameCharsWatcher implements TextWatcher {
	
	private final EditText editText;

	public NameCharsWatcher(EditText editText) {
		this.editText = editText;
	}

	@Override
	public void afterTextChanged(Editable s) {}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// This ends the re-entry caused by setText below, whose text is already formatted. An
		// edit that overtypes the start with text of the same length still gets formatted.
		if (start == 0 && before == count && s.toString().matches("[A-Z0-9 .&]*"))
			return;
		String entered = s.toString();
		String formatted = entered.toUpperCase();
		if (!formatted.matches("[A-Z0-9 .&]*")) {
			formatted = formatted.replaceAll("[^A-Z0-9 .&]", "");
		} else {
			start = start + count;
		}
		editText.setText(formatted);
		editText.setSelection(start);
	}
}
