/*
 * Entry screen for login: either routes an already logged-in user to the next activity and
 * finishes, or shows LoginFrag and optionally a sign-in or sign-up page on top of it. Facebook
 * session events come through a UiLifecycleHelper, which each lifecycle method forwards to. Google
 * sign-in uses a GoogleApiClient that connects in onStart: a failed connection is stored,
 * LogIntoGoogle starts its resolution, onActivityResult reconnects, and onConnected hands the
 * Person and account name to the fragment that asked. mSignInClicked marks a pending Google
 * sign-in; it gates result delivery and blocks the back key.
 */
package com.obrono.gcloudbackup;

import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.obrono.Entity.CustomDialog;
import com.obrono.Managers.G9NotificationManager;
import com.obrono.Utility.G9Constant;
import com.obrono.Utility.G9Log;
import com.obrono.Utility.GSUtilities;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

public class LoginActivity extends BaseSherlockFragmentActivity implements
												GoogleApiClient.ConnectionCallbacks,
												GoogleApiClient.OnConnectionFailedListener{

    private G9Log oG9Log;
	private UiLifecycleHelper uiHelper;
	private final String TAG=LoginActivity.class.getSimpleName();
	private Fragment GoogleLoginFragment;

	private GoogleApiClient mGoogleApiClient;
	/**
	 * Last failure reported by onConnectionFailed; null until a connect attempt fails, and in that
	 * case LogIntoGoogle only shows the progress dialog and waits for a callback.
	 */
	private ConnectionResult mConnectionResult;
	/**
	 * Set by LogIntoGoogle and cleared by onConnected, onConnectionFailed or a cancelled
	 * resolution; a connection that no user asked for never delivers a result.
	 */
	private boolean mSignInClicked;

	// request code to use when launching the resolution activity
	private static final int RC_SIGN_IN =0;
 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before the content view is set, hence before
		// setContentView.
		this.requestWindowFeature(9);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frame_layout_container);
		// callback is a field initialiser, so it already exists when the helper is built here.
		uiHelper = new UiLifecycleHelper(this, callback);
		uiHelper.onCreate(savedInstanceState);
		 
		// Built but not connected yet; onStart connects and onStop disconnects.
		mGoogleApiClient = new GoogleApiClient.Builder(this)
								.addConnectionCallbacks(this)
								.addOnConnectionFailedListener(this)
								.addApi(Plus.API)
								.addScope(Plus.SCOPE_PLUS_PROFILE)
								.build();
		
		hideActionbar();

		oG9Log = new G9Log();
		oG9Log.InitilizeLogFile();
		oG9Log.PrepareLogSession(getClass());

		if(!bIsTablet){
			setRequestedOrientation(1);
		}

		// The preference flags are written on every create, whether or not the user is already
		// logged in.
		setInitFlags();
		// isLoggedIn also starts the next activity and finishes this one, so the login UI is built
		// only when it returns false.
		if(!isLoggedIn()){
			deleteCacheDir();
			Fragment fragment = new LoginFrag();
			fragment.setArguments(getIntent().getExtras());
			String TAG = fragment.getClass().getSimpleName();
			FM.beginTransaction().replace(R.id.frame_layout_id, fragment, TAG).commitAllowingStateLoss();
			// Runs after LoginFrag is placed, so a SignIn or SignUp page is added on top of it
			// with a back-stack entry and Back returns to LoginFrag.
			handleExtra(getIntent().getExtras());
		}
	}

	/**
	 * FileUtils.deleteDirectory removes the folder and its contents; an IOException is only
	 * printed, so login continues.
	 */
	private void deleteCacheDir(){
		try{
			File newCacheFile=new File(GSUtilities.getCacheDirectory());
			if(newCacheFile.exists())
				FileUtils.deleteDirectory(newCacheFile);
		}catch(IOException ei){
			ei.printStackTrace();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	    mGoogleApiClient.connect();
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState); 
	        uiHelper.onSaveInstanceState(outState);
	}
	
	/*
	Interface to know what will happen to Session (Opened/ Closed/ Login Failed)
	 */
	private Session.StatusCallback callback = new Session.StatusCallback() {
		// On a closed or failed Facebook session, the current SignUpFrag or SignInFrag has
		// IsFacebookClicked cleared, which lets onBackPressed work again.
		@Override
		public void call(Session session, SessionState state, Exception exception) {
				if (state == SessionState.CLOSED || state == SessionState.CLOSED_LOGIN_FAILED) {
					BaseFragment oBaseFragment = (BaseFragment) FM.findFragmentById(R.id.frame_layout_id);
					if (oBaseFragment != null) {
						if (oBaseFragment instanceof SignUpFrag) {
							((SignUpFrag) oBaseFragment).IsFacebookClicked = false;
						}
						if (oBaseFragment instanceof SignInFrag) {
							((SignInFrag) oBaseFragment).IsFacebookClicked = false;
						}
					}
				}
		}
	
	};
	
	
	@Override
	public void onResume() {
		super.onResume();
		uiHelper.onResume();
	}

    /**
     * This method will check whether the user is already loggedIn or not
     * User will go directly to dashboard if loggedIn
     *
     * @return true if the user is loggedIn
     */
    private boolean isLoggedIn() {
        // Routing order for a logged-in user: a non-zero LoginStatus goes to HandleDeviceActivity;
        // else an unfinished DataSelection goes to the tabs or plain selection screen, depending
        // on bIsActivated; else an unrestored database goes to DatabaseRestore; else the
        // dashboard. Example: LoginStatus 0, DataSelection true and DataBaseRestored false opens
        // DatabaseRestore.
        boolean loggedIn = true;
        G9Constant.ENABLE_DEBUG_Value = oSharedPreferences.GetBooleanPreferences("backup_EnableDebug", false);
        int nLoginStatus = oSharedPreferences.GetIntPreferences("LoginStatus", 0);
        if (((BaseActivity) mContext).oUtility.isLoggedInUser(false)) {
            oG9Log.Log("LoginActivity : isLoggedIn :  DATABASE_RESTORED = " + oSharedPreferences.GetBooleanPreferences(
                    "DataBaseRestored", false));
            if (nLoginStatus != 0) {
                Intent oIntent = new Intent(mContext, HandleDeviceActivity.class);
                oIntent.putExtra("LoginStatus", nLoginStatus);
                startActivity(oIntent);
                finish();
            } else if (!oSharedPreferences.GetBooleanPreferences("DataSelection", false)) {
                Intent oIntent;
                if (oUtility.bIsActivated())
                    oIntent = new Intent(mContext, DataSelectionTabsActivity.class);
                else
                    oIntent = new Intent(mContext, DataSelectionActivity.class);
                startActivity(oIntent);
                finish();
            } else if (!oSharedPreferences.GetBooleanPreferences("DataBaseRestored", false)) {
                Intent oIntent = new Intent(mContext, DatabaseRestore.class);
                startActivity(oIntent);
                finish();
            } else {
                Intent oIntent = new Intent(mContext, DashboardContainerActivity.class);
                oIntent.putExtra("from_login",true);
                oIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(oIntent);
                finish();
            }
        } else {
            // A user who is not logged in gets debug logging forced on, and that setting is saved
            // along with the first-time flag.
            G9Constant.ENABLE_DEBUG_Value = true;
            oSharedPreferences.SetBooleanPreferences("backup_EnableDebug", G9Constant.ENABLE_DEBUG_Value);
            oSharedPreferences.SetBooleanPreferences("enable_debug_firstTime", true);
            loggedIn = false;
        }
        return loggedIn;
    }

    /**
     * Adds the fragment to the container with a slide animation
     *
     * @param fragment a Fragment to start
     */
    public void startFragment(BaseFragment fragment) {
        // SignInFrag slides in with one pair of animations and any other fragment with the
        // mirrored pair. add rather than replace keeps the fragment underneath, and the back-stack
        // entry is named after the fragment's class.
        FragmentTransaction FT = FM.beginTransaction();
        if (fragment instanceof SignInFrag) {
            FT.setCustomAnimations(R.anim.right_to_left_enter_slide, R.anim.left_to_right_exit_slide,
                    R.anim.right_to_left_enter_slide, R.anim.left_to_right_exit_slide);
        } else
            FT.setCustomAnimations(R.anim.left_to_right_enter_slide, R.anim.right_to_left_exit_slide,
                    R.anim.left_to_right_enter_slide, R.anim.right_to_left_exit_slide);
        FT.add(R.id.frame_layout_id, fragment);
        FT.addToBackStack(fragment.getClass().getSimpleName());
        FT.commitAllowingStateLoss();
    }

    private void handleExtra(Bundle bundle) {
        if (bundle != null) {
            // Missing keys read as false. If both are true, sign-in wins, and only SignInFrag
            // receives the bundle as arguments.
            boolean bSignIn = bundle.getBoolean("show_signin");
            boolean bSignUp = bundle.getBoolean("show_signup");
            if (bSignIn || bSignUp) {
                if (bSignIn) {
                    Fragment fragment = new SignInFrag();
                    fragment.setArguments(bundle);
                    startFragment((BaseFragment) fragment);
                } else if (bSignUp) {
                    Fragment fragment = new SignUpFrag();
                    startFragment((BaseFragment) fragment);
                }

                int nErrorCode = -1;
                G9NotificationManager oNotificationManager = new G9NotificationManager(mContext);
                oNotificationManager.clearNotification();

                // -1 means no error. 1008 shows the password-changed message, and any other code
                // shows the generic login failure.
                nErrorCode = bundle.getInt("error_code", -1);
                if (nErrorCode != -1) {
                    String sMessage;
                    CustomDialog builder = new CustomDialog(mContext);
                    builder.setTitle(android.R.string.dialog_alert_title);
                    builder.setIcon(android.R.drawable.ic_dialog_alert);

                    if (nErrorCode == 1008)
                        sMessage = getString(R.string.login_PasswordChnaged);
                    else
                        sMessage = getString(R.string.Login_Failed);

                    builder.setMessage(sMessage);
                    builder.setPositiveButton(R.string.general_OK, null);
                    builder.show();
                }
            }
        }
    }

    private void setInitFlags() {
        oSharedPreferences.SetStringPreferences("CurrentDB", "GCloudDB");
        oSharedPreferences.SetBooleanPreferences("FindMyAndroidDone", true);
        oSharedPreferences.SetBooleanPreferences("UseFindMyAndroid", true);
        oSharedPreferences.SetBooleanPreferences("PasscodeAccessGranted", false);
        G9NotificationManager.skipPasscodeCheck = false;
    }
	@Override
    protected void onPause() {
        super.onPause();
        uiHelper.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only disconnects when connected, which pairs with the connect in onStart.
        if (mGoogleApiClient.isConnected())
            mGoogleApiClient.disconnect();
    }

	@Override
	public void onDestroy() {
	    super.onDestroy();
	    uiHelper.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    // Facebook gets every result first; only requests with code RC_SIGN_IN (0) are then
	    // treated as Google resolutions. A cancelled one resets the pending flag and reports
	    // failure; a successful one reconnects unless a connection is already up or in progress.
	    uiHelper.onActivityResult(requestCode, resultCode, data);
	    if (requestCode == RC_SIGN_IN) {
	        if (resultCode != RESULT_OK) {
	        	mSignInClicked = false;
	        	mContext.vRemoveProgressDialog();
	        	mContext.showToast(R.string.Login_Failed);
	        }else{
	        	if (!mGoogleApiClient.isConnected() && !mGoogleApiClient.isConnecting())
      	    		 mGoogleApiClient.connect();
	        }
	    }
	}
	
	/**
	 * Starts the Google+ sign-in; the result is passed to the given fragment
	 * @param oBaseFragment
	 */
	protected void LogIntoGoogle(Fragment oBaseFragment) {
		// If the client is already connected, disconnecting and reconnecting produces a fresh
		// onConnected while mSignInClicked is true. A stored failure with a resolution starts the
		// resolution screen, whose outcome returns through onActivityResult.
		mSignInClicked = true;
		mContext.vShowProgressDialog(getString(R.string.dataSelection_RestartServiceWait),false);
		GoogleLoginFragment = oBaseFragment;
		if (mGoogleApiClient.isConnected()) {
			mGoogleApiClient.disconnect();
			mGoogleApiClient.connect();
		}
		if (mConnectionResult != null)
			if(mConnectionResult.hasResolution()){
				try {
					mConnectionResult.startResolutionForResult(this, RC_SIGN_IN);
				}catch (IntentSender.SendIntentException e) {
        	     // The intent was canceled before it was sent; attempt to connect
        	     // to get an updated ConnectionResult.
        	     mGoogleApiClient.connect();
				}
			}
	}
	
	@Override
	public void onConnectionFailed(ConnectionResult result) {
		// The failure is kept for a later LogIntoGoogle. It is reported to the user only when a
		// sign-in was requested, so the automatic connect from onStart fails silently.
		mConnectionResult = result;
		if (mSignInClicked) {
			mSignInClicked = false;
			mContext.vRemoveProgressDialog();
			mContext.showToast(R.string.Login_Failed);
		}
		
	}

	@Override
	public void onConnected(Bundle arg0) {
		// Only a requested sign-in with a stored target fragment delivers a result. The email
		// stays empty if getAccountName throws. The flag and the progress dialog are cleared on
		// every connect, including the automatic one.
		if(GoogleLoginFragment!=null){
			if(mSignInClicked){
				if(Plus.PeopleApi.getCurrentPerson(mGoogleApiClient)!=null){
					Person currentPerson = Plus.PeopleApi.getCurrentPerson(mGoogleApiClient);
					String email="";
					try{
						email = Plus.AccountApi.getAccountName(mGoogleApiClient);
					}catch(Exception ei){
					}
					if(GoogleLoginFragment instanceof SignUpFrag){
						((SignUpFrag)GoogleLoginFragment).OnGoogleLogInResult(currentPerson,email);
					}
					if(GoogleLoginFragment instanceof SignInFrag){
						((SignInFrag)GoogleLoginFragment).OnGoogleLogInResult(currentPerson,email);
					}
				}else{
					mContext.showToast(R.string.Login_Failed);
				}
			}
		}
		mSignInClicked = false;
		mContext.vRemoveProgressDialog();
	}

	@Override
	public void onConnectionSuspended(int cause) {
		 // A suspended connection is reconnected right away.
		 mGoogleApiClient.connect();
	}

	@Override
	public void onBackPressed() {
		boolean Back=true;
		BaseFragment oBaseFragment = (BaseFragment) FM.findFragmentById(R.id.frame_layout_id);
		if (oBaseFragment != null) {
			if (oBaseFragment instanceof SignUpFrag) {
				// && binds tighter than ||, so Back is blocked if the login task is running, if
				// Facebook was clicked, or if a Google sign-in is pending. Example: oLoginTask
				// null, IsFacebookClicked false and mSignInClicked true still blocks. Fragments of
				// other types always allow Back.
				if (((SignUpFrag)oBaseFragment).oLoginTask!=null && ((SignUpFrag)oBaseFragment).oLoginTask.isRunning()||((SignUpFrag)oBaseFragment).IsFacebookClicked || mSignInClicked) {
					Back=false;
				}
			}
			if (oBaseFragment instanceof SignInFrag) {
				if (((SignInFrag)oBaseFragment).oLoginTask!=null && ((SignInFrag)oBaseFragment).oLoginTask.isRunning() ||((SignInFrag)oBaseFragment).IsFacebookClicked || mSignInClicked) {
					Back=false;
				}
			}		
		}
		if(Back){
			super.onBackPressed();
		}
	}
}
