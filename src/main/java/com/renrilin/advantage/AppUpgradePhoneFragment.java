package com.renrilin.advantage;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrilin.advantage.zone10bw.R;

/**
 * Shows a button that opens this app's store page.
 */
public class AppUpgradePhoneFragment extends BaseThemedFragment implements View.OnClickListener
{
    private String playStoreUrl;

    public AppUpgradePhoneFragment(){ }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_app_upgrade_phone, container, false);
        if (rootView != null)
        {
            TextView titleView = rootView.findViewById(R.id.tvTitleString);

            // Setting text
            if (ActivityMain.packageName.contains("zone10")) {
                // Any package name containing "zone10" gets the alternate title.
                titleView.setText(R.string.appUpgradePhoneTitleStringZone10e);
            }

            ClickEffectImageView cediv = rootView.findViewById(R.id.imgPlayStoreButtton);
            cediv.setOnClickListener(this);
            cediv.setSoundEffectsEnabled(true);
        }

        return rootView;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Recomputed on each onResume() call. The "myair4" test runs before "ezone", and zone10 needs the
        // exact package name. If nothing matches, playStoreUrl keeps its earlier value.
        if (ActivityMain.packageName.contains("myair4"))
            playStoreUrl = "details?id=com.renrilin.advantage.myair4";
        else if (ActivityMain.packageName.contains("ezone"))
            playStoreUrl = "details?id=com.renrilin.advantage.ezone";
        else if (ActivityMain.packageName.equals("com.renrilin.advantage.zone10"))
            playStoreUrl = "details?id=com.renrilin.advantage.zone10";
    }

    @Override
    public void onClick(View decorView)
    {
        Intent goToMarket;

        switch (decorView.getId())
        {
            case R.id.imgPlayStoreButtton:

                String url = "market://" + playStoreUrl;

                // open the store page of the app
                goToMarket = new Intent(Intent.ACTION_VIEW);
                goToMarket.setData(Uri.parse(url));
                goToMarket.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                // close the app and let the user go to Google Play
                getActivity().finish();

                startActivity(goToMarket);
                break;

            default: break;
        }
    }
}
