/*
 * Base class for the app's fragments that gives subclasses shared helpers and routes UI actions to
 * the host activity. onAttach stores the context and builds the per-fragment info utilities, the
 * preferences instance, the notification manager and the request handler. onCreate, which the
 * Fragment lifecycle runs after onAttach, then copies the permission, billing, document picker and
 * analytics helpers from the host. The progress, toast, dialog and snackbar methods forward to the
 * matching BaseFragmentActivity methods, so the host must be a BaseFragmentActivity or the casts
 * throw ClassCastException.
 */
package com.obrono.intelli.base;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;

import com.obrono.intelli.billing.BillingHelper;
import com.obrono.intelli.customviews.FixedBottomViewBehavior;
import com.obrono.intelli.customviews.onDialogListener;
import com.obrono.intelli.entities.AnalyticsTracker;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.managers.G9NotificationManager;
import com.obrono.intelli.utility.FileUtils.DocumentPikerUtil;
import com.obrono.Utility.G9Log;
import com.obrono.intelli.utility.PermissionUtil;
import com.obrono.intelli.utility.SessionInfoUtils.AccountInfoUtil;
import com.obrono.intelli.utility.SessionInfoUtils.MachineInfoUtil;
import com.obrono.intelli.utility.SessionInfoUtils.PlanInfoUtil;
import com.obrono.intelli.utility.SessionInfoUtils.UserInfoUtil;
import com.google.android.material.snackbar.Snackbar;
import com.myapp.base.utils.MySharedPreferences;

/**
 * Subclasses override the empty hooks (OnTabReselected, OnUpdateView, onBackPressed,
 * OnViewRemoved) to react to events driven from outside the fragment.
 */
public class BaseFragment extends Fragment {
    protected MySharedPreferences mSharedPreferences;
    /**
     * Set in onAttach and replaced with the activity in onResume; fields built from it before
     * onResume hold the onAttach context.
     */
    public Context mContext;
    public AccountInfoUtil mAccountInfoUtil;
    public MachineInfoUtil mMachineInfoUtil;
    public PlanInfoUtil mPlanInfoUtil;
    public UserInfoUtil mUserInfoUtil;
    public G9NotificationManager mNotificationManager;
    protected RequestServerHandler mRequestServerHandler;
    public LayoutInflater inflater;
    protected BillingHelper mBillingHelper;
    protected G9Log mG9Log;
    protected PermissionUtil mPermissionUtil;
    protected AnalyticsTracker mTracker;
    protected DocumentPikerUtil documentPikerUtil;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Depends on mContext from onAttach, which runs first; creating the logger in a field
        // initializer or constructor would pass null.
        mG9Log = G9Log.getInstance(mContext, this.getClass());

        // These helpers are shared with the host activity rather than created per fragment, so
        // every fragment of one activity uses the same instances.
        mPermissionUtil = ((BaseFragmentActivity) mContext).mPermissionUtil;

        mBillingHelper = ((BaseFragmentActivity) mContext).mBillingHelper;

        documentPikerUtil = ((BaseFragmentActivity) mContext).documentPikerUtil;
        mTracker = ((BaseFragmentActivity) mContext).mTracker;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Must be stored before any of the utilities below are built, since each one takes
        // mContext.
        mContext = context;
        mSharedPreferences = MySharedPreferences.getInstance(mContext);

