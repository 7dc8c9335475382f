package com.obrono.gcloudbackup;

import androidx.fragment.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obrono.UI.Dialog.MaterialDialog;
import com.obrono.timeline.IntentUtils;
import com.rey.material.app.Dialog;

public class AboutDialog extends MaterialDialog implements AdapterView.OnItemClickListener,MaterialDialog.MaterialDialogBuildDone
{
    public static AboutDialog newInstance(FragmentActivity activity)
    {

        return new AboutDialog(activity);
    }

    /**
     * Parallel to summary: index i of each array describes the same row, so both must keep the
     * same length and order.
     */
    private int[] titleResId  ;
    private String[] summary  ;
    private String sSupportEmail;

    public AboutDialog(FragmentActivity activity) {
        super(activity);
    }


    @Override
    public AboutDialog build() {

        setTitle(R.string.setting_DistributorInformation);
        // Passing this makes onMaterialDialogBuildDone run once the layout exists, and that is
        // where the arrays and the list get filled.
        setCustomView(R.layout.ly_preference_sub_layout, this);
        super.build();
        return this;
    }


    @Override
    public void onMaterialDialogBuildDone(Dialog dialog)
    {
        ListView listView = (ListView) findViewById(R.id.listView);
        TextView txtTitle = (TextView)findViewById(R.id.txtTitle);
        // The shared layout has its own heading, which is hidden here because the dialog title
        // already shows it.
        txtTitle.setVisibility(View.GONE);
        sSupportEmail = "support@backup.example";
        String sBuildNum = "6.3.3.800";
        String sCopyRight = String.format(mContext.getString(R.string.setting_CopyRightsSummery), "2018");
        summary = new String[]{sSupportEmail , sBuildNum , sCopyRight};
        titleResId = new int[]{R.string.setting_SupportEmailTitle , R.string.setting_BuildNumberTitle , R.string.setting_CopyRightsTitle};
        listView.setAdapter(new MyAdapter());
        listView.setOnItemClickListener(this);
    }

    private class MyAdapter extends BaseAdapter {

        @Override
        public int getCount()
        {return titleResId.length;}

        @Override
        public Integer getItem(int position)
        {return position;}

        @Override
        public long getItemId(int position)
        {return position;}

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Each row is inflated fresh without reusing convertView, which costs little with only
            // three rows.
            View view = LayoutInflater.from(mContext).inflate(R.layout.preference_simple_item_view, parent, false);
            TextView txtTilte  = (TextView) view.findViewById(android.R.id.title);
            TextView txtSummay = (TextView) view.findViewById(android.R.id.summary);
            txtTilte.setText(titleResId[position]);
            txtSummay.setText(summary[position]);
            return view;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Branches on the row's title resource rather than its position, so reordering the arrays
        // keeps the action on the right row. Every other row does nothing when tapped.
        switch (titleResId[position])
        {
            case R.string.setting_SupportEmailTitle: {
                IntentUtils.copyText(mContext,sSupportEmail);
                break;
            }

            default:
                break;
        }
    }
}
