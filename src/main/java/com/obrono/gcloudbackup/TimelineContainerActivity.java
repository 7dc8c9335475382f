/*
 * Shows a TimelineContainerFragment in frame_layout_id, locking phones to portrait, and gives that
 * fragment the launching intent's extras as its arguments.
 */
package com.obrono.gcloudbackup;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

/**
 * Hosts the timeline container fragment.
 */
public class TimelineContainerActivity extends BaseFragmentActivity {

    private static final String TAG = "TIMELINE_CONTAINER_ACTIVITY";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frame_layout_container);

        if (!bIsTablet) {
            //lock orientation
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        BaseFragment containerFragment = new TimelineContainerFragment();
        // getExtras returns null when the intent has no extras, which leaves the fragment without
        // arguments.
        containerFragment.setArguments(getIntent().getExtras());

        FM.beginTransaction()
                .replace(R.id.frame_layout_id,
                        containerFragment,
                        TAG)
                .commitAllowingStateLoss();
    }
}
