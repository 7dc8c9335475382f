package com.obrono.Adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrono.Entity.FileInfo;
import com.obrono.Utility.GSUtilities;
import com.obrono.gcloudbackup.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The rows of the backed-up apps in the delete screen (DeleteAppsFrag) and the restore tab's apps
 * (RestoreAppsFrag): icon, name and size of each app (keys in display order), checked when chosen
 * for deleting or restoring. An app that is no longer installed shows an install button instead of
 * its check box.
 */
public class AppsDataDeleteAdapter extends BaseAdapter {

    private final Context mContext;
    private final HashMap<String, ArrayList<String>> mApps;
    private final HashMap<String, Drawable> mAppsImages;
    private final Object[] mKeys;
    private final HashMap<String, FileInfo> mCheckedApps;
    private final HashMap<String, Boolean> mInstalledApps;
    private final HashMap<String, String> mUnInstalledApps;

    /** No apps (nothing was loaded). */
    public AppsDataDeleteAdapter() {
        this(null, null, null, null, null, null, null, null);
    }

    public AppsDataDeleteAdapter(Context context, HashMap<String, ArrayList<String>> apps, HashMap<String, Drawable> appsImages,
                                 Object[] keys, HashMap<String, FileInfo> checkedApps, HashMap<String, Boolean> installedApps,
                                 HashMap<String, String> unInstalledApps, HashMap<String, String> packagesExpiryLinks) {
        mContext = context;
        mApps = apps;
        mAppsImages = appsImages;
        mKeys = keys;
        mCheckedApps = checkedApps;
        mInstalledApps = installedApps;
        mUnInstalledApps = unInstalledApps;
    }

    @Override
    public int getCount() {
        return mKeys == null ? 0 : mKeys.length;
    }

    @Override
    public Object getItem(int position) {
        return mKeys[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(mContext).inflate(R.layout.delete_apps_row, parent, false);
        final String pkgName = mKeys[position].toString();
        ArrayList<String> app = mApps.get(pkgName);
        ((TextView) row.findViewById(R.id.tvSelectionName)).setText(app != null ? app.get(0) : pkgName);
        ((TextView) row.findViewById(R.id.tvSelectionSize)).setText(app != null && app.size() > 1 ? GSUtilities.formatSize(app.get(1)) : "");
        Drawable icon = mAppsImages != null ? mAppsImages.get(pkgName) : null;
        ((ImageView) row.findViewById(R.id.ivFileIcon)).setImageDrawable(icon);
        CheckBox checkBox = (CheckBox) row.findViewById(R.id.cbSelectionGeneric);
        Button install = (Button) row.findViewById(R.id.btnCheckApp);
        boolean notInstalled = mUnInstalledApps != null && mUnInstalledApps.containsKey(pkgName);
        install.setVisibility(notInstalled ? View.VISIBLE : View.GONE);
        install.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkgName)));
            }
        });
        checkBox.setEnabled(mInstalledApps != null && mInstalledApps.get(pkgName) != null);
        checkBox.setChecked(mCheckedApps != null && mCheckedApps.containsKey(pkgName));
        // The row's tap (the list's item click) toggles the check.
        checkBox.setClickable(false);
        checkBox.setFocusable(false);
        return row;
    }
}
