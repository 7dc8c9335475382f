/*
 * Binds the permission rows built by PermissionsPage to list item views, each with an icon, a
 * label and a switch. Tapping a switch asks the system for that row's single permission with
 * request code 1 and remembers the switch. When the hosting activity forwards the result, the
 * adapter records the permissions through GSUtilities and sets that switch from the first grant
 * result.
 */
package com.obrono.UI.Adapter;

import android.app.Activity;
import android.content.Context;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.obrono.UI.Activity.PermissionsPage;
import com.obrono.Utility.GSUtilities;
import com.obrono.Utility.PermissionsUtil;
import com.obrono.gcloudbackup.R;

import java.util.ArrayList;

public class PermissionsAdapter extends BaseAdapter implements ActivityCompat.OnRequestPermissionsResultCallback {


    /**
     * Must be an Activity, because the click handler casts it in order to request permissions.
     */
    private Context mContext;
    private ArrayList<PermissionsPage.PermissionItem> mList;
    private LayoutInflater layoutInflater;
    /**
     * Only the most recently tapped switch is kept, so a result is applied to whichever switch was
     * tapped last.
     */
    private Switch clickedSwitch;
    private PermissionsUtil permissionsUtil;

    public PermissionsAdapter(Context mContext, ArrayList<PermissionsPage.PermissionItem> mList, PermissionsUtil permissions) {
        this.mContext = mContext;
        this.mList = mList;
        layoutInflater = LayoutInflater.from(mContext);
        this.permissionsUtil = permissions;
    }

    @Override
    public int getCount() {
        return 6;
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = layoutInflater.inflate(R.layout.permission_list_item, parent, false);

        ImageView img = (ImageView) view.findViewById(R.id.img_perm);
        TextView name = (TextView) view.findViewById(R.id.txt_perm_name);
        Switch aSwitch = (Switch) view.findViewById(R.id.switch_perm);

        PermissionsPage.PermissionItem permissionItem = mList.get(position);

        img.setImageResource(permissionItem.getImg());
        name.setText(permissionItem.getName());
        aSwitch.setChecked(permissionItem.isGranted());
        // The checked state shown comes from the value captured when the row was built, not from a
        // fresh permission check.
        setLisenterOfSwitch(aSwitch, permissionItem);

        return view;
    }

    private void setLisenterOfSwitch(final Switch mSwitch, final PermissionsPage.PermissionItem permissionItem) {

        mSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ActivityCompat.requestPermissions((Activity) mContext, new String[]{permissionItem.getPermissionEnumType().getPerName()}, 1);
                clickedSwitch = mSwitch;
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        if (requestCode == 1) {
            GSUtilities.addPermissionAsChecked(mContext, permissions);
            if (clickedSwitch != null) {
                // A grant result of 0 means granted, so a denial or an empty result array turns
                // the switch off.
                clickedSwitch.setChecked(grantResults.length > 0 && grantResults[0] == 0);
            }
        }
    }
}
