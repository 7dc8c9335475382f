/*
 * Hosts one account-editing fragment, for email, password or phone number, chosen by the update
 * option in the intent extras.
 */
package com.obrono.gcloudbackup;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

public class AccountUpdateActivity extends BaseFragmentActivity {

    public static final String UPDATE_OPTION_KEY = "update_option_key";
    public static final int CHANGE_EMAIL_KEY = 1;
    public static final int CHANGE_PASSWORD_KEY = 2;
    public static final int CHANGE_PHONE_NUMBER_KEY = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frame_layout_container);
        // Phones are locked to portrait, while tablets may rotate.
        if(!bIsTablet)setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);


        Bundle extra = getIntent().getExtras();
        if(extra != null)
        {
            // A missing option defaults to 1, which is the email screen. When there are no extras
            // at all, no fragment is attached.
            int option = extra.getInt(UPDATE_OPTION_KEY, 1);
            BaseFragment fragment = null;
            if(option == CHANGE_EMAIL_KEY)fragment = new ChangeEmailFrag();
            else if(option == CHANGE_PASSWORD_KEY)fragment = new ChangePasswordFrag();
            else if(option == CHANGE_PHONE_NUMBER_KEY)fragment = new ChangePhoneNumberFrag();
            FM.beginTransaction().replace(R.id.frame_layout_id , fragment).commitAllowingStateLoss();
        }
    }
}
