/*
 * Asks for a file-type entry in a text box and returns the normalized text through
 * AddEditFileTypeDialogCallBack, either as an add or as an edit. The mode, the prefilled text and
 * the callback are set before build(). build makes this object both the button listener and the
 * build-done listener. onMaterialDialogBuildDone then looks up the edit box that the OK handler
 * later reads.
 */
package com.obrono.UI.Dialog;

import androidx.fragment.app.FragmentActivity;

import com.obrono.gcloudbackup.R;
import com.rey.material.app.Dialog;
import com.rey.material.widget.EditText;

public class AddEditFileTypeDialog extends MaterialDialog implements MaterialDialog.MaterialDialogCallBack, MaterialDialog.MaterialDialogBuildDone{

	private EditText mEdFileTypes;
	private AddEditFileTypeDialogCallBack mCallBack;
	private boolean mIsAddFiles;
	/**
	 * Starts empty, so edit mode without setTypeFileEdited shows a blank box with the cursor at 0.
	 */
	private String mTypeFileEdited = "";
	
	public static AddEditFileTypeDialog newInstance(FragmentActivity activity) {
		return new AddEditFileTypeDialog(activity);
	}

	public AddEditFileTypeDialog setCallBackAddEditFileTypeDialog(AddEditFileTypeDialogCallBack callBack) {
		mCallBack = callBack;
		return this;
	}
	
	public AddEditFileTypeDialog isAddFiles(boolean isAddFiles) {
		mIsAddFiles = isAddFiles;
		return this;
	}
	
	public AddEditFileTypeDialog setTypeFileEdited(String typeFileEdited) {
		mTypeFileEdited = typeFileEdited;
		return this;
	}
	
	public interface AddEditFileTypeDialogCallBack {
		public void onAddTypes(String typeFile);
		public void onEditTypes(String typeFile);
	}
	
	public AddEditFileTypeDialog(FragmentActivity activity) {
		super(activity);
	}

	@Override
	public MaterialDialog build() {
		setCustomView(R.layout.edit_files_type_dialog1, this);
		setTitle(mIsAddFiles ? R.string.general_add : R.string.general_DisAgree);
		setPositiveAction(R.string.general_OK);
		setNegativeAction(R.string.general_Cancel);
		setCallBack(this);
		super.build();
		return this;
	}

	@Override
	public void onPositiveActionClicked() {
		// Trims, lower-cases, then strips every remaining space, so " Mp3, JPG " becomes
		// "mp3,jpg". mCallBack must be set before OK is pressed.
		String typeFile = mEdFileTypes.getText().toString().trim().toLowerCase();
		typeFile = typeFile.replaceAll(" ","");
		if (mIsAddFiles)
			mCallBack.onAddTypes(typeFile);
		else mCallBack.onEditTypes(typeFile);
	}

	@Override
	public void onNegativeActionClicked() {

	}

	@Override
	public void onMaterialDialogBuildDone(Dialog dialog) {
		mEdFileTypes = (EditText) findViewById(R.id.txtFileTypes);
		// In edit mode the existing value is prefilled, and the cursor is placed after its last
		// character.
		if (!mIsAddFiles) {
			mEdFileTypes.setText(mTypeFileEdited);
			mEdFileTypes.setSelection(mTypeFileEdited.length());
		}
	}


}
