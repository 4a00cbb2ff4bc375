/*
 * Shows a dialog with sender and reason fields, either to add a whitelist entry or to edit one
 * that was made by hand. newInstance records the mode and the target fragment that gets the
 * result, and setEditData supplies the values prefilled in edit mode. The add button requires a
 * non-empty sender, then passes this dialog to the target's onDialogPositiveClick and cancels the
 * dialog. Mode, id and saved values go through onSaveInstanceState so that a recreated dialog
 * restores them.
 */
package com.cyderel.mobile.mobilesecurity.spamfilter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.cyderel.mobile.mobilesecurity.ErrorDialogs.BGSimpleErrorDialog;
import com.cyderel.mobile.mobilesecurity.R;

@SuppressLint("NewApi")



public class AddNumberToWhitelist extends DialogFragment {
        
    public AddNumberDialogFragment.AddNumberDialogListener mListener;
	/**
	 * Id of the whitelist entry being edited; setEditData sets it and the saved-state bundle keeps
	 * it across recreation.
	 */
	public long id;
	public EditText etSender;
	public EditText etReason;
	public boolean editMode;
	public String savedReason;
	public String savedSender;

	/**
	 * Contract the target fragment must implement: the add button casts getTargetFragment() to it,
	 * so any other target throws ClassCastException on click.
	 */
	public interface AddNumberToWhitelistDialogListener {

		public void onDialogPositiveClick(AddNumberToWhitelist dialog);


		public void onDialogNegativeClick(DialogFragment dialog);

	}

	private void createErrorDialog(){
		FragmentActivity activity = getActivity();
		if(activity != null){

			BGSimpleErrorDialog errorDlg = new BGSimpleErrorDialog(activity);
			errorDlg.setIcon(R.drawable.at_risk_icon_big);
			errorDlg.setTitle(R.string.main_av_warnning_title_popup);
			errorDlg.setText(R.string.call_manager_warning_please_insert_a_number);
			errorDlg.setButtonText(R.string.common_OK);
			errorDlg.show();
		}
	}
	
	/**
	 * 
	 * @param listener
	 * @param isEdit - is used when dialog is for editing existing whitelist item (the one made manually).
	 */
	public static AddNumberToWhitelist newInstance(AddNumberToWhitelistDialogListener listener,  boolean isEdit) {
		AddNumberToWhitelist frag = new AddNumberToWhitelist();
		// Request code 1235 tags the result; the listener must be a Fragment or this cast fails.
		frag.setTargetFragment((Fragment) listener, 1235);
		frag.editMode = isEdit;
		return frag;
	}

	public boolean isEdit(){
		return editMode;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
	    // Use the Builder class for convenient dialog construction
		
		if(savedInstanceState != null){
			// Saved state, when present, replaces the fields; the current field values act as
			// defaults for missing keys.
			editMode = savedInstanceState.getBoolean("editMode", editMode);
			id = savedInstanceState.getLong("id", id);
			savedSender = savedInstanceState.getString("savedSender", savedSender);
			savedReason = savedInstanceState.getString("savedReason", savedReason);
		}

		int androidVersion = Build.VERSION.SDK_INT;

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_DeviceDefault_Panel);
	    // Get the layout inflater
	    LayoutInflater inflater = getActivity().getLayoutInflater();
	    

	    // Inflate and set the layout for the dialog
	    // Pass null as the parent view because its going in the dialog layout
	    View view  = inflater.inflate(R.layout.spamfilter_dialog_addwhitelist, null);
	    
	    //Add number button
	    Button addNumberButton = (Button)view.findViewById(R.id.SFdialogAddNumberAdd);
	    if(editMode)
	    	addNumberButton.setText(R.string.spamfilter_Edit);
	    else
	    	addNumberButton.setText(R.string.spamfilter_add_to_whitelist);
	    
	    addNumberButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// An empty or missing sender shows the error and keeps the dialog open. Otherwise
				// the target is notified first, and the dialog is cancelled only after that
				// callback returns.
				if(etSender == null || (etSender != null && etSender.getText().toString().equals("")))
					createErrorDialog();
				else{
					// Send the positive button event back to the target fragment
					AddNumberToWhitelistDialogListener listener = (AddNumberToWhitelistDialogListener)getTargetFragment();
					listener.onDialogPositiveClick(AddNumberToWhitelist.this);
					AddNumberToWhitelist.this.getDialog().cancel();
				}
			
			}
		});
	    
	    //Add cancel button
	    Button cancelButton = (Button)view.findViewById(R.id.SFdialogAddNumberCancel);
	    cancelButton.setText(R.string.common_cancel);
	    cancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Cancel only closes the dialog; onDialogNegativeClick is not called from here.
				AddNumberToWhitelist.this.getDialog().cancel();
				
			}
		});
	    
	    builder.setView(view);
	    
	    etSender = (EditText) view.findViewById(R.id.SFeditTextPhoneWhitelist);
	    // Prefills only in edit mode and only for non-null values, so add mode leaves these fields
	    // as inflated.
	    if(editMode){
	    	if(savedSender!=null){
	    		etSender.setText(savedSender);
	    	}
	    }

	    etReason = (EditText) view.findViewById(R.id.SFEditTextReasonWhitelist);
	    if(editMode){
	    	if(savedReason != null){
	    		etReason.setText(savedReason);
	    	}
	    }
	    // Create the AlertDialog object and return it
	    final AlertDialog ad = builder.create();
	    // Sets the view again with zero spacing on every side, so the layout fills the dialog
	    // without the default inset.
	    ad.setView(view, 0, 0, 0, 0);
	    return ad;
	}
	
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Pairs with the restore at the top of onCreateDialog; the keys must match on both sides.
		outState.putBoolean("editMode", editMode);
		outState.putLong("id", id);
		outState.putString("savedSender", savedSender);
		outState.putString("savedReason", savedReason);
	}

	/**
	 * Call before the dialog is shown; onCreateDialog applies these values only when editMode is
	 * true.
	 */
	public void setEditData(long id, String sender, String reason){
		this.id = id;
		this.savedSender = sender;
		this.savedReason = reason;
	}

}
