/*
 * Runs the login landing screen: it records a screen view, shows a password-changed dialog when
 * launched with the logout extra, and disables the sign-up and sign-in buttons while it asks the
 * Credentials API for a saved login. A single saved credential opens a one-account dialog. Several
 * saved credentials open a chooser, and the chooser's pick returns through onActivityResult to
 * processRetrievedCredential, which starts login. The fields credential, userEmail, userPassword,
 * userId and logInUsing are filled by the request callback or the chooser result and read later,
 * including by onRequestPermissionsResult when it retries login. A watchdog thread re-enables the
 * buttons if no answer arrives within 5 seconds.
 */
package com.obrono.gcloudbackup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.flaviofaria.kenburnsview.KenBurnsView;
import com.obrono.Adapter.AppIntoPagerAdapter;
import com.obrono.Managers.G9NotificationManager;
import com.obrono.UI.Activity.SignInActivity;
import com.obrono.UI.Activity.SignUpActivity;
import com.obrono.UI.Dialog.MaterialDialog;
import com.obrono.Utility.CacheUtil;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.G9Log;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.GSUtilities;
import com.obrono.Utility.ListUtil;
import com.obrono.Utility.PermissionsUtil;
import com.obrono.Utility.StorageUtil;
import com.obrono.Utility.ViewPageTransformer;
import com.obrono.Utility.gaTracker;
import com.obrono.customview.DefaultIndicatorController;
import com.obrono.customview.IndicatorController;
import com.obrono.interfaces.OnMultiAccountDialogClickListener;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.CredentialRequest;
import com.google.android.gms.auth.api.credentials.CredentialRequestResult;
import com.google.android.gms.auth.api.credentials.CredentialsApi;
import com.google.android.gms.auth.api.credentials.IdentityProviders;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import java.util.concurrent.atomic.AtomicBoolean;

