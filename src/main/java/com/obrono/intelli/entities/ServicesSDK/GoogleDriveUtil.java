package com.obrono.intelli.entities.ServicesSDK;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.obrono.gcloudbackup.R;
import com.obrono.intelli.base.BaseFragmentActivity;

/**
 * Connects the user's Google Drive as a backed-up service: Google sign in with read access to
 * Drive, whose server auth code goes to the server.
 */
public class GoogleDriveUtil extends BasesServicesUtils {

    private static final int REQUEST_SIGN_IN = 1000;

    public GoogleDriveUtil(BaseFragmentActivity activity) {
        super(activity, ServiceType.GoogleDrive);
    }

    @Override
    protected void authenticateService() {
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestScopes(new Scope("https://www.googleapis.com/auth/drive.readonly"))
                .requestServerAuthCode(mActivity.getString(R.string.google_server_client_id))
                .build();
        mActivity.startActivityForResult(GoogleSignIn.getClient(mActivity, options).getSignInIntent(), REQUEST_SIGN_IN);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_SIGN_IN) {
            return;
        }
        try {
            GoogleSignInAccount account = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(Exception.class);
            if (account != null && account.getServerAuthCode() != null) {
                onAuthenticationSuccess(account.getServerAuthCode(), String.valueOf(account.getEmail()));
                return;
            }
        } catch (Exception ignored) {
        }
        onAuthenticationFailed();
    }
}
