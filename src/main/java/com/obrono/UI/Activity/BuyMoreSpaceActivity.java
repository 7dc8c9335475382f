/*
 * Shows the buy-more-space screen for either the 32 GB plan or the unlimited plan, chosen by the
 * WHO extra that start sets, and starts a subscription purchase. The first resume after creation
 * calls buyMoreSpace once, which swaps the feature text for the monthly/yearly choice; the next
 * buyMoreSpace call picks a SKU from plan size, period, special offer and build flavor. That SKU
 * goes to check.PurchaseItem, except a normal yearly unlimited plan outside the AOS flavor, which
 * opens SelectPaymentMethodActivity instead. A receiver registered in onResume listens for the
 * purchase-done broadcast and either reports the failure or returns to the dashboard.
 */
package com.obrono.UI.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obrono.UI.Dialog.MaterialDialog;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.G9Constant;
import com.obrono.Utility.G9Log;
import com.obrono.Utility.GSUtilities;
import com.obrono.gcloudbackup.BaseActivity;
import com.obrono.gcloudbackup.R;
import com.obrono.gcloudbackup.SelectPaymentMethodActivity;
import com.obrono.subscribtion.IabResult;
import com.rey.material.widget.Button;

public class BuyMoreSpaceActivity extends BaseActivity {

    private Button btnUpgrade;
    private ScrollView svContainer;
    /**
     * True only when the WHO extra is Sub32; it drives the title, the price labels and the SKU
     * choice.
     */
    private boolean is32GB;
    private LinearLayout llTextSection;
    private LinearLayout llPlanType;
    private RadioButton rbMonthly, rbYearly;
    private G9Log oG9Log;
    /**
     * Set in onCreate and cleared by the first vLoadUIControls, so only the first resume after
     * creation auto-advances to the plan page.
     */
    private boolean bFromCreate;
    private CountDownTimer Timer;
    private TextView tvSpecialOfferLogo;
    private String mSku;
    /**
     * False while the feature text shows; once true, buyMoreSpace buys instead of switching pages.
     */
    private boolean isPlanTypePage;

    private static final String WhoID = "WHO";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bFromCreate = true;
        setContentView(R.layout.activity_buy_more_space);

        setUpToolbar();
        setBackForToolbar();

        String txtTitle;
        // Any WHO value other than Sub32 selects the unlimited plan.
        if (getIntent().getStringExtra(WhoID).equals("Sub32")) {
            is32GB = true;
            txtTitle = getString(R.string.gb_32_storage);
        } else {
            txtTitle = getString(R.string.BuyMoreSpace_Title2);
            is32GB = false;
        }

        setToolbarTitle(getString(R.string.BuyMoreSpace_Title1) + " " + txtTitle);

