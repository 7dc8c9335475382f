/*
 * Builds the store screen as a list of sections and runs purchases started from it. prepareData
 * always adds an earn-free-space section and an extras section, and between them it picks which
 * subscription tiers to offer from the current plan name, billing frequency and whether the
 * account has expired; prices come from BillingHelper.skuDetailsListMap. A purchase tap stores the
 * chosen plan in mPlan, shows a progress dialog, logs a tracker event and starts billing. The
 * result comes back as a broadcast that this fragment registers for in onResume. The receiver
 * hides the progress dialog and then either shows an error dialog or records any one-time extra in
 * shared preferences and navigates according to the user's registration status.
 */
package com.obrono.intelli.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obrono.gcloudbackup.R;
import com.obrono.intelli.activities.DashboardActivity;
import com.obrono.intelli.activities.InitialWizardActivity;
import com.obrono.intelli.activities.NewEarnFreeSpaceActivity;
import com.obrono.intelli.adapters.NewStoreAdapter;
import com.obrono.intelli.base.BaseFragment;
import com.obrono.intelli.billing.BillingHelper;
import com.obrono.intelli.constants.AppConstants;
import com.obrono.intelli.entities.AccountStatus;
import com.obrono.intelli.entities.RecyclerViewClickListener;
import com.obrono.intelli.entities.StoreModel;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.listeners.PurchaseClickListner;
import com.obrono.intelli.purchase.IabHelper;
import com.obrono.intelli.purchase.IabResult;
import com.obrono.intelli.utility.SharedPrefUtil;
import com.obrono.intelli.utility.SubscribtionModel;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Serves as both the row click listener and the purchase button listener that the adapter receives
 * in onViewCreated.
 */
public class StoreOptionFragment extends BaseFragment implements RecyclerViewClickListener, PurchaseClickListner {

    private RecyclerView mStoreRecyclerView;
    private NewStoreAdapter mStoreAdapter;
    /**
     * Created once in onCreate and reused for each registration in onResume.
     */
    private IntentFilter PurchaseFilter;
    /**
     * Keeps a burst of failure broadcasts from stacking error dialogs; it is set when a dialog
     * opens and cleared 4 seconds after each failure broadcast.
     */
    private boolean isShowingDialog = false;
    /**
     * The plan whose purchase button was last tapped. It is null until the first tap, and
     * handlePurchaseSuccess reads it to decide which preference flag to set.
     */
    private SubscribtionModel mPlan;

    /**
     * Receives the purchase result and turns its response code into an IabResult.
     */
    BroadcastReceiver PurchaseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Falls back to 6 when the broadcast carries no ResponseCode extra, so a result is
            // still built and routed.
            int resCode = intent.getIntExtra("ResponseCode", 6);
            IabResult result = new IabResult(resCode);

            // getString, dialogs and mContext use below need an attached fragment; a broadcast
            // that arrives after detaching is dropped here.
            if (!isAdded())
                return;

            // Dismisses the progress dialog that purchaseBtnClicked opened, whatever the outcome.
            vRemoveProgressDialog();

