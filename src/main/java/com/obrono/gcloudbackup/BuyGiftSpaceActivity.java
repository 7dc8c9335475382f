/*
 * Offers the user the purchase of a yearly unlimited gift subscription, optionally as a discounted
 * offer. start() puts the discount extra into the intent only when it is true, and onCreate reads
 * it back to choose the toolbar title, the offer badge and the button text. onCreate also fetches
 * the account's gifts on a separate thread. vBuyGift checks a stored purchase count against a
 * limit of 5. Otherwise it opens the payment method screen with a product id built from that
 * count.
 */
package com.obrono.gcloudbackup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.gallavio.storage.CustomExceptions;
import com.obrono.Managers.UserManager;
import com.obrono.UI.Dialog.MaterialDialog;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.G9Log;
import com.rey.material.widget.Button;

public class BuyGiftSpaceActivity extends BaseActivity {

    private TextView tvDesc1;
    private TextView tvDesc2;
    private TextView tvDesc3;
    private TextView tvSpecialOfferLogo;
    private Button btnBuyGift;
    private G9Log mG9Log;
    private UserManager mUserManager;

    /**
     * False unless the intent carries the discount extra set to true.
     */
    private boolean isDiscount = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_gift_space);
        setUpToolbar();
        setBackForToolbar();

        mG9Log = new G9Log().prepareLogSession(getClass());
        mG9Log.Log("BuyGiftSpace::onCreate");

        mUserManager = new UserManager(mContext);

        tvDesc1 = (TextView) findViewById(R.id.tvDesc1);
        tvDesc2 = (TextView) findViewById(R.id.tvDesc2);
        tvDesc3 = (TextView) findViewById(R.id.tvDesc3);

        tvSpecialOfferLogo = (TextView) findViewById(R.id.tvSpecialOfferLogo);

        btnBuyGift = (Button) findViewById(R.id.btnBuyGift);

        // The current value (false) is the default, so a missing extra keeps the non-discount
        // screen.
        if (getIntent().getExtras() != null) {
            isDiscount = getIntent().getBooleanExtra("pay_for_friend_discount", isDiscount);
        }

        int nTitleId;
        SpannableString buttonText;

        if (isDiscount) {
            tvSpecialOfferLogo.setVisibility(View.VISIBLE);
            nTitleId = R.string.BuyGiftSlider_Title;

            String sButtonText = getString(R.string.BuyGiftSpace_ButtonText);

            // the struck-through part of the button text is enclosed in '@' markers
            int index_start = sButtonText.indexOf("@");
            int index_end = sButtonText.indexOf("@", index_start + 1);

            buttonText = new SpannableString(sButtonText.replace("@", ""));
            buttonText.setSpan(new StrikethroughSpan(), index_start, index_end - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        } else {
            tvSpecialOfferLogo.setVisibility(View.INVISIBLE);
            nTitleId = R.string.BuyGiftSlider_Title1;
            buttonText = new SpannableString(getString(R.string.BuyGiftSpace_ButtonText1));
        }

        setToolbarTitle(nTitleId);
        btnBuyGift.setText(buttonText);

        tvDesc1.setGravity(Gravity.START);
        tvDesc2.setGravity(Gravity.START);
        tvDesc3.setGravity(Gravity.START);

        // The fetch runs off the main thread; its result is not used here, and a CustomExceptions
        // failure is only printed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    mUserManager.vGetAccountGiftsXML();
                } catch (CustomExceptions e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }


    public void vBuyGift(View view) {

        // The count is read from shared preferences with a default of 0; at 5 or more the purchase
        // is refused with an info dialog.
        int nGiftPurchaseCount = mSharedPreferences.getPreferences("GiftPurchaseCount", 0);
        //if max gift count purchased, show error
        if (nGiftPurchaseCount >= 5) {
            MaterialDialog.showInfoDialog(mContext, R.string.MaxBuyGiftDialog_Title, R.string.MaxBuyGiftDialog_Msg);
        } else {
            Enumeration.ProductType Type = Enumeration.ProductType.Subscription;
            String mSku = GetGiftProductID();

            Intent intent = new Intent(mContext, SelectPaymentMethodActivity.class);
            intent.putExtra("mSku", mSku);
            // The product type is sent as its enum ordinal, so the receiving activity must map it
            // back through the same enum order.
            intent.putExtra("ProductType", Type.ordinal());
            intent.putExtra("IsGift", true);

            startActivity(intent);
        }
    }

    /**
     * The product id ends in the stored purchase count plus one. With a count of 2 it is
     * "...yearly.gift3", or "...yearly.giftoffer3" when discounted.
     */
    private String GetGiftProductID() {
        return isDiscount
                ? "com.obrono.gcloudbackup.unlimited.yearly.giftoffer" + String.valueOf(mSharedPreferences.getPreferences("GiftPurchaseCount", 0) + 1)
                : "com.obrono.gcloudbackup.unlimited.yearly.gift" + String.valueOf(mSharedPreferences.getPreferences("GiftPurchaseCount", 0) + 1);

    }

    /**
     * Opens the screen without the discount offer.
     */
    public static void start(Context context) {
        start(context, false);
    }

    public static void start(Context context, boolean isDiscount) {
        Intent intent = new Intent(context, BuyGiftSpaceActivity.class);
        if (isDiscount) {
            intent.putExtra("pay_for_friend_discount", true);
        }
        context.startActivity(intent);
    }
}
