/*
 * Asks RootTools in doInBackground whether root access is granted and hands the boolean to an
 * AccessGivenCallBack in onPostExecute. Callers either use startInstance, which configures and
 * starts the task at once, or newInstance with the chained setters followed by start. When
 * progress is requested, onPreExecute shows a progress dialog and onPostExecute dismisses it, so
 * both steps rely on the same mIsShowProgress value.
 */
package com.obrono.AsyncTasks;

import android.content.Context;

import com.obrono.Entity.CustomAsyncTask;
import com.obrono.UI.Dialog.MaterialDialog;
import com.stericson.RootTools.RootTools;

public class CheckRootAccessAsyncTask extends CustomAsyncTask {
    private boolean mIsAccessGiven;
    private AccessGivenCallBack mCallBack;
    private boolean mIsShowProgress;
    private Context mContext;
    private MaterialDialog mProgressMaterialDialog;

    public static CheckRootAccessAsyncTask startInstance(Context context, boolean isShowProgress,
                                                         AccessGivenCallBack callBack) {
        CheckRootAccessAsyncTask checkRootAccessAsyncTask = CheckRootAccessAsyncTask
                .newInstance(context).isShowProgress(isShowProgress).setCallBack(callBack);

        checkRootAccessAsyncTask.start();
        return checkRootAccessAsyncTask;
    }

    public static CheckRootAccessAsyncTask newInstance(Context context) {
        return new CheckRootAccessAsyncTask(context);
    }


    public CheckRootAccessAsyncTask(Context context) {
        mContext = context;
    }

    public CheckRootAccessAsyncTask isShowProgress(boolean isShowProgress) {
        mIsShowProgress = isShowProgress;
        return this;
    }

    public CheckRootAccessAsyncTask setCallBack(AccessGivenCallBack callBack) {
        mCallBack = callBack;
        return this;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (mIsShowProgress) {
            mProgressMaterialDialog = MaterialDialog.getProgressDialog(mContext);
            mProgressMaterialDialog.show();
        }
    }

    @Override
    protected void doInBackground() {
        // The result is kept in a field because doInBackground returns nothing; onPostExecute
        // reads it afterwards.
        this.mIsAccessGiven = RootTools.isAccessGiven();
    }

    @Override
    protected void onPostExecute() {
        super.onPostExecute();
        if (mIsShowProgress) mProgressMaterialDialog.dismiss();
        // The callback is invoked without a null check, so setCallBack must have been called
        // before the task completes.
        mCallBack.onFinishCheckRoot(this.mIsAccessGiven);
    }

    public interface AccessGivenCallBack {
        void onFinishCheckRoot(boolean isAccessGiven);
    }

}
