/*
 * Lets the user edit the system name in a text field that opens with the soft keyboard showing.
 * The save button and the keyboard's Done action both call loadColours. When the field is not
 * empty, loadColours stores the name in localSystem and statusData, sends a changeName request,
 * and then returns to FragmentSettings. onPause hides the keyboard using the window token saved
 * when it was shown.
 */
package com.renrilin.advantage;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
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
 * System name can only be 12 characters long
 */
public class FragmentRenameSystem extends BaseThemedFragment implements View.OnClickListener {
    private EditText nameEdit;
    private ActivityMain activity;
    /**
     * Saved when the keyboard is shown, so the same token can be used to hide it in onPause.
     */
    private IBinder windowToken;

    /**
     * An empty field sends nothing and changes nothing, but still returns to the settings screen.
     */
    private void loadColours() {
        if (nameEdit.getText() != null) {
            String name = nameEdit.getText().toString();
            if (name.length() > 0) {
                synchronized (activity.localSystem) {
                    activity.localSystem.name = name;
                    // The request is sent while the localSystem lock is held, right after that
                    // object's name is updated.
                    ApiRequests.sendRequest(activity, activity.localSystem, "changeName", "name=" + name);
                }
                synchronized (activity.statusData) {
                    activity.statusData.airconName = name;
                }
            }
            ActivityMain.scheduleFragment("FragmentSettings", 0);
        }
    }

    private void setKeyboardVisible(boolean visible) {
        if (visible) {
            nameEdit.requestFocus();
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            windowToken = nameEdit.getWindowToken();
            // The keyboard is only requested when the field already has a window token. Without
            // one, nothing is shown.
            if (windowToken != null) {
                imm.showSoftInput(nameEdit, InputMethodManager.SHOW_FORCED);
            }
        } else {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(windowToken, 0);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_rename_system, container, false);
        if (rootView != null) {
            nameEdit = rootView.findViewById(R.id.edtSystemName);
            nameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        loadColours();
                    }
                    // Returning false leaves the editor's default Done handling in place after the
                    // save.
                    return false;
                }
            });

            rootView.findViewById(R.id.imgClearBtn).setOnClickListener(this);
            rootView.findViewById(R.id.imgBackBtn).setOnClickListener(this);
            rootView.findViewById(R.id.imgSaveBtn).setOnClickListener(this);
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        activity = (ActivityMain) getActivity();
        // activity must be set before this call, because setKeyboardVisible uses it for the input
        // method service.
        setKeyboardVisible(true);
        String name;
        synchronized (activity.statusData) {
            name = activity.statusData.airconName;
        }

        // Longer stored names are cut to 12 characters. For example, a 15-character name keeps
        // only its first 12.
        int MAX_LEN = 12;
        if (name.length() > MAX_LEN) {
            name = name.substring(0, MAX_LEN);
        }
        nameEdit.setText(name);
        // The cursor is placed after the last character so typing appends to the name.
        nameEdit.setSelection(name.length());
        nameEdit.addTextChangedListener(new UpperAlnumWatcher(nameEdit));
        nameEdit.setFocusable(true);
        nameEdit.setFocusableInTouchMode(true);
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
                ActivityMain.scheduleFragment("FragmentSettings", 0);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPause() {
        // The keyboard is hidden before the superclass pause runs, using the token stored when it
        // was shown.
        setKeyboardVisible(false);
        super.onPause();
    }
}
