/*
 * Lets the user step through zones and adjust each zone's minimum and maximum damper percentages,
 * then sends the result. onCreate loads the commissioning data into a static field and calls
 * showZone(1). showZone renders the chosen zone and records it in the static zoneIndex, which
 * every button handler reads. Adjustments change the shared arrays in place, using a step of 10
 * for "zone10e" and 5 otherwise. Done sets operation to TS_ZONE_BALANCING and hands the data to
 * ActivityTSSender.
 */
package com.renrilin.advantage;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renrilin.advantage.zone10bw.R;

public class ActivityTSBalanceZones extends BaseActivity {

    /**
     * Static and replaced on each onCreate. The damper arrays edited below belong to this object.
     */
    private static DataTSCommissioning commissioningData = null;
    /**
     * The arrays are indexed directly by this one-based value. zoneNames, zoneMinDamper and
     * zoneMaxDamper therefore need at least numZones + 1 entries, and this screen never reads
     * entry 0.
     */
    private static Integer zoneIndex; // one-based (UI)
    private TextView zoneNameView;
    private TextView minDamperView;
    private TextView maxDamperView;
    private Button doneButton;

    /**
     * Builds three styled texts. The headings use a 20 dip size, the zone name uses 45 dip, and
     * each percentage uses 35 dip. For zone 3 the first line reads "Zone 3" with that zone's name
     * below it.
     */
    private void showZone(Integer zoneIndex) {
        SpannableStringBuilder name = new SpannableStringBuilder();
        SpannableString heading = new SpannableString("Zone " + zoneIndex + "\n");
        heading.setSpan(new AbsoluteSizeSpan(20, true), 0, heading.length(), 0);
        name.append(heading);
        SpannableString value = new SpannableString(commissioningData.zoneNames[zoneIndex]);
        value.setSpan(new AbsoluteSizeSpan(45, true), 0, value.length(), 0);
        name.append(value);
        zoneNameView.setText(name, TextView.BufferType.SPANNABLE);

        SpannableStringBuilder lows = new SpannableStringBuilder();
        SpannableString lowsHeading = new SpannableString("Min ");
        lowsHeading.setSpan(new AbsoluteSizeSpan(20, true), 0, lowsHeading.length(), 0);
        lows.append(lowsHeading);
        SpannableString lowsValue = new SpannableString(commissioningData.zoneMinDamper[zoneIndex] + " %");
        lowsValue.setSpan(new AbsoluteSizeSpan(35, true), 0, lowsValue.length(), 0);
        lows.append(lowsValue);
        minDamperView.setText(lows);

        SpannableStringBuilder highs = new SpannableStringBuilder();
        SpannableString highsHeading = new SpannableString("Max ");
        highsHeading.setSpan(new AbsoluteSizeSpan(20, true), 0, highsHeading.length(), 0);
        highs.append(highsHeading);
        SpannableString highsValue = new SpannableString(commissioningData.zoneMaxDamper[zoneIndex] + " %");
        highsValue.setSpan(new AbsoluteSizeSpan(35, true), 0, highsValue.length(), 0);
        highs.append(highsValue);
        maxDamperView.setText(highs);

        // The parameter shadows the static field, so the class name is needed here. Storing the
        // index is what lets later clicks act on the zone now on screen.
        ActivityTSBalanceZones.zoneIndex = zoneIndex;
    }

    /**
     * The gap between max and min must stay above one step. With step 5, min 20 and max 30, one
     * press gives 25, and the next press is refused because 30 - 25 is not greater than 5.
     */
    private void increaseMin(Integer zoneIndex) {
        int increment = (commissioningData.systemType.equals("zone10e")) ? 10 : 5;
        if (commissioningData.zoneMaxDamper[zoneIndex] - commissioningData.zoneMinDamper[zoneIndex] > increment) {
            commissioningData.zoneMinDamper[zoneIndex] += increment;
            showZone(zoneIndex);
        }
    }

    /**
     * Only lowers min when a full step fits, so min never goes below 0. With step 10, a min of 5
     * stays at 5.
     */
    private void decreaseMin(Integer zoneIndex) {
        int increment = (commissioningData.systemType.equals("zone10e")) ? 10 : 5;
        if (commissioningData.zoneMinDamper[zoneIndex] >= increment) {
            commissioningData.zoneMinDamper[zoneIndex] -= increment;
            showZone(zoneIndex);
        }
    }

