/*
 * Collects a four-character activation code and moves on to the confirmation screen once the field
 * holds exactly four characters. onCreate must run first, because it loads the commissioning data
 * from the launching intent into a static field that the click handler and the text listener both
 * use. The text listener stores the code in that data and hands it to openScreen with
 * ActivityTSActivationCode2. Back hands the unchanged data to ActivityTSAdvancedMenu, and Clear
 * empties the field.
 */
package com.renrilin.advantage;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.renrilin.advantage.zone10bw.R;

public class ActivityTSActivationCode1 extends BaseActivity {

    /**
     * Static, so it is shared by every instance of this class and is replaced each time onCreate
     * reads the intent extra.
     */
    private static DataTSCommissioning commissioningData = null;
    private EditText codeInput;

    /**
     * Needs commissioningData to have been loaded by onCreate. The typed code is written into the
     * shared data object before that object is passed to openScreen, so the next screen receives
     * it.
     */
    private void proceedWithCode(String activationCode) {
        /*
         * accept the entered code, store it and move to the screen to confirm it.
         */
        commissioningData.activationCode = activationCode;
        openScreen(ActivityTSActivationCode2.class, commissioningData);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.buttonBack:
                // Passes the current data back without touching activationCode.
                openScreen(ActivityTSAdvancedMenu.class, commissioningData);
                break;
            case R.id.buttonClear:
                // Setting empty text fires onTextChanged with a length of 0, so it never proceeds.
                codeInput.setText("");
                break;
        }
    }

    // called when activity starts
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tsactivation1);
        commissioningData = getIntent().getParcelableExtra("com.renrilin.advantage.COMMISSIONING_DATA");

        Button backButton = findViewById(R.id.buttonBack);
        backButton.setOnClickListener(this);
        codeInput = findViewById(R.id.activationCode);
        codeInput.setFocusable(true);
        codeInput.setTypeface(Typeface.MONOSPACE);
        codeInput.setFocusableInTouchMode(true);
        codeInput.requestFocus();
        InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flag 1 is InputMethodManager.SHOW_IMPLICIT, which asks for the keyboard without forcing
        // it.
        mgr.showSoftInput(codeInput, 1);
        codeInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                /*
                 * Called after each keystroke. Once we have the expected # (4) of digits, proceed
                 */
                if ((start == 0) && (before == count)) // ignore changes that replace text with the same length from the start
                    return;
                Editable ec = codeInput.getText();
                if (ec != null) {
                    String enteredCode = ec.toString();
                    // Only an exact length of 4 proceeds. Typing "1234" fires on the fourth key
                    // with start 3, before 0 and count 1, so it passes the guard. Five characters
                    // do nothing until one is deleted back to four.
                    if (enteredCode.length() == 4) {
                        // Re-setting the same text fires onTextChanged again with start 0, before
                        // 4 and count 4. The guard above returns on that call, so proceedWithCode
                        // runs once, not twice.
                        codeInput.setText(codeInput.getText());
                        proceedWithCode(enteredCode);
                    }
                }

            }
        });
        Button clearButton = findViewById(R.id.buttonClear);
        clearButton.setOnClickListener(this);
    }

}
