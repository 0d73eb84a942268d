/*
 * Renames the zone held in activity.defaultZone. onResume reads that zone's number and name, sets
 * the title and pre-fills the field unless the name is blank or the default "ZONE n". loadColours
 * sends setZoneData for a non-empty name, updates the local zone object, and returns to
 * FragmentRenameZones. The root view is inflated once and reused across visits.
 */
package com.renrilin.advantage;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.renrilin.advantage.zone10bw.R;

/**
 * Allows to change the name of an individual zone
 */
public class FragmentRenameZone extends BaseThemedFragment implements View.OnClickListener {
    private EditText nameEdit;
    private TextView title;
    private ActivityMain activity;
    private int zoneIndex;
    private View rootView;
    /**
     * Called from both the save button and the keyboard's Done action. It navigates back even when
     * nothing was sent.
     */
    private void loadColours() {
        Editable new_text = nameEdit.getText();
        if (new_text != null) {
            String cand_name = new_text.toString();
            if (cand_name != null && !cand_name.isEmpty()) {
                // The data is an &-separated key=value string, so an & in the name would split it
                // into another field. For example, "BED & BATH" is sent as "BED + BATH".
                cand_name = cand_name.replaceAll("\\&", "\\+");
                String data = "zone=" + zoneIndex;
                data += "&name=" + cand_name;
                Log.w("ZONE RENAME", data);
                ApiRequests.sendCommand(activity, "setZoneData", data);

                DataZoneData zone = activity.getZone(zoneIndex);
                if (zone != null) {
                    // The local zone keeps the text as typed, including any &, while the copy sent
                    // to the controller has + in its place.
                    zone.name = new_text.toString();
                }
            }
        }
        ActivityMain.scheduleFragment("FragmentRenameZones", 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Reused on later visits. An existing view is detached from its old parent before it is
        // returned.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_zone_rename, container, false);

            if (rootView != null) {
                title = rootView.findViewById(R.id.txtRenameZoneX);
                nameEdit = rootView.findViewById(R.id.editZoneName);
                nameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            loadColours();
                        }
                        return false;
                    }
                });
                // The watcher is added only when the view is first inflated, so it is attached
                // once.
                nameEdit.addTextChangedListener(new NameCharsWatcher(nameEdit));
                nameEdit.setFocusable(true);
                nameEdit.setFocusableInTouchMode(true);
                rootView.findViewById(R.id.imgClearBtn).setOnClickListener(this);
                rootView.findViewById(R.id.imgBackBtn).setOnClickListener(this);
                rootView.findViewById(R.id.imgSaveBtn).setOnClickListener(this);
            }
        } else if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }


        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Set here so that onResume() and loadColours can use it.
        activity = (ActivityMain) getActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
        nameEdit.requestFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(nameEdit, InputMethodManager.SHOW_FORCED);
        String z_name;
        // The zone number and name are read together under the lock, so they belong to the same
        // zone.
        synchronized (activity.defaultZone) {
            zoneIndex = activity.defaultZone.zoneId;
            z_name = activity.defaultZone.name;
        }
        title.setText(getResources().getString(R.string.renamezoneString) + " " + Integer.toString(zoneIndex));
        // For example, zone 3 with the name "ZONE 3" opens with an empty field, while a custom
        // name is shown with the cursor at its end.
        String def_name = "ZONE " + zoneIndex;
        if (z_name != null && !z_name.isEmpty() && !z_name.equals(def_name)) {
            nameEdit.setText(z_name, TextView.BufferType.EDITABLE);
            nameEdit.setSelection(nameEdit.getText().length());
        } else {
            nameEdit.getText().clear();
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgSaveBtn:
            	loadColours();
                break;
            case R.id.imgClearBtn:
                nameEdit.setText("");
                break;
            case R.id.imgBackBtn:
                // Leaves without sending anything; the typed text is discarded.
                ActivityMain.scheduleFragment("FragmentRenameZones", 0);
                break;
        }
    }
}