public class HomeActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * When this extra is true, handleExtra clears notifications and shows the password-changed
     * dialog; start puts it only when asked to.
     */
    public static final String EXTRA_SHOW_LOGOUT_DIALOG = "extra_show_logout_dialog";
    /**
     * Request code handed to the chooser resolution and matched again in onActivityResult.
     */
    private static final int REQUEST_SAVED_PASSWORD = 99;
    private KenBurnsView mImgKenBurnsView;
    private AppIntoPagerAdapter mAppIntoPagerAdapter;
    private IndicatorController mController;
    private Context mContext = this;
    private GoogleApiClient mGoogleApiClient;
    /**
     * These start as empty strings, so the login helpers get non-null values even when only some
     * of them were filled, such as a social login with no password.
     */
    private String userEmail = "", userPassword = "", userId = "";
    /**
     * Last credential seen, from the request callback or the chooser result;
     * processRetrievedCredential reads it and it is null until one arrives.
     */
    Credential credential;
    private Enumeration.LogInUsing logInUsing = Enumeration.LogInUsing.Email;
    private TextView tvPleaseWait;

    private void buildCredentialApiClient() {
        // enableAutoManage ties the client's connection to this activity's lifecycle under client
        // id 14 and sends unresolved connection failures to onConnectionFailed.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .enableAutoManage(this, 14, this)
                .addApi(Auth.CREDENTIALS_API)
                .build();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        gaTracker oGA_Helper = new gaTracker(mContext);
        oGA_Helper.StartScreen(getString(R.string.Analytics_HomeActivity));

        handleExtra();

        setContentView(R.layout.login);

        mImgKenBurnsView = (KenBurnsView) findViewById(R.id.ivBackground);
        tvPleaseWait = (TextView) findViewById(R.id.tv_please_wait);
        findViewById(R.id.btnSignUp).setOnClickListener(this);
        findViewById(R.id.btnSignIn).setOnClickListener(this);

        // Only the status values 5 and 2 set the charging flag; any other value leaves the stored
        // preference as it was instead of clearing it.
        int iChargeStatus = GSUtilities.checkChargingState(mContext);
        if (iChargeStatus == 5 || iChargeStatus == 2) {
            G9SharedPreferences.getInstance(mContext).setPreferences("isCharging", true);
        }

        if (mGoogleApiClient == null) {
            buildCredentialApiClient();
        }

        // The buttons stay disabled until the credential request answers, fails or times out;
        // every exit path of requestCredentials re-enables them and hides the wait text.
        findViewById(R.id.btnSignUp).setEnabled(false);
        findViewById(R.id.btnSignIn).setEnabled(false);
        requestCredentials();
    }

    /**
     * Asks for password and Facebook or Google credentials, then answers in the callback on one of
     * three paths: success, resolution needed, or anything else, which only re-enables the UI.
     */
    private void requestCredentials() {
        try {
            CredentialRequest mCredentialRequest = new CredentialRequest.Builder()
                    .setPasswordLoginSupported(true)
                    .setAccountTypes(IdentityProviders.FACEBOOK, IdentityProviders.GOOGLE)
                    .build();
            // Shared between the result callback and the watchdog thread, so the watchdog can tell
            // that an answer arrived without waiting out the full timeout.
            final AtomicBoolean retrievingCredentials = new AtomicBoolean(true);
            Auth.CredentialsApi.request(mGoogleApiClient, mCredentialRequest).setResultCallback(new ResultCallback<CredentialRequestResult>() {

                @Override
                public void onResult(CredentialRequestResult credentialRequestResult) {
                    try {
                        retrievingCredentials.set(false);

                        Status mStatus = credentialRequestResult.getStatus();
                        credential = credentialRequestResult.getCredential();
                        if (mStatus.isSuccess()) {
                            // Credentials named "FaceBook" or "Google" keep the social user id in
                            // the password field, so it goes to userId; any other name is treated
                            // as an email and password pair.
                            if (credential.getName().equals("FaceBook")) {
                                logInUsing = Enumeration.LogInUsing.FaceBook;
                                userId = credential.getPassword();
                                userEmail = credential.getId();
                            } else if (credential.getName().equals("Google")) {
                                logInUsing = Enumeration.LogInUsing.GooglePlus;
                                userId = credential.getPassword();
                                userEmail = credential.getId();
                            } else {
                                logInUsing = Enumeration.LogInUsing.Email;
                                userEmail = credential.getId();
                                userPassword = credential.getPassword();
                            }
                            GSUtilities.openOneAccountDialog(HomeActivity.this, userEmail, userId, userPassword, logInUsing);
                        } else if (mStatus.getStatusCode() == CommonStatusCodes.RESOLUTION_REQUIRED) {
                            GSUtilities.openMultiAccountDialog(HomeActivity.this, mStatus, REQUEST_SAVED_PASSWORD, new OnMultiAccountDialogClickListener() {
                                @Override
                                public void onClicked(FragmentActivity context, Status status, int requestCode) {
                                    resolveResult(HomeActivity.this, status, REQUEST_SAVED_PASSWORD);
                                }
                            });
                        }
                        // Reached after every handled status, so the screen becomes usable whether
                        // or not a credential was found.
                        findViewById(R.id.btnSignUp).setEnabled(true);
                        findViewById(R.id.btnSignIn).setEnabled(true);
                        tvPleaseWait.setVisibility(View.INVISIBLE);
                    } catch (Exception oExp) {
                        findViewById(R.id.btnSignUp).setEnabled(true);
                        findViewById(R.id.btnSignIn).setEnabled(true);
                        tvPleaseWait.setVisibility(View.INVISIBLE);
                    }
                }
            });
            // Give up waiting for saved credentials after 5 seconds
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Polls every 100 ms for at most 50 rounds; if the callback clears the flag at
                    // 1.2 s the loop ends with waitTime 1200 and nothing more happens.
                    long waitTime = 0;
                    while (retrievingCredentials.get() && waitTime < 5000) {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        waitTime += 100;
                    }
                    // Only a full wait reaches 5000, so this tells a timeout apart from an early
                    // exit; the UI changes go through runOnUiThread because this runs on the
                    // watchdog thread.
                    if (waitTime >= 5000) {
                        HomeActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Disconnecting on timeout stops the pending request from holding
                                // the client.
                                mGoogleApiClient.disconnect();
                                findViewById(R.id.btnSignUp).setEnabled(true);
                                findViewById(R.id.btnSignIn).setEnabled(true);
                                tvPleaseWait.setVisibility(View.INVISIBLE);
                            }
                        });
                    }
                }
            }).start();
        } catch (Exception oExp) {
            // Covers failures while building or sending the request, before any callback or
            // watchdog exists.
            findViewById(R.id.btnSignUp).setEnabled(true);
            findViewById(R.id.btnSignIn).setEnabled(true);
            tvPleaseWait.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Opens the system chooser for a status that carries a resolution; the pick or cancel arrives
     * in onActivityResult with the given request code, and a status without a resolution is only
     * logged.
     */
    private void resolveResult(Activity activity, Status status, int requestCode) {
        if (status.hasResolution()) {
            try {
                status.startResolutionForResult(activity, requestCode);
            } catch (IntentSender.SendIntentException e) {
                Log.e("resolveResult", "STATUS: Failed to send resolution.", e);
            }
        } else {
            Log.e("resolveResult", "STATUS: FAIL");
        }
    }

    /**
     * For a social credential the password field is re-read into userId; the email path relies on
     * userEmail and userPassword having been set by the caller. The Smart Lock preference is set
     * to true only if the login call returns without throwing, and any exception, including a null
     * credential, is swallowed.
     */
    private void processRetrievedCredential() {
        try {
            if (credential.getName().equals("FaceBook")) {
                logInUsing = Enumeration.LogInUsing.FaceBook;
                userId = credential.getPassword();
                GSUtilities.checkPermissionAndLogin(this, userEmail, userPassword, userId, logInUsing);
            } else if (credential.getName().equals("Google")) {
                logInUsing = Enumeration.LogInUsing.GooglePlus;
                userId = credential.getPassword();
                GSUtilities.checkPermissionAndLogin(this, userEmail, userPassword, userId, logInUsing);
            } else {
                logInUsing = Enumeration.LogInUsing.Email;
                GSUtilities.checkPermissionAndLogin(this, userEmail, userPassword, userId, logInUsing);
            }
            mSharedPreferences.setPreferences("is_password_save_in_smart_lock", true);
        } catch (Exception oExp) {

        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the chooser's request code is handled here; other results are left to the
        // superclass.
        switch (requestCode) {
            case REQUEST_SAVED_PASSWORD:
                if (resultCode == RESULT_OK) {
                    // The chooser returns the picked Credential under EXTRA_KEY; id and password
                    // are copied into the fields before processRetrievedCredential reads them.
                    credential = data.getParcelableExtra(Credential.EXTRA_KEY);
                    userEmail = credential.getId();
                    userPassword = credential.getPassword();
                    processRetrievedCredential();
                } else if (resultCode == RESULT_CANCELED) {
                    // A cancel only leads to a login when there is no connection, using whatever
                    // the fields already hold, and it records that the password was not taken from
                    // Smart Lock.
                    if (!GSUtilities.isInternetConnectionsAvialble(mContext)) {
                        GSUtilities.checkPermissionAndLogin(this, userEmail, userPassword, userId, logInUsing);
                        mSharedPreferences.setPreferences("is_password_save_in_smart_lock", false);
                    }
                } else if (resultCode == CredentialsApi.ACTIVITY_RESULT_OTHER_ACCOUNT) {
                } else {
                    // Reached for any code other than OK, CANCELED and OTHER_ACCOUNT; the
                    // OTHER_ACCOUNT branch does nothing.
                    showToast(getString(R.string.error_GeneralErorrDescription));
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        GSUtilities.addPermissionAsChecked(mContext, permissions);

        // count starts at 1 and is pre-incremented, so the first result sees 2 and only the first
        // five results pass count <= 6. With seven results, indices 0 to 4 are checked and 5 and 6
        // are ignored.
        int count = 1;
        boolean isRequiredPermissionDenied = false;
        for (int perId : grantResults)
            if (++count <= 6)
                if (perId == PackageManager.PERMISSION_DENIED)
                    isRequiredPermissionDenied = true;
        // StorageUtil.restAll and CacheUtil.restAll run after every permission answer, before the
        // log file is set up.
        StorageUtil.restAll();
        CacheUtil.restAll();
        // The log session is prepared only when the storage permission was granted in this same
        // result.
        for (int i = 0; i < permissions.length; i++)
            if (permissions[i].equals(PermissionsUtil.GPermissions.STORAGE_PERMISSION.getPerName()) && grantResults[i] == PackageManager.PERMISSION_GRANTED)
                new G9Log().initilizeLogFile().prepareLogSession(getClass());
        // A denial among the first five results shows the phone-status permission dialog;
        // otherwise login is retried from the stored credential fields.
        if (isRequiredPermissionDenied)
            permissionsUtil.showGrantPhoneStatusPermissionDialog();
        else
            processRetrievedCredential();
    }

    /**
     * The activity listens to page changes so onPageSelected can keep the adapter position and the
     * indicator in step.
     */
    private void initPager() {
        mAppIntoPagerAdapter = AppIntoPagerAdapter.newInstance(this);

        ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
        viewPager.setPageTransformer(true, new ViewPageTransformer(ViewPageTransformer.TransformType.FADE));
        viewPager.setAdapter(mAppIntoPagerAdapter);
        viewPager.addOnPageChangeListener(this);

    }

    /**
     * Must run after initPager, because it reads the page count from mAppIntoPagerAdapter; the
     * default controller is created only when none was set.
     */
    private void initController() {
        if (mController == null)
            mController = new DefaultIndicatorController();

        // add the indicator view to container
        FrameLayout fl = (FrameLayout) findViewById(R.id.indicator_container);
        fl.addView(mController.newInstance(this));

        // inform the real number of indicator
        mController.initialize(mAppIntoPagerAdapter.getCount());
    }

    /**
     * Resumes the animated background image; onPauseClick pauses it.
     */
    protected void onPlayClick() {
        mImgKenBurnsView.resume();
    }

    protected void onPauseClick() {
        mImgKenBurnsView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // nothing to do
    }

    @Override
    public void onPageSelected(int position) {
        // The adapter and the indicator are both updated, so the highlighted dot follows the
        // visible page.
        mAppIntoPagerAdapter.setCurrentPosition(position);
        // update the indicator
        mController.selectPosition(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // nothing to do
    }

    /**
     * A missing key reads as false, so the dialog appears only when start was asked to show it.
     */
    private void handleExtra() {
        // check bundle extra first
        Bundle args = getIntent().getExtras();
        if (!ListUtil.isEmpty(args)) {
            boolean showLogoutDialog = args.getBoolean(EXTRA_SHOW_LOGOUT_DIALOG, false);
            if (showLogoutDialog) {
                // Pending notifications are cleared before the dialog, which tells the user the
                // password changed.
                G9NotificationManager.newInstance(mContext).clearNotification();
                MaterialDialog.newInstance(this).setTitle(R.string.error_GeneralErorrTitle)
                        .setMessage(R.string.login_PasswordChnaged).setPositiveAction(R.string.general_OK)
                        .build().show();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Both buttons open their own screen and leave this activity running.
        switch (v.getId()) {
            // launch signup
            case R.id.btnSignUp:
                SignUpActivity.start(mContext);
                break;
            // launch signin
            case R.id.btnSignIn:
                SignInActivity.start(mContext);
                break;
        }
    }

    public static void start(Context context) {
        start(context, false);
    }

    /**
     * NEW_TASK with CLEAR_TOP brings up this screen, and then the caller is cast to
     * FragmentActivity and finished, so callers must be a FragmentActivity or the cast throws
     * after the start.
     */
    public static void start(Context context, boolean showLogoutDialog) {
        Intent intent = new Intent(context, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (showLogoutDialog)
            intent.putExtra(EXTRA_SHOW_LOGOUT_DIALOG, true);

        context.startActivity(intent);
        ((FragmentActivity) context).finish();
    }

    /**
     * Public with a single View parameter, the shape used by layout onClick handlers; it opens
     * WhatsNewActivity.
     */
    public void WhatsGCloudTXT(View oView) {
        Intent oIntent = new Intent(mContext, WhatsNewActivity.class);
        mContext.startActivity(oIntent);
    }

    @Override
    public void onConnected(Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }
}
