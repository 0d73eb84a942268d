/*
 * Inflates a single-button screen whose OK button resets ActivityMain's temperature sensor count
 * and then queues a return to FragmentStatus with a slide-out-right animation.
 */
package com.renrilin.advantage;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renrilin.advantage.zone10bw.R;

/**
 * No temperature sensors connected
 */
public class FragmentNoTemperatures extends BaseThemedFragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_no_temperatures, container, false);

        ClickEffectImageView btnOk = root.findViewById(R.id.imgOKButtton);
        btnOk.setOnClickListener(this);
        btnOk.setSoundEffectsEnabled(true);
        return root;
    }

    public void onClick(View v) {
        switch (v.getId()) {
            // The count is reset before navigating away, so this screen is not chosen again from
            // the old count.
            case R.id.imgOKButtton:
                ((ActivityMain) getActivity()).resetTempSensorCount();
                ActivityMain.scheduleFragment("FragmentStatus", R.anim.slide_out_right);
                break;
        }
    }
}
