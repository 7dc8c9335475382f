/*
 * Binds a list of resolved activities to rows that show each activity's label and icon. The list
 * is kept by reference, and its size sets the row count. Each row is built from the entry at its
 * position, with the label and icon loaded through the package manager.
 */
package com.obrono.Adapter;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrono.gcloudbackup.R;

import java.util.List;

public class ShareAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater inflater;
    private ActivityInfo oActivityInfo;
    private ResolveInfo oResolveInfo;
    private List<ResolveInfo> activityList;

    public ShareAdapter(Context context, List<ResolveInfo> ActivityList) {
        this.mContext = context;
        this.activityList = ActivityList;
        // The inflater comes from the context's system service once and is reused for every row.
        inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return activityList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // These fields are overwritten on every getView call, so they only hold the most recently
        // bound row's data.
        oResolveInfo = activityList.get(position);
        oActivityInfo = oResolveInfo.activityInfo;

        // A fresh row is inflated on each call and convertView is never reused, so no state
        // carries over from a recycled view.
        convertView = inflater.inflate(R.layout.tell_friend_row, parent, false);
        TextView txtAppName = (TextView) convertView
                .findViewById(R.id.tvApplicationName);
        txtAppName.setText(oResolveInfo.loadLabel(mContext.getPackageManager()));
        ImageView ivAppIcon = (ImageView) convertView
                .findViewById(R.id.ivApplicationDrawable);
        ivAppIcon.setImageDrawable(oResolveInfo.loadIcon(mContext.getPackageManager()));
        // getItem and getItemId give no per-row data, so the activity's class name in the tag is
        // what identifies the row's target.
        convertView.setTag(oActivityInfo.name);
        return convertView;
    }

}
