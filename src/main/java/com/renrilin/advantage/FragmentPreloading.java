/*
 * Shows a loading notice with two buttons, both of which report back to the CallbackFragment
 * listener. The "don't show again" button first stores a flag in the app's private preferences and
 * then falls through to the same notification as OK.
 */
package com.renrilin.advantage;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renrilin.advantage.zone10bw.R;

/**
 * Contains information for the loading message.
 */
public class FragmentPreloading extends CallbackFragment implements View.OnClickListener {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.preloading, container, false);
        view.findViewById(R.id.preloading_ok_button).setOnClickListener(this);
        view.findViewById(R.id.preloading_dont_show_again_button).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // When no listener is attached, both buttons do nothing, and the preference is not written
        // either.
        if (listener != null) {
            switch (v.getId()) {
                case R.id.preloading_dont_show_again_button:
                    SharedPreferences sp = getContext().getSharedPreferences("com.renrilin.advantage", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    // Stored as the int 1 under the package-named preferences file, so other code
                    // can check it before showing this screen again.
                    editor.putInt("DONT_SHOW_PRELOADING_AGAIN", 1);
                    editor.apply();

                // Reached both by a direct OK click and by falling through from the case above,
                // because that case has no break.
                case R.id.preloading_ok_button:
                    listener.notifyChanged();
                    break;
            }
        }
    }
}
