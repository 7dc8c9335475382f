/*
 * Fluent builder over CustomSimpleDialog.Builder. Setters store the title, message, action labels,
 * icon, custom layout, sizing and cancel flags. build() copies the non-empty texts and the layout
 * into the base builder and wraps it in a DialogFragment, and show() adds that fragment to the
 * activity. When the base creates the dialog, onBuildDone applies the flags, icon and size and
 * then calls the optional build-done hook, which subclasses use to fill their views. Button clicks
 * may show a toast and are then forwarded to the MaterialDialogCallBack.
 */
package com.obrono.UI.Dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import androidx.annotation.DrawableRes;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import com.obrono.UI.CustomView.CustomSimpleDialog;
import com.obrono.UI.Util.ToastUtil;
import com.obrono.gcloudbackup.R;
import com.rey.material.app.Dialog;
import com.rey.material.app.DialogFragment;
import com.rey.material.widget.TextView;

@SuppressLint("ParcelCreator")
public class MaterialDialog extends CustomSimpleDialog.Builder {

    /**
     * Label string resources for common buttons, meant for setPositiveAction and
     * setNegativeAction.
     */
    public static final int BUTTON_OK = R.string.general_OK;
    public static final int BUTTON_CANCEL = R.string.general_Cancel;
    public static final int BUTTON_YES = R.string.general_yes;
    public static final int BUTTON_NO = R.string.general_no;
    public static final int BUTTON_RETRY = R.string.general_Retry;
    public static final int BUTTON_SKIP = R.string.general_Skip;
    public static final int BUTTON_SEND = R.string.General_Send;
    public static final int BUTTON_SUBMIT = R.string.Submit;
    public static final int BUTTON_SAVE = R.string.general_save;
    public static final int BUTTON_HELP = R.string.help_title;

    /**
     * Sentinel meaning no custom layout; build() skips contentView while mCustomViewId holds it.
     */
    private static final int LAYOUT_NOT_SET = -1;
    /**
     * Both refer to the same activity object; subclasses use mContext for resources and mActivity
     * for starting or finishing activities.
     */
    protected Context mContext;
    protected FragmentActivity mActivity;
    /**
     * Protected so subclasses with a custom layout can put the message into their own text view.
     */
    protected String mMessage;
    private int mStyle = R.style.SimpleDialogLight;
    private String mNegativeAction;
    private String mPositiveAction;
    private String mTitle;
    private int mIcon = 0;
    private int mCustomViewId = LAYOUT_NOT_SET;
    private boolean mFillWidth;
    private boolean mFillHeight;
    private DialogFragment mFragment;
    private MaterialDialogCallBack mMaterialDialogCallBack;
    private String mPositiveMessageDisplay;
    private String mNegativeMessageDisplay;
    private MaterialDialogBuildDone mMaterialDialogBuildDone;
    /**
     * Both flags default to true; getProgressDialog turns both off.
     */
    private boolean isCancelable = true;
    private boolean isCanceledOnTouchOutside = true;

    public static MaterialDialog newInstance(FragmentActivity activity) {
        return new MaterialDialog(activity);
    }

    /**
     * The cast throws ClassCastException unless the context is a FragmentActivity; the Context
     * constructor below behaves the same way.
     */
    public static MaterialDialog newInstance(Context context) {
        return new MaterialDialog((FragmentActivity) context);
    }

    public MaterialDialog(FragmentActivity activity) {
        mActivity = activity;
        mContext = mActivity;
    }

    public MaterialDialog(Context context) {
        this((FragmentActivity) context);
    }

    public MaterialDialog setStyle(int style) {
        mStyle = style;
        return this;
    }

    public MaterialDialog setTitle(int title) {
        return setTitle(mContext.getString(title));
    }

    public MaterialDialog setTitle(String title) {
        mTitle = title;
        return this;
    }

    public MaterialDialog setIcon(@DrawableRes int icon) {
        mIcon = icon;
        return this;
    }

    public MaterialDialog setCustomView(int viewId) {
        return setCustomView(viewId, null);
    }

    public MaterialDialog setCustomView(int viewId, MaterialDialogBuildDone callBack) {
        mCustomViewId = viewId;
        mMaterialDialogBuildDone = callBack;
        return this;
    }

    public MaterialDialog setMessage(int message) {
        return setMessage(mContext.getString(message));
    }

    public MaterialDialog setMessage(String message) {
        mMessage = message;
        return this;
    }


    public MaterialDialog setPositiveAction(int positiveAction) {
        // A resource id of 0 is ignored and leaves any earlier label in place, so callers can pass
        // 0 to mean no button.
        return (positiveAction != 0) ? setPositiveAction(mContext.getString(positiveAction)) : this;
    }

