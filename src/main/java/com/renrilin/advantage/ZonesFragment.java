/*
 * Draws up to ten zone tiles from the zone records and shared systemState held by the host
 * ActivityMain, and turns taps on them into setZoneData and setSystemData commands. onCreateView
 * inflates the layout once. bindZone caches each tile's views in sparse arrays keyed by zone
 * number 1 to 10 and tags the clickable parts with that number. loadColours and refresh decide
 * which tiles to redraw, and updateZone paints one tile, taking the systemState lock for its
 * shared reads. Click handlers change the zone record locally, send the matching command and
 * repaint the tile at once.
 */
package com.renrilin.advantage;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrilin.advantage.zone10bw.R;

public class ZonesFragment extends  BaseThemedFragment implements View.OnClickListener, View.OnLongClickListener {
	/**
	 * Host activity, set in the first onCreateView. Its systemState object is the lock taken
	 * around reads and writes of shared system data.
	 */
	private ActivityMain activity;
	private View rootView;
	private RelativeLayout myZoneHelpLayout;
	
	/**
	 * Each array maps a zone number from 1 to 10 to that tile's view. bindZone fills them once and
	 * they are never cleared, so they stay tied to the cached rootView.
	 */
	private final SparseArray<ImageView> constantMarks 	= new SparseArray<ImageView> (10);
	private final SparseArray<ImageView> ecoMarks 		= new SparseArray<ImageView> (10);
	private final SparseArray<ImageView> minusButtons 	= new SparseArray<ImageView> (10);
	private final SparseArray<ImageView> myZoneMarks 	= new SparseArray<ImageView> (10);
	private final SparseArray<ImageView> plusButtons 	= new SparseArray<ImageView> (10);
	private final SparseArray<ImageView> ecoSplit1		= new SparseArray<ImageView> (10);
	private final SparseArray<ImageView> ecoSplit2		= new SparseArray<ImageView> (10);
	private final SparseArray<View> 	 zoneButtons 	= new SparseArray<View> 	 (10);
	private final SparseArray<LinearLayout> ecoLayouts 	= new SparseArray<LinearLayout>(10);
	private final SparseArray<RelativeLayout>zoneLayouts= new SparseArray<RelativeLayout>(10);
	private final SparseArray<TextView> warnTexts    	= new SparseArray<TextView>  (10);
	private final SparseArray<TextView> degreeTexts 	= new SparseArray<TextView> 	 (10);
	private final SparseArray<TextView> nameTexts 		= new SparseArray<TextView> 	 (10);
	
	/**
	 * Zone count last drawn by loadColours. refresh repaints every tile when systemState reports a
	 * different count. Being static, it is shared by every instance of this fragment.
	 */
	private static int zoneCount;
	/**
	 * Last seen result of hasMyZone(). It is null until the first data-change refresh, so that
	 * refresh always repaints every tile.
	 */
	private Boolean lastOnState;
	/**
	 * Zone number currently drawn as MyZone, or 0 when none. It is kept so the previous MyZone
	 * tile can be repainted when the MyZone moves.
	 */
	private int myZoneIndex = 0;

	private Vibrator vibrator;
	
	/**
	 * Notice shown when the current MyZone is long-pressed. It is hidden on pause and dismissed on
	 * destroy.
	 */
	private AlertDialog moveDialog;
	
	/**
	 * Shows and paints tiles 1 to zoneCount and makes the rest INVISIBLE, so they keep their space
	 * in the layout. For a count of 4, tiles 5 to 10 are hidden. Only numbers 1 to 10 are visited,
	 * since only those are bound.
	 */
	private void loadColours() {

		synchronized (activity.systemState) {

			// show only the zones the system has
			for (int i = 1; i <= 10; i++) {

				if (i <= activity.systemState.zoneCount) {

					zoneLayouts.get(i).setVisibility(View.VISIBLE);
					updateZone(i);
				}
				else	zoneLayouts.get(i).setVisibility(View.INVISIBLE);
			}
			
			// Recorded so refresh can tell later whether the count changed.
			zoneCount = activity.systemState.zoneCount;

		}

	}

