/*
 * Offers a gift purchase in a discounted or regular version, chosen by the pay_for_friend_discount
 * intent extra. onCreate sets the title, button label and offer logo from that flag and requests
 * account gift data on a background thread. vBuyGift then shows a limit dialog once five gift
 * purchases are recorded in preferences. Otherwise it opens SelectPaymentMethodActivity with a
 * numbered gift SKU built by GetGiftProductID.
 */
package com.obrono.gcloudbackup;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.gallavio.storage.CustomExceptions;
import com.obrono.Entity.CustomDialog;
import com.obrono.Managers.UserManager;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.G9Log;

public class BuyGiftSpace extends BaseActivity {
    private TextView txtTitle, tvDesc1,tvDesc2,tvDesc3, tvSpecialOfferLogo;
    private Button btnBuyGift;
    private G9Log oG9Log;
    private boolean isDiscount = false;
    private UserManager oUserManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.buygiftspace_activity);
        if (!bIsTablet)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        oG9Log = new G9Log();
        oG9Log.PrepareLogSession(getClass());
        oG9Log.Log("BuyGiftSpace::onCreate");

        oUserManager = new UserManager(BuyGiftSpace.this);

        txtTitle = (TextView) findViewById(R.id.txtTitle);
        tvDesc1 = (TextView) findViewById(R.id.tvDesc1);
        tvDesc2 = (TextView) findViewById(R.id.tvDesc2);
        tvDesc3 = (TextView) findViewById(R.id.tvDesc3);
        tvSpecialOfferLogo = (TextView) findViewById(R.id.tvSpecialOfferLogo);
        btnBuyGift = (Button) findViewById(R.id.btnBuyGift);
        // Without extras the flag stays false, and the regular title and button text are used.
        if(getIntent().getExtras() != null)
            isDiscount = getIntent().getBooleanExtra("pay_for_friend_discount", isDiscount);

        SpannableString buttonText;
        int titleId;
        if(isDiscount) {
            tvSpecialOfferLogo.setVisibility(View.VISIBLE);
            titleId = R.string.BuyGiftSlider_Title;
            String sButtonText = getString(R.string.BuyGiftSpace_ButtonText);
            // The discounted label must contain at least two '@' markers around the text to strike
            // out. Example: "Was @$10@ now" gives index_start 4 and index_end 8. After every '@'
            // is removed, "$10" sits at 4..6, so the span's exclusive end is 8 - 1 = 7.
            int index_start = sButtonText.indexOf("@");
            int index_end = sButtonText.indexOf("@", index_start + 1);

            buttonText = new SpannableString(sButtonText.replace("@", ""));
            buttonText.setSpan(new StrikethroughSpan(), index_start, index_end - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }else {
            tvSpecialOfferLogo.setVisibility(View.INVISIBLE);
            titleId = R.string.BuyGiftSlider_Title1;
            buttonText = new SpannableString(getString(R.string.BuyGiftSpace_ButtonText1));
        }
        txtTitle.setText(titleId);
        btnBuyGift.setText(buttonText);

        tvDesc1.setGravity(Gravity.START);
        tvDesc2.setGravity(Gravity.START);
        tvDesc3.setGravity(Gravity.START);

        // The gift data request runs off the main thread; its result is not read here, and a
        // CustomExceptions failure is only printed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    oUserManager.vGetAccountGiftsXML();
                } catch (CustomExceptions e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public void vBuyGift(View v) {
        // GiftPurchaseCount defaults to 0; at 5 or more, a dialog replaces the purchase flow.
        if(oSharedPreferences.GetIntPreferences("GiftPurchaseCount",0) >= 5){
            CustomDialog oDialog = new CustomDialog(mContext);
            oDialog.setTitle(R.string.MaxBuyGiftDialog_Title);
            oDialog.setMessage(R.string.MaxBuyGiftDialog_Msg);
            oDialog.show();
        }else{
            String mSku=GetGiftProductID();
            Enumeration.ProductType Type =Enumeration.ProductType.Subscription;

            Intent intent = new Intent(BuyGiftSpace.this, SelectPaymentMethodActivity.class);
            intent.putExtra("mSku", mSku);
            intent.putExtra("ProductType",Type.ordinal());
            intent.putExtra("IsGift", true);
            startActivity(intent);
        }
    }

    private String GetGiftProductID(){
        String sku;
        if(isDiscount) {
            // The suffix is the stored count plus one, so a count of 2 gives giftoffer3 here or
            // gift3 below. Because vBuyGift stops at 5, the highest suffix reached from there is
            // 5.
            sku = "com.obrono.gcloudbackup.unlimited.yearly.giftoffer" + String.valueOf(oSharedPreferences.GetIntPreferences("GiftPurchaseCount",0)+1) ;
        }else {
            sku = "com.obrono.gcloudbackup.unlimited.yearly.gift" + String.valueOf(oSharedPreferences.GetIntPreferences("GiftPurchaseCount", 0) + 1);
        }
        return sku;
    }
}
