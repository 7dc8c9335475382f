/*
 * Shows a cached promotional offer on a full screen and lets the user close it or claim it. When
 * the view is created, the offer is read from DataStorage and initOffer fills in the image, the
 * texts and an optional countdown based on the stored end time. Claiming either opens the offer's
 * URL, or shows a progress dialog, waits on a background thread while checkingSubscription stays
 * true, and then asks the billing helper on the UI thread to query the product. PurchaseReceiver
 * is registered in onResume; it clears the dialog and then either reports a failure or wipes the
 * stored offer state on success.
 */
package com.obrono.intelli.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.obrono.gcloudbackup.R;
import com.obrono.intelli.base.BaseFragment;
import com.obrono.intelli.base.BaseFragmentActivity;
import com.obrono.intelli.constants.AppConstants;
import com.obrono.customview.HTMLTextView;
import com.obrono.intelli.entities.DynamicOffer;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.purchase.IabResult;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.DataStorage;
import com.obrono.intelli.utility.SharedPrefUtil;
import com.robinhood.ticker.TickerUtils;
import com.robinhood.ticker.TickerView;

import java.io.File;
import java.util.ArrayList;

public class DynamicOfferFragment extends BaseFragment implements View.OnClickListener {

    @BindView(R.id.dynamic_offer_timer) TickerView mTimerView;
    @BindView(R.id.btn_dynamic_offer_close) ImageButton btnClose;
    @BindView(R.id.img_dynamic_offer_image) ImageView imgOffer;
    @BindView(R.id.btn_dynamic_offer_claim)  Button btnClaimOffer;
    @BindView(R.id.tv_dynamic_offer_footer) HTMLTextView textViewFooter;
    @BindView(R.id.tv_dynamic_offer_description) HTMLTextView textViewDescription;
    @BindView(R.id.tv_dynamic_offer_title) HTMLTextView textViewOfferTitle;
    @BindView(R.id.tv_offer_end)TextView offerEndText ;
    @BindView(R.id.layout_timer)LinearLayout timeLayout;
    @BindView(R.id.tv_offer_time)TextView offerTimeInText ;
    @BindView(R.id.left_side_view)
    View leftView;
    @BindView(R.id.right_side_view)
    View rightView;
    /**
     * Matches only PURCHASE_BROADCAST_ACTION. It is built in onCreate and reused each time
     * onResume registers PurchaseReceiver.
     */
    IntentFilter PurchaseFilter ;
    DataStorage mDataStorage;
    /**
     * Set in onViewCreated before initOffer attaches the button listeners, so onClick can rely on
     * it for the action, URL and product ID.
     */
    DynamicOffer mDynamicOffer;
    ArrayList<String> subscriptionPurchasesToCancel = new ArrayList<String>();
    /**
     * checkPurchasedItems sets this to true on a background thread, and the claim thread in
     * onClick waits for as long as it stays true.
     */
    public boolean checkingSubscription;
    /**
     * Stops failure dialogs from stacking: it is set on a failure that shows a dialog and cleared
     * 4000 ms later.
     */
    private boolean isShowingDialog = false;

    public DynamicOfferFragment(){
        checkingSubscription = false;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PurchaseFilter = new IntentFilter(AppConstants.PURCHASE_BROADCAST_ACTION);
        // The host activity must be a BaseFragmentActivity, or this cast throws
        // ClassCastException; the fragment uses that activity's DataStorage rather than creating
        // its own.
        mDataStorage= ((BaseFragmentActivity) getActivity()).mDataStorage;
        // Raises checkingSubscription on a separate thread, so a later claim waits on it.
        checkPurchasedItems();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view is inflated with no parent, so the container's layout params are not applied;
        // ButterKnife then fills the @BindView fields from this view.
        View inflatedView = inflater.inflate(R.layout.fragment_dynamic_offer, null);

        ButterKnife.bind(this, inflatedView);

        return inflatedView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Read here rather than in onCreate so that the bound views exist when initOffer writes to
        // them.
        mDynamicOffer = mDataStorage.readDynamicOfferFromCache();
        initOffer(mDynamicOffer);
    }

