/*
 * Hosts the clean-up screen: it inflates a container and adds CleanUpMyAndroidFrag, and start() is
 * the entry point other screens call.
 */
package com.obrono.gcloudbackup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class CleanMyAndroidActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.clean_up_gallery_activity);
        // On recreation the fragment manager restores the existing fragment, so adding it again
        // would create a duplicate.
        if (savedInstanceState == null) {
            FM.beginTransaction().add(R.id.fl_clean_up_gallery, new CleanUpMyAndroidFrag()).commitAllowingStateLoss();
        }
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, CleanMyAndroidActivity.class);
        context.startActivity(intent);
    }
}
