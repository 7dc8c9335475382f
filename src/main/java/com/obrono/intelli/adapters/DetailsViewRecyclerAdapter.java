/*
 * Shows a list of name/value detail rows, putting each row's value into one of three text views
 * chosen by comparing the row name with localized strings. refreshDataSet swaps in the caller's
 * list and redraws every row, and binding reads from that list by position.
 */
package com.obrono.intelli.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obrono.gcloudbackup.R;
import com.obrono.intelli.entities.DetailsItemModel;

import java.util.ArrayList;

public class DetailsViewRecyclerAdapter extends RecyclerView.Adapter<DetailsViewRecyclerAdapter.ViewHolder> {


    private Context mContext;
    /**
     * After refreshDataSet this holds the caller's list by reference, not a copy.
     */
    private ArrayList<DetailsItemModel> mDataset = new ArrayList<>();


    public DetailsViewRecyclerAdapter(Context context) {
        mContext = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.details_view_item, parent, false);
        return new ViewHolder(view);
    }

    /**
     * When a different list is passed, the previous list object is emptied first. That object is
     * the one handed in by the earlier call, so a caller still holding it sees it cleared. Passing
     * the same list skips the clear and only redraws.
     */
    public void refreshDataSet(ArrayList<DetailsItemModel> arrayList) {
        if (mDataset != arrayList) {
            mDataset.clear();
        }
        mDataset = arrayList;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        DetailsItemModel model = mDataset.get(position);
        // All three value views are hidden first because holders are reused, and a row bound
        // earlier may have left another one visible.
        holder.mItemDesc.setVisibility(View.GONE);
        holder.mItemDescNormalTV.setVisibility(View.GONE);
        holder.mItemDescNormalMultiLine.setVisibility(View.GONE);

        holder.mItemName.setText(model.getItemName());
        // A name equal to the details_name string uses the single-line view, a name equal to
        // details_path uses the multi-line view, and any other name uses the general value view.
        if (model.getItemName().equals(mContext.getString(R.string.details_name))) {
            holder.mItemDescNormalTV.setVisibility(View.VISIBLE);
            holder.mItemDescNormalTV.setText(model.getItemValue());
        } else if (model.getItemName().equals(mContext.getString(R.string.details_path))) {
            holder.mItemDescNormalMultiLine.setVisibility(View.VISIBLE);
            holder.mItemDescNormalMultiLine.setText(model.getItemValue());

        } else {
            holder.mItemDesc.setVisibility(View.VISIBLE);
            holder.mItemDesc.setText(model.getItemValue());
        }

    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView mItemName;
        TextView mItemDesc;
        TextView mItemDescNormalTV;
        TextView mItemDescNormalMultiLine;

        public ViewHolder(View itemView) {
            super(itemView);
            mItemName = itemView.findViewById(R.id.details_name);
            mItemDesc = itemView.findViewById(R.id.details_value);
            mItemDescNormalTV = itemView.findViewById(R.id.tv_details_value);
            mItemDescNormalMultiLine = itemView.findViewById(R.id.tv_details_value_multiline);
        }
    }
}
