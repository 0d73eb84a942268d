/*
 * Drives the main status screen. It reads the activity's shared status data, clock and zone timer,
 * and renders the power, mode, fan, temperature, fresh-air, warning and timer rows. Taps become
 * either commands sent through ApiRequests.sendCommand or fragment switches through
 * ActivityMain.scheduleFragment. onCreateView must run first, since it binds every view field the
 * update methods use. onResume then redraws the timers and every status view through loadColours
 * and starts a self-reposting logo task, which onPause cancels. Timer taps go through
 * applyZoneTimer or clearZoneTimer, which send the new schedule, store it back in the activity and
 * redraw the rows with updateTimers; most reads and writes of statusData hold its lock.
 */
package com.renrilin.advantage;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrilin.advantage.zone10bw.R;

import java.util.Calendar;

/**
 * The fragment is the single click listener for every interactive view it binds, and onClick
 * dispatches on the view id.
 */
public class StatusFragment extends BaseThemedFragment implements View.OnClickListener  {
	
	/**
	 * Cached after the first inflate so that later onCreateView calls reuse the same tree; null
	 * means the views are not bound yet.
	 */
	private View rootView = null;
	private ImageView powerButton;
	private ImageView logoImageOne;
	private ImageView logoImageTwo;
	
	private LinearLayout chucklesLayout;
	private LinearLayout textLargeLayout;
	private LinearLayout textSmallLayout;
	private LinearLayout freshAirLayout;
	private LinearLayout statusLayout;
	private LinearLayout sleepTimerLayout;
	private LinearLayout airConButton;
	
	private TextView onOffText;
	private TextView unitModeText;
	private TextView temperatureText;
	private TextView fanSpeedText;
	
	/**
	 * Compact counterparts of the four texts above, written when the chuckles or fresh-air layout
	 * is visible.
	 */
	private TextView chucklesOnOffText;
	private TextView chucklesUnitModeText;
	private TextView chucklesTemperatureText;
	private TextView chucklesFanModeText;
	
	private TextView settingsWarningsText;
	private TextView settingsDetailsText;
	
	/**
	 * Milliseconds passed to Handler.postDelayed, so the logo swaps every 10 seconds.
	 */
	private final static Integer refreshDelay = 10000;
	/**
	 * Records which logo the swap task showed last; LogoSwapTask.run flips it.
	 */
	private boolean showingDealerLogo;
	private ActivityMain mainActivity;
	/**
	 * The current logo task; onResume replaces it and onPause removes its pending post.
	 */
	private LogoSwapTask refreshTask;
	
	private LinearLayout onTimerLayout;
	private LinearLayout offTimerLayout;
	private LinearLayout clearTimerLayout;
	
	/**
	 * Reused display state for the on-timer and off-timer rows; updateTimers overwrites their
	 * enabled, showDefault, description and chained fields before updateTimerRow renders them.
	 */
	private final TimerRowState onTimerState = new TimerRowState(1,false,"",false, true);
	private final TimerRowState offTimerState = new TimerRowState(2,true,"",false, true);
	
	/**
	 * Fragment constructor.
	 */
	public StatusFragment() {
		// Starting false makes the first LogoSwapTask run show the dealer logo.
		showingDealerLogo = false;
	}
	
	/**
	 * Toggles the fresh air state and sends it to the system.
	 */
	private void toggleFreshAir() {
		// Only statuses 1 and 2 flip; any other value, such as 0, is left as it is and still sent.
		// Status 2 shows the On button and status 1 the Off button, the same mapping
		// updateFreshAirButtons uses.
		synchronized(mainActivity.statusData) {
			if (mainActivity.statusData.freshAirStatus == 1) {
				mainActivity.statusData.freshAirStatus = 2;
				rootView.findViewById(R.id.btnFreshAirOn).setVisibility(View.VISIBLE);
				rootView.findViewById(R.id.btnFreshAirOff).setVisibility(View.GONE);
			}
			else if (mainActivity.statusData.freshAirStatus == 2) {
				mainActivity.statusData.freshAirStatus = 1;
				rootView.findViewById(R.id.btnFreshAirOff).setVisibility(View.VISIBLE);
				rootView.findViewById(R.id.btnFreshAirOn).setVisibility(View.GONE);
			}
		}	
		// The command carries the value just written, so a status of 1 is sent as FAstatus=2.
		String requestString = "setSystemData";
		String params = "FAstatus=" + mainActivity.statusData.freshAirStatus;
		ApiRequests.sendCommand(mainActivity, requestString, params);
	}
	
