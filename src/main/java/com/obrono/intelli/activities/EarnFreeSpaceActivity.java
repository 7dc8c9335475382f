/*
 * Hosts GetFreeSpaceFragment under a titled toolbar and reports the screen to the tracker. The
 * fragment is added only when there is no saved state, so a recreate keeps the restored one
 * instead of adding a second.
 */
package com.obrono.intelli.activities;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.obrono.gcloudbackup.R;
import com.obrono.intelli.base.BaseFragment;
import com.obrono.intelli.base.BaseFragmentActivity;
import com.obrono.intelli.fragments.GetFreeSpaceFragment;

public class EarnFreeSpaceActivity extends BaseFragmentActivity {

    BaseFragment mNextFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_earn_free_space);

        if (savedInstanceState == null) {
            mNextFragment = new GetFreeSpaceFragment();
            replaceFragment(mNextFragment, false);
        }

        addToolbar(R.id.toolbar, getString(R.string.earn_free_space_title), true);
        // Registered in onCreate, so it counts once per creation rather than on every resume.
        mTracker.registerScreen("Earn Free Space Screen");
    }

    public void replaceFragment(BaseFragment baseFragment, boolean addToBackStack) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.earn_free_space_container, baseFragment);

        if (addToBackStack) {
            transaction.addToBackStack(baseFragment.getClass().getName());
        }
        transaction.commit();
    }
}
