/*
 * Common base for the app's activities. onCreate builds the shared helpers, but if a signed-in
 * user lacks storage permission it forwards the launch extras to PermissionActivity, finishes, and
 * sets shouldStopActivity so subclasses can skip their own setup. Between onResume and onPause the
 * activity listens for local server-error and restart broadcasts and runs the user-flags receiver,
 * with itself as the onUserFlagsChangedReceiver whose update callback is onUpdateAvailable. Those
 * two callbacks also flip mIsResumed, which gates ShowDialog's background wait. The remaining
 * methods wrap progress dialogs, snackbars, toasts, toolbars, double-back exit and the routing of
 * permission and activity results.
 */
package com.obrono.intelli.base;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.menu.MenuView;
import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.obrono.gcloudbackup.R;
import com.obrono.intelli.activities.PermissionActivity;
import com.obrono.intelli.billing.BillingHelper;
import com.obrono.intelli.customviews.onDialogListener;
import com.obrono.intelli.entities.AnalyticsTracker;
import com.obrono.intelli.entities.G9Application;
import com.obrono.intelli.entities.onUserFlagsChangedReceiver;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.fragments.FullScreenDialog;
import com.obrono.intelli.managers.G9NotificationManager;
import com.obrono.intelli.receivers.UserFlagsReceiver;
import com.obrono.intelli.utility.AppResUtil;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.DataStorage;
import com.obrono.intelli.utility.FileUtils.DocumentPikerUtil;
import com.obrono.Utility.G9Log;
import com.obrono.intelli.utility.PermissionUtil;
import com.obrono.intelli.utility.SessionInfoUtils.AccountInfoUtil;
import com.obrono.intelli.utility.SessionInfoUtils.MachineInfoUtil;
import com.obrono.intelli.utility.SessionInfoUtils.PlanInfoUtil;
import com.obrono.intelli.utility.SessionInfoUtils.UserInfoUtil;
import com.obrono.intelli.utility.SharedPrefUtil;
import com.obrono.intelli.utility.SmartLockUtility;
import com.google.android.material.snackbar.Snackbar;
import com.myapp.base.server_requests.ServerResponse;
import com.myapp.base.utils.MySharedPreferences;
import com.rey.material.app.DialogFragment;

import java.util.ArrayList;

/**
 * The structure of activity is quite common, so you only need to create your class and extends
 * to this class and thats it
 */

public class BaseFragmentActivity extends AppCompatActivity implements onUserFlagsChangedReceiver {

