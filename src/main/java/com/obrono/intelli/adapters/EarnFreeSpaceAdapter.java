/*
 * Lists bonus-space rewards as rows with an icon, a description and the reward size in megabytes,
 * greying out the ones already earned. The constructor sorts the given rewards into enum
 * declaration order. The earned map, keyed by enum constant name, decides each row's look and can
 * be replaced through refreshItem. Row clicks go to the adapter itself and on to the listener with
 * only the clicked view, so a receiver maps it to a position and reads the reward with getItem.
 */
package com.obrono.intelli.adapters;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obrono.gcloudbackup.R;
import com.obrono.intelli.constants.AppConstants;
import com.obrono.intelli.entities.RecyclerViewClickListener;
import com.obrono.intelli.enumerations.Enumeration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class EarnFreeSpaceAdapter extends RecyclerView.Adapter<EarnFreeSpaceAdapter.ViewHolder> implements View.OnClickListener {


    private Context mContext;
    private RecyclerViewClickListener mListener;
    private ArrayList<Enumeration.BonusSpaceType> mDataset = new ArrayList<>();
    /**
     * Only its keys are read here: a key equal to a reward's name() marks that reward as earned.
     */
    private HashMap<String, Integer> EarnedBonusSpace;


    public EarnFreeSpaceAdapter(Context context, RecyclerViewClickListener listener, ArrayList<Enumeration.BonusSpaceType> arrayList, HashMap<String, Integer> earnedBonusSpace) {
        mListener = listener;
        mContext = context;
        mDataset = arrayList;
        EarnedBonusSpace = earnedBonusSpace;
        // The sort works on the caller's list in place, since mDataset is that same object.
        Collections.sort(mDataset, new CustomComparator());
    }

    public class CustomComparator implements Comparator<Enumeration.BonusSpaceType> {
        @Override
        public int compare(Enumeration.BonusSpaceType lhs, Enumeration.BonusSpaceType rhs) {
            // Orders by ordinal, which is declaration order in BonusSpaceType, and returns 0 only
            // for the same constant.
            if (lhs.ordinal() > rhs.ordinal()) {
                return 1;
            } else if (lhs.ordinal() < rhs.ordinal()) {
                return -1;
            }
            return 0;
        }
    }

    @Override
    public void onClick(View v) {
        mListener.onItemClicked(v);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.earn_free_space_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Enumeration.BonusSpaceType item = mDataset.get(position);
        holder.mItemIcon.setImageResource(item.getmIconResID());

        SpannableStringBuilder ssb = new SpannableStringBuilder();
        // The size text is the reward size divided by the one-megabyte constant, followed by "
        // MB", and it is appended right after the description string.
        SpannableString ss3 = new SpannableString(item.getRewardSize() / AppConstants._1_MB_In_Bytes + " MB");
        ssb.append(mContext.getString(item.getmDescResID()));
        ssb.append(ss3);
        holder.mItemDesc.setText(ssb, TextView.BufferType.SPANNABLE);
        // The listener is set again on every bind, and the same adapter instance handles the
        // clicks of all rows.
        holder.mView.setOnClickListener(this);
        // Both branches set the text color and alpha, so a recycled row never keeps the earned
        // look of an earlier item. Earned rows get grey text at 35% opacity, and the others get
        // full opacity.
        if (EarnedBonusSpace.containsKey(item.name())) {
            holder.mItemDesc.setTextColor(mContext.getResources().getColor(R.color.grey));
            holder.mView.setAlpha(0.35f);
        } else {
            holder.mItemDesc.setTextColor(mContext.getResources().getColor(R.color.color_text_space));
            holder.mView.setAlpha(1.0f);
        }
        // The separator is hidden only under the last row: with 4 rewards, position 3 has none.
        if (position == mDataset.size() - 1) {
            holder.mSeparator.setVisibility(View.GONE);
        } else {
            holder.mSeparator.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public View mView;
        public TextView mItemDesc;
        public ImageView mItemIcon;
        public View mItemBackground;
        public View mSeparator;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mItemDesc = (TextView) view.findViewById(R.id.tv_earn_free_space_item_desc);
            mItemIcon = (ImageView) view.findViewById(R.id.iv_earn_free_space_item_icon);
            mItemBackground = (View) view.findViewById(R.id.rv_earn_free_space_item_background);
            mSeparator = (View) view.findViewById(R.id.v_earn_free_space_separator);
        }
    }

    public Enumeration.BonusSpaceType getItem(int position) {
        return mDataset.get(position);
    }

    public void refreshItem(HashMap<String, Integer> earnedBonusSpace) {
        EarnedBonusSpace = earnedBonusSpace;
        notifyDataSetChanged();
    }
}
