/*
 * Hosts DataSelectionTabsFrag for choosing backup data and drives its permission flow. onCreate
 * adds the fragment and loads it shortly afterwards. onResume refreshes the counts when the
 * Force_Refresh_Dataselection flag is set. Permission prompts depend on the stored PERM_COUNT:
 * below 2 a grant dialog is shown, otherwise permissions are requested directly, and a full grant
 * sets it to 2.
 */
package com.obrono.gcloudbackup;

import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import androidx.annotation.NonNull;

import com.obrono.Utility.CacheUtil;
import com.obrono.Utility.DeviceInfoUtil;
import com.obrono.Utility.GSUtilities;
import com.obrono.Utility.StorageUtil;

import java.util.ArrayList;

/**
 * Class for showing Data Selection for Backup
 */
public class DataSelectionActivity extends BaseActivity {
    private final String TAG = "DataSelectionActivity";
    private BaseFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so the main device id is set before the base setup.
        DeviceInfoUtil.forceSetMainDeviceId(mContext);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frame_layout_container);
        setUpToolbar();
        setBackForToolbar();
        fragment = new DataSelectionTabsFrag();
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_layout_id, fragment, TAG).commitAllowingStateLoss();
        // The transaction commits asynchronously, so loadData is posted 100 ms later on the
        // toolbar to give the fragment time to attach.
        mToolbar.postDelayed(new Runnable() {
            public void run() {
                fragment.loadData();
            }
        }, 100);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            if (permissionsUtil != null)
                showDialogForPermission();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mContext.mSharedPreferences.getPreferences("Force_Refresh_Dataselection", false)) {
            // The flag is cleared before the refresh, so each request triggers only one refresh.
            mContext.mSharedPreferences.setPreferences("Force_Refresh_Dataselection", false);
            ((DataSelectionTabsFrag) fragment).refreshCounts(true);
            if (permissionsUtil != null)
                showDialogForPermission();
        }
    }

    @Override
    public void onBackPressed() {
        // Back is handed to the fragment found by tag, and super is not called, so the activity
        // does not finish here on its own.
        BaseFragment fragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag(TAG);
        if (fragment != null)
            fragment.onBackPressed();
    }

    private void showDialogForPermission() {
        ArrayList<String> mArray = permissionsUtil.mPermissionsArray;
        // Acts only when some listed permission is denied; once PERM_COUNT reaches 2, the
        // explanatory dialog is skipped and the system request is made directly.
        if (permissionsUtil.checkListPermissionIfDenied(mArray.toArray(new String[mArray.size()])))
            if (mSharedPreferences.getPreferences("PERM_COUNT", 0) < 2)
                permissionsUtil.showGrantPermissionDialog();
            else
                checkAllPermissions();
    }

    private void checkAllPermissions() {
        ArrayList<String> mArray = permissionsUtil.mPermissionsArray;
        if (permissionsUtil.checkListPermissionIfDenied(mArray.toArray(new String[mArray.size()])))
            permissionsUtil.requestPermissionAfterCheck(mArray.toArray(new String[mArray.size()]));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permission, @NonNull int[] grantResults) {

        switch (requestCode) {
            case 1: {
                GSUtilities.addPermissionAsChecked(mContext, permission);
                boolean denied = false;
                int index = 1;
                // only the first five results count as a denial
                for (int grantResult : grantResults)
                    if (++index <= 6 && grantResult == PackageManager.PERMISSION_DENIED)
                        denied = true;
                // Storage and cache helpers are reset whatever the outcome, before the branches
                // below.
                StorageUtil.restAll();
                CacheUtil.restAll();
                // A full grant sets PERM_COUNT to 2, so later checks request directly; a denial
                // with a count below 2 shows the dialog and returns without refreshing.
                if (!denied)
                    mSharedPreferences.setPreferences("PERM_COUNT", 2);
                else if (mSharedPreferences.getPreferences("PERM_COUNT", 0) < 2) {
                    permissionsUtil.showGrantPermissionDialog();
                    return;
                }
                // Resets the helpers again and refreshes the tab counts after the permission
                // outcome.
                if (fragment instanceof DataSelectionTabsFrag) {
                    StorageUtil.restAll();
                    CacheUtil.restAll();
                    ((DataSelectionTabsFrag) fragment).refreshCounts(true);
                }
            }
            break;
        }
    }

}
