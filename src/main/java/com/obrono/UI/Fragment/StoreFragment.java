/*
 * Builds and shows a store list of purchasable items, rebuilding it from the user's current state
 * and starting a purchase when a row is tapped. setData fills an insertion-ordered map of
 * ContentValues rows keyed by store ID, and handleOnResume hands that map to a
 * StoreRecyclerAdapterNew, creating the adapter once and updating it afterwards. A tap comes back
 * through onItemClick to handlePurchase, which either opens a dedicated activity or dialog, or
 * sends a SKU to the billing helper on the host. Billing results return as a broadcast that
 * PurchaseReceiver turns into an error dialog or a capacity update followed by a list rebuild. The
 * offer flag must be set by ShowSpecialOfferBanner and the offer read in onActivityCreated before
 * setData runs, because the row builders and the purchase switch both depend on it.
 */
package com.obrono.UI.Fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrono.UI.Activity.BuyMoreSpaceActivity;
import com.obrono.gcloudbackup.BuyRootActivity;
import com.obrono.UI.Adapter.StoreRecyclerAdapterNew;
import com.obrono.UI.Dialog.MaterialDialog;
import com.obrono.UI.Dialog.ZoolzPurchaseDialog;
import com.obrono.Utility.DataStorage;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.G9Constant;
import com.obrono.Utility.G9Log;
import com.obrono.Utility.GSUtilities;
import com.obrono.Utility.SpecialOffer;
import com.obrono.Utility.gaTracker;
import com.obrono.gcloudbackup.BaseFragment;
import com.obrono.gcloudbackup.BuyGiftSpaceActivity;
import com.obrono.gcloudbackup.R;
import com.obrono.gcloudbackup.SelectPaymentMethodActivity;
import com.obrono.subscribtion.IabResult;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Receives row taps from the adapter through StoreOnItemClickListener.
 */
public class StoreFragment extends BaseFragment implements StoreRecyclerAdapterNew.StoreOnItemClickListener {
    private StoreRecyclerAdapterNew adapter;
    /**
     * Row data keyed by StoreID; setData clears and refills this same instance rather than
     * replacing it, and the same object is what the adapter was built with or updated from.
     */
    private HashMap<Integer, ContentValues> hmContent;
    /**
     * Scratch row reused by every set*Data builder between creation and insertion; setData resets
     * it to null once the list is built.
     */
    private ContentValues content;
    private G9Log mLog;
    /**
     * Passed to BuyMoreSpaceActivity.start to pick which plan screen opens; row 1300 sends
     * SUB32Key and row 100 sends UnlimitKey.
     */
    public static final String SUB32Key = "Sub32";
    public static final String UnlimitKey = "Unlimit";
    /**
     * Matches the purchase-done broadcast action; it is registered with PurchaseReceiver in
     * onResume.
     */
    private IntentFilter PurchaseFilter;
    private SpecialOffer specialOffer = null;
    private ImageView imgAddStorageSpecialOffer;
    /**
     * Set to true only by ShowSpecialOfferBanner; once true, offer rows read their SKUs and
     * descriptions from specialOffer, so specialOffer must be loaded whenever this is true.
     */
    private boolean IsOffer;
    private DataStorage oDataStorage;
    private gaTracker tracker;
    private String Category = "";
    private TextView tv_store_noItems;

    private RecyclerView mRecyclerView;

    public static StoreFragment newInstance() {
        return new StoreFragment();
    }