	/**
	 * Caches one tile's views under its zone number and makes this fragment the click listener for
	 * the tile button and the minus, plus and eco areas. Each of these is tagged with the number
	 * so onClick can find the zone. This must run before updateZone for that number, which reads
	 * these arrays without null checks apart from the name text.
	 */
	private void bindZone(int zoneNumber, int layoutViewId) {
		
		RelativeLayout view = rootView.findViewById(layoutViewId);
		zoneLayouts.append(zoneNumber, view);
		
		View zoneBtn = view.findViewById(R.id.imgZoneBtn);
		zoneBtn.setTag(zoneNumber);
		zoneBtn.setOnClickListener(this);
		zoneButtons.append(zoneNumber, zoneBtn);
		
		TextView zoneNameText= view.findViewById(R.id.txtZoneName);
		
		// Package names containing ezone get the larger name text size.
		if(ActivityMain.packageName.contains("ezone")) {
			
			zoneNameText.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimensionPixelSize(R.dimen.zone_button_main_text_large));
			
		}
		
		nameTexts.append(zoneNumber, zoneNameText);
		
		TextView degreeText= view.findViewById(R.id.txtZoneDegree);
		degreeTexts.append(zoneNumber, degreeText);
		
		ImageView minusImage = view.findViewById(R.id.imgAdjustMinus);
		minusButtons.append(zoneNumber, minusImage);
		
		LinearLayout minusButton=view.findViewById(R.id.layoutAdjustMinus);
		minusButton.setTag(zoneNumber);
		minusButton.setOnClickListener(this);
		
		// The left and right text halves are handed the minus and plus containers respectively.
		TextAreaClickView leftTextArea=view.findViewById(R.id.layoutLeftHalf);
		leftTextArea.setAdjustView(minusButton);
		
		ImageView plusImage = view.findViewById(R.id.imgAdjustPlus);
		plusButtons.append(zoneNumber, plusImage);
		
		LinearLayout plusButton=view.findViewById(R.id.layoutAdjustPlus);
		plusButton.setTag(zoneNumber);
		plusButton.setOnClickListener(this);
		
		TextAreaClickView rightTextArea=view.findViewById(R.id.layoutRightHalf);
		rightTextArea.setAdjustView(plusButton);
		
		ImageView split = view.findViewById(R.id.imgECOSplit1);
		ecoSplit1.append(zoneNumber, split);
		
		ImageView split2 = view.findViewById(R.id.imgECOSplit2);
		ecoSplit2.append(zoneNumber, split2);

		ImageView myzone = view.findViewById(R.id.imgMyZoneMark);
		myZoneMarks.append(zoneNumber, myzone);

		ImageView cMark = view.findViewById(R.id.imgConstantMark);
		constantMarks.append(zoneNumber, cMark);
		
		TextView warnText = view.findViewById(R.id.txtZoneWarn);
		warnTexts.append(zoneNumber, warnText);
		
		LinearLayout ecoButton=view.findViewById(R.id.llECOLayout);
		ecoButton.setTag(zoneNumber);
		ecoButton.setOnClickListener(this);
		ecoLayouts.append(zoneNumber, ecoButton);
		
