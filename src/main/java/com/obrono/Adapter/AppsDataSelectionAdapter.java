/*
 * Backs a list of apps offered for backup selection. Each entry of the data list is a String array
 * with the package name at index 0 and the display name at index 1. Icons come from
 * AppsIconsLoader, sizes from a map of package name to byte count, and the check state from
 * whether hmCheckTemp holds a value for the package name. Rows reuse their views through a
 * ViewHolder stored as the row's tag.
 */
package com.obrono.Adapter;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrono.Entity.AppsIconsLoader;
import com.obrono.Utility.GSUtilities;
import com.obrono.gcloudbackup.R;
import com.rey.material.widget.CheckBox;

import java.util.ArrayList;
import java.util.HashMap;

public class AppsDataSelectionAdapter extends BaseAdapter {

    private Activity mContext;
    private LayoutInflater inflater;
    private String pkName;
    private ArrayList<String[]> AppInfo;
    private PackageManager PM;
    /**
     * The list size captured at construction. getCount and the bound check in getView both use it,
     * so entries added to the list later fall outside the count.
     */
    private int count;
    private HashMap<String, Drawable> appImg;
    private HashMap<String, Long> hmAppSize;
    private HashMap<String, String> hmCheckTemp;

    public AppsDataSelectionAdapter(Activity context, ArrayList<String[]> data, HashMap<String, Drawable> appImg, final HashMap<String, Long> appSize, HashMap<String, String> hmCheckTemp) {

        super();
        mContext = context;
        inflater = LayoutInflater.from(mContext);
        AppInfo = data;
        this.hmAppSize = appSize;
        this.appImg = appImg;
        this.hmCheckTemp = hmCheckTemp;
        count = AppInfo.size();
        PM = mContext.getPackageManager();
    }

    @Override
    public int getCount() {
        return count;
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
    public View getView(int pos, View convertView, ViewGroup parent) {

        View rowView = convertView;

        final ViewHolder holder;
        if (rowView == null) {
            rowView = inflater.inflate(R.layout.data_selection_apps_row, parent, false);
            holder = new ViewHolder();

            holder.image = (ImageView) rowView.findViewById(R.id.ivFileIcon);
            holder.AppName = (TextView) rowView.findViewById(R.id.tvAppName);
            holder.size = (TextView) rowView.findViewById(R.id.tvSelectionSize);
            holder.Check = (CheckBox) rowView.findViewById(R.id.cbSelectionGeneric);
            // The checkbox ignores taps so that the row itself receives them. Its state is set
            // only from hmCheckTemp in getView.
            holder.Check.setClickable(false);

            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) rowView.getTag();
        }

        if (pos < count) {

            pkName = AppInfo.get(pos)[0];
            AppsIconsLoader.getInastance(PM).displayImage(holder.image, pkName);
            holder.AppName
                    .setText(AppInfo.get(pos)[1]);

            // A package with no size entry shows a size of zero.
            if (hmAppSize.get(pkName) != null) {
                String size = GSUtilities.formatSize(hmAppSize.get(pkName));
                holder.size.setText(mContext.getString(R.string.size) + size);
            } else {
                String size = GSUtilities.formatSize(0.0);
                holder.size.setText(mContext.getString(R.string.size) + size);
            }

            // Set on every bind, whether checked or not, so a reused row never keeps the previous
            // app's check state.
            if (hmCheckTemp.get(pkName) != null)
                holder.Check.setCheckedImmediately(true);
            else
                holder.Check.setCheckedImmediately(false);
        }
        return rowView;
    }

    private class ViewHolder {
        ImageView image;
        TextView AppName;
        TextView size;
        CheckBox Check;
    }
}
