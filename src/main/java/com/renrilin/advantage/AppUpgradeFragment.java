package com.renrilin.advantage;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renrilin.advantage.zone10bw.R;

/**
 * Same store button as AppUpgradePhoneFragment, without the title change or the zone10 mapping.
 */
public class AppUpgradeFragment extends BaseThemedFragment implements View.OnClickListener
{
    private String playStoreUrl;

    public AppUpgradeFragment(){ }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_app_upgrade, container, false);
        if (rootView != null)
        {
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

        // Recomputed on each onResume() call, and "myair4" is tested before "ezone". Otherwise
        // playStoreUrl keeps its earlier value.
        if (ActivityMain.packageName.contains("myair4"))
            playStoreUrl = "details?id=com.renrilin.advantage.myair4";
        else if (ActivityMain.packageName.contains("ezone"))
            playStoreUrl = "details?id=com.renrilin.advantage.ezone";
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
