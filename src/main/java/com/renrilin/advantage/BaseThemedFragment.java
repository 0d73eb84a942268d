package com.renrilin.advantage;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.renrilin.advantage.zone10bw.R;

/**
 * Base class for fragments to apply the user's chosen background and text colour
 */
public class BaseThemedFragment extends android.support.v4.app.Fragment {

	private ViewGroup backgroundLayout;
	String background;
	String textColour;
	/**
	 * This holds the last colour actually set on the current view, so applyBackground skips
	 * repeated setBackgroundColor calls for the same value.
	 */
	private String appliedBackground = "";
	private Context context;
	private SharedPreferences prefs;

	/**
	 * These are #AARRGGBB strings for Color.parseColor. Index 0 of each array is the default when
	 * no preference is saved.
	 */
	final static String[] backgroundColours = new String[] { "#FF174a7c", "#FF8B0000", "#FF8B4513", "#FFD2691E", "#FF000000", "#FF696969", "#FFFFA07A", "#FFCD5C5C", "#FF008080", "#FF006400", "#FF2E8B57","#FF000080" };
	final static String[] textColours = new String[] { "#FFffffff", "#FF000000", "#FF000080" };


	private void applyBackground() {
		if (backgroundLayout!=null) {
			if (!appliedBackground.equals(background)) {
				backgroundLayout.setBackgroundColor(Color.parseColor(background));
				appliedBackground = background;
			}
		}
	}

	/**
	 * Load saved values for user's chosen background and text color setting
	 */
	private void loadColours() {

		if (context == null)
			context = getActivity();
		if (prefs == null)
			prefs = context.getSharedPreferences("com.renrilin.advantage", Context.MODE_PRIVATE);

		// A saved value that Color.parseColor cannot read makes it throw IllegalArgumentException
		// when applied.
		background = prefs.getString("background", backgroundColours[0]);
		textColour = prefs.getString("textcolor", textColours[0]);		
	}

	/**
	 * Iterate over children to apply text colour if set
	 * Uses recursion to navigate child views but some exclusions:
	 *  - TimePickers
	 *  - Text views tagged as defined in excludeColourToggleString
	 * @param layout Layout to root applying text colour from
	 */
	private void applyTextColour(ViewGroup layout) {

		if (layout == null)
			return;  

		// TimePickers and all their children keep their own colours.
		if (layout instanceof TimePicker)
			return;

		for (int i=0; i<layout.getChildCount(); i++) {
			View child = layout.getChildAt(i);
			if (child instanceof ViewGroup) {
				ViewGroup parent =(ViewGroup) child;
				if (parent.getChildCount()>0)
					applyTextColour(parent);
			} else {
				boolean canToggle = true;
				// EditText extends TextView, so the cast below holds for both.
				if ((child instanceof TextView) || (child instanceof EditText)) {   
					if (child.getTag()!=null) {
						// Views tagged with excludeColourToggleString keep their layout colour.
						if (child.getTag().toString().equals(getResources().getString(R.string.excludeColourToggleString)))
							canToggle = false;  //tag to say that the colour can't be toggled
					}
					if (canToggle) { 
						((TextView) child).setTextColor(Color.parseColor(textColour));
					}
				}
			}
		}
	}

	/**
	 * Reload user's background and text colour setting
	 */
	void refreshColours() {
		loadColours();
		applyBackground();
		applyTextColour(backgroundLayout);
	}

	void recolour(ViewGroup layout) {
		loadColours();
		applyTextColour(layout);
	}

	@Override
	public void onResume() {
		super.onResume();
		// layoutBackground may be missing from a layout. The apply methods then do nothing,
		// because both check for null.
		backgroundLayout = getView().findViewById(R.id.layoutBackground);
		// The view may be new (a screen shown again), so its background is set again.
		appliedBackground = "";
		context = getActivity();
		refreshColours();		
	}

	@Override
	public void onPause() {
		super.onPause();
		// The soft keyboard is hidden only when some view holds focus.
		View view = getActivity().getCurrentFocus(); 
		if (view != null) { 
			InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}	
}
