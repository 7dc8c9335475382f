/*
 * Hosts the store screen: a single container fragment that also gets first say over back
 * navigation, under a toolbar with the store title.
 */
package com.obrono.intelli.activities;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.obrono.gcloudbackup.R;
import com.obrono.intelli.base.BaseFragmentActivity;
import com.obrono.intelli.fragments.StoreContainerFragment;

public class StoreActivity extends BaseFragmentActivity {
    StoreContainerFragment storeContainerFragment;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_store);

        // The fragment is added only on first creation; after recreation the fragment manager has
        // already restored it, so it is looked up rather than added a second time.
        if (savedInstanceState == null) {
            storeContainerFragment= new StoreContainerFragment();
            FragmentTransaction fragmentTransaction = oFragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.store_activity_container,storeContainerFragment);
            fragmentTransaction.commit();
        } else
            storeContainerFragment = (StoreContainerFragment) oFragmentManager.findFragmentById(R.id.store_activity_container);
        addToolbar(pl.droidsonroids.casty.R.id.toolbar,getString(R.string.store_title), true);
    }

    @Override
    public void onBackPressed() {

        // The container fragment gets the back press first, and the activity handles it only when
        // the fragment returns false.
        boolean isHandled = storeContainerFragment.onBackPressed();
        if(!isHandled){
            super.onBackPressed();
        }
    }
}