		ImageView ecoMark = view.findViewById(R.id.imgECOMark);
		ecoMarks.append(zoneNumber, ecoMark);
		
	}

	/**
	 * Flips the zone on or off locally and sends the new setting as 1 or 0. It then stores the
	 * changed record back into the activity and repaints the tile, so the screen changes before
	 * any fresh data arrives.
	 */
	private void toggleZone(DataZoneData zone) {

		zone.enabled = !zone.enabled;

		final String settingValue = zone.enabled ? "1" : "0";

		ApiRequests.sendCommand(activity, "setZoneData","zone=" + zone.zoneId.toString() + "&zoneSetting="+ settingValue);

		activity.updateZone(zone);

		updateZone(zone.zoneId);

	}

	/**
	 * Repaints one tile from its zone record and systemState. Order matters: the MyZone check sets
	 * isMyZone and the warning check sets hasWarnText. Both flags then decide the background, the
	 * MyZone mark and the constant mark drawn after them.
	 */
	private void updateZone(int id) {

		final DataZoneData zone = activity.getZone(id);

		// nothing to do if zone not known yet
		if (zone == null)	return;

		final TextView text = nameTexts.get(id);
		
		// A number with no bound tile, such as 0 or anything above 10, stops here.
		if (text == null)	return;

		// Zone name
		if(zone.name!=null)	text.setText(zone.name);

		// My Zone?
		boolean isMyZone = false;

		synchronized (activity.systemState) {

			if (activity.systemState.hasMyZone()) {

				// myZoneId holds the MyZone's zone number; 0 means no zone is MyZone.
				if(activity.systemState.myZoneId.intValue() == id) {

					isMyZone = true;

					// When the MyZone has moved, the old tile is repainted too. That nested call
					// finds the new myZoneIndex already stored, so it does not recurse again and
					// draws the old zone as an ordinary tile.
					if (activity.systemState.myZoneId.intValue()!= myZoneIndex) {
						
						int lastZoneId = myZoneIndex;

						// force redraw for previous zone?
						myZoneIndex = activity.systemState.myZoneId.intValue();

						if (lastZoneId != 0) {
							
							updateZone(lastZoneId);

						}

					}

				}
				
				else if(activity.systemState.myZoneId.intValue() == 0) myZoneIndex = 0;
				
			}

		}

		// Status
		boolean hasWarnText=false;

		// A temperature sensor clash takes priority over a low battery. While either warning
		// shows, the MyZone mark and the constant mark are hidden.
		synchronized (activity.systemState) {

			if (zone.tempSensorClash) { 
				
				warnTexts.get(id).setVisibility(View.VISIBLE);

				warnTexts.get(id).setText(getResources().getString(R.string.tsTempSensorClash));

				hasWarnText=true;
				
			}	
			
			else if (zone.lowBattery) { 
				
				warnTexts.get(id).setVisibility(View.VISIBLE);

				warnTexts.get(id).setText(getResources().getString(R.string.tsLowBatteryWarning));

				hasWarnText=true;
				
			}	
			
			else {
				
				warnTexts.get(id).setVisibility(View.GONE);
			
			}

			if (isMyZone && !hasWarnText) {
				
				myZoneMarks.get(id).setVisibility(View.VISIBLE);
				
			}
			
			else {
				
				myZoneMarks.get(id).setVisibility(View.GONE);
				
			}

		}

		// A disabled zone is drawn as off unless it is the MyZone, which keeps its MyZone style
		// even when disabled.
		if (!zone.enabled && !isMyZone) {

			zoneButtons.get(id).setBackgroundResource(R.drawable.zone_button_off);
			nameTexts.get(id).setTextColor(getResources().getColor(R.color.zones_main_text));
			degreeTexts.get(id).setTextColor(getResources().getColor(R.color.zones_main_text));
			
			minusButtons.get(id).setImageResource(R.drawable.zone_btn_minus_white);
			plusButtons.get(id).setImageResource(R.drawable.zone_btn_plus_white);

			degreeTexts.get(id).setBackgroundResource(0);
			ecoSplit1.get(id).setImageResource(R.drawable.zone_split_line_off);
			ecoSplit2.get(id).setImageResource(R.drawable.zone_split_line_off);

			minusButtons.get(id).setVisibility(View.INVISIBLE);
			plusButtons.get(id).setVisibility(View.INVISIBLE);

			degreeTexts.get(id).setText(getResources().getString(R.string.offString));
			
			// Long-press is registered only on tiles drawn on and in mode 2, so an off tile loses
			// it here.
			zoneButtons.get(id).setOnLongClickListener(null);

		}

		else {
			
			if (isMyZone) {
			
				zoneButtons.get(id).setBackgroundResource(R.drawable.zone_button_myzone);
				nameTexts.get(id).setTextColor(getResources().getColor(R.color.myzone_text_color));
				degreeTexts.get(id).setTextColor(getResources().getColor(R.color.myzone_text_color));
				
				degreeTexts.get(id).setBackgroundResource(R.drawable.zone_text_box_myzone);
				ecoSplit1.get(id).setImageResource(R.drawable.zone_split_line_myzone);
				ecoSplit2.get(id).setImageResource(R.drawable.zone_split_line_myzone);

			}

			else {

				zoneButtons.get(id).setBackgroundResource(R.drawable.zone_button_on);
				
				recolour(zoneLayouts.get(id));
				
				degreeTexts.get(id).setBackgroundResource(R.drawable.zone_text_box);
				ecoSplit1.get(id).setImageResource(R.drawable.zone_split_line_on);
				ecoSplit2.get(id).setImageResource(R.drawable.zone_split_line_on);

			}

			minusButtons.get(id) .setVisibility(View.VISIBLE);
			plusButtons.get(id) .setVisibility(View.VISIBLE);

			String degrees;

			// Mode 2 shows the desired temperature with the degree unit; any other mode shows the
			// user percentage.
			if (zone.mode == 2)	{
				
				zoneButtons.get(id).setOnLongClickListener(this);

				degrees = Integer.toString(zone.desiredTemp) + getResources().getString(	R.string.dunitString);
				
			}
			
			else {
				
				zoneButtons.get(id).setOnLongClickListener(null);
				
				// A stored percentage of 0 is shown one step up rather than as 0. For example, 0
				// reads as 10% when the package contains myair3 or equals advantage.air.myair, and
				// as 5% otherwise. Non-zero values show unchanged.
				degrees = Integer.toString(zone.userPercent != 0 ? zone.userPercent : ActivityMain.packageName.contains("myair3") || ActivityMain.packageName.equals("advantage.air.myair") ? zone.userPercent+10 : zone.userPercent + 5) + getResources().getString(R.string.percentString);
				
			}

			degreeTexts.get(id).setText(degrees);

		}

		// The constant mark shows when systemState.matchesZone reports this zone and no warning is
		// showing. The MyZone tile gets the MyZone variant of the mark.
		synchronized (activity.systemState) {

			// constant bitmap
			if (activity.systemState.matchesZone(id) && !hasWarnText) {
				
				ImageView constant = constantMarks.get(id);
				constant.setVisibility(View.VISIBLE);

				if (isMyZone) {
					
					constant.setImageResource(R.drawable.zone_constant_mystat);
					
				}

				else {
					
					constant.setImageResource(R.drawable.zone_constant_icon);
					
				}

			}

			else	constantMarks.get(id).setVisibility(View.GONE);

		}

		// update eco button
		LinearLayout ecoButton=ecoLayouts.get(id);
		
		// The eco button appears only for mode 2 zones with a non-zero motionState whose package
		// name contains none of ezone, zone10 and myair3. A motionState of 1 shows the off icon;
		// any other non-zero value shows the on icon.
		if(   zone.mode == 2
			  && !ActivityMain.packageName.contains("ezone")
			  && !ActivityMain.packageName.contains("zone10")
			  && !ActivityMain.packageName.contains("myair3")
			  && zone.motionState != 0)	{
			 
				if (ecoButton.getVisibility() != View.VISIBLE) {

					ecoButton.setVisibility(View.VISIBLE);
					
				}
			 
				ImageView mark = ecoMarks.get(id);
				
				if (zone.motionState != 1) {
					
					mark.setImageResource(R.drawable.zone_btn_eco_on);
					
				}
				
				else {
					
					mark.setImageResource(R.drawable.zone_btn_eco_off);
					
				}
	
		}

		else {

			if (ecoButton.getVisibility() != View.GONE) {

				ecoButton.setVisibility(View.GONE);
				
			}

		}

	}

	/**
	 * Inflates and binds the layout only on the first call. Later calls return the same view tree,
	 * so the cached arrays and listeners stay valid.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup c, Bundle savedInstanceState) {

		if (rootView == null) {
			
			rootView = inflater.inflate(R.layout.fragment_zone_new, c,false);
			
			if (rootView != null) {
	
				rootView.findViewById(R.id.imgBackBtn).setOnClickListener(this);
				rootView.findViewById(R.id.imgMHelpBtn).setOnClickListener(this);
				rootView.findViewById(R.id.imgHelpBtn).setOnClickListener(this);
				
				myZoneHelpLayout=rootView.findViewById(R.id.rlMyZoneHelpButton);
	
				bindZone(1, 	R.id.zone_1);
				bindZone(2, 	R.id.zone_2);
				bindZone(3, 	R.id.zone_3);
				bindZone(4, 	R.id.zone_4);
				bindZone(5, 	R.id.zone_5);
				bindZone(6, 	R.id.zone_6);
				bindZone(7, 	R.id.zone_7);
				bindZone(8, 	R.id.zone_8);
				bindZone(9, 	R.id.zone_9);
				bindZone(10, 	R.id.zone_10);
	
			}
			
			// On VAMS hardware the container with id zones1and2 is hidden.
			if(HardwareCheck.isVamsModel()) {
				
				rootView.findViewById(R.id.zones1and2).setVisibility(View.GONE);
				
			}
			
			// get a copy of the app state
			activity = (ActivityMain) getActivity();
			
			// Fetched after activity is set because it needs a Context; it drives the short buzz
			// on long-press.
			vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
			
			synchronized (activity.systemState) {
				
				// Whether the MyZone help button shows is decided once, at inflation, from
				// hasMyZone().
				if(!activity.systemState.hasMyZone()) myZoneHelpLayout.setVisibility(View.GONE);
				
			}
			
		}
		else {
			
	        // The cached view may still be attached to the previous container. A view can have
	        // only one parent, so it is detached before being returned to be added again.
	        if (rootView.getParent() != null) {
	           
	            ((ViewGroup)rootView.getParent()).removeView(rootView);
	            
	        }
	        
		}
		
		return rootView;
		
	}

	/**
	 * Takes 0 for a system-wide data change, or a zone number for a change to that zone alone. For
	 * 0, every tile is repainted only when the zone count or MyZone availability changed;
	 * otherwise only the tiles touched by a MyZone change are repainted.
	 */
	public void refresh(int indexValue) {

		synchronized (activity.systemState) {

			// data changed event?
			if (indexValue == 0) {
				
				boolean doReColour = false;

				// zone count changed?
				if (zoneCount != activity.systemState.zoneCount) {

					doReColour = true;

				}

				// state changed?
				if (lastOnState == null || activity.systemState.hasMyZone() != lastOnState) {

					lastOnState = activity.systemState.hasMyZone();

					doReColour = true;

				}

				// need to recolour?
				if (doReColour) {

					// loadColours takes the same lock again, which Java allows because monitors
					// are reentrant.
					loadColours();

				}

				// myzone
				if (activity.systemState.myZoneId.intValue() == 0) {

					// The MyZone was cleared, so the tile last drawn as MyZone is repainted and
					// loses that style.
					updateZone(myZoneIndex);

				}
				
				else if (activity.systemState.myZoneId.intValue()!= myZoneIndex) {

					// The MyZone moved; painting the new tile also repaints the old one through
					// updateZone.
					updateZone(activity.systemState.myZoneId);

				}

			}
			
			else {

				// zone updated
				updateZone(indexValue);
				
			}

		}

	}

	@Override
	public void onResume() {
		
		super.onResume();

		// Every visible tile is repainted each time the fragment resumes.
		refreshColours();

		loadColours();
		
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {

			case R.id.imgBackBtn:{
				
				ActivityMain.scheduleFragment("FragmentStatus", R.anim.slide_out_right);
				
				break;
				
			}
			
			case R.id.imgMHelpBtn:{
				
				ActivityMain.scheduleFragment("FragmentZonesMyZoneHelp", 0);
				
				break;
				
			}
			
			case R.id.imgHelpBtn:{
				
				ActivityMain.scheduleFragment("FragmentZonesHelp", 0);
				
				break;
				
			}
			
			default:{
				
				// Every other clickable view was tagged with its zone number in bindZone.
				final Integer zoneId = (Integer) v.getTag();
				
				DataZoneData zone = activity.getZone(zoneId);

				// nothing to do if zone not known yet
				if (zone == null) return;
				
				switch (v.getId()) {
					
					// pressed zone button
					case R.id.imgZoneBtn:
						
						synchronized (activity.systemState) {
						
							// The MyZone cannot be switched off from its tile, so taps on it do
							// nothing.
							if (!zoneId.equals(activity.systemState.myZoneId)) toggleZone(zone);
							
						}
	
						// Returns here because toggleZone has already repainted the tile whenever
						// it ran.
						return;
						
					// decrease setting, or turn on a zone that is off
					case R.id.layoutAdjustMinus:
						
						// Pressing minus or plus on an off zone only turns it on.
						if (!zone.enabled) {
							
							toggleZone(zone);
							
							return;
							
						} 
						
						else if (zone.mode == 2) {
							
							// Temperature steps by one degree and is clamped to the rounded system
							// minimum. For example, at 16 with a minimum of 16.0, the value drops
							// to 15, is clamped back to 16, and 16.0 is sent again.
							zone.desiredTemp -= 1;
	
							synchronized (activity.systemState) {
								
								if (zone.desiredTemp < activity.systemState.minTemp) { 
									
									zone.desiredTemp =  Math.round(activity.systemState.minTemp);
									
								}
								
							}
	
							ApiRequests.sendCommand(activity,"setZoneData", "zone=" + zone.zoneId.toString()+ "&desiredTemp=" + zone.desiredTemp.toString() + ".0");
							
						} 
						
						else if (zone.mode == 1) {
							
							// Percentage steps by 10 for packages containing zone10 or myair3 or
							// equal to advantage.air.myair, and by 5 otherwise, never going below
							// 0. Reaching 0 turns the zone off instead of sending 0. For example,
							// 10 with a step of 10 becomes 0, and toggleZone sends zoneSetting=0.
							zone.userPercent = Math.max(0,ActivityMain.packageName.contains("zone10") || ActivityMain.packageName.contains("myair3") || ActivityMain.packageName.equals("advantage.air.myair") ? zone.userPercent-10	: zone.userPercent-5);
							
							if (zone.userPercent == 0) toggleZone(zone);

							else ApiRequests.sendCommand(activity,"setZoneData", "zone=" + zone.zoneId.toString()+ "&userPercentSetting=" + zone.userPercent.toString());
							
						}
	
						// The tile is repainted straight away from the locally changed record.
						updateZone(zone.zoneId);
	
						break;
						
					case R.id.layoutAdjustPlus:
						
						if (!zone.enabled) {
							
							toggleZone(zone);
							
							return;
							
						} 
						
						else if (zone.mode == 2) {

							// Same as minus, but clamped to the rounded system maximum.
							zone.desiredTemp += 1;

							synchronized (activity.systemState) {
							
								if (zone.desiredTemp > activity.systemState.maxTemp) {
									
									zone.desiredTemp = Math.round(activity.systemState.maxTemp);
									
								}
								
							}
	
							ApiRequests.sendCommand(activity, "setZoneData","zone=" + zone.zoneId.toString()+ "&desiredTemp=" + zone.desiredTemp.toString() + ".0");
							
						} 
						
						else if (zone.mode == 1) {
							
							// Percentage rises by the same step as minus and is capped at 100. For
							// example, 95 with a step of 10 becomes 100.
							zone.userPercent= Math.min(100,ActivityMain.packageName.contains("zone10") || ActivityMain.packageName.contains("myair3") || ActivityMain.packageName.equals("advantage.air.myair") ? zone.userPercent+10 : zone.userPercent+5);
							ApiRequests.sendCommand(activity,"setZoneData", "zone=" + zone.zoneId.toString()+ "&userPercentSetting=" + zone.userPercent.toString());
							
						}
	
						updateZone(zone.zoneId);
	
						break;
						
					// toggle motion sensor eco mode
					case R.id.llECOLayout:
						
						// Eco alternates motionState between 1 and 2: any value other than 1
						// becomes 1, and 1 becomes 2. The record is then stored in the activity
						// and the tile repainted.
						if (zone.motionState != 1) {
							
							zone.motionState = 1;
							ApiRequests.sendCommand(activity, "setZoneData","zone=" + zoneId.toString() + "&isMotionEnabled=1");
							
						} 
						
						else {
							
							ApiRequests.sendCommand(activity, "setZoneData","zone=" + zoneId.toString() + "&isMotionEnabled=2");
							zone.motionState = 2;
							
						}
						
						activity.updateZone(zone);
	
						updateZone(zoneId);
	
						break;
						
				}
				
			break;
			
			}
			
		}

	}

	/**
	 * Handles a long-press on a tile button. On the current MyZone it clears the MyZone for myair3
	 * packages and shows a notice otherwise; on any other zone it makes that zone the MyZone.
	 * Returning true consumes the event, so no click follows it.
	 */
	@Override
	public boolean onLongClick(View v) {
		
		switch (v.getId()) {

			// pressed zone button
			case R.id.imgZoneBtn:
				
				synchronized (activity.systemState) {
				
					// myzone not enabled?
					if (!activity.systemState.hasMyZone()) return true;
							
					final Integer zoneId = (Integer) v.getTag();
					
					final DataZoneData zone = activity.getZone(zoneId);
					
					// A 20 ms buzz confirms the long-press.
					vibrator.vibrate(20);
					
					if (activity.systemState.myZoneId.equals(zoneId)) {
						
						if(ActivityMain.packageName.contains("myair3")) {
							
							// Sending 0 clears the MyZone. myZoneId is also set to 0 locally, so
							// the repaint drops the MyZone styling at once.
							ApiRequests.sendCommand(activity, "setSystemData","unitControlTempsSetting=0");
							
							activity.systemState.myZoneId = 0;
							
							updateZone(zoneId);
						
							return true;
						
						}
						
						else {
					
							AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
							builder.setTitle(activity.getString(R.string.moveMyZoneMessageTitleString));
							builder.setMessage(activity.getString(R.string.moveMyZoneMessageString));
							
							// OK only closes the notice, and setCancelable(false) below stops any
							// other way of dismissing it.
							builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									
								}
							});
							
							// A custom title view replaces the builder's title so its size,
							// padding and colour can be set.
							final TextView titleBox=new TextView(getActivity());
							titleBox.setText(activity.getString(R.string.moveMyZoneMessageTitleString));
							titleBox.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.zone_button_main_text));
							int padding=getResources().getDimensionPixelOffset(R.dimen.zone_button_padding_horizontal);
							titleBox.setPadding(padding,padding,0,padding);
							titleBox.setTextColor(getResources().getColor(R.color.white));
							
							builder.setCustomTitle(titleBox);
							
							moveDialog = builder.create();
							
							moveDialog.setCancelable(false);
							
							// style the dialog message and button once shown
							moveDialog.show();
							
					        moveDialog.getWindow().getAttributes();
					        
					        // The message view and the positive button are looked up after show(),
					        // once the dialog's content exists.
					        TextView message = moveDialog.findViewById(android.R.id.message);
					        message.setPadding(padding, padding, 0, padding);
					        message.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.zone_button_warn_text));
					        
					        Button ok = moveDialog.getButton(Dialog.BUTTON_POSITIVE);
					        ok.setPadding(0,padding, 0, padding);
					        ok.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.zone_button_main_text));
							
							return true;
							
						}
							
					}
					
					else {
						
						// myZoneId is set locally as well as sent, so the redraw shows the new
						// MyZone at once.
						if (zoneId != 0) {
							
							// make this zone the MyZone
							ApiRequests.sendCommand(activity, "setSystemData","unitControlTempsSetting=" + zone.zoneId.toString());
							
							activity.systemState.myZoneId = zoneId;
							
							updateZone(zoneId);
						
						}
						
					}
						
				}
			
			break;	
			
		}
		
		return true;

	}

	@Override
	public void onPause() {
		
		super.onPause();
		
		// Keeps the move notice from staying on screen once onPause() runs.
		if(moveDialog!=null) moveDialog.hide();
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The hidden move notice's window is released with the screen.
		if(moveDialog!=null) moveDialog.dismiss();
	}
	
}
