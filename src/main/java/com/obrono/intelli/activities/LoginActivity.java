/*
 * Hosts the login and signup screens in one container, choosing which to show from the
 * "fragmentName" intent extra and reusing any fragment instance the fragment manager already holds
 * under its class tag. When a forced-logout reason is stored in shared preferences, onCreate
 * clears the saved email and password and shows a dialog whose OK button resets the reason. The
 * activity also keeps the screen immersive, sends back presses to the sign-in or sign-up chooser
 * in the gcloud flavor, passes activity results to each fragment's Facebook helper, and wraps
 * resource downloads in a progress dialog.
 */
package com.obrono.intelli.activities;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ScrollView;

import androidx.fragment.app.FragmentTransaction;

import com.obrono.gcloudbackup.R;
import com.obrono.intelli.base.BaseFragment;
import com.obrono.intelli.base.BaseFragmentActivity;
import com.obrono.intelli.customviews.onDialogListener;
import com.obrono.intelli.entities.ResourcesDownloadListener;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.enumerations.Enumeration.ForceLogoutReason;
import com.obrono.intelli.fragments.LoginFragment;
import com.obrono.intelli.fragments.SignupFragment;
import com.obrono.intelli.fragments.StartFragment;
import com.obrono.intelli.managers.ResourcesDownloadManager;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.SharedPrefUtil;
import com.rey.material.app.DialogFragment;

public class LoginActivity extends BaseFragmentActivity {
    /**
     * Code of the last fragment loaded: 0 for start, 1 for login, 2 for signup; it is written to
     * the saved state and decoded by getLastFragment.
     */
    private int currentFragment;
    public StartFragment startFragment;
    public LoginFragment loginFragment;
    public SignupFragment signupFragment;
    /**
     * Set by replaceFragment: true only when the fragment just loaded is a LoginFragment.
     */
    boolean isStartFragmentShown = false;
    public ScrollView mScrollView;

    /**
     * True only when no forced-logout reason is stored; it is computed in onCreate before the
     * dialog's OK button resets that reason.
     */
    public boolean shouldRequestCredentials = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        mScrollView = (ScrollView) findViewById(R.id.login_scroll_view);
        // Looking up by the same class-string tag that replaceFragment uses lets a recreated
        // activity reuse the fragment the manager restored instead of creating a second instance.
        loginFragment = (getSupportFragmentManager().findFragmentByTag(LoginFragment.class.toString())) != null ? (LoginFragment) getSupportFragmentManager().findFragmentByTag(LoginFragment.class.toString()) : new LoginFragment();
        signupFragment = (getSupportFragmentManager().findFragmentByTag(SignupFragment.class.toString())) != null ? (SignupFragment) getSupportFragmentManager().findFragmentByTag(SignupFragment.class.toString()) : new SignupFragment();
        shouldRequestCredentials = SharedPrefUtil.getLogoutReason(mContext) == Enumeration.ForceLogoutReason.NOT_SET;

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Show the fragment requested through the "fragmentName" extra, login by default
        if (getIntent().getStringExtra("fragmentName") != null && getIntent().getStringExtra("fragmentName").equalsIgnoreCase(SignupFragment.class.getName())) {
            replaceFragment(signupFragment);
        } else {
            replaceFragment(loginFragment);
        }

        ForceLogoutReason reason = SharedPrefUtil.getLogoutReason(mContext);
        if (reason != ForceLogoutReason.NOT_SET) {
            // For an unconfirmed account, or a reason with no message resource (id 0, which
            // getString would reject), no dialog is shown and the stored reason is left in place.
            if (reason == ForceLogoutReason.ACCOUNT_UNCOMFIRMED || reason.getMessageResID() == 0) {
            } else {
                // The saved password and email are cleared before the dialog opens, so the login
                // form cannot reuse the old credentials.
                mUserInfoUtil.setUserPassword("");
                mG9Log.Log("EMAILLOG - LOGING ACTIVITY - Settings User Email with an empty string");
                mUserInfoUtil.setUsrEmail("");
                ShowDialog(getString(R.string.force_logged_out_title), getForceLogoutDialogMessage(reason), getString(R.string.general_OK), new onDialogListener() {
                    @Override
                    public void onPositiveClickListener(DialogFragment dialog) {
                        super.onPositiveClickListener(dialog);
                        // The reason is cleared only here, so until OK is pressed each new
                        // onCreate shows the dialog again.
                        SharedPrefUtil.setLogoutReason(mContext, ForceLogoutReason.NOT_SET);
                        dialog.dismiss();
                    }
                }, false);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The immersive flags are set again on every resume so the screen returns to full screen
        // whenever the activity comes back to the foreground.
        mScrollView.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        // Set the content to appear under the system bars so that the
                        // content doesn't resize when the system bars hide and show.
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LOW_PROFILE);


    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Stored under these keys so that a recreated activity can recover which fragment was
        // showing and the credentials flag.
        outState.putInt("Current_Fragment", currentFragment);
        outState.putBoolean("shouldRequestCredentials", shouldRequestCredentials);

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Records the fragment's code, swaps it into login_container under its class-string tag (the
     * tag onCreate searches for), then recolors the status bar. The commit is asynchronous, so the
     * new fragment is attached on a later pass of the main thread.
     */
    public void replaceFragment(BaseFragment toLoad) {
        if (toLoad instanceof StartFragment) {
            currentFragment = 0;
        }
        boolean islastFragmentLoginFragment = toLoad instanceof LoginFragment;
        if (islastFragmentLoginFragment) {
            currentFragment = 1;
        }
        if (toLoad instanceof SignupFragment) {
            currentFragment = 2;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_up, R.anim.slide_down);
        transaction.replace(R.id.login_container, toLoad, toLoad.getClass().toString()).commit();
        if (islastFragmentLoginFragment) {
            isStartFragmentShown = true;
        } else {
            isStartFragmentShown = false;
        }
        changeStatusBarColor();
    }

