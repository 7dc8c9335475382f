package com.obrono.UI.Activity;

import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.obrono.Utility.PermissionsUtil;
import com.obrono.gcloudbackup.R;

/**
 * Base of the app's AppCompat activities: the toolbar used as the action bar (R.id.layout_toolbar
 * in each screen's layout) and the runtime permission helper, made from API 23 on.
 */
public class CustomAppCompatActivity extends AppCompatActivity {

    protected CustomAppCompatActivity mContext = this;

    protected Toolbar mToolbar;

    public PermissionsUtil permissionsUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permissionsUtil = new PermissionsUtil(this);
        }
    }

    protected void setUpToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.layout_toolbar);
        setSupportActionBar(mToolbar);
    }

    protected void setBackForToolbar() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    protected void setToolbarTitle(int titleId) {
        setToolbarTitle(getString(titleId));
    }

    protected void setToolbarTitle(String title) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }
}
