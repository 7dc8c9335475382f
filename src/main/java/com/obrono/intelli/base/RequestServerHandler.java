/*
 * Turns a non-successful server response into feedback for the user: a snackbar, a dialog, a
 * toast, stored status changes, or a forced sign-out followed by an app restart. The public entry
 * point first checks for an activity and for a dialog that is already attached, then switches on
 * the response state. Service errors are handed to the private switch on the server error code. An
 * optional listener is told when handling ends; where a dialog is shown, that call waits for the
 * user's button press. The early returns (already-attached dialog, network error on the dashboard
 * fragment, Success) never call the listener.
 */
package com.obrono.intelli.base;

import com.obrono.gcloudbackup.R;
import com.obrono.intelli.activities.DashboardActivity;
import com.obrono.intelli.customviews.onDialogListener;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.fragments.DashboardFragment;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.SessionInfoUtils.MachineInfoUtil;
import com.obrono.intelli.utility.SessionInfoUtils.UserInfoUtil;
import com.myapp.base.server_requests.ServerResponse;
import com.rey.material.app.DialogFragment;

public class RequestServerHandler {
    /**
     * Every path goes through this activity for strings, dialogs, progress UI, logging and the
     * session utilities, so handling is skipped entirely when it is null.
     */
    private BaseFragmentActivity mActivity;

    public RequestServerHandler(BaseFragmentActivity baseFragmentActivity) {
        this.mActivity = baseFragmentActivity;
    }

    /**
     * Handle errors identified from server, error will be handled asynchronous that we need to finish
     * activities operations
     *
     * @param oResults server response result
     */
    public void handleRequestErrors(ServerResponse oResults) {
        // Same handling with no completion listener, so errors are still shown but no caller is
        // told when handling ends.
        handleRequestErrors(oResults, null);
    }

    /**
     * Handle errors identified from server, error will be handled asynchronous that we need to finish
     * activities operations
     *
     * @param oResults                    server response result
     * @param onFinisheHandleErrorsListener onFinisheHandleErrorsListener interface to implement after errors handled
     */
    public void handleRequestErrors(ServerResponse oResults, final onFinisheHandleErrorsListener onFinisheHandleErrorsListener) {
        if (mActivity != null) {
            DialogFragment dialogfragment = mActivity.getDialogFragment();
            // If a dialog fragment is already attached, this response is dropped so dialogs do not
            // stack, and the listener is not called.
            if (dialogfragment != null && dialogfragment.isAdded()) {
                return;
            }
            switch (oResults.getState()) {

                case NetworkError:
                    // On the dashboard fragment of the dashboard activity, network errors are
                    // ignored without a snackbar and without calling the listener.
                    if(mActivity instanceof DashboardActivity && ((DashboardActivity)mActivity).getCurrentFragment() instanceof DashboardFragment){
                        return;
                    }
                    // The listener is called right after the snackbar is requested, not after the
                    // snackbar goes away.
                    mActivity.showSnackBar(mActivity.getString(R.string.general_NetworkError_msg), "");
                    if (onFinisheHandleErrorsListener != null)
                        onFinisheHandleErrorsListener.onHandleFinishedListener();
                    break;

                case GeneralError:
                    // The listener fires only from the positive button, after the dialog is
                    // dismissed.
                    mActivity.ShowDialog(mActivity.getString(R.string.general_GeneralError), mActivity.getString(R.string.general_GeneralError_msg), mActivity.getString(R.string.general_OK), new onDialogListener() {
                        public void onPositiveClickListener(DialogFragment d) {
                            super.onPositiveClickListener(d);
                            d.dismiss();
                            if (onFinisheHandleErrorsListener != null)
                                onFinisheHandleErrorsListener.onHandleFinishedListener();

                        }
                    });
                    break;

                case ServiceError:
                    // Service errors are the only state whose handling depends on the server error
                    // code.
                    handleServerErrors(oResults , onFinisheHandleErrorsListener);
                    break;

                case Success:
                    // Nothing to do!
                    return;

                // Any state not named above gets the same general error dialog as GeneralError.
                default:
                    mActivity.ShowDialog(mActivity.getString(R.string.general_GeneralError), mActivity.getString(R.string.general_GeneralError_msg), mActivity.getString(R.string.general_OK), new onDialogListener() {
                        public void onPositiveClickListener(DialogFragment d) {
                            super.onPositiveClickListener(d);
                            d.dismiss();
                            if (onFinisheHandleErrorsListener != null)
                                onFinisheHandleErrorsListener.onHandleFinishedListener();

                        }
                    });

                    break;
            }
        }
    }

