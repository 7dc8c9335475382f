package com.obrono.intelli.managers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.myapp.base.server_requests.DownloadEntity;
import com.myapp.base.server_requests.RequestManager;
import com.myapp.base.server_requests.ResponseListener;
import com.myapp.base.server_requests.ServerResponse;
import com.obrono.gcloudbackup.R;
import com.obrono.intelli.entities.ResourcesDownloadListener;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.SessionInfoUtils.ResellerInfoUtil;
import com.obrono.intelli.zoolz_inteli_apis.DownloadFile_API;

import java.io.File;

/**
 * Fetches a reseller's resources before its user goes on: the app logo from the reseller's web
 * site into the app's files (reseller_logo.png). Without reseller data there is nothing to fetch.
 * The listener is told on the main thread.
 */
public class ResourcesDownloadManager {

    private final Context mContext;
    private final ResourcesDownloadListener mListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public ResourcesDownloadManager(Context context, ResourcesDownloadListener listener) {
        mContext = context;
        mListener = listener;
    }

    public static File getAppLogoFile(Context context) {
        return new File(context.getFilesDir(), "reseller_logo.png");
    }

    public void downloadAppLogo() {
        mListener.onDownloadStarted();
        final String website = new ResellerInfoUtil(mContext).getWebsite();
        if (!mContext.getResources().getBoolean(R.bool.IsResellerHasData) || AppUtil.isNullOrEmpty(website)) {
            mListener.onDownloadSuccess();
            return;
        }
        DownloadFile_API api = new DownloadFile_API(mContext, RequestManager.SendResponseBroadcast.FALSE);
        api.setDownloadFileEntity(new DownloadEntity(website + "/logo.png", getAppLogoFile(mContext)));
        api.setListener(new ResponseListener() {
            @Override
            public void onSuccessResponse(ServerResponse response) {
                mHandler.post(mListener::onDownloadSuccess);
            }

            @Override
            public void onFailedResponse(ServerResponse response) {
                mHandler.post(mListener::onDownloadFailed);
            }
        }).sendRequest();
    }
}
