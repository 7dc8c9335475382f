/*
 * Yes/no dialog with a fixed title and message telling the user that a move of data is completed.
 */
package com.obrono.UI.Dialog;

import android.content.Context;

import com.obrono.gcloudbackup.R;

public class RestoreExportedDataDialog extends MaterialDialog{

	public static RestoreExportedDataDialog newInstance(Context context) {

		// Unlike the other dialogs here, newInstance returns a dialog that is already built, so
		// callers only need to show it.
		return new RestoreExportedDataDialog(context).build();
	}

	public RestoreExportedDataDialog(Context context) {
		super(context);
	}

	@Override
	public RestoreExportedDataDialog build() {
		setTitle(R.string.dialog_moveCompleted_Title);
		setMessage(R.string.dialog_moveCompleted_Msg);
		setPositiveAction(R.string.general_yes);
		setNegativeAction(R.string.general_no);
		super.build();
		return this;
	}
}
