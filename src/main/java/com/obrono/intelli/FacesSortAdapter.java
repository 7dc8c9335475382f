/*
 * Turns the face sort orders into a list of sort rows, one row per consecutive pair of enum
 * constants, built once in the constructor. Each row has a first state cell and, unless the pair
 * is a toggle, a second cell and a direction arrow. The cell whose order equals the adapter's
 * selectedState is tinted blue and all others are white. Clicks on either cell go through the
 * adapter's onClick to the SortClickListener. setSelectedState only stores the new order, so rows
 * change colour only when the caller makes the list rebind.
 */
package com.obrono.intelli;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.obrono.gcloudbackup.R;
import com.obrono.intelli.entities.FacesSortItem;
import com.obrono.intelli.entities.SortClickListener;
import com.obrono.intelli.enumerations.Enumeration;

import java.util.ArrayList;

import me.grantland.widget.AutofitTextView;

public class FacesSortAdapter extends RecyclerView.Adapter<FacesSortAdapter.ViewHolder>
        implements View.OnClickListener {

    /**
     * Replaced in the constructor by the generated list; getDataSet returns this same list object,
     * so callers share it with the adapter.
     */
    private ArrayList<FacesSortItem> mDataset = new ArrayList<>();
    private SortClickListener mEventsListener;
    private Context mContext;

    /**
     * Compared by equality against every row's state list on each bind; rows holding neither order
     * of their pair get no highlight.
     */
    private Enumeration.FaceSortOrder selectedState = Enumeration.FaceSortOrder.CountDescending;

    public FacesSortAdapter(SortClickListener listener, Context context) {
        mContext = context;
        mEventsListener = listener;

        mDataset = generateTypesList();
    }

    public ArrayList<FacesSortItem> getDataSet() {
        return mDataset;
    }

    /**
     * Does not call any notify method, so bound rows keep their old highlight until the caller
     * refreshes the adapter.
     */
    public void setSelectedState(Enumeration.FaceSortOrder state) {
        selectedState = state;
    }

    @Override
    public void onClick(View view) {
        // Only the clicked cell view is passed on, with no position or state, so the listener must
        // work out the row and cell from the view.
        mEventsListener.onSortItemClick(view);
    }

    @Override
    public FacesSortAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemLayoutView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.sort_types_item, parent, false);
        FacesSortAdapter.ViewHolder vh = new FacesSortAdapter.ViewHolder(itemLayoutView);

        return vh;
    }

    @Override
    public void onBindViewHolder(FacesSortAdapter.ViewHolder holder, int position) {
        FacesSortItem item = mDataset.get(position);

        // The label comes from the item's own selected state, which is kept apart from the
        // adapter-wide selectedState used for highlighting.
        holder.mItemName.setText(
                mContext.getString(item.getSelectedState().getmResourceText()));
        holder.mItemIcon1.setImageResource(item.getStateList().get(0).getmResourceImage());

        if (item.getIsToggle()) {
            // INVISIBLE keeps the second cell's space in the layout, unlike the arrow set to GONE,
            // and making it unclickable stops a hidden cell from reaching the listener.
            holder.secondStateView.setVisibility(View.INVISIBLE);
            holder.secondStateView.setClickable(false);
            holder.arrowView.setVisibility(View.GONE);

            // For a toggle row either order of the pair highlights the single visible cell.
            if (item.getStateList().contains(selectedState)) {
                holder.firstStateView.
                        setBackgroundColor(mContext.getResources().getColor(R.color.md_blue_100));
            } else {
                holder.firstStateView.
                        setBackgroundColor(mContext.getResources().getColor(R.color.white));
            }
        } else {
            // Visibility and clickability are set again here because a recycled holder may have
            // been hidden by a toggle row before.
            holder.arrowView.setVisibility(View.VISIBLE);
            holder.secondStateView.setVisibility(View.VISIBLE);
            holder.secondStateView.setClickable(true);
            // get(1) is safe because generateTypesList gives every item exactly two states.
            holder.mItemIcon2.setImageResource(item.getStateList().get(1).getmResourceImage());

            if (item.getStateList().contains(selectedState)) {
                // The index picks the cell: for a pair [A, B] with B selected, indexOf gives 1, so
                // the second cell turns blue and the first white.
                if (item.getStateList().indexOf(selectedState) == 0) {
                    holder.firstStateView.
                            setBackgroundColor(mContext.getResources().getColor(R.color.md_blue_100));
                    holder.secondStateView.
                            setBackgroundColor(mContext.getResources().getColor(R.color.white));
                } else {
                    holder.firstStateView.
                            setBackgroundColor(mContext.getResources().getColor(R.color.white));
                    holder.secondStateView.
                            setBackgroundColor(mContext.getResources().getColor(R.color.md_blue_100));
                }
            } else {
                // Both cells are reset to white so a recycled holder does not keep the highlight
                // of the row it showed before.
                holder.firstStateView.
                        setBackgroundColor(mContext.getResources().getColor(R.color.white));
                holder.secondStateView.
                        setBackgroundColor(mContext.getResources().getColor(R.color.white));
            }
        }
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    /**
     * Looks up the row views once per holder; both state cells report clicks to the enclosing
     * adapter.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        AutofitTextView mItemName;
        ImageView mItemIcon1, mItemIcon2;
        View firstStateView, secondStateView, arrowView;

        public ViewHolder(View itemLayoutView) {
            super(itemLayoutView);

            mItemName = itemLayoutView.findViewById(R.id.sort_type_text);
            mItemIcon1 = itemLayoutView.findViewById(R.id.sort_type_icon_1);
            mItemIcon2 = itemLayoutView.findViewById(R.id.sort_type_icon_2);
            secondStateView = itemLayoutView.findViewById(R.id.item_state_2_view);
            firstStateView = itemLayoutView.findViewById(R.id.item_state_1_view);
            firstStateView.setOnClickListener(FacesSortAdapter.this);
            secondStateView.setOnClickListener(FacesSortAdapter.this);

            arrowView = itemLayoutView.findViewById(R.id.sort_direction_icon_1);
        }
    }

    /**
     * Walks the enum constants in declaration order two at a time: constants 0 and 1 make the
     * first item, 2 and 3 the second, and so on. An odd constant count would make values()[i + 1]
     * throw, so the enum must hold pairs. The toggle flag is read from the first constant of each
     * pair only.
     */
    private ArrayList<FacesSortItem> generateTypesList() {
        ArrayList<FacesSortItem> items = new ArrayList<>();

        // Sort orders come in consecutive pairs; each pair forms one item
        for (int i = 0; i < Enumeration.FaceSortOrder.values().length; i = i + 2) {
            FacesSortItem item = new FacesSortItem();
            item.addItemState(Enumeration.FaceSortOrder.values()[i]);
            item.addItemState(Enumeration.FaceSortOrder.values()[i + 1]);
            item.setIsToggle(Enumeration.FaceSortOrder.values()[i].IsToggle());

            items.add(item);
        }

        return items;
    }
}
