/*
 * Settings screen fragment that builds its layout once and shows or hides rows depending on the
 * hardware and the package name. Each onResume reloads the beep preference and rebuilds the
 * warning text from the activity's status data, error code, logger warnings, dealer phone number
 * and clock. One click listener handles every button: brightness, colour cycling saved to
 * preferences, the beep toggle, navigation through ActivityMain.scheduleFragment, clearing remotes
 * and tech setup. Tech setup is a Runnable that reposts itself on the handler until the zone names
 * are ready, then opens the password activity. Colour and beep clicks use preferences and
 * audioManager, which are only set once onResume has run.
 */
package com.renrilin.advantage;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrilin.advantage.zone10bw.R;

/**
 * All clicks go through the single onClick below, which dispatches on view id; background,
 * textColour, backgroundColours, textColours and refreshColours are not declared here and come
 * from the inherited state.
 */
public class SettingsFragment extends BaseThemedFragment implements View.OnClickListener {

	/**
	 * Fetched in applyBackground, so the beep toggle depends on onResume having run first.
	 */
	private AudioManager audioManager;

	/**
	 * Cached across onCreateView calls so the layout is inflated and its listeners are wired only
	 * once per fragment instance.
	 */
	private View rootView;
	private ActivityMain activity;
	private RelativeLayout activationButton;
	private RelativeLayout filterWarningButton;
	private TextView warningDesc;
	private TextView beepStatus;
	/**
	 * Position of the current background in backgroundColours; recomputed by every applyBackground
	 * and advanced by the colour button.
	 */
	private int backgroundIndex;
	private int textColourIndex;
	/**
	 * Mirrors the SCREEN_BEEP preference, which defaults to true when never written.
	 */
	private boolean beepEnabled;
	/**
	 * The clear-remotes dialog, kept so the NO button, onPause and onDestroy can reach it;
	 * replaced on every press of that button.
	 */
	private AlertDialog dialog;
	/**
	 * Created lazily on the first run of commissioningTask and reused across its retries.
	 */
	private DataTSCommissioning commissioningData; 

	/**
	 * Null until onResume, and the colour buttons dereference it.
	 */
	private SharedPreferences preferences = null;
	/**
	 * Brightness in percent, 20 to 100 in steps of 20. applyBackground sets it back to 100 without
	 * touching the window, so after a resume the first minus press gives 80 whatever level was
	 * showing.
	 */
	private int brightness;
	/**
	 * Created with the fragment and used to post and retry commissioningTask.
	 */
	private final Handler handler = new Handler();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		activity = (ActivityMain) getActivity();

