/*
 * Asks whether this device is replacing an earlier one, showing the selected device with its icon
 * and a spinner of all known devices. The selected device comes from the caller, then the target
 * device, then the main device, and changes when the user picks another spinner entry. The move
 * view opens a nested confirmation dialog whose proceed action runs onPositiveActionClicked, which
 * checks the phone-state permission and starts ReplaceDeviceApi. The no-move view runs the
 * negative path, which asks the caller to show the insert-device dialog. Results reach the caller
 * through ReplaceDeviceDialogCallBack, and closing this dialog finishes the host activity.
 */
package com.obrono.UI.Dialog;

import android.content.DialogInterface;
import androidx.fragment.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;

import com.obrono.Api.ReplaceDeviceApi;
import com.obrono.Entity.ApplicationImages;
import com.obrono.Entity.DeviceInfo;
import com.obrono.UI.Util.UiUtil;
import com.obrono.Utility.DeviceInfoUtil;
import com.obrono.Utility.PermissionsUtil;
import com.obrono.gcloudbackup.R;
import com.rey.material.app.Dialog;
import com.rey.material.widget.Button;
import com.rey.material.widget.TextView;

import java.util.ArrayList;

public class ReplaceDeviceDialog extends MaterialDialog implements MaterialDialog.MaterialDialogCallBack, MaterialDialog.MaterialDialogBuildDone,
        DialogInterface.OnCancelListener, DialogInterface.OnDismissListener, View.OnClickListener {

    /**
     * Device that the replace and insert actions work on; the caller may preset it, and spinner
     * picks replace it.
     */
    private DeviceInfo mDeviceInfoSelected;
    /**
     * Must be set before the user acts, because every result path calls it directly.
     */
    private ReplaceDeviceDialogCallBack mReplaceDeviceDialogCallBack;
    private Button mBtnChangeDevice;
    private ShowAllDeviceDialog mShowAllDeviceDialog;
    /**
     * Looks up and requests the phone-state permission for both action paths.
     */
    private PermissionsUtil permissionsUtil;
    /**
     * The activity passed to the constructor, used as the context of the nested confirmation
     * dialog.
     */
    private FragmentActivity fragmentActivity;

    public static ReplaceDeviceDialog newInstance(FragmentActivity context) {

        return new ReplaceDeviceDialog(context);
    }

    public ReplaceDeviceDialog(FragmentActivity context) {
        super(context);
        fragmentActivity = context;
        permissionsUtil = new PermissionsUtil(context);
    }

    public ReplaceDeviceDialog setDeviceInfoSelected(DeviceInfo target) {
        mDeviceInfoSelected = target;
        return this;
    }

    public ReplaceDeviceDialog setReplaceDeviceDialogCallBack(ReplaceDeviceDialogCallBack callback) {
        mReplaceDeviceDialogCallBack = callback;
        return this;
    }

    @Override
    public ReplaceDeviceDialog build() {
        fillWidth();
        setTitle(R.string.new_device_title);
        // The custom layout supplies its own move and no-move views, and passing this dialog as
        // the build-done listener lets them be wired up.
        setCustomView(R.layout.replace_device_confirm_dialog_new, this);
        setCallBack(this);
        // Outside taps do not cancel, since onCancel would finish the activity.
        setCanceledOnTouchOutside(false);
        super.build();
        return this;
    }

    @Override
    public void onMaterialDialogBuildDone(final Dialog dialog) {

        final Spinner mSpiner;
        mSpiner = (Spinner) dialog.findViewById(R.id.devicesSpinner);
        View yesMove = dialog.findViewById(R.id.vYesMove);
        View noMove = dialog.findViewById(R.id.vNoMove);
        // Both choice views and the help text route to onClick, which dispatches by view id.
        yesMove.setOnClickListener(this);
        noMove.setOnClickListener(this);

        TextView mTvMessageDialog = (TextView) dialog.findViewById(R.id.txt_message_replace_device);
        TextView mTvDeviceName = (TextView) dialog.findViewById(R.id.txtDeviceName);
        TextView txtHelp = (TextView) dialog.findViewById(R.id.new_device_help);
        txtHelp.setOnClickListener(this);
        ImageView mImgDeviceIcon = (ImageView) dialog.findViewById(R.id.ivIcon);
        mBtnChangeDevice = (Button) dialog.findViewById(R.id.btnChangeDevice);

        mTvMessageDialog.setVisibility(View.VISIBLE);

        // The device shown falls back in this order: the caller's choice, then the target device,
        // then the main device.
        if (mDeviceInfoSelected == null) {
            mDeviceInfoSelected = DeviceInfoUtil.getTargetDevice(mContext);
        }
        if (mDeviceInfoSelected == null) {
            mDeviceInfoSelected = DeviceInfoUtil.getMainDevice(mContext);
        }

        // The icon is the tablet or phone image, depending on the selected device.
        ApplicationImages.setImageBitmap(mImgDeviceIcon, mDeviceInfoSelected.isTablet() ? R.raw.data_selection_tablet : R.raw.data_selection_phone, mContext);
        UiUtil.handleDeviceText(mContext, mTvDeviceName, mDeviceInfoSelected);

        // These listeners are registered after the build, so closing this dialog by any means
        // finishes the host activity.
        mDialog.setOnCancelListener(this);
        mDialog.setOnDismissListener(this);

        handleShowAllDevices(mSpiner);
    }

    private void handleShowAllDevices(Spinner mSpiner) {
        // Names are added in list order, so a spinner position is also an index into deviceList.
        final ArrayList<DeviceInfo> deviceList = DeviceInfoUtil.getDevicesList(mContext);
        ArrayList<String> mlist = new ArrayList<String>();
        for (DeviceInfo iter : deviceList) {
            mlist.add(iter.getDeviceName());
        }

        // Creating adapter for spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(mContext,
                R.layout.cus_spinner_item, mlist);

        // attaching data adapter to spinner
        mSpiner.setAdapter(dataAdapter);
        // indexOf relies on DeviceInfo equality; when the device is not in the list it returns -1
        // and the spinner keeps its default first entry.
        int selectedIndex = deviceList.indexOf(mDeviceInfoSelected);
        if (selectedIndex >= 0) {
            mSpiner.setSelection(selectedIndex, false);
        }

        // A Spinner also reports its initial position; that first report is ignored so the device
        // chosen earlier is kept.
        mSpiner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            private boolean mInitialReported = false;

            @Override
            public void onItemSelected(AdapterView<?> parent, View v,
                                       int position, long id) {
                if (!mInitialReported) {
                    mInitialReported = true;
                    return;
                }
                // On selecting a spinner item
                mDeviceInfoSelected = deviceList.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }

    private void showAllDevicesDialog() {
        if (mShowAllDeviceDialog != null) {
            mShowAllDeviceDialog.dismiss();
        }
        mShowAllDeviceDialog = ShowAllDeviceDialog.newInstance(mActivity)
                .setDeviceInfoSelected(mDeviceInfoSelected)
                .setShowAllDeviceDialogCallBack(new ShowAllDeviceDialog.ShowAllDeviceDialogCallBack() {

                    @Override
                    public void onDeviceSelected(DeviceInfo device) {
                        ReplaceDeviceDialog.this.dismiss();
                        mReplaceDeviceDialogCallBack.onShowReplaceDevice(device);
                    }
                })
                .build();
        mShowAllDeviceDialog.show();
    }

    @Override
    public void onPositiveActionClicked() {
        // Both action paths need the phone-state permission.
        String perName = PermissionsUtil.GPermissions.PHONE_STATE.getPerName();

        // When the status is 2, the click only opens the permission settings page and stops.
        if (permissionsUtil.getPermissionStatus(mActivity, perName) == 2) {
            permissionsUtil.openPermissionSettingPage();
            return;
        }
        // checkPermission receives 1 here and 2 in onNegativeActionClicked; when it returns false,
        // nothing starts on this click.
        if (permissionsUtil.checkPermission(perName, 1)) {
            ReplaceDeviceApi.newInstance(mActivity).setDeviceInfoSelected(mDeviceInfoSelected)
                    .setReplaceDeviceApiCallBack(new ReplaceDeviceApi.ReplaceDeviceApiCallBack() {

                        @Override
                        public void onSuccess() {
                            mReplaceDeviceDialogCallBack.onSuccess();

                        }

                        @Override
                        public void onFailed(DeviceInfo newDevice) {
                            // On failure the caller is asked to show the replace flow again for
                            // the device selected here, not the device the API passes in.
                            mReplaceDeviceDialogCallBack.onShowReplaceDevice(mDeviceInfoSelected);
                        }

                    }).start();
        }
    }

    @Override
    public void onNegativeActionClicked() {
        String perName = PermissionsUtil.GPermissions.PHONE_STATE.getPerName();

        if (permissionsUtil.getPermissionStatus(mActivity, perName) == 2) {
            permissionsUtil.openPermissionSettingPage();
            return;
        }
        if (permissionsUtil.checkPermission(perName, 2)) {
            // The caller decides how to add the selected device as a new one.
            mReplaceDeviceDialogCallBack.onShowInsertDeviceDialog(mDeviceInfoSelected);
        }
    }

    @Override
    public void onCancel(DialogInterface arg0) {
        // Together with onDismiss, this finishes the activity hosting the dialog whenever the
        // dialog goes away.
        mActivity.finish();
    }

    @Override
    public void onDismiss(DialogInterface arg0) {
        mActivity.finish();
    }

    /**
     * Implemented by the caller to continue the flow: show the replace flow for a device, report
     * success, or show the insert-device dialog.
     */
    public interface ReplaceDeviceDialogCallBack {
        void onShowReplaceDevice(DeviceInfo deviceInfo);

        void onSuccess();

        void onShowInsertDeviceDialog(DeviceInfo deviceInfo);
    }

    @Override
    public void onClick(View view) {
        // vYesMove opens the confirmation variant and new_device_help opens the help variant,
        // while vNoMove skips confirmation and runs the negative path directly.
        switch (view.getId()) {
            case R.id.vYesMove:
                showDialogHelp(false);
                break;
            case R.id.vNoMove:
                onNegativeActionClicked();
                break;
            case R.id.new_device_help:
                showDialogHelp(true);
                break;
        }
    }

    private void showDialogHelp(boolean isHelp) {
        // A new nested dialog is built and shown on each click, and it reads the outer dialog's
        // selected device when it is built.
        ConfirmDetailsDialog confirmDetailsDialog = new ConfirmDetailsDialog(fragmentActivity, this, isHelp);
        confirmDetailsDialog.build();
        confirmDetailsDialog.show();
    }

    /**
     * Second dialog layered over the replace dialog; from one layout it shows either a help panel
     * or a confirmation panel, chosen by isHelp.
     */
    private class ConfirmDetailsDialog extends MaterialDialog implements MaterialDialog.MaterialDialogBuildDone, DialogInterface.OnCancelListener, DialogInterface.OnDismissListener, View.OnClickListener {
        private ReplaceDeviceDialog mReplaceDialog;
        private boolean isHelp;

        public ConfirmDetailsDialog(FragmentActivity context, ReplaceDeviceDialog mReplaceDialog, boolean isHelp) {

            super(context);
            this.mReplaceDialog = mReplaceDialog;
            this.isHelp = isHelp;
        }

        @Override
        public ConfirmDetailsDialog build() {
            fillWidth();
            setTitle(R.string.new_device_title);
            setCustomView(R.layout.replace_device_confirmation, this);
            // Unlike the outer dialog, a tap outside can cancel this one; its onCancel does
            // nothing, so the replace dialog stays open.
            setCanceledOnTouchOutside(true);
            super.build();
            return this;
        }

        @Override
        public void onMaterialDialogBuildDone(Dialog dialog) {
            Button okBtn = (Button) dialog.findViewById(R.id.ok_confirm_replace);
            View proceedBtn = dialog.findViewById(R.id.rel_confirm_proceed);
            View cancelBtn = dialog.findViewById(R.id.rel_confirm_cancel);
            View helpV = dialog.findViewById(R.id.rel_help_dialog);
            View confirmV = dialog.findViewById(R.id.rel_confirm_dialog);
            // Only one panel is visible at a time, and the confirmation text names the device that
            // was selected in the outer dialog when this one was built.
            if (!isHelp) {
                helpV.setVisibility(View.GONE);
                confirmV.setVisibility(View.VISIBLE);
                TextView txtConfirm = (TextView) dialog.findViewById(R.id.txtConfirmNew);
                txtConfirm.setText(mContext.getString(R.string.new_device_confirm_message, mReplaceDialog.mDeviceInfoSelected.getDeviceName()));
            } else {
                helpV.setVisibility(View.VISIBLE);
                confirmV.setVisibility(View.GONE);
            }
            // All three buttons share onClick, which tells them apart by id.
            okBtn.setOnClickListener(this);
            proceedBtn.setOnClickListener(this);
            cancelBtn.setOnClickListener(this);
        }

        @Override
        public void onCancel(DialogInterface arg0) {

        }

        @Override
        public void onDismiss(DialogInterface arg0) {

        }

        @Override
        public void onClick(View view) {
            // Cancel only closes this dialog. Ok and proceed close it in help mode; in
            // confirmation mode they run the outer dialog's positive action, which checks the
            // permission and starts the replace API.
            if (view.getId() == R.id.rel_confirm_cancel) {
                dismiss();
            } else {
                if (isHelp)
                    dismiss();
                else
                    mReplaceDialog.onPositiveActionClicked();
            }
        }
    }
}
