/*
 * Lets the user pick monthly or yearly billing for the plan passed in the "SelectedPlan" argument,
 * or shows a single price for one-time plans, and starts the buy from the container's bottom
 * button. Two option rows and two radio buttons are kept mutually exclusive, and on each refresh
 * monthly is preselected unless the user already has this plan monthly on a live account, in which
 * case monthly is locked and yearly chosen. Purchase results arrive as a broadcast; the receiver
 * closes the progress dialog, shows failures, and on success reports to the container through
 * StoreContainerListener.
 */
package com.obrono.intelli.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obrono.gcloudbackup.R;
import com.obrono.intelli.base.BaseFragment;
import com.obrono.intelli.constants.AppConstants;
import com.obrono.intelli.entities.AccountStatus;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.listeners.StoreContainerListener;
import com.obrono.intelli.purchase.IabResult;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.SharedPrefUtil;
import com.obrono.intelli.utility.StorePlans;
import com.rey.material.widget.RadioButton;

public class StorePlanFrequencyFragment extends BaseFragment implements StoreContainerFragment.onGeneralButtonClick {

    /**
     * Whole tappable rows around each radio button; clicking a row checks its radio.
     */
    @BindView(R.id.monthly_frequency_view)
    View mMonthlyOption;
    @BindView(R.id.yearly_frequency_view)
    View mYearlyOption;

    @BindView(R.id.rb_store_frequency_monthly)
    RadioButton mMonthlyFrequencyRB;
    @BindView(R.id.rb_store_frequency_yearly)
    RadioButton mYearlyFrequencyRB;

    @BindView(R.id.rv_yearly_plan_price)
    TextView rv_yearly_plan_price;

    @BindView(R.id.rv_monthly_plan_price)
    TextView rv_monthly_plan_price;


    /**
     * Overlay shown over the monthly row when the user already has this plan billed monthly.
     */
    @BindView(R.id.layout_monthly_disabled)
    RelativeLayout layout_monthly_disabled;

    private String onePrice = "";

    private StoreContainerListener storeContainerListener;



    @BindView(R.id.monthlyTextViewTitle)
    TextView monthlyTextViewTitle;

    /**
     * Plan read from the arguments in onViewCreated; OnUpdateView reads it without a null check,
     * so the arguments must carry it.
     */
    StorePlans.Plans mPlan;

    public void setStoreContainerListener(StoreContainerListener storeContainerListener) {
        this.storeContainerListener = storeContainerListener;
    }

