/*
 * Shows a list of subscription plans and turns a buy tap into a purchase callback. The adapter
 * binds each plan model to a row, choosing which single price to show. Tapping a row's buy button
 * opens a dialog that offers monthly, yearly or one-time options, depending on which prices the
 * plan has. Either dialog button closes the dialog and passes the pressed button and the plan to
 * the PurchaseClickListner given to the constructor.
 */
package com.obrono.intelli.adapters;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obrono.gcloudbackup.R;
import com.obrono.intelli.listeners.PurchaseClickListner;
import com.obrono.intelli.utility.SubscribtionModel;

import java.util.ArrayList;

/**
 * Row views come only from onCreateViewHolder, so onBindViewHolder can cast every holder to the
 * inner ViewHolder.
 */
public class StoreSubscribtionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {



    /**
     * Used to load the month/year suffix strings and as the owner of the frequency dialog, so it
     * must be able to host a Dialog.
     */
    private Context mContext;
    /**
     * Backing list, held by reference; getItemCount and every bind and click read it live at the
     * current position.
     */
    private ArrayList<SubscribtionModel> mSubscribtionArrayList;
    /**
     * Called from the dialog's buttons with the pressed button view, which is how the receiver can
     * tell the monthly choice from the yearly one.
     */
    PurchaseClickListner mPurchaseListener;

    public StoreSubscribtionAdapter(Context context, ArrayList<SubscribtionModel> list, PurchaseClickListner purchaseListener) {
        this.mContext = context;
        this.mSubscribtionArrayList = list;
        this.mPurchaseListener = purchaseListener;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.subscribtion_plan_store_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // A resource id of 0 means the plan has no icon, so the image is hidden instead of being
        // set to an empty resource.
        if (mSubscribtionArrayList.get(position).getIconResId() == 0) {
            ((ViewHolder) holder).mImageSubscribtionIcon.setVisibility(View.GONE);
        } else {
            ((ViewHolder) holder).mImageSubscribtionIcon.setVisibility(View.VISIBLE);
            ((ViewHolder) holder).mImageSubscribtionIcon.setImageResource(mSubscribtionArrayList.get(position).getIconResId());
        }
        ((ViewHolder) holder).subscribtionPlanHeaderTitle.setText(mSubscribtionArrayList.get(position).getSubscribtionTitle());
        ((ViewHolder) holder).tvExpandeCollapse.setText(mSubscribtionArrayList.get(position).getDetailsOfSubscibtion());
        // Price precedence is monthly, then one-time, then yearly; a string counts only when it is
        // neither null nor empty. For example, a plan with monthly "1.99" and yearly "19.99" shows
        // "1.99" with the month suffix, and yearly appears only when the other two are missing.
        if (mSubscribtionArrayList.get(position).getMounthlyPrice() != null && !mSubscribtionArrayList.get(position).getMounthlyPrice().isEmpty())  {
            String mounthlyPrice = mSubscribtionArrayList.get(position).getMounthlyPrice();
            ((ViewHolder) holder).mPlanPriceTV.setText(mounthlyPrice);
            ((ViewHolder) holder).mPlanSubTypeTV.setText(mContext.getString(R.string.store_month_short));
        } else if (mSubscribtionArrayList.get(position).getSubscribtionCostOnePrice() != null && !mSubscribtionArrayList.get(position).getSubscribtionCostOnePrice().isEmpty()) {
            ((ViewHolder) holder).mPlanPriceTV.setText(mSubscribtionArrayList.get(position).getSubscribtionCostOnePrice());
            ((ViewHolder) holder).mPlanSubTypeTV.setVisibility(View.GONE);
        } else if (mSubscribtionArrayList.get(position).getYearlyPrice() != null && !mSubscribtionArrayList.get(position).getYearlyPrice().isEmpty()){
            String yearlyPrice = mSubscribtionArrayList.get(position).getYearlyPrice();
            ((ViewHolder) holder).mPlanPriceTV.setText(yearlyPrice);
            ((ViewHolder) holder).mPlanSubTypeTV.setText(mContext.getString(R.string.store_year_short));
        }
    }

    @Override
    public int getItemCount() {
        return mSubscribtionArrayList.size();
    }

