/*
 * Asks whether the selected device should be added as a new device, and reports the outcome
 * through InsertDeviceDialogCallBack. The build-done step fills the device name, a phone or tablet
 * icon and the confirmation text, and registers this dialog as the cancel listener. Confirming
 * calls InsertDeviceApi and declining calls ReplaceDeviceApi, each run asynchronously with its own
 * success report. A failure from either API returns the user to the insert prompt through
 * onInsertDeviceDialog. Cancelling calls onReplaceDevice directly without calling any API. Both
 * setters must be called before build(), since the device and callback are used with no null
 * checks.
 */
package com.obrono.UI.Dialog;

import android.content.DialogInterface;
import androidx.fragment.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;

import com.obrono.Api.InsertDeviceApi;
import com.obrono.Api.ReplaceDeviceApi;
import com.obrono.Entity.ApplicationImages;
import com.obrono.Entity.DeviceInfo;
import com.obrono.UI.Util.UiUtil;
import com.obrono.gcloudbackup.R;
import com.rey.material.app.Dialog;
import com.rey.material.widget.TextView;

public class InsertDeviceDialog extends MaterialDialog implements MaterialDialog.MaterialDialogCallBack, MaterialDialog.MaterialDialogBuildDone,
        DialogInterface.OnCancelListener {

    /**
     * Read during build-done for the icon and name, and passed to both APIs and to every failure
     * and cancel callback.
     */
    private DeviceInfo mDeviceInfoSelected;
    /**
     * Every click, cancel and API result goes through this field without a null check, so it must
     * be set before the dialog is shown.
     */
    private InsertDeviceDialogCallBack mInsertDeviceDialogCallBack;

    public static InsertDeviceDialog newInstance(FragmentActivity mActivity) {
        return new InsertDeviceDialog(mActivity);
    }

    public InsertDeviceDialog(FragmentActivity mActivity) {
        super(mActivity);
    }

    public InsertDeviceDialog setDeviceInfoSelected(DeviceInfo mDeviceInfoSelected) {
        this.mDeviceInfoSelected = mDeviceInfoSelected;
        return this;
    }

    public InsertDeviceDialog setInsertDeviceDialogCallBack(InsertDeviceDialogCallBack mInsertDeviceDialogCallBack) {
        this.mInsertDeviceDialogCallBack = mInsertDeviceDialogCallBack;
        return this;
    }

    @Override
    public InsertDeviceDialog build() {
        fillWidth();
        setTitle(R.string.new_device_title);
        setCustomView(R.layout.replace_device_confirm_dialog, this);
        setPositiveAction(R.string.protect_device_confirm_button_text);
        setNegativeAction(R.string.protect_device_disconfirm_button_text);

        setCallBack(this);

        super.build();

        return this;
    }

    @Override
    public void onMaterialDialogBuildDone(Dialog mDialog) {
        TextView mTvTitleDialog, mTvMessageDialog;
        TextView mTvDeviceName;
        ImageView mImgDeviceIcon;

        mTvTitleDialog = (TextView) mDialog.findViewById(R.id.txt_title_replace_device);
        mTvMessageDialog = (TextView) mDialog.findViewById(R.id.txt_message_replace_device);
        mTvDeviceName = (TextView) mDialog.findViewById(R.id.txtDeviceName);
        mImgDeviceIcon = (ImageView) mDialog.findViewById(R.id.ivIcon);

        // The message view is made visible on purpose, since this layout is also used for the
        // replace-device dialog.
        mTvMessageDialog.setVisibility(View.VISIBLE);
        mTvTitleDialog.setText(R.string.inser_device_confirm_text1);
        // Tablets get the tablet image; all other devices get the phone image.
        ApplicationImages.setImageBitmap(mImgDeviceIcon,
                mDeviceInfoSelected.isTablet() ? R.raw.data_selection_tablet : R.raw.data_selection_phone, mContext);
        // Cancelling by back press or an outside touch goes through onCancel instead of the two
        // action buttons.
        mDialog.setOnCancelListener(this);
        UiUtil.handleDeviceText(mContext, mTvDeviceName, mDeviceInfoSelected);
    }

    @Override
    public void onPositiveActionClicked() {
        insertDevice();
    }

    @Override
    public void onNegativeActionClicked() {
        // The negative button does not just close the dialog; it runs the replace flow.
        replaceDevice();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling calls onReplaceDevice at once and starts no API call, unlike the negative
        // button.
        mInsertDeviceDialogCallBack.onReplaceDevice(mDeviceInfoSelected);
    }

    private void replaceDevice() {
        ReplaceDeviceApi.newInstance(mActivity).setDeviceInfoSelected(mDeviceInfoSelected).setReplaceDeviceApiCallBack(new ReplaceDeviceApi.ReplaceDeviceApiCallBack() {
            @Override
            public void onSuccess() {
                mInsertDeviceDialogCallBack.onSuccessReplace();
            }

            @Override
            public void onFailed(DeviceInfo deviceInfo) {
                // Sends the originally selected device rather than the one the API returned, so
                // the caller can show the insert prompt again for the same device.
                mInsertDeviceDialogCallBack.onInsertDeviceDialog(mDeviceInfoSelected);
            }
        }).start();
    }

    private void insertDevice() {
        // setReplaceDeviceApiCallBack is the setter InsertDeviceApi provides for its own
        // InsertDeviceApiCallBack type.
        InsertDeviceApi.newInstance(mActivity).setDeviceInfoSelected(mDeviceInfoSelected).setReplaceDeviceApiCallBack(new InsertDeviceApi.InsertDeviceApiCallBack() {
            @Override
            public void onSuccess() {
                mInsertDeviceDialogCallBack.onSuccessInsert();
            }

            @Override
            public void onFailed(DeviceInfo deviceInfo) {
                // A failed insert also goes to onInsertDeviceDialog, so both flows have one shared
                // failure path.
                mInsertDeviceDialogCallBack.onInsertDeviceDialog(mDeviceInfoSelected);
            }
        }).start();
    }

    /**
     * A caller implements this to handle the four outcomes: show the prompt again, replace on
     * cancel, and the two successes.
     */
    public interface InsertDeviceDialogCallBack {
        void onInsertDeviceDialog(DeviceInfo deviceInfoSelected);
        void onReplaceDevice(DeviceInfo deviceInfoSelected);
        void onSuccessInsert();
        void onSuccessReplace();
    }
}
