/*
 * Binds a list of apps to rows that show an icon, a label, a size and a checkbox. Each app is a
 * String array with the package name at index 0 and the label at index 1. Icons, sizes and checked
 * state are looked up by package name in three maps the caller supplies, so the next getView call
 * shows whatever those maps hold.
 */
package com.obrono.Adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrono.Utility.GSUtilities;
import com.obrono.gcloudbackup.R;

import java.util.ArrayList;
import java.util.HashMap;

public class AppSelectionAdapter extends BaseAdapter {
    ViewHolder holder;
    String pkName;

    private ArrayList<String[]> AppInfo;
    private Activity mContext;

    private int count;

    private HashMap<String, Long> hmAppSize;

    private HashMap<String, Drawable> appImg;

    private HashMap<String, String> hmCheckTemp;

    public AppSelectionAdapter(Activity context, ArrayList<String[]> data, HashMap<String, Drawable> appImg,
                               HashMap<String, Long> appSize, HashMap<String, String> hmCheckTemp) {

        mContext = context;
        AppInfo = data;
        hmAppSize = appSize;
        this.appImg = appImg;
        this.hmCheckTemp = hmCheckTemp;
        // The row count is fixed here from the list size, so items added to the list later are not
        // counted.
        count = data.size();
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        View rowView = convertView;
        if (rowView == null) {
            rowView = mContext.getLayoutInflater().inflate(
                    R.layout.data_selection_row2, null);
            holder = new ViewHolder();
            holder.image = (ImageView) rowView.findViewById(R.id.ivFileIcon);
            holder.AppName = (TextView) rowView.findViewById(R.id.tvAppName);

            holder.size = (TextView) rowView
                    .findViewById(R.id.tvSelectionSize);
            holder.Check = (CheckBox) rowView
                    .findViewById(R.id.cbSelectionGeneric);
            rowView.setTag(holder);
        }

        // Whether the row was just inflated or recycled, the holder is read back from the row tag,
        // so both paths bind the same way.
        holder = (ViewHolder) rowView.getTag();
        pkName = "";

        // Positions at or past the stored count leave the row as it was.
        if (pos < count) {
            pkName = AppInfo.get(pos)[0];
            holder.image.setImageDrawable(appImg.get(pkName));
            holder.AppName.setText(AppInfo.get(pos)[1]);
            // A package with no size entry shows the calculating text. Once a size is put into the
            // map, the row shows the size label followed by sFormatSize of that value.
            if (hmAppSize.get(pkName) != null) {
                String size = GSUtilities.sFormatSize(hmAppSize.get(pkName).longValue());
                holder.size.setText(mContext.getString(R.string.size) + size);
            } else
                holder.size.setText(mContext
                        .getString(R.string.dataSelection_Calculating));

            // Only the presence of a key marks the box checked; the stored string is never read.
            if (hmCheckTemp.get(pkName) != null) {
                holder.Check.setChecked(true);

            } else
                holder.Check.setChecked(false);
        }

        return rowView;
    }

    class ViewHolder {
        ImageView image;
        TextView AppName, PackageName;

        TextView size;

        CheckBox Check;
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
    public int getCount() {
        return count;
    }

}