    public MaterialDialog setPositiveAction(String positiveAction) {
        mPositiveAction = positiveAction;
        return this;
    }

    public MaterialDialog setNegativeAction(int negativeAction) {
        return (negativeAction != 0) ? setNegativeAction(mContext.getString(negativeAction)) : this;
    }

    public MaterialDialog setNegativeAction(String negativeAction) {
        mNegativeAction = negativeAction;
        return this;
    }

    public MaterialDialog setCallBack(MaterialDialogCallBack callBack) {
        mMaterialDialogCallBack = callBack;
        return this;
    }

    /**
     * Text toasted after the positive button is clicked; if it is empty or unset, no toast is
     * shown.
     */
    public MaterialDialog setPositiveMessageDisplay(int positiveMessageDisplay) {
        return setPositiveMessageDisplay(mContext.getString(positiveMessageDisplay));
    }

    public MaterialDialog setPositiveMessageDisplay(String positiveMessageDisplay) {
        mPositiveMessageDisplay = positiveMessageDisplay;
        return this;
    }

    public MaterialDialog setNegativeMessageDisplay(int negativeMessageDisplay) {
        return setNegativeMessageDisplay(mContext.getString(negativeMessageDisplay));
    }

    public MaterialDialog setNegativeMessageDisplay(String negativeMessageDisplay) {
        mNegativeMessageDisplay = negativeMessageDisplay;
        return this;
    }

    public MaterialDialog fillWidth() {
        mFillWidth = true;
        return this;
    }

    public MaterialDialog setfillWidth(boolean isFillWidth) {
        mFillWidth = isFillWidth;
        return this;
    }

    public MaterialDialog fillHeight() {
        mFillHeight = true;
        return this;
    }

    public MaterialDialog setCancelable(boolean isCancelable) {
        this.isCancelable = isCancelable;
        return this;
    }

    public MaterialDialog setCanceledOnTouchOutside(boolean isCancelable) {
        this.isCanceledOnTouchOutside = isCancelable;
        return this;
    }

    @Override
    protected void onBuildDone(Dialog dialog) {
        super.onBuildDone(dialog);
        // The fragment gets only isCancelable in build(); here the dialog itself gets both flags.
        dialog.setCancelable(isCancelable);
        dialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside);

