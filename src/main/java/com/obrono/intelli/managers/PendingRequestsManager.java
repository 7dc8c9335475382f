package com.obrono.intelli.managers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.obrono.Utility.G9Log;
import com.obrono.intelli.entities.PendingRequestListener;
import com.obrono.intelli.entities.PendingRequestObject;
import com.obrono.intelli.utility.DataStorage;
import com.obrono.intelli.zoolz_inteli_apis.BaseZoolzAPIs;
import com.myapp.base.server_requests.RequestManager;
import com.myapp.base.server_requests.ResponseListener;
import com.myapp.base.server_requests.ServerResponse;

import java.util.ArrayList;

/**
 * Sends again, in order, the requests that could not be sent (bonus space, deleted files,
 * favorites), with the headers and body they were built with. A request the server answers is
 * done with; the others stay for the next time.
 */
public class PendingRequestsManager {

    private final Context mContext;
    private final G9Log mLog;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public PendingRequestsManager(Context context) {
        mContext = context.getApplicationContext();
        mLog = G9Log.getInstance(context, getClass());
    }

    public void handlePendingRequests() {
        handlePendingRequests(null);
    }

    public void handlePendingRequests(final PendingRequestListener listener) {
        if (listener != null) {
            listener.onProcessStarted();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                DataStorage storage = new DataStorage(mContext);
                ArrayList<PendingRequestObject> left = new ArrayList<>();
                ArrayList<PendingRequestObject> pending = storage.readPendingRequests();
                for (PendingRequestObject request : pending) {
                    if (!send(request)) {
                        left.add(request);
                    }
                }
                ArrayList<PendingRequestObject> current = storage.readPendingRequests();
                if (current != null && current.size() > pending.size()) {
                    left.addAll(current.subList(pending.size(), current.size()));
                }
                storage.writePendingRequests(left);
                mLog.Log("PendingRequestsManager :: " + left.size() + " requests left pending");
                if (listener != null) {
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onProcessFinished();
                        }
                    });
                }
            }
        }).start();
    }

    /** True when the server answered, whatever it answered (a refused request is not retried). */
    private boolean send(PendingRequestObject request) {
        final boolean[] answered = {false};
        ResponseListener listener = new ResponseListener() {
            @Override
            public void onSuccessResponse(ServerResponse response) {
                answered[0] = true;
            }

            @Override
            public void onFailedResponse(ServerResponse response) {
                answered[0] = response.getState() == ServerResponse.ResponseState.ServiceError;
            }
        };
        String body = request.getBody() == null ? "" : request.getBody().trim();
        RequestManager manager = RequestManager.getInstance(mContext, mLog);
        if (body.startsWith("{") || body.startsWith("[")) {
            manager.POST_SyncHTTPRequestWithJSONXML(BaseZoolzAPIs.getUrl(), request.getHeaders(), body,
                    RequestManager.SendResponseBroadcast.FALSE, listener, 60000, null);
        } else {
            manager.POST_SyncHTTPRequestWithBodyXML(BaseZoolzAPIs.getUrl(), request.getHeaders(), body,
                    RequestManager.SendResponseBroadcast.FALSE, listener, 60000, null);
        }
        return answered[0];
    }
}
