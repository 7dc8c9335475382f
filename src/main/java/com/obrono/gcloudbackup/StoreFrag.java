/*
 * Builds and runs a store screen. setData fills an insertion-ordered map of row descriptions keyed
 * by store ID, and StoreAdapter shows them in the ListView. A row click comes back through
 * onItemClick to handlePurchase, which opens another activity, or shows a progress dialog and
 * starts an in-app purchase through mContext.check once it has picked a SKU. The purchase result
 * returns as a broadcast that PurchaseReceiver handles while it is registered from onResume. When
 * the fragment is opened with IsOffer true, the row builders copy offer SKUs from stored
 * special-offer data into static G9Constant fields, and handlePurchase later reads the storage and
 * lifetime ones back.
 */
package com.obrono.gcloudbackup;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.obrono.Adapter.StoreAdapter;
import com.obrono.Entity.CustomDialog;
import com.obrono.Utility.DataStorage;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.G9Constant;
import com.obrono.Utility.G9Log;
import com.obrono.Utility.GSUtilities;
import com.obrono.Utility.SpecialOffer;
import com.obrono.Utility.gaTracker;
import com.obrono.subscribtion.IabResult;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Store Fragment, containing the various items like:
 * <div>Unlimited Subscriptions</div>
 * <div>Extra storage</div>
 * ...
 */
public class StoreFrag extends BaseFragment implements StoreAdapter.StoreOnItemClickListener {

    private G9Log oG9Log;

    private ListView listView;

    /**
     * Set from the IsOffer argument in onActivityCreated. When true, rows 100, 300, 400 and 500
     * take their SKUs and extra text from specialOffer, so specialOffer must already be loaded.
     */
    private boolean IsOffer;
    private DataStorage oDataStorage;
    /**
     * Loaded only when IsOffer is true; the row builders look up its products by store ID 100,
     * 300, 400 or 500 and cast each to SpecialOfferItem.
     */
    private SpecialOffer specialOffer = null;
    private gaTracker tracker;
    /**
     * Analytics category sent with every button press in handlePurchase, read from resources in
     * onCreate.
     */
    private String Category = "";

    /**
     * Created by the first handleOnResume and reused after that. hmContent is cleared and refilled
     * as the same instance, so notifying this adapter is enough to show new rows.
     */
    private StoreAdapter adapter;

    //region List data:
    //key -> value of pairs (storeId, item content)
    private HashMap<Integer, ContentValues> hmContent;
    /**
     * Scratch row shared by the set*Data builders: each one replaces it before filling it, and
     * setData nulls it once the map is complete.
     */
    private ContentValues content;
    //endregion

    //region Listeners:
    BroadcastReceiver PurchaseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Removes the wait dialog that handlePurchase showed before it started the purchase,
            // whatever the outcome.
            vRemoveProgressDialog();

            // A missing ResponseCode defaults to 6 and a missing AddedCapacity to 0. IabResult
            // decides from the code whether the purchase failed.
            int Response = intent.getIntExtra("ResponseCode", 6);
            String Message = intent.getStringExtra("ResponseMessage");
            boolean AddSpace = intent.getBooleanExtra("AddSpace", false);
            IabResult result = new IabResult(Response, Message);

