/*
 * Shows a post-payment dialog that displays the stored gift token and lets the user share the gift
 * link. build sets the title, custom layout, buttons and callback before handing off to the base
 * build. onMaterialDialogBuildDone then reads the saved purchase info, fills the coupon text and
 * keeps the URL in mGiftUrl for the positive action. Either button resets the "GiftPurchased"
 * preference to false.
 */
package com.obrono.gcloudbackup;

import android.content.Intent;
import androidx.fragment.app.FragmentActivity;

import com.obrono.UI.Dialog.MaterialDialog;
import com.obrono.UI.Dialog.ShareMaterialDialog;
import com.obrono.Utility.DataStorage;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.GiftPurchaseInfo;
import com.rey.material.app.Dialog;
import com.rey.material.widget.TextView;

public class GiftShareDialog extends MaterialDialog implements MaterialDialog.MaterialDialogCallBack, MaterialDialog.MaterialDialogBuildDone {
    private DataStorage mDataStorage;
    private G9SharedPreferences mSharedPreferences;
    /**
     * Set only when purchase info is found in storage; otherwise it is still null when the share
     * text is formatted.
     */
    private String mGiftUrl;

    public static GiftShareDialog newInstance(FragmentActivity activity) {
        return new GiftShareDialog(activity);
    }

    public GiftShareDialog(FragmentActivity context) {
        super(context);
        mDataStorage = new DataStorage(mContext);
        mSharedPreferences = G9SharedPreferences.getInstance(mContext);
    }

    @Override
    public MaterialDialog build() {
        // All settings must be applied before super.build(), which creates the dialog from them;
        // returning this lets callers chain show().
        setTitle(R.string.General_Payment_Success);
        // Passing this as the second argument registers the build-done hook that fills the coupon
        // view.
        setCustomView(R.layout.dialog_gift_share, this);
        setPositiveAction(R.string.GiftShare_Dialog_ButtonText);
        setNegativeAction(R.string.general_Close);
        setCallBack(this);

        super.build();

        return this;
    }

    @Override
    public void onMaterialDialogBuildDone(Dialog dialog) {

        GiftPurchaseInfo oGiftPurchaseInfo = mDataStorage.ReadGiftPurchaseInfo();
        if (oGiftPurchaseInfo != null) {
            String GiftToken = oGiftPurchaseInfo.GetGiftToken();
            mGiftUrl = oGiftPurchaseInfo.GetGiftUrl();
            TextView tvGiftShareCoupon = (TextView) findViewById(R.id.tvGiftShare_Coupon);
            tvGiftShareCoupon.setText(GiftToken);
        }
    }

    @Override
    public void onPositiveActionClicked() {
        // The flag is cleared before sharing starts, so it is reset even when the catch branch
        // runs.
        mSharedPreferences.setPreferences("GiftPurchased", false);
        try {
            Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, mContext.getString(R.string.ShareGift_Title));
            // The same formatted message with the gift URL is reused below for the mail text and
            // the default text.
            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, String.format(mContext.getString(R.string.ShareGift_Msg), mGiftUrl));

            ShareMaterialDialog shareMaterialDialog = ShareMaterialDialog.newInstance(mActivity)
                    .setShareIntent(shareIntent);
            shareMaterialDialog.setResMailSubject(mContext.getString(R.string.ShareGift_Title))
                    .setResMailText(String.format(mContext.getString(R.string.ShareGift_Msg), mGiftUrl));
            shareMaterialDialog.setResDefaultText(String.format(mContext.getString(R.string.ShareGift_Msg), mGiftUrl));
            shareMaterialDialog.build().show();

        } catch (Exception e) {
            MaterialDialog.showAppNotFoundForSharing(mActivity);
        }
    }

    @Override
    public void onNegativeActionClicked() {
        mSharedPreferences.setPreferences("GiftPurchased", false);
    }
}
