/*
 * Subscription screen that opens on its plan-selection step and sends the chosen plan to billing.
 * onResume registers PurchaseReceiver for the PurchaseDone broadcast and rebuilds the controls. On
 * the first resume, vLoadUIControls calls buyMoreSpace with a null view, which shows the monthly
 * and yearly choices. A later button tap picks an SKU from the selected plan and the special-offer
 * check, then buys through check.PurchaseItem or opens SelectPaymentMethodActivity. The receiver
 * returns to the dashboard on success and reports failures through a dialog or the base activity's
 * handler.
 */
package com.obrono.gcloudbackup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obrono.Utility.Enumeration;
import com.obrono.Utility.G9Constant;
import com.obrono.Utility.G9Log;
import com.obrono.Utility.GSUtilities;
import com.obrono.subscribtion.IabResult;

public class BuyMoreSpaceActivity extends BaseActivity {
    private RadioButton rbMonthly, rbYearly;
    private Button btnUpgrade;
    private boolean isPlanTypePage;
    private CountDownTimer Timer;
    private G9Log oG9Log;
    private ScrollView svContainer;
    private LinearLayout llTextSection, llPlanType;
    private TextView tvSpecialOfferLogo;
    /**
     * True until the first vLoadUIControls call, which uses it to run buyMoreSpace once. A
     * recreated activity starts at true again, since the flag isn't saved.
     */
    private boolean bFromCreate = true;
    private String mSku;
    IntentFilter PurchaseFilter;

    BroadcastReceiver PurchaseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without ResponseCode is treated as code 6, and IabResult decides from
            // the code whether it is a failure.
            int Response = intent.getIntExtra("ResponseCode", 6);
            String Message = intent.getStringExtra("ResponseMessage");

            IabResult result = new IabResult(Response, Message);

            if (result.isFailure()) {
                // Code 7 gets its own dialog showing the code; any other failure code is sent to
                // hBaseActivity as the what of an empty message.
                if (result.getResponse() == 7) {
                    ((BaseActivity) mContext).oUtility.vShowDialog(mContext.getResources()
                                    .getString(R.string.billing_not_supported_title),
                            String.format(mContext.getResources()
                                    .getString(R.string.PurchaseError_msg), String.valueOf(result.getResponse())));
                } else
                    mContext.hBaseActivity.sendEmptyMessage(result.getResponse());
            } else {
                Intent oIntent =new Intent(BuyMoreSpaceActivity.this, DashboardContainerActivity.class);
                // CLEAR_TOP brings an existing DashboardContainerActivity forward and removes the
                // activities above it, and this screen then finishes.
                oIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(oIntent);
                finish();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.buy_more_space);

        oG9Log = new G9Log();
        oG9Log.PrepareLogSession(getClass());
        oG9Log.Log("BuyMoreSpaceActivity::onCreate");

        // Starts on the description step; the automatic buyMoreSpace call from the first onResume
        // moves it to the plan step.
        isPlanTypePage = false;
        PurchaseFilter = new IntentFilter("com.obrono.gcloudbackup.PurchaseDone");