    /**
     * Prepares logging, the broadcast filter, storage access, analytics and the analytics category
     * before any view exists, since later lifecycle steps use all of them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLog = new G9Log().prepareLogSession(getClass());
        PurchaseFilter = new IntentFilter("com.obrono.gcloudbackup.PurchaseDone");
        oDataStorage = new DataStorage(mContext);
        tracker = new gaTracker(mContext);
        Category = getString(R.string.StoreCategory);


    }


    /**
     * Inflates the list layout and sets up a vertical list; the data itself is filled later by
     * loadData or updateView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.store_layout_frag, container, false);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.listView);
        imgAddStorageSpecialOffer = (ImageView) view.findViewById(R.id.imgAddStorageSpecialOffer);
        tv_store_noItems = (TextView) view.findViewById(R.id.tv_store_noItems);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        // The adapter is kept on the fragment, so when the view is recreated the existing adapter
        // is attached again instead of leaving the new RecyclerView empty.
        if (adapter != null) {
            mRecyclerView.setAdapter(adapter);
        }

        return view;
    }

    /**
     * Runs after the views exist, so the banner ImageView can be set before the offer is read.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must run before the check below, because this call is what sets IsOffer.
        ShowSpecialOfferBanner();

        // Loads the offer only when the banner step confirmed one; the offer row builders
        // dereference specialOffer whenever IsOffer is true.
        if (IsOffer) {
            specialOffer = oDataStorage.ReadSpecialOffer();
        }
    }

    /**
     * Tracks the screen only while attached, since getResources needs a host, and builds the list
     * only on the first load; later loads keep the existing adapter untouched.
     */
    @Override
    public void loadData() {
        super.loadData();
        if (isAdded())
            startTrack(getResources().getString(R.string.Analytics_Store));

        if (adapter == null)
            handleOnResume();
    }

    /**
     * Rebuilds the row map, then either creates the adapter with the current IsOffer value or
     * pushes the refreshed map into the existing one.
     */
    private void handleOnResume() {
        setData();

        // The adapter receives IsOffer only here, so a later change to the offer flag does not
        // reach an adapter that already exists.
        if (adapter == null) {
            adapter = new StoreRecyclerAdapterNew(mContext, this, hmContent, IsOffer);
            mRecyclerView.setAdapter(adapter);
        } else {
            adapter.updateData(hmContent);
        }
    }