            if (result.isFailure()) {
                // Only the first failure in a burst opens a dialog; later ones arrive while the
                // flag is set and only schedule another reset.
                if (!isShowingDialog) {
                    isShowingDialog = true;
                    // The error text is the PurchaseError_msg resource with the IabResult message
                    // substituted into its format placeholder.
                    ShowDialog(getString(R.string.billing_not_supported_title), String.format(mContext.getResources().getString(R.string.PurchaseError_msg), result.getMessage()), getString(R.string.general_OK));
                }

                // The reset is posted on every failure, not only when a dialog opened. With two
                // failures 1 second apart, the first reset clears the flag at 4 seconds and the
                // second clears it again at 5 seconds.
                Handler handler = new Handler();
                handler.postDelayed(() -> isShowingDialog = false, 4000);
            } else {
                handlePurchaseSuccess();
            }
        }
    };

    /**
     * A preference flag is set only for plans with a non-empty one-time price, which are the
     * extras. Subscription tiers never call setSubscribtionCostOnePrice, so they go straight to
     * navigation. The titles are compared with the same string resources prepareData used to set
     * them, so the match holds in any locale.
     */
    private void handlePurchaseSuccess() {

        if (mPlan != null && mPlan.getSubscribtionCostOnePrice() != null && !mPlan.getSubscribtionCostOnePrice().isEmpty()) {
            if (mPlan.getSubscribtionTitle().equals(getString(R.string.plan_remove_ads)))
                SharedPrefUtil.setIsRemoveAdsIsSelected(mContext, true);
            else if (mPlan.getSubscribtionTitle().equals(getString(R.string.plan_protect_more_devices)))
                SharedPrefUtil.setIsProtectMoreDevicesSelected(mContext, true);
        }

        // Navigation runs on every success, whether or not a flag was set.
        onBuyDoneSuccessfully();
    }

    /**
     * Chooses where to go from the stored registration status. Users still in the initial wizard
     * are sent back to it; logged-in users go to the dashboard; any other status leaves the screen
     * as it is.
     */
    public void onBuyDoneSuccessfully() {

        if (SharedPrefUtil.getUserRegistrationStatus(mContext) == Enumeration.UserRegistrationStatus.StillAtInitialWizard) {
            // CLEAR_TOP brings back an existing wizard instance instead of stacking a new one
            // above this screen.
            startActivity(new Intent(mContext, InitialWizardActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));

        } else if (SharedPrefUtil.getUserRegistrationStatus(mContext) == Enumeration.UserRegistrationStatus.LoggedIn) {
            // Tells the dashboard to reload, so the new plan or extra shows up there.
            SharedPrefUtil.setshouldRefreshDashboard(mContext, true);

            // Pops one child entry, and only when the child back stack holds more than one entry.
            if (getChildFragmentManager().getBackStackEntryCount() > 1) {
                onBackPressed();
            }

            // SINGLE_TOP with REORDER_TO_FRONT brings an existing dashboard forward, and the extra
            // picks the dashboard tab by the fragment's simple class name.
            Intent intent = new Intent(mContext, DashboardActivity.class);
            intent.putExtra("selected_tab_name", DashboardFragment.class.getSimpleName());
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            mContext.startActivity(intent);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps mPlan and the filter across configuration changes, so a
        // result that arrives after a rotation still knows which plan was bought.
        PurchaseFilter = new IntentFilter(AppConstants.PURCHASE_BROADCAST_ACTION);
        setRetainInstance(true);
    }

    @Override
    public void onResume() {
        // The receiver is registered on every resume and is not exported, so only broadcasts sent
        // from within the app reach it.
        super.onResume();
        /** Register Receiver */
        ContextCompat.registerReceiver(mContext, PurchaseReceiver, PurchaseFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.store_option_fragment_layout, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter must be attached before prepareData runs, because prepareData ends by
        // handing its list to mStoreAdapter.
        mStoreRecyclerView = view.findViewById(R.id.rv_store_list);
        mStoreRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mStoreAdapter = new NewStoreAdapter(getActivity(), this, this);
        mStoreRecyclerView.setAdapter(mStoreAdapter);
        prepareData();
    }

    /**
     * Builds the section list in a fixed order: earn free space, then at most one subscription
     * section, then extras. The subscription branch is the first match in this order: 1 GB
     * lifetime, 100 GB monthly or expired 100 GB yearly get three tiers; active 100 GB yearly, 1TB
     * monthly or expired 1TB yearly get unlimited and 1TB; active 1TB yearly, unlimited monthly or
     * an expired multi-year unlimited plan get unlimited only; an active multi-year unlimited plan
     * gets no section; anything else gets all three tiers.
     */
    private void prepareData() {

        ArrayList<StoreModel> mStoreArrayList = new ArrayList<>();

        // The free-space section has an empty plan list and is marked with the free-space flag
        // rather than by its contents.
        StoreModel storeModel = new StoreModel();
        storeModel.setHeaderTitle(getString(R.string.earn_free_space_title));
        storeModel.setFreeSpaceSubscribtion(true);
        storeModel.setSubscribtionsArrayList(new ArrayList<>());
        mStoreArrayList.add(storeModel);

        // Expiry narrows several of the branches below; for example, an active 100 GB yearly plan
        // falls to the second branch, while an expired one matches the first.
        boolean isSubExpired = (mAccountInfoUtil.getAccountStatus() == AccountStatus.ACCOUNT_EXPIRED);

        if (mPlanInfoUtil.getPlanName().contains("1 GB") && mPlanInfoUtil.getPlanSubFreq() == Enumeration.PlanSubFreq.Lifetime
                || (mPlanInfoUtil.getPlanName().contains("100 GB") && mPlanInfoUtil.getPlanSubFreq() == Enumeration.PlanSubFreq.Monthly)
                || (mPlanInfoUtil.getPlanName().contains("100 GB") && mPlanInfoUtil.getPlanSubFreq() == Enumeration.PlanSubFreq.Yearly && isSubExpired)) {

            StoreModel subStore = new StoreModel();
            subStore.setHeaderTitle(getString(R.string.subscriptions_store_header));
            subStore.setFreeSpaceSubscribtion(false);

            ArrayList<SubscribtionModel> mArrayList = new ArrayList<>();

            SubscribtionModel unlimitedModel = new SubscribtionModel();
            unlimitedModel.setSubscribtionTitle(getString(R.string.plan_unlimited_name));
            unlimitedModel.setPlanSubscribtionCapacity(1073741824L);
            unlimitedModel.setOnePrice(false);
            unlimitedModel.setMonthlySKU("com.obrono.gcloudbackup.unlimited.monthly.x10");
            unlimitedModel.setYearlySKY("com.obrono.gcloudbackup.unlimited.yearly.x10");
            // In this branch a price missing from the map becomes "0" instead of throwing.
            if (BillingHelper.skuDetailsListMap.get(unlimitedModel.getMonthlySKU()) != null)
                unlimitedModel.setMounthlyPrice(Objects.requireNonNull(BillingHelper.skuDetailsListMap.get(unlimitedModel.getMonthlySKU())).getPrice());
            else
                unlimitedModel.setMounthlyPrice("0");
            if (BillingHelper.skuDetailsListMap.get(unlimitedModel.getYearlySKY()) != null)
                unlimitedModel.setYearlyPrice(Objects.requireNonNull(BillingHelper.skuDetailsListMap.get(unlimitedModel.getYearlySKY())).getPrice());
            else
                unlimitedModel.setYearlyPrice("0");
            unlimitedModel.setDetailsOfSubscibtion(parseFeaturesArray(mContext.getResources().getStringArray(R.array.plan_unlimited_features)));
            unlimitedModel.setIconResId(R.drawable.ic_unlimited_plan_icon);
            unlimitedModel.setmPurchaseType(IabHelper.itemType.Subscription);
            mArrayList.add(unlimitedModel);

            SubscribtionModel subscribtionModel_1TB = new SubscribtionModel();
            subscribtionModel_1TB.setSubscribtionTitle(getString(R.string.plan_1TB_name));
            subscribtionModel_1TB.setPlanSubscribtionCapacity(107374182400L);
            subscribtionModel_1TB.setOnePrice(false);

            subscribtionModel_1TB.setMonthlySKU("com.obrono.gcloudbackup.1024gb.monthly.x10");
            subscribtionModel_1TB.setYearlySKY("com.obrono.gcloudbackup.1024gb.yearly.x10");
            if (BillingHelper.skuDetailsListMap.get(subscribtionModel_1TB.getMonthlySKU()) != null)
                subscribtionModel_1TB.setMounthlyPrice(Objects.requireNonNull(BillingHelper.skuDetailsListMap.get(subscribtionModel_1TB.getMonthlySKU())).getPrice());
            else
                subscribtionModel_1TB.setMounthlyPrice("0");
            if (BillingHelper.skuDetailsListMap.get(subscribtionModel_1TB.getYearlySKY()) != null)
                subscribtionModel_1TB.setYearlyPrice(Objects.requireNonNull(BillingHelper.skuDetailsListMap.get(subscribtionModel_1TB.getYearlySKY())).getPrice());
            else
                subscribtionModel_1TB.setYearlyPrice("0");
            subscribtionModel_1TB.setDetailsOfSubscibtion(parseFeaturesArray(mContext.getResources().getStringArray(R.array.plan_100GB_features)));
            subscribtionModel_1TB.setIconResId(R.drawable.ic_100_gb_plan_icon);
            subscribtionModel_1TB.setmPurchaseType(IabHelper.itemType.Subscription);
            mArrayList.add(subscribtionModel_1TB);

            SubscribtionModel subscribtionModel_100GB = new SubscribtionModel();
            subscribtionModel_100GB.setSubscribtionTitle(getString(R.string.plan_100GB_name));
            subscribtionModel_100GB.setPlanSubscribtionCapacity(107374182400L);
            subscribtionModel_100GB.setOnePrice(false);

            subscribtionModel_100GB.setMonthlySKU("com.obrono.gcloudbackup.100gb.monthly.x10");
            subscribtionModel_100GB.setYearlySKY("com.obrono.gcloudbackup.100gb.yearly.x10");

            // The user's current 100 GB plan (monthly and active, or yearly and expired) has its
            // monthly price cleared to "", so only the yearly option keeps a price. That yearly
            // SKU must be in the map, or requireNonNull throws.
            if ((mPlanInfoUtil.getPlanName().contains("100 GB") && mPlanInfoUtil.getPlanSubFreq() == Enumeration.PlanSubFreq.Monthly && !isSubExpired )
                    || (mPlanInfoUtil.getPlanName().contains("100 GB") && mPlanInfoUtil.getPlanSubFreq() == Enumeration.PlanSubFreq.Yearly && isSubExpired )) {
                subscribtionModel_100GB.setMounthlyPrice("");
                subscribtionModel_100GB.setYearlyPrice(Objects.requireNonNull(BillingHelper.skuDetailsListMap.get(subscribtionModel_100GB.getYearlySKY())).getPrice());

            } else {
                // Here the plan is 1 GB lifetime or expired 100 GB monthly. Missing prices become
                // "" in this block, unlike the "0" used for the tiers above.
                if (BillingHelper.skuDetailsListMap.get(subscribtionModel_100GB.getMonthlySKU()) != null) {
                    subscribtionModel_100GB.setMounthlyPrice(Objects.requireNonNull(BillingHelper.skuDetailsListMap.get(subscribtionModel_100GB.getMonthlySKU())).getPrice());

                } else
                    subscribtionModel_100GB.setMounthlyPrice("");

                if (BillingHelper.skuDetailsListMap.get(subscribtionModel_100GB.getYearlySKY()) != null) {
                    subscribtionModel_100GB.setYearlyPrice(Objects.requireNonNull(BillingHelper.skuDetailsListMap.get(subscribtionModel_100GB.getYearlySKY())).getPrice());

                } else
                    subscribtionModel_100GB.setYearlyPrice("");
            }
            subscribtionModel_100GB.setDetailsOfSubscibtion(parseFeaturesArray(mContext.getResources().getStringArray(R.array.plan_100GB_features)));
            subscribtionModel_100GB.setIconResId(R.drawable.ic_100_gb_plan_icon);
            subscribtionModel_100GB.setmPurchaseType(IabHelper.itemType.Subscription);
            mArrayList.add(subscribtionModel_100GB);

            subStore.setSubscribtionsArrayList(mArrayList);
            mStoreArrayList.add(subStore);

        } else if ((mPlanInfoUtil.getPlanName().contains("100 GB") &&  mPlanInfoUtil.getPlanSubFreq() == Enumeration.PlanSubFreq.Yearly)
                || (mPlanInfoUtil.getPlanName().contains("1TB") &&  mPlanInfoUtil.getPlanSubFreq() == Enumeration.PlanSubFreq.Monthly)
                || (mPlanInfoUtil.getPlanName().contains("1TB") &&  mPlanInfoUtil.getPlanSubFreq() == Enumeration.PlanSubFreq.Yearly && isSubExpired)) {

            // Two tiers: unlimited and 1TB. An expired 100 GB yearly plan was already caught by
            // the first branch, so the 100 GB case here is always an active yearly plan.
            StoreModel subStore = new StoreModel();
            subStore.setHeaderTitle(getString(R.string.subscriptions_store_header));
            subStore.setFreeSpaceSubscribtion(false);

            ArrayList<SubscribtionModel> mArrayList = new ArrayList<>();

            SubscribtionModel unlimitedModel = new SubscribtionModel();
            unlimitedModel.setSubscribtionTitle(getString(R.string.plan_unlimited_name));
            unlimitedModel.setPlanSubscribtionCapacity(1073741824L);
            unlimitedModel.setOnePrice(false);
            unlimitedModel.setMonthlySKU("com.obrono.gcloudbackup.unlimited.monthly.x10");
            unlimitedModel.setYearlySKY("com.obrono.gcloudbackup.unlimited.yearly.x10");
            // There is no null check on this line, so both unlimited SKUs must already be in the
            // map when this branch runs.
            unlimitedModel.setMounthlyPrice(BillingHelper.skuDetailsListMap.get(unlimitedModel.getMonthlySKU()).getPrice());
            unlimitedModel.setYearlyPrice(BillingHelper.skuDetailsListMap.get(unlimitedModel.getYearlySKY()).getPrice());
            unlimitedModel.setDetailsOfSubscibtion(parseFeaturesArray(mContext.getResources().getStringArray(R.array.plan_unlimited_features)));
            unlimitedModel.setIconResId(R.drawable.ic_unlimited_plan_icon);
            unlimitedModel.setmPurchaseType(IabHelper.itemType.Subscription);

            mArrayList.add(unlimitedModel);

            SubscribtionModel subscribtionModel_1TB = new SubscribtionModel();
            subscribtionModel_1TB.setSubscribtionTitle(getString(R.string.plan_1TB_name));
            subscribtionModel_1TB.setPlanSubscribtionCapacity(107374182400L);
            subscribtionModel_1TB.setOnePrice(false);

            subscribtionModel_1TB.setMonthlySKU("com.obrono.gcloudbackup.1024gb.monthly.x10");
            subscribtionModel_1TB.setYearlySKY("com.obrono.gcloudbackup.1024gb.yearly.x10");

            // For the user's current 1TB plan (monthly and active, or yearly and expired), only
            // the yearly price is shown; other plans reaching this branch see both prices.
            if (((mPlanInfoUtil.getPlanName().contains("1TB") &&  mPlanInfoUtil.getPlanSubFreq() == Enumeration.PlanSubFreq.Monthly && !isSubExpired )
                    || (mPlanInfoUtil.getPlanName().contains("1TB") &&  mPlanInfoUtil.getPlanSubFreq() == Enumeration.PlanSubFreq.Yearly && isSubExpired)) ) {
                subscribtionModel_1TB.setMounthlyPrice("");
                subscribtionModel_1TB.setYearlyPrice(Objects.requireNonNull(BillingHelper.skuDetailsListMap.get(subscribtionModel_1TB.getYearlySKY())).getPrice());
            } else {
                subscribtionModel_1TB.setMounthlyPrice(Objects.requireNonNull(BillingHelper.skuDetailsListMap.get(subscribtionModel_1TB.getMonthlySKU())).getPrice());
                subscribtionModel_1TB.setYearlyPrice(Objects.requireNonNull(BillingHelper.skuDetailsListMap.get(subscribtionModel_1TB.getYearlySKY())).getPrice());
            }
            subscribtionModel_1TB.setDetailsOfSubscibtion(parseFeaturesArray(mContext.getResources().getStringArray(R.array.plan_100GB_features)));
            subscribtionModel_1TB.setIconResId(R.drawable.ic_100_gb_plan_icon);
            subscribtionModel_1TB.setmPurchaseType(IabHelper.itemType.Subscription);

            mArrayList.add(subscribtionModel_1TB);


            subStore.setSubscribtionsArrayList(mArrayList);
            mStoreArrayList.add(subStore);

        } else if ((mPlanInfoUtil.getPlanName().contains("1TB") &&  mPlanInfoUtil.getPlanSubFreq() == Enumeration.PlanSubFreq.Yearly)
                 || (mPlanInfoUtil.getPlanName().contains("Unlimited Monthly") &&  mPlanInfoUtil.getPlanSubFreq() == Enumeration.PlanSubFreq.Monthly)
                 || ((mPlanInfoUtil.getPlanName().contains("Unlimited Yearly") || mPlanInfoUtil.getPlanName().contains("Unlimited 2 Years")
                    || mPlanInfoUtil.getPlanName().contains("Unlimited 3 Years") || mPlanInfoUtil.getPlanName().contains("Unlimited 5 Years")) && isSubExpired )) {

            // Unlimited only. An expired unlimited monthly plan also lands here, because the
            // "Unlimited Monthly" check ignores expiry.
            StoreModel subStore = new StoreModel();
            subStore.setHeaderTitle(getString(R.string.subscriptions_store_header));
            subStore.setFreeSpaceSubscribtion(false);

            ArrayList<SubscribtionModel> mArrayList = new ArrayList<>();

            SubscribtionModel unlimitedModel = new SubscribtionModel();
            unlimitedModel.setSubscribtionTitle(getString(R.string.plan_unlimited_name));
            unlimitedModel.setPlanSubscribtionCapacity(1073741824L);
            unlimitedModel.setOnePrice(false);
            unlimitedModel.setMonthlySKU("com.obrono.gcloudbackup.unlimited.monthly.x10");
            unlimitedModel.setYearlySKY("com.obrono.gcloudbackup.unlimited.yearly.x10");

            // The monthly price is hidden for an active unlimited monthly plan and for any expired
            // multi-year unlimited plan. An expired unlimited monthly plan takes the else path and
            // sees both prices.
            if ( (mPlanInfoUtil.getPlanName().contains("Unlimited Monthly") &&  mPlanInfoUtil.getPlanSubFreq() == Enumeration.PlanSubFreq.Monthly && !isSubExpired)
                    || ((mPlanInfoUtil.getPlanName().contains("Unlimited Yearly") || mPlanInfoUtil.getPlanName().contains("Unlimited 2 Years")
                    || mPlanInfoUtil.getPlanName().contains("Unlimited 3 Years") || mPlanInfoUtil.getPlanName().contains("Unlimited 5 Years")) && isSubExpired)) {
                unlimitedModel.setMounthlyPrice("");
                unlimitedModel.setYearlyPrice(Objects.requireNonNull(BillingHelper.skuDetailsListMap.get(unlimitedModel.getYearlySKY())).getPrice());
            } else {
                unlimitedModel.setMounthlyPrice(Objects.requireNonNull(BillingHelper.skuDetailsListMap.get(unlimitedModel.getMonthlySKU())).getPrice());
                unlimitedModel.setYearlyPrice(Objects.requireNonNull(BillingHelper.skuDetailsListMap.get(unlimitedModel.getYearlySKY())).getPrice());
            }
            unlimitedModel.setDetailsOfSubscibtion(parseFeaturesArray(mContext.getResources().getStringArray(R.array.plan_unlimited_features)));
            unlimitedModel.setIconResId(R.drawable.ic_unlimited_plan_icon);
            unlimitedModel.setmPurchaseType(IabHelper.itemType.Subscription);



            mArrayList.add(unlimitedModel);

            subStore.setSubscribtionsArrayList(mArrayList);
            mStoreArrayList.add(subStore);

        } else if ( (mPlanInfoUtil.getPlanName().contains("Unlimited Yearly") || mPlanInfoUtil.getPlanName().contains("Unlimited 2 Years")
                || mPlanInfoUtil.getPlanName().contains("Unlimited 3 Years") || mPlanInfoUtil.getPlanName().contains("Unlimited 5 Years")) && !isSubExpired ) {
            //Nothing to show
        } else {
            // Reached by plan names that none of the checks above match, and these users see all
            // three tiers with both prices. Each of the six SKUs must be in the map, because every
            // lookup goes through requireNonNull.
            StoreModel subStore = new StoreModel();
            subStore.setHeaderTitle(getString(R.string.subscriptions_store_header));
            subStore.setFreeSpaceSubscribtion(false);

            ArrayList<SubscribtionModel> mArrayList = new ArrayList<>();

            SubscribtionModel unlimitedModel = new SubscribtionModel();
            unlimitedModel.setSubscribtionTitle(getString(R.string.plan_unlimited_name));
            unlimitedModel.setPlanSubscribtionCapacity(1073741824L);
            unlimitedModel.setOnePrice(false);
            unlimitedModel.setMonthlySKU("com.obrono.gcloudbackup.unlimited.monthly.x10");
            unlimitedModel.setYearlySKY("com.obrono.gcloudbackup.unlimited.yearly.x10");
            unlimitedModel.setMounthlyPrice(Objects.requireNonNull(BillingHelper.skuDetailsListMap.get(unlimitedModel.getMonthlySKU())).getPrice());
            unlimitedModel.setYearlyPrice(Objects.requireNonNull(BillingHelper.skuDetailsListMap.get(unlimitedModel.getYearlySKY())).getPrice());
            unlimitedModel.setDetailsOfSubscibtion(parseFeaturesArray(mContext.getResources().getStringArray(R.array.plan_unlimited_features)));
            unlimitedModel.setIconResId(R.drawable.ic_unlimited_plan_icon);
            unlimitedModel.setmPurchaseType(IabHelper.itemType.Subscription);


            mArrayList.add(unlimitedModel);

            SubscribtionModel subscribtionModel_1TB = new SubscribtionModel();
            subscribtionModel_1TB.setSubscribtionTitle(getString(R.string.plan_1TB_name));
            subscribtionModel_1TB.setPlanSubscribtionCapacity(107374182400L);
            subscribtionModel_1TB.setOnePrice(false);

            subscribtionModel_1TB.setMonthlySKU("com.obrono.gcloudbackup.1024gb.monthly.x10");
            subscribtionModel_1TB.setYearlySKY("com.obrono.gcloudbackup.1024gb.yearly.x10");

            subscribtionModel_1TB.setMounthlyPrice(Objects.requireNonNull(BillingHelper.skuDetailsListMap.get(subscribtionModel_1TB.getMonthlySKU())).getPrice());
            subscribtionModel_1TB.setYearlyPrice(Objects.requireNonNull(BillingHelper.skuDetailsListMap.get(subscribtionModel_1TB.getYearlySKY())).getPrice());
            subscribtionModel_1TB.setDetailsOfSubscibtion(parseFeaturesArray(mContext.getResources().getStringArray(R.array.plan_100GB_features)));
            subscribtionModel_1TB.setIconResId(R.drawable.ic_100_gb_plan_icon);
            subscribtionModel_1TB.setmPurchaseType(IabHelper.itemType.Subscription);


            mArrayList.add(subscribtionModel_1TB);


            SubscribtionModel subscribtionModel_100GB = new SubscribtionModel();
            subscribtionModel_100GB.setSubscribtionTitle(getString(R.string.plan_100GB_name));
            subscribtionModel_100GB.setPlanSubscribtionCapacity(107374182400L);
            subscribtionModel_100GB.setOnePrice(false);

            subscribtionModel_100GB.setMonthlySKU("com.obrono.gcloudbackup.100gb.monthly.x10");
            subscribtionModel_100GB.setYearlySKY("com.obrono.gcloudbackup.100gb.yearly.x10");

            subscribtionModel_100GB.setMounthlyPrice(Objects.requireNonNull(BillingHelper.skuDetailsListMap.get(subscribtionModel_100GB.getMonthlySKU())).getPrice());
            subscribtionModel_100GB.setYearlyPrice(Objects.requireNonNull(BillingHelper.skuDetailsListMap.get(subscribtionModel_100GB.getYearlySKY())).getPrice());
            subscribtionModel_100GB.setDetailsOfSubscibtion(parseFeaturesArray(mContext.getResources().getStringArray(R.array.plan_100GB_features)));
            subscribtionModel_100GB.setIconResId(R.drawable.ic_100_gb_plan_icon);
            subscribtionModel_100GB.setmPurchaseType(IabHelper.itemType.Subscription);

            mArrayList.add(subscribtionModel_100GB);

            subStore.setSubscribtionsArrayList(mArrayList);
            mStoreArrayList.add(subStore);
        }


        // The extras section is added for every plan, and it always holds at least the
        // protect-more-devices item.
        StoreModel extrasStore = new StoreModel();
        extrasStore.setHeaderTitle(getString(R.string.extras_store_header));
        extrasStore.setFreeSpaceSubscribtion(false);

        ArrayList<SubscribtionModel> mArrayList = new ArrayList<>();

        SubscribtionModel protectMoreDeviceModel = new SubscribtionModel();
        protectMoreDeviceModel.setSubscribtionTitle(getString(R.string.plan_protect_more_devices));
        protectMoreDeviceModel.setPlanSubscribtionCapacity(1073741824L);
        // A one-price item uses the same SKU for both fields, so purchaseBtnClicked buys the same
        // product whichever button is pressed.
        protectMoreDeviceModel.setOnePrice(true);
        protectMoreDeviceModel.setMonthlySKU("com.obrono.gcloudbackup.protectdevices.others.6");
        protectMoreDeviceModel.setYearlySKY("com.obrono.gcloudbackup.protectdevices.others.6");


        // When this SKU is not loaded, the one-time price stays unset, and a later success will
        // not set the protect-devices flag, because handlePurchaseSuccess requires a non-empty
        // price.
        if (BillingHelper.skuDetailsListMap.get(protectMoreDeviceModel.getYearlySKY()) != null)
            protectMoreDeviceModel.setSubscribtionCostOnePrice(Objects.requireNonNull(BillingHelper.skuDetailsListMap.get(protectMoreDeviceModel.getYearlySKY())).getPrice());

        protectMoreDeviceModel.setDetailsOfSubscibtion(parseFeaturesArray(mContext.getResources().getStringArray(R.array.plan_protect_devices_features)));
        protectMoreDeviceModel.setIconResId(0);
        // Extras are bought as in-app items; every tier above uses the Subscription type.
        protectMoreDeviceModel.setmPurchaseType(IabHelper.itemType.inApp);

        mArrayList.add(protectMoreDeviceModel);

        // Remove-ads is offered only on the 1 GB lifetime plan, and its SKU must be in the map,
        // because requireNonNull has no fallback here.
        if (mPlanInfoUtil.getPlanName().contains("1 GB") && mPlanInfoUtil.getPlanSubFreq() == Enumeration.PlanSubFreq.Lifetime) {

            SubscribtionModel removeAdsModel = new SubscribtionModel();
            removeAdsModel.setSubscribtionTitle(getString(R.string.plan_remove_ads));
            removeAdsModel.setPlanSubscribtionCapacity(1073741824L);
            removeAdsModel.setOnePrice(true);
            removeAdsModel.setMonthlySKU("com.obrono.gcloudbackup.removeads.others.6");
            removeAdsModel.setYearlySKY("com.obrono.gcloudbackup.removeads.others.6");
            removeAdsModel.setSubscribtionCostOnePrice(Objects.requireNonNull(BillingHelper.skuDetailsListMap.get(removeAdsModel.getYearlySKY())).getPrice());

            removeAdsModel.setDetailsOfSubscibtion(parseFeaturesArray(mContext.getResources().getStringArray(R.array.plan_remove_ads_features)));
            removeAdsModel.setIconResId(0);
            removeAdsModel.setmPurchaseType(IabHelper.itemType.inApp);
            mArrayList.add(removeAdsModel);
        }
        extrasStore.setSubscribtionsArrayList(mArrayList);
        mStoreArrayList.add(extrasStore);

        // The whole list is handed to the adapter in one call, after all sections are built.
        mStoreAdapter.addDataSource(mStoreArrayList);
    }

    /**
     * Joins the features, prefixing each with " -" and separating them with newlines, without a
     * trailing newline. For example, ["A","B"] gives " -A\n -B", and an empty array gives "".
     */
    private String parseFeaturesArray(String[] plan_features) {
        StringBuilder mStringBuilder = new StringBuilder();
        for (int i = 0; i < plan_features.length; i++) {
            String feature = plan_features[i];
            mStringBuilder.append(" -").append(feature);
            if (i != plan_features.length - 1)
                mStringBuilder.append("\n");
        }
        return mStringBuilder.toString();
    }

    @Override
    public boolean onItemLongClicked(View view) {
        return false;
    }

    @Override
    public void onItemClicked(View view) {
        // NO_POSITION is returned for a view that is not bound to an adapter position, such as one
        // being removed, so such taps are ignored.
        int pos = mStoreRecyclerView.getChildAdapterPosition(view);
        if (pos == RecyclerView.NO_POSITION) {
            return;
        }
        // Only view type 0, the earn-free-space row, reacts to a plain tap; plan rows are handled
        // through purchaseBtnClicked instead.
        switch (mStoreAdapter.getItemViewType(pos)) {
            // earn free space item
            case 0:
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
                getActivity().startActivity(new Intent(mContext, NewEarnFreeSpaceActivity.class));
                break;
        }
    }

    @Override
    public void purchaseBtnClicked(View view, SubscribtionModel mPlan) {
        this.mPlan = mPlan;

        vShowProgressDialog(getString(R.string.general_please_wait), false);
        // The tracker label is the plan title followed by the localized frequency word, for
        // example the title plus " " plus the monthly frequency string.
        mTracker.registerActionPerformed("Purchase", getPlanName(mPlan, view.getId() == R.id.monthlyBtn));
        if (view.getId() == R.id.monthlyBtn) {
            mBillingHelper.purchaseItem(mBillingHelper.getSkuDetails(mPlan.getMonthlySKU()));
        } else {
            mBillingHelper.purchaseItem(mBillingHelper.getSkuDetails(mPlan.getYearlySKY()));
        }
    }

    /**
     * Builds that label as "<title> <frequency>", choosing the monthly or yearly frequency string
     * from the flag.
     */
    private String getPlanName(SubscribtionModel mPlan, boolean isMonthly) {
        String plan_frequency = isMonthly ? getString(R.string.plan_frequency_monthly) : getString(R.string.plan_frequency_yearly);
        String plan_name = mPlan.getSubscribtionTitle() + " " + plan_frequency;
        return plan_name;
    }
}
