/*
 * Shows an instruction dialog with a fixed title, a fixed message and a single OK button.
 */
package com.obrono.UI.Dialog;

import androidx.fragment.app.FragmentActivity;

import com.obrono.gcloudbackup.R;
import com.rey.material.widget.CheckBox;

public class RestoreWhatsAppDialog extends MaterialDialog {

	private CheckBox mChDontShow; 

	public static RestoreWhatsAppDialog newInstance(FragmentActivity context) {

		return new RestoreWhatsAppDialog(context);
	}

	public RestoreWhatsAppDialog(FragmentActivity context) {
		super(context);
	}

	@Override
	public RestoreWhatsAppDialog build() {

		setTitle(R.string.SmartAppsInstruction_dialog_Title);
		setMessage(R.string.SmartAppsInstruction_dialog_Msg);
		setPositiveAction(R.string.general_OK);

		super.build();
		return this;
	}

	/**
	 * Creates, builds and shows the dialog in one call, so callers need no reference to it.
	 */
	public static void showDialog(FragmentActivity context) {

		RestoreWhatsAppDialog.newInstance(context).build().show();

	}
}