	/**
	 * Update fresh air buttons.
	 */
	private void updateFreshAirButtons(Integer mode) {
		// Mode 0 hides both fresh-air buttons; values other than 0, 1 and 2 leave the buttons as
		// they were.
		if (mode == 0) {
			rootView.findViewById(R.id.btnFreshAirOff).setVisibility(View.GONE);
			rootView.findViewById(R.id.btnFreshAirOn).setVisibility(View.GONE);
		}
		else if (mode == 1) {
			rootView.findViewById(R.id.btnFreshAirOff).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.btnFreshAirOn).setVisibility(View.GONE);
		}
		else if (mode == 2) {
			rootView.findViewById(R.id.btnFreshAirOn).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.btnFreshAirOff).setVisibility(View.GONE);
		}
	}
	
	/**
	 * Update on/off setting.
	 */	
	private void updateSetting(Boolean setting) {
		
		String onOffString = "Off";
		
		if (setting) onOffString = "On";	
		
		chucklesOnOffText.setText(onOffString);
		onOffText.setText(onOffString);
		
		// The drawable is looked up with no theme, and the same flag that chose the text picks the
		// on or off image.
		Drawable on; 
		if (setting) on = ResourcesCompat.getDrawable(getResources(), R.drawable.img_button_power_on, null);
		else on = ResourcesCompat.getDrawable(getResources(), R.drawable.img_button_power_off, null);
		
		powerButton.setImageDrawable(on);
	}
	
	/**
	 * Update set temperature.
	 */
	public void updateTemperature(float temp) {
		
		// When a zone is active, zone labels replace the set temperature, and desiredTemp is
		// neither clamped nor stored.
		if (ApiRequests.isZoneActive(mainActivity)) {		
			chucklesTemperatureText.setText(getResources().getString(R.string.myZoneShortString));
			temperatureText.setText(getResources().getString(R.string.setToMyZoneString));
		}
		else {
			// Clamps into [minTemp, maxTemp] and writes the result back to the shared status, so
			// later redraws show the clamped value; for example 35 with maxTemp 30 stores and
			// shows 30.
			synchronized(mainActivity.statusData) {
				if (temp < mainActivity.statusData.minTemp) temp = mainActivity.statusData.minTemp;
				if (temp > mainActivity.statusData.maxTemp) temp = mainActivity.statusData.maxTemp;
				mainActivity.statusData.desiredTemp = temp;
			}	
			// The compact text always truncates to an int, so 22.5 shows as 22.
			chucklesTemperatureText.setText(String.valueOf((int)temp) + getResources().getString(R.string.setToTempUnitsString));
			// For one package name the long text shows the full float (22.5); all other package
			// names truncate it (22).
			if (ActivityMain.packageName.equals("advantage.air.myair")) {
				temperatureText.setText(getResources().getString(R.string.setToTempString) + String.valueOf(temp) + getResources().getString(R.string.setToTempUnitsString));
			}
			else {
				temperatureText.setText(getResources().getString(R.string.setToTempString) + String.valueOf((int)temp) + getResources().getString(R.string.setToTempUnitsString));
			}
		}
	}

	/**
	 * Update current unit mode.
	 */	
	private void updateUnitMode(int mode) {
		
		String stringMode = "";
		
		// Modes 1 to 5 map to string resources; any other value returns early and leaves the
		// previous mode text on screen.
		switch (mode) {
		
			case 1:
			   stringMode = getResources().getString(R.string.coolingModeString);
			   break;
			   
			case 2:
				stringMode = getResources().getString(R.string.heatingModeString);
		 		break;
		 		
			case 3:
				stringMode = getResources().getString(R.string.fanOnlyModeString);
		 		break;
		 		
			case 4:
				stringMode = getResources().getString(R.string.autoFanModeString);
		 		break;
		 		
			case 5:
				stringMode = getResources().getString(R.string.dryingFanModeString);
		 		break;

	    	default:
	    		return;
		 }
		
		TextView textView = unitModeText;
		// use the compact text when chuckles or fresh air mode is shown
		if (chucklesLayout.getVisibility() == View.VISIBLE || freshAirLayout.getVisibility() == View.VISIBLE) textView = chucklesUnitModeText;
		
		textView.setText(stringMode);	
	}
	
	/**
	 * Update fan speed.
	 */
	private void updateFanSpeed(int fanSpeed) {
		
		String stringSpeed = "";
			
		// Speeds 1 to 4 map to strings; any other value leaves the short text empty, and the long
		// text becomes a space plus the suffix.
		switch (fanSpeed) {
		
			case 1:
				   stringSpeed = getResources().getString(R.string.lowFanSpeedString);
				   break;
				   
			case 2:
			   	   stringSpeed = getResources().getString(R.string.mediumFanSpeedString);
				   break;
			   
			case 3:
			       stringSpeed = getResources().getString(R.string.highFanSpeedString);
				   break;

			case 4:
				   stringSpeed = getResources().getString(R.string.autoFanSpeedString);
				   break;
		     }
		
		chucklesFanModeText.setText(stringSpeed);
		
		// The long text is the short name, a space and the suffix resource.
		stringSpeed += " " + getResources().getString(R.string.fanSpeedLongString);
			
		fanSpeedText.setText(stringSpeed);
	}

	/**
	 * Changes layout depending on mode 
	 */
	private void updateLayoutForMode(boolean chuckles, Integer mode) {
		
		// The params object is edited in place and set back at the end, so the weight change
		// triggers a new layout pass.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)statusLayout.getLayoutParams();

		// Chuckles on, or any nonzero fresh-air mode, switches to the compact text block with
		// weight 2.7; otherwise the large block is shown with weight 3.7 and both extra layouts
		// are hidden.
		if (chuckles || (mode != 0)) {		
			textLargeLayout.setVisibility(View.GONE);
			textSmallLayout.setVisibility(View.VISIBLE);
			params.weight = (float) 2.7;
			DisplayMetrics displaymetrics = new DisplayMetrics();
			mainActivity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
			// smaller text on small screens
			if (displaymetrics.heightPixels <= 320 || displaymetrics.widthPixels <= 240) {
				chucklesOnOffText.setTextSize(16);
				chucklesFanModeText.setTextSize(16);
				chucklesTemperatureText.setTextSize(16);
				chucklesUnitModeText.setTextSize(16);
			}
			
			// With chuckles on, only the chuckles layout is made visible here, and freshAirLayout
			// keeps its current visibility.
			if (chuckles) {
				chucklesLayout.setVisibility(View.VISIBLE);
			}
			else if (mode == 0) {
				freshAirLayout.setVisibility(View.GONE);
			}
			else {
				freshAirLayout.setVisibility(View.VISIBLE);
			}
		}
		else {
			chucklesLayout.setVisibility(View.GONE);
			freshAirLayout.setVisibility(View.GONE);
			textLargeLayout.setVisibility(View.VISIBLE);
			textSmallLayout.setVisibility(View.GONE);
			params.weight = (float) 3.7;
		}
		statusLayout.setLayoutParams(params);
	}
	
	/**
	 * Shows or hides buttons depending on the control type
	 */
	private void updateAirConStatus(int status) {
		
		// Control type 0 hides the power button, the sleep timer and air-con navigation. Type 1
		// shows the power button and, except for one product type, the sleep timer. Any other
		// value shows all three plus the status label.
		if (status == 0) {
			powerButton.setVisibility(View.GONE);
			sleepTimerLayout.setVisibility(View.GONE);
			airConButton.setVisibility(View.GONE);
		}
		else if(status == 1){
			if ("zone10".equals(mainActivity.statusData.productType)) {
				sleepTimerLayout.setVisibility(View.GONE);
			}
			else {
				sleepTimerLayout.setVisibility(View.VISIBLE);
			}
			powerButton.setVisibility(View.VISIBLE);
			airConButton.setVisibility(View.GONE);
		}
		else {
			rootView.findViewById(R.id.txtAirConStatus).setVisibility(View.VISIBLE);
			powerButton.setVisibility(View.VISIBLE);
			sleepTimerLayout.setVisibility(View.VISIBLE);
			airConButton.setVisibility(View.VISIBLE);
		}
		// INVISIBLE rather than GONE keeps the programs button's space in the layout.
		if (HardwareCheck.isVamsModel()) {
			View button = rootView.findViewById(R.id.btnPrograms);
			button.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * loadColours calls this on each refresh, so the panel switches as soon as a warning appears
	 * or the logged entries clear.
	 */
	public void applyBackground() {

		// The settings panel appears only with no system warning, no zone warning and no logged
		// entries. Otherwise the warning panel is shown.
		if (!mainActivity.hasSystemWarning() && !mainActivity.hasZoneWarning() && DataLogger.getEntries().isEmpty()) {

			rootView.findViewById(R.id.layoutSetting).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.layoutWarning).setVisibility(View.GONE);
			settingsWarningsText.setText(getResources().getString(R.string.settingsString));
			// The detail text depends on the hardware: off own hardware or on a legacy model it
			// uses the no-brightness string, isVamsModel gets a fixed literal, and any other case
			// gets the full string.
			if (!HardwareCheck.isOnOwnHardware(getActivity())) {
				settingsDetailsText.setText(getResources().getString(R.string.settingsdescStringnoBrightness));
			}
			else if (HardwareCheck.isVamsModel()) {
				settingsDetailsText.setText("Change screen brightness, rename zones");
			}
			else if (HardwareCheck.isLegacyModel()) {
				settingsDetailsText.setText(getResources().getString(R.string.settingsdescStringnoBrightness));
			}
			else {
				settingsDetailsText.setText(getResources().getString(R.string.settingsdescString));
			}		
		}
		else {

			rootView.findViewById(R.id.layoutWarning).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.layoutSetting).setVisibility(View.GONE);
			settingsWarningsText.setText(getResources().getString(R.string.warningString));
			settingsDetailsText.setText(getResources().getString(R.string.warningdescString));
		}
	}
	
	/**
	 * Pushes every status field to the views inside one locked block, so they reflect a single
	 * snapshot. The layout mode is set first because updateUnitMode picks its target text from the
	 * visibility of chucklesLayout and freshAirLayout.
	 */
	public void loadColours() {
		
		synchronized(mainActivity.statusData) {
			// Only package names containing this marker switch between the compact and large
			// layouts.
			if (ActivityMain.packageName.contains("myair4"))
				updateLayoutForMode(mainActivity.statusData.chucklesStatus, mainActivity.statusData.freshAirStatus);		
			updateSetting(mainActivity.statusData.enabled);
			updateUnitMode(mainActivity.statusData.acMode);		
			updateFanSpeed(mainActivity.statusData.fanSpeed);
			updateTemperature((float) mainActivity.statusData.desiredTemp);
			applyBackground();
			updateFreshAirButtons(mainActivity.statusData.freshAirStatus);
			updateAirConStatus(mainActivity.statusData.getControlType());
		}
				
        // invalidate requests a redraw of both text blocks after their contents changed.
        textLargeLayout.invalidate();
        textSmallLayout.invalidate();
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	
        // Inflate the layout for this fragment
    	
    	mainActivity = (ActivityMain) getActivity();
    	
    	// A non-null cached tree means view binding and listener setup already ran.
    	if (rootView == null) {
	        rootView = inflater.inflate(R.layout.fragment_status, container, false);
	        
	        if (rootView != null) {
	        	powerButton = rootView.findViewById(R.id.imgPowerBtn);
	        	powerButton.setOnClickListener(this);
	        	
	        	logoImageOne = rootView.findViewById(R.id.imgLogo1);
	        	
	        	logoImageTwo = rootView.findViewById(R.id.imgLogo2);
	        	
	        	// For control types other than 0 and 1, the first logo slot is removed, and
	        	// LogoSwapTask then draws into logoImageTwo instead.
	        	if (mainActivity.statusData.getControlType() != 0 && mainActivity.statusData.getControlType() != 1) {
	        		logoImageOne.setVisibility(View.GONE);
	        	}
	        	
	        	onOffText = rootView.findViewById(R.id.asOnOff);
	        	temperatureText = rootView.findViewById(R.id.asTemperature);
	        	fanSpeedText = rootView.findViewById(R.id.asFanSpeed);
	        	unitModeText = rootView.findViewById(R.id.asUnitMode);
	        	
	        	chucklesOnOffText = rootView.findViewById(R.id.chucklesModeUnitOnOff);
	        	chucklesUnitModeText = rootView.findViewById(R.id.chucklesModeUnitMode);
	        	chucklesTemperatureText = rootView.findViewById(R.id.chucklesModeTemperature);
	        	chucklesFanModeText = rootView.findViewById(R.id.chucklesModeFanMode);
	        	
	        	statusLayout = rootView.findViewById(R.id.layoutStatus);
	        	synchronized(mainActivity.statusData) {
		        	// The fan speed text is hidden entirely when fan control is off; control type
		        	// 1 hides the three detail texts with INVISIBLE so their space stays.
		        	if (!mainActivity.statusData.showFanSpeedControl) fanSpeedText.setVisibility(View.GONE);
		        	
		        	if (mainActivity.statusData.getControlType() == 1) {
		        		temperatureText.setVisibility(View.INVISIBLE);
		        		fanSpeedText.setVisibility(View.INVISIBLE);
		        		unitModeText.setVisibility(View.INVISIBLE);
		        	}
		        	
		        	// In sales demo the status block becomes clickable, and onClick's layoutStatus
		        	// case then toggles the fresh-air status.
		        	if (mainActivity.statusData.salesDemo) {
		        		statusLayout.setOnClickListener(this);
		        	}
	        	}
	        	chucklesLayout = rootView.findViewById(R.id.layoutChuckles);
	        	chucklesLayout.setVisibility(View.GONE);
	        	
	        	textLargeLayout = rootView.findViewById(R.id.layoutTextLarge);
	        	textSmallLayout = rootView.findViewById(R.id.layoutTextSmall);
	        	
	        	freshAirLayout = rootView.findViewById(R.id.layoutFreshAir);
	        	
	        	sleepTimerLayout = rootView.findViewById(R.id.layoutSleepTimer);
	        	
	        	airConButton = rootView.findViewById(R.id.btnAirCon);
	        	
	    		rootView.findViewById(R.id.btnAirCon).setOnClickListener(this);
		        rootView.findViewById(R.id.btnZones).setOnClickListener(this);
		        rootView.findViewById(R.id.buttonWarning).setOnClickListener(this);
		        rootView.findViewById(R.id.btnSettings).setOnClickListener(this);
		        rootView.findViewById(R.id.btnPrograms).setOnClickListener(this);
		        rootView.findViewById(R.id.btnChuckles).setOnClickListener(this);
		        
		        rootView.findViewById(R.id.btnFreshAirOn).setOnClickListener(this);
		        rootView.findViewById(R.id.btnFreshAirOff).setOnClickListener(this);
		        
	        	settingsWarningsText = rootView.findViewById(R.id.tvSettingsWarnings);
	        	settingsDetailsText = rootView.findViewById(R.id.tvSettingsWarningsDetails);
		        
		        onTimerLayout = rootView.findViewById(R.id.layoutOnTimer);
		        offTimerLayout = rootView.findViewById(R.id.layoutOffTimer);
		        
		        // Initial timer rows: the on-timer row is shown and the off-timer row and divider
		        // are hidden; updateTimers later picks the visible row from the unit's on/off
		        // flag.
		        offTimerLayout.setVisibility(View.GONE);
		        
		        clearTimerLayout = rootView.findViewById(R.id.layoutClearTimer);
		        
		        rootView.findViewById(R.id.layoutTimerDivider).setVisibility(View.GONE);
		        
		        onTimerLayout.setVisibility(View.VISIBLE);

		        onTimerLayout.setOnClickListener(this);
		        offTimerLayout.setOnClickListener(this);
		        clearTimerLayout.setOnClickListener(this);
	        	
	        	rootView.findViewById(R.id.layoutSetting).setOnClickListener(this);
	        	rootView.findViewById(R.id.layoutWarning).setOnClickListener(this);
	        }
        	
        	// resetTempSensorCount runs only on the first inflate.
        	mainActivity = (ActivityMain) getActivity();
        	mainActivity.resetTempSensorCount();
    	}
    	else {
    		// An Android view can have only one parent, so the cached tree is detached from its
    		// old container before it is returned for reattachment.
    		if (rootView.getParent() != null)
    			((ViewGroup)rootView.getParent()).removeView(rootView);
    	}
  	
        return rootView;
    }
    
    /**
     * Update the on and off text fields depending on current on and off timers
     */  
	public void updateTimers(boolean forceEnabledState) {
		
        // Zone Timer can be either on, off, or both timers active
		DataZoneTimerData zoneTimer = mainActivity.getZoneTimer();
		
		onTimerState.showDefault = forceEnabledState;
		offTimerState.showDefault = forceEnabledState;
		
		onTimerState.enabled = false;
		offTimerState.enabled = false;
		
		synchronized(mainActivity.statusData) {
			// Only one row is visible: the on-timer row when the unit is off, the off-timer row
			// when it is on.
			if (!mainActivity.statusData.enabled) {
				onTimerState.enabled = true;
				offTimerState.enabled = false;
				onTimerLayout.setVisibility(View.VISIBLE);
				offTimerLayout.setVisibility(View.GONE);	
			}
			else {
				onTimerState.enabled = false;
				offTimerState.enabled = true;
				onTimerLayout.setVisibility(View.GONE);
				offTimerLayout.setVisibility(View.VISIBLE);
			}
		}
		// Status 0 is the disabled schedule that clearZoneTimer sends; isOnTimerActive accepts 1
		// and 3, and isOffTimerActive accepts 2 and 3.
		if (zoneTimer.scheduleStatus == 0) {
			onTimerState.description = "";
			offTimerState.description = "";
			offTimerState.chained = false;
		}
		
		// Descriptions are time-until strings from formatTimeRemaining; for example, a start of
		// 07:30 is passed as 450 minutes.
		if (isOnTimerActive(zoneTimer)) {
			// format timer to readable string
			Integer onTime = zoneTimer.startHours * 60 + zoneTimer.startMinutes;
			onTimerState.enabled = true;
			onTimerState.description = formatTimeRemaining(onTime);
		} else {
			onTimerState.description = "";
			offTimerState.chained = false;
		}
				
		if (isOffTimerActive(zoneTimer)) {
			Integer offTime = zoneTimer.endHours * 60 + zoneTimer.endMinutes;
			offTimerState.description = formatTimeRemaining(offTime);
		}
		else {
			offTimerState.description = "";
		}
		
		// An empty off description clears chaining. With both timers set (status 3), the off time
		// is shown as the schedule length counted from now, and the row gets the "then" prefix.
		if (offTimerState.description.equals("")) {
			offTimerState.chained = false;
		}
		else if (zoneTimer.scheduleStatus == 3) {
			Integer hours;
			Integer minutes;
			Integer currentTime = 0;
			Integer offTime = 0;
			
	  		// The clock source is the device calendar for some package names; otherwise it is the
	  		// system clock data held by the activity.
	  		if(ActivityMain.packageName.contains("myair3") || ActivityMain.packageName.equals("advantage.air.myair")) {
	      		Calendar c = Calendar.getInstance();
	      		hours = c.get(Calendar.HOUR_OF_DAY);
	      		minutes = c.get(Calendar.MINUTE);
	      	}
	      	else {
	      		DataClockData clock = mainActivity.clockData;
	      		hours = clock.hour;
	      		minutes = clock.minute;
	      	}

			// Example: start 10:00, end 12:00 and now 14:00 give onOffTime 120 and offTime 960,
			// which formatTimeRemaining turns back into 120 minutes, shown as "2 hours".
			currentTime = hours*60 + minutes;
			
			offTimerState.chained = true;
			
			Integer onOffTime = (zoneTimer.endHours * 60 + zoneTimer.endMinutes) - (zoneTimer.startHours * 60 + zoneTimer.startMinutes);
			offTime = onOffTime + currentTime;
			offTimerState.description = formatTimeRemaining(offTime);
		}
		
		// display the timers as required
		updateTimerRow(onTimerLayout, onTimerState);
		updateTimerRow(offTimerLayout, offTimerState);

		// Clear can be tapped only when some schedule exists.
		if (zoneTimer.scheduleStatus == 0) {
			clearTimerLayout.setEnabled(false);
		} else {
			clearTimerLayout.setEnabled(true);
		}
		
	}
	
	/**
	 * Renders one row from its state. The title and value TextViews are found by tag strings, and
	 * a row missing either one gets only its enabled flag updated.
	 */
	private void updateTimerRow(LinearLayout layout, TimerRowState state) {
		
		layout.setEnabled(state.enabled);

		TextView titleText = (TextView)layout.findViewWithTag(getResources().getString(R.string.tagtimertitleString));
		TextView valueText = (TextView)layout.findViewWithTag(getResources().getString(R.string.tagtimervalueString));
		if (titleText == null || valueText == null) return;
		
		String firstLine = "";
		String secondLine = "";
		
    	// A disabled row gets the disable colour on both texts; an enabled row gets black.
    	if (!state.enabled) {
    		titleText.setTextColor(getResources().getColor(R.color.text_factor_disable_color));
    		valueText.setTextColor(getResources().getColor(R.color.text_factor_disable_color));
    	}
    	else {
    		titleText.setTextColor(getResources().getColor(R.color.black));
    		valueText.setTextColor(getResources().getColor(R.color.black));
    	}
		
		// default state shows the plain timer title
		if (state.showDefault) {
			
			// The default titles are "ON TIMER" with an empty value, or "OFF TIMER" with "not
			// set"; the value is greyed even when the row is enabled.
			firstLine = state.timerType == 1 ? "ON TIMER":"OFF TIMER";
			secondLine = state.timerType == 2 ? "not set" : "";
			
			valueText.setTextColor(getResources().getColor(R.color.text_factor_disable_color));
		}
		else {			
			// Otherwise the title reads, for example, "ON IN" with the value "45 mins", or "then
			// OFF IN" when chained. With no description it reads "ON TIMER" or "OFF TIMER" and the
			// value is "not set".
			secondLine = state.description;
			String suffix = "IN";
			if (state.description.equals("")) {
				suffix = "TIMER";
				secondLine = "not set";
			}
			String prefix = "then ";
			if (!state.chained) {
				prefix = "";
			}
			
			String timerPrefix = state.timerType == 1 ? "ON":"OFF";
			
			firstLine = prefix + timerPrefix + " " + suffix ;		
		}
		
		titleText.setText(firstLine);
		// A disabled row shows only its title.
		if (state.enabled) {
			valueText.setText(secondLine);
		}
		else {
			valueText.setText("");
		}
		return;
	}
	
    /**
     * Converts time into hours and minutes
     * and returns formatted string
     */    
	String formatTimeRemaining(Integer timeInMinutes) {
		// Returns the time from now until a clock time given in minutes after midnight, wrapping
		// past midnight. It returns empty when the system clock day is 0 outside sales demo, and
		// updateTimerRow then shows "not set".
		String response = "";

		Integer hours;
		Integer minutes;
      	Integer currentTime = 0;
      	
      	// Some package names use the device calendar; the others read the system clock received by
      	// the activity, under its lock.
      	if(ActivityMain.packageName.contains("myair3") || ActivityMain.packageName.equals("advantage.air.myair")) {
      		Calendar c = Calendar.getInstance();
      		hours = c.get(Calendar.HOUR_OF_DAY);
      		minutes = c.get(Calendar.MINUTE);
      	}
      	else {
      		synchronized(mainActivity.clockData) {
      			if (!mainActivity.statusData.salesDemo && mainActivity.clockData.day == 0) return "";
      			DataClockData clock = mainActivity.clockData;
      			hours = clock.hour;
      			minutes = clock.minute;
      		}
      	}
      	
		currentTime = hours * 60 + minutes;
		
    	// re-calculation of time at 1440 minutes they are the same 24 hr time
    	timeInMinutes = timeInMinutes < currentTime ? timeInMinutes + 1440 - currentTime : timeInMinutes - currentTime;

		// Worked example: now 22:30 (1350) and target 01:00 (60) give 60+1440-1350 = 150, so hours
		// is 2 and the result is "2 hours", dropping the 30 minutes. A target of 23:00 gives 30,
		// "30 mins"; 90 minutes gives "1hr 30min"; 60 gives "1 hour"; a target equal to now gives
		// "0 mins".
		hours = timeInMinutes/60;
		minutes = timeInMinutes%60;

		if(hours == 0) {
			response = minutes.toString();
			response += " mins";
		}
		else if (hours >= 2) {
			response = hours.toString();
			response += " hours";
		}
		else {
			if (minutes == 0) {
				response = hours.toString();
				response += " hour";
			}
			else {
				response = hours.toString();
				response += "hr ";
				response += minutes.toString();
				response += "min";
			}
		}
		
		return response;
	}
	
	/**
	 * Check if the on timer is active
	 */
	private boolean isOnTimerActive(DataZoneTimerData data) {
		
			// Statuses 1 and 3 carry an on time.
			return (data.scheduleStatus == 1 || data.scheduleStatus == 3);

	}
	/**
	 * Check if the off timer is active
	 */
	private boolean isOffTimerActive(DataZoneTimerData data) {
		// Statuses 2 and 3 carry an off time.
		return (data.scheduleStatus == 2 || data.scheduleStatus == 3);
	}

	/**
	 * Add on time to off timer bringing hours in sync with local time
	 */
	private Integer addTimerMinutes(Integer time, Integer minutes) {
		// Lengthens a lead time in steps: under 120 minutes it adds 30, under 660 it adds 60,
		// otherwise the lead becomes 720. For example, time 600 with lead 45 returns 675, lead 0
		// returns time+30, and lead 700 returns time+720. The result is not wrapped to 24 hours;
		// applyZoneTimer does that.
		Integer retTime = 0;
		
		// add half an hour below 2 hours in advance
		// and an hour below 11 hours in advance
		if(minutes < 120)
		{
			minutes = minutes + 30;
		}
		else if(minutes < 660) {
			minutes = minutes + 60;
		}
		else {
			// 12 hours is the maximum timer
			minutes = 12*60;
		}
		retTime = time + minutes;
		return retTime;
	}

	
    /**
     * Adds time to the on or off timer and sends the new zone timer
     */    
	private void applyZoneTimer(Integer state, DataZoneTimerData zoneTimer) {
		
		// State 1 pushes the on time later and state 2 the off time; the resulting schedule is
		// sent, stored in the activity and redrawn. Nothing is sent when the system clock day is 0
		// outside sales demo.
		Integer hours;
		Integer minutes;
		Integer currentTime = 0;
		
  		if(ActivityMain.packageName.contains("myair3") || ActivityMain.packageName.equals("advantage.air.myair")) {
      		Calendar c = Calendar.getInstance();
      		hours = c.get(Calendar.HOUR_OF_DAY);
      		minutes = c.get(Calendar.MINUTE);
      	}
      	else {
      		synchronized(mainActivity.clockData) {
		  		if (!mainActivity.statusData.salesDemo && mainActivity.clockData.day == 0) return;
      			DataClockData clock = mainActivity.clockData;
      			hours = clock.hour;
      			minutes = clock.minute;
      		}
      	}
		currentTime = hours*60 + minutes;
		
		// Times below are minutes after midnight and can exceed 1440 until they are wrapped near
		// the end.
		DataZoneTimerData newData = new DataZoneTimerData();
		
    	Integer myOnTime = currentTime;
    	Integer myOffTime = currentTime;
		
		Integer onTimeInAdvance = 0;
		Integer offTimeInAdvance = 0;
		
		// A changed flag left true means that side is zeroed in the sent schedule; an inactive
		// timer starts out flagged.
		boolean onTimerChanged = false;
		boolean offTimerChanged = false;
		
		if (isOnTimerActive(zoneTimer)) {
			myOnTime = zoneTimer.startHours * 60 + zoneTimer.startMinutes;
			// check if it is a minutes in the past and so next day
			if (myOnTime < currentTime) {
				myOnTime += 60 * 24;
			}
			// check how far in advance the on timer is
			onTimeInAdvance = myOnTime - currentTime;
		}
		else {
			onTimerChanged = true;
		}
		
		// on time before any minutes are added
		Integer scheduledOnTime = myOnTime;
		
		// add minutes to on timer 
		// or if no on timer set to "as soon as possible"
		if (state == 1) {
			// Example: now 10:00 (600) with an on timer at 10:45 gives lead 45, base 600 and a new
			// on time of 675 (11:15). With no on timer, lead 0 gives now+30 and clears the flag,
			// so the first tap schedules the on timer half an hour ahead.
			Integer baseOnTime = Integer.valueOf(scheduledOnTime - onTimeInAdvance);
			myOnTime = addTimerMinutes(baseOnTime, onTimeInAdvance);
			onTimerChanged = myOnTime.equals(baseOnTime);
		}
		
		// now calculate the off timer
		if (isOffTimerActive(zoneTimer)) {
			// The off time is measured from the on time before any tap adjustment, rolling to the
			// next day if it is earlier; for example, on 10:45 (645) and off 12:00 (720) give lead
			// 75.
			myOffTime = zoneTimer.endHours * 60 + zoneTimer.endMinutes;
			// check if it is a minutes in the past and so next day
			if (myOffTime < scheduledOnTime) {
				myOffTime += 60 * 24;
			}
			// check how far in advance the off timer is
			offTimeInAdvance = myOffTime - scheduledOnTime;

			if (isOnTimerActive(zoneTimer) && onTimerChanged) {
				myOnTime = currentTime;
			}
		}
		else {
			offTimerChanged = true;
		}
		
		// add minutes to on/off timer 
		// or if no on/off timer set to "as soon as possible"
		if (state == 2) {
			if (!onTimerChanged) {
				myOffTime = addTimerMinutes(myOnTime, offTimeInAdvance);
				offTimerChanged = myOffTime.equals(myOnTime);	
			}
			else {
				Integer baseOffTime = Integer.valueOf(myOffTime - offTimeInAdvance);
				myOffTime = addTimerMinutes(baseOffTime, offTimeInAdvance);
				offTimerChanged = myOffTime.equals(baseOffTime);
			}
		}
		else {
			// Any other state keeps the gap: an on time of 11:15 (675) plus lead 75 puts the off
			// time at 12:30.
			myOffTime = myOnTime + offTimeInAdvance;
		}
		
		newData.startHours = myOnTime/60;
		
		// A single 24-hour subtraction wraps the hours; for example, 1500 minutes becomes 01:00.
		if (newData.startHours >= 24) newData.startHours = Integer.valueOf(newData.startHours - 24);
		
		newData.startMinutes = myOnTime%60;
		
		newData.endHours = myOffTime/60;
		
		if (newData.endHours >= 24) newData.endHours = Integer.valueOf(newData.endHours - 24);
		
		newData.endMinutes = myOffTime%60;

		newData.scheduleStatus = 3;
			
	    // The default request sends both timers with status 3. The branches below zero whichever
	    // side is flagged and lower the status to 0, 1 or 2.
	    String params = "startTimeHours=" + newData.startHours.toString(); 
	    params += "&startTimeMinutes=" + newData.startMinutes.toString(); 
	    params += "&endTimeHours=" + newData.endHours.toString(); 
	    params += "&endTimeMinutes=" + newData.endMinutes.toString(); 
	    params += "&scheduleStatus=" + newData.scheduleStatus.toString();
    	if (onTimerChanged) {
    		// both timers flagged: clear the whole zone timer
    		if (offTimerChanged) {
    			params = "startTimeHours=0"; 
    			params += "&startTimeMinutes=0"; 
    			params += "&endTimeHours=0"; 
    			params += "&endTimeMinutes=0"; 
    			newData.startHours = 0;
    			newData.startMinutes = 0;
    			newData.endHours = 0;
    			newData.endMinutes = 0;
    			newData.scheduleStatus = 0;
    			params += "&scheduleStatus=" + newData.scheduleStatus.toString();
    		}
    		else {
    			params = "startTimeHours=0"; 
    			params += "&startTimeMinutes=0"; 
    			params += "&endTimeHours=" + newData.endHours.toString(); 
    			params += "&endTimeMinutes=" + newData.endMinutes.toString(); 
    			newData.startHours = 0;
    			newData.startMinutes = 0;
    			newData.scheduleStatus = 2;
    			params += "&scheduleStatus=" + newData.scheduleStatus.toString();
    		}
    	}
    	// if only off timer is disabled then clear the off timer
    	else if (offTimerChanged) {
    			params = "startTimeHours=" + newData.startHours.toString(); 
    			params += "&startTimeMinutes=" + newData.startMinutes.toString(); 
    			params += "&endTimeHours=0"; 
    			params += "&endTimeMinutes=0"; 
    			newData.endHours = 0;
    			newData.endMinutes = 0;
    			newData.scheduleStatus = 1;
    			params += "&scheduleStatus=" + newData.scheduleStatus.toString();
    	}

		// The local copy is stored right after sending, without waiting for a reply, and the rows
		// are redrawn from it.
		String requestString = "setZoneTimer";
		ApiRequests.sendCommand(mainActivity, requestString, params);
		
		mainActivity.updateZoneTimer(newData);
		updateTimers(false);
	}

	/**
	 * Clear any current on/off timer
	 */	
	private void clearZoneTimer(DataZoneTimerData zoneTimer) {
		
		// Sends an all-zero disabled schedule, then zeroes the given object in place and hands it
		// to the activity; from onClick that object is the activity's own zoneTimerData.
		String params = "startTimeHours=0"; 
		params += "&startTimeMinutes=0"; 
		params += "&endTimeHours=0"; 
		params += "&endTimeMinutes=0"; 
		params += "&scheduleStatus=0"; // Disabled
		
		ApiRequests.sendCommand(mainActivity, "setZoneTimer", params);
		
		zoneTimer.startMinutes = 0;
		zoneTimer.startHours = 0;
		zoneTimer.endHours = 0;
		zoneTimer.endMinutes = 0;
		zoneTimer.scheduleStatus = 0;
	
		mainActivity.updateZoneTimer(zoneTimer);
		updateTimers(false);
	}

    /**
     * Refreshes the status display and starts the logo refresh.
     */
    @Override
    public void onResume() {
    	// Timers are drawn before loadColours, and statusLayout gets a click listener when
    	// chuckles is on.
    	super.onResume();
    	
    	updateTimers(false);
    	
    	synchronized(mainActivity.statusData) {
	    	if(mainActivity.statusData.chucklesStatus) { 
	    		statusLayout.setOnClickListener(this);
	    	}
    	}
		  	
    	loadColours();
    	
    	// For control types 0 and 1, the dealer logo goes straight into the first slot, looked up
    	// by a drawable name built from accessPin.
    	if (mainActivity.statusData.getControlType() == 0 || mainActivity.statusData.getControlType() == 1) { 
        	String dealerName;
        	
    		synchronized(mainActivity.statusData) {
    			dealerName = "dealer_" + mainActivity.statusData.accessPin;
		    }
    		
    		int dealerNameResourceId = getResources().getIdentifier(dealerName, "drawable", ActivityMain.packageName);
    		// getIdentifier returns 0 for an unknown name, so a fixed default dealer drawable is
    		// used instead.
    		if (dealerNameResourceId == 0) dealerNameResourceId = getResources().getIdentifier("dealer_1234", "drawable", ActivityMain.packageName);
        	Drawable logo = ResourcesCompat.getDrawable(getResources(), dealerNameResourceId, null);
        	logo.setAlpha(255);
			logoImageOne.setImageDrawable(logo);
    	}
    	
		// A new task is created on each resume and first runs after refreshDelay; after that it
		// reposts itself.
		refreshTask = new StatusFragment.LogoSwapTask();
		ActivityMain.handler.removeCallbacks(refreshTask);
		ActivityMain.handler.postDelayed(refreshTask, refreshDelay);
    }
    
	/**
     * Click handler.
     */
	@Override
	public void onClick(View v) {
		String fragment = "";
		int animation = 0;
		
		// The timer, power and fresh-air cases act at once; the navigation cases only set a
		// fragment name and animation for the scheduleFragment call after the switch.
		switch (v.getId()) {
			case R.id.btnFreshAirOn:
			case R.id.btnFreshAirOff:
				toggleFreshAir();
				break;
			case R.id.layoutOnTimer:
				applyZoneTimer(1, mainActivity.zoneTimerData);
				break;
			case R.id.layoutOffTimer:
				applyZoneTimer(2, mainActivity.zoneTimerData);
				break;
			case R.id.layoutClearTimer:
				clearZoneTimer(mainActivity.zoneTimerData);				
				break;
			case R.id.imgPowerBtn:
				// Java locks are reentrant, so setAirConOn can take the same statusData lock again
				// while this one is held.
				synchronized(mainActivity.statusData) {
					setAirConOn(!mainActivity.statusData.enabled);
				}
		        break;
			case R.id.btnAirCon:
				fragment = "FragmentAircon";
	            animation = R.anim.slide_out_left;
				break;
			case R.id.btnZones:
				fragment = "FragmentZones";
	            animation = R.anim.slide_out_left;
				break;
			case R.id.buttonWarning:
			case R.id.layoutSetting:
			case R.id.layoutWarning:
				fragment = "FragmentSettings";
	            animation = R.anim.slide_out_left;
				break;
			case R.id.btnPrograms:
				fragment = "FragmentPrograms";
	            animation = R.anim.slide_out_left;
				break;
			case R.id.btnSettings:
				fragment = "FragmentSettings";
	            animation = R.anim.slide_out_left;
				break;
			case R.id.btnChuckles:
				fragment = "FragmentChuckles";
	            animation = R.anim.slide_out_left;
				break;
			// In sales demo with one aircon type, a tap toggles the fresh-air status between 0 and
			// 2 and then redraws; it returns early because no navigation follows.
			case R.id.layoutStatus:				
				synchronized(mainActivity.statusData) {
					
					if (mainActivity.statusData.salesDemo && mainActivity.localSystem.airconType.contains("MyAir4")) {
						if (mainActivity.statusData.freshAirStatus == 0) mainActivity.statusData.freshAirStatus = 2;
						else mainActivity.statusData.freshAirStatus = 0;
					}
					
					loadColours();
				}
				return;
		}
		
		// An empty name means the case already handled the tap itself.
		if (!fragment.equals("")) {
			ActivityMain.scheduleFragment(fragment, animation);
		}
	}
	
	 /**
     * Stops the logo refresh.
     */
	@Override
    public void onPause() {
        super.onPause();
		// Removes the pending post of the current task so no swap runs while paused.
		ActivityMain.handler.removeCallbacks(refreshTask);
    }
    
    /**
     * Sets the air conditioning unit on or off 
     */
	void setAirConOn(boolean onOff) {

		// Sends the power command, then clears any zone timer through a fresh empty object, which
		// also replaces the activity's stored timer.
		String requestString;
		String params;

		String setting;

		if (onOff) setting = "1";
		else setting = "0";

		requestString = "setSystemData";
		params = "airconOnOff=" + setting;

		ApiRequests.sendCommand(mainActivity, requestString, params);

		clearZoneTimer(new DataZoneTimerData());

		// enabled changes only after clearZoneTimer's own updateTimers has run, so the second
		// updateTimers call is the one that picks the row for the new on/off state.
		synchronized(mainActivity.statusData) {
			mainActivity.statusData.enabled = onOff;
		}
		updateSetting(onOff);
		updateTimers(false);

	}

	/**
	 * Swaps the logo on each run while posted. For control types 0 and 1 the dealer logo, once
	 * shown in the first slot, stays there; other types switch logoImageTwo between the default
	 * logo and the dealer logo.
	 */
	private class LogoSwapTask implements Runnable {
		@Override
		public void run() {

			// Skips drawing before the views are bound but still reposts.
			if (rootView != null && logoImageOne != null) {

				if (showingDealerLogo) {
					if (mainActivity.statusData.getControlType() != 0 && mainActivity.statusData.getControlType() != 1) {
						logoImageTwo.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.logo, null));
						showingDealerLogo = false;
					}
				}
				else {
					showingDealerLogo = true;

					String dealerName;

					synchronized(mainActivity.statusData) {
						dealerName = "dealer_" + mainActivity.statusData.accessPin;
					}

					int dealerNameResourceId = getResources().getIdentifier(dealerName, "drawable", ActivityMain.packageName);
					if (dealerNameResourceId == 0) dealerNameResourceId = getResources().getIdentifier("dealer_1234", "drawable", ActivityMain.packageName);
					Drawable logo = ResourcesCompat.getDrawable(getResources(), dealerNameResourceId, null);
					logo.setAlpha(255);
					ImageView logoView = mainActivity.statusData.getControlType() != 0 && mainActivity.statusData.getControlType() != 1 ? logoImageTwo : logoImageOne;
					logoView.setImageDrawable(logo);
				}
			}

			// Reposting from inside run keeps the cycle going until onPause removes it; removing
			// first avoids a second pending post of the current task.
			ActivityMain.handler.removeCallbacks(refreshTask);
			ActivityMain.handler.postDelayed(refreshTask, refreshDelay);
		}
	}

}
