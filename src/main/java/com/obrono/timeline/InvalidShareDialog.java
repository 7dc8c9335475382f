package com.obrono.timeline;

import android.content.Context;

import com.obrono.Entity.CustomDialog;
import com.obrono.gcloudbackup.R;

/**
 * Tells the user that some of the files chosen for sharing could not be shared (they are no longer
 * on the phone).
 */
public class InvalidShareDialog extends CustomDialog {

	public InvalidShareDialog(Context context) {
		super(context);
		setIcon(android.R.drawable.ic_dialog_alert);
		setTitle(android.R.string.dialog_alert_title);
		setMessage(R.string.timeline_InvalidShareMessage);
		setPositiveButton(R.string.general_OK, null);
	}
}
