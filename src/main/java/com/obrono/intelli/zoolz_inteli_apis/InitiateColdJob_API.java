/*
 * Sends the "InitiateColdJob" request for one job, with the default headers plus JobID. Both
 * handlers defer to the base class, so no reply data is parsed here.
 */
package com.obrono.intelli.zoolz_inteli_apis;

import android.content.Context;

import com.myapp.base.server_requests.RequestManager;
import com.myapp.base.server_requests.ServerResponse;

public class InitiateColdJob_API extends BaseZoolzAPIs {

    public static final String INITIATE_COLD_JOB = "InitiateColdJob";

    private Context mContext;

    public InitiateColdJob_API(Context context) {
        super(context, INITIATE_COLD_JOB, RequestManager.SendResponseBroadcast.FALSE);
        this.mContext = context;
    }

    /**
     * Default headers are added first, then JobID, which is returned for chaining.
     */
    public InitiateColdJob_API setHeader(String jobID) {
        addDefaultHeaders();
        addToHeaders("JobID", jobID);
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
