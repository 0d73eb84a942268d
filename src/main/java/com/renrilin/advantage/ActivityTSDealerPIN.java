package com.renrilin.advantage;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.renrilin.advantage.zone10bw.R;

/**
 * Wizard step where a dealer PIN selects the dealer logo. Any PIN without a matching logo falls
 * back to the default PIN.
 */
public class ActivityTSDealerPIN extends BaseActivity
{
    private static DataTSCommissioning commissioningData;
    private EditText pinField;
    private ImageView logoView;

    /**
     * A drawable named "dealer_" plus the PIN is looked up, so "5678" looks for "dealer_5678".
     * getIdentifier returns 0 when no such resource exists.
     */
    private void showDealerLogo(String pin)
    {
        String logoFileName = "dealer_" + pin;
        Integer resourceId = getResources().getIdentifier(logoFileName, "drawable", getBaseContext().getPackageName());
        if (resourceId == 0)
        {
            // Not found so show dealer 1234 (default)
            resourceId = getResources().getIdentifier("dealer_1234", "drawable", getBaseContext().getPackageName());
            commissioningData.dealerPin = "1234";  // The default dealer PIN
            // This clears the field, which fires onTextChanged again. The length is then 0, so the
            // lookup does not repeat.
            pinField.setText("");  // Erase the PIN on the PIN field.
        }
        else
            commissioningData.dealerPin = pin;

        logoView.setImageResource(resourceId);
        // setImageAlpha only exists from API level 16.
        if (android.os.Build.VERSION.SDK_INT >= 16)
            logoView.setImageAlpha(255);
    }

    @Override
    public void onClick(View v)
    {
        switch(v.getId()) {
            case R.id.buttonBack:
                Class<?> callingActivity;
                // Back returns to whichever screen came before this one for the chosen zone setup.
                if (commissioningData.numZones == 1)  // Zone select. Was only the one zone so we only setup zone names screen.
                {
                    callingActivity = ActivityTSZoneNames.class;
                    commissioningData.forwardToZoneNames = false;
                } else if (commissioningData.numConstantZones >= 1)   // Zone select. Was not a single zone so we are returning to the end of zone select screen.
                {
                    callingActivity = ActivityTSConstantZones.class;
                    // This makes the constant zones screen resume at its last slot.
                    commissioningData.startAtZoneOne = false;
                }
                else // No constant zones so go to constant zones select.
                    callingActivity = ActivityTSNumConstants.class;
                openActivity(callingActivity, commissioningData);
                break;

            case R.id.buttonClear:
                pinField.setText("");
                break;

            case R.id.buttonDoneNext:
                // dealerPin was already stored by showDealerLogo. A partly typed PIN is not saved,
                // and the last looked-up PIN stays.
                openActivity(ActivityTSDealerPhone.class, commissioningData);
                break;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tsdealerpin);
        commissioningData = getIntent().getParcelableExtra("com.renrilin.advantage.COMMISSIONING_DATA");

        pinField = findViewById(R.id.dealerPIN);
        pinField.setFocusable(true);
        pinField.setFocusableInTouchMode(true);
        pinField.requestFocus();

        InputMethodManager im = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        im.showSoftInput(pinField, InputMethodManager.SHOW_IMPLICIT);

        // Text changed listener
        pinField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // setText below replaces all 4 characters, which fires this again with start 0 and
                // before equal to count. This check skips that call, so the watcher does not loop.
                if (start != 0 || before != count) {
                    Editable e = pinField.getText();
                    String dealerPIN = (e != null) ? pinField.getText().toString():"";

                    // Only a complete 4-character PIN triggers a lookup.
                    if (dealerPIN.length() == 4) {
                        // Move the cursor to the end of the field, then show the logo
                        pinField.setText(dealerPIN);
                        pinField.requestFocus();
                        pinField.setSelection(4);
                        showDealerLogo(dealerPIN);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {}

        });

        Button backButton = this.findViewById(R.id.buttonBack);
        backButton.setOnClickListener(this);
        Button doneNextButton = this.findViewById(R.id.buttonDoneNext);
        doneNextButton.setOnClickListener(this);
        Button clearButton = this.findViewById(R.id.buttonClear);
        clearButton.setOnClickListener(this);  // Clear the PIN value

        // Get a handle to the image view.  Show the logo
        logoView = findViewById(R.id.logoImageView);
        // The stored PIN's logo is shown on entry. If it has no logo, the stored value is reset to
        // the default.
        showDealerLogo(commissioningData.dealerPin);
    }
}
