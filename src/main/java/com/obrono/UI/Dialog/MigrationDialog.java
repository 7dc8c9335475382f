/*
 * Shows migration progress in a determinate dialog that cannot be cancelled and updates it from
 * MigrationEvent objects. newInstance already builds the dialog, so callers only show() it and
 * pass events to update(). mHandler binds to the looper of the thread that creates the dialog,
 * which also runs the delayed dismiss.
 */
package com.obrono.UI.Dialog;

import android.os.Handler;
import androidx.fragment.app.FragmentActivity;

import com.obrono.gcloudbackup.R;
import com.obrono.timeline.MigrationEvent;

public class MigrationDialog extends MaterialDetermineDialog {

    private final Handler mHandler = new Handler();

    public static MigrationDialog newInstance(FragmentActivity activity) {
        return new MigrationDialog(activity).build();
    }

    private MigrationDialog(FragmentActivity activity) {
        super(activity);
    }

    public MigrationDialog build() {
        setTitle(R.string.migration_dialog_title);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        super.build();
        return this;
    }

    public void update(MigrationEvent event) {
        // Indeterminate and no-internet steps show only their title and reset the bar. ERROR and
        // FINISH show their title and then dismiss. Any other type is treated as determinate and
        // uses mMax and mValue.
        switch (event.mMigrationType) {
            case MEDIA_FILE_INDETERMINATE:
            case NO_INTERNET:
            case CONTACTS_INDETERMINATE:
                setProgressMessage(event.mMigrationType.title);
                resetPercentageText();
                break;
            case ERROR:
            case FINISH:
                setProgressMessage(event.mMigrationType.title);
                // The 1000 ms delay keeps the final message on screen for a second before the
                // dialog closes.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                    }
                }, 1000);
                break;
            default:
                setProgressMessage(getString(event.mMigrationType.title));
                setMax(event.mMax);
                setProgress(event.mValue);
                break;
        }
    }

}
