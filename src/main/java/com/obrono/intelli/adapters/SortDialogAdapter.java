/*
 * Lists the sort options as rows of two, each row holding two consecutive SortType constants, and
 * tints the icon of whichever constant is currently selected. The constructor groups
 * SortType.values() into SortItem pairs. onBindViewHolder compares each pair with selectedState to
 * pick the accent or inactive tint. A tap on either state view of a row goes through the adapter's
 * onClick to the SortClickListener, which receives only the tapped View. setSelectedState only
 * stores the value, so the new tint appears after the rows are rebound; resetFilter does that
 * rebind itself.
 */
package com.obrono.intelli.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.RecyclerView;

import com.obrono.gcloudbackup.R;
import com.obrono.intelli.entities.SortClickListener;
import com.obrono.intelli.entities.SortItem;
import com.obrono.intelli.enumerations.Enumeration.SortType;

import java.util.ArrayList;

import me.grantland.widget.AutofitTextView;

public class SortDialogAdapter extends RecyclerView.Adapter<SortDialogAdapter.ViewHolder> implements View.OnClickListener {
    private ArrayList<SortItem> mDataset = new ArrayList<>();
    private SortClickListener mEventsListener;
    /**
     * Rows tint both icons inactive when this value is in none of the pairs.
     */
    private SortType selectedState = SortType.DateModifiedAscending;
    private Context mContext;



    public class ViewHolder extends RecyclerView.ViewHolder {
        AutofitTextView mItemName;
        ImageView mItemIcon1;
        ImageView mItemIcon2;
        View firstStateView;
        View secondStateView;

        public ViewHolder(View itemView) {
            super(itemView);
            mItemName = (AutofitTextView) itemView.findViewById(R.id.sort_type_text);
            mItemIcon1 = (ImageView) itemView.findViewById(R.id.sort_type_icon_1);
            mItemIcon2 = (ImageView) itemView.findViewById(R.id.sort_type_icon_2);
            firstStateView = itemView.findViewById(R.id.item_state_1_view);
            secondStateView = itemView.findViewById(R.id.item_state_2_view);

            // Both halves of a row share one listener, so the receiver can tell them apart only
            // from the View it is given.
            firstStateView.setOnClickListener(SortDialogAdapter.this);
            secondStateView.setOnClickListener(SortDialogAdapter.this);
        }
    }

    public SortDialogAdapter(SortClickListener eventsListener, Context context) {
        mContext = context;
        mEventsListener = eventsListener;
        mDataset = generateTypesList();
    }

    /**
     * Pairs constants at indices (0,1), (2,3) and so on, so 6 constants give 3 rows. An odd count
     * would make values()[i+1] throw ArrayIndexOutOfBoundsException on the last step.
     */
    private ArrayList<SortItem> generateTypesList(){
        ArrayList<SortItem> arrayList = new ArrayList<>();
        for (int i = 0; i < SortType.values().length; i+=2){
            SortItem item = new SortItem();
            item.addItemState(SortType.values()[i]);
            item.addItemState(SortType.values()[i+1]);
            arrayList.add(item);
        }
        return arrayList;
    }

    public ArrayList<SortItem> getDataSet() {
        return mDataset;
    }

    /**
     * No notify happens here, so visible rows keep their old tints until the caller refreshes the
     * adapter.
     */
    public void setSelectedState(SortType selectedState) {
        this.selectedState = selectedState;
    }

    // When an item is clicked
    @Override
    public void onClick(View view) {
        mEventsListener.onSortItemClick(view);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.new_sort_types_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        SortItem item = mDataset.get(position);
        // The label comes from the row's own selected state, not from the adapter's selectedState.
        holder.mItemName.setText(mContext.getString(item.getSelectedState().getmResourceText()));
        holder.mItemIcon1.setImageResource(item.getStateList().get(0).getmResourceImage());
        holder.mItemIcon2.setImageResource(item.getStateList().get(1).getmResourceImage());

        ColorStateList activeColorStateList = AppCompatResources.getColorStateList(mContext, R.color.colorAccent);
        ColorStateList inactiveColorStateList = AppCompatResources.getColorStateList(mContext, R.color.not_active_filter);
        // Index 0 tints icon 1 with the accent and index 1 tints icon 2; a row without the
        // selection gets both inactive. Both icons are set on every branch, so a recycled holder
        // never keeps a previous row's tint.
        if (item.getStateList().contains(selectedState)){
            if (item.getStateList().indexOf(selectedState) == 0){
                holder.mItemIcon1.setImageTintList(activeColorStateList);
                holder.mItemIcon2.setImageTintList(inactiveColorStateList);

            } else {
                holder.mItemIcon2.setImageTintList(activeColorStateList);
                holder.mItemIcon1.setImageTintList(inactiveColorStateList);
            }
        } else {
            holder.mItemIcon2.setImageTintList(inactiveColorStateList);
            holder.mItemIcon1.setImageTintList(inactiveColorStateList);
        }
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    /**
     * The first state of the first row is SortType.values()[0]. The full notify retints every row
     * and the chosen type is returned so the caller can apply it.
     */
    public SortType resetFilter() {
        SortType resetType = mDataset.get(0).getStateList().get(0);
        setSelectedState(resetType);
        notifyDataSetChanged();
        return resetType;
    }
}
