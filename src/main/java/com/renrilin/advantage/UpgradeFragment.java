/*
 * Shows an upgrade screen with a single store button. Tapping it closes the host activity and
 * opens a fixed web address in whatever app handles a view intent.
 */
package com.renrilin.advantage;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renrilin.advantage.zone10bw.R;

public class UpgradeFragment extends BaseThemedFragment implements View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup c, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_waca_upgrade, c, false);
		
		if(rootView != null) {

			// The listener is this fragment, so taps on the button arrive in onClick below.
			ClickEffectImageView button=rootView.findViewById(R.id.imgPlayStoreButtton);
			button.setOnClickListener(this);
			button.setSoundEffectsEnabled(true);
		}

		return rootView;

	}

	@Override
	public void onResume() {
		
		super.onResume();
		
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		
		// open the upgrade page
		case R.id.imgPlayStoreButtton:
			
			final Intent viewIntent = new Intent(Intent.ACTION_VIEW,
		            Uri.parse("http://www.aircon-vendor.example/support/update1"));
			
			viewIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			
			// The host activity is finished before the page opens, so the user leaves this screen
			// for good rather than coming back to it from the page.
			getActivity().finish();
			
			startActivity(viewIntent);
			
			break;

		}
	}

}
