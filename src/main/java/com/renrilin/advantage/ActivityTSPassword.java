/*
 * Runs the dealer access screen in front of the commissioning launch screen. The text watcher
 * checks the field each time it reaches five characters: a match with a fixed code opens the
 * launch screen with the commissioning data, and anything else is cleared. Back returns to the
 * main activity, carrying a demo or developer flag. The Clear button and the keyboard Done action
 * both just empty the field. Focus and the soft keyboard are requested as soon as the screen
 * opens.
 */
package com.renrilin.advantage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.renrilin.advantage.zone10bw.R;

public class ActivityTSPassword extends BaseActivity {
    // region Variables
    private EditText passwordField;
    /**
     * Static and reassigned from the intent extra in onCreate; it is only passed on, never changed
     * here.
     */
    private static DataTSCommissioning commissioningData;
    private Button backButton;
    private Button clearButton;
    //endregion

    // region universal OnClick handler
    @Override
    public void onClick(View v) {
        // Get the id of the view that was clicked
        int id = v.getId();

        switch (id) {
            case R.id.buttonBack:
                Intent mainActivity = new Intent(this, ActivityMain.class);
                // Demo mode wins over developer mode, so at most one of the two extras is added.
                if (commissioningData.demoMode) {
                    mainActivity.putExtra("DEMO_MODE", "true");
                } else if (commissioningData.developerMode) {
                    mainActivity.putExtra("DEVELOPER_MODE", "true");
                }
                startActivity(mainActivity);
                // Finishing removes this screen, so Back from the main activity does not return
                // here.
                finish();
                break;
            case R.id.buttonClear:
                passwordField.setText("");
                break;
        }
    }
    // endregion

    // region onCreate
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tspassword);
        commissioningData = getIntent().getParcelableExtra("com.renrilin.advantage.COMMISSIONING_DATA");
        passwordField = findViewById(R.id.dealerPassword);
        passwordField.setFocusable(true);
        passwordField.setFocusableInTouchMode(true);
        // Focus is taken before showSoftInput so that the implicit keyboard request targets this
        // field.
        passwordField.requestFocus();
        InputMethodManager imm = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(passwordField, InputMethodManager.SHOW_IMPLICIT);
        passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent)
            {
                // Done empties the field instead of submitting; the check happens only in the text
                // watcher.
                if (actionId == EditorInfo.IME_ACTION_DONE)
                {
                    passwordField.setText("");
                    return true;
                }
                return false;
            }
        });
        backButton = findViewById(R.id.buttonBack);
        backButton.setOnClickListener(this);
        clearButton = findViewById(R.id.buttonClear);
        clearButton.setOnClickListener(this);

        passwordField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // setText fires this callback with start 0, and before and count equal to the old
                // and new lengths. Rewriting the same five characters gives before 5 and count 5,
                // so this return stops the setText call below from re-entering the check.
                if (start == 0 && before == count) {
                    // ignore same-length replacement from the start
                    return;
                }
                Editable edt = passwordField.getText();
                String strPIN;
                if (edt == null) {
                    strPIN = "";
                } else {
                    strPIN = edt.toString();
                }
                // The check runs only at exactly five characters; shorter input waits for more
                // digits.
                if (strPIN.length() == 5) {
                    // we have enough digits entered to test
                    passwordField.setText(strPIN);
                    passwordField.requestFocus();
                    // Puts the cursor after the fifth character, at index 5.
                    passwordField.setSelection(6-1);
                    if (strPIN.equals("22369")) {
                        openLaunch();
                    } else {
                        // Clearing re-enters this callback with length 0, which fails the length
                        // test, so nothing more happens.
                        passwordField.setText("");
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) { }
        });

    }
    // endregion

    private void openLaunch() {
        // Passes along the commissioning data this screen received.
        Class cl;
        cl = ActivityTSLaunch.class;
        openActivity(cl, commissioningData);
    }
}