    /**
     * Writes the offer into the bound views, so it must run after ButterKnife.bind. A null offer,
     * footer note or button text throws NullPointerException.
     */
    public void initOffer(DynamicOffer mDynamicOffer) {

            // If the local image file exists it is shown at once; the Glide load below then
            // replaces it with the offer image when that arrives.
            File file = new File("/storage/emulated/0/offer.jpg");
            if(file.exists()) {
                imgOffer.setImageURI(Uri.fromFile(file));}
            Glide.with(this).load(mDynamicOffer.getOfferImage()).into(imgOffer);
            // On tablets the side spacer views are shown only in landscape; onConfigurationChanged
            // applies the same rule after a rotation.
            if (AppUtil.bIsTablet(mContext)) {
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        leftView.setVisibility(View.VISIBLE);
                        rightView.setVisibility(View.VISIBLE);
                    } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        leftView.setVisibility(View.GONE);
                        rightView.setVisibility(View.GONE);
                    }
                }
        textViewOfferTitle.setText(mDynamicOffer.getOfferTitle());
        textViewDescription.setText(mDynamicOffer.getOfferDescription());
        // toUpperCase with no argument uses the default locale.
        btnClaimOffer.setText(mDynamicOffer.getButtonText().toUpperCase());

        // An empty footer note leaves the layout's own footer text in place rather than clearing
        // it.
        if (!mDynamicOffer.getOfferFooterNote().isEmpty()) {
            textViewFooter.setText(mDynamicOffer.getOfferFooterNote());
        }
            btnClose.setOnClickListener(this);

            btnClaimOffer.setOnClickListener(this);

        if (mDynamicOffer.isShowCountDownTimer()) {
            //Calculate the time to end.
            final long time = SharedPrefUtil.getDynamicOfferTimePeriod(mContext) - System.currentTimeMillis();
            // time is the number of ms left until the stored end; for example, an end 30 h from
            // now gives 108,000,000 ms, and an end already past gives a negative value.
            long hours = AppUtil.getHoursInMille(time);

            // If AppUtil.getHoursInMille reports 24 hours or less, the ticker counts down every
            // second; a longer span hides the ticker and shows a whole-day label instead.
            if (hours <= 24) {
                mTimerView.setCharacterLists(TickerUtils.provideNumberList());

                // Ticks every 1000 ms until time runs out. onFinish is empty, so the last value
                // shown stays on screen.
                new CountDownTimer(time, 1000) {
                    public void onTick(long millisUntilFinished) {
                        mTimerView.setText(AppUtil.getMillisInTime(millisUntilFinished));
                    }

                    public void onFinish() {
                    }
                }.start();
            } else {
                offerTimeInText.setVisibility(View.VISIBLE);
                // The label is the result of AppUtil.getDaysInMillis with a plain " days" suffix.
                String daysLeft =AppUtil.getDaysInMillis(time)+" days";
                offerTimeInText.setText(daysLeft);
                mTimerView.setVisibility(View.GONE);
            }
        } else {
            // With no countdown, the whole timer strip is hidden and its background is set to
            // white.
            offerTimeInText.setVisibility(View.GONE);
            mTimerView.setVisibility(View.GONE);
            offerEndText.setVisibility(View.GONE);
            timeLayout.setBackgroundColor(getResources().getColor(R.color.white));
        }
    }
    BroadcastReceiver PurchaseReceiver = new BroadcastReceiver() {
        // Turns the ResponseCode extra into an IabResult; a failure shows one error dialog, and a
        // success clears the stored offer through handlePurchaseSuccess.
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing ResponseCode extra defaults to 6, which IabResult then classifies.
            int storageCodes = intent.getIntExtra("ResponseCode", 6);
            IabResult result = new IabResult(storageCodes);
            // Returns early when the fragment is detached, because getString and the dialogs need
            // an attached fragment.
            if(!isAdded()){
                return;
            }
            // Removes the dialog that the claim path in onClick showed.
            vRemoveProgressDialog();
            if (result.isFailure()) {
                if (!isShowingDialog) {
                    isShowingDialog = true;
                    ShowDialog(getString(R.string.billing_not_supported_title),
                            String.format(mContext.getResources().getString(R.string.PurchaseError_msg), result.getMessage()),
                            getString(R.string.general_OK));
                }
                // Posted on every failure. A repeat failure within 4000 ms of the one that opened
                // a dialog shows no new dialog.
                new Handler().postDelayed(() -> isShowingDialog = false,4000);
            } else {
                handlePurchaseSuccess();
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        mTracker.registerScreen("Dynamic Offer Screen");
        // Registered as not exported, so only broadcasts from this app reach it.
        ContextCompat.registerReceiver(mContext, PurchaseReceiver, PurchaseFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistered only when the activity is finishing; a pause that does not finish the
        // activity leaves the receiver registered with mContext.
        if (getActivity().isFinishing()) {
            mContext.unregisterReceiver(PurchaseReceiver);
        }
    }

    /**
     * Turns availability off, resets the end time and last-shown time to -1 and deletes the cached
     * offer. The screen closes only for a logged-in user.
     */
    private void handlePurchaseSuccess(){
        SharedPrefUtil.setisDynamicOfferAvailable(mContext,false);
        SharedPrefUtil.setDynamicOfferTimePeriod(mContext,-1L);
        SharedPrefUtil.setDynamicOfferLastShown(mContext, -1L);
        mDataStorage.deleteDynamicOfferFromCache();
         if(SharedPrefUtil.getUserRegistrationStatus(mContext) == Enumeration.UserRegistrationStatus.LoggedIn){
             getActivity().finish();
         }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_dynamic_offer_close:
                getActivity().finish();
                break;
            case R.id.btn_dynamic_offer_claim:
                // Action 1 just opens the offer URL with ACTION_VIEW and returns, so no progress
                // dialog is shown and no billing query is made.
                if (mDynamicOffer.getAction() == 1)
                {
                    String url = mDynamicOffer.getActionUrl();
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);
                    return;
                }
                // PurchaseReceiver removes this dialog when a purchase broadcast arrives.
                vShowProgressDialog(getString(R.string.general_please_wait), false);
                    Thread mcheckPurchaseThread = new Thread(new Runnable() {
                        public void run() {
                            int checkingPeriod = 0;
                            // Polls every 100 ms while checkingSubscription is true, for at most
                            // 51 sleeps (checkingPeriod 0 through 5000), which is about 5.1 s. An
                            // interrupt is only printed, and the wait goes on.
                            while (checkingSubscription && checkingPeriod <= 5000) {
                                try {
                                    Thread.sleep(100);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                checkingPeriod += 100;
                            }
                            // Tracking and billing queries run on the UI thread. getActivity() is
                            // null if the fragment was detached during the wait.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mTracker.registerActionPerformed("Purchase", "Dynamic Offer Purchased");
                                    // This one fixed product ID is queried as an in-app store
                                    // item; every other ID goes through queryDynamicOffer.
                                    if (mDynamicOffer.getPlanProductID().equals("com.obrono.gcloudbackup.removeads.others.6")) { // remove ads product
                                        mBillingHelper.queryInAppStoreItems(mDynamicOffer.getPlanProductID());
                                    } else {
                                        mBillingHelper.queryDynamicOffer(mDynamicOffer.getPlanProductID());
                                    }
                                }
                            });
                        }
                    });
                mcheckPurchaseThread.start();

                break;
        }
    }

    /**
     * Applies the tablet spacer rule from initOffer again for the new orientation.
     */
    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (AppUtil.bIsTablet(mContext)) {
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                leftView.setVisibility(View.VISIBLE);
                rightView.setVisibility(View.VISIBLE);
            } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                leftView.setVisibility(View.GONE);
                rightView.setVisibility(View.GONE);
            }
        }
    }
    /**
     * Sets checkingSubscription on a new thread and returns at once; the claim thread in onClick
     * reads the flag.
     */
    public void checkPurchasedItems() {
        Thread mcheckPurchaseThread = new Thread(new Runnable() {
            public void run() {
                checkingSubscription = true;
            }
        });
        mcheckPurchaseThread.start();
    }
}
