/*
 * Asks the server to resend the account confirmation email. The email, the encrypted password and
 * a timestamp are sent as headers of a POST request, and both response handlers defer to the base
 * class.
 */
package com.obrono.intelli.zoolz_inteli_apis;

import android.content.Context;

import com.obrono.intelli.utility.AppUtil;
import com.myapp.base.server_requests.RequestManager;
import com.myapp.base.server_requests.ServerResponse;

public class ResendConfirmationEmail_API extends BaseZoolzAPIs  {

    String xmlBody = "";
    Context mContext;

    public ResendConfirmationEmail_API(Context context) {
        super(context, "ResendAuthenticationEmail", RequestManager.SendResponseBroadcast.FALSE);
        mContext = context;
        apiRequestType = RequestTypes.POST;
    }


    public ResendConfirmationEmail_API setHeaderParameters(String email, String password){
        // One timestamp is computed and used both to encrypt the password and as the TimeStamp
        // header; computing it separately for each would let the two values differ.
        String timeStamp = AppUtil.sGetFileTime32TimeStamp(System.currentTimeMillis()).toString();

        addToHeaders("Email",email);
        addToHeaders("Password",mUserInfo.sGetEncryptedPassword(email, password, timeStamp));
        addToHeaders("TimeStamp",timeStamp);
        addToHeaders("CheckDeletedStatus", "true");
        addToHeaders("CheckUnConfirmed", "true");
        addToHeaders("VersionProtocl", "10.4.8");
        return this;
    }

    @Override
    protected ServerResponse handleSuccessResponse(ServerResponse response) {
        return super.handleSuccessResponse(response);
    }

    @Override
    protected ServerResponse handleFailedResponse(ServerResponse response) {
        return super.handleFailedResponse(response);
    }
}