        mUserInfoUtil = new UserInfoUtil(mContext);
        mAccountInfoUtil = new AccountInfoUtil(mContext);
        mMachineInfoUtil = new MachineInfoUtil(mContext);
        mPlanInfoUtil = new PlanInfoUtil(mContext);
        inflater = LayoutInflater.from(mContext);
        mNotificationManager = new G9NotificationManager(mContext);
        // The request handler is built from the host activity cast to BaseFragmentActivity, so
        // attaching to another activity type fails here already.
        mRequestServerHandler = new RequestServerHandler((BaseFragmentActivity) mContext);
    }

    /**
     * Unlike vRemoveProgressDialog, the show variants do not check isAdded, so calling them while
     * detached makes getActivity null and the cast call throws.
     */
    public void vShowProgressDialog(String message, boolean forServerRequest) {
        ((BaseFragmentActivity) getActivity()).vShowProgressDialog(message, forServerRequest);
    }

    public void vShowProgressDialog(String title, String message, boolean forServerRequest) {
        ((BaseFragmentActivity) getActivity()).vShowProgressDialog(title, message, forServerRequest);
    }

    public void vRemoveProgressDialog() {
        // Skipped once the fragment is no longer added, so a late server callback cannot reach a
        // missing activity.
        if (isAdded()) {
            ((BaseFragmentActivity) getActivity()).vRemoveProgressDialog();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // requireActivity throws if there is no activity, which cannot happen while resumed, and
        // keeps mContext pointing at the current host.
        mContext = requireActivity();
    }

    protected String getForceLogoutDialogMessage(int reason) {
        // The reason is used as an enum ordinal; for example 0 gives the first ForceLogoutReason's
        // message, and a negative or too-large value throws ArrayIndexOutOfBoundsException.
        return getString(Enumeration.ForceLogoutReason.values()[reason].getMessageResID());
    }

    protected void OnTabReselected() {
    }

    public void OnUpdateView() {
    }

    /**
     * Returning false tells the caller the fragment did not consume the back press.
     */
    protected boolean onBackPressed() {
        return false;
    }

    public void OnViewRemoved() {
    }


    public void showToast (String message) {
        showToast(message,false, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
    }
    public void showToast (String message, int gravity) {
        showToast(message,false, gravity);
    }

    public void showToast (String message, boolean longToast){
        showToast(message,longToast, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
    }


    protected void showToast(String message, boolean longToast, int gravity) {
        // Toasts are dropped silently when there is no activity or the fragment is detached.
        if (getActivity() != null && !isDetached()) {
            ((BaseFragmentActivity) getActivity()).showToast(message,longToast, gravity);
        }
    }

    public void showErrorDialogForNoInternet() {
    }


    public void ShowDialog(String title, String message, String neutraltext) {
        ((BaseFragmentActivity) getActivity()).ShowDialog(title, message, neutraltext);
    }

    /**
     * The ShowDialog overloads without a viewId parameter pass -1000 in its place and no custom
     * view; a null title, message or button text is forwarded as given.
     */
    public void ShowDialog(String title, String message, String positiveText, String negativeText, com.obrono.intelli.customviews.onDialogListener listener) {
        ((BaseFragmentActivity) getActivity()).ShowDialog(title, message, positiveText, negativeText, null, listener, true, -1000, null);
    }

    public void ShowDialog(String title, String message, String positiveText, String negativeText) {
        ((BaseFragmentActivity) getActivity()).ShowDialog(title, message, positiveText, negativeText, null, null, true, -1000, null);
    }

    public void ShowDialog(String title, String message, String neutralText, onDialogListener listener) {
        ((BaseFragmentActivity) getActivity()).ShowDialog(title, message, neutralText, null, null, listener, true, -1000, null);
    }

    public void ShowDialog(String title, String message, String neutralText, boolean isCancelable, com.obrono.intelli.customviews.onDialogListener listener) {
        ((BaseFragmentActivity) getActivity()).ShowDialog(title, message, neutralText, null, null, listener, isCancelable, -1000, null);
    }

    public void ShowDialog(String title, String message, String positiveText, String negativeText, String neutralText, com.obrono.intelli.customviews.onDialogListener listener) {
        ((BaseFragmentActivity) getActivity()).ShowDialog(title, message, positiveText, negativeText, neutralText, listener, true, -1000, null);
    }

    /**
     * The viewId is forwarded unchanged to the host's nine-argument ShowDialog; title and message
     * are null.
     */
    public void ShowDialog(String positiveText, String negativeText, onDialogListener listener, boolean isCancelable, int viewId) {
        ((BaseFragmentActivity) getActivity()).ShowDialog(null, null, positiveText, negativeText, null, listener, isCancelable, viewId, null);
    }

    public void ShowDialog(String title, String positiveText, String negativeText, onDialogListener listener, boolean isCancelable, int viewId) {
        ((BaseFragmentActivity) getActivity()).ShowDialog(title, null, positiveText, negativeText, null, listener, isCancelable, viewId, null);
    }

    public void ShowDialog(String title, String positiveText, onDialogListener listener, int viewId) {
        ((BaseFragmentActivity) getActivity()).ShowDialog(title, null, positiveText, null, null, listener, true, viewId, null);

    }

    /**
     * Uses the host's separate three-argument ShowDialog instead of the nine-argument one.
     */
    public void ShowDialog(onDialogListener listener, boolean isCancelable, int viewId) {
        ((BaseFragmentActivity) getActivity()).ShowDialog(listener, isCancelable, viewId);

    }

    /**
     * A custom view is passed together with the -1000 viewId and null texts, so the dialog content
     * comes from customView.
     */
    public void ShowDialog(onDialogListener listener, boolean isCancelable, View customView) {
        ((BaseFragmentActivity) getActivity()).ShowDialog(null, null, null, null, null, listener, isCancelable, -1000, customView);
    }

    public void showSnackBar(String message, String actionText) {
        showSnackBar(message, actionText, true);
    }

    public void showSnackBar(View view, String message, String actionText) {
        showSnackBar(view, message, actionText, true);
    }

    public void showSnackBar(String message, String actionText, boolean isLongTime) {
        // Anchors the snackbar on the first child of the activity's content frame; this needs an
        // attached activity whose content view has at least one child that is a ViewGroup.
        showSnackBar((ViewGroup) ((ViewGroup) getActivity().findViewById(android.R.id.content)).getChildAt(0), message, actionText, isLongTime);
    }

    public void showSnackBar(View view, String message, String actionText, boolean isLongTime) {
        ((BaseFragmentActivity) getActivity()).showSnackBar(view, message, actionText, isLongTime);
    }

    /**
     * Returns the Snackbar built by the host, so the caller can dismiss it or change it later.
     */
    public Snackbar showSnackBar(View view, String message, String actionText, int duration,
                                 View.OnClickListener listener) {
        return ((BaseFragmentActivity) getActivity()).showSnackBar(view, message, actionText, duration, listener);
    }

    public void showSnackBar(View view, String message, String actionText, boolean isLongTime,
                             View.OnClickListener listener) {
        ((BaseFragmentActivity) getActivity()).showSnackBar(view, message, actionText, isLongTime,
                listener);
    }

    /**
     * Walks up from the fragment's root view until an ancestor laid out by a CoordinatorLayout has
     * a FixedBottomViewBehavior, then hands that behavior the given view. getView must be
     * non-null, so call it after onCreateView.
     */
    protected void handleCoordinatorLayoutBehaviorForView(View view) {
        View parentView = getView();
        // The walk ends at the first parent that is not a View, so if no such behavior is found
        // nothing happens.
        while (parentView.getParent() != null && parentView.getParent() instanceof View) {

            if (parentView.getLayoutParams() instanceof CoordinatorLayout.LayoutParams) {
                CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) parentView.getLayoutParams();
                if (layoutParams.getBehavior() != null &&
                        layoutParams.getBehavior() instanceof FixedBottomViewBehavior) {
                    ((FixedBottomViewBehavior) layoutParams.getBehavior()).setLayout(view);
                    // Only the nearest matching ancestor is given the view; ones further up are
                    // never checked.
                    break;
                }
            }
            parentView = (View) parentView.getParent();
        }

    }
}
