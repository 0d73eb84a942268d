/*
 * Wizard screen for entering the dealer phone number into the commissioning data passed in by
 * intent. onCreate reads that data from the intent extra, pre-fills the field with any stored
 * number and opens the soft keyboard. onClick then handles three buttons: Back returns to the
 * dealer PIN screen, Clear empties the field, and Next copies the field text into
 * commissioningData.dealerPhone and opens the date screen, or the sender screen on variable-air
 * models.
 */
package com.renrilin.advantage;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.renrilin.advantage.zone10bw.R;

public class ActivityTSDealerPhone extends BaseActivity
{
    /**
     * Static, so each onCreate replaces it with the object from the intent extra; the same object
     * is handed to the next screen, carrying earlier wizard answers forward.
     */
    private static DataTSCommissioning commissioningData;
    private EditText phoneField;

    @Override
    public void onClick(View v)
    {
        switch(v.getId()) {
            case R.id.buttonBack:
                openActivity(ActivityTSDealerPIN.class, commissioningData);
                break;
            case R.id.buttonClear:
                phoneField.setText("");
                break;
            case R.id.buttonDoneNext:
                // Starts empty so that a null Editable stores an empty number instead of leaving
                // the earlier value in place.
                String dealerPhone = "";
                Editable e = phoneField.getText();
                if (e != null)
                    dealerPhone = phoneField.getText().toString();
                if (phoneField != null)
                    commissioningData.dealerPhone = dealerPhone;

                // Variable-air models skip the date and time screen and go straight to the sender.
                Class<?> callingActivity = ActivityTSDate.class;
                if(HardwareCheck.isVamsModel())
                    callingActivity = ActivityTSSender.class;
                openActivity(callingActivity, commissioningData);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tsdealer_phone);
        commissioningData = getIntent().getParcelableExtra("com.renrilin.advantage.COMMISSIONING_DATA");

        phoneField = findViewById(R.id.dealerPhoneNumber);
        phoneField.setFocusable(true);
        phoneField.setFocusableInTouchMode(true);
        // Pre-filling keeps a number typed earlier when the user comes back from a later screen.
        phoneField.setText(commissioningData.dealerPhone);
        phoneField.requestFocus();

        InputMethodManager im = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        im.showSoftInput(phoneField, InputMethodManager.SHOW_IMPLICIT);

        Button clearButton = this.findViewById(R.id.buttonClear);
        clearButton.setOnClickListener(this);
        Button backButton = this.findViewById(R.id.buttonBack);
        backButton.setOnClickListener(this);
        Button doneNextButton = this.findViewById(R.id.buttonDoneNext);
        doneNextButton.setOnClickListener(this);
    }
}
