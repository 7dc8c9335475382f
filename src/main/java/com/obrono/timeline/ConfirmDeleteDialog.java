/*
 * Confirmation dialog for deleting selected items, which adds a checkbox only on the main device.
 * On Yes, the checkbox state is routed by the kind of context: a bus event for the dashboard or
 * image viewer, a direct method call for the timeline details screen. Any other context gets no
 * action.
 */
package com.obrono.timeline;

import android.content.Context;
import android.view.View;

import com.obrono.Entity.CustomDialog;
import com.obrono.Utility.G9Utility;
import com.obrono.gcloudbackup.DashboardContainerActivity;
import com.obrono.gcloudbackup.ImageViewerFragActivity;
import com.obrono.gcloudbackup.R;
import com.obrono.gcloudbackup.TimelineDetailsContainerActivity;

public class ConfirmDeleteDialog extends CustomDialog {

	private Context mContext;
	private G9Utility mUtility;

	public ConfirmDeleteDialog(Context context) {
		super(context);
		this.mContext = context;
		mUtility = new G9Utility(mContext);
		setIcon(android.R.drawable.ic_dialog_alert);
		setTitle(android.R.string.dialog_alert_title);
		setMessage(R.string.restore_ConfirmDeleteMessage);
		// When no checkbox is added, what isConfirmCheck reports depends on CustomDialog.
		boolean isMainDevice = mUtility.isMainDevice();
		if (isMainDevice) {
			setConfirmCheck(context.getString(R.string.delete_media_from_phone));
		}
		// mListenerYes is already non-null here, because field initializers run after super() and
		// before the rest of the constructor body.
		setPositiveButton(R.string.general_yes, mListenerYes);
		// The No button has no listener of its own.
		setNegativeButton(R.string.general_no, null);
	}

	View.OnClickListener mListenerYes = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
            boolean isCheck = isConfirmCheck();
            if (mContext instanceof DashboardContainerActivity) {
                BusProvider.getInstance().post(new DeleteFilesFromTimelineEvent(isCheck));
            } else if (mContext instanceof TimelineDetailsContainerActivity) {
                TimelineDetailsContainerActivity activity = (TimelineDetailsContainerActivity) mContext;
                activity.vDeleteSelctedItems(isCheck);
            }
            // Checked separately from the chain above rather than as another else branch.
            if (mContext instanceof ImageViewerFragActivity) {
                BusProvider.getInstance().post(new DeleteFilesFromTimelineEvent(isCheck));
            }
		}
	};
}
