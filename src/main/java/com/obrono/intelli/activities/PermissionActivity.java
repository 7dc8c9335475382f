/*
 * Explains that storage access is needed and, when the grant button is tapped, requests the
 * storage permission through the base class's permission helper. Once it is granted, it relaunches
 * the class passed as the "callingClass" extra with the remaining original extras and closes
 * itself. On Android 11 and later without all-files access, it also starts the scoped permission
 * screen and finishes.
 */
package com.obrono.intelli.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obrono.gcloudbackup.R;
import com.obrono.intelli.base.BaseFragmentActivity;
import com.obrono.intelli.utility.PermissionUtil;
import com.rey.material.widget.Button;

public class PermissionActivity extends BaseFragmentActivity  implements View.OnClickListener {

    @BindView(R.id.btn_general_Permission_grant)
    Button btn_general_Permission_grant;
    /**
     * Target screen to open after the grant, read from the intent. The extras forwarded with it
     * exclude the "callingClass" key.
     */
    private Class callingClass = null;
    private Bundle callingExtras = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // finish() does not return from onCreate, so the setup below still runs before the
        // activity closes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (!Environment.isExternalStorageManager()) {
                Intent intent = new Intent(this, ScopePermissionActivity.class);
                startActivity(intent);
                finish();
            }
        }
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_storage_permission_denied);
        ButterKnife.bind(this);

        callingClass = (Class<?>) getIntent().getSerializableExtra("callingClass");
        // Removing "callingClass" keeps that key out of the extras handed to the relaunched
        // screen.
        if ((getIntent().getExtras() != null)) {
            callingExtras = getIntent().getExtras();
            callingExtras.remove("callingClass");
        }

        btn_general_Permission_grant.setOnClickListener(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    public void onClick(View view) {
        mPermissionUtil.grantPermission(PermissionActivity.this, true, new PermissionUtil.onPermissionResultListener() {
            @Override
            public void onPermissionGranted() {
                Intent i = new Intent(mContext, callingClass);
                if (callingExtras != null) {
                    i.putExtras(callingExtras);
                }
                startActivity(i);
                finish();
            }

            // Denial does nothing, so the user stays on this screen and can tap again.
            @Override
            public void onPermissionDenied() {

            }
        }, PermissionUtil.GPermissions.STORAGE_PERMISSION);
    }
}
