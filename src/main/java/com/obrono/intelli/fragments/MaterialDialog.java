/*
 * Wraps the rey.material SimpleDialog builder in a fluent API. The setters only record the title,
 * message, button labels, custom layout, size and cancel flags; build() copies the non-empty ones
 * into the underlying builder and wraps it in a DialogFragment. show() adds that fragment to the
 * activity's support fragment manager, so build() must run first or show() does nothing. When the
 * dialog is created, onBuildDone applies the size and cancel flags and calls the optional
 * build-done hook, and button clicks show an optional toast and then forward to the callback.
 * Static helpers assemble ready-made info, app-not-found and progress dialogs.
 */
package com.obrono.intelli.fragments;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.StringRes;
import androidx.fragment.app.FragmentActivity;

import com.obrono.gcloudbackup.R;
import com.obrono.UI.Util.ToastUtil;
import com.rey.material.app.Dialog;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;
import com.rey.material.widget.TextView;

public class MaterialDialog extends SimpleDialog.Builder {

    private int mStyle = R.style.SimpleDialogLight;

    protected Context mContext;
    protected FragmentActivity mActivity;

    private String mTitle;
    protected String mMessage;
    /**
     * The value -1 means no custom layout; build() sets a content view only for any other value.
     */
    private int mCustomViewId = -1;
    /**
     * Switched on by fillWidth or fillHeight and never switched off again; onBuildDone maps each
     * one to MATCH_PARENT, or to WRAP_CONTENT when it is unset.
     */
    private boolean mFillWidth;
    private boolean mFillHeight;

    private String mPositiveAction;
    private String mNegativeAction;

    private MaterialDialogCallBack mMaterialDialogCallBack;
    /**
     * Created by build() and null until then, which makes show() and dismiss() do nothing.
     */
    private DialogFragment mFragment;

    private MaterialDialogBuildDone mMaterialDialogBuildDone;

    private boolean isCancelable = true;
    private boolean isCanceledOnTouchOutside = true;

    public MaterialDialog(final FragmentActivity activity) {
        mActivity = activity;
        mContext = activity;
    }

    public MaterialDialog(final Context context) {
        // The context must be a FragmentActivity or the cast throws ClassCastException; show()
        // takes its fragment manager from this activity.
        this((FragmentActivity) context);
    }

    public MaterialDialog setStyle(int style) {
        this.mStyle = style;
        return this;
    }

    public MaterialDialog setTitle(int titleRes) {
        return setTitle(mContext.getString(titleRes));
    }

    public MaterialDialog setTitle(String title) {
        this.mTitle = title;
        return this;
    }

    public MaterialDialog setCustomView(int customViewId) {
        return setCustomView(customViewId, null);
    }

    public MaterialDialog setCustomView(int customViewId, MaterialDialogBuildDone materialDialogBuildDone) {
        this.mCustomViewId = customViewId;
        this.mMaterialDialogBuildDone = materialDialogBuildDone;
        return this;
    }

    public MaterialDialog setMessage(int messageRes) {
        return setMessage(mContext.getString(messageRes));
    }

    public MaterialDialog setMessage(String message) {
        this.mMessage = message;
        return this;
    }

    public MaterialDialog setPositiveAction(int actionRes) {
        // A resource id of 0 leaves the action unchanged, so callers can pass 0 to get no button.
        if (actionRes == 0)
            return this;
        else
            return setPositiveAction(mContext.getString(actionRes));
    }

    public MaterialDialog setPositiveAction(String action) {
        this.mPositiveAction = action;
        return this;
    }

    public MaterialDialog setNegativeAction(int actionRes) {
        if (actionRes == 0)
            return this;
        else
            return setNegativeAction(mContext.getString(actionRes));
    }

    public MaterialDialog setNegativeAction(String action) {
        this.mNegativeAction = action;
        return this;
    }

    public MaterialDialog setCallBack(MaterialDialogCallBack callBack) {
        this.mMaterialDialogCallBack = callBack;
        return this;
    }

    /**
     * Optional toast texts shown when the matching button is clicked; a null or empty value shows
     * no toast.
     */
    private String mPositiveMessageDisplay;
    private String mNegativeMessageDisplay;

    public MaterialDialog setPositiveMessageDisplay(int messageRes) {
        return setPositiveMessageDisplay(mContext.getString(messageRes));
    }

    public MaterialDialog setPositiveMessageDisplay(String message) {
        this.mPositiveMessageDisplay = message;
        return this;
    }

    public MaterialDialog setNegativeMessageDisplay(int messageRes) {
        return setNegativeMessageDisplay(mContext.getString(messageRes));
    }

    public MaterialDialog setNegativeMessageDisplay(String message) {
        this.mNegativeMessageDisplay = message;
        return this;
    }