    /**
     * Only raises max when a full step fits under 100. With step 5, 95 becomes 100 and then stops.
     * With step 10, a max of 95 stays at 95.
     */
    private void increaseMax(Integer zoneIndex) {
        int increment = (commissioningData.systemType.equals("zone10e")) ? 10 : 5;
        if (commissioningData.zoneMaxDamper[zoneIndex] <= (100 - increment)) {
            commissioningData.zoneMaxDamper[zoneIndex] += increment;
            showZone(zoneIndex);
        }
    }

    /**
     * Uses the same gap rule as increaseMin, so max cannot come within one step of min.
     */
    private void decreaseMax(Integer zoneIndex) {
        int increment = (commissioningData.systemType.equals("zone10e")) ? 10 : 5;
        if (commissioningData.zoneMaxDamper[zoneIndex] - commissioningData.zoneMinDamper[zoneIndex] > increment) {
            commissioningData.zoneMaxDamper[zoneIndex] -= increment;
            showZone(zoneIndex);
        }
    }

    private void nextZone(Integer zoneIndex) {
        // Wraps from the last zone back to 1. With numZones 4, zone 4 goes to 1.
        showZone((zoneIndex < commissioningData.numZones) ? zoneIndex + 1 : 1);
    }

    private void previousZone(Integer zoneIndex) {
        // Wraps from zone 1 to the last zone, so with numZones 4, zone 1 goes to 4.
        showZone((zoneIndex > 1) ? zoneIndex - 1 : commissioningData.numZones);
    }

    @Override
    public void onClick(View view) {
        // Only Back and Done set nextClass. The zone and damper buttons redraw the screen in place
        // and skip openScreen.
        Class nextClass = null;
        switch (view.getId()) {
            case R.id.buttonBack:
                nextClass = ActivityTSAdvancedMenu.class;
                break;
            case R.id.buttonNextZone:
                nextZone(zoneIndex);
                break;
            case R.id.buttonPreviousZone:
                previousZone(zoneIndex);
                break;
            case R.id.buttonMoreMin:
                increaseMin(zoneIndex);
                break;
            case R.id.buttonLessMin:
                decreaseMin(zoneIndex);
                break;
            case R.id.buttonMoreMax:
                increaseMax(zoneIndex);
                break;
            case R.id.buttonLessMax:
                decreaseMax(zoneIndex);
                break;
            case R.id.buttonDoneNext:
                // Relabels the button before the data is handed on.
                doneButton.setText("SAVING");
                commissioningData.operation = DataTSCommissioning.TsOperation.TS_ZONE_BALANCING;
                nextClass = ActivityTSSender.class;
                break;
        }
        if (nextClass != null)
            openScreen(nextClass, commissioningData);
    }

    // called when activity starts
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tsbalance_zones);
        commissioningData = getIntent().getParcelableExtra("com.renrilin.advantage.COMMISSIONING_DATA");

        Button nextButton = findViewById(R.id.buttonNextZone);
        nextButton.setOnClickListener(this);
        Button previousButton = findViewById(R.id.buttonPreviousZone);
        previousButton.setOnClickListener(this);
        Button moreMinButton = findViewById(R.id.buttonMoreMin);
        moreMinButton.setOnClickListener(this);
        Button lessMinButton = findViewById(R.id.buttonLessMin);
        lessMinButton.setOnClickListener(this);
        Button moreMaxButton = findViewById(R.id.buttonMoreMax);
        moreMaxButton.setOnClickListener(this);
        Button lessMaxButton = findViewById(R.id.buttonLessMax);
        lessMaxButton.setOnClickListener(this);
        Button backButton = findViewById(R.id.buttonBack);
        backButton.setOnClickListener(this);
        doneButton = findViewById(R.id.buttonDoneNext);
        doneButton.setOnClickListener(this);
        zoneNameView = findViewById(R.id.tvZoneName);
        minDamperView = findViewById(R.id.tvMinDamper);
        maxDamperView = findViewById(R.id.tvMaxDamper);
        // Always starts at zone 1, which also resets the static zoneIndex left by any earlier
        // instance.
        showZone(1);
    }
}
