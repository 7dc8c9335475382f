/*
 * Shows an error from an ErrorCode with a single OK button, forwarding the OK click to an optional
 * ErrorDialogCallBack. Setting the error code configures and builds the dialog at once, and show()
 * always posts the real display onto the UI thread.
 */
package com.obrono.UI.Dialog;

import androidx.fragment.app.FragmentActivity;

import com.obrono.Entity.ErrorCode;
import com.obrono.Utility.GSUtilities;
import com.obrono.Utility.SharedPrefUtil;
import com.obrono.gcloudbackup.R;

public class ErrorDialog extends MaterialDialog implements MaterialDialog.MaterialDialogCallBack {

    private ErrorCode mErrorCode;
    private ErrorDialogCallBack mErrorDialogCallBack;

    public static ErrorDialog newInstance(FragmentActivity mActivity) {
        return new ErrorDialog(mActivity);
    }

    public ErrorDialog(FragmentActivity mActivity) {
        super(mActivity);
    }

    /**
     * Overloads the inherited setCallBack; setUp's setCallBack(this) picks the base overload
     * because ErrorDialog is a MaterialDialogCallBack, not an ErrorDialogCallBack.
     */
    public ErrorDialog setCallBack(ErrorDialogCallBack mErrorDialogCallBack) {
        this.mErrorDialogCallBack = mErrorDialogCallBack;
        return this;
    }

    /**
     * Looks the number up through ErrorCode.getError before taking the same path as the object
     * overload.
     */
    public ErrorDialog setErrorCode(int errorCode) {
        return setErrorCode(ErrorCode.getError(errorCode));
    }

    public ErrorDialog setErrorCode(ErrorCode errorCode) {
        this.mErrorCode = errorCode;
        // Setting the error code also builds the dialog, so no separate build() call is needed.
        setUp();
        return this;
    }

    private void setUp() {
        fillWidth();
        setTitle(mErrorCode.getTitle());

        // For code 1006 in the AOS flavor, a stored license error message is shown when it is
        // non-null and non-empty; otherwise the code's own message is used.
        if (mErrorCode.getNumber() == 1006 && GSUtilities.isAOSFlavor()) {
            String aosErrorMessage = SharedPrefUtil.getAOSLicenseError(mContext);
            if (aosErrorMessage != null && !aosErrorMessage.isEmpty()) {
                setMessage(aosErrorMessage);
            } else {
                setMessage(mErrorCode.getMessage());
            }
        } else {
            setMessage(mErrorCode.getMessage());
        }
        setPositiveAction(R.string.general_OK);

        setCallBack(this);

        build();
    }

    @Override
    public MaterialDialog show() {

        // runOnUiThread runs at once when already on the UI thread and otherwise queues the call,
        // so this method may return before the dialog is visible.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ErrorDialog.super.show();
            }
        });

        return this;

    }

    @Override
    public void onPositiveActionClicked() {

        // The callback is optional and is read at click time, so it may be set before or after
        // setErrorCode.
        if (mErrorDialogCallBack != null) {
            mErrorDialogCallBack.onPositiveActionClicked();
        }
    }

    @Override
    public void onNegativeActionClicked() {

    }

    public interface ErrorDialogCallBack {
        public void onPositiveActionClicked();
    }
}
