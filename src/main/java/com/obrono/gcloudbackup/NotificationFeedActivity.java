/*
 * Shows the notification feed screen: a toolbar titled with the feed title whose back arrow acts
 * like Back, a started NotificationFeedService, and a NotificationFeedFragment placed in the
 * fragment container.
 */
package com.obrono.gcloudbackup;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.appcompat.widget.Toolbar;
import android.view.View;

import com.obrono.GService.NotificationFeedService;
import com.obrono.UI.Fragment.NotificationFeedFragment;

public class NotificationFeedActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_feed);

        mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        mToolbar.setTitle(R.string.noti_title);
        mContext.setSupportActionBar(mToolbar);
        setBackForToolbar();

        //Start NotificationFeedService
        Intent oServiceIntent = new Intent(mContext, NotificationFeedService.class);
        // From Android O on, a service started this way must call startForeground soon after
        // starting, or the system stops it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(oServiceIntent);
        } else {
            startService(oServiceIntent);
        }

        // After recreation the fragment manager restores the fragment already added, so adding it
        // only when there is no saved state avoids a duplicate.
        if (savedInstanceState == null) {
            Fragment notificationFeedFragment = new NotificationFeedFragment();
            replaceFragment(notificationFeedFragment, false);
        }
    }

    /**
     * Uses add rather than replace, so earlier fragments stay under the new one. With backStack
     * true, Back pops the transaction, named by the fragment's class.
     */
    public void replaceFragment(Fragment fragment, boolean backStack) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.fragmentContainer, fragment);
        if (backStack) transaction.addToBackStack(fragment.getClass().getName());
        transaction.commit();
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, NotificationFeedActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void setBackForToolbar() {
        mToolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
}
