/*
 * Lets the user switch each weekday on or off for the schedule held in the activity's
 * scheduleData, as the step between the set-time and set-zones screens. onCreateView inflates the
 * layout once and wires seven image buttons, each tagged with its day number 1 to 7, plus the back
 * and continue buttons. onResume paints each button and its ON/OFF label from activeDays, and
 * onClick flips one day in activeDays and repaints just that pair. Reads and writes of
 * scheduleData both hold its lock.
 */
package com.renrilin.advantage;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrilin.advantage.zone10bw.R;

public class ProgramDaysFragment extends BaseThemedFragment implements View.OnClickListener {		

	/**
	 * The two id arrays are read in step by position, Monday first, so index i of one must name
	 * the same day as index i of the other, and both must be the same length because the loop
	 * sizes dayLabels from dayImageIds.
	 */
	private static final int[] dayImageIds = new int[] {
		R.id.imgMon, R.id.imgTue, R.id.imgWed, R.id.imgThu, R.id.imgFri, R.id.imgSat, R.id.imgSun};
	private static final int[] dayLabelIds = new int[] {
		R.id.txtOnMon, R.id.txtOnTue, R.id.txtOnWed, R.id.txtOnThu, R.id.txtOnFri, R.id.txtOnSat, R.id.txtOnSun};
	private ClickEffectImageView[] dayImages;
	private TextView[] dayLabels;
	
	private View rootView;  
	private ActivityMain activity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		//avoid reinflation when alternating fragments
		if (rootView==null) {  
			rootView = inflater.inflate(R.layout.fragment_program_days, container, false);							

			if (rootView!=null) {

				dayImages = new ClickEffectImageView[dayImageIds.length];
				dayLabels = new TextView[dayImageIds.length];
				for (int i=0; i<dayImageIds.length; i++) {
					dayImages[i] = rootView.findViewById(dayImageIds[i]);
					dayLabels[i] = rootView.findViewById(dayLabelIds[i]);
					dayLabels[i].setVisibility(View.VISIBLE);
					// scheduleData.activeDays is indexed by day number 1-7, so it needs at least 8
					// entries. Index 0 is never read or written here.
					dayImages[i].setTag(i+1); //tag with day number, starting at 1
					dayImages[i].setOnClickListener(this);
				}

				rootView.findViewById(R.id.imgBackBtn).setOnClickListener(this);
				rootView.findViewById(R.id.btnContinue).setOnClickListener(this);								
			}
		} else {
			// A cached rootView may still be attached to the container from an earlier showing,
			// and Android will not add a view that already has a parent, so it is detached first.
			if (rootView.getParent() != null)
				((ViewGroup) rootView.getParent()).removeView(rootView);
		}

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();

		activity = (ActivityMain) getActivity();	

		synchronized (activity.scheduleData) {
			// Position i maps to day i+1, so Monday at 0 reads activeDays[1] and Sunday at 6 reads
			// activeDays[7].
			for (int i=0; i<7; i++) {
				if (activity.scheduleData.activeDays[i+1]) { //days start at 1
					dayImages[i].setImageResource(R.drawable.as_button_light_blue);
					dayLabels[i].setText(getString(R.string.onString));		
				} else {
					dayImages[i].setImageResource(R.drawable.as_button_dark_grey);
					dayLabels[i].setText(getString(R.string.offString));
				}
			}
		}
	}

	@Override
	public void onClick(View v) {							

		switch (v.getId()) {			
		case R.id.imgBackBtn:			
			ActivityMain.scheduleFragment("FragmentProgramSetTime", 0);
			break;
		case R.id.btnContinue:
			ActivityMain.scheduleFragment("FragmentProgramSetZones", 0);
			break;		
		case R.id.imgMon:
		case R.id.imgTue:
		case R.id.imgWed:
		case R.id.imgThu:
		case R.id.imgFri:
		case R.id.imgSat:
		case R.id.imgSun:
			Integer day = (Integer) v.getTag();
			// The range check guards both array indices: a Wednesday tag of 3 selects dayLabels[2]
			// and activeDays[3].
			if (day!=null && day>0 && day<8) {
				TextView dayLabel = dayLabels[day-1];
				synchronized (activity.scheduleData) {
					if (activity.scheduleData.activeDays[day]) { //days are tagged as starting at 1
						dayLabel.setText(getString(R.string.offString));		
						((ClickEffectImageView) v).setImageResource(R.drawable.as_button_dark_grey);
						activity.scheduleData.activeDays[day]=false;
					} else {						
						dayLabel.setText(getString(R.string.onString));		
						((ClickEffectImageView) v).setImageResource(R.drawable.as_button_light_blue);
						activity.scheduleData.activeDays[day]=true;
					}
				}
			}
			break;
		}
	}	
}