    /**
     * String resource ids of common button labels, usable with setPositiveAction(int) and
     * setNegativeAction(int).
     */
    public final static int BUTTON_OK = R.string.general_OK;
    public final static int BUTTON_CANCEL = R.string.general_Cancel;
    public final static int BUTTON_HELP = R.string.help_title;
    public final static int BUTTON_SAVE = R.string.general_save;
    public final static int BUTTON_SEND = R.string.General_Send;
    public final static int BUTTON_RETRY = R.string.general_Retry;
    public final static int BUTTON_SKIP = R.string.general_Skip;
    public final static int BUTTON_YES = R.string.general_yes;
    public final static int BUTTON_NO = R.string.general_no;
    public final static int BUTTON_SUBMIT = R.string.Submit;

    public MaterialDialog fillWidth() {
        this.mFillWidth = true;
        return this;
    }

    public MaterialDialog fillHeight() {
        this.mFillHeight = true;
        return this;
    }

    /**
     * Specifies the cancelable state of the dialog.
     *
     * @param cancelable {@code true} : To make the dialog cancelable by outside touch or BACK key, otherwise. {@code false} : To make the dialog not cancelable by outside touch and BACK key.
     */
    public MaterialDialog setCancelable(boolean cancelable) {
        this.isCancelable = cancelable;
        return this;
    }
    /**
     * Specifies the cancelable dialog state of the dialog when touch an outside view of the dialog.
     *
     * @param canceledOnTouchOutside {@code true} : To make the dialog is cancelable by touching an outside view of the dialog, otherwise. {@code false} : To make the dialog is not cancelable by touching an outside view of the dialog.
     */
    public MaterialDialog setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        this.isCanceledOnTouchOutside = canceledOnTouchOutside;
        return this;
    }

    @Override
    protected void onBuildDone(Dialog dialog) {
        super.onBuildDone(dialog);
        // The cancel flags and window size are applied here, on the built Dialog, because the
        // setters only store values until the dialog exists.
        dialog.setCancelable(isCancelable);
        dialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside);

        // Example: after fillWidth() alone, the window is MATCH_PARENT wide and WRAP_CONTENT high.
        dialog.layoutParams(mFillWidth ? WindowManager.LayoutParams.MATCH_PARENT : WindowManager.LayoutParams.WRAP_CONTENT,
                mFillHeight ? WindowManager.LayoutParams.MATCH_PARENT : WindowManager.LayoutParams.WRAP_CONTENT);

        // The hook runs last, after the content view is in place, so it can look up views inside
        // the custom layout, as getProgressDialog does.
        if (mMaterialDialogBuildDone != null)
            mMaterialDialogBuildDone.onMaterialDialogBuildDone(dialog);
    }

    public View findViewById(int id) {
        return mDialog.findViewById(id);
    }

    public String getString(int stringRes) {
        return mContext.getString(stringRes);
    }

    @Override
    public void onPositiveActionClicked(DialogFragment fragment) {
        // The superclass handles the click first, then the optional toast is shown, then the
        // callback runs.
        super.onPositiveActionClicked(fragment);
        if (!TextUtils.isEmpty(mPositiveMessageDisplay))
            Toast.makeText(mContext, mPositiveMessageDisplay, Toast.LENGTH_SHORT).show();
        if (mMaterialDialogCallBack != null)
            mMaterialDialogCallBack.onPositiveActionClicked();
    }

    @Override
    public void onNegativeActionClicked(DialogFragment fragment) {
        super.onNegativeActionClicked(fragment);
        if (!TextUtils.isEmpty(mNegativeMessageDisplay))
            Toast.makeText(mContext, mNegativeMessageDisplay, Toast.LENGTH_SHORT).show();
        if (mMaterialDialogCallBack != null)
            mMaterialDialogCallBack.onNegativeActionClicked();
    }

    public MaterialDialog build() {
        style(mStyle);

        // Null or empty values are skipped, so a dialog with no title or no negative label simply
        // leaves that part out.
        if (!TextUtils.isEmpty(mMessage))
            message(mMessage);

        if (mCustomViewId != -1)
            contentView(mCustomViewId);

        if (!TextUtils.isEmpty(mTitle))
            title(mTitle);

        if (!TextUtils.isEmpty(mPositiveAction))
            positiveAction(mPositiveAction);

        if (!TextUtils.isEmpty(mNegativeAction))
            negativeAction(mNegativeAction);

        // The fragment is created from this builder, so this class's click and build-done
        // overrides apply to the dialog it shows.
        mFragment = DialogFragment.newInstance(this);
        return this;
    }

    public MaterialDialog show() {
        try {
            if (mFragment != null)
                mFragment.show(mActivity.getSupportFragmentManager(), null);
        } catch (Exception e) {
            // Any exception while adding the fragment is printed and reported through a snackbar
            // instead of being thrown to the caller.
            e.printStackTrace();
            ToastUtil.showSnack(mContext, mActivity.getCurrentFocus());
        }
        return this;
    }

    public boolean isShowing() {
        // Returns false rather than failing when no dialog exists yet.
        if (mDialog != null)
            return mDialog.isShowing();
        else
            return false;
    }

    public MaterialDialog dismiss() {
        try {
            if (mFragment != null)
                mFragment.dismiss();
        } catch (Exception e) {
            // Exceptions from dismissing are printed and swallowed, and the builder is returned
            // either way.
            e.printStackTrace();
        }
        return this;
    }

    /**
     * Show AppNotFounError for Browser Intent.
     *
     */
    public static void showAppNotFoundForBrowser(FragmentActivity activity) {
        showAppNotFound(activity, R.string.error_BrowserAppError);
    }

    /**
     * Show AppNotFounError for Sharing Intent.
     *
     */
    public static void showAppNotFoundForSharing(FragmentActivity activity) {
        showAppNotFound(activity, R.string.error_SharingAppError);
    }

    /**
     * Show AppNotFound Dialog with message from error String res id.
     *
     * @param error : {@link StringRes}
     */
    public static void showAppNotFound(FragmentActivity activity, @StringRes int error) {
        // The app-not-found message is a format string whose single argument is the text of the
        // given error resource.
        String errorMsg = String.format(activity.getString(R.string.error_AppNotFound_Msg), activity.getString(error));
        MaterialDialog.newInstance(activity).fillWidth().setTitle(R.string.error_AppNotFound_Title).setMessage(errorMsg).setPositiveAction(R.string.general_OK).build().show();
    }

    /**
     * Use this function just to show progress dialog
     */
    public static MaterialDialog showProgressDialog(final FragmentActivity activity) {
        // Returns the dialog it shows, so the caller can dismiss it later.
        return getProgressDialog(activity).show();
    }

    public static MaterialDialog getProgressDialog(final Context context) {
        // A context that is not a FragmentActivity makes this cast throw ClassCastException.
        FragmentActivity activity = (FragmentActivity) context;
        return getProgressDialog(activity);
    }

    public static MaterialDialog getProgressDialog(final FragmentActivity activity) {
        return getProgressDialog(activity, R.string.dataSelection_RestartServiceWait);
    }

    public static MaterialDialog getProgressDialog(final FragmentActivity activity,final int resTitle) {
        // Progress dialogs cannot be closed by the back key or by an outside touch, so the caller
        // has to dismiss the returned dialog.
        MaterialDialog progress = MaterialDialog.newInstance(activity).fillWidth().setCancelable(false).setCanceledOnTouchOutside(false);
        progress.setCustomView(R.layout.custom_progress_dialog_layout, new MaterialDialogBuildDone() {
            @Override
            public void onMaterialDialogBuildDone(Dialog dialog) {
                // The text is set in the build-done hook because the custom layout's views exist
                // only once the dialog is built; that layout has to contain a view with id
                // android.R.id.message for this lookup to find it.
                TextView ProgressMsg = (TextView) dialog.findViewById(android.R.id.message);
                ProgressMsg.setSingleLine(false);
                ProgressMsg.setText(resTitle);

            }
        }).build();
        return progress;
    }

    public static MaterialDialog showInfoDialog(final FragmentActivity activity, final int titleRes, final int messageRes) {
        // Both info helpers build and show the dialog at once, with a single OK button and no
        // callback.
        return MaterialDialog.newInstance(activity).setTitle(titleRes).setMessage(messageRes).setPositiveAction(R.string.general_OK).build().show();
    }

    public static MaterialDialog showInfoDialog(final FragmentActivity activity, final String title, final String message) {
        return MaterialDialog.newInstance(activity).setTitle(title).setMessage(message).setPositiveAction(R.string.general_OK).build().show();
    }

    public interface MaterialDialogBuildDone {
        void onMaterialDialogBuildDone(Dialog dialog);
    }

    public static MaterialDialog newInstance(final Context context) {
        return new MaterialDialog(context);
    }

    public static MaterialDialog newInstance(final FragmentActivity activity) {
        return new MaterialDialog(activity);
    }

    public static interface MaterialDialogCallBack {
        public abstract void onPositiveActionClicked();

        public abstract void onNegativeActionClicked();
    }

    /**
     * Empty implementations of both callbacks, so a subclass can override just one of them; being
     * a non-static inner class, it needs an enclosing MaterialDialog instance to be created.
     */
    public class SimpleMaterialDialogCallBack implements MaterialDialogCallBack {

        @Override
        public void onPositiveActionClicked() {
        }

        @Override
        public void onNegativeActionClicked() {
        }

    }
}
