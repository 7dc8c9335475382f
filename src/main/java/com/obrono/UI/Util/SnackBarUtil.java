/*
 * Builds a Snackbar step by step: the setters store the message, duration, anchor view, action
 * text and listener, build creates the Snackbar from them, and show or dismiss act on it. build
 * must run before show or dismiss, since only build assigns mSnackbar. The int overloads resolve
 * string and view resources through the stored activity.
 */
package com.obrono.UI.Util;

import com.google.android.material.snackbar.Snackbar;
import androidx.fragment.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;

import com.obrono.gcloudbackup.R;

public class SnackBarUtil {

    public static final int OK = R.string.general_OK;
    public static final int CANCEL = R.string.general_Cancel;

    private FragmentActivity mActivity;

    /**
     * -1 is Snackbar.LENGTH_SHORT, so the default is a short display.
     */
    private int mDuration = -1;
    private String mMessage;
    private String mMessageAction;
    private View mParentLayout;
    private Snackbar mSnackbar;

    private View.OnClickListener mActionListener;

    public static SnackBarUtil newInstance(FragmentActivity activity) {
        return new SnackBarUtil(activity);
    }

    public SnackBarUtil(FragmentActivity activity) {
        mActivity = activity;
    }

    public SnackBarUtil setParentLayout(int parentLayout) {
        return setParentLayout(mActivity.findViewById(parentLayout));
    }

    public SnackBarUtil setParentLayout(View parentLayout) {
        mParentLayout = parentLayout;
        return this;
    }

    public SnackBarUtil setMessage(int message) {
        return setMessage(mActivity.getString(message));
    }

    public SnackBarUtil setMessage(String message) {
        mMessage = message;
        return this;
    }

    public SnackBarUtil setDuration(int duration) {
        mDuration = duration;
        return this;
    }

    public SnackBarUtil longDisplay() {
        mDuration = Snackbar.LENGTH_LONG;
        return this;
    }

    public SnackBarUtil setMessageAction(int message) {
        return setMessageAction(mActivity.getString(message));
    }

    public SnackBarUtil setMessageAction(String message) {
        mMessageAction = message;
        return this;
    }

    /**
     * Returns void, so it ends a chain. Call it before build, which reads the listener.
     */
    public void setActionListener(View.OnClickListener listener) {
        mActionListener = listener;
    }

    public SnackBarUtil build() {
        // Without an explicit anchor, falls back to the activity's ly_snackbar_position view.
        if (mParentLayout == null) mParentLayout = mActivity.findViewById(R.id.ly_snackbar_position);
        mSnackbar = Snackbar.make(mParentLayout, mMessage, mDuration);

        // The action is added only when its text is non-null and non-empty, so a listener alone
        // shows no button.
        if (!TextUtils.isEmpty(mMessageAction))
            mSnackbar.setAction(mMessageAction, mActionListener);

        return this;
    }

    public SnackBarUtil show() {
        mSnackbar.show();
        return this;
    }

    public SnackBarUtil dismiss() {
        mSnackbar.dismiss();
        return this;
    }

    /**
     * Shows the login-failure message with the default short duration and no action.
     */
    public static void showLoginFailed(FragmentActivity activity) {
        newInstance(activity)
                .setMessage(R.string.Login_Failed)
                .build()
                .show();
    }

}