    /**
     * Inner (non-static) holder, so its click handlers read the adapter's context, list and
     * listener.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView mImageSubscribtionIcon;
        public TextView subscribtionPlanHeaderTitle;
        public TextView mPlanPriceTV;
        public TextView mPlanSubTypeTV;
        public TextView tvExpandeCollapse;
        public Button buyButton;

        public ViewHolder(View v) {
            super(v);

            mImageSubscribtionIcon = (ImageView) v.findViewById(R.id.subscribtion_plan_icon);
            subscribtionPlanHeaderTitle = (TextView) v.findViewById(R.id.subscribtion_plan_header_title);
            mPlanPriceTV = (TextView) v.findViewById(R.id.rv_store_plan_price_tv);
            mPlanSubTypeTV = (TextView) v.findViewById(R.id.rv_store_plan_sub_type_tv);
            tvExpandeCollapse = (TextView) v.findViewById(R.id.tv_more_features);
            buyButton =(Button) v.findViewById(R.id.buyButton);

            // The dialog is built on each tap, and the model is looked up through
            // getAdapterPosition at click time, not captured at bind time.
            buyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Dialog subscribtionFrequencyDialog = new Dialog(mContext);
                    subscribtionFrequencyDialog.setContentView(R.layout.store_subscribtion_frequecy_dialog_layout);
                    final TextView monthlyPriceTV = subscribtionFrequencyDialog.findViewById(R.id.monthlyPrice);
                    final TextView yearlyPriceTV = subscribtionFrequencyDialog.findViewById(R.id.yearlyPrice);
                    final Button monthlyBtn = subscribtionFrequencyDialog.findViewById(R.id.monthlyBtn);
                    final Button yearlyBtn = subscribtionFrequencyDialog.findViewById(R.id.yearlyBtn);
                    final TextView discountTV = subscribtionFrequencyDialog.findViewById(R.id.disccountTextView);
                    // With both monthly and yearly prices present, both options and the discount
                    // text are shown.
                    if (mSubscribtionArrayList.get(getAdapterPosition()).getMounthlyPrice()!= null && !mSubscribtionArrayList.get(getAdapterPosition()).getMounthlyPrice().isEmpty() && mSubscribtionArrayList.get(getAdapterPosition()).getYearlyPrice()!= null && !mSubscribtionArrayList.get(getAdapterPosition()).getYearlyPrice().isEmpty()) {
                        String monthlyPrice = mSubscribtionArrayList.get(getAdapterPosition()).getMounthlyPrice();
                        String yearlyPrice = mSubscribtionArrayList.get(getAdapterPosition()).getYearlyPrice();
                        monthlyPriceTV.setText(monthlyPrice);
                        yearlyPriceTV.setText(yearlyPrice);
                        discountTV.setVisibility(View.VISIBLE);
                    } else if (mSubscribtionArrayList.get(getAdapterPosition()).getMounthlyPrice()!= null && !mSubscribtionArrayList.get(getAdapterPosition()).getMounthlyPrice().isEmpty()) {
                                // Monthly only: the yearly button, yearly price and discount text
                                // are hidden.
                                monthlyPriceTV.setText(mSubscribtionArrayList.get(getAdapterPosition()).getMounthlyPrice());
                                yearlyBtn.setVisibility(View.GONE);
                                yearlyPriceTV.setVisibility(View.GONE);
                                discountTV.setVisibility(View.GONE);
                    } else if (mSubscribtionArrayList.get(getAdapterPosition()).getSubscribtionCostOnePrice()!= null && !mSubscribtionArrayList.get(getAdapterPosition()).getSubscribtionCostOnePrice().isEmpty()) {
                        // One-time price: the monthly slot is hidden and the yearly slot is
                        // reused, showing the one-time price in the yearly price text and the plan
                        // title on the yearly button.
                        monthlyBtn.setVisibility(View.GONE);
                        monthlyPriceTV.setVisibility(View.GONE);
                        yearlyPriceTV.setText(mSubscribtionArrayList.get(getAdapterPosition()).getSubscribtionCostOnePrice());
                        yearlyBtn.setText(mSubscribtionArrayList.get(getAdapterPosition()).getSubscribtionTitle());
                        discountTV.setVisibility(View.GONE);
                    } else if (mSubscribtionArrayList.get(getAdapterPosition()).getYearlyPrice()!= null && !mSubscribtionArrayList.get(getAdapterPosition()).getYearlyPrice().isEmpty()) {
                        // Yearly only: the monthly option is hidden and the discount text is still
                        // shown.
                        yearlyPriceTV.setText(mSubscribtionArrayList.get(getAdapterPosition()).getYearlyPrice());
                        monthlyBtn.setVisibility(View.GONE);
                        monthlyPriceTV.setVisibility(View.GONE);
                        discountTV.setVisibility(View.VISIBLE);
                    }
                    // Both buttons send the same plan model; the inner v is the pressed button,
                    // not the row's buy button.
                    monthlyBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The dialog is dismissed before the listener runs, so a purchase flow
                            // started by the listener does not sit under the dialog.
                            subscribtionFrequencyDialog.dismiss();
                            mPurchaseListener.purchaseBtnClicked(v, mSubscribtionArrayList.get(getAdapterPosition()));
                        }
                    });
                    yearlyBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            subscribtionFrequencyDialog.dismiss();
                            mPurchaseListener.purchaseBtnClicked(v, mSubscribtionArrayList.get(getAdapterPosition()));
                        }
                    });
                    // Shown only after all visibility changes and listeners are set, so the user
                    // never sees a half-configured dialog.
                    subscribtionFrequencyDialog.show();
                }
            });
        }
    }
}