    /**
     * Handles the purchase-done broadcast: it removes the progress dialog, turns the extras into
     * an IabResult and branches on failure or success.
     */
    BroadcastReceiver PurchaseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Dismiss the progress dialog
            vRemoveProgressDialog();
            // If the extra is missing the code defaults to 6 and the added capacity defaults to 0.
            int Response = intent.getIntExtra("ResponseCode", 6);
            String Message = intent.getStringExtra("ResponseMessage");
            boolean AddSpace = intent.getBooleanExtra("AddSpace", false);
            IabResult result = new IabResult(Response, Message);
            long AddedCapacity = intent.getLongExtra("AddedCapacity", 0);
            // Failure with response 7 shows an info dialog that includes the code; any other
            // failure code is forwarded to the host activity's handler as the message number.
            if (result.isFailure()) {
                if (result.getResponse() == 7) {
                    MaterialDialog.showInfoDialog(mContext,
                            mContext.getResources().getString(R.string.billing_not_supported_title),
                            String.format(mContext.getResources().getString(R.string.PurchaseError_msg), String.valueOf(result.getResponse())));
                } else
                    mContext.hBaseActivity.sendEmptyMessage(result.getResponse());
            } else {
                // On success the capacity update is broadcast first and then the list is rebuilt,
                // so rows that depend on owned items are recomputed.
                vUpdateCapacity(AddedCapacity, AddSpace);
                // Handle successful purchase
                handleOnResume();

            }

        }

    };

    /**
     * Tells other components about the capacity change through a broadcast carrying the added
     * amount and whether the user's capacity itself changes.
     */
    private void vUpdateCapacity(long addedValue, boolean bChangeCapacity) {
        Intent updateIntent = new Intent("update_capacity_action");
        updateIntent.putExtra("extra_extra", addedValue);
        updateIntent.putExtra("change_user_capacity", bChangeCapacity);
        mContext.sendBroadcast(updateIntent);
    }

    /**
     * Rebuilds every row in display order. Example for a non-AOS build with a user who is neither
     * unlimited nor expired and is under 100 GB: keys go 1600, 1700, 1400, 1800, 100, 2, then 600,
     * 700 and 800 only if not yet owned, then 900 and 1100.
     */
    private void setData() {
        // The map is created once and reused, so its identity stays the same across rebuilds.
        if (hmContent == null) hmContent = new LinkedHashMap<>();
        else hmContent.clear();
        // These two flags choose between the two main branches below; an expired user gets the
        // subscription section, and an unlimited but not expired user skips it.
        boolean isUnlimitedUser = mContext.mUtility.IsUnlimitedUser();
        boolean isExpired = mContext.mSharedPreferences.getPreferences(
                "isExpired", false);

        // On the AOS flavor the earn-space header and row are left out, and so is every other row
        // guarded by the same check below.
        if (!GSUtilities.isAOSFlavor()) {
            setHeaderData(1600, getString(R.string.status_EarnSpace));
            setEarnMoreSpaceData();
        }

        // Unlimited or expired users take this branch. Example: unlimited and not expired on
        // non-AOS gives 1600, 1700, 2, 1000, then 600 if apps backup is not active.
        if (isUnlimitedUser || isExpired) {
            if (isExpired) {
                setHeaderData(1400, getString(R.string.sub_heder_title));

                // The under-100 GB check receives true here and false in the other branch; the 100
                // GB row appears only when it passes.
                if (!GSUtilities.isAOSFlavor() && mContext.mUtility.isLessThan100GBUser(true)) {
                    set100GBSubscribtionData();
                }

                setUnlimitedSubscribtionData();
                if (!GSUtilities.isAOSFlavor()) {
                    setUnlimitedLifetimeData();
                    setAlternativePaymentData();
                }
            }


            // The extras header (key 2) is followed by the discounted gift row for unlimited users
            // and the regular gift row for everyone else.
            if (!GSUtilities.isAOSFlavor()) {
                setHeaderData(2, getString(R.string.general_extras));
                if (isUnlimitedUser) {
                    setPayForFriendDiscountData();
                } else {
                    setPayForFriendData();
                }
                setAppsBackupData();
            }
        } else {
            // Regular users always see the subscription header and unlimited monthly row, with the
            // wider extras list only outside the AOS flavor.
            setHeaderData(1400, getString(R.string.sub_heder_title));

            if (!GSUtilities.isAOSFlavor() && mContext.mUtility.isLessThan100GBUser(false)) {
                set100GBSubscribtionData();
            }

            setUnlimitedSubscribtionData();

            if (!GSUtilities.isAOSFlavor()) {
                setHeaderData(2, getString(R.string.general_extras));
                setAppsBackupData();
                setRemoveAdsData();
                setProtectMoreDevicesData();
                setPayForFriendData();
                setAlternativePaymentData();
            }
        }

        // Header rows count toward the size, so the empty message appears only when not even a
        // header was added, which can happen on the AOS flavor.
        if (hmContent.size() == 0)
            tv_store_noItems.setVisibility(View.VISIBLE);
        else
            tv_store_noItems.setVisibility(View.GONE);

        // Clears the scratch reference so the last row is not held through this field.
        content = null;
    }

    /**
     * The earn-space row carries only its StoreID and no title, price or icon.
     */
    private void setEarnMoreSpaceData() {
        content = new ContentValues();
        content.put("StoreID", 1700);
        hmContent.put(1700, content);
    }

    /**
     * Row 1300. When an offer is active it stores the offer's monthly and yearly SKUs in shared
     * constants and shows the offer description instead of a plain price note.
     */
    private void set32GBSubscribtionData() {
        content = new ContentValues();
        content.put("StoreID", 1300);
        content.put("Title", getString(R.string.sub_32gb_title));
        content.put("PriceKey", getString(R.string.price_2_dolar_mo,getString(R.string.unit_price)));

        if (IsOffer) {
            // The offer's product map is looked up by the same number used as StoreID.
            SpecialOffer.SpecialOfferItem OfferItem = specialOffer.getProducts().get(1300);
            G9Constant.MONTHLY_PRODUCTID_OFFER = OfferItem.getmSku_Monthly();
            G9Constant.YEARLY_PRODUCTID_OFFER = OfferItem.getmSku();
            content.put("OfferIcon", true);
            content.put("PriceExtraKey", OfferItem.getOfferDescription());
        }
        content.put("Icon", R.drawable.g32gb_store_icon_xhd);
        content.put("SummaryExtra", getString(R.string.unlimited_monthly_store_page_sammary_expand));
        hmContent.put(1300, content);
    }

    /**
     * Row 1800 follows the same pattern as the other subscription rows: a base price string plus,
     * when an offer is active, the offer SKUs written into the shared constants.
     */
    private void set100GBSubscribtionData() {
        content = new ContentValues();
        content.put("StoreID", 1800);
        content.put("Title", getString(R.string.sub_100gb_title));
        content.put("PriceKey", getString(R.string.price_12_dolar_yearly,getString(R.string.unit_price)));

        if (IsOffer) {
            SpecialOffer.SpecialOfferItem OfferItem = specialOffer.getProducts().get(1800);
            G9Constant.MONTHLY_PRODUCTID_OFFER = OfferItem.getmSku_Monthly();
            G9Constant.YEARLY_PRODUCTID_OFFER = OfferItem.getmSku();
            content.put("OfferIcon", true);
            content.put("PriceExtraKey", OfferItem.getOfferDescription());
        }
        content.put("Icon", R.drawable.g100gb_store_icon_xhd);
        content.put("SummaryExtra", getString(R.string.unlimited_monthly_store_page_sammary_expand));
        hmContent.put(1800, content);
    }

    /**
     * Row 100; the price string depends on the build flavor, and offer data is added the same way
     * as for the other subscription rows.
     */
    private void setUnlimitedSubscribtionData() {
        content = new ContentValues();
        content.put("StoreID", 100);
        content.put("Title", getString(R.string.unlimited_monthly_store_page_title));
        // The AOS flavor uses a different price resource than the other builds.
        if (GSUtilities.isAOSFlavor()) {
            content.put("PriceKey", getString(R.string.price_500_dolar_mo,getString(R.string.unit_price)));
        } else {
            content.put("PriceKey", getString(R.string.price_4_dolar_mo,getString(R.string.unit_price)));
        }

        if (IsOffer) {
            SpecialOffer.SpecialOfferItem OfferItem = specialOffer.getProducts().get(100);
            G9Constant.MONTHLY_PRODUCTID_OFFER = OfferItem.getmSku_Monthly();
            G9Constant.YEARLY_PRODUCTID_OFFER = OfferItem.getmSku();
            content.put("OfferIcon", true);
            content.put("PriceExtraKey", OfferItem.getOfferDescription());
        }
        content.put("Icon", R.drawable.store_monthly_icon_xhd);
        content.put("SummaryExtra", getString(R.string.unlimited_monthly_store_page_sammary_expand));
        hmContent.put(100, content);
    }

    /**
     * Section headers are stored as rows that hold only a StoreID and a title; their IDs (1600,
     * 1400, 2) share the key space with the product rows.
     */
    private void setHeaderData(int id, String text) {
        content = new ContentValues();
        content.put("StoreID", id);
        content.put("Title", text);
        hmContent.put(id, content);
    }

    /**
     * Row 200 includes how many 1 GB add-ons are already bought, which is put under ProgressCount.
     */
    private void set1GBData() {
        int n_1gb_purchaced_count = mContext.mUtility.getAdded1GBCount();
        content = new ContentValues();
        content.put("StoreID", 200);
        content.put("Title", getString(R.string.general_add));
        content.put("storage_key", getString(R.string.storage_1gb));
        content.put("PriceKey", getString(R.string.price_1_dolar,getString(R.string.unit_price)));
        content.put("Icon", R.drawable.g1gb_store_icon_xhd);
        content.put("ProgressCount", n_1gb_purchaced_count);
        hmContent.put(200, content);
    }

    /**
     * Row 300 has a purchase count like row 200; with an offer active it writes the offer SKU to
     * the shared constant that handlePurchase reads for this ID.
     */
    private void set4GBData() {
        int n_4gb_purchaced_count = mContext.mUtility.getAdded4GBCount();
        content = new ContentValues();
        content.put("StoreID", 300);
        content.put("Title", getString(R.string.general_add));
        content.put("storage_key", getString(R.string.storage_4gb));
        content.put("PriceKey", getString(R.string.price_3_dolar,getString(R.string.unit_price)));
        // The offer text goes under storage_extra_key here rather than PriceExtraKey, which the
        // subscription rows use.
        if (IsOffer) {
            SpecialOffer.SpecialOfferItem OfferItem = specialOffer.getProducts().get(300);
            G9Constant.PRODUCTID_EARN4GB_OFFER = (OfferItem.getmSku());
            content.put("storage_extra_key", OfferItem.getOfferDescription());
            content.put("OfferIcon", true);
        }
        content.put("Icon", R.drawable.g4gb_store_icon_xhd);
        content.put("ProgressCount", n_4gb_purchaced_count);
        hmContent.put(300, content);
    }

    private void set10GBData() {
        int n_10gb_purchaced_count = mContext.mUtility.getAdded10GBCount();
        content = new ContentValues();
        content.put("StoreID", 400);
        content.put("Title", getString(R.string.general_add));
        content.put("storage_key", getString(R.string.storage_10gb));
        content.put("PriceKey", getString(R.string.price_8_dolar,getString(R.string.unit_price)));
        if (IsOffer) {
            SpecialOffer.SpecialOfferItem OfferItem = specialOffer.getProducts().get(400);
            G9Constant.PRODUCTID_EARN10GB_OFFER = (OfferItem.getmSku());
            content.put("storage_extra_key", OfferItem.getOfferDescription());
            content.put("OfferIcon", true);
        }
        content.put("Icon", R.drawable.g10gb_store_icon_xhd);
        content.put("ProgressCount", n_10gb_purchaced_count);
        hmContent.put(400, content);
    }

    /**
     * Row 500 shows the offer description when an offer is active and the regular summary
     * otherwise; the expanded summary is always added.
     */
    private void setUnlimitedLifetimeData() {
        content = new ContentValues();
        content.put("StoreID", 500);
        content.put("Title", getString(R.string.unlimited_lifetime_store_page_title));
        content.put("PriceKey", getString(R.string.price_100_dolar,getString(R.string.unit_price)));

        // With an offer active the lifetime offer SKU is stored in the shared constant that
        // handlePurchase uses for ID 500.
        if (IsOffer) {
            SpecialOffer.SpecialOfferItem OfferItem = specialOffer.getProducts().get(500);
            G9Constant.PRODUCTID_UNLIMITED_LIFETIME_OFFER = OfferItem.getmSku();
            content.put("OfferIcon", true);
            content.put("PriceExtraKey", OfferItem.getOfferDescription());
        } else {
            content.put("Summary", getString(R.string.unlimited_lifetime_store_page_sammary));
        }
        content.put("Icon", R.drawable.unlimited_store_icon_xhd);
        content.put("SummaryExtra", getString(R.string.unlimited_lifetime_store_page_sammary_expand));
        hmContent.put(500, content);
    }

    /**
     * Adds row 600 only while apps backup is not activated, so an owner never sees it.
     */
    private void setAppsBackupData() {
        if (!mContext.mUtility.bIsActivated()) {
            content = new ContentValues();
            content.put("StoreID", 600);
            content.put("Title", getString(R.string.add_apps_backup_store_page_title));
            content.put("PriceKey", getString(R.string.price_5_dolar,getString(R.string.unit_price)));
            content.put("Icon", R.drawable.apps_backup_store_icon_xhd);
            content.put("Summary", getString(R.string.add_apps_backup_store_page_sammary));
            hmContent.put(600, content);
        }
    }

    /**
     * Adds row 700 only when the ads check, called with false, reports ads are not removed yet.
     */
    private void setRemoveAdsData() {
        if (!mContext.mUtility.bIsRemovingAds(false)) {
            content = new ContentValues();
            content.put("StoreID", 700);
            content.put("Title", getString(R.string.remove_ads_store_page_title));
            content.put("PriceKey", getString(R.string.price_1_dolar,getString(R.string.unit_price)));
            content.put("Icon", R.drawable.remove_ads_store_icon_xhd);
            content.put("Summary", getString(R.string.remove_all_ads));
            hmContent.put(700, content);
        }
    }

    /**
     * Adds row 800 only while the extra devices feature is not owned.
     */
    private void setProtectMoreDevicesData() {
        if (!mContext.mUtility.bIsProtectingMoreDevice()) {
            content = new ContentValues();
            content.put("StoreID", 800);
            content.put("Title", getString(R.string.protect_more_title));
            content.put("PriceKey", getString(R.string.price_5_dolar,getString(R.string.unit_price)));
            content.put("Icon", R.drawable.devices_store_icon_xhd);
            content.put("Summary", getString(R.string.protect_more_devices_store_page_title));
            hmContent.put(800, content);
        }
    }

    /**
     * Row 900 is the regular gift row; the title gets a trailing space appended.
     */
    private void setPayForFriendData() {
        content = new ContentValues();
        content.put("StoreID", 900);
        content.put("Title", getString(R.string.BuyGiftSlider_Title1) + ' ');
        content.put("Summary", getString(R.string.pay_for_friends_store_page_sammary));
        content.put("PriceKey", getString(R.string.price_2_dolar_mo,getString(R.string.unit_price)));
        content.put("Icon", R.drawable.friend_gift_store_icon_xhd);
        hmContent.put(900, content);
    }

    /**
     * Row 1000 is the discounted gift row, used only in place of row 900 for unlimited users; it
     * has its own summary and price resources.
     */
    private void setPayForFriendDiscountData() {
        content = new ContentValues();
        content.put("StoreID", 1000);
        content.put("Title", getString(R.string.BuyGiftSlider_Title1) + ' ');
        content.put("Summary", getString(R.string.pay_for_friends_store_page_sammary1));
        content.put("PriceKey", getString(R.string.price_2_dolar_mo_disc,getString(R.string.unit_price)));
        content.put("Icon", R.drawable.friend_gift_store_icon_xhd);
        hmContent.put(1000, content);
    }

    /**
     * Row 1100 offers the yearly plan through other payment methods; the title joins the lifetime
     * title with the yearly word in parentheses.
     */
    private void setAlternativePaymentData() {
        String sum;
        String title = getString(R.string.unlimited_lifetime_store_page_title);
        title += " (" + getString(R.string.Yearly) + ")";
        // The two payment names are joined with a slash, Credittxt first in right-to-left layouts
        // and paypaltxt first otherwise.
        if (mContext.isRightToLeft) {
            sum = getString(R.string.Credittxt) + '/' + getString(R.string.paypaltxt);
        } else {
            sum = getString(R.string.paypaltxt) + '/' + getString(R.string.Credittxt);
        }
        // For Arabic or Hebrew the credit-first order is forced whatever the layout direction flag
        // says.
        if (GSUtilities.isArabicOrHebrewLanguage()) {
            sum = getString(R.string.Credittxt) + '/' + getString(R.string.paypaltxt);
        }
        // The expanded yearly summary is appended straight after the payment names with no
        // separator added.
        sum += getString(R.string.unlimited_yearly_store_page_sammary_expand);
        content = new ContentValues();
        content.put("StoreID", 1100);
        content.put("Title", title);
        content.put("Summary", sum);
        content.put("Icon", R.drawable.other_paymnet_store_icon_xhd);
        hmContent.put(1100, content);
    }

    /**
     * The row's StoreID, not its position, decides which purchase path runs.
     */
    @Override
    public void onItemClick(int position, int nStoreID) {
        handlePurchase(nStoreID);
    }


    /**
     * Resolves a StoreID into a SKU, an activity or a dialog, logs the button press, and starts
     * billing only when a SKU was set. Example: ID 1800 sets type subs and the yearly 100 GB SKU
     * and goes to billing, while ID 900 only opens the gift screen, leaving Sku empty.
     */
    public void handlePurchase(int nStoreID) {
        Bundle extra;
        String Sku = "";
        String btnName = "";
        // The default type is a one-time product; only case 1800 switches it to a subscription.
        String PurchaseType = "inapp";
        switch (nStoreID) {
            case 800: {
                Sku = "com.obrono.gcloudbackup.protectdevices.others.6";
                btnName = getString(R.string.Store_ProtectDevices);
                break;
            }
            case 200: {
                Sku = "com.obrono.gcloudbackup.1gb.extra1.6";
                btnName = getString(R.string.Store_1GB);
                break;
            }
            case 300: {
                // Offer SKUs come from constants that setData writes, so the list must have been
                // built with the offer active before this click.
                if (IsOffer)
                    Sku = G9Constant.PRODUCTID_EARN4GB_OFFER;
                else
                    Sku = "com.obrono.gcloudbackup.4gb.extra4.6";
                btnName = getString(R.string.Store_4GB);
                break;
            }
            case 400: {
                if (IsOffer)
                    Sku = G9Constant.PRODUCTID_EARN10GB_OFFER;
                else
                    Sku = "com.obrono.gcloudbackup.10gb.extra10.6";
                btnName = getString(R.string.Store_10GB);
                break;
            }
            // Plan rows 100 and 1300 open the plan screen and leave Sku empty, so no direct
            // billing call follows.
            case 100: {
                BuyMoreSpaceActivity.start(mContext, UnlimitKey);
                btnName = getString(R.string.Store_Unlimited);
                break;
            }
            case 1300: {
                BuyMoreSpaceActivity.start(mContext, SUB32Key);
                btnName = getString(R.string.Store_Unlimited);
                break;
            }
            // The only case that buys a subscription SKU directly from this method.
            case 1800: {
                PurchaseType = "subs";
                Sku = "com.obrono.gcloudbackup.100gb.yearly.9";
                btnName = getString(R.string.Yearly_100gb_plan);
                break;
            }
            case 500: {
                if (IsOffer)
                    Sku = G9Constant.PRODUCTID_UNLIMITED_LIFETIME_OFFER;
                else {
                    Sku = "com.obrono.gcloudbackup.unlimited.unlimited.6";
                }
                btnName = getString(R.string.Store_UnlimitedLiftime);
                break;
            }
            case 600: {
                BuyRootActivity.start(mContext);
                btnName = getString(R.string.Store_AppsBackup);
                break;
            }
            case 700: {
                Sku = "com.obrono.gcloudbackup.removeads.others.6";
                btnName = getString(R.string.Store_RemoveAds);
                break;
            }
            case 900: {
                BuyGiftSpaceActivity.start(mContext);
                btnName = getString(R.string.Store_PayForFriend);
                break;
            }
            case 1000: {
                BuyGiftSpaceActivity.start(mContext, true);
                btnName = getString(R.string.Store_PayForFriend_Discount);
                break;
            }
            // Passes the yearly SKU, the subscription ordinal and a non-gift flag to the payment
            // method picker instead of billing directly.
            case 1100: {
                extra = new Bundle();
                extra.putString("mSku", "com.obrono.gcloudbackup.unlimited.yearly.9");
                extra.putInt("ProductType", Enumeration.ProductType.Subscription.ordinal());
                extra.putBoolean("IsGift", false);
                startActivity(SelectPaymentMethodActivity.class, extra);
                btnName = getString(R.string.Store_AlternativePayments);
                break;
            }
            case 1200: {
                ZoolzPurchaseDialog.newInstance(mContext).build().show();
                btnName = getString(R.string.Store_Zoolz);
                break;
            }
            // Unknown IDs, including headers and the earn-space row, fall through with no action;
            // the tracker below is still called with an empty button name.
            default:
                break;
        }
        // Runs for every ID, so taps that only open another screen are tracked as well.
        tracker.ButtonPressed(Category, btnName);
        String PurchaseSku = Sku;
        // Only items with a SKU are bought directly through billing
        if ((!GSUtilities.isNullOrEmpty(Sku))) {
            vShowProgressDialog(getString(R.string.dataSelection_RestartServiceWait), false);
            mContext.check.PurchaseItem(mContext, PurchaseSku, PurchaseType);
        }
    }

    /**
     * Builds an explicit intent for the given class and attaches the extras only when a bundle is
     * given.
     */
    private void startActivity(Class<?> cls, Bundle extra) {
        Intent oIntent = new Intent(mContext, cls);
        if (extra != null)
            oIntent.putExtras(extra);
        startActivity(oIntent);
    }

    /**
     * Registers the purchase receiver on each resume; any exception from registration is printed
     * and otherwise ignored.
     */
    @Override
    public void onResume() throws IllegalArgumentException {
        super.onResume();
        try {
            mContext.registerReceiver(PurchaseReceiver, PurchaseFilter);
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    /**
     * Unregisters the receiver only when the host activity is finishing; any exception here is
     * dropped.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            if (mContext.isFinishing())
                mContext.unregisterReceiver(PurchaseReceiver);
        } catch (Exception ignored) {
        }
    }

    /**
     * Unlike loadData, this always rebuilds the rows and also logs the screen to analytics.
     */
    @Override
    public void updateView(Bundle extra) {
        startTrack(getResources().getString(R.string.Analytics_Store));
        handleOnResume();
    }

    /**
     * Sets IsOffer and the banner image when a valid offer is stored; any exception leaves things
     * as they were at the point it was thrown.
     */
    @SuppressLint("NewApi")
    private void ShowSpecialOfferBanner() {
        try {
            if (GSUtilities.IsSpecialOfferValid(mContext)) {
                SpecialOffer SpecialOffer = mContext.mDataStorage.ReadSpecialOffer();
                if (SpecialOffer != null) {
                    imgAddStorageSpecialOffer.setBackgroundResource(R.color.Transparent);
                    File imgFile = null;
                    // Landscape uses its own banner file whatever the device size; in portrait,
                    // tablets get the larger file.
                    if (mContext.mUtility.isLandscape(getActivity())) {
                        imgFile = new File(mContext.getFilesDir() + "/Special offer Images/store_banner_land.png");
                    } else {
                        if (mContext.mUtility.bIsTablet()) {
                            imgFile = new File(mContext.getFilesDir() + "/Special offer Images/store_banner_xlarge.png");
                        } else {
                            imgFile = new File(mContext.getFilesDir() + "/Special offer Images/store_banner.png");
                        }

                    }
                    // The bitmap is decoded only if the file exists; otherwise the view keeps the
                    // transparent background set above.
                    if (imgFile.exists()) {
                        Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                        imgAddStorageSpecialOffer.setImageBitmap(myBitmap);
                    }
                    // The offer flag is set even when no banner image file was found, as long as
                    // the stored offer could be read.
                    IsOffer = true;
                }
            }
        } catch (Exception ignored) {
        }
    }

}