		// First call inflates and wires everything; later calls only reuse the cached view.
		if(rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_settings, container, false);
			if(rootView != null) {

				rootView.findViewById(R.id.imgActionButton).setOnClickListener(this);
				rootView.findViewById(R.id.imgWarningResetButton).setOnClickListener(this);

				rootView.findViewById(R.id.imgBackBtn).setOnClickListener(this);
				rootView.findViewById(R.id.imgBackBtn).setSoundEffectsEnabled(true);

				// beep toggle
				rootView.findViewById(R.id.imgBeepBtn).setOnClickListener(this);

				// changing backcolour
				rootView.findViewById(R.id.imgBackGroundColourButton).setOnClickListener(this);
				rootView.findViewById(R.id.imgBackGroundColourButton).setSoundEffectsEnabled(true);

				// changing text colour 
				rootView.findViewById(R.id.imgTextcolorBtn).setOnClickListener(this);
				rootView.findViewById(R.id.imgTextcolorBtn).setSoundEffectsEnabled(true);

				rootView.findViewById(R.id.imgRenameZoneBtn).setOnClickListener(this);
				rootView.findViewById(R.id.imgRenameZoneBtn).setSoundEffectsEnabled(true);
				
				rootView.findViewById(R.id.imgTechSetupBtn).setOnClickListener(this);
				rootView.findViewById(R.id.imgTechSetupBtn).setSoundEffectsEnabled(true);
				

				rootView.findViewById(R.id.imgClearRemoteBtn).setOnClickListener(this);
				rootView.findViewById(R.id.imgClearRemoteBtn).setSoundEffectsEnabled(true);

				rootView.findViewById(R.id.imgCloseAppButton).setOnClickListener(this);
				rootView.findViewById(R.id.imgCloseAppButton).setSoundEffectsEnabled(true);

				rootView.findViewById(R.id.layoutAdjustMinus).setOnClickListener(this);
				rootView.findViewById(R.id.layoutAdjustMinus).setSoundEffectsEnabled(true);

				rootView.findViewById(R.id.layoutAdjustPlus).setOnClickListener(this);
				rootView.findViewById(R.id.layoutAdjustPlus).setSoundEffectsEnabled(true);
				
				rootView.findViewById(R.id.imgRenameSystemBtn).setOnClickListener(this);

				beepStatus = rootView.findViewById(R.id.txtBeepStatus);

				filterWarningButton = rootView.findViewById(R.id.rlFilterWarningButton);
				activationButton =  rootView.findViewById(R.id.rlActivationButton);
				warningDesc =  rootView.findViewById(R.id.txtWarningDesc);
				
				rootView.findViewById(R.id.imgAdvancedInfoBtn).setOnClickListener(this);
				
				// On own hardware the clear-remote row is hidden, and legacy models also lose
				// close, brightness and beep while other models lose rename system. Elsewhere tech
				// setup, close, brightness and beep are hidden, plus clear remote for the myair3
				// package names.
				if(HardwareCheck.isOnOwnHardware(getActivity())) {
					// on own hardware, all OK except clear remote
					rootView.findViewById(R.id.rlClearRemoteButton).setVisibility(View.GONE);
					// legacy models do not show the own hardware features
					if(HardwareCheck.isLegacyModel()) {
						rootView.findViewById(R.id.rlCloseAppButton).setVisibility(View.GONE);
						rootView.findViewById(R.id.llScreenBrightness).setVisibility(View.GONE);
						rootView.findViewById(R.id.rlScreenBeep).setVisibility(View.GONE);
					} else {
						rootView.findViewById(R.id.rlRenameSystem).setVisibility(View.GONE);
					}
				} else { // not onOwnHardware
					rootView.findViewById(R.id.rlTechSetupButton).setVisibility(View.GONE);
					rootView.findViewById(R.id.rlCloseAppButton).setVisibility(View.GONE);
					rootView.findViewById(R.id.llScreenBrightness).setVisibility(View.GONE);
					rootView.findViewById(R.id.rlScreenBeep).setVisibility(View.GONE);
					// myair3 packages do not offer clearing remotes
					if(ActivityMain.packageName.contains("myair3") || ActivityMain.packageName.equals("advantage.air.myair")) {
						rootView.findViewById(R.id.rlClearRemoteButton).setVisibility(View.GONE);
					}
				}
				// Applies to every hardware case, so legacy never shows the close button.
				if(HardwareCheck.isLegacyModel()) {
					// hide settings option that is not useful for legacy app
					rootView.findViewById(R.id.rlCloseAppButton).setVisibility(View.GONE);
				}
				// Decided only at first inflation, because a reused view is not rewired.
				if(activity.statusData.activationToggleEnabled) {
					rootView.findViewById(R.id.txtWarningDesc).setOnClickListener(this);	
				}
			}
		} else {
			
			// A view can have only one parent, so the cached view is detached from its old
			// container before being returned; adding it again while attached would throw.
			if(rootView.getParent() != null) {
				((ViewGroup) rootView.getParent()).removeView(rootView);
			}

		}
		return rootView;
	}


	/**
	 * Despite its name this refreshes the whole screen state, not only colours.
	 */
	public void loadColours() {
		applyBackground();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Loaded here so the colour buttons have something to edit.
		preferences = activity.getSharedPreferences("com.renrilin.advantage", Context.MODE_PRIVATE);
		applyBackground();
	}

	/**
	 * Rebuilds beep text, colour indices, the warning text and button visibility from current
	 * data; called on resume and after clicks that change status.
	 */
	private void applyBackground() {
		brightness = 100;
		// Relies on getActivity() being non-null; only a null application context falls back to
		// beep on.
		Context context = getActivity().getApplicationContext();
		if(context != null) {
			beepEnabled = context.getSharedPreferences("com.renrilin.advantage", Context.MODE_PRIVATE).getBoolean("SCREEN_BEEP", true);
		} else {
			beepEnabled = true;
		}
		beepStatus.setText(getResources().getString(beepEnabled ? R.string.beeponString : R.string.beepoffString));
		audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);

		//background  
		backgroundIndex   = findBackgroundIndex(background);
		textColourIndex = findTextColourIndex(textColour);
		
		// Known codes AA1 to AA5 get their own text. Any other code gets the generic text with the
		// code appended, for example "AB7" produces the generic string followed by " AB7.\n".
		// "0000" is no error, as elsewhere in the app.
		String warning = "";
		if(!activity.statusData.errorCode.isEmpty() && !activity.statusData.errorCode.equals("0000")) {
			int errorCode;
			switch(activity.statusData.errorCode) {
			case "AA1": errorCode = 0;
			break;
			case "AA2": errorCode = 1;
			break;
			case "AA3": errorCode = 2; 
			break;
			case "AA4": errorCode = 3;
			break;
			case "AA5": errorCode = 4;
			break;
			default: errorCode = -1;
			break;
			}
			switch(errorCode) {
			case 0:
				warning += getString(R.string.unitErrorAA1String);
				break;
			case 1:
				warning += getString(R.string.unitErrorAA2String);
				break;
			case 2:
				warning += getString(R.string.unitErrorAA3String);
				break;
			case 3:
				warning += getString(R.string.unitErrorAA4String);
				break;
			case 4:
				warning += getString(R.string.unitErrorAA5String);
				break;
			default:
				warning += getResources().getString(R.string.unitErrorString) + " " + activity.statusData.errorCode + ".\n";
				break;
			}
		}
		
		// Logger warnings are appended as they are; no separator is added here.
		String log = DataLogger.getWarnings();
		if(!log.isEmpty()) {
			warning += log;
		} 
		
		
		
		// Only the first matching condition adds a line: sensor not configured, then zone warning,
		// then filter clean.
		if(activity.statusData.tempSensorNotConfigured) {
			
			warning += getResources().getString(R.string.tempSensorNotConfiguredString) + "\n";
			
		} else if(activity.hasZoneWarning()) {


			warning += getResources().getString(R.string.zoneWarningsActionString) + "\n";


		} else if(activity.statusData.filterCleanWarning) {
			
			warning += getResources().getString(R.string.cleanFilterActionString) + "\n";
			
		}

		// A 10-character number starting with "04" is split 4+3+3, any other 10-character number
		// 2+4+4, an 8-character one 4+4; other non-empty lengths are shown unchanged.
		String srnString = "";
		if(activity.statusData.dealerPhoneNumber.length() == 10) {
			if(activity.statusData.dealerPhoneNumber.substring(0,2).equals("04")) {
				srnString = activity.statusData.dealerPhoneNumber.substring(0,4) + " " + activity.statusData.dealerPhoneNumber.substring(4,7) + " " + activity.statusData.dealerPhoneNumber.substring(7,10);
			} else {
				srnString = activity.statusData.dealerPhoneNumber.substring(0,2) + " " + activity.statusData.dealerPhoneNumber.substring(2,6) + " " + activity.statusData.dealerPhoneNumber.substring(6,10);
			}
		} else if(activity.statusData.dealerPhoneNumber.length() == 8) {
			srnString = activity.statusData.dealerPhoneNumber.substring(0,4) + " " + activity.statusData.dealerPhoneNumber.substring(4,8);
		} else if(activity.statusData.dealerPhoneNumber.length() != 0) {
			srnString = activity.statusData.dealerPhoneNumber;
		}

		// Closing sentence: without a phone number it is the service text when nothing was
		// reported, otherwise the help text, then a full stop. With a number it is the service
		// text plus ":\n" and the number, or the dealer help text plus ": " and the number.
		if(activity.statusData.dealerPhoneNumber.length() == 0) {
			if(warning.length() == 0) {
				warning += getResources().getString(R.string.serviceActionString);
			} else {
				warning += getResources().getString(R.string.helpActionString);
			}
			warning += ".";

		} else if(warning.length() == 0) {
			warning += getResources().getString(R.string.serviceActionString) + ":\n" + srnString;
		} else {
			warning += getResources().getString(R.string.helpDealerActionString) + ": " + srnString;
		}
		
		// Extra diagnostics when preload is overridden; minutes below 10 get a leading zero, so
		// hour 9 and minute 5 print as "9:05".
		if(activity.isPreloadOverridden()) {
			DataClockData clock = activity.clockData;
			warning +="\nCentral Temp: " + activity.statusData.indoorTemp + "\u00B0C [Set: " + activity.statusData.desiredTemp + "\u00B0C]";
			String minutesStr;
			
			if(clock.minute < 10) {
				minutesStr = "0" + clock.minute.toString();
			} else {
				minutesStr = clock.minute.toString();
			}
			warning += "\nCB Time: " + clock.hour + ":" + minutesStr + " " + clock.day + "/" + clock.month + "/" + clock.year;
		} 
		
		warningDesc.setText(warning);

		// A filter warning shows the reset button and removes the activation button. Otherwise
		// activation is visible when status is above 0 and INVISIBLE, still taking its space, at 0
		// or below.
		if(activity.statusData.filterCleanWarning) {

			// filter clean warning set
			filterWarningButton.setVisibility(View.VISIBLE);
			activationButton.setVisibility(View.GONE);
			
		} else {
			if(activity.statusData.activationStatus > 0) {
				activationButton.setVisibility(View.VISIBLE);
			} else {
				activationButton.setVisibility(View.INVISIBLE);
			}
			filterWarningButton.setVisibility(View.GONE);
		}


	}

	/**
	 * Converts percent to the window's 0 to 1 fraction, for example 60 gives 0.6; only this
	 * activity's window changes.
	 */
	private void applyBrightness() {
		WindowManager.LayoutParams layout = activity.getWindow().getAttributes();
		layout.screenBrightness = brightness * 1F/100;
		activity.getWindow().setAttributes(layout);
	}

	/**
	 * Linear search returning the first match, or 0 when the colour is absent.
	 */
	private int findBackgroundIndex(String colour) {
		for(int i = 0; i < backgroundColours.length; i++) {
			if(backgroundColours[i].equals(colour)) {
				return i;
			}
		}

		return 0;
	}

	private int findTextColourIndex(String colour) {
		for(int i = 0; i < textColours.length; i++) {
			if(textColours[i].equals(colour)) {
				return i;
			}
		}

		return 0;
	}

	// Collects the system data for the tech setup wizard and opens it once the zone names are available
	private final Runnable commissioningTask = new Runnable() {

		// Copies system and zone data into commissioningData, then launches the wizard if the last
		// zone's name is present, otherwise reposts itself after 100 ms. It keeps retrying until
		// that name appears or onDestroy removes the callback.
		@Override
		public void run() {
			
			if(commissioningData  == null) {
				commissioningData = new DataTSCommissioning();
			}
			
			// Each source object's lock is held while its fields are copied.
			synchronized(activity.localSystem) {
				commissioningData.macAddress = activity.localSystem.macAddress;
				commissioningData.ipAddress = activity.localSystem.ipAddress;
				commissioningData.port = activity.localSystem.port;
				commissioningData.systemName = activity.localSystem.name;
				commissioningData.version = activity.localSystem.version;
				commissioningData.systemType = activity.localSystem.airconType;
			}
			synchronized(activity.statusData) {
				commissioningData.numZones = activity.statusData.zoneCount;
				
				commissioningData.activationState = activity.statusData.activationStatus;
				
				commissioningData.dealerPin = activity.statusData.accessPin;
				commissioningData.dealerPhone = activity.statusData.dealerPhoneNumber;
	    		commissioningData.dealerName = activity.statusData.dealerName;
	    		commissioningData.unitType = activity.statusData.unitType;
	    		commissioningData.unitControlTempZones = activity.statusData.myZoneId;
	    		commissioningData.numConstantZones = activity.statusData.constantZoneCount;
	    		commissioningData.systemIcon = activity.statusData.systemIconIndex;
	    		// Only slots 1 to 3 are filled here; slot 0 is left as it is.
	    		commissioningData.zoneSelections[1] = activity.statusData.firstZoneId;
	    		commissioningData.zoneSelections[2] = activity.statusData.secondZoneId;
	    		commissioningData.zoneSelections[3] = activity.statusData.thirdZoneId;
	    		commissioningData.activationToggleEnabled = activity.statusData.activationToggleEnabled;
	    		commissioningData.showAdvancedInfo  = activity.isPreloadOverridden(); 
	    		commissioningData.freshAirStatus = activity.statusData.freshAirStatus;
	    		commissioningData.zoneSensorSetup = activity.statusData.zoneSensorSetup;
			}
    		
			// Zones are numbered from 1, so the arrays are indexed 1 to 10.
			Integer zoneNum = 1;
			while(zoneNum <= commissioningData.numZones) {
				DataZoneData zoneData = activity.getZone(zoneNum);
				// A missing zone keeps whatever its slots held before, possibly null, which makes
				// the final check retry when it is the last zone.
				if(zoneData != null) { // zone is present

					commissioningData.zoneNames[zoneNum] = zoneData.name;
					commissioningData.zoneMinDamper[zoneNum] = zoneData.minDamper;
					commissioningData.zoneMaxDamper[zoneNum] = zoneData.maxDamper;
					
					commissioningData.zoneStatus[zoneNum] = "";
					// Only zones with mode 2 get a sensor status and RF strength; others keep an
					// empty status. Texts are joined with ", ", so a low battery zone with
					// detected motion and advanced info reads "<low battery>, <motion detected>,
					// 22 [set24]", with no space after "set".
					if(zoneData.mode == 2) {

						if(zoneData.lowBattery) {
							commissioningData.zoneStatus[zoneNum] = getResources().getString(R.string.tsLowBatteryWarning);
						} else if(zoneData.tempSensorClash) { // sensor error
							commissioningData.zoneStatus[zoneNum] = getResources().getString(R.string.tsSensorErrorLong);
						} else {
							commissioningData.zoneStatus[zoneNum] = getResources().getString(R.string.tsSensorOK);
						}
						
						commissioningData.zoneSensorInfo[zoneNum] = zoneData.rfStrength;
						
						if(zoneData.motionState == 1) {
							commissioningData.zoneStatus[zoneNum] += ", " + getResources().getString(R.string.zoneMotionDisabledString);
						} else if(zoneData.motionState == 20) {
							commissioningData.zoneStatus[zoneNum] += ", " + getResources().getString(R.string.zoneMotionDetectedString);
						} else if(zoneData.motionState == 21) {
							commissioningData.zoneStatus[zoneNum] += ", " + getResources().getString(R.string.zoneMotionStage1String);
						} else if(zoneData.motionState == 22) {
							commissioningData.zoneStatus[zoneNum] += ", " + getResources().getString(R.string.zoneMotionStage2String);
						}
						
						if(commissioningData.showAdvancedInfo) {
							commissioningData.zoneStatus[zoneNum] += ", " + zoneData.actualTemp + " [set" + zoneData.desiredTemp + "]";
						}
					}
				}
				zoneNum++;
			}
			// Slots after the configured zones up to 10 get placeholders; with 6 zones, slots 7 to
			// 10 become "ZONE 7" to "ZONE 10" with dampers 0 and 100.
			while(zoneNum <= 10) {
				commissioningData.zoneNames[zoneNum] = "ZONE " + zoneNum;
				commissioningData.zoneMinDamper[zoneNum] = 0;
				commissioningData.zoneMaxDamper[zoneNum] = 100;
				commissioningData.zoneStatus[zoneNum] = "";
				zoneNum++;
			}
			
			commissioningData.operation = DataTSCommissioning.TsOperation.TS_WIZARD;
			
			DataClockData clockData = activity.clockData;
    		// A clock year before 2014 is treated as unset and replaced by a fixed fallback time.
    		if(clockData.year >= 2014) { 
    			
    			commissioningData.year = clockData.year;
    			
    			commissioningData.month = clockData.month;
    			
    			commissioningData.day = clockData.day;
    			
    			commissioningData.hour = clockData.hour;
    			
    			commissioningData.minute = clockData.minute;
    			
	    		commissioningData.dayOfWeek = clockData.dayOfWeek;
    		} else {
    			commissioningData.year = 2014;
    			commissioningData.month = 10;
    			commissioningData.day = 1;
    			commissioningData.hour = 12;
    			commissioningData.minute = 30;
    			commissioningData.dayOfWeek = 3;
    		}
    		
    		
			
			// Readiness is judged only by the last configured zone's name.
			if(commissioningData.zoneNames[commissioningData.numZones] != null) {
				Intent intent = new Intent(getActivity().getBaseContext(), ActivityTSPassword.class);
				
				intent.putExtra("com.renrilin.advantage.COMMISSIONING_DATA", commissioningData);

				startActivity(intent);
				// Finishing the activity ends this fragment, and onDestroy then cancels any
				// pending retry.
				getActivity().finish();
				
			}
			else {
				handler.postDelayed(commissioningTask, 100);
			}
			
		}
		
	};

	/**
	 * Cases either act at once or set nextFragment, which is scheduled once at the end.
	 */
	@Override
	public void onClick(View v) {
		String nextFragment = "";
		switch(v.getId()) {

		case R.id.imgCloseAppButton:
			activity.finish();
			break;

		case R.id.layoutAdjustMinus:
			// Clamped, so presses go 100, 80, 60, 40, 20 and then stay at 20.
			brightness = Math.max(20, brightness - 20);
			applyBrightness();
			break;
		case R.id.layoutAdjustPlus:	
			brightness = Math.min(100, brightness + 20);
			applyBrightness();
			break;
		case R.id.imgBackGroundColourButton://handling background
			// Wraps from the last colour back to index 0; saved under "background" before
			// refreshColours reapplies the theme.
			backgroundIndex = (backgroundIndex + 1) % backgroundColours.length;
			SharedPreferences.Editor editor =  preferences.edit();
			editor.putString("background", backgroundColours[backgroundIndex]);
			editor.apply();
			refreshColours();
			break;
		case R.id.imgTextcolorBtn: //handling texcolour
			textColourIndex = (textColourIndex + 1) % textColours.length;
			editor = preferences.edit();
			editor.putString("textcolor", textColours[textColourIndex]);
			editor.apply();
			refreshColours();
			break;
		case R.id.imgBackBtn: //handling back
			ActivityMain.scheduleFragment("FragmentStatus", R.anim.slide_out_right);
			break;
		case R.id.imgTechSetupBtn:
			
			// Posted rather than run directly; the task then repeats through the handler until
			// ready.
			handler.post(commissioningTask);
			
			break;
		case R.id.imgAdvancedInfoBtn:
			nextFragment = "FragmentAdvanced";
			
			break;
		case R.id.imgRenameSystemBtn:
			nextFragment = "FragmentRenameSystem";
			
			break;
		case R.id.imgRenameZoneBtn:
			nextFragment = "FragmentRenameZones";
			break;
		case R.id.imgBeepBtn:

			// The on-screen state flips first. On means normal ringer mode and maximum ring volume
			// with a sound and the volume UI; off means vibrate with the volume untouched. The
			// preference write is skipped if there is no context.
			beepEnabled = !beepEnabled;
			beepStatus.setText(getResources().getString(beepEnabled ? R.string.beeponString : R.string.beepoffString));
			if(beepEnabled) {
				int amStreamMusicMaxVol = audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);

				audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
				audioManager.setStreamVolume(AudioManager.STREAM_RING, amStreamMusicMaxVol, AudioManager.FLAG_PLAY_SOUND | AudioManager.FLAG_SHOW_UI);
				
				Context context = getActivity().getApplicationContext();
				if(context == null) {
					break;
				} 
				SharedPreferences.Editor beepeditor = context.getSharedPreferences("com.renrilin.advantage", Context.MODE_PRIVATE).edit();
				beepeditor.putBoolean("SCREEN_BEEP", true); 
				beepeditor.apply();
			} else {
				
				audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
				
				Context context = getActivity().getApplicationContext();
				if(context == null) {
					break;
				} 
				SharedPreferences.Editor beepeditor = context.getSharedPreferences("com.renrilin.advantage", Context.MODE_PRIVATE).edit();
				beepeditor.putBoolean("SCREEN_BEEP", false); 
				beepeditor.apply();
			}

			break;
		case R.id.imgClearRemoteBtn:

			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(activity.getString(R.string.clearRemotesTitleString));
			builder.setMessage(activity.getString(R.string.clearRemotesMessageString));
			builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

					// Clears the remote pairings, shows the loading screen and reruns the
					// activity's startup.
					RemoteSystemScanner.clearRemotePairs();
					ActivityMain.scheduleFragment("FragmentLoading", 0);
					ActivityMain.handler.post(activity.startupRunnable);
				}

			});
			builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					// Hides rather than dismisses; the dialog is released in onDestroy.
					SettingsFragment.this.dialog.hide();
				}
			});
			// A custom title gives control over its size, padding and white colour.
			TextView messageTitle=new TextView(getActivity());
			messageTitle.setText(activity.getString(R.string.clearRemotesTitleString));
			messageTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.zone_button_main_text));
			int padding = getResources().getDimensionPixelOffset(R.dimen.zone_button_padding_horizontal);

			messageTitle.setPadding(padding, padding, 0, padding);
			messageTitle.setTextColor(getResources().getColor(R.color.white));    
			builder.setCustomTitle(messageTitle);

			dialog = builder.create();
			// The message view and buttons are looked up after show(), because an AlertDialog
			// creates its content only when shown and getButton returns null before that.
			dialog.show();
			android.view.WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();

			TextView messageText= dialog.findViewById(android.R.id.message);
			messageText.setPadding(padding, padding, 0, padding);
			messageText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.zone_button_warn_text));
			Button btnPositive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
			btnPositive.setPadding(0, padding, 0, padding);
			btnPositive.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.zone_button_main_text));
			Button btnNeg = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
			btnNeg.setPadding(0, padding, 0, padding);
			btnNeg.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.zone_button_main_text));


			break;

		case R.id.imgActionButton:
			// Matches the activation button, which is only visible when status is above 0.
			if(activity.statusData.activationStatus > 0) {
				nextFragment = "FragmentActivation";
			}

			break;

		case R.id.imgWarningResetButton:
			if(activity.statusData.filterCleanWarning) {
				// dismiss warning function
				ApiRequests.sendCommand(activity, "setSystemData", "filterCleanWarning=0");
				activity.statusData.filterCleanWarning = false;
				applyBackground();
			}
			break;
		case R.id.txtWarningDesc:
			// Toggles activation locally, 0 becomes 1 and any other value becomes 0, clearing the
			// filter warning each time; no command is sent.
			if(activity.statusData.activationToggleEnabled) {
				if(activity.statusData.activationStatus == 0) {
					activity.statusData.activationStatus = 1;
					activity.statusData.filterCleanWarning = false;
					applyBackground();
				} else {
					activity.statusData.filterCleanWarning = false;
					activity.statusData.activationStatus = 0;
					applyBackground();
				}
			}
			break;

		default:
			break;
		}
		// An empty name means stay on this screen.
		if(nextFragment.length() > 0) {
			ActivityMain.scheduleFragment(nextFragment, 0);
		}
	}
	
	@Override
	public void onPause() {
		// The dialog is hidden so it does not stay over another screen, but the object is kept for
		// reuse.
		super.onPause();
		if(dialog != null) {
			dialog.hide();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A tech setup still waiting for the zone names ends with the screen, and the hidden
		// dialog's window is released.
		handler.removeCallbacks(commissioningTask);
		if(dialog != null) {
			dialog.dismiss();
		}
	}

}
