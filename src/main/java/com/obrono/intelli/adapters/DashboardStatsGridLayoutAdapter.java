/*
 * Shows a grid of file-category legend cells, each a colored square next to the category's label
 * text. The list of FileType values sets both the item count and each cell's content, and
 * refreshViews swaps that list and redraws every cell. The square's size depends on mOrientation,
 * which starts as portrait.
 */
package com.obrono.intelli.adapters;

import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obrono.gcloudbackup.R;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.utility.AppUtil;

import java.util.ArrayList;

public class DashboardStatsGridLayoutAdapter extends RecyclerView.Adapter<DashboardStatsGridLayoutAdapter.ViewHolder> {

	ArrayList<Enumeration.FileType> mDataSet;
	private Context mContext;
	private final LayoutInflater mInflater;
	/**
	 * Picks the marker size in onBindViewHolder: landscape uses the smaller _6sdp square, and any
	 * other value uses the _9sdp one.
	 */
	int mOrientation = Configuration.ORIENTATION_PORTRAIT;
	
	public DashboardStatsGridLayoutAdapter(Context context, ArrayList<Enumeration.FileType> lstData) 
	{
		mContext = context;
		mDataSet = lstData;
		mInflater = LayoutInflater.from(context);
	}
	
	public class ViewHolder extends RecyclerView.ViewHolder {
		public final View rectView;
		public final TextView data_type_name;
		  
	  		ViewHolder(View itemView) {
	  			super(itemView);
	  			rectView = itemView.findViewById(R.id.rectView);
	  			data_type_name = (TextView) itemView.findViewById(R.id.data_type_name);
	  		}
    }

	@Override
	public DashboardStatsGridLayoutAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View itemView = mInflater.inflate(R.layout.dashboard_stats_grid_item, parent, false);
        return new ViewHolder(itemView);
	}
	
	@Override
    public void onBindViewHolder(DashboardStatsGridLayoutAdapter.ViewHolder viewHolder, final int position) {
        // Each cell maps one FileType to its label string resource and, through
        // AppUtil.getCategoryColor, to a color resource id that is resolved here before it becomes
        // the square's background.
        Enumeration.FileType val = mDataSet.get(position);
        TextView textView = viewHolder.data_type_name;
        View rectView = viewHolder.rectView;
        textView.setText(mContext.getString(val.getResStringId()));
		rectView.setBackgroundColor(mContext.getResources().getColor(AppUtil.getCategoryColor(val)));

		ViewGroup.LayoutParams recetViewParams = rectView.getLayoutParams();
		int padding = mContext.getResources().getDimensionPixelSize(com.intuit.sdp.R.dimen._3sdp);
		// Padding and marker size are set on every bind, so a recycled cell does not keep sizes
		// from an earlier bind.
		viewHolder.itemView.setPadding(padding, padding, padding, padding);
		if(mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
			int sizeWidthHeight = mContext.getResources().getDimensionPixelSize(com.intuit.sdp.R.dimen._6sdp);
			recetViewParams.height = sizeWidthHeight;
			recetViewParams.width = sizeWidthHeight;
			rectView.setLayoutParams(recetViewParams);
		}
		else{
			int sizeWidthHeight = mContext.getResources().getDimensionPixelSize(com.intuit.sdp.R.dimen._9sdp);
			recetViewParams.height = sizeWidthHeight;
			recetViewParams.width = sizeWidthHeight;
			rectView.setLayoutParams(recetViewParams);
		}
	}
	
	@Override
	public int getItemCount() {
		return mDataSet.size();
	}
	
	/**
	 * Keeps the caller's list reference rather than copying it, then redraws all cells because no
	 * per-item change is reported.
	 */
	public void refreshViews(ArrayList<Enumeration.FileType> mapCategoryItems) {
		mDataSet = mapCategoryItems;
		notifyDataSetChanged();
	 }
}