    /**
     * Handle errors identified from server, error will be handled asynchronous that we need to finish
     * activities operations
     *
     * @param oResults                    server response result
     * @param onFinisheHandleErrorsListener onFinisheHandleErrorsListener interface to implement after errors handled
     */
    private void handleServerErrors(ServerResponse oResults, final onFinisheHandleErrorsListener onFinisheHandleErrorsListener) {

        // Cases that show a dialog report back from the dialog instead of at the end
        boolean errorHandled = true;

        // Example: code 2007 removes the progress dialog and shows a toast, the flag stays true,
        // and the listener fires at the end; code 2008 shows a dialog, clears the flag, and the
        // listener fires from whichever button is pressed.
        switch (oResults.getServerErrorCode()) {

            case 2000:
                mActivity.mG9Log.Log("Received Error: RequiredMemberNotSent : ErrorCode 2000");
                mActivity.ShowDialog(mActivity.getString(R.string.general_GeneralError), mActivity.getString(R.string.general_GeneralError_msg), mActivity.getString(R.string.general_OK), new onDialogListener() {
                    public void onPositiveClickListener(DialogFragment d) {
                        super.onPositiveClickListener(d);
                        d.dismiss();
                        if (onFinisheHandleErrorsListener != null)
                            onFinisheHandleErrorsListener.onHandleFinishedListener();

                    }
                });
                // The dialog button reports completion, so clearing the flag stops the final check
                // from calling the listener a second time.
                errorHandled = false;
                break;

            // These codes show nothing to the user; the listener is still called at the end.
            case 2002:
            case 2004:
            case 2006:
                break;

            case 2007:
                // Any progress dialog is removed first so the toast is not hidden behind it.
                mActivity.vRemoveProgressDialog();
                mActivity.showToast(mActivity.getString(R.string.general_invalidPassword));
                break;

            case 2008:
                // Two-button dialog: the positive button starts the upgrade flow before
                // dismissing, the negative button only dismisses, and both end handling.
                mActivity.ShowDialog("", mActivity.getString(R.string.user_seats_exceeded), mActivity.getString(R.string.general_upgrade_now), mActivity.getString(R.string.general_not_now), new onDialogListener() {

                    public void onPositiveClickListener(DialogFragment d) {
                        super.onPositiveClickListener(d);
                        AppUtil.handleExceededMobileDevicesUpgrade(mActivity, mActivity.mG9Log);
                        d.dismiss();
                        if (onFinisheHandleErrorsListener != null)
                            onFinisheHandleErrorsListener.onHandleFinishedListener();
                    }
                    public void onNegativeClickListener(DialogFragment dialog) {
                        super.onNegativeClickListener(dialog);
                        dialog.dismiss();
                        if (onFinisheHandleErrorsListener != null)
                            onFinisheHandleErrorsListener.onHandleFinishedListener();
                    }
                });
                errorHandled = false;
                break;

            case 2012:
            case 2013:
            case 2015:
                break;

            case 2005:
                // Forced sign-out sequence: show progress, clear app data with the suspension
                // reason, remove progress, then restart; the listener is still called at the end
                // because the flag stays true.
                mActivity.vShowProgressDialog(mActivity.getString(R.string.signing_out_title), mActivity.getString(R.string.signing_out_message), false);
                AppUtil.clearAppData(mActivity, mActivity.mG9Log, Enumeration.ForceLogoutReason.USER_SUSPENDED);
                mActivity.vRemoveProgressDialog();
                AppUtil.restartApp(mActivity);
                break;

            case 2003:
                mActivity.vShowProgressDialog(mActivity.getString(R.string.signing_out_title), mActivity.getString(R.string.signing_out_message), false);
                AppUtil.clearAppData(mActivity, mActivity.mG9Log, Enumeration.ForceLogoutReason.ACCOUNT_SUSPENDED);
                mActivity.vRemoveProgressDialog();
                AppUtil.restartApp(mActivity);
                break;

            case 2010:
                // Only the stored user status changes here; nothing is shown.
                mActivity.mUserInfoUtil.setUsrUserStatus(UserInfoUtil.UserStatus.UserQuotaExceeded);
                break;

            case 2061:
                // Users who are not logged in get no sign-out; only the final listener call
                // happens.
                if (AppUtil.isLoggedInUser(mActivity)) {
                    mActivity.vShowProgressDialog(mActivity.getString(R.string.signing_out_title), mActivity.getString(R.string.signing_out_message), false);
                    // Email and password are read before the data wipe and written back after it,
                    // so they survive the clear and are there after the restart.
                    String mail = mActivity.mUserInfoUtil.getUsrEmail();
                    String password = mActivity.mUserInfoUtil.getUserPassword();
                    AppUtil.clearAppData(mActivity, mActivity.mG9Log, Enumeration.ForceLogoutReason.ACCOUNT_UNCOMFIRMED);
                    mActivity.vRemoveProgressDialog();
                    mActivity.mUserInfoUtil.setUsrEmail(mail);
                    mActivity.mUserInfoUtil.setUserPassword(password);
                    AppUtil.restartApp(mActivity);
                }
                break;

            case 2035:
            case 2049:
            case 2051:
            case 2054:
                break;

            case 2063:
            case 2064:
            case 2072:
                break;

            case 2014:
                // Marks the stored machine status as archived through a new utility built on the
                // activity; nothing is shown.
                new MachineInfoUtil(mActivity).setMchStatus(Enumeration.MachineStatus.Archive);
                break;

            // Any code not listed gets the general error dialog, and completion is reported from
            // its button.
            default:
                mActivity.ShowDialog(mActivity.getString(R.string.general_GeneralError), mActivity.getString(R.string.general_GeneralError_msg), mActivity.getString(R.string.general_OK), new onDialogListener() {
                    public void onPositiveClickListener(DialogFragment d) {
                        super.onPositiveClickListener(d);
                        d.dismiss();
                        if (onFinisheHandleErrorsListener != null)
                            onFinisheHandleErrorsListener.onHandleFinishedListener();
                    }
                });
                errorHandled = false;
        }
        // Reached for every code; it calls the listener only for the cases that showed no dialog.
        if (errorHandled && onFinisheHandleErrorsListener != null)
            onFinisheHandleErrorsListener.onHandleFinishedListener();
    }

    /**
     * Callback run once error handling for a response is finished.
     */
    public interface onFinisheHandleErrorsListener {

        void onHandleFinishedListener();

    }
}
