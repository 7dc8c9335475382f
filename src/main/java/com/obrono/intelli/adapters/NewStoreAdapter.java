/*
 * Lists store sections, each either an earn-free-space promo row or a plan row with a header and a
 * nested list of subscriptions. The section list comes from addDataSource. getItemViewType picks
 * the row type from each section's free-space flag, and onCreateViewHolder inflates the matching
 * layout. Purchase taps go to the purchase listener through each nested adapter, while taps on the
 * promo row reach the click listener through this adapter's onClick.
 */
package com.obrono.intelli.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obrono.gcloudbackup.R;
import com.obrono.intelli.entities.RecyclerViewClickListener;
import com.obrono.intelli.entities.StoreModel;
import com.obrono.intelli.listeners.PurchaseClickListner;

import java.util.ArrayList;

public class NewStoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    public static final int VIEW_TYPE_EARN_FREE_SPACE = 0;
    public static final int VIEW_TYPE_PLAN = 1;
    private Context mContext;
    /**
     * This stays null until addDataSource runs. getItemCount and getItemViewType dereference it,
     * so the data must be set before the list is laid out.
     */
    private ArrayList<StoreModel> storeList;
    private RecyclerViewClickListener mListener;
    private PurchaseClickListner mPurchaseListener;

    public NewStoreAdapter(Context context, RecyclerViewClickListener listener, PurchaseClickListner purchaseClickListner) {
        mContext = context;
        mListener = listener;
        mPurchaseListener = purchaseClickListner;
    }

    @Override
    public int getItemViewType(int position) {
        if (storeList.get(position).isFreeSpaceSubscribtion()) {
            return VIEW_TYPE_EARN_FREE_SPACE;
        }
        return VIEW_TYPE_PLAN;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_PLAN) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.new_store_fragment_rv_item, parent, false);
            return new ViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.new_earn_free_space_store_item, parent, false);
            return new EarnFreeSpaceViewHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() == VIEW_TYPE_EARN_FREE_SPACE) {
            // The earn-free-space row has nothing to bind
        } else {
            ((ViewHolder) holder).headerTitle.setText(storeList.get(position).getHeaderTitle());

            // A new nested adapter is created on each bind, so a recycled plan row always shows
            // the subscriptions of its current section.
            StoreSubscribtionAdapter adapter = new StoreSubscribtionAdapter(mContext, storeList.get(position).getSubscribtionsArrayList(), mPurchaseListener);
            ((ViewHolder) holder).itemRecyclerView.setAdapter(adapter);
        }

    }

    @Override
    public int getItemCount() {
        return storeList.size();
    }

    /**
     * Keeps the caller's list by reference and redraws all rows.
     */
    public void addDataSource(ArrayList<StoreModel> storeList) {
        this.storeList = storeList;
        notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        mListener.onItemClicked(v);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public RecyclerView itemRecyclerView;
        public TextView headerTitle;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            headerTitle = itemView.findViewById(R.id.headerTitle);
            itemRecyclerView = itemView.findViewById(R.id.itemRv);
            // The nested list's layout manager is set once per holder, because holders are reused
            // across binds.
            itemRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));

        }
    }

    public class EarnFreeSpaceViewHolder extends RecyclerView.ViewHolder {
        Button getSpaceButton;

        public EarnFreeSpaceViewHolder(@NonNull View itemView) {
            super(itemView);
            getSpaceButton = itemView.findViewById(R.id.button_invite_friends_send_invites);
            getSpaceButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button forwards its tap as a click on the whole row, so both reach
                    // NewStoreAdapter.onClick and then the listener with the row view, not the
                    // button.
                    itemView.performClick();
                }
            });

            itemView.setOnClickListener(NewStoreAdapter.this);

        }
    }


}
