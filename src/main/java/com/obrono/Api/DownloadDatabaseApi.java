/*
 * Restores a backup database as a background task. The pre-run hook tells the caller it has
 * started. The background step fetches the uploaded store link for the bulk listing, for one
 * device when an id is given. On success it refreshes purchases and records the restore state in
 * shared preferences. The post-run hook then reports success or failure. A callback must be set
 * before the task runs, since both hooks call it without a null check.
 */
package com.obrono.Api;

import android.content.Context;

import com.obrono.Entity.CustomAsyncTask;
import com.obrono.Utility.DataStorage;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.G9Log;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.GSUtilities;
import com.obrono.subscribtion.PurchaseCheck;

public class DownloadDatabaseApi extends CustomAsyncTask {

    public interface DownloadDatabaseApiCallBack {
        void onSuccess();

        void onFailure();

        void oStart();
    }

    public static DownloadDatabaseApi newInstance(Context context) {
        return new DownloadDatabaseApi(context);
    }

    private Context mContext;
    private DataStorage mDataStorage;
    private G9SharedPreferences mSharedPreferences;
    private G9Log mLog;
    private DownloadDatabaseApiCallBack mDownloadDatabaseApiCallBack;
    private boolean mIsSuccess;
    private String mDeviceId;

    private DownloadDatabaseApi(Context context) {
        mContext = context;
        mDataStorage = new DataStorage(mContext);
        mSharedPreferences = G9SharedPreferences.getInstance(mContext);
        mLog = new G9Log().prepareLogSession(getClass());
    }


    public DownloadDatabaseApi setCallBack(DownloadDatabaseApiCallBack callBack){
        mDownloadDatabaseApiCallBack = callBack;
        return this;
    }

    /**
     * Optional; when null or empty, the lookup without a device id is used instead.
     */
    public DownloadDatabaseApi setDeviceId(String deviceId) {
        mDeviceId = deviceId;
        return this;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mDownloadDatabaseApiCallBack.oStart();
    }

    @Override
    protected void doInBackground() {
        try {
            // The two overloads differ only in the device id and an extra null argument; both pass
            // the same "100" argument and the bulk listing type.
            if (GSUtilities.isNullOrEmpty(mDeviceId)) {
                mIsSuccess = mDataStorage.vGetUploadedStoreLink("100",
                        Enumeration.ListingFileType.BulkListing, false);
            } else {
                mIsSuccess = mDataStorage.vGetUploadedStoreLink(mDeviceId, null,"100",
                        Enumeration.ListingFileType.BulkListing, false);
            }

            if (mIsSuccess) {
                mLog.Log("DatabaseRestore:: hSignInHandler::Checking Purchase");
                PurchaseCheck Check = new PurchaseCheck(mContext);
                Check.QueryPurchases(false);
                // Only runs after a successful fetch, so a failed restore leaves TotalUploaded and
                // DataBaseRestored unchanged.
                mSharedPreferences.setPreferences("TotalUploaded",
                        GSUtilities.numOfAppsAndAppFilesUploaded(mContext));
                mSharedPreferences.setPreferences("DataBaseRestored", true);
                mLog.Log("DatabaseRestore::hSignInHandler:: Starting DashBoard Activity");
            }
        } catch (Exception e) {
            // Any exception, including one from the purchase check or the preference writes, turns
            // the run into a failure even if the fetch itself succeeded.
            mIsSuccess = false;
            e.printStackTrace();
        }
    }

    @Override
    protected void onPostExecute() {
        super.onPostExecute();
        if (mIsSuccess) {
            mDownloadDatabaseApiCallBack.onSuccess();
        }else {
            mDownloadDatabaseApiCallBack.onFailure();
        }
    }



}
