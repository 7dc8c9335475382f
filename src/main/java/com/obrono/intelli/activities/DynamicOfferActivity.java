/*
 * Shows DynamicOfferFragment and stores the time it was shown. When the screen closes, finish
 * compares the stored offer end time with the current time. If the offer has expired, it clears
 * the offer flags and cached data and returns result code 54, telling the caller to select the
 * dashboard tab. Otherwise no result is set, so the caller receives the default RESULT_CANCELED.
 */
package com.obrono.intelli.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.obrono.gcloudbackup.R;
import com.obrono.intelli.base.BaseFragment;
import com.obrono.intelli.base.BaseFragmentActivity;
import com.obrono.intelli.fragments.DashboardFragment;
import com.obrono.intelli.fragments.DynamicOfferFragment;
import com.obrono.intelli.utility.SharedPrefUtil;

public class DynamicOfferActivity extends BaseFragmentActivity {

    BaseFragment mNextFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dynamic_offer);
        mNextFragment = new DynamicOfferFragment();
        replaceFragment(mNextFragment, false);
        // Runs on every creation, including recreation, so the stamp moves forward each time.
        SharedPrefUtil.setDynamicOfferLastShown(mContext, System.currentTimeMillis());
    }

    public void replaceFragment(BaseFragment baseFragment, boolean addToBackStack) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace drops whatever fragment the container held, so repeated calls never stack
        // fragments.
        transaction.replace(R.id.dynamic_offer_container, baseFragment);

        if (addToBackStack) {
            transaction.addToBackStack(baseFragment.getClass().getName());
        }
        transaction.commit();
    }

    @Override
    public void finish() {

        // Example: stored end 1000, now 2000, so the offer is cleared. Because the reset value -1
        // is below any current time, every later finish also takes this branch.
        if (SharedPrefUtil.getDynamicOfferTimePeriod(mContext) <= System.currentTimeMillis()) {

            //Dynamic Offer is not valid anymore and should be removed
            SharedPrefUtil.setisDynamicOfferAvailable(mContext, false);
            SharedPrefUtil.setDynamicOfferTimePeriod(mContext, -1L);
            SharedPrefUtil.setDynamicOfferLastShown(mContext, -1L);

            //Delete all Dynamic Offer related data from cache
            mDataStorage.deleteDynamicOfferFromCache();

            Intent returnIntent = new Intent();
            returnIntent.putExtra("selected_tab_name", DashboardFragment.class.getSimpleName());
            // 54 is a custom result code the caller must match; the extra names the tab to show.
            setResult(54, returnIntent);

        }

        super.finish();
    }
}
