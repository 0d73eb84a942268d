/*
 * Collects a four-character activation code from the user and sends it to the aircon through
 * ApiRequests, then moves the activity on to another fragment. Entry happens in onResume, which
 * sets up the input and also clears the first schedule and the zone timer. Submission happens
 * through the save button or the keyboard's Done action, both of which call applyBackground. Every
 * read or write of activity.statusData is done while holding that object's lock. The value
 * activationStatus == 2 changes the flow: the back button is hidden and ignored, and a successful
 * submit goes to the status screen instead of settings.
 */
package com.renrilin.advantage;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.renrilin.advantage.zone10bw.R;

public class ActivationFragment extends BaseThemedFragment {
	/**
	 * Set in onResume, not in onCreateView, so the click handlers work only once the fragment has
	 * resumed.
	 */
	private ActivityMain activity;

	private RelativeLayout backLayout;

	private EditText codeInput;

	/**
	 * Cached across onCreateView calls so the same views, and the listeners bound to them, are
	 * reused.
	 */
	private View rootView;

	private final OnClickListener clickListener = new OnClickListener() {

		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.imgSaveBtn:
				applyBackground();
				break;
			case R.id.imgClearBtn:
				// Clearing only when text exists avoids firing text-change handling on an input
				// that is already empty.
				if (codeInput.length() > 0 && codeInput.getText() != null) {
					codeInput.setText("");
				}
				break;
			case R.id.imgBackBtn:
				// The back button does nothing when activationStatus is 2, so the user cannot
				// leave this screen without a valid code in that state.
				synchronized (activity.statusData) {
					if(activity.statusData.activationStatus < 2){
						activity.scheduleFragment("FragmentSettings", 0);
					}
				}
				
				break;
			}
		}

	};

	/**
	 * Submits the code only when it is exactly four characters long; the LengthFilter set in
	 * onResume already stops longer input.
	 */
	private void applyBackground() {
		Editable txt = codeInput.getText();

		if (txt == null) {
			return;
		}

		String val = txt.toString();

		synchronized (activity.statusData) {
			// For a short code such as "12": with activationStatus below 2 the user goes back to
			// settings, otherwise focus and the keyboard are restored so they can keep typing.
			if ((val == null) || (val.length() != 4)) {
				if ((activity.statusData.activationStatus < 2)) {
					activity.scheduleFragment("FragmentSettings", 0);
				} else {
					loadColours();
				}
				return;
			}
			ApiRequests.sendCommand(activity, "setSystemData", "activationCode="
					+ val + "&activationCodeStatus=0");

			// For the two product types named here, a second command also turns the aircon on.
			if ((activity.statusData.productType.equals("zone10e"))||(activity.statusData.productType.equals("Vams"))){
					ApiRequests.sendCommand(activity, "setSystemData", "airconOnOff=1");
			}

			// activationStatus is reset to 0 in both branches, so the fragment chosen here depends
			// only on its value before submission.
			if (activity.statusData.activationStatus == 2) {
				activity.statusData.activationStatus = 0;
				activity.scheduleFragment("FragmentStatus", 0);
			} else {
				activity.statusData.activationStatus = 0;
				activity.scheduleFragment("FragmentSettings", 0);
			}
		}
	}

	/**
	 * Focuses the code input and forces the soft keyboard open, using the activity's input method
	 * service.
	 */
	private void loadColours() {
		codeInput.requestFocus();
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(codeInput, InputMethodManager.SHOW_FORCED);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_activation, container, false);

			if (rootView != null) {

				codeInput = rootView.findViewById(R.id.editActivation);

				rootView.findViewById(R.id.imgClearBtn).setOnClickListener(
						clickListener);
				rootView.findViewById(R.id.imgSaveBtn).setOnClickListener(
						clickListener);

				backLayout = rootView.findViewById(R.id.backButtonLayout);
				rootView.findViewById(R.id.imgBackBtn).setOnClickListener(clickListener);
			}
		} else {
			// A cached view may still be attached to an earlier container; it must be detached
			// before it is returned, or adding it again would fail.
			if (rootView.getParent() != null) {
				((ViewGroup) rootView.getParent()).removeView(rootView);
			}
		}

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// This must come before loadColours, which uses activity to reach the input method
		// service.
		activity = (ActivityMain) getActivity();
		loadColours();

		codeInput.setText("");
		codeInput.setFocusable(true);
		codeInput.setFocusableInTouchMode(true);
		codeInput.setTypeface(Typeface.MONOSPACE);
		codeInput.requestFocus();
		// Caps input at four characters, which matches the exact length that applyBackground
		// requires.
		codeInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(4) });
		codeInput.setOnEditorActionListener(new OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					applyBackground();
				}
				// Returning false leaves the Done key's default handling in place after the
				// submit.
				return false;
			}
		});

		synchronized (activity.statusData ) {
			if(activity.statusData.activationStatus == 2){
				// In this state the back button is hidden, which matches the click handler
				// ignoring it.
				backLayout.setVisibility(View.INVISIBLE);
			}
		}
		// Reset the schedule data to zero
		String tempRequestData = "schedule=" + 1 + "&day=" + ""
			+ "&startHours=" + 0 + "&startMinutes=" + 0
			+ "&endHours=" + 0 + "&endMinutes=" + 0 + "&scheduleStatus=0"
			+ "&zoneStatus=0&zones=";
		synchronized (activity.statusData) {
			// Builds one '1' per zone after "zones=". For example, zoneCount 10 appends
			// "1111111111".
			for (int loop = 0; loop < activity.statusData.zoneCount; loop++) {
				tempRequestData += "1";
			}
		}
		ApiRequests.sendCommand(activity, "setScheduleData", tempRequestData);
		// Also reset the zone timer
		ApiRequests.sendCommand(activity, "setZoneTimer", "startTimeHours=0&startTimeMinutes=0&endTimeHours=0&endTimeMinutes=0&scheduleStatus=0");
	}
}