    /**
     * Maps a code from currentFragment back to an instance: 0 and 1 both give the login fragment,
     * 2 gives signup, and any other value gives null.
     */
    private BaseFragment getLastFragment(int currentFragment) {
        BaseFragment toLoad = null;
        switch (currentFragment) {
            case 0:
            case 1: {
                toLoad = loginFragment;
                break;
            }
            case 2: {
                toLoad = signupFragment;
                break;
            }
        }

        return toLoad;
    }

    private void changeStatusBarColor() {
        // setStatusBarColor exists from API 21; it only takes effect when the translucent-status
        // flag is cleared and the window draws the system bar backgrounds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.login_bg_background));
        }
    }


    @Override
    public void onBackPressed() {

        // Only in the gcloud flavor, and only when the extra names the signup or login class, back
        // opens SignupWith or SigninWith and finishes this activity. Otherwise the default back
        // handling runs.
        if ((getIntent().getStringExtra("fragmentName") != null && getIntent().getStringExtra("fragmentName").equalsIgnoreCase(SignupFragment.class.getName())) && AppUtil.gcloudFlavor()) {
            Intent intent = new Intent(LoginActivity.this, SignupWith.class);
            startActivity(intent);
            finish();
        } else if ((getIntent().getStringExtra("fragmentName") != null && getIntent().getStringExtra("fragmentName").equalsIgnoreCase(LoginFragment.class.getName())) && AppUtil.gcloudFlavor()) {
            Intent intent = new Intent(LoginActivity.this, SigninWith.class);
            startActivity(intent);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Scrolls to the {@link View} specified
     *
     * @param v - The {@link View} to scroll to
     */
    public void scrollToView(final View v) {
        // If no part of v is visible inside the scroll view's hit rectangle, getLocalVisibleRect
        // returns false and a smooth scroll to v's bottom edge is posted. Posting lets the focus
        // change and layout finish before the scroll runs.
        v.requestFocus();
        Handler h = new Handler();
        final Rect scrollBounds = new Rect();
        mScrollView.getHitRect(scrollBounds);
        if (!v.getLocalVisibleRect(scrollBounds)) {
            h.post(new Runnable() {
                public void run() {
                    mScrollView.smoothScrollTo(0, v.getBottom());
                }
            });
        }
    }

    private String getForceLogoutDialogMessage(ForceLogoutReason reason) {
        // Callers must pass a reason with a nonzero message id; onCreate filters out id 0 before
        // calling this.
        return getString(reason.getMessageResID());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 364 goes straight to the base class. For other codes the login fragment's
        // Facebook helper is asked first, and super runs when it reports false. When that helper
        // is null or reports true, the signup helper is asked the same way.
        if (requestCode == 364) {
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            if (loginFragment.mFacebookUtil != null && !loginFragment.mFacebookUtil.onActivityResult(requestCode,
                    resultCode, data)) {
                super.onActivityResult(requestCode, resultCode, data);
            } else if (signupFragment.mFacebookUtil != null && !signupFragment.mFacebookUtil.onActivityResult(requestCode,
                    resultCode, data)) {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }

    }

    /**
     * Wraps the caller's listener: a progress dialog is shown on start and removed on success or
     * failure, with a toast on failure, and each event is then passed on. The listener is called
     * without a null check, so it must not be null.
     */
    public void downloadResellerResources(final ResourcesDownloadListener mResourceDownloadListener) {

        new ResourcesDownloadManager(mContext, new ResourcesDownloadListener() {
            @Override
            public void onDownloadStarted() {
                vShowProgressDialog(getString(R.string.general_preparing), getString(R.string.general_please_wait), false);
                mResourceDownloadListener.onDownloadStarted();
            }

            @Override
            public void onDownloadSuccess() {
                vRemoveProgressDialog();
                mResourceDownloadListener.onDownloadSuccess();
            }

            @Override
            public void onDownloadFailed() {
                vRemoveProgressDialog();
                showToast("Couldn't get resources, login cancelled");
                mResourceDownloadListener.onDownloadFailed();
            }
        }).downloadAppLogo();
    }
}