    /**
     * Always the base class's simple name, even in subclasses, unlike mG9Log, which is built from
     * the runtime class.
     */
    public final String TAG = BaseFragmentActivity.class.getSimpleName();
    public PermissionUtil mPermissionUtil;
    /**
     * mTracker, mDataStorage, mMachineInfo, documentPikerUtil and mUserFlagsReceiver are assigned
     * only in the non-redirect branch of onCreate, so they stay null when the activity sends the
     * user to PermissionActivity.
     */
    public AnalyticsTracker mTracker;
    public G9NotificationManager mG9NotificationManager;
    public DataStorage mDataStorage;
    public MySharedPreferences mSharedPreferences;
    public UserInfoUtil mUserInfoUtil;
    public AccountInfoUtil mAccountInfoUtil;
    public PlanInfoUtil mPlanInfoUtil;
    public BillingHelper mBillingHelper;
    protected G9Log mG9Log;
    protected FragmentManager oFragmentManager;
    protected MachineInfoUtil mMachineInfo;
    protected Context mContext;
    /**
     * Reused only while it is showing; showProgressDialog creates a fresh one in every other case.
     */
    protected ProgressDialog pdLoadingView;
    /**
     * Milliseconds after a first back press during which a second press exits; 2000 gives a
     * two-second window.
     */
    protected int Backtimeout = 2000;
    /**
     * Set by the first back press and cleared by a background thread once Backtimeout has passed.
     */
    private boolean backPressed = false;
    private boolean enableDoubleBackPress = false;
    /**
     * One-shot request, set through setCheckPermissions, to run reCheckPermissions on the next
     * onResume.
     */
    private boolean checkPermissions = false;
    /**
     * True from onResume until onPause; it is read from the ShowDialog polling thread.
     */
    private boolean mIsResumed = false;
    protected boolean shouldHandleRotation = true; //Most of the activities inside the app should not support landscape because the design won't look good
    /**
     * Reset on each onCreate and set to true after the permission redirect; subclasses check it
     * after super.onCreate.
     */
    protected boolean shouldStopActivity = false;
    /**
     * Keeps onUpdateAvailable from stacking update dialogs. For the mandatory dialog the positive
     * click clears it; the optional branch never clears it.
     */
    private boolean updateDialogShowing = false;
    private RequestServerHandler mRequestServerHandler;
    /**
     * Receives "serverErrorIntent" local broadcasts while resumed and passes the ServerResponse
     * serialized under the "response" extra to mRequestServerHandler.
     */
    private BroadcastReceiver mServerErrorsReciever = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ServerResponse s =
                    (ServerResponse) intent.getSerializableExtra("response");
            mRequestServerHandler.handleRequestErrors(s);
        }
    };
    /**
     * Restarts the app on a "RestartAppIntent" local broadcast, which is heard only while this
     * activity is registered between onResume and onPause.
     */
    private BroadcastReceiver mRestartAppReciever = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppUtil.restartApp(mContext);
        }
    };
    /**
     * Last dialog shown by ShowDialog, exposed by getDialogFragment. It is assigned on the UI
     * thread, so it keeps its old value until the polling thread sees the activity resumed.
     */
    private DialogFragment dialogFragment;
    private Toolbar toolbar;
    private FullScreenDialog mFullScreenDialogFragment;
    private View mLayout;
    /**
     * Most recent snackbar from any showSnackBar overload; hideSnackBarIfExists dismisses only
     * this one.
     */
    private Snackbar snackBar;
    public DocumentPikerUtil documentPikerUtil;
    /**
     * Shared instance from UserFlagsReceiver.getInstance, started in onResume with this activity
     * as listener and stopped in onPause.
     */
    UserFlagsReceiver mUserFlagsReceiver;

    /**
     * All setup runs before super.onCreate, so the theme style and portrait lock are in place
     * before any subclass calls setContentView after its own super call.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mContext = this;
        mG9Log = G9Log.getInstance(this, BaseFragmentActivity.this.getClass());
        mSharedPreferences = MySharedPreferences.getInstance(this);
        oFragmentManager = getSupportFragmentManager();
        mRequestServerHandler = new RequestServerHandler(this);
        mG9NotificationManager = new G9NotificationManager(this);
        mUserInfoUtil = new UserInfoUtil(mContext);
        mAccountInfoUtil = new AccountInfoUtil(mContext);
        mPlanInfoUtil = new PlanInfoUtil(mContext);
        mPermissionUtil = new PermissionUtil(mContext);
        shouldStopActivity = false;//re-initialize would happen when reopening the app

        // Redirects only when the registration status is anything but NotLoggedIn, storage
        // permission is missing, and the class is not excluded, so PermissionActivity never
        // redirects to itself.
        if (SharedPrefUtil.getUserRegistrationStatus(mContext) != Enumeration.UserRegistrationStatus.NotLoggedIn
            && !mPermissionUtil.checkIfAllPermissionsGranted(PermissionUtil.GPermissions.STORAGE_PERMISSION)
                && !getExcludedPermissionCheckActivities().contains(getClass())) {//User is Logged in but doesn't have the required permissions
            //Navigate him to permission activity then finish
            Intent intent = new Intent(mContext, PermissionActivity.class);
            // Copies the launch extras so they travel with the user to PermissionActivity instead
            // of being dropped with this finished activity.
            if (getIntent().getExtras() != null) {
                intent.putExtras(getIntent().getExtras());
            }
            // Sends the runtime subclass, not the base class, as a Serializable Class extra.
            intent.putExtra("callingClass", BaseFragmentActivity.this.getClass());
            startActivity(intent);
            finish();
            shouldStopActivity = true; //would prevent the inherited activity from continuing its own initialization after redirecting for permissions
        } else {
            // The portrait lock is applied only in this branch, never for an activity that is
            // about to finish.
            handleActivityRotation();
            mMachineInfo = new MachineInfoUtil(mContext);
            documentPikerUtil = new DocumentPikerUtil(this);
            mTracker = new AnalyticsTracker(mContext);
            mUserFlagsReceiver = UserFlagsReceiver.getInstance(mContext);
            mDataStorage = new DataStorage(mContext);
            // With force set to true, the app theme style overrides attributes already defined by
            // the activity's manifest theme.
            super.getTheme().applyStyle(AppResUtil.getAppTheme(mContext), true);
        }
        // Created in both branches, so billing is set up even when the activity is finishing after
        // a redirect.
        mBillingHelper = new BillingHelper(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home/up button goes through onBackPressed, so it also honors the
        // double-back-press exit when that is enabled.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        // Registered here and removed in onPause, so only the foreground activity handles server
        // errors and restart requests.
        LocalBroadcastManager.getInstance(this).registerReceiver(mServerErrorsReciever,
                new IntentFilter("serverErrorIntent"));
        LocalBroadcastManager.getInstance(this).registerReceiver(mRestartAppReciever,
                new IntentFilter("RestartAppIntent"));
        // The permission recheck runs once per request, then the flag is cleared.
        if (checkPermissions) {
            mPermissionUtil.reCheckPermissions();
            checkPermissions = false;
        }
        mIsResumed = true;
        mUserFlagsReceiver.start(this);
        SharedPrefUtil.getIsAppInBackground(mContext);
        //TODO : what is the reason for checking the background app state
        super.onResume();
    }

    /**
     * Most of the activities inside the app should not support landscape because the design won't look good<br/><br/>
     * You have the ability to disable/enable new activities from applying this functionality through the field <code>shouldHandleRotation<code/>
     */
    public void handleActivityRotation() {
        // Tablets keep free rotation; on phones, activities with shouldHandleRotation true are
        // locked to portrait.
        if (!AppUtil.bIsTablet(mContext) && shouldHandleRotation) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Polled from background threads by ShowDialog to decide when a dialog can be committed.
     */
    public boolean isActivityResumed() {
        return mIsResumed;
    }

    @Override
    protected void onPause() {
        // Clearing mIsResumed here makes ShowDialog calls made while paused wait for the next
        // onResume.
        super.onPause();
        mIsResumed = false;
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mServerErrorsReciever);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRestartAppReciever);

        //Disable the listener
        mUserFlagsReceiver.stop();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mServerErrorsReciever);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRestartAppReciever);
        super.onDestroy();
    }

    /**
     * Abstracted method for showing {@link ProgressDialog} with a message
     *
     * @param message   Message To Show
     * @param canCancel if user can cancel the dialog using the touch
     */
    public void vShowProgressDialog(String message, boolean canCancel) {
        // A null title makes showProgressDialog skip setTitle, through its isNullOrEmpty check.
        vShowProgressDialog(null, message, canCancel);
    }

    /**
     * Abstracted method for showing {@link ProgressDialog} with a title and message
     *
     * @param title     Title To Show
     * @param message   Message To Show
     * @param canCancel if user can cancel the dialog using the touch
     */
    public void vShowProgressDialog(String title, String message, boolean canCancel) {
        showProgressDialog(title, message, canCancel);
    }

    /**
     * Initiates the instantiation for the ProgressDialog the one point where the logic is initiated
     *
     * @param title     Title To Show
     * @param message   Message To Show
     * @param canCancel if user can cancel the dialog using the touch
     */
    private void showProgressDialog(String title, String message, boolean canCancel) {
        // A dialog already on screen is left untouched, so a second call while loading neither
        // stacks a dialog nor changes its text; otherwise a new ProgressDialog replaces the old
        // reference.
        if (pdLoadingView == null || !pdLoadingView.isShowing()) {
            pdLoadingView = new ProgressDialog(this);
            pdLoadingView.setMessage(message);
            if (!AppUtil.isNullOrEmpty(title)) {
                pdLoadingView.setTitle(title);
            }
            // While the activity is finishing, the dialog is built and stored but not shown, so
            // the next call sees it not showing and replaces it.
            if (!isFinishing()) {
                pdLoadingView.show();
                pdLoadingView.setCancelable(canCancel);
                pdLoadingView.setCanceledOnTouchOutside(canCancel);
            }
        }
    }

    /**
     * Abstracted method for removing {@link ProgressDialog}
     */
    public void vRemoveProgressDialog() {
        // Dismisses only a dialog that is showing; when the field is null or hidden, nothing
        // happens.
        if (pdLoadingView != null && pdLoadingView.isShowing()) {
            pdLoadingView.dismiss();
        }
    }

    /**
     * Two buttons plus a listener, with setCancelable defaulting to true. Every short overload
     * passes null for NeutralBtn, so only the full overload can add a third button.
     */
    public void ShowDialog(String Title, String Msg, String PositiveBtn, String NegativeBtn,
                           onDialogListener listener) {
        ShowDialog(Title, Msg, PositiveBtn, NegativeBtn, null, listener, true,
                -1000, null);
    }

    public void ShowDialog(String Title, String Msg, String PositiveBtn, String NegativeBtn) {
        ShowDialog(Title, Msg, PositiveBtn, NegativeBtn, null, null, true,
                -1000, null);
    }

    public void ShowDialog(String Title, String Msg, String PositiveBtn, onDialogListener listener) {
        ShowDialog(Title, Msg, PositiveBtn, null, null, listener, true, -1000, null);
    }

    public void ShowDialog(String Title, String Msg, String PositiveBtn) {
        ShowDialog(Title, Msg, PositiveBtn, null, null, null, true, -1000, null);
    }

    public void ShowDialog(String Title, String Msg, String PositiveBtn, String NegativeBtn,
                           onDialogListener listener, boolean setCancelable) {
        ShowDialog(Title, Msg, PositiveBtn, NegativeBtn, null, listener, setCancelable, -1000, null);
    }

    public void ShowDialog(String Title, String Msg, String PositiveBtn, String NegativeBtn,
                           boolean setCancelable) {
        ShowDialog(Title, Msg, PositiveBtn, NegativeBtn, null, null, setCancelable, -1000, null);
    }

    public void ShowDialog(String Title, String Msg, String PositiveBtn, onDialogListener listener,
                           boolean setCancelable) {
        ShowDialog(Title, Msg, PositiveBtn, null, null, listener, setCancelable, -1000, null);
    }

    public void ShowDialog(String Title, String Msg, String PositiveBtn, boolean setCancelable) {
        ShowDialog(Title, Msg, PositiveBtn, null, null, null, setCancelable, -1000, null);
    }

    /**
     * Layout-only variant: title, message and all buttons are null, and layoutId selects the
     * content that AppUtil.ShowDialog shows.
     */
    public void ShowDialog(onDialogListener listener, boolean setCancelable, int layoutId) {
        ShowDialog(null, null, null, null, null, listener, setCancelable, layoutId, null);
    }

    /**
     * Custom-view variant: it keeps -1000 as layoutId and hands over the given View instead.
     */
    public void ShowDialog(onDialogListener listener, boolean setCancelable, View customView) {
        ShowDialog(null, null, null, null, null, listener, setCancelable, -1000, customView);
    }

    /**
     * Title, positive button and layout, with no message; cancelable is fixed to true.
     */
    public void ShowDialog(String Title, String PositiveBtn, onDialogListener listener, int layoutId) {
        ShowDialog(Title, null, PositiveBtn, null, null, listener, true, layoutId, null);
    }

    /**
     * Full overload that the others delegate to, passing -1000 as layoutId and null customView
     * when they have none. A background thread polls every 100 ms and only hands the dialog to the
     * UI thread once isActivityResumed() is true. A dialog requested while paused therefore
     * appears on the next resume, and the reference kept in dialogFragment is replaced each time.
     * The thread gives up if the activity is finishing or destroyed before it resumes.
     */
    public void ShowDialog(final String Title, final String Msg, final String PositiveBtn, final String NegativeBtn, final String NeutralBtn,
                           final onDialogListener listener, final boolean setCancelable, final int layoutId, final View customView) {
        // Each call starts its own thread, so several calls made while paused each show their own
        // dialog once the activity resumes.
        new Thread(new Runnable() {
            public void run() {
                // Wait until the activity is resumed before showing the dialog
                while (true) {
                    try {
                        // The 100 ms sleep bounds the delay between onResume and the dialog
                        // appearing to about a tenth of a second.
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        // An interrupt only prints the stack trace; the loop keeps polling.
                        e.printStackTrace();
                    }
                    if (isActivityResumed()) {
                        break;
                    }
                    if (isFinishing() || isDestroyed()) {
                        return;
                    }
                }
                // Fragment transactions must run on the main thread, hence runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialogFragment = AppUtil.ShowDialog(getSupportFragmentManager(), Title, Msg, PositiveBtn, NegativeBtn, NeutralBtn, listener, setCancelable, layoutId, customView);
                    }
                });
            }
        }).start();
    }

    /**
     * bShowBtn defaults to true, which in the four-argument overload only chooses LENGTH_LONG over
     * LENGTH_SHORT.
     */
    public void showSnackBar(String Message, String BtnText) {
        showSnackBar(Message, BtnText, true);
    }

    public void showSnackBar(View parent, String Message, String BtnText) {
        showSnackBar(parent, Message, BtnText, true);
    }

    public void showSnackBar(String Message, String BtnText, boolean bShowBtn) {
        // The first child of the android.R.id.content frame, the root of the layout set with
        // setContentView, becomes the snackbar parent; before setContentView that child is null.
        ViewGroup parent = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        showSnackBar(parent, Message, BtnText, bShowBtn);
    }

    public void showSnackBar(View parent, String Message, String BtnText, boolean bShowBtn) {
        // bShowBtn does not hide the button; it only picks a long or short duration, and anchor 0
        // with no listener is passed.
        snackBar = AppUtil.showSnackBar(this, parent, Message, BtnText, bShowBtn ? Snackbar.LENGTH_LONG : Snackbar.LENGTH_SHORT, 0, null);
    }

    public void showSnackBar(View parent, String Message, String BtnText, boolean bShowBtn, View.OnClickListener listener) {
        snackBar = AppUtil.showSnackBar(this, parent, Message, BtnText, bShowBtn ? Snackbar.LENGTH_LONG : Snackbar.LENGTH_SHORT, 0, listener);
    }

    public void showSnackBar(View parent, String Message, String BtnText, View.OnClickListener listener) {
        snackBar = AppUtil.showSnackBar(this, parent, Message, BtnText, Snackbar.LENGTH_LONG, 0, listener);
    }

    /**
     * The only overload using LENGTH_INDEFINITE and a caller-given anchor. It returns the snackbar
     * because it never times out and must be dismissed explicitly.
     */
    public Snackbar showSnackBar(View parent, String Message, String BtnText, int anchor, View.OnClickListener listener) {
        snackBar = AppUtil.showSnackBar(this, parent, Message, BtnText, Snackbar.LENGTH_INDEFINITE, anchor, listener);
        return snackBar;
    }

    public void hideSnackBarIfExists() {
        if (snackBar != null) {
            snackBar.dismiss();
        }
    }

    public DialogFragment getDialogFragment() {
        return dialogFragment;
    }

    /**
     * A cover method for showing a short toast at the bottom
     *
     * @param message The message to be displayed in the toast
     */
    public void showToast(String message) {
        // Combines BOTTOM | CENTER_HORIZONTAL with the full overload's 450 y offset to place a
        // short toast above the bottom edge.
        showToast(message, false, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
    }

    /**
     * View specific toast display method
     *
     * @param message    - Message needs to shown in the toast
     * @param isLong     - If true then will be displayed for long time - If false will be displayed for short time
     * @param gravityPos - Callers need to set up the gravity
     */
    public void showToast(String message, boolean isLong, int gravityPos) {
        Toast toast = Toast.makeText(mContext, message, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        // The y offset of 450 is in pixels, so the toast's distance from the chosen edge varies
        // with screen density.
        toast.setGravity(gravityPos, 0, 450);
        toast.show();
    }

    /**
     * Returns this so calls can be chained; the setting affects all later back presses, including
     * the toolbar home button.
     */
    public BaseFragmentActivity enableDoubleBackPress(boolean enable) {
        enableDoubleBackPress = enable;
        return this;
    }

    @Override
    public void onBackPressed() {
        // Example with Backtimeout 2000: a press at 0 s shows the exit toast, a second press at
        // 1.5 s calls finishAffinity, and a press at 2.5 s starts the cycle again with another
        // toast.
        if (enableDoubleBackPress) {
            if (!backPressed) {
                showToast(getString(R.string.exit_app_confirmation));
                backPressed = true;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(Backtimeout);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        backPressed = false;
                    }
                }).start();
            } else {
                // finishAffinity closes this activity and those below it in the task that share
                // its affinity, instead of going back one screen.
                finishAffinity();
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Sets the toolbar with the given id as the support action bar
     */
    protected Toolbar addToolbar(int toolbarId) {
        return addToolbar(toolbarId, "", false);
    }

    protected Toolbar addToolbar(int toolbarId, String title) {
        return addToolbar(toolbarId, title, false);
    }

    protected Toolbar addToolbar(int toolbarId, boolean homeAsUp) {
        return addToolbar(toolbarId, "", homeAsUp);
    }

    protected Toolbar addToolbar(int toolbarId, String title, boolean homeAsUp) {
        return addToolbar(toolbarId, title, homeAsUp, null);
    }

    /**
     * A view of another type makes the cast throw ClassCastException, which is reported as
     * IllegalStateException; a missing id yields a null toolbar without throwing.
     */
    protected Toolbar addToolbar(int toolbarId, String title, boolean homeAsUp, Drawable upArrowDrawable) {
        toolbar = null;
        try {
            toolbar = (Toolbar) findViewById(toolbarId);
            setSupportActionBar(toolbar);
        } catch (Exception e) {
            throw new IllegalStateException("Toolbar Id is not correct, Please make sure that the id sent is for support toolbar");
        }
        // Requires setSupportActionBar to have installed a toolbar, because getSupportActionBar is
        // used without a null check.
        getSupportActionBar().setDisplayHomeAsUpEnabled(homeAsUp);
        if (upArrowDrawable != null) {
            getSupportActionBar().setHomeAsUpIndicator(upArrowDrawable);
        }
        // The empty title passed by the shorter overloads clears the bar's text rather than
        // keeping the activity's default label.
        setTitle(title);
        return toolbar;
    }

    public Toolbar getToolBar() {
        return toolbar;
    }

    /**
     * If the calling activity is using <toolbar> at all, with this   method you can hide the toolbar
     */
    public void hideToolbar() {
        // Needs an action bar from a toolbar or the theme; the isShowing test makes repeated hide
        // and show calls no-ops.
        if (getSupportActionBar().isShowing()) {
            getSupportActionBar().hide();
        }
    }

    public void showToolbar() {
        if (!getSupportActionBar().isShowing()) {
            getSupportActionBar().show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Only request code 5000 goes to PermissionUtil; every other code reaches the superclass,
        // which dispatches it to fragments.
        switch (requestCode) {
            case 5000:
                mPermissionUtil.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public void setCheckPermissions(boolean checkPermissions) {
        this.checkPermissions = checkPermissions;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For every request code, clears G9Application.lockInProgress 500 ms later on the main
        // thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                G9Application.lockInProgress = false;
            }
        }, 500);
        switch (requestCode) {
            // Storage-access picker results go to documentPikerUtil along with the result code and
            // data.
            case DocumentPikerUtil.REQUEST_CODE_STORAGE_ACCESS: {
                documentPikerUtil.onActivityResult(mContext, resultCode, data);
                break;
            }
            case SmartLockUtility.SMARTLOCK_SAVE_RESOLUTION:
            case SmartLockUtility.SMARTLOCK_REQUEST_RESOLUTION:
            // All three Smart Lock codes share one handler, which receives the request code to
            // tell them apart.
            case SmartLockUtility.RC_SIGN_IN: {
                SmartLockUtility.onActivityResult(requestCode, resultCode, data);
                break;
            }
            case G9Application.KEYGUARD_KEY: {
                // Any keyguard result other than RESULT_OK closes the affinity stack through
                // finishAffinity.
                if (resultCode != RESULT_OK) {
                    finishAffinity();
                }
            }
            default: {
                super.onActivityResult(requestCode, resultCode, data);
                break;
            }
        }
    }

    @Override
    public void onUpdateAvailable() {
        // Nothing happens unless the user info says an update is needed. Mandatory versus optional
        // selects either a one-button non-cancelable dialog or a cancelable one with Skip.
        if (mUserInfoUtil.getIsSoftwareNeedUpdate()) {
            if (mUserInfoUtil.getIsMandatoryUpdate()) {
                //Mandatory update dialog can't be cancelled
                if (updateDialogShowing) {
                    return;
                }
                // Set before ShowDialog because the dialog may only appear on a later resume;
                // update notices in the meantime return early.
                updateDialogShowing = true;
                ShowDialog(getString(R.string.update_available), getString(R.string.new_version_update_message), getString(R.string.general_update), new onDialogListener() {
                    @Override
                    public void onPositiveClickListener(DialogFragment fragment) {
                        // The store launch runs 200 ms later, after the dismiss below. The market:
                        // URI is tried first, and the web URL is the fallback when no app handles
                        // it.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                String appPackageName = getPackageName();
                                try {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                                } catch (ActivityNotFoundException anfe) {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
                                }
                            }
                        }, 200);
                        fragment.dismiss();
                        // Cleared so a later update notice can show the mandatory dialog again.
                        updateDialogShowing = false;
                        super.onPositiveClickListener(fragment);
                    }
                }, false);
            } else {
                //Don't show it more than once
                if (updateDialogShowing) {
                    return;
                }
                updateDialogShowing = true;
                // The "Skip" label is a literal string, not a resource. updateDialogShowing is
                // never reset here, so the optional dialog appears at most once per activity
                // instance.
                ShowDialog(getString(R.string.update_available), getString(R.string.new_version_update_message), getString(R.string.general_update), "Skip", new onDialogListener() {
                    @Override
                    public void onPositiveClickListener(DialogFragment fragment) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                String appPackageName = getPackageName();
                                try {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                                } catch (ActivityNotFoundException anfe) {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
                                }
                            }
                        }, 200);
                        fragment.dismiss();
                        super.onPositiveClickListener(fragment);
                    }

                    @Override
                    public void onNegativeClickListener(DialogFragment fragment) {
                        super.onNegativeClickListener(fragment);
                        fragment.dismiss();
                    }
                }, true);
            }
        }
    }

    /**
     * Walks the toolbar's direct children and, in each ActionMenuView, keeps the last child that
     * is not a MenuView.ItemView, such as the overflow button. Returns null when there is no
     * toolbar or no such child.
     */
    public View getMenuItemOverflowView() {
        Toolbar toolbar = getToolBar();
        View menuItemView = null;
        if (toolbar != null) {
            for (int i = 0; i < toolbar.getChildCount(); i++) {
                final View child = toolbar.getChildAt(i);
                if (child instanceof ActionMenuView) {
                    ActionMenuView amv = (ActionMenuView) child;
                    for (int index = 0; index < amv.getChildCount(); ++index) {
                        final View iconcheck = amv.getChildAt(index);
                        if (!(iconcheck instanceof MenuView.ItemView)) {
                            menuItemView = amv.getChildAt(index);
                        }
                    }
                }
            }
        }
        return menuItemView;
    }

    /**
     * Builds a fresh list on each call. The contains check in onCreate compares exact classes, so
     * subclasses of PermissionActivity are not exempt.
     */
    private ArrayList<Class> getExcludedPermissionCheckActivities() {
        ArrayList<Class> excludedActivities = new ArrayList<>();
        excludedActivities.add(PermissionActivity.class);
        return excludedActivities;
    }
}
