/*
 * Lists the stored dynamic offers that have not yet expired, highest stored index first, and opens
 * the offer screen for a tapped row. Each offer is read from shared preferences as a JSON string
 * by index and parsed with Gson. It is kept only if its expiry timestamp is still ahead of the
 * current time, and the result goes to the list adapter, which reports clicks back through the
 * item listener.
 */
package com.obrono.intelli.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obrono.gcloudbackup.R;
import com.obrono.intelli.adapters.NotificationListAdapter;
import com.obrono.intelli.base.BaseFragmentActivity;
import com.obrono.intelli.entities.DynamicOffer;
import com.obrono.intelli.entities.RecyclerViewItemListner;
import com.obrono.intelli.utility.DataStorage;
import com.obrono.intelli.utility.SharedPrefUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

/**
 * List of Dynamic offers that are seen in Notification section
 */
public class NotificationActivity extends BaseFragmentActivity implements RecyclerViewItemListner {

    private RecyclerView mNotificationRecyclerView;
    private NotificationListAdapter mAdapter;
    private ArrayList<DynamicOffer> dynamicOfferArrayList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_notification_dynamic_offer);
        addToolbar(R.id.toolbar, getString(R.string.title_notifications), true);

        mNotificationRecyclerView = (RecyclerView) findViewById(R.id.rv_notification_list);
        mNotificationRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        // The stored count bounds the index loop; with zero, the adapter receives an empty list.
        int size = SharedPrefUtil.getDynamicOfferListSize(NotificationActivity.this);
        dynamicOfferArrayList = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            String dynamicOfferObjectString = SharedPrefUtil.getDynamicOfferListObject(this, i);
            Gson gson = new Gson();
            DynamicOffer dynamicOffer = gson.fromJson(dynamicOfferObjectString, DynamicOffer.class);

            // Current time in epoch milliseconds, taken fresh for each offer. The check is strict:
            // with an expiry of 1000, a current time of 999 keeps the offer and 1000 drops it.
            Date currentTime = Calendar.getInstance().getTime();
            long current = currentTime.getTime();
            long expiry = dynamicOffer.getExpiryDate();
            if (current < expiry) {
                dynamicOfferArrayList.add(dynamicOffer);
            }
        }
        // Reversing puts the offer with the highest stored index at the top of the list.
        Collections.reverse(dynamicOfferArrayList);
        mAdapter = new NotificationListAdapter(this, dynamicOfferArrayList, this);
        mNotificationRecyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onItemClicked(View item, int position) {
        // Only rows drawn at full opacity open the offer. The position indexes the filtered,
        // reversed list, the same one given to the adapter. The intent carries no extras, so the
        // offer reaches the next screen only through the cache write.
        if (item.getAlpha() == 1.0f) {
            new DataStorage(mContext).writeDynamicOfferToCache(dynamicOfferArrayList.get(position));
            startActivity(new Intent(this, DynamicOfferActivity.class));
        }
    }
}
