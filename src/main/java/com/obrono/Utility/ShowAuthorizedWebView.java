/*
 * Opens a web view that is logged in through a one-use authorization token. The constructor picks
 * up any token cached in the AuthorizationToken preference and, only if that is empty, arranges
 * for a progress dialog. doInBackground then asks UserManager to generate a token. onPostExecute
 * dismisses the dialog, builds the login URL from the preference, optionally adds a back-URL for
 * the device-location page, shows the page, and clears the preference. The task lifecycle
 * therefore runs onPreExecute, then doInBackground, then onPostExecute, each step relying on state
 * the constructor set.
 */
package com.obrono.Utility;

import android.content.Context;

import com.obrono.Entity.CustomAsyncTask;
import com.obrono.Managers.UserManager;
import com.obrono.UI.Dialog.MaterialDialog;

import org.apache.log4j.Logger;

public class ShowAuthorizedWebView extends CustomAsyncTask {
    private final String TAG = "ShowAuthorizedWebView";
    private Context mContext;
    private String mAuthToken;
    private Logger mG9Log;
    private MaterialDialog mProgressView;
    Boolean mIsLocationView;
    /**
     * Decided once in the constructor. It is true only when no cached token was found, which is
     * exactly when doInBackground has to generate one.
     */
    Boolean mIsShowProgressDialog = false;

    public ShowAuthorizedWebView(Context context, Boolean isLocationview)
    {
        mContext=context;
        mIsLocationView = isLocationview;
        mAuthToken = G9SharedPreferences.getInstance(mContext).getPreferences("AuthorizationToken", "");
        if (GSUtilities.isNullOrEmpty(mAuthToken)) {
            mIsShowProgressDialog = true;
        }
        mG9Log = Logger.getLogger(TAG);
        mProgressView = MaterialDialog.getProgressDialog(mContext);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (mIsShowProgressDialog) mProgressView.show();
    }

    @Override
    protected void doInBackground() {
        if (GSUtilities.isNullOrEmpty(mAuthToken)) {
            try {
                UserManager oUserManager = new UserManager(mContext);
                mAuthToken = oUserManager.GenerateOpenAuthorizationToken();
            } catch (Exception e) {
                mG9Log.info("MenuListfrag::getAuthorizationToken -> Exception:" + G9Log.getErrorMessage(e));
            }
        }
    }

    @Override
    protected void onPostExecute() {
        if (mIsShowProgressDialog) mProgressView.dismiss();

       // The token placed in the URL is read from the AuthorizationToken preference at this
       // moment, not from mAuthToken.
       String url = GSUtilities.getServerUrl(mContext) + "Account/Mobile/Login?oauth=" + G9SharedPreferences.getInstance(mContext).getPreferences("AuthorizationToken", "");
        if(mIsLocationView)
        {
            // %2f is the URL encoding of a slash, so BURL carries the path
            // /Account/Mobile/DevicesLocation.
            url+= "&BURL=%2fAccount%2fMobile%2fDevicesLocation";
        }
        WebViewUtil.show(mContext, url);
        // Clearing the preference after building the URL makes each stored token serve a single
        // web view; the next instance finds it empty and generates a new one.
        G9SharedPreferences.getInstance(mContext).setPreferences("AuthorizationToken", "");
    }

    /**
     * Runs token generation on a plain thread, after a 15 s pause when Sleep is true. The returned
     * token is ignored and failures are only logged, so callers get no result or completion
     * signal.
     */
    public void GetAuthorizationToken(final Boolean Sleep) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    if(Sleep)
                        Thread.sleep(15000);
                    UserManager oUserManager = new UserManager(mContext);
                    oUserManager.GenerateOpenAuthorizationToken();
                } catch (Exception e) {
                    mG9Log.info("MenuListfrag::getAuthorizationToken -> Exception:" + G9Log.getErrorMessage(e));
                }
            }
        }).start();
    }
}
