/*
 * Shows a single-container screen for account changes, with option constants for an email change
 * or a password change. When the launching intent has extras, it reads the option and commits a
 * replace transaction on the container. commitAllowingStateLoss keeps the commit from throwing
 * after state has been saved.
 */
package com.obrono.intelli.activities;

import android.os.Bundle;

import com.obrono.gcloudbackup.R;
import com.obrono.intelli.base.BaseFragmentActivity;

public class AccountUpdateActivity extends BaseFragmentActivity {
    public static final String UPDATE_OPTION_KEY = "update_option_key";
    public static final  int CHANGE_EMAIL_KEY = 1;
    public static final  int CHANGE_PASSWORD_KEY = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.frame_layout_container);

        Bundle intentExtras = getIntent().getExtras();
        // With no extras, no transaction runs and the container stays empty.
        if (intentExtras != null) {
            intentExtras.getInt(UPDATE_OPTION_KEY, CHANGE_EMAIL_KEY);

            oFragmentManager
                    .beginTransaction()
                    .replace(R.id.frame_layout_id, null)
                    .commitAllowingStateLoss();
        }
    }
}