        if (mIcon != 0) {
            dialog.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, mIcon);
        }
        // Width and height are chosen independently: fillWidth() alone gives MATCH_PARENT width
        // and WRAP_CONTENT height.
        dialog.layoutParams(mFillWidth ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT,
                mFillHeight ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT);
        // Runs after the flags, icon and size are applied; subclasses use it to find and fill
        // their custom views.
        if (mMaterialDialogBuildDone != null) {
            mMaterialDialogBuildDone.onMaterialDialogBuildDone(dialog);
        }
    }

    /**
     * Looks views up in mDialog, so it works only once the dialog exists, for example from the
     * build-done hook.
     */
    public View findViewById(int redId) {
        return mDialog.findViewById(redId);
    }

    public String getString(int resId) {
        return mContext.getString(resId);
    }

    public String getString(int resId, Object... formatArgs) {
        return mContext.getString(resId, formatArgs);
    }

    @Override
    public void onPositiveActionClicked(DialogFragment fragment) {
        super.onPositiveActionClicked(fragment);
        // The base handling runs first, then the optional toast, then the callback, if one is set.
        if (!TextUtils.isEmpty(mPositiveMessageDisplay)) {
            Toast.makeText(mContext, mPositiveMessageDisplay, Toast.LENGTH_SHORT).show();
        }
        if (mMaterialDialogCallBack != null) mMaterialDialogCallBack.onPositiveActionClicked();
    }

    @Override
    public void onNegativeActionClicked(DialogFragment fragment) {
        super.onNegativeActionClicked(fragment);
        if (!TextUtils.isEmpty(mNegativeMessageDisplay)) {
            Toast.makeText(mContext, mNegativeMessageDisplay, Toast.LENGTH_SHORT).show();
        }
        if (mMaterialDialogCallBack != null)
            mMaterialDialogCallBack.onNegativeActionClicked();

    }

    /**
     * Empty strings count as unset, so setTitle("") gives no title. Each call creates a new
     * DialogFragment, replacing the one that show() and dismiss() act on.
     */
    public MaterialDialog build() {
        style(mStyle);
        if (!TextUtils.isEmpty(mMessage)) {
            message(mMessage);
        }
        if (mCustomViewId != LAYOUT_NOT_SET) {
            contentView(mCustomViewId);
        }
        if (!TextUtils.isEmpty(mTitle)) {
            title(mTitle);
        }
        if (!TextUtils.isEmpty(mPositiveAction)) {
            positiveAction(mPositiveAction);
        }
        if (!TextUtils.isEmpty(mNegativeAction)) {
            negativeAction(mNegativeAction);
        }
        mFragment = DialogFragment.newInstance(this);
        mFragment.setCancelable(isCancelable);
        return this;
    }

    public MaterialDialog show() {
        return show(null);
    }

    public MaterialDialog show(String tag) {
        try {
            // A repeated show() does nothing while the fragment is attached, and
            // commitAllowingStateLoss lets the add go through after the activity's state has been
            // saved.
            if (mFragment != null && !mFragment.isAdded()) { //check if fragment is not already added
                FragmentTransaction ft = mActivity.getSupportFragmentManager().beginTransaction();
                ft.add(mFragment, null);
                ft.commitAllowingStateLoss();
            }
        } catch (Exception e) {
            // Any failure is logged and handed to ToastUtil.showSnack with the focused view
            // instead of propagating.
            e.printStackTrace();
            ToastUtil.showSnack(mContext, mActivity.getCurrentFocus());
        }
        return this;
    }

    public boolean isShowing() {
        return mDialog != null ? mDialog.isShowing() : false;
    }

    public MaterialDialog dismiss() {
        try {
            if (mFragment != null) {
                mFragment.dismiss();
            }
        } catch (Exception e) {
            // Exceptions from dismissing are logged and not rethrown.
            e.printStackTrace();
        }
        return this;
    }

    public static void showAppNotFoundForBrowser(FragmentActivity activity) {
        showAppNotFound(activity, R.string.error_BrowserAppError);
    }

    public static void showAppNotFoundForSharing(FragmentActivity activity) {
        showAppNotFound(activity, R.string.error_SharingAppError);
    }

    public static void showAppNotFound(FragmentActivity activity, int resString) {
        // The app-not-found text is a format string whose placeholder receives the app-type text,
        // such as the browser or sharing error string.
        String message = String.format(activity.getString(R.string.error_AppNotFound_Msg), activity.getString(resString));
        newInstance(activity)
                .fillWidth()
                .setTitle(R.string.error_AppNotFound_Title)
                .setMessage(message)
                .setPositiveAction(R.string.general_OK)
                .build()
                .show();
    }

    public static MaterialDialog showProgressDialog(FragmentActivity activity) {
        return getProgressDialog(activity).show();
    }

    public static MaterialDialog getProgressDialog(Context context) {
        return getProgressDialog((FragmentActivity) context);
    }

    public static MaterialDialog getProgressDialog(FragmentActivity activity) {
        return getProgressDialog(activity, R.string.dataSelection_RestartServiceWait);
    }

    /**
     * Non-cancelable full-width dialog using the progress layout. Its text is set in the
     * build-done hook, where the layout's message view can be found. It is built but not shown, so
     * showProgressDialog or the caller must call show().
     */
    public static MaterialDialog getProgressDialog(FragmentActivity activity, final int resTitle) {


        MaterialDialog materialDialog = newInstance(activity)
                .fillWidth()
                .setCancelable(false)
                .setCanceledOnTouchOutside(false);
        materialDialog.setCustomView(R.layout.custom_progress_dialog_layout, new MaterialDialogBuildDone() {

            @Override
            public void onMaterialDialogBuildDone(Dialog dialog) {
                TextView txtMessage = (TextView) dialog.findViewById(android.R.id.message);
                // Turning off single-line mode lets long wait messages wrap.
                txtMessage.setSingleLine(false);
                txtMessage.setText(resTitle);
            }
        });
        materialDialog.build();
        return materialDialog;
    }

    /**
     * Builds and shows a dialog with one OK button and no callback.
     */
    public static MaterialDialog showInfoDialog(FragmentActivity context, int title, int message) {
        return newInstance(context).setTitle(title)
                .setMessage(message).setPositiveAction(R.string.general_OK).build().show();
    }

    public static MaterialDialog showInfoDialog(FragmentActivity context, String title, String message) {
        return newInstance(context).setTitle(title)
                .setMessage(message).setPositiveAction(R.string.general_OK).build().show();
    }

    public interface MaterialDialogCallBack {
        void onPositiveActionClicked();

        void onNegativeActionClicked();
    }

    /**
     * No-op callback for overriding just one method; as a non-static inner class, it can only be
     * created through an enclosing MaterialDialog instance.
     */
    public class SimpleMaterialDialogCallBack implements MaterialDialogCallBack {

        @Override
        public void onPositiveActionClicked() {

        }

        @Override
        public void onNegativeActionClicked() {

        }
    }

    /**
     * Called from onBuildDone with the dialog that was just built.
     */
    public interface MaterialDialogBuildDone {
        public void onMaterialDialogBuildDone(Dialog dialog);
    }
}
