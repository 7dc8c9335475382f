/*
 * Hosts the store fragment for adding storage under a toolbar titled for that purpose. onCreate
 * hands the intent extras to the fragment as arguments. onResume passes the same extras to
 * updateView, so the fragment refreshes each time the activity returns.
 */
package com.obrono.gcloudbackup;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;

import com.obrono.UI.Fragment.StoreFragment;

public class AddStorageActivity  extends BaseFragmentActivity
{
    private static final String TAG = "ADD_STORAGE_TAG";
    private StoreFragment fragment ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frame_layout_container);

        Toolbar mActionBarToolbar = (Toolbar) findViewById(R.id.layout_toolbar);
        setSupportActionBar(mActionBarToolbar);
        getSupportActionBar().setTitle(getString(R.string.add_storage_title));

        if (!bIsTablet)
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        fragment = new StoreFragment();
        fragment.setArguments(getIntent().getExtras());
        // Replacing the container's content keeps a single store fragment in the frame, and
        // commitAllowingStateLoss lets the commit go through even after state is saved.
        FM.beginTransaction().replace(R.id.frame_layout_id, fragment, TAG).commitAllowingStateLoss();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, including right after onCreate, so the fragment receives the
        // extras both as arguments and through this call.
        fragment.updateView(getIntent().getExtras());

    }
}
