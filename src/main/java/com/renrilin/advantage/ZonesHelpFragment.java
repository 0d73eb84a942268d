/*
 * Shows a help screen for the zone controls, with two sample zone tiles and help text whose " C "
 * marker is drawn as an icon. onCreateView inflates the layout once and uses
 * ActivityMain.packageName to pick which sections and which plus/minus description to show.
 * onResume then sets activity and calls loadColours, which fills the sample tiles, builds the icon
 * text and re-applies the user's colours. The private applyBackground and loadColours here do not
 * replace the base class's private methods, which still run through refreshColours.
 */
package com.renrilin.advantage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrilin.advantage.zone10bw.R;

public class ZonesHelpFragment extends BaseThemedFragment implements View.OnClickListener {

	private View rootView;  	
	private TextView constantHelp;
	private TextView ecoDesc;
	private ActivityMain activity;

	/**
	 * Fills zone 1 as a temperature sample reading 24 with the degree unit and zone 2 as a
	 * percentage sample reading 90. The eco row and the first split line of zone 1 appear only
	 * when the package name contains myair4.
	 */
	private void applyBackground() { // set up the sample zone buttons
		View zoneInfo = rootView.findViewById(R.id.zone_1); // zone 1 			
		((TextView) zoneInfo.findViewById(R.id.txtZoneName)).setText("THEATRE");
		zoneInfo.findViewById(R.id.imgZoneBtn).setBackgroundResource(R.drawable.zone_button_on);
		((TextView) zoneInfo.findViewById(R.id.txtZoneDegree)).setText("24"+getResources().getString(R.string.dunitString));
		if (ActivityMain.packageName.contains("myair4")) {
			zoneInfo.findViewById(R.id.llECOLayout).setVisibility(View.VISIBLE);
			((ImageView) zoneInfo.findViewById(R.id.imgECOSplit1)).setImageResource(R.drawable.zone_split_line);
		}
		((ImageView) zoneInfo.findViewById(R.id.imgECOSplit2)).setImageResource(R.drawable.zone_split_line);

		zoneInfo = rootView.findViewById(R.id.zone_2); // zone 2	
		((TextView) zoneInfo.findViewById(R.id.txtZoneName)).setText("STUDY");
		zoneInfo.findViewById(R.id.imgZoneBtn).setBackgroundResource(R.drawable.zone_button_on);
		((TextView) zoneInfo.findViewById(R.id.txtZoneDegree)).setText("90"+getResources().getString(R.string.percentString));
		((ImageView) zoneInfo.findViewById(R.id.imgECOSplit2)).setImageResource(R.drawable.zone_split_line);

	}

    // replace the " C " marker (searched for after the first few characters) with the given drawable
	private static SpannableString buildHelpText(Context context, String text, int drawableId) {
		SpannableString span = new SpannableString(text);
		// The search starts at index 3, so a marker at the very start of the text is not replaced.
		// In "Use the C icon" the marker is found at 7, and the image covers characters 7 to 10,
		// spaces included. Text without a marker is returned plain.
		int ecoIndex = text.indexOf(" C ", " C ".length());
		if (ecoIndex > -1) {
			Bitmap imageBitmap = BitmapFactory.decodeResource(context.getResources(), drawableId); 
			span.setSpan(new ImageSpan(context, imageBitmap), ecoIndex, ecoIndex + " C ".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return span;

	}

	private void loadColours() { // replace eco graphic text and apply appropriate background and text colour			

		applyBackground();
		// constantHelp and ecoDesc are assigned only in onCreateView(), so that must run before this method.
		constantHelp.setText(buildHelpText(activity, getResources().getString(R.string.constanthelpString), R.drawable.zone_constant_icon));
		if (ActivityMain.packageName.contains("myair4")) {
			ecoDesc.setText(buildHelpText(activity, getResources().getString(R.string.ecoHelpString), R.drawable.zone_eco_icon_on));
		}
		// refreshColours reloads the saved colours and recolours the view tree. The base onResume
		// has already applied the same background, so its equality check skips a second
		// setBackgroundColor.
		refreshColours();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		TextView descriptionText;

		//avoid reinflation when alternating fragments
		if (rootView==null) {  
			rootView = inflater.inflate(R.layout.fragment_zones_help, container, false);				

			if (rootView!=null) {

				if (ActivityMain.packageName.contains("myair4")) {
					ImageView imageViewEco = rootView.findViewById(R.id.ImgVw);
					imageViewEco.setVisibility(View.VISIBLE);
					TextView textViewEco = rootView.findViewById(R.id.EcoDesc);
					textViewEco.setVisibility(View.VISIBLE);
				}

				if ((ActivityMain.packageName.contains("zone10"))||(ActivityMain.packageName.equals("advantage.air.myair"))) {
					View llZonesHelpTemperatureZone = rootView.findViewById(R.id.llZonesHelpTemperatureZone);
					llZonesHelpTemperatureZone.setVisibility(View.GONE);
				}

				constantHelp = rootView.findViewById(R.id.txtCHelp);
				ecoDesc = rootView.findViewById(R.id.EcoDesc);

				descriptionText = rootView.findViewById(R.id.txtPlusMinusDesc);
				if (ActivityMain.packageName.contains("zone10")) 
					descriptionText.setText(getResources().getString(R.string.plusminushelpStringZone10e));
				else 
					descriptionText.setText(getResources().getString(R.string.plusminushelpString));

				rootView.findViewById(R.id.imgBackBtn).setOnClickListener(this);
				rootView.findViewById(R.id.imgBackBtn).setSoundEffectsEnabled(true);
			}
		} else {
			if (rootView.getParent() != null)
				((ViewGroup) rootView.getParent()).removeView(rootView);
		}

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();

		activity = (ActivityMain) getActivity();	
		// activity must be set first, because loadColours passes it as the Context used to decode
		// the icons.
		loadColours();	
	}

	@Override
	public void onClick(View v) {							

		switch (v.getId()) {
		case R.id.imgBackBtn:			
			ActivityMain.scheduleFragment("FragmentZones", 0);
			break;								
		}
	}		
}