            long AddedCapacity = intent.getLongExtra("AddedCapacity", 0);
            if (result.isFailure()) {

                // Code 7 is shown to the user in a dialog with the billing-not-supported title and
                // the code in the message. Every other failure code is posted as an empty message
                // whose what is that code, for the activity's handler to report.
                if (result.getResponse() == 7) {

                    ((BaseFragmentActivity) mContext).oUtility.vShowDialog(mContext.getResources().getString(R.string.billing_not_supported_title),
                            String.format(mContext.getResources().getString(R.string.PurchaseError_msg), String.valueOf(result.getResponse())));

                } else {
                    mContext.hBaseActivity.sendEmptyMessage(result.getResponse());
                }
            } else {
                // On success, broadcasts the capacity change first and then rebuilds the rows, so
                // purchase counts and rows that depend on what the user owns are read again.
                vUpdateCapacity(AddedCapacity, AddSpace);
                handleOnResume();

            }


        }
    };
    //endregion

    private IntentFilter PurchaseFilter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //region Defaults:
        oG9Log = new G9Log();
        oG9Log.PrepareLogSession(this.getClass());

        // PurchaseReceiver only receives broadcasts with this action, and only while it is
        // registered.
        PurchaseFilter = new IntentFilter("com.obrono.gcloudbackup.PurchaseDone");

        //endregion

        //region Common:
        oDataStorage = new DataStorage(mContext);
        tracker = new gaTracker(mContext);
        Category = getString(R.string.StoreCategory);
        //endregion
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.store_layout_frag, container, false);

        // handleOnResume needs listView, and it runs later from onActivityCreated, after the view
        // exists.
        listView = (ListView) view.findViewById(R.id.listView);
        return view;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Arguments are optional. Without them IsOffer stays false and no special offer is read.
        Bundle bundle = getArguments();
        if (bundle != null) {
            IsOffer = bundle.getBoolean("IsOffer", false);
            if (IsOffer) {
                // Has to happen before handleOnResume below, because the row builders read
                // specialOffer whenever IsOffer is true.
                specialOffer = oDataStorage.ReadSpecialOffer();
            }
        }


        handleOnResume();
    }


    /**
     * Rebuilds the row map, then creates the adapter over it on the first call, or only notifies
     * the existing adapter on later calls.
     */
    private void handleOnResume() {
        setData();
        if (adapter == null) {
            adapter = new StoreAdapter(mContext, this, hmContent, IsOffer);
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }

    }


    /**
     * Tells other components about a purchase: extra_extra carries the added amount and
     * change_user_capacity carries the AddSpace flag from the purchase result.
     */
    private void vUpdateCapacity(long addedValue, boolean bChangeCapacity) {
        Intent intent = new Intent("update_capacity_action");
        intent.putExtra("extra_extra", addedValue);
        intent.putExtra("change_user_capacity", bChangeCapacity);
        mContext.sendBroadcast(intent);
    }

    /**
     * Clears and refills hmContent. The LinkedHashMap keeps insertion order, so entries keep the
     * order of the builder calls below.
     */
    private void setData() {
        if (hmContent == null) {
            hmContent = new LinkedHashMap<>();
        } else {
            hmContent.clear();
        }

        boolean isUnlimitedUser = ((BaseFragmentActivity) mContext).oUtility.IsUnlimitedUser();
        boolean isExpired = ((BaseFragmentActivity) mContext).oSharedPreferences.GetBooleanPreferences("isExpired", false);

        // There are three cases. When the user is neither unlimited nor expired, the full
        // catalogue is shown with header rows 1 and 2. When expired, the monthly, lifetime and
        // alternative-payment rows are added. An unlimited user gets the discounted gift row 1000
        // instead of row 900. For example, an unlimited user whose subscription has expired gets
        // 100, 500, 1100, 1000 and then 600 if apps backup is not activated.
        if (!isUnlimitedUser && !isExpired) {
            setUnlimitedSubscribtionData();
            setHeaderData(1, getString(R.string.general_or));
            set1GBData();
            set4GBData();
            set10GBData();
            setUnlimitedLifetimeData();

            setHeaderData(2, getString(R.string.general_extras));
            setAppsBackupData();
            setRemoveAdsData();
            setProtectMoreDevicesData();
            setPayForFriendData();
            setAlternativePaymentData();
        } else {

            if (isExpired) {
                setUnlimitedSubscribtionData();
                setUnlimitedLifetimeData();
                setAlternativePaymentData();
            }

            if (isUnlimitedUser) {
                setPayForFriendDiscountData();
            } else {
                setPayForFriendData();
            }

            setAppsBackupData();
        }

        // Drops the scratch reference so that no later code can edit the last row by mistake.
        content = null;
    }

    //region Fill the List:
    private void setUnlimitedSubscribtionData() {

        // The map key and the StoreID value are always the same, and that StoreID is what a click
        // passes back to handlePurchase.
        content = new ContentValues();
        content.put("StoreID", 100);
        content.put("Title", getString(R.string.unlimited_monthly_store_page_title));
        content.put("PriceKey", getString(R.string.price_4_dolar_mo));

        if (IsOffer) {
            // The monthly and yearly offer SKUs are copied into static G9Constant fields.
            // handlePurchase does not read them for ID 100; it opens BuyMoreSpaceActivity instead.
            SpecialOffer.SpecialOfferItem OfferItem = (SpecialOffer.SpecialOfferItem) specialOffer.getProducts().get(100);
            G9Constant.MONTHLY_PRODUCTID_OFFER = OfferItem.getmSku_Monthly();
            G9Constant.YEARLY_PRODUCTID_OFFER = OfferItem.getmSku();
            content.put("OfferIcon", true);
            content.put("PriceExtraKey", OfferItem.getOfferDescription());
        }

        content.put("Icon", R.raw.store_unlimited_monthly_icon);
        content.put("SummaryExtra", getString(R.string.unlimited_monthly_store_page_sammary_expand));

        hmContent.put(100, content);
    }

    /**
     * Header rows carry only StoreID and Title. handlePurchase has no case for IDs 1 and 2, so
     * clicking a header only logs an analytics event with an empty button name.
     */
    private void setHeaderData(int id, String text) {

        content = new ContentValues();
        content.put("StoreID", id);
        content.put("Title", text);

        hmContent.put(id, content);
    }

    private void set1GBData() {

        // The number already bought is stored as ProgressCount for the adapter. The 4GB and 10GB
        // rows below do the same with their own counts.
        int n_1gb_purchaced_count = ((BaseFragmentActivity) mContext).oUtility.getAdded1GBCount();

        content = new ContentValues();
        content.put("StoreID", 200);
        content.put("Title", getString(R.string.general_add));
        content.put("storage_key", getString(R.string.storage_1gb));
        content.put("PriceKey", getString(R.string.price_1_dolar));
        content.put("Icon", R.raw.store_1gb_icon);
        content.put("ProgressCount", n_1gb_purchaced_count);

        hmContent.put(200, content);
    }

    private void set4GBData() {

        int n_4gb_purchaced_count = ((BaseFragmentActivity) mContext).oUtility.getAdded4GBCount();

        content = new ContentValues();
        content.put("StoreID", 300);
        content.put("Title", getString(R.string.general_add));
        content.put("storage_key", getString(R.string.storage_4gb));
        content.put("PriceKey", getString(R.string.price_3_dolar));

        // With an offer, the offer SKU stored here replaces the fixed 4GB SKU in handlePurchase
        // case 300, and its description goes under storage_extra_key.
        if (IsOffer) {
            SpecialOffer.SpecialOfferItem OfferItem = (SpecialOffer.SpecialOfferItem) specialOffer.getProducts().get(300);
            G9Constant.PRODUCTID_EARN4GB_OFFER = OfferItem.getmSku();
            content.put("storage_extra_key", OfferItem.getOfferDescription());
            content.put("OfferIcon", true);
        }

        content.put("Icon", R.raw.store_4gb_icon);
        content.put("ProgressCount", n_4gb_purchaced_count);

        hmContent.put(300, content);
    }

    private void set10GBData() {

        int n_10gb_purchaced_count = ((BaseFragmentActivity) mContext).oUtility.getAdded10GBCount();
        content = new ContentValues();
        content.put("StoreID", 400);
        content.put("Title", getString(R.string.general_add));
        content.put("storage_key", getString(R.string.storage_10gb));
        content.put("PriceKey", getString(R.string.price_8_dolar));

        // Same as the 4GB row: the offer SKU stored here is the one case 400 buys when IsOffer is
        // true.
        if (IsOffer) {
            SpecialOffer.SpecialOfferItem OfferItem = (SpecialOffer.SpecialOfferItem) specialOffer.getProducts().get(400);
            G9Constant.PRODUCTID_EARN10GB_OFFER = OfferItem.getmSku();
            content.put("storage_extra_key", OfferItem.getOfferDescription());
            content.put("OfferIcon", true);
        }

        content.put("Icon", R.raw.store_10gb_icon);
        content.put("ProgressCount", n_10gb_purchaced_count);

        hmContent.put(400, content);
    }

    private void setUnlimitedLifetimeData() {

        content = new ContentValues();
        content.put("StoreID", 500);
        content.put("Title", getString(R.string.unlimited_lifetime_store_page_title));
        content.put("PriceKey", getString(R.string.price_100_dolar));

        // With an offer, the row shows the offer description as PriceExtraKey and gets no regular
        // Summary; case 500 then buys the SKU stored here.
        if (IsOffer) {
            SpecialOffer.SpecialOfferItem OfferItem = (SpecialOffer.SpecialOfferItem) specialOffer.getProducts().get(500);
            G9Constant.PRODUCTID_UNLIMITED_LIFETIME_OFFER = OfferItem.getmSku();
            content.put("OfferIcon", true);
            content.put("PriceExtraKey", OfferItem.getOfferDescription());
        } else {
            content.put("Summary", getString(R.string.unlimited_lifetime_store_page_sammary));
        }


        content.put("Icon", R.raw.store_unlimited_lifetime_icon);
        content.put("SummaryExtra", getString(R.string.unlimited_lifetime_store_page_sammary_expand));

        hmContent.put(500, content);
    }

    private void setAppsBackupData() {

        // This row is left out once apps backup is activated, so row 600 may be missing in every
        // branch of setData.
        if (!((BaseFragmentActivity) mContext).oUtility.bIsActivated()) {
            content = new ContentValues();
            content.put("StoreID", 600);
            content.put("Title", getString(R.string.add_apps_backup_store_page_title));
            content.put("PriceKey", getString(R.string.price_5_dolar));
            content.put("Icon", R.raw.store_app_backup_icon);
            content.put("Summary", getString(R.string.add_apps_backup_store_page_sammary));

            hmContent.put(600, content);
        }
    }

    private void setRemoveAdsData() {

        // Left out once ads are already removed, as reported by bIsRemovingAds(false).
        if (!((BaseFragmentActivity) mContext).oUtility.bIsRemovingAds(false)) {
            content = new ContentValues();
            content.put("StoreID", 700);
            content.put("Title", getString(R.string.remove_ads_store_page_title));
            content.put("PriceKey", getString(R.string.price_1_dolar));
            content.put("Icon", R.raw.store_remove_ad_icon);

            hmContent.put(700, content);
        }
    }

    private void setProtectMoreDevicesData() {

        // Left out once protecting more devices has been bought.
        if (!((BaseFragmentActivity) mContext).oUtility.bIsProtectingMoreDevice()) {
            content = new ContentValues();
            content.put("StoreID", 800);
            content.put("Title", getString(R.string.protect_more_devices_store_page_title));
            content.put("PriceKey", getString(R.string.price_5_dolar));
            content.put("Icon", R.raw.store_3_devices_icon);

            hmContent.put(800, content);
        }
    }

    private void setPayForFriendData() {

        content = new ContentValues();
        content.put("StoreID", 900);
        content.put("Title", getString(R.string.BuyGiftSlider_Title1) + " ");
        content.put("PriceKey", getString(R.string.price_2_dolar_mo));
        content.put("Icon", R.raw.store_gift_friend_icon);
        content.put("Summary", getString(R.string.pay_for_friends_store_page_sammary));

        hmContent.put(900, content);

    }

    /**
     * Used only for unlimited users, in place of row 900. It shares 900's title and icon but has a
     * discounted price and a different summary, and clicking it opens the gift screen with
     * pay_for_friend_discount set.
     */
    private void setPayForFriendDiscountData() {

        content = new ContentValues();
        content.put("StoreID", 1000);
        content.put("Title", getString(R.string.BuyGiftSlider_Title1) + " ");
        content.put("PriceKey", getString(R.string.price_2_dolar_mo_disc));
        content.put("Icon", R.raw.store_gift_friend_icon);
        content.put("Summary", getString(R.string.pay_for_friends_store_page_sammary1));

        hmContent.put(1000, content);

    }

    private void setAlternativePaymentData() {
        // Title is the lifetime title followed by the Yearly label in parentheses, as "T (Y)", and
        // the summary joins two labels with "/". This row sets no PriceKey.
        String title = getString(R.string.unlimited_lifetime_store_page_title);
        title = title + " (" + getString(R.string.Yearly) + ")";
        String summary = getString(R.string.paypaltxt) + "/" + getString(R.string.Credittxt);

        content = new ContentValues();
        content.put("StoreID", 1100);
        content.put("Title", title);
        content.put("Summary", summary);
        content.put("Icon", R.raw.store_alternative_payment_icon);

        hmContent.put(1100, content);

    }

    //endregion
    //region Payment:

    @Override
    public void onItemClick(int position, int nStoreID) {
        // Only the store ID matters here; position is ignored.
        handlePurchase(nStoreID);
    }

    /**
     * Each case either opens an activity (100, 600, 900, 1000, 1100), shows a dialog (1200) or
     * sets Sku (200 to 500, 700, 800). After the switch the button name is always tracked, and
     * only a non-empty Sku starts an in-app purchase. For example, 300 with IsOffer false sets the
     * fixed 4GB SKU, shows the wait dialog and calls PurchaseItem with type "inapp".
     */
    public void handlePurchase(int nStoreID) {
        String Sku = "";
        String btnName = "";
        switch (nStoreID) {
            case 100:
            /**
             * Monthly Subscription and Yearly Subscription.
             */
                startActivity(BuyMoreSpaceActivity.class, null);
                btnName = getString(R.string.Store_Unlimited);
                break;

            case 200:
                /**
                 * For different In-app products.
                 */
                Sku = "com.obrono.gcloudbackup.1gb.extra1.6";
                btnName = getString(R.string.Store_1GB);
                break;

            case 300:
                /**
				 * For different In-app products.
				 */
                if (IsOffer)
                    Sku = G9Constant.PRODUCTID_EARN4GB_OFFER;
                else
                    Sku = "com.obrono.gcloudbackup.4gb.extra4.6";
                btnName = getString(R.string.Store_4GB);
                break;

            case 400:
                /**
				 * For different In-app products.
				 */
                if (IsOffer)
                    Sku = G9Constant.PRODUCTID_EARN10GB_OFFER;
                else
                    Sku = "com.obrono.gcloudbackup.10gb.extra10.6";
                btnName = getString(R.string.Store_10GB);
                break;

            case 500:
			/**
			 * For unlimited user.
			 */
                if (IsOffer)
                    Sku = G9Constant.PRODUCTID_UNLIMITED_LIFETIME_OFFER;
                else
                    Sku = "com.obrono.gcloudbackup.unlimited.unlimited.6";
                btnName = getString(R.string.Store_UnlimitedLiftime);
                break;

            case 600:
                /**
                 * Buy and Root page.
                 */
                startActivity(BuyRootActivity.class, null);
                btnName = getString(R.string.Store_AppsBackup);
                break;

            case 700:
			/**
			 * Remove Ads
			 */
                Sku = "com.obrono.gcloudbackup.removeads.others.6";
                btnName = getString(R.string.Store_RemoveAds);
                break;


            case 800:
			/**
			 * Protect More Devices
			 */
                Sku = "com.obrono.gcloudbackup.protectdevices.others.6";
                btnName = getString(R.string.Store_ProtectDevices);
                break;


            case 900:
                /**
                 * Direct to the Gift send activity.
                 */
                startActivity(BuyGiftSpace.class, null);
                btnName = getString(R.string.Store_PayForFriend);
                break;

            case 1000:
                /**
                 * Direct to the Gift send activity.
                 */
                Bundle extra = new Bundle();
                extra.putBoolean("pay_for_friend_discount", true);
                startActivity(BuyGiftSpace.class, extra);
                btnName = getString(R.string.Store_PayForFriend_Discount);
                break;


            case 1100:
                /**
                 * For buy unlimited yearly subscription by alternative
                 */
                extra = new Bundle();
                // Passes a fixed yearly subscription SKU, the Subscription ordinal and IsGift
                // false to the payment-method screen. Sku stays empty, so no in-app purchase
                // starts here.
                extra.putString("mSku", "com.obrono.gcloudbackup.unlimited.yearly.9");
                extra.putInt("ProductType", Enumeration.ProductType.Subscription.ordinal());
                extra.putBoolean("IsGift", false);
                startActivity(SelectPaymentMethodActivity.class, extra);
                btnName = getString(R.string.Store_AlternativePayments);
                break;


            // setData never adds a row with ID 1200, so this path runs only when handlePurchase,
            // which is public, is called with that ID directly.
            case 1200:
                /**
                 * Pop up dialog to select the capacity and payment method to purchase
                 */
                final CustomDialog oDialog = new CustomDialog(mContext);
                oDialog.setContentView(R.layout.dialog_zoolzpurchase);
                final RadioGroup rgZoolzCapacityPurchase = (RadioGroup) oDialog.findViewById(R.id.rgZoolzCapacityPurchase);
                final RadioButton rbZoolz100GB = (RadioButton) oDialog.findViewById(R.id.rbZoolz100GB);
                rbZoolz100GB.setText(getString(R.string.storage_100gb) + " " + getString(R.string.price_15_dolar_yearly));
                final RadioButton rbZoolz500GB = (RadioButton) oDialog.findViewById(R.id.rbZoolz500GB);
                rbZoolz500GB.setText(getString(R.string.storage_500gb) + " " + getString(R.string.price_50_dolar_yearly));
                final RadioButton rbZoolz1TB = (RadioButton) oDialog.findViewById(R.id.rbZoolz1TB);
                rbZoolz1TB.setText(getString(R.string.storage_1tb) + " " + getString(R.string.price_80_dolar_yearly));
                final RadioGroup rgZoolzPaymentPurchase = (RadioGroup) oDialog.findViewById(R.id.rgZoolzPaymentPurchase);
                final RadioButton rbZoolzPaypal = (RadioButton) oDialog.findViewById(R.id.rbZoolzPaypal);
                final RadioButton rbZoolzCredit = (RadioButton) oDialog.findViewById(R.id.rbZoolzCredit);
                final Button btnZoolz_dialog_Submit = (Button) oDialog.findViewById(R.id.btnZoolz_dialog_Submit);
                btnZoolz_dialog_Submit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The button works in two steps. While its text equals general_Next, a
                        // click swaps the capacity group for the payment group and relabels the
                        // button Submit. The next click picks a link and closes the dialog.
                        if (btnZoolz_dialog_Submit.getText().equals(getString(R.string.general_Next))) {
                            rgZoolzCapacityPurchase.setVisibility(View.GONE);
                            rgZoolzPaymentPurchase.setVisibility(View.VISIBLE);
                            btnZoolz_dialog_Submit.setText(getString(R.string.Submit));
                        } else {
                            // The link is chosen by the pair of capacity and payment method. If
                            // either group has nothing checked, URL stays empty and is still
                            // passed to ShowWebView.
                            String URL = "";
                            if (rbZoolz100GB.isChecked()) {
                                if (rbZoolzPaypal.isChecked()) {
                                    URL = "http://www.vendor.example/linker/links.aspx?linkid=351&srcid=564";
                                } else if (rbZoolzCredit.isChecked()) {
                                    URL = "http://www.vendor.example/linker/links.aspx?linkid=350&srcid=564";
                                }
                            }
                            if (rbZoolz500GB.isChecked()) {
                                if (rbZoolzPaypal.isChecked()) {
                                    URL = "http://www.vendor.example/linker/links.aspx?linkid=353&srcid=564";
                                } else if (rbZoolzCredit.isChecked()) {
                                    URL = "http://www.vendor.example/linker/links.aspx?linkid=352&srcid=564";
                                }
                            }
                            if (rbZoolz1TB.isChecked()) {
                                if (rbZoolzPaypal.isChecked()) {
                                    URL = "http://www.vendor.example/linker/links.aspx?linkid=355&srcid=564";
                                } else if (rbZoolzCredit.isChecked()) {
                                    URL = "http://www.vendor.example/linker/links.aspx?linkid=354&srcid=564";
                                }
                            }
                            ((BaseFragmentActivity) mContext).oUtility.ShowWebView(URL);
                            oDialog.dismiss();
                        }
                    }
                });
                oDialog.show();
                btnName = getString(R.string.Store_Zoolz);
                break;
        }
        //Google Analytics
        tracker.ButtonPressed(Category, btnName);

        // A final copy so that the chosen SKU can be used after the switch.
        final String PurchaseSku = Sku;
        if (!GSUtilities.isNullOrEmpty(PurchaseSku)) {
            // PurchaseReceiver dismisses this dialog when the result broadcast arrives.
            vShowProgressDialog(getString(R.string.dataSelection_RestartServiceWait), false);
            mContext.check.PurchaseItem(mContext, PurchaseSku, "inapp");
        }

    }

    //endregion

    private void startActivity(Class<?> cls, Bundle extra) {

        // Fragment-level helper that takes an activity class and optional extras; null extras adds
        // none.
        Intent oIntent = new Intent(mContext, cls);
        if (extra != null) {
            oIntent.putExtras(extra);
        }
        startActivity(oIntent);
    }

    @Override
    public void onResume() throws IllegalArgumentException {
        super.onResume();
        startTrack(getResources().getString(R.string.Analytics_Store));
        try {
            // Registered on every resume. Any exception from registering is only printed.
            mContext.registerReceiver(PurchaseReceiver, PurchaseFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Unregistered only when the host activity is finishing, so across ordinary pauses the
            // receiver stays registered with mContext. Exceptions from unregistering are ignored.
            if (mContext.isFinishing())
                mContext.unregisterReceiver(PurchaseReceiver);
        } catch (Exception e) {

        }
    }

    @Override
    public void updateView(Bundle extra) {
        // Called by the host to refresh the screen. It restarts tracking and rebuilds the rows the
        // same way a successful purchase does.
        startTrack(getResources().getString(R.string.Analytics_Store));
        handleOnResume();
    }
}
