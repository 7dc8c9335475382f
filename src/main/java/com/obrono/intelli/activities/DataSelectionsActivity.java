/*
 * Hosts DataSelectionsFragment in data_selections_container under a titled toolbar, with the
 * toolbar progress bar hidden at start. The fragment is created only when there is no saved state.
 * After a recreate the fragment manager restores the earlier one, and adding another would stack
 * two copies.
 */
package com.obrono.intelli.activities;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.obrono.gcloudbackup.R;
import com.obrono.intelli.base.BaseFragment;
import com.obrono.intelli.base.BaseFragmentActivity;
import com.obrono.intelli.fragments.DataSelectionsFragment;
import com.rey.material.widget.ProgressView;

public class DataSelectionsActivity extends BaseFragmentActivity {

    BaseFragment mNextFragment;
    public ProgressView mToolBarProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dataselections);

        mToolBarProgress = (ProgressView) findViewById(R.id.toolbar_progress_bar);
        // The layout may not contain the progress view, hence the null check.
        if (mToolBarProgress != null)
            mToolBarProgress.setVisibility(View.GONE);
        if (savedInstanceState == null) {
            mNextFragment = new DataSelectionsFragment();
            replaceFragment(mNextFragment, false);
        }

        addToolbar(R.id.toolbar, getString(R.string.name_data_selections_fragment), true);
    }

    public void replaceFragment(BaseFragment baseFragment, boolean addToBackStack) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // add, not replace, so any fragment already in the container stays beneath the new one;
        // with addToBackStack the entry is named after the fragment's class.
        transaction.add(R.id.data_selections_container, baseFragment);

        if (addToBackStack) {
            transaction.addToBackStack(baseFragment.getClass().getName());
        }
        transaction.commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
