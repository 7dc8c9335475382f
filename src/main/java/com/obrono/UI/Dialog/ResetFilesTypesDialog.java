/*
 * Confirms either resetting or deleting file types in a category, with a single OK action. The
 * reset flag, set before build(), picks both the body text, filled from the category name and
 * type, and the callback method that OK calls. The setters return this so they can be chained
 * before build() and show().
 */
package com.obrono.UI.Dialog;

import androidx.fragment.app.FragmentActivity;
import android.widget.TextView;

import com.obrono.gcloudbackup.R;
import com.rey.material.app.Dialog;

public class ResetFilesTypesDialog extends MaterialDialog implements MaterialDialog.MaterialDialogCallBack, MaterialDialog.MaterialDialogBuildDone {

    /**
     * True selects the reset text and onResetTypes; false selects the delete text and
     * onDeleteTypes.
     */
    private boolean mIsReset;
    private String mCategoryName;
    private ResetFilesTypesDialogCallBack mCallBack;
    private String mType;

    public static ResetFilesTypesDialog newInstance(FragmentActivity context) {
        return new ResetFilesTypesDialog(context);
    }

    public ResetFilesTypesDialog(FragmentActivity context) {
        super(context);
    }

    public ResetFilesTypesDialog isReset(boolean isReset) {
        mIsReset = isReset;
        return this;
    }

    public ResetFilesTypesDialog setCategoryName(String name) {
        mCategoryName = name;
        return this;
    }

    public ResetFilesTypesDialog setmType(String type) {
        mType = type;
        return this;
    }

    public ResetFilesTypesDialog setResetFilesTypesDialog(ResetFilesTypesDialogCallBack callBack) {

        mCallBack = callBack;
        return this;
    }

    @Override
    public ResetFilesTypesDialog build() {

        // Only a positive action is set, so OK is the one choice in the dialog.
        setPositiveAction(R.string.general_OK);
        setTitle(android.R.string.dialog_alert_title);
        setCustomView(R.layout.edit_files_type_dialog2, this);
        setCallBack(this);
        super.build();
        return this;
    }

    @Override
    public void onMaterialDialogBuildDone(Dialog dialog) {
        // The body is filled after the layout is built: the reset text uses only the category
        // name, and the other text uses the type and then the category name.
        TextView mTxtText = (TextView) findViewById(R.id.txtText1);
        if (mIsReset) {
            mTxtText.setText(mContext.getString(R.string.edit_file_type_dialog2_body1, mCategoryName));
        } else {
            mTxtText.setText(mContext.getString(R.string.edit_file_type_dialog2_body3, mType, mCategoryName));
        }
    }

    @Override
    public void onPositiveActionClicked() {
        // mCallBack must have been set through setResetFilesTypesDialog before the user taps OK.
        if (mIsReset) {
            mCallBack.onResetTypes();
        } else {
            mCallBack.onDeleteTypes();
        }
    }

    @Override
    public void onNegativeActionClicked() {

    }

    public interface ResetFilesTypesDialogCallBack {
        void onResetTypes();

        void onDeleteTypes();
    }
}
