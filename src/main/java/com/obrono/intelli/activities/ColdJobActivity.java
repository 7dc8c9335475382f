/*
 * Lists the user's jobs fetched from a signed server request and opens RestoreActivity for the
 * tapped row. onCreate sets the layout and toolbar, then init builds the adapter, shows the
 * syncing overlay and starts the request. Success fills the adapter from the API object. Both
 * outcomes hide the overlay.
 */
package com.obrono.intelli.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obrono.gcloudbackup.R;
import com.obrono.intelli.adapters.ColdJobAdapter;
import com.obrono.intelli.base.BaseFragmentActivity;
import com.obrono.intelli.entities.RecyclerViewItemListner;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.zoolz_inteli_apis.GetUserColdJobs_API;
import com.myapp.base.server_requests.ResponseListener;
import com.myapp.base.server_requests.ServerResponse;

public class ColdJobActivity extends BaseFragmentActivity {

    private RecyclerView recyclerView;
    private ColdJobAdapter coldJobAdapter;
    private RelativeLayout relativeSyncing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_cold_job);
        addToolbar(R.id.toolbar, getString(R.string.app_name), true);

        init();
    }

    private void init() {
        // recyclerViewItemListner is a field initializer, so it is already assigned when onCreate
        // runs and the adapter never gets a null listener.
        coldJobAdapter = new ColdJobAdapter(ColdJobActivity.this, recyclerViewItemListner);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        relativeSyncing = (RelativeLayout) findViewById(R.id.syncing_view);

        recyclerView.setLayoutManager(new LinearLayoutManager(ColdJobActivity.this));
        recyclerView.setAdapter(coldJobAdapter);

        relativeSyncing.setVisibility(View.VISIBLE);

        getColdData();

    }

    /**
     * Looks up the job id for the tapped row and passes it with the "isFromColdScreen" flag to
     * RestoreActivity.
     */
    private RecyclerViewItemListner recyclerViewItemListner = (v, position) -> {

        long jobID = coldJobAdapter.getJobID(position);

        Intent intent = new Intent(ColdJobActivity.this, RestoreActivity.class);
        intent.putExtra("isFromColdScreen", true);
        intent.putExtra("job_id", jobID);

        startActivity(intent);
    };

    private void getColdData() {

        final GetUserColdJobs_API getUserColdJobs_api = new GetUserColdJobs_API(mContext);
        String sCurrentTimeStamp = AppUtil.sGetFileTime32CurrentTimeStamp();
        // One timestamp is used for both the signature and the header, so the server sees the same
        // value it can recompute the signature from.
        String hmac = mUserInfoUtil.sGetUserEncryptedPassword(mUserInfoUtil.getUsrEmail(),
                mUserInfoUtil.getUserPassword(), sCurrentTimeStamp);

        getUserColdJobs_api.setHeader(mUserInfoUtil.getUsrEmail(),
                hmac, sCurrentTimeStamp, 0, 100)
                .setListener(new ResponseListener() {
                    @Override
                    public void onSuccessResponse(ServerResponse serverResponse) {

                        // The parsed list is read from the API object itself, which is why that
                        // object is kept in a final local the listener can capture.
                        coldJobAdapter.setUserColdJobList(getUserColdJobs_api.getUserColdJobList());
                        relativeSyncing.setVisibility(View.GONE);
                    }

                    @Override
                    public void onFailedResponse(ServerResponse serverResponse) {
                        // On failure the adapter is not touched, so the list keeps whatever it
                        // showed before; only the error text is logged.
                        super.onFailedResponse(serverResponse);

                        relativeSyncing.setVisibility(View.GONE);

                        String errorMessage = serverResponse.getErrorMsg();
                        mG9Log.Log(errorMessage);
                    }
                }).sendRequest();

    }
}
