/*
 * Shows a list of phones received in the "phones" intent extra and hands the user's pick back to
 * the calling activity. onCreate reads the extra, builds a vertical RecyclerView with
 * AllDevicesAdapter and attaches a tap listener. A tap returns the chosen element under "phone"
 * with "noDataBack" false. Leaving by the toolbar home button or the back key goes through
 * onBackPressed, which also reports RESULT_OK but with "noDataBack" true and no phone, so the
 * caller must check that flag rather than the result code.
 */
package com.obrono.intelli.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obrono.gcloudbackup.R;
import com.obrono.intelli.adapters.AllDevicesAdapter;
import com.obrono.intelli.utility.RecyclerItemClickListener;

import java.io.Serializable;
import java.util.ArrayList;

public class AllDevicesActivity extends AppCompatActivity {

    private Toolbar mToolbar;
    private RecyclerView mAllDevicesRecyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_devices);

        // The same raw list feeds the adapter and the tap handler, so a row position indexes both;
        // each element is cast to Serializable when returned.
        final ArrayList mSmartPhoneList = (ArrayList) getIntent().getSerializableExtra("phones");

        mAllDevicesRecyclerView = (RecyclerView) findViewById(R.id.allDevicesRecyclerView);

        //Init Views
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        mToolbar.setTitle(R.string.app_name);

        AllDevicesAdapter adapter = new AllDevicesAdapter(mSmartPhoneList, AllDevicesActivity.this);
        mAllDevicesRecyclerView.setLayoutManager(new LinearLayoutManager(AllDevicesActivity.this));
        mAllDevicesRecyclerView.setAdapter(adapter);
        mAllDevicesRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(AllDevicesActivity.this, mAllDevicesRecyclerView, new RecyclerItemClickListener.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("noDataBack", false);
                returnIntent.putExtra("phone", (Serializable) mSmartPhoneList.get(position));
                setResult(Activity.RESULT_OK, returnIntent);
                finish();
            }

            @Override
            public void onLongItemClick(View view, int position) {

            }
        }));

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Home is routed through onBackPressed so both exit paths set the same "no data"
            // result before finishing.
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("noDataBack", true);
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }
}
