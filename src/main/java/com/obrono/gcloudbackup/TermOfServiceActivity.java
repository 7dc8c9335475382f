/*
 * Shows the terms-of-service layout, lets its content text wrap over several lines, and holds
 * phones in portrait.
 */
package com.obrono.gcloudbackup;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.TextView;

public class TermOfServiceActivity extends BaseActivity {
    private TextView txtAbout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.term_of_service);

        // Get TextViews
        txtAbout = (TextView) findViewById(R.id.about_content);
        txtAbout.setSingleLine(false);
        if (!bIsTablet) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Only defers to the base class, so configuration changes get the inherited handling.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
