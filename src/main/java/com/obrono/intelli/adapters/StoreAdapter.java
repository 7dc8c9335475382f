/*
 * Shows the store plans in a RecyclerView: an optional earn-free-space row with its own layout,
 * and one row per plan with its name, price, HTML feature list, expandable hidden features and a
 * radio button. resetPlans builds and sorts the list from Plans.values() and preselects the first
 * plan the user could move to. It reads user, plan and account info from the context, which must
 * be a BaseFragmentActivity because it is cast. updateSkuDetails copies store prices from the
 * shared skuDetailsList onto the plans. onBindViewHolder disables rows that cannot be bought. Row
 * taps go to the RecyclerViewClickListener, and the caller moves the selection with
 * setSelectedPlan.
 */
package com.obrono.intelli.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.obrono.gcloudbackup.R;
import com.obrono.intelli.base.BaseFragmentActivity;
import com.obrono.intelli.entities.RecyclerViewClickListener;
import com.obrono.intelli.purchase.SkuDetails;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.SharedPrefUtil;
import com.obrono.intelli.utility.StorePlans.Plans;
import com.rey.material.widget.RadioButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import static com.obrono.intelli.entities.AccountStatus.ACCOUNT_EXPIRED;
import static com.obrono.intelli.entities.G9Application.isRequestSkuDetailsFinished;
import static com.obrono.intelli.entities.G9Application.skuDetailsList;
import static com.obrono.intelli.enumerations.Enumeration.PlanSubFreq.Monthly;
import static com.obrono.intelli.enumerations.Enumeration.PlanSubFreq.Yearly;
import static com.obrono.intelli.utility.AppUtil.isNullOrEmpty;
import static com.obrono.intelli.utility.StorePlans.Plans.EARN_FREE_SPACE;
import static com.obrono.intelli.utility.StorePlans.Plans.NOT_SET;
import static com.obrono.intelli.utility.StorePlans.Plans.PLAN_PROTECT_MORE_DEVICES;
import static com.obrono.intelli.utility.StorePlans.Plans.PLAN_REMOVE_ADS;

