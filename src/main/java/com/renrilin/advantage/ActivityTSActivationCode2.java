/*
 * Asks for the activation code a second time and compares it with the code stored by
 * ActivityTSActivationCode1. A mismatch shows the fail panel, and a match locks the input and
 * shows the continue panel. Continue marks the data as activated, sets operation to TS_ACTIVATION
 * and hands it to ActivityTSSender. Try Again clears both codes and returns to the first screen,
 * while Back clears only the confirmed code. onCreate must load the static commissioning data
 * before any click or text event uses it.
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
import android.widget.LinearLayout;

import com.renrilin.advantage.zone10bw.R;

public class ActivityTSActivationCode2 extends BaseActivity {

    /**
     * Static and replaced on each onCreate. It is shared by the click handler and the text
     * listener.
     */
    private static DataTSCommissioning commissioningData = null;
    private EditText codeInput;
    private LinearLayout failLayout;
    private LinearLayout matchLayout;
    private Button clearButton;

    @Override
    public void onClick(View view) {
        // Clear and unknown views return early, so openScreen is reached only with a class chosen
        // in the switch.
        Class nextClass = null;
        switch (view.getId()) {
            case R.id.buttonBack:
                // Only the confirmation is dropped here; activationCode keeps the value entered on
                // the first screen.
                commissioningData.confirmedCode = "";
                nextClass = ActivityTSActivationCode1.class;
                break;
            case R.id.buttonClear:
                codeInput.setText("");
                return;
            case R.id.buttonCodeFail:
                codeInput.setText("");
                commissioningData.activationCode = "";
                commissioningData.confirmedCode = "";
                nextClass = ActivityTSActivationCode1.class;
                break;
            case R.id.buttonCodesMatch:
                // ActivityTSAdvancedMenu disables its activation button when this value is
                // nonzero.
                commissioningData.activationState = 1;
                commissioningData.operation = DataTSCommissioning.TsOperation.TS_ACTIVATION;
                nextClass = ActivityTSSender.class;
                break;
            default:
                return;
        }
        openScreen(nextClass, commissioningData);
    }

    // called when activity starts
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tsactivation2);
        commissioningData = getIntent().getParcelableExtra("com.renrilin.advantage.COMMISSIONING_DATA");
        Button backButton = findViewById(R.id.buttonBack);
        backButton.setOnClickListener(this);
        clearButton = findViewById(R.id.buttonClear);
        clearButton.setOnClickListener(this);
        codeInput = findViewById(R.id.activationCode);

        codeInput.setFocusable(true);
        codeInput.setFocusableInTouchMode(true);
        codeInput.setTypeface(Typeface.MONOSPACE);
        failLayout = findViewById(R.id.llCodeFail);
        // Both panels start GONE. Once editing begins they are switched to INVISIBLE, which keeps
        // their space in the layout.
        failLayout.setVisibility(View.GONE);
        Button buttonTryAgain = findViewById(R.id.buttonCodeFail);
        buttonTryAgain.setOnClickListener(this);
        matchLayout = findViewById(R.id.llCodesMatch);
        matchLayout.setVisibility(View.GONE);
        Button buttonContinue = findViewById(R.id.buttonCodesMatch);
        buttonContinue.setOnClickListener(this);

        // Also used inside the listener to hide the keyboard after a match.
        InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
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
                // Filters out the re-entrant call caused by setText with identical text.
                if ((start == 0) && (before == count)) // ignore changes that replace text with the same length from the start
                    return;

                // hide the match/fail status while the code is being edited.
                failLayout.setVisibility(View.INVISIBLE);
                // Any edit clears the previous result first, so a stale fail panel disappears as
                // soon as the user types.
                matchLayout.setVisibility(View.INVISIBLE);

                Editable ec = codeInput.getText();
                if (ec != null) {
                    String enteredCode = ec.toString();

                    if (enteredCode.length() == 4) {
                        // Compares the full text with the stored code. With a stored "1234",
                        // entering "1243" shows the fail panel, while "1234" shows the continue
                        // panel.
                        if (commissioningData.activationCode.equals(codeInput.getText().toString())) {
                            // if codes match, show continue button.
                            mgr.hideSoftInputFromWindow(codeInput.getWindowToken(), 0);
                            commissioningData.confirmedCode = enteredCode;
                            // This call re-enters onTextChanged with start 0 and before equal to
                            // count. The guard returns on that call, so the panels just set are
                            // not hidden again.
                            codeInput.setText(codeInput.getText());
                            clearButton.setVisibility(View.INVISIBLE);
                            matchLayout.setVisibility(View.VISIBLE);
                            // The field stops taking focus and Clear is disabled, which leaves
                            // Continue or Back as the only ways forward.
                            codeInput.setFocusable(false);
                            clearButton.setEnabled(false);
                        } else
                            // or report mismatch
                            failLayout.setVisibility(View.VISIBLE);
                    }
                }

            }
        });

    }

}
