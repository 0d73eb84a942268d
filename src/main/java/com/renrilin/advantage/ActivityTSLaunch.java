package com.renrilin.advantage;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renrilin.advantage.zone10bw.R;

/**
 * Entry screen of commissioning. It offers the wizard, the advanced menu, saving through the
 * sender, or a return to the main app.
 */
public class ActivityTSLaunch extends BaseActivity
{
    private Button doneButton;
    private static DataTSCommissioning commissioningData;

    @Override
    public void onClick(View v)
    {
        Class<?> callingActivity;
        switch (v.getId())
        {
            case R.id.buttonRunWizard:
                callingActivity = ActivityTSNumZones.class;
                openActivity(callingActivity, commissioningData);
                break;
            case R.id.buttonAdvanced:
                callingActivity = ActivityTSAdvancedMenu.class;
                openActivity(callingActivity, commissioningData);
                break;
            case R.id.buttonDoneNext:
                // The label change shows the save has started while the sender screen opens.
                doneButton.setText("SAVE...");
                callingActivity = ActivityTSSender.class;
                openActivity(callingActivity, commissioningData);
                break;
            case R.id.buttonBack:
                // Return to the main page (essentially the user is leaving the smart app commissioning session and going back to the app)
                Intent intent = new Intent(this, ActivityMain.class);
                // Only one mode flag is passed, and demo mode wins if both are set. Each flag is
                // sent as the string "true".
                if (commissioningData.demoMode)
                    intent.putExtra("DEMO_MODE", "true");  // Pass the demo mode flag back to the main app
                else if (commissioningData.developerMode)
                    intent.putExtra("DEVELOPER_MODE", "true");  // Pass the developer mode flag back to the main app
                // CLEAR_TOP removes the commissioning screens above an existing ActivityMain in
                // the task.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tslaunch);
        commissioningData = getIntent().getParcelableExtra("com.renrilin.advantage.COMMISSIONING_DATA");

        Button runWizardButton = findViewById(R.id.buttonRunWizard);
        runWizardButton.setOnClickListener(this);

        // Adjust the font size
        SpannableStringBuilder sBuilder= new SpannableStringBuilder();

        // Layer the font settings.  First: Title
        String title = getResources().getString(R.string.runWizardTitleString);
        SpannableString tempSS = new SpannableString(title);
        // With dip set to true the size is in dp. The 45 dp title and 25 dp body are appended into
        // one builder with no separator.
        tempSS.setSpan (new AbsoluteSizeSpan(45, true), 0, tempSS.length(), 0); // This will change the size of the font
        sBuilder.append(tempSS);

        // Layer the font settings.  Second: Body
        String details = getResources().getString(R.string.runWizardString);
        tempSS = new SpannableString(details);
        tempSS.setSpan (new AbsoluteSizeSpan(25, true), 0, tempSS.length(), 0); // This will change the size of the font
        sBuilder.append(tempSS);

        // Set the text
        runWizardButton.setText(sBuilder, TextView.BufferType.SPANNABLE);

        Button advancedButton = findViewById(R.id.buttonAdvanced);
        advancedButton.setOnClickListener(this);

        // Adjust the font size
        sBuilder= new SpannableStringBuilder();

        // Layer the font settings.  First: Title
        title = getResources().getString(R.string.buttonAdvancedTitleString);
        tempSS = new SpannableString(title);
        tempSS.setSpan (new AbsoluteSizeSpan(45, true), 0, tempSS.length(), 0); // This will change the size of the font
        sBuilder.append(tempSS);

        // Layer the font settings.  Second: Body

        // The advanced settings instructions vary by model
        if(commissioningData.systemType.equals("MyAir4i") || commissioningData.systemType.equals("MyAir4") ) {
            details = getResources().getString(R.string.buttonAdvancedString);
            tempSS = new SpannableString(details);
        } else {
            if(commissioningData.systemType.equals("zone10e"))
                details = getResources().getString(R.string.buttonAdvancedStringForZone10E);
            else
                details = getResources().getString(R.string.buttonAdvancedStringForEzone);
            tempSS = new SpannableString(details);
        }

        // The body size is applied after the branch, so it covers whichever text was chosen.
        tempSS.setSpan (new AbsoluteSizeSpan(25, true), 0, tempSS.length(), 0); // This will change the size of the font
        sBuilder.append(tempSS);

        // Set the text
        advancedButton.setText(sBuilder, TextView.BufferType.SPANNABLE);

        Button backButton = this.findViewById(R.id.buttonBack);
        backButton.setOnClickListener(this);

        doneButton = this.findViewById(R.id.buttonDoneNext);
        doneButton.setOnClickListener(this);
    }
}
