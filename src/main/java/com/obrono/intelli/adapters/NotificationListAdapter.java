/*
 * Shows promotional offers, each with a title, a description, an image loaded through Glide and an
 * expiry line derived from the offer's expiry timestamp. Offers past expiry are dimmed and
 * labelled expired. Row taps report the view and its adapter position to the item listener.
 */
package com.obrono.intelli.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.obrono.gcloudbackup.R;
import com.obrono.intelli.entities.DynamicOffer;
import com.obrono.intelli.entities.RecyclerViewItemListner;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class NotificationListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    /**
     * This is the caller's list, used by reference, and its size is the row count.
     */
    private List<DynamicOffer> dynamicOfferArrayList;
    private RecyclerViewItemListner mListener;

    public NotificationListAdapter(Context context, List<DynamicOffer> dynamicOffersList, final RecyclerViewItemListner pListener) {
        mContext = context;
        dynamicOfferArrayList = dynamicOffersList;
        mListener = pListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.notification_fragment_rv_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // getExpiryDate is read as epoch milliseconds, since it goes straight into Date and is
        // compared with the current time in milliseconds.
        Date date1 = new Date(dynamicOfferArrayList.get(position).getExpiryDate());
        Date date2 = Calendar.getInstance().getTime();
        long diff = date1.getTime() - date2.getTime();
        // The remaining time is converted to whole hours, truncating toward zero: 90 minutes left
        // gives 1, and 30 minutes past expiry gives 0.
        long days =  TimeUnit.MILLISECONDS.toHours(diff);
        ((ViewHolder) holder).offerExpiryTextView.setText(mContext.getString(R.string.expires_text_notification)+" "+ days +" "+mContext.getString(R.string.expired_hours_notification));
        ((ViewHolder) holder).offerTitleTextView.setText(dynamicOfferArrayList.get(position).getOfferTitle().trim());
        ((ViewHolder) holder).offerDetailsTextView.setText(dynamicOfferArrayList.get(position).getOfferDescription().trim());
        Glide.with(mContext).load(dynamicOfferArrayList.get(position).getOfferImage()).into(((ViewHolder) holder).notificationImageView);

        // The clock is read again here. Once the current time passes the expiry, the hour text set
        // above is replaced by the expired label and the row is drawn at 30% opacity. The else
        // branch restores full opacity because holders are recycled.
        if (Calendar.getInstance().getTime().getTime() > dynamicOfferArrayList.get(position).getExpiryDate())
        {
            ((ViewHolder) holder).itemView.setAlpha(0.3f);
            ((ViewHolder) holder).offerExpiryTextView.setText(mContext.getString(R.string.expired_text_notification));
        }
        else {
            ((ViewHolder) holder).itemView.setAlpha(1.0f);
        }
    }

    @Override
    public int getItemCount() {
        return dynamicOfferArrayList.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView offerTitleTextView;
        public ImageView notificationImageView;
        public TextView offerExpiryTextView;
        public TextView offerDetailsTextView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            notificationImageView = itemView.findViewById(R.id.notificationImageView);
            offerTitleTextView = itemView.findViewById(R.id.offerTitleTextView);
            offerDetailsTextView = itemView.findViewById(R.id.offerDetailsTextView);
            offerExpiryTextView = itemView.findViewById(R.id.offerExpiryTextView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition gives the row's current position, which is NO_POSITION
                    // (-1) if the item was removed before the tap is handled.
                    mListener.onItemClicked(v, getAdapterPosition());
                }
            });
        }
    }

}
