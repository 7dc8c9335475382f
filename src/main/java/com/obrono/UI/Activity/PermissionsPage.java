/*
 * Shows a screen listing six runtime permissions, each with an icon, a label and an on/off state
 * that shows whether it is currently granted. onCreate builds the list by checking each permission
 * through PermissionsUtil without prompting the user. It then hands the list and the same helper
 * to PermissionsAdapter, which backs a ListView. When a switch prompts the user, the system
 * delivers the result to this activity. The activity records the requested permissions through
 * GSUtilities and forwards the result to the adapter so it can update the switch.
 */
package com.obrono.UI.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import android.widget.ListView;

import com.obrono.UI.Adapter.PermissionsAdapter;
import com.obrono.Utility.GSUtilities;
import com.obrono.Utility.PermissionsUtil;
import com.obrono.gcloudbackup.BaseActivity;
import com.obrono.gcloudbackup.R;

import java.util.ArrayList;

public class PermissionsPage extends BaseActivity implements ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Rows in display order, filled once in onCreate before the adapter is built. The adapter
     * holds this same list and reads positions 0 to 5 from it.
     */
    private ArrayList<PermissionItem> mList = new ArrayList<>();
    private PermissionsAdapter mAdapter;
    private PermissionsUtil.GPermissions permissionEnum;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permissions_page);
        // mContext and permissionsUtil must be set before fillPermissionItems runs, because
        // fillItem queries permissionsUtil and PermissionItem.setName(int) resolves strings
        // through mContext.
        mContext = PermissionsPage.this;
        permissionsUtil = new PermissionsUtil(mContext);
        fillPermissionItems();

        mAdapter = new PermissionsAdapter(mContext, mList, permissionsUtil);

        ListView listView = (ListView) findViewById(R.id.permissions_list);
        listView.setAdapter(mAdapter);

    }

    private void fillPermissionItems() {

        // The six indices match the six cases in fillItem; an index with no case would still add
        // an item, with no name, icon or permission type.
        for (int i = 0; i < 6; i++) {
            PermissionItem permissionItem = new PermissionItem();
            fillItem(permissionItem, i);
        }
    }

    /**
     * Configures one row for index i and appends it to mList, so list order follows i: storage,
     * contacts, phone, messages, calendar, location.
     */
    private void fillItem(PermissionItem permissionItem, int i) {

        switch (i) {
            case 0:
                permissionItem.setName(R.string.storage_name);
                permissionItem.setImg(R.drawable.ic_folder_white_24dp);
                permissionItem.setGranted(permissionsUtil.checkPermissionWithOutRequest(PermissionsUtil.GPermissions.STORAGE_PERMISSION.getPerName()));
                permissionItem.setPermissionEnumType(PermissionsUtil.GPermissions.STORAGE_PERMISSION);
                break;
            case 1:
                permissionItem.setName(R.string.dataSelection_Contact);
                permissionItem.setImg(R.drawable.ic_contacts);
                permissionItem.setGranted(permissionsUtil.checkPermissionWithOutRequest(PermissionsUtil.GPermissions.CONTACTS_PERMISSION.getPerName()));
                permissionItem.setPermissionEnumType(PermissionsUtil.GPermissions.CONTACTS_PERMISSION);

                break;
            case 2:
                permissionItem.setName(R.string.phone_name);
                permissionItem.setImg(R.drawable.timeline_calls);
                permissionItem.setGranted(permissionsUtil.checkPermissionWithOutRequest(PermissionsUtil.GPermissions.PHONE_STATE.getPerName()));
                permissionItem.setPermissionEnumType(PermissionsUtil.GPermissions.PHONE_STATE);
                break;
            case 3:
                permissionItem.setName(R.string.dataSelection_Message);
                permissionItem.setImg(R.drawable.ic_message_grey_600_24dp);
                permissionItem.setGranted(permissionsUtil.checkPermissionWithOutRequest(PermissionsUtil.GPermissions.SMS_PERMISSION.getPerName()));
                permissionItem.setPermissionEnumType(PermissionsUtil.GPermissions.SMS_PERMISSION);
                break;
            case 4:
                permissionItem.setName(R.string.setting_Calendars);
                permissionItem.setImg(R.drawable.calendar_icon);
                permissionItem.setGranted(permissionsUtil.checkPermissionWithOutRequest(PermissionsUtil.GPermissions.CALENDAR_PERMISSION.getPerName()));
                permissionItem.setPermissionEnumType(PermissionsUtil.GPermissions.CALENDAR_PERMISSION);
                break;
            case 5:
                permissionItem.setName(R.string.location_name);
                permissionItem.setImg(R.drawable.ic_camera);
                // Location counts as granted only when both fine and coarse are granted
                boolean locationPermission = false;
                // For example, fine granted and coarse denied leaves the switch off, even though
                // tapping this row requests only the fine permission set below.
                if (permissionsUtil.checkPermissionWithOutRequest(PermissionsUtil.GPermissions.LOCATION_PERMISSION_FINE.getPerName())) {
                    if (permissionsUtil.checkPermissionWithOutRequest(PermissionsUtil.GPermissions.LOCATION_PERMISSION_COARSE.getPerName())) {
                        locationPermission = true;
                    }
                }
                permissionItem.setGranted(locationPermission);
                permissionItem.setPermissionEnumType(PermissionsUtil.GPermissions.LOCATION_PERMISSION_FINE);
                break;
        }

        if (permissionItem != null) {
            mList.add(permissionItem);
        }
    }

    /**
     * Holds one row: an icon resource id, a display label, whether the permission was granted when
     * the row was built, and the permission type the adapter requests when the row's switch is
     * tapped. It is an inner class so that setName(int) can resolve a string resource through the
     * activity's context.
     */
    public class PermissionItem {

        private int img;
        private String name;
        private boolean granted;
        private PermissionsUtil.GPermissions permissionEnumType;

        public PermissionsUtil.GPermissions getPermissionEnumType() {
            return permissionEnumType;
        }

        public void setPermissionEnumType(PermissionsUtil.GPermissions permissionEnumType) {
            this.permissionEnumType = permissionEnumType;
        }

        public int getImg() {
            return img;
        }

        public void setImg(int img) {
            this.img = img;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setName(int name) {
            this.name = mContext.getString(name);
        }

        public boolean isGranted() {
            return granted;
        }

        public void setGranted(boolean granted) {
            this.granted = granted;
        }
    }

    /**
     * Launches this screen from any context without extras, since onCreate rebuilds the list from
     * the live permission state.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, PermissionsPage.class);
        context.startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // 1 is the request code used by PermissionsAdapter
        if (requestCode == 1) {
            // Records the requested permission names before the adapter updates the tapped switch
            // from grantResults.
            GSUtilities.addPermissionAsChecked(mContext, permissions);
            mAdapter.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

}