    private IntentFilter PurchaseFilter;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built once here and reused for each receiver registration in onResume.
        PurchaseFilter = new IntentFilter(AppConstants.PURCHASE_BROADCAST_ACTION);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_store_frequency_selection, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        mMonthlyOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets both radios directly; the change listeners below keep them opposite anyway.
                mMonthlyFrequencyRB.setChecked(true);
                mYearlyFrequencyRB.setChecked(false);
            }
        });
        mYearlyOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mYearlyFrequencyRB.setChecked(true);
                mMonthlyFrequencyRB.setChecked(false);
            }
        });
        mMonthlyFrequencyRB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                // Each radio forces the other to the opposite state, so checking one unchecks the
                // other and exactly one stays checked.
                mYearlyFrequencyRB.setCheckedImmediately(!checked);
            }
        });
        mYearlyFrequencyRB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                mMonthlyFrequencyRB.setCheckedImmediately(!checked);
            }
        });

        // getArguments() must be non-null here; the container only sets arguments when it gets a
        // non-null bundle.
        mPlan = (StorePlans.Plans) getArguments().getSerializable("SelectedPlan");


        // A non-empty one-time price reuses the monthly row to show that price with the plan name
        // as its title, and hides the yearly row.
        if (mPlan != null && mPlan.getOnePrice()!=null && !mPlan.getOnePrice().isEmpty()) { //one time only

            rv_monthly_plan_price.setText(mPlan.getOnePrice());
            monthlyTextViewTitle.setText(getString(mPlan.getPlanNameResID()));

            mYearlyOption.setVisibility(View.GONE);




        }else if (mPlan != null) {
            // Subscription plans show both the monthly and the yearly price.
            rv_monthly_plan_price.setText(mPlan.getPlanMonthlyPrice());
            rv_yearly_plan_price.setText(mPlan.getPlanYearlyPrice());
        }


    }

    @Override
    public void OnUpdateView() {
        super.OnUpdateView();

        // Starts every refresh from monthly selected and enabled before the checks below may
        // change it.
        resetRadioButtons();

        // Example: if the user already has this plan's capacity billed monthly and the account is
        // not expired, monthly is disabled and yearly is selected; with an expired account monthly
        // stays available.
        if (mPlanInfoUtil.getPlanCapacity() == mPlan.getPlanCapacity() && mPlanInfoUtil.getPlanSubFreq() == Enumeration.PlanSubFreq.Monthly) {
            if (mAccountInfoUtil.getAccountStatus() != AccountStatus.ACCOUNT_EXPIRED) {
                layout_monthly_disabled.setVisibility(View.VISIBLE);
                mMonthlyOption.setEnabled(false);
                mMonthlyFrequencyRB.setEnabled(false);
                mMonthlyFrequencyRB.setCheckedImmediately(false);
                mYearlyFrequencyRB.setCheckedImmediately(true);
            }
        }
        // A frequency with no SKU cannot be bought, so its row is hidden.
        if(AppUtil.isNullOrEmpty(mPlan.getMonthlySKU())){
            mMonthlyOption.setVisibility(View.GONE);
        }
        if(AppUtil.isNullOrEmpty(mPlan.getYearlySKU())){
            mYearlyOption.setVisibility(View.GONE);
        }
    }

    private String getPlanName(StorePlans.Plans mPlan, boolean isMonthly) {
        String planName = "";
        String planFreq = getString(isMonthly ? R.string.plan_frequency_monthly : R.string.plan_frequency_yearly);
        // Plan name and frequency word joined with one space, used as the label of the tracked
        // purchase action.
        planName = getString(mPlan.getPlanNameResID()) + " " + planFreq;
        return planName;
    }

    @Override
    public void onResume() {
        super.onResume();
        OnUpdateView();
        // Registered with RECEIVER_NOT_EXPORTED, so broadcasts from other apps are not delivered
        // to it.
        ContextCompat.registerReceiver(mContext, PurchaseReceiver, PurchaseFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The receiver is unregistered only when the host activity is finishing.
        if (getActivity() != null && getActivity().isFinishing()) {
            mContext.unregisterReceiver(PurchaseReceiver);
        }
    }

    /*
     * BroadCastReceiver
     */
    BroadcastReceiver PurchaseReceiver = new BroadcastReceiver() {

        @SuppressWarnings("unused")
        @Override
        public void onReceive(Context context, Intent intent) {

            // With no ResponseCode extra the code defaults to 6, which is wrapped in IabResult
            // like any other code.
            int responseCode = intent.getIntExtra("ResponseCode", 6);
            IabResult result = new IabResult(responseCode);
            // Ignores results that arrive while the fragment is not attached, since the code below
            // needs its context and views.
            if (!isAdded())
                return;

            // The progress dialog opened in onGeneralButtonClick is closed here for every result.
            vRemoveProgressDialog();

            if (result.isFailure()) {
                // This one response code is a failure that shows no dialog.
                if ((result.getResponse() == -1005)) {
                    // no need to show an error message to the user.
                } else {
                    // The IabResult message is put into the localized error text.
                    ShowDialog(getString(R.string.billing_not_supported_title), String.format(mContext.getResources().getString(R.string.PurchaseError_msg), result.getMessage()), getString(R.string.general_OK));
                }
            } else {
                handlePurchaseSuccess();
            }


        }

    };

    /**
     * At purchase success store select plan remove ads or protect more devices
     */
    private void handlePurchaseSuccess() {
        if (mPlan != null && mPlan.getOnePrice()!=null && mPlan.getOnePrice().isEmpty()) {

            if (mPlan == StorePlans.Plans.PLAN_REMOVE_ADS) {
                SharedPrefUtil.setIsRemoveAdsIsSelected(mContext, true);

            } else if (mPlan == StorePlans.Plans.PLAN_PROTECT_MORE_DEVICES) {
                SharedPrefUtil.setIsProtectMoreDevicesSelected(mContext, true);

            }

        }
        // The container is told about the success in every case, after any plan flags are stored.
        storeContainerListener.onBuyDoneSuccessfully();
    }





    private void resetRadioButtons() {
        // Enabled state is restored first because OnUpdateView may have disabled monthly on an
        // earlier refresh.
        mMonthlyOption.setEnabled(true);
        mMonthlyFrequencyRB.setEnabled(true);

        mMonthlyFrequencyRB.setCheckedImmediately(true);
        mYearlyFrequencyRB.setCheckedImmediately(false);

    }


    //clicked on buy now
    @Override
    public void onGeneralButtonClick() {

        // Stays open until the purchase broadcast arrives and the receiver removes it.
        vShowProgressDialog(getString(R.string.general_please_wait), false);

        new Thread(new Runnable() {
            @Override
            public void run() {

                boolean checkingSubscription = storeContainerListener.checkingSubscription();
                // Waits on this background thread in 100 ms steps while the container reports a
                // subscription check in progress, so the UI thread is not blocked.
                while (checkingSubscription) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    checkingSubscription = storeContainerListener.checkingSubscription();
                }

                // Back on the UI thread, because the radio state is read and the tracker is called
                // from there.
                getActivity().runOnUiThread(new Runnable() {


                    @Override
                    public void run() {
                      storeContainerListener.subscriptionPurchasesToCancel();
                      // The frequency used for the tracked action comes from which radio is
                      // checked: monthly if checked, otherwise yearly.
                      if(mMonthlyFrequencyRB.isChecked()) {
                          mTracker.registerActionPerformed("Purchase",getPlanName(mPlan, true));
                      }else{
                          mTracker.registerActionPerformed("Purchase",getPlanName(mPlan, false));

                      }
                    }
                });


            }
        }).start();
    }


}
