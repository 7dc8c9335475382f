/*
 * Activity shell that locks non-tablet devices to portrait and puts a new AutoUploadSettingsFrag
 * into the frame container under its tag; replace() removes any fragment already in the container,
 * and commitAllowingStateLoss commits even after state is saved.
 */
package com.obrono.gcloudbackup;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

public class AutoUploadSettingsActivity extends BaseFragmentActivity {

    private static final String TAG = "AutoUploadSettingsActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.frame_layout_container);

        if (!bIsTablet) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        BaseFragment fragment = new AutoUploadSettingsFrag();
        FM.beginTransaction()
                .replace(R.id.frame_layout_id, fragment, TAG)
                .commitAllowingStateLoss();
    }

}
