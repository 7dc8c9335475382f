/*
 * Connects a Facebook account through LoginManager and lets a caller observe the login result.
 * authenticateService starts a read-permission login and registers a callback on mCallbackManager.
 * The host activity must forward its activity results to onActivityResult for that callback to
 * fire. Results go first to an optional callback set by setLoginCallback, then to the base success
 * or failure path. doGraphRequest fetches id, name and email for a login result and hands them to
 * a FacebookLoginListener.
 */
package com.obrono.intelli.entities.ServicesSDK;

import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.obrono.intelli.base.BaseFragmentActivity;

import java.util.Arrays;

import org.json.JSONObject;

public class FacebookUtil extends BasesServicesUtils {

	private FacebookCallback<LoginResult> mOnFacebookRegisterCallBack = null;

	/**
	 * These default permissions request photos and videos. addLoginPermission replaces them and
	 * must be called before authenticateService to take effect.
	 */
	private String[] facebookPermissions = new String[]{
			"public_profile",
			"user_photos",
			"user_videos"
	};

	/**
	 * When false, a successful login is not submitted to the server. Cancel and error still reach
	 * the failure path.
	 */
	private boolean callServicesAPI = true;
	private CallbackManager mCallbackManager;

	public FacebookUtil(BaseFragmentActivity activity) {
		super(activity, ServiceType.Facebook);
		mCallbackManager = CallbackManager.Factory.create();
	}

	public void setLoginCallback(FacebookCallback<LoginResult> callback) {
		mOnFacebookRegisterCallBack = callback;
	}

	public void callServicesAPI(boolean callAPI) {
		this.callServicesAPI = callAPI;
	}

	public void addLoginPermission() {
		// Replaces the whole array rather than appending, so photo and video access is no longer
		// requested.
		facebookPermissions = new String[]{"public_profile", "email"};
	}

	public void doGraphRequest(LoginResult loginResult, final FacebookLoginListener mListener) {
		try {
			GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
				@Override
				public void onCompleted(JSONObject user, GraphResponse response) {

					try {
						// id and name use getString, which throws when they are absent and leads
						// to OnLoginFailed. email uses optString, which yields an empty string
						// when missing.
						String userID = user.getString("id");
						String userName = user.getString("name");
						String email = user.optString("email");
						mListener.OnLoginSuccess(userID, email, userName);
					} catch (Exception ex) {
						mListener.OnLoginFailed();
					}
				}
			});
			Bundle parameters = new Bundle();
			parameters.putString("fields", "id,name,email");
			request.setParameters(parameters);
			request.executeAsync();
		} catch (Exception ex) {
			mListener.OnLoginFailed();
		}
	}

	@Override
	protected void authenticateService() {
		// Login is started before the callback is registered. This works because the result only
		// arrives later, through onActivityResult.
		LoginManager.getInstance().logInWithReadPermissions(mActivity, Arrays.asList(facebookPermissions));
		LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult loginResult) {
				if (mOnFacebookRegisterCallBack != null)
					mOnFacebookRegisterCallBack.onSuccess(loginResult);
				// No progress dialog needs clearing when this is skipped, because Authenticate
				// never shows one for Facebook.
				if (callServicesAPI)
					onAuthenticationSuccess(loginResult.getAccessToken().getToken(), loginResult.getAccessToken().getUserId());
			}

			@Override
			public void onCancel() {
				if (mOnFacebookRegisterCallBack != null)
					mOnFacebookRegisterCallBack.onCancel();
				// A cancel always reaches the failure path, which removes Facebook from the
				// connected list and shows a toast.
				onAuthenticationFailed();
			}

			@Override
			public void onError(FacebookException error) {

				if (mOnFacebookRegisterCallBack != null)
					mOnFacebookRegisterCallBack.onError(error);

				// An authorization error while a current access token exists is not reported as a
				// failure; every other error is. For example, a FacebookAuthorizationException
				// with a token present sets cancelled to false, so onAuthenticationFailed is
				// skipped.
				boolean cancelled = true;
				if (error instanceof FacebookAuthorizationException) {
					if (AccessToken.getCurrentAccessToken() != null) {
						cancelled = false;
					}
				}

				if (cancelled)
					onAuthenticationFailed();
			}
		});
	}

	/**
	 * Returns whether the callback manager handled the result, which lets the activity tell
	 * Facebook results apart from its own.
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return mCallbackManager.onActivityResult(requestCode, resultCode, data);
	}

	public interface FacebookLoginListener {
		void OnLoginSuccess(String id, String email, String name);

		void OnLoginFailed();
	}
}