public class StoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    public static final int VIEW_TYPE_EARN_FREE_SPACE = 0;
    public static final int VIEW_TYPE_PLAN = 1;
    private ArrayList<Plans> mDataset = new ArrayList<>();
    /**
     * NOT_SET means no plan is selected.
     */
    private Plans selectedPlan = NOT_SET;
    private Context mContext;
    private RecyclerViewClickListener mListener;

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView mPlanNameTV, mPlanFeaturesTV, mPlanPriceTV;
        TextView tvMorePlanFeatures, tvExpandeCollapse;
        public RadioButton rv_rb_store_pian;
        LinearLayout layoutBoarder, layoutShowHideFeatures;
        RelativeLayout layoutDisabled;

        public ViewHolder(View itemView) {
            super(itemView);
            mPlanNameTV = (TextView) itemView.findViewById(R.id.rv_store_plan_name_tv);
            mPlanFeaturesTV = (TextView) itemView.findViewById(R.id.rv_store_plan_features_tv);
            mPlanPriceTV = (TextView) itemView.findViewById(R.id.rv_store_plan_price_tv);
            tvMorePlanFeatures = (TextView) itemView.findViewById(R.id.rv_expanded_store_plan_features_tv);
            tvExpandeCollapse = (TextView) itemView.findViewById(R.id.tv_more_features);
            rv_rb_store_pian = (RadioButton) itemView.findViewById(R.id.rv_rb_store_plan);
            layoutBoarder = (LinearLayout) itemView.findViewById(R.id.layout_boarder);
            layoutShowHideFeatures = (LinearLayout) itemView.findViewById(R.id.show_hide_features_layout);
            layoutDisabled = (RelativeLayout) itemView.findViewById(R.id.layout_disabled);
            // The radio button ignores taps so the row's own listener handles them, and the
            // checked state is driven only by selectedPlan.
            rv_rb_store_pian.setClickable(false);
            itemView.setOnClickListener(StoreAdapter.this);
        }
    }

    public class EarnFreeSpaceViewHolder extends RecyclerView.ViewHolder {
        public EarnFreeSpaceViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(StoreAdapter.this);
        }
    }

    public StoreAdapter(Context context, RecyclerViewClickListener listener) {
        // Must be assigned before resetPlans, which reads resources and casts this context.
        mContext = context;

        // Add & sort plans
        resetPlans();

        mListener = listener;

        // Update skuDetails
        updateSkuDetails(false);
    }

    /**
     * Runs only after the SKU request has finished with results. Prices are looked up by each
     * plan's monthly and yearly SKU, and a missing entry leaves that price unchanged. The prices
     * are written onto the Plans constants themselves.
     */
    public void updateSkuDetails(boolean isNotify) {
        if (isRequestSkuDetailsFinished && skuDetailsList.size() > 0) {
            for (int i = 0; i < mDataset.size(); i++) {

                SkuDetails skuInfoMonthly = skuDetailsList.get(mDataset.get(i).getMonthlySKU());
                SkuDetails skuInfoYearly = skuDetailsList.get(mDataset.get(i).getYearlySKU());

                if (skuInfoMonthly != null) {
                    mDataset.get(i).setPlanMonthlyPrice(skuInfoMonthly.getPrice());
                }

                if (skuInfoYearly != null) {
                    mDataset.get(i).setPlanYearlyPrice(skuInfoYearly.getPrice());
                }
            }
        }
        // The constructor passes false; later callers pass true so the rows redraw with the new
        // prices.
        if (isNotify)
            notifyDataSetChanged();
    }

    /**
     * position indexes mDataset, including the earn-free-space row when it is present. The full
     * notify restyles both the old and the new selection.
     */
    public void setSelectedPlan(int position) {
        this.selectedPlan = mDataset.get(position);
        notifyDataSetChanged();
    }

    public Plans getSelectedPlan() {
        return selectedPlan;
    }

    public List<Plans> getDataset() {
        return mDataset;
    }

    @Override
    public int getItemViewType(int position) {
        if (mDataset.get(position) == EARN_FREE_SPACE) {
            return VIEW_TYPE_EARN_FREE_SPACE;
        } else {
            return VIEW_TYPE_PLAN;
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;

        if (viewType == VIEW_TYPE_PLAN) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.store_fragment_rv_item, parent, false);
            vh = new ViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.earn_free_space_store_item, parent, false);
            vh = new EarnFreeSpaceViewHolder(v);
        }
        return vh;

    }



    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // The earn-free-space layout has no data to bind.
        if (holder.getItemViewType() == VIEW_TYPE_EARN_FREE_SPACE) {
            return;
        }
        final ViewHolder viewHolder = (ViewHolder) holder;
        final Plans mPlan = mDataset.get(position);

        // Holders are recycled, so the enabled look is restored first; otherwise a disabled row's
        // overlay would carry over to another plan.
        viewHolder.itemView.setAlpha(1f);
        viewHolder.itemView.setEnabled(true);
        viewHolder.layoutDisabled.setVisibility(View.GONE);

        // Plans smaller than the current plan are disabled.
        if (mPlan.getPlanCapacity() < ((BaseFragmentActivity) mContext).mPlanInfoUtil.getPlanCapacity()) {
            viewHolder.layoutDisabled.setVisibility(View.VISIBLE);
            viewHolder.itemView.setEnabled(false);
        } else if (mPlan == PLAN_PROTECT_MORE_DEVICES) {
            if (SharedPrefUtil.getIsProtectMoreDevicesSelected(mContext))
                {
                viewHolder.layoutDisabled.setVisibility(View.VISIBLE);
                viewHolder.itemView.setEnabled(false);
            }
        } else if (mPlan == PLAN_REMOVE_ADS) {
            if (SharedPrefUtil.getIsRemoveAdsIsSelected(mContext)) {
                viewHolder.layoutDisabled.setVisibility(View.VISIBLE);
                viewHolder.itemView.setEnabled(false);
            }
        } else if (mPlan.getPlanCapacity() == ((BaseFragmentActivity) mContext).mPlanInfoUtil.getPlanCapacity()) {
            // Same capacity as the current, not expired plan: a yearly subscription disables this item
            if(((BaseFragmentActivity) mContext).mAccountInfoUtil.getAccountStatus() != ACCOUNT_EXPIRED) {
                if (((BaseFragmentActivity) mContext).mPlanInfoUtil.getPlanSubFreq() == Yearly) {
                    viewHolder.layoutDisabled.setVisibility(View.VISIBLE);
                    viewHolder.itemView.setEnabled(false);
                }
                // Monthly, same capacity: disable plans without a yearly option
                else if (((BaseFragmentActivity) mContext).mPlanInfoUtil.getPlanSubFreq() == Monthly) {
                    if(isNullOrEmpty(mPlan.getYearlySKU())) {
                        viewHolder.layoutDisabled.setVisibility(View.VISIBLE);
                        viewHolder.itemView.setEnabled(false);
                    }
                }
            }
        }

        viewHolder.mPlanNameTV.setText(mContext.getString(mPlan.getPlanNameResID()));

        handleViewsVisibility(viewHolder);

        // Price text falls back in order: monthly price plus the short month suffix, then the
        // one-time price, then yearly price plus the short year suffix. Example: with empty
        // monthly and one-time prices and a yearly price of "9.99", the text becomes "9.99/"
        // followed by the year suffix. Each of these getters must return a non-null string.
        if (!mPlan.getPlanMonthlyPrice().isEmpty()) {
            String planPriceTxt = mPlan.getPlanMonthlyPrice() + "/" + mContext.getString(R.string.store_month_short);
            viewHolder.mPlanPriceTV.setText(planPriceTxt);
        } else if(!mPlan.getOnePrice().isEmpty()) {
            viewHolder.mPlanPriceTV.setText(mPlan.getOnePrice());
        } else {
            String planPriceTxt = mPlan.getPlanYearlyPrice() + "/" + mContext.getString(R.string.store_year_short);
            viewHolder.mPlanPriceTV.setText(planPriceTxt);
        }

        // A resource id of 0 means the plan has no hidden features, so the more/less toggle is
        // hidden.
        if (mPlan.getResIDPlanHiddenFeatures() == 0)
            viewHolder.layoutShowHideFeatures.setVisibility(View.GONE);
        else
            viewHolder.layoutShowHideFeatures.setVisibility(View.VISIBLE);

        String featureTxt = parseFeaturesArray(mContext.getResources().getStringArray(mPlan.getPlanFeaturesArrayID()));
        viewHolder.mPlanFeaturesTV.setText(Html.fromHtml(featureTxt));

        // Plans are enum constants, so identity comparison picks the selected row.
        if (selectedPlan == mDataset.get(position)) {
            viewHolder.layoutBoarder.setBackground(ContextCompat.getDrawable(mContext, R.drawable.round_corner_store_shape));
            viewHolder.rv_rb_store_pian.applyStyle(R.style.SelectedPlan);
            viewHolder.layoutShowHideFeatures.setBackgroundColor(ContextCompat.getColor(mContext, R.color.blue_light));
        } else {
            viewHolder.layoutBoarder.setBackground(ContextCompat.getDrawable(mContext, R.drawable.round_corner_store_shape_gray));
            viewHolder.rv_rb_store_pian.applyStyle(R.style.UnSelectedPlan);
            viewHolder.layoutShowHideFeatures.setBackgroundColor(ContextCompat.getColor(mContext, R.color.grey_light));
        }
        viewHolder.rv_rb_store_pian.setCheckedImmediately((selectedPlan == mDataset.get(position)));

        viewHolder.layoutShowHideFeatures.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle does nothing for plans below the user's allowed capacity, or equal to
                // it on a yearly subscription. This check uses mUserInfoUtil, while the disabling
                // above uses mPlanInfoUtil.
                if ((mPlan.getPlanCapacity() < ((BaseFragmentActivity) mContext).mUserInfoUtil.getUsrAllowedCapacity()))
                    return;
                // Yearly same account
                if ( ((BaseFragmentActivity) mContext).mPlanInfoUtil.getPlanSubFreq() == Yearly && mPlan.getPlanCapacity() == ((BaseFragmentActivity) mContext).mUserInfoUtil.getUsrAllowedCapacity() )
                    return;

                // GONE marks the collapsed state. The hidden feature text is loaded only when
                // expanding, using the position captured at bind time.
                if (viewHolder.tvMorePlanFeatures.getVisibility() == View.GONE) {
                    String featureTxt = parseFeaturesArray(mContext.getResources().getStringArray(mDataset.get(position).getResIDPlanHiddenFeatures()));
                    viewHolder.tvMorePlanFeatures.setText(Html.fromHtml(featureTxt));

                    expand(viewHolder.tvMorePlanFeatures);
                    viewHolder.tvExpandeCollapse.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(mContext, R.drawable.ic_expand_less), null, null, null);
                    viewHolder.tvExpandeCollapse.setText(mContext.getString(R.string.less_features));

                } else {
                    collapse(viewHolder.tvMorePlanFeatures);
                    viewHolder.tvExpandeCollapse.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(mContext, R.drawable.ic_expand_more), null, null, null);
                    viewHolder.tvExpandeCollapse.setText(mContext.getString(R.string.more_features));
                }

            }
        });
    }

    /**
     * Animates the view's height from near 0 up to its measured height over 100 ms. Example: with
     * a target of 200, an interpolatedTime of 0.5 sets the height to 100. The final frame switches
     * to WRAP_CONTENT so later content changes still fit.
     */
    public static void expand(final View v) {
        v.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final int targetHeight = v.getMeasuredHeight();

        // The height is set before the view becomes visible, so the first frame does not flash the
        // full height.
        v.getLayoutParams().height = 1;
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                v.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int) (targetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        a.setDuration(100);
        v.startAnimation(a);
    }

    /**
     * Shrinks from the last measured height to 0 over 100 ms and sets GONE on the final frame.
     * Example: from 200, an interpolatedTime of 0.25 gives 150. The height parameter is left near
     * 0, and expand sets it again.
     */
    public static void collapse(final View v) {
        final int initialHeight = v.getMeasuredHeight();

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    v.setVisibility(View.GONE);
                } else {
                    v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        a.setDuration(100);
        v.startAnimation(a);
    }

    /**
     * Forces the name and feature texts visible on every bind; either view may be absent from the
     * layout, hence the null checks.
     */
    private void handleViewsVisibility(ViewHolder viewHolder) {
        if (viewHolder.mPlanFeaturesTV != null)
            viewHolder.mPlanFeaturesTV.setVisibility(View.VISIBLE);
        if (viewHolder.mPlanNameTV != null)
            viewHolder.mPlanNameTV.setVisibility(View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    /**
     * Prefixes each feature with " -" and joins them with <br> for Html.fromHtml. Example:
     * ["A","B"] gives " -A<br> -B". An empty array gives "".
     */
    private String parseFeaturesArray(String[] features) {
        StringBuilder featuresTxt = new StringBuilder();
        for (int i = 0; i < features.length; i++) {
            featuresTxt.append(" -")
                    .append(features[i]);
            if (i != features.length - 1) {
                featuresTxt.append("<br>");
            }
        }
        return featuresTxt.toString();
    }

    // When an item is clicked
    @Override
    public void onClick(View view) {
        mListener.onItemClicked(view);
    }

    /**
     * NOT_SET is never listed. The earn-free-space row is kept only when the enable_EarnFreeSpace
     * resource is true and AppUtil.isHomePlan holds. After sorting, the loop stops at the first
     * plan that qualifies as the preselection. Example: with an allowed capacity of 100, an active
     * account on a yearly plan and capacities 50, 100 and 200, the 50 and 100 plans leave NOT_SET
     * and 200 is selected.
     */
    public void resetPlans() {
        ArrayList<Plans> plans = new ArrayList<Plans>(Arrays.asList(Plans.values()));
        plans.remove(NOT_SET);


        if (!mContext.getResources().getBoolean(R.bool.enable_EarnFreeSpace) || !AppUtil.isHomePlan(mContext)) {
            if (plans.contains(EARN_FREE_SPACE))
                plans.remove(EARN_FREE_SPACE);
        }

        Collections.sort(plans, new CustomComparator());
        for (Plans plan : plans) {

            // A plan larger than the allowed capacity is selected
            if (plan.getPlanCapacity() > ((BaseFragmentActivity) mContext).mUserInfoUtil.getUsrAllowedCapacity())
                selectedPlan = plan;

            // Same capacity: selected if the account expired or a monthly plan can move to yearly
            else if (plan.getPlanCapacity() == ((BaseFragmentActivity) mContext).mUserInfoUtil.getUsrAllowedCapacity()) {
                if (((BaseFragmentActivity) mContext).mAccountInfoUtil.getAccountStatus() == ACCOUNT_EXPIRED) {
                    selectedPlan = plan;
                } else if (((BaseFragmentActivity) mContext).mPlanInfoUtil.getPlanSubFreq() == Monthly
                        && !isNullOrEmpty(plan.getYearlySKU())) {
                    selectedPlan = plan;
                } else
                    selectedPlan = NOT_SET;

                // Smaller plans are never selected.
            } else {
                selectedPlan = NOT_SET;
            }
            // Because the list is sorted by ascending capacity, breaking here selects the smallest
            // qualifying plan. If no plan qualifies, selectedPlan ends as NOT_SET.
            if (selectedPlan != NOT_SET)
                break;
        }
        // The adapter's list is replaced rather than changed in place, so a list returned earlier
        // by getDataset no longer reflects the adapter.
        mDataset = plans;
        notifyDataSetChanged();
    }

    /**
     * Orders plans by ascending capacity, with equal capacities counting as equal. Any comparison
     * where either side is EARN_FREE_SPACE returns 1.
     */
    public class CustomComparator implements Comparator<Plans> {
        @Override
        public int compare(Plans o1, Plans o2) {
            if (o1 == EARN_FREE_SPACE || o2 == EARN_FREE_SPACE)
                return 1;
            else if (o1.getPlanCapacity() > o2.getPlanCapacity()) {
                return 1;
            } else if (o1.getPlanCapacity() < o2.getPlanCapacity()) {
                return -1;
            } else {
                return 0;
            }
        }
    }
}
