/*
 * Shows a details dialog for a single file, filling its name, modification date and size into a
 * custom layout once the dialog is built. setFileInfo must be called before build(), because the
 * build-done callback reads the file data.
 */
package com.obrono.UI.Dialog;

import androidx.fragment.app.FragmentActivity;

import com.obrono.Entity.FileInfo;
import com.obrono.Utility.GSUtilities;
import com.obrono.gcloudbackup.R;
import com.rey.material.app.Dialog;
import com.rey.material.widget.TextView;

public class ImageInfoDialog extends MaterialDialog implements MaterialDialog.MaterialDialogBuildDone {

    private FileInfo mFileInfo;

    public static ImageInfoDialog newInstance(FragmentActivity mActivity) {
        return new ImageInfoDialog(mActivity);
    }

    public ImageInfoDialog(FragmentActivity mActivity) {
        super(mActivity);
    }

    public ImageInfoDialog setFileInfo(FileInfo mFileInfo) {
        this.mFileInfo = mFileInfo;
        return this;
    }

    @Override
    public ImageInfoDialog build() {
        setTitle(R.string.general_details);

        // Registering this as the build-done listener makes onMaterialDialogBuildDone populate the
        // three text views.
        setCustomView(R.layout.image_details_view, this);

        setPositiveAction(R.string.general_OK);

        super.build();

        return this;
    }

    /**
     * In the AOS flavor the file name is shown as stored; otherwise its first letter is
     * capitalized. The size is formatted by GSUtilities.formatSize.
     */
    @Override
    public void onMaterialDialogBuildDone(Dialog dialog) {
        ((TextView) findViewById(R.id.txtName)).setText(GSUtilities.isAOSFlavor() ? mFileInfo.getFileName() : GSUtilities.capitalizeFirstLetter(mFileInfo.getFileName()));
        ((TextView) findViewById(R.id.txtDate)).setText(GSUtilities.getDateTime(mFileInfo.getLastDateModified(), 0));
        ((TextView) findViewById(R.id.txtSize)).setText(GSUtilities.formatSize(mFileInfo.getFileSize()));
    }
}
