/*
 * Attaches a button to a Facebook read-permission login and reports the outcome through
 * OnFacebookRegisterCallBack. A click first checks the phone-state and storage permissions, then
 * starts login through the LoginManager singleton. The host activity must call setCallBack before
 * results arrive and forward its onActivityResult here. Only that forwarding lets the
 * CallbackManager reach onSuccess, onCancel or onError. On success a Graph "me" request resolves a
 * contact string, which is passed back with the user id.
 */
package com.obrono.Utility;

import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;

import java.util.Arrays;

import org.json.JSONObject;

public class FacebookSdkUtil implements FacebookCallback<LoginResult>{

    private AppCompatActivity mActivity;
    private LoginButton mBtnFacebook;
    private CallbackManager mCallbackManager;
    private OnFacebookRegisterCallBack mOnFacebookRegisterCallBack;

    public FacebookSdkUtil(AppCompatActivity activity){
        mActivity = activity;
        mCallbackManager = CallbackManager.Factory.create();
    }

    /**
     * Returns this so setCallBack can be chained.
     */
    public FacebookSdkUtil setButtonFacebook(Button btnFacebook){
        btnFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // phone state and storage permissions are needed before login
                PermissionsUtil permissionsUtil = new PermissionsUtil(mActivity);
                String str_Phone_Per = PermissionsUtil.GPermissions.PHONE_STATE.getPerName();
                String str_Storage_Per = PermissionsUtil.GPermissions.STORAGE_PERMISSION.getPerName();
                // status 2 on either permission: open the permission settings page
                if(permissionsUtil.getPermissionStatus(mActivity,str_Phone_Per) == 2
                        || permissionsUtil.getPermissionStatus(mActivity,str_Storage_Per) == 2){
                    permissionsUtil.openPermissionSettingPage();
                }else {
                    // A true result only requests both permissions with request code 2 and does
                    // not log in, so login starts on a later click.
                    boolean is_Grant_Contact_Perm = permissionsUtil.checkListPermissionIfDenied(
                            new PermissionsUtil.GPermissions[]{
                                    PermissionsUtil.GPermissions.PHONE_STATE,
                                    PermissionsUtil.GPermissions.STORAGE_PERMISSION
                            });
                    if (is_Grant_Contact_Perm) {
                        permissionsUtil.requestPermissionAfterCheck(new String[]{str_Phone_Per,str_Storage_Per}, 2);
                    }else {
                        login();
                    }
                }
            }
        });
        return this;
    }
    public void login(){
        // Asks for the public_profile and email read permissions only; the result returns through
        // the activity's onActivityResult.
        LoginManager.getInstance().logInWithReadPermissions(mActivity, Arrays.asList("public_profile", "email"));
    }

    public FacebookSdkUtil setCallBack(OnFacebookRegisterCallBack CallBack){
        this.mOnFacebookRegisterCallBack = CallBack;

        // Registers again each time setCallBack runs, routing LoginManager results to this object.
        LoginManager.getInstance().registerCallback(mCallbackManager, this);

        return this;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data){
        // Without this forwarding from the activity, none of the three callbacks fire.
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSuccess(final LoginResult loginResult) {
        // The user id is taken from the access token, not the Graph response, so it is present
        // even if the request yields nothing.
        GraphRequest request = GraphRequest.newMeRequest(
                loginResult.getAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        String email = "";
                        try {
                            email = object.optString("email");

                            if(GSUtilities.isNullOrEmpty(email)){
                                email = object.optString("name");
                                // if still empty, use the user id
                                if(GSUtilities.isNullOrEmpty(email)){
                                    email = loginResult.getAccessToken().getUserId();
                                }
                            }

                        }catch (Exception ex) {
                        }finally {
                            // Runs in every case, including an exception such as a null object,
                            // passing whatever email held at that point, which may be empty.
                            mOnFacebookRegisterCallBack.onFacebookRegistrationSuccess(loginResult.getAccessToken().getUserId(), email);
                        }
                    }
                });
        Bundle parameters = new Bundle();
        // Limits the response to id, name and email. executeAsync returns at once, and onCompleted
        // runs later.
        parameters.putString("fields", "id,name,email");
        request.setParameters(parameters);
        request.executeAsync();
    }

    @Override
    public void onCancel() {
        // Cancel and error both map to the same failure callback and pass on no detail.
        mOnFacebookRegisterCallBack.onFacebookRegistrationFailed();
    }

    @Override
    public void onError(FacebookException e) {
        mOnFacebookRegisterCallBack.onFacebookRegistrationFailed();
    }

    /**
     * strEmail may hold an email, a display name or the user id, depending on the fallbacks in
     * onSuccess.
     */
    public interface OnFacebookRegisterCallBack{
        void onFacebookRegistrationSuccess(String strFacebookID, String strEmail);
        void onFacebookRegistrationFailed();
    }
}
