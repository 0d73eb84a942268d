/*
 * Lets the user rename the schedule held in the activity's scheduleData. NameCharsWatcher filters
 * the text box to upper-case letters, digits, spaces, dots and ampersands. The save button or the
 * keyboard's done action calls loadColours, which, despite its name, stores the typed name as the
 * label, sends the schedule and returns to the programs list. onResume must set activity before
 * either of these can run.
 */
package com.renrilin.advantage;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.renrilin.advantage.zone10bw.R;

public class ProgramRenameFragment extends BaseThemedFragment implements View.OnClickListener {

	private View rootView;  
	private EditText nameInput;
	private ActivityMain activity;

	/**
	 * A non-empty name is written under the scheduleData lock and then sent with
	 * ApiRequests.sendSchedule; an empty field leaves the label unchanged, but both cases return
	 * to FragmentPrograms. Being private, this method is separate from the base class method of
	 * the same name and is not reached through refreshColours.
	 */
	private void loadColours() {

		if (nameInput.getText()!=null) {

			String newName = nameInput.getText().toString();

			if (!newName.equals("")) {

				synchronized (activity.scheduleData) {
					activity.scheduleData.label  = newName;
				}

				ApiRequests.sendSchedule(activity);
			}
			ActivityMain.scheduleFragment("FragmentPrograms", 0);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		//avoid reinflation when alternating fragments
		if (rootView==null) {  
			rootView = inflater.inflate(R.layout.fragment_rename_program, container, false);

			if (rootView!=null) {				

				nameInput = rootView.findViewById(R.id.editProgramName);
				nameInput.addTextChangedListener(new NameCharsWatcher(nameInput));
				nameInput.setOnEditorActionListener(new TextView.OnEditorActionListener() { // save when the keyboard's done action is pressed
					@Override
							public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {		
								if (actionId==EditorInfo.IME_ACTION_DONE)
									loadColours();
								// Returning false leaves the editor's default handling of the
								// action in place.
								return false;
							}		
				});				

				rootView.findViewById(R.id.imgClearBtn).setOnClickListener(this);
				rootView.findViewById(R.id.imgBackBtn).setOnClickListener(this);		
				rootView.findViewById(R.id.imgSaveBtn).setOnClickListener(this);				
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
		nameInput.requestFocus();
		((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(nameInput, InputMethodManager.SHOW_FORCED);	

		synchronized (activity.scheduleData) {
			// A label still equal to the default, for example PROGRAM 3 for scheduleId 3, shows as
			// an empty field, so saving without typing keeps that default.
			String initialName = "PROGRAM "+activity.scheduleData.scheduleId;
			if (activity.scheduleData.label.equals(initialName))
				nameInput.setText("");
			else {
				nameInput.setText(activity.scheduleData.label);
				nameInput.setSelection(activity.scheduleData.label.length());
			}
		}
	}

	@Override
	public void onClick(View v) {							

		switch (v.getId()) {						
		case R.id.imgClearBtn:
			nameInput.setText("");
			break; 
		case R.id.imgBackBtn:			
			ActivityMain.scheduleFragment("FragmentPrograms", 0);
			break;		
		case R.id.imgSaveBtn:	
			loadColours();			
			break; 			
		}
	}							
}