        oG9Log = new G9Log();
        oG9Log.prepareLogSession(getClass());
        oG9Log.Log("BuyMoreSpaceActivity::onCreate");
        isPlanTypePage = false;
        PurchaseFilter = new IntentFilter("com.obrono.gcloudbackup.PurchaseDone");
        vLoadSVGImages();
    }

    IntentFilter PurchaseFilter;

    BroadcastReceiver PurchaseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent arg) {
            // A broadcast without ResponseCode is read as 6 and passed to IabResult like any other
            // code.
            int Response = arg.getIntExtra("ResponseCode", 6);
            String Message = arg.getStringExtra("ResponseMessage");
            IabResult result = new IabResult(Response, Message);
            if (result.isFailure()) {
                // Response 7 shows an info dialog with the code in its message; every other
                // failure code is sent as an empty message to hBaseActivity.
                if (result.getResponse() == 7) {
                    String message = String.format(getString(R.string.PurchaseError_msg), String.valueOf(result.getResponse()));
                    MaterialDialog.showInfoDialog(mContext, getString(R.string.billing_not_supported_title), message);
                } else {
                    mContext.hBaseActivity.sendEmptyMessage(result.getResponse());
                }
            } else {
                // On success the activities above DashboardContainerActivity are cleared and this
                // one finishes.
                Intent oIntent = new Intent(BuyMoreSpaceActivity.this, DashboardContainerActivity.class);
                oIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(oIntent);
                finish();
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on every resume, so returning from SelectPaymentMethodActivity, which
        // unregistered it, registers it again; views and labels are also rebuilt here.
        mContext.registerReceiver(PurchaseReceiver, PurchaseFilter);

        vLoadUIControls();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregisters only when finishing; a paused screen that stays alive keeps receiving.
        if (mContext.isFinishing())
            mContext.unregisterReceiver(PurchaseReceiver);
    }

    /**
     * Two-step: the first call, from vLoadUIControls with a null view or from the button, only
     * shows the plan page; later calls start the purchase.
     */
    public void buyMoreSpace(View view) {
        final Enumeration.ProductType Type = Enumeration.ProductType.Subscription;
        // check if special offer is valid
        boolean Offer = GSUtilities.IsSpecialOfferValid(BuyMoreSpaceActivity.this);
        if (!isPlanTypePage) {
            isPlanTypePage = true;
            // The feature text is hidden, the button relabelled and the view scrolled to the top
            // so the plan choice is in sight.
            llTextSection.setVisibility(View.INVISIBLE);
            llPlanType.setVisibility(View.VISIBLE);
            btnUpgrade.setText(R.string.buyMoreSpace_BuyNow);
            svContainer.fullScroll(ScrollView.FOCUS_UP);
        } else {
            // Monthly: every combination of plan size, offer and flavor ends in PurchaseItem with
            // type subs.
            if (rbMonthly.isChecked()) {
                oG9Log.Log("BuyMoreSpaceActivity:: Monthly Subscription");
                // check if is 32 GB
                if (is32GB) {
                    // 32GB plan
                    // check for monthly special offer
                    if (Offer) {
                        // special offer for monthly 32 plan
                        mSku = G9Constant.SUB32_MONTHLY_PRODUCTID_OFFER;
                    } else {
                        // normal monthly 32 GB plan
                        mSku = "com.obrono.gcloudbackup.32gb.monthly.9";
                    }
                } else {
                    if (Offer) {
                        /** special offer for monthly plan*/
                        mSku = G9Constant.MONTHLY_PRODUCTID_OFFER;
                    } else {
                        /** normal monthly Unlimited plan */
                        if (GSUtilities.isAOSFlavor()) {
                            mSku = "com.obrono.gcloudbackup.unlimited.monthly.10";
                        } else {
                            mSku = "com.obrono.gcloudbackup.unlimited.monthly.9";
                        }
                    }
                }
                check.PurchaseItem(mContext, mSku, "subs");
            } else {
                // check if is 32 GB
                if (is32GB) {
                    // 32GB plan
                    // check for yearly special offer
                    if (Offer) {
                        // special offer for yearly 32 plan
                        mSku = G9Constant.SUB32_YEARLY_PRODUCTID_OFFER;
                    } else {
                        // normal yearly 32 GB plan
                        mSku = "com.obrono.gcloudbackup.32gb.yearly.9";
                    }
                    // Yearly 32 GB always buys directly.
                    check.PurchaseItem(mContext, mSku, "subs");
                } else {
                    // yearly Unlimited plan
                    if (Offer) {
                        /** special offer for yearly plan */
                        mSku = G9Constant.YEARLY_PRODUCTID_OFFER;
                    } else {
                        if (GSUtilities.isAOSFlavor()) {
                            mSku = "com.obrono.gcloudbackup.unlimited.yearly.10";
                        } else {
                            mSku = "com.obrono.gcloudbackup.unlimited.yearly.9";
                        }
                    }
                    /**start purchase mItem */
                    if (GSUtilities.isAOSFlavor()) {
                        // The AOS flavor buys directly whether or not an offer applies.
                        check.PurchaseItem(mContext, mSku,
                                "subs");
                    } else {
                        // Otherwise an offer buys directly, while a normal yearly plan goes to
                        // SelectPaymentMethodActivity with the SKU, product type and IsGift false.
                        if (Offer) {
                            check.PurchaseItem(mContext, mSku,
                                    "subs");
                        } else {
                            Intent intent = new Intent(this, SelectPaymentMethodActivity.class);
                            intent.putExtra("mSku", mSku);
                            intent.putExtra("ProductType", Type.ordinal());
                            intent.putExtra("IsGift", false);
                            // Unregistered before leaving because onResume registers the receiver
                            // again on return.
                            mContext.unregisterReceiver(PurchaseReceiver);
                            startActivity(intent);
                        }
                    }
                }

            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * setBackgroundDrawable and getDrawable(int) are deprecated, hence the suppression.
     */
    @SuppressWarnings("deprecation")
    private void vLoadUIControls() {
        btnUpgrade = (Button) findViewById(R.id.btnUpgrade);
        svContainer = (ScrollView) findViewById(R.id.svContainer);
        llTextSection = (LinearLayout) findViewById(R.id.llTextSection);
        llPlanType = (LinearLayout) findViewById(R.id.llPlanType);
        rbMonthly = (RadioButton) findViewById(R.id.rbMonthly);
        rbYearly = (RadioButton) findViewById(R.id.rbYearly);

        tvSpecialOfferLogo = (TextView) findViewById(R.id.tvSpecialOfferLogo);
        if (is32GB) {
            rbMonthly.setText(getString(R.string.Monthly) + " - " + getString(R.string.price_2_dolar, getString(R.string.unit_price)));
            if (GSUtilities.isAOSFlavor()) {
                // Yearly labels use a SPANNABLE buffer in every branch, so getText can be cast to
                // Spannable below.
                rbYearly.setText(getString(R.string.Yearly) + " - " + getString(R.string.price_20_dolar, getString(R.string.unit_price)), TextView.BufferType.SPANNABLE);
            } else {
                rbYearly.setText(getString(R.string.Yearly) + " - " + getString(R.string.price_20_dolar, getString(R.string.unit_price)) + " " + getString(R.string._16offDisctount), TextView.BufferType.SPANNABLE);
            }
        } else {
            if (GSUtilities.isAOSFlavor()) {
                rbMonthly.setText(getString(R.string.Monthly) + " - " + getString(R.string.price_500_dolar, getString(R.string.unit_price)));
                rbYearly.setText(getString(R.string.Yearly) + " - " + getString(R.string.price_6000_dolar, getString(R.string.unit_price)), TextView.BufferType.SPANNABLE);
            } else {
                rbMonthly.setText(getString(R.string.Monthly) + " - " + getString(R.string.price_4_dolar, getString(R.string.unit_price)));
                rbYearly.setText(getString(R.string.Yearly) + " - " + getString(R.string.price_40_dolar, getString(R.string.unit_price)) + " " + getString(R.string._16offDisctount), TextView.BufferType.SPANNABLE);
            }
        }
        // Outside the AOS flavor each yearly label ends with the discount text, and only that tail
        // is coloured red, e.g. a 30-character label with an 8-character discount text gets a span
        // from 22 to 30.
        if (!GSUtilities.isAOSFlavor()) {
            // color the discount text at the end of the yearly label
            Spannable s = (Spannable) rbYearly.getText();
            int length = rbYearly.getText().length();
            int _16offlength = getString(R.string._16offDisctount).length();
            s.setSpan(new ForegroundColorSpan(Color.RED), length - _16offlength, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // The special-offer header, layout and logo are always hidden and the normal purchase
        // layout shown.
        LinearLayout llSpecialOfferHeader = (LinearLayout) findViewById(R.id.llSpecialOfferHeader);
        llSpecialOfferHeader.setVisibility(View.GONE);

        LinearLayout llPurchaseLayout = (LinearLayout) findViewById(R.id.llPurchaseLayout);
        llPurchaseLayout.setVisibility(View.VISIBLE);

        // hide the special offer layout
        LinearLayout llSpecialOfferLayout = (LinearLayout) findViewById(R.id.llSpecialOfferLayout);
        llSpecialOfferLayout.setVisibility(View.GONE);
        btnUpgrade.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_default));
        tvSpecialOfferLogo.setVisibility(View.GONE);

        // Runs only on the first resume after creation, moving straight to the plan page.
        if (bFromCreate) {
            bFromCreate = false;
            buyMoreSpace(null);
        }
    }

    /**
     * Puts a raw-resource image to the left of each of the four feature lines with 10 pixels of
     * padding.
     */
    private void vLoadSVGImages() {
        TextView BuyMoreSpace_points1 = (TextView) findViewById(R.id.BuyMoreSpace_points1);
        BuyMoreSpace_points1.setCompoundDrawablesWithIntrinsicBounds(mUtility.getImageDrawable(R.raw.buymorespace_unlimited), null, null, null);
        BuyMoreSpace_points1.setCompoundDrawablePadding(10);

        TextView BuyMoreSpace_points2 = (TextView) findViewById(R.id.BuyMoreSpace_points2);
        BuyMoreSpace_points2.setCompoundDrawablesWithIntrinsicBounds(mUtility.getImageDrawable(R.raw.buymorespace_backup_everything), null, null, null);
        BuyMoreSpace_points2.setCompoundDrawablePadding(10);

        TextView BuyMoreSpace_points3 = (TextView) findViewById(R.id.BuyMoreSpace_points3);
        BuyMoreSpace_points3.setCompoundDrawablesWithIntrinsicBounds(mUtility.getImageDrawable(R.raw.buymorespace_support), null, null, null);
        BuyMoreSpace_points3.setCompoundDrawablePadding(10);

        TextView BuyMoreSpace_points4 = (TextView) findViewById(R.id.BuyMoreSpace_points4);
        BuyMoreSpace_points4.setCompoundDrawablesWithIntrinsicBounds(mUtility.getImageDrawable(R.raw.buymorespace_no_ads), null, null, null);
        BuyMoreSpace_points4.setCompoundDrawablePadding(10);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer is cancelled only if one was set.
        if (Timer != null)
            Timer.cancel();

        check.Distroy();
    }

    /**
     * Launch helper: pass Sub32 as WHO for the 32 GB plan, or any other value for the unlimited
     * plan.
     */
    public static void start(final Context context, final String WHO) {
        final Intent intent = new Intent(context, BuyMoreSpaceActivity.class);
        intent.putExtra(WhoID, WHO);
        context.startActivity(intent);
    }
}