        if (!bIsTablet)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        vLoadSVGImages();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on every resume, since buyMoreSpace unregisters the receiver before opening
        // the payment method screen.
        mContext.registerReceiver(PurchaseReceiver, PurchaseFilter);
        vLoadUIControls();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistered only when finishing, so a purchase broadcast sent while another screen
        // covers this one is still received.
        if (mContext.isFinishing())
            mContext.unregisterReceiver(PurchaseReceiver);
    }

    public void buyMoreSpace(View v) {
        Enumeration.ProductType Type = Enumeration.ProductType.Subscription;
        boolean Offer = false;
        // The offer is checked on each call, so an offer valid at tap time switches both plans to
        // the G9Constant offer SKUs.
        if (GSUtilities.IsSpecialOfferValid(this)) {
            Offer = true;
        }
        // First call: show the plan choices instead of the description, relabel the button and
        // scroll to the top. No purchase happens yet.
        if (!isPlanTypePage) {
            isPlanTypePage = true;
            llTextSection.setVisibility(View.INVISIBLE);
            llPlanType.setVisibility(View.VISIBLE);
            btnUpgrade.setText(R.string.buyMoreSpace_BuyNow);
            svContainer.fullScroll(ScrollView.FOCUS_UP);
        } else {
            if (rbMonthly.isChecked()) {
                oG9Log.Log("BuyMoreSpaceActivity:: Monthly Subscription");
                if (Offer)
                    mSku = G9Constant.MONTHLY_PRODUCTID_OFFER;
                else
                    mSku = "com.obrono.gcloudbackup.unlimited.monthly.9";
                // Monthly plans go straight to billing as a subscription, with or without the
                // offer.
                check.PurchaseItem(mContext, mSku, "subs");
            } else {
                if (Offer)
                    mSku = G9Constant.YEARLY_PRODUCTID_OFFER;
                else
                    mSku = "com.obrono.gcloudbackup.unlimited.yearly.9";
                // Yearly plans go straight to billing only with the offer; the regular yearly SKU
                // goes through SelectPaymentMethodActivity as a non-gift subscription.
                if (Offer)
                    check.PurchaseItem(mContext, mSku, "subs");
                else {
                    Intent intent = new Intent(BuyMoreSpaceActivity.this, SelectPaymentMethodActivity.class);
                    intent.putExtra("mSku", mSku);
                    intent.putExtra("ProductType", Type.ordinal());
                    intent.putExtra("IsGift", false);
                    // The receiver is dropped before leaving, and onResume registers it again on
                    // return.
                    mContext.unregisterReceiver(PurchaseReceiver);
                    startActivity(intent);
                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    private void vLoadUIControls() {
        btnUpgrade = (Button) findViewById(R.id.btnUpgrade);
        svContainer = (ScrollView) findViewById(R.id.svContainer);
        llTextSection = (LinearLayout) findViewById(R.id.llTextSection);
        llPlanType = (LinearLayout) findViewById(R.id.llPlanType);
        rbMonthly = (RadioButton) findViewById(R.id.rbMonthly);
        rbYearly = (RadioButton) findViewById(R.id.rbYearly);
        tvSpecialOfferLogo = (TextView) findViewById(R.id.tvSpecialOfferLogo);

        rbMonthly.setText(getString(R.string.Monthly) + " - " + getString(R.string.price_4_dolar, getString(R.string.unit_price)));
        // BufferType.SPANNABLE makes getText return a Spannable, which the cast below relies on.
        rbYearly.setText(getString(R.string.Yearly) + " - " + getString(R.string.price_40_dolar, getString(R.string.unit_price)) + " " + getString(R.string._16offDisctount), TextView.BufferType.SPANNABLE);
        Spannable s = (Spannable) rbYearly.getText();
        int end = rbYearly.getText().length();
        // The red span covers exactly the discount text appended at the end. With a 30-character
        // label and an 8-character discount string, start is 22 and end is 30.
        int start = end - getString(R.string._16offDisctount).length();
        s.setSpan(new ForegroundColorSpan(Color.RED), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The regular purchase header and layout are shown and the special-offer ones hidden on
        // every resume, whatever IsSpecialOfferValid returns. The offer only changes which SKU
        // buyMoreSpace picks.
        LinearLayout llPurchaseHeader = (LinearLayout) findViewById(R.id.llPurchaseHeader);
        llPurchaseHeader.setVisibility(View.VISIBLE);
        LinearLayout llSpecialOfferHeader = (LinearLayout) findViewById(R.id.llSpecialOfferHeader);
        llSpecialOfferHeader.setVisibility(View.GONE);
        LinearLayout llPurchaseLayout = (LinearLayout) findViewById(R.id.llPurchaseLayout);
        llPurchaseLayout.setVisibility(View.VISIBLE);
        LinearLayout llSpecialOfferLayout = (LinearLayout) findViewById(R.id.llSpecialOfferLayout);
        llSpecialOfferLayout.setVisibility(View.GONE);
        btnUpgrade.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_default));
        tvSpecialOfferLogo.setVisibility(View.GONE);

        if (bFromCreate) {
            bFromCreate = false;
            buyMoreSpace(null);
        }
    }

    private void vLoadSVGImages() {
        ImageView ivBuymoreSpace_Title = (ImageView) findViewById(R.id.ivBuymoreSpace_Title);
        ivBuymoreSpace_Title.setImageDrawable(oUtility.getImageDrawable(R.raw.buymorespace_unlimited));

        TextView BuyMoreSpace_points1 = (TextView) findViewById(R.id.BuyMoreSpace_points1);
        BuyMoreSpace_points1.setCompoundDrawablesWithIntrinsicBounds(oUtility.getImageDrawable(R.raw.buymorespace_unlimited), null, null, null);
        // Compound drawable padding is given in pixels, so this gap does not scale with screen
        // density.
        BuyMoreSpace_points1.setCompoundDrawablePadding(10);

        TextView BuyMoreSpace_points2 = (TextView) findViewById(R.id.BuyMoreSpace_points2);
        BuyMoreSpace_points2.setCompoundDrawablesWithIntrinsicBounds(oUtility.getImageDrawable(R.raw.buymorespace_backup_everything), null, null, null);
        BuyMoreSpace_points2.setCompoundDrawablePadding(10);

        TextView BuyMoreSpace_points3 = (TextView) findViewById(R.id.BuyMoreSpace_points3);
        BuyMoreSpace_points3.setCompoundDrawablesWithIntrinsicBounds(oUtility.getImageDrawable(R.raw.buymorespace_support), null, null, null);
        BuyMoreSpace_points3.setCompoundDrawablePadding(10);

        TextView BuyMoreSpace_points4 = (TextView) findViewById(R.id.BuyMoreSpace_points4);
        BuyMoreSpace_points4.setCompoundDrawablesWithIntrinsicBounds(oUtility.getImageDrawable(R.raw.buymorespace_no_ads), null, null, null);
        BuyMoreSpace_points4.setCompoundDrawablePadding(10);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (Timer != null)
            Timer.cancel();
        check.Distroy();
    }
}
