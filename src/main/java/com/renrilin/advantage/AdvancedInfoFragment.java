/*
 * Shows a diagnostics screen and returns the user to settings or the startup flow. onResume
 * records the activity and calls applyBackground. applyBackground then fills two text views and a
 * system icon from activity.statusData and activity.localSystem, while holding the lock on
 * statusData. The first text block gives platform and app details; network and connection flags
 * are added only off own hardware. The second block is filled only when localSystem.airconType is
 * non-empty. The back button calls loadColours, which chooses the next fragment.
 */
package com.renrilin.advantage;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrilin.advantage.zone10bw.R;

public class AdvancedInfoFragment extends BaseThemedFragment  implements
		View.OnClickListener {
	private ActivityMain activity;
	private View rootView;
	/**
	 * Sixteen icons; a 1-based systemIconIndex maps to index systemIconIndex - 1 in this array.
	 */
	private static final int[] systemIconIds = { R.drawable.id1,
			R.drawable.id2, R.drawable.id3, R.drawable.id4, R.drawable.id5,
			R.drawable.id6, R.drawable.id7, R.drawable.id8, R.drawable.id9,
			R.drawable.id10, R.drawable.id11, R.drawable.id12, R.drawable.id13,
			R.drawable.id14, R.drawable.id15, R.drawable.id16 };

	/**
	 * Reads activity, so it may only run after onResume has assigned activity.
	 */
	public void applyBackground() {

		synchronized (activity.statusData) {
			String warningTxt = "";
			warningTxt = "Android Version: " + Build.VERSION.RELEASE; 
			warningTxt += "\nDevice: " + Build.MODEL;

			String appVersion = "3.342";
			warningTxt +="\nApp Version: "+ appVersion;

			// Wifi, mobile and internet status are listed only when not running on own hardware.
			if (!HardwareCheck.isOnOwnHardware(getActivity())) {
				warningTxt += "\n\nWifi Connected: ";
				if (activity.onWifi) {
					warningTxt += "Yes";
				} else {
					warningTxt += "No";
				}
				warningTxt += "\nMobile Connected: ";
				if (activity.onMobile) {
					warningTxt += "Yes";
				} else {
					warningTxt += "No";
				}

				warningTxt += "\nInternet Found: ";
				if (VersionChecker.updateSucceeded) {
					warningTxt += "Yes";
				} else {
					warningTxt += "No";
				}
				warningTxt += "\nAircon Comms: ";
				if (VersionChecker.updateSucceeded) {
					warningTxt += "Yes";
				} else {
					warningTxt += "No";
				}
				warningTxt += "\nAircon Connected: ";

				if (!activity.localSystem.airconType.isEmpty()) {
					warningTxt += "Yes";
				} else {
					warningTxt += "No";
				}
			}

			TextView tvWarning = rootView.findViewById(R.id.txtWarningDesc);
			tvWarning.setText(warningTxt);
			warningTxt = "";
			// Without a known aircon type, the second text view is set to the empty string.
			if (!activity.localSystem.airconType.isEmpty()) {
				warningTxt += "Connection type: ";
				// Own hardware shows "TSP". An empty cableKey means a cable link, with the version
				// taken from localSystem. Otherwise the link is Internet or WiFi, with the version
				// taken from statusData.firmwareVersion.
				if (HardwareCheck.isOnOwnHardware(getActivity())) {
					warningTxt += "TSP";
				} else if (activity.localSystem.cableKey.length == 0) {
					warningTxt += "Cable";
					warningTxt += "\nAircon Version: "+activity.localSystem.version.toString();
				} else {
					if (activity.localSystem.viaInternet) {
						warningTxt += "Internet";
					} else {
						warningTxt += "WiFi";
					}
					warningTxt += "\nAircon Version: "+activity.statusData.firmwareVersion.toString();
				}
				warningTxt += "\nAircon CB Version: ";
				if (activity.statusData.salesDemo){
					warningTxt += "SALES DEMO";
				}
				else {
					warningTxt += activity.statusData.cbVersion;
				}
				if (!HardwareCheck.isOnOwnHardware(getActivity())) {
					warningTxt += "\nAircon IP: " + activity.localSystem.ipAddress;
					warningTxt += "\nAircon MAC: " + activity.localSystem.macAddress.toUpperCase();
				}

				warningTxt += "\nAircon name: " + activity.statusData.airconName;
				warningTxt += "\nAircon info: " + activity.statusData.myZoneId;
				warningTxt += "\nAircon type: " + activity.localSystem.airconType;
				warningTxt += "\nUnit Control Level: "+ activity.statusData.unitType;
				warningTxt += "\nAir-con Error Code: ";
				// An empty code and "0000" are both shown as None.
				if (activity.statusData.errorCode.isEmpty()
						|| activity.statusData.errorCode.equals("0000")) {
					warningTxt += "None";
				} else {
					warningTxt += activity.statusData.errorCode;
				}

			}

			TextView tvWarning2 = (TextView) rootView
					.findViewById(R.id.txtWarningDesc2);
			tvWarning2.setText(warningTxt);
			
			Integer iconPos;
			
			// In sales demo mode the second icon in the array is always shown, whatever
			// systemIconIndex holds.
			if (activity.statusData.salesDemo){
				iconPos = 1;
			}
			else{
				iconPos = activity.statusData.systemIconIndex - 1;
				
			}
			
			// Examples: systemIconIndex 0 gives -1 and hides the icon; 16 gives 15, the last icon;
			// 17 gives 16, which is out of range and also hidden.
			if ((iconPos < 0) || (iconPos >= systemIconIds.length)) {
				rootView.findViewById(R.id.ivSystemID).setVisibility(View.INVISIBLE);
			} else {
				
				ImageView ivSystemID = rootView.findViewById(R.id.ivSystemID);
				ivSystemID.setImageResource(systemIconIds[iconPos]);
				ivSystemID.setVisibility(View.VISIBLE);
			}
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {


		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_advanced_info, container,
					false);
			rootView.findViewById(R.id.imgBackBtn).setOnClickListener(this);
			rootView.findViewById(R.id.imgBackBtn).setSoundEffectsEnabled(true);
			// For this one package name, the llRfId row is removed from the layout.
			if(ActivityMain.packageName.equals("advantage.air.myair"))
			{
				rootView.findViewById(R.id.llRfId).setVisibility(View.GONE);
			}
		} else {
			// A cached root view must be detached from its old parent before it can be returned
			// again.
			if (rootView.getParent() != null) {
				((ViewGroup) rootView.getParent()).removeView(rootView);
			}
		}
		return rootView;

	}

	/**
	 * Despite its name, this navigates. A known serial number (non-null and not "0") leads to
	 * settings. Otherwise the loading fragment is shown and startupRunnable is posted to the
	 * activity's handler to restart startup.
	 */
	public void loadColours() {
		synchronized (activity.statusData) {
			if ((activity.statusData.serialNumber != null)
					&& !activity.statusData.serialNumber.equals("0")) {
				activity.scheduleFragment("FragmentSettings", 0);
			} else {
				activity.scheduleFragment("FragmentLoading", 0);
				ActivityMain.handler.post(activity.startupRunnable);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		activity = (ActivityMain) getActivity();
		applyBackground();

	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgBackBtn:
			loadColours();
			break;
		default:
			break;
		}
	}

}
