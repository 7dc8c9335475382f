/*
 * Activity that hosts RecommendedProductBaseFrag in a frame container and locks phones, but not
 * tablets, to portrait.
 */
package com.obrono.gcloudbackup;

import android.annotation.TargetApi;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class RecommendedProductActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.frame_layout_container);

        if (!bIsTablet) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Each onCreate replaces the container with a fresh fragment; commitAllowingStateLoss
        // commits even after state has been saved.
        FM.beginTransaction().replace(R.id.frame_layout_id,new RecommendedProductBaseFrag()).commitAllowingStateLoss();
    }

}
