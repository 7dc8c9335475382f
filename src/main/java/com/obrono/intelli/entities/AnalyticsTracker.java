/*
 * Sends Google Analytics hits for screen views, setting toggles, button taps, in-app purchases and
 * exceptions, all through one tracker built in the constructor from an XML config resource. The
 * string constants supply the screen names, categories and labels passed into those calls. Each
 * register method returns without sending when the tracker is null. For a purchase, the price
 * comes from the store's fetched SKU details when they are loaded, else from StorePlans. It is
 * then parsed into a number with the device locale's currency format, and a transaction hit is
 * sent followed by one item hit.
 */
package com.obrono.intelli.entities;

import android.content.Context;

import com.obrono.gcloudbackup.R;
import com.obrono.intelli.purchase.Purchase;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.StorePlans;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.text.NumberFormat;
import java.util.Locale;

public class AnalyticsTracker {
	// SCREENS
	public static final String screen_SignIn = "Sign In Screen";
	/**
	 * Screen names are plain display strings. screen_Favorites and Favorites_Screen hold the same
	 * text, so hits sent with either one cannot be told apart in reports.
	 */
	public static final String screen_Signup = "Sign Up Screen";
	public static final String screen_Dashboard = "Dashboard Page";
	public static final String screen_DiscoverPage = "Discover Page";
	public static final String screen_Favorites = "Favorites Screen";
	public static final String screen_Settings = "Settings Screen";
	public static final String screen_Easter_Egg = "Easter Egg Screen";
	public static final String screen_EarnFreeSpace = "Earn Free Space Screen";
	public static final String screen_Store = "Store Screen";
	public static final String screen_full_image_view = "Full Image View Screen";
	public static final String screen_restore_completed = "Restore Complete Screen";
	public static final String screen_Restore_download = "Restore DOWNLOADING Screen";
	public static final String screen_Restore_browse = "Restore BROWSE Screen";
	public static final String screen_store_frequency = "Store Subscription Frequency Screen";
	public static final String screen_SearchEmojis = "SearchEmojis Screen";
	public static final String screen_Ai_Faces = "AI Faces Screen";
	public static final String screen_Ai_Faces_Browse = "AI Faces Browse Screen";
	public static final String screen_AIThings = "AI Things Screen ";
	public static final String screen_Ai_Things_Browse = "AI Things Browse Screen";
	public static final String screen_replace_or_add_device = "Replace OR Add Device Screen";
	public static final String screen_replace_device_list = "Replace Device List Screen";
	public static final String screen_activate_device = "Activate Device Screen";
	public static final String screen_resume_device = "Resuming Device Screen";
	public static final String screen_Dynamic_Offer = "Dynamic Offer Screen";
	public static final String screen_Possible_Matches = "Possible Matches Screen";
	public static final String screen_AutoUpload = "Auto Upload Screen";
	public static final String screen_DataSelections = "Data Selections Screen";
	public static final String screen_DataSelections_initial_wizard = "Data Selections - InitialWizard Screen";
	public static final String screen_schedule_dialog = "Schedule Dialog Screen";
	public static final String screen_account_settings = "Account Settings Screen";
	public static final String Invite_Friends_Screen = "Invite Friends Screen";
	public static final String Favorites_Settings_Screen = "Favorites Settings Screen";
	public static final String Favorites_Screen = "Favorites Screen";
	public static final String AI_Image_Descriptions_Screen = "Ai Image Descriptions Screen";

	// CATEGORIES
	public static final String category_settings = "Settings";
	/**
	 * category_settings is the fixed category of the two-argument registerSettingChanged; the
	 * others are meant for the category parameter of the three-argument form and
	 * registerActionPerformed.
	 */
	public static final String category_Faces = "Faces";
	public static final String category_Faces_Browse = "Faces Browse";
	public static final String category_Things = "Things Browse";
	public static final String category_Possible_Matches = "Possible Matches";
	 public static final String category_AI_Descriptions = "A.I. Descriptions";
	public static final String category_AI = "A.I.";
	public static final String Category_Invite_Friends = "Invite Friends";
	public static final String category_EarnFreeSpace = "Earn Free Space";
	public static final String category_BottomFiltersMenu = "Bottom Filters Menu";
	public static final String category_DashBoard = "DashBoard";
	public static final String category_Discover = "Discover";
	public static final String category_purchase = "Purchase";

	// CATEGORIES ACTIONS
	public static final String Settings_OnlyWifi = "Only Wifi Setting";
	/**
	 * These values end up in the event label, not the event action: the register methods put their
	 * action argument into setLabel and use a fixed action text.
	 */
	public static final String Settings_AnyConnection = "Use Any Connection Type Setting";
	public static final String Setting_onChargeSchedule = "Charging With Schedule Toggle";
	public static final String Settings_AutoUpload = "AutoUpload Toggle";
	public static final String Settings_Charging = "IsCharging Setting";
	public static final String Settings_Schedule_Toggle = "On Schedule Setting";
	public static final String Settings_AutoDelete = "Auto Delete Setting";
	public static final String Settings_AutoDeleteDialogCanceled = "Auto Delete Dialog canceled";
	public static final String Settings_AutoDeleteDialogConfirmed = "Auto Delete Dialog confirmed";
	public static final String Settings_Notifications = "Notifications Setting";
	public static final String Settings_Daily_Gift_Notifications = "Daily Gift Notifications Setting";
	public static final String Settings_AboutApp = "About Zoolz Intelligent Option";
	public static final String Settings_RateUs = "Rate Us Option";
	public static final String Settings_Help = "Help Center Option";
	public static final String Settings_EnableLogs = "Debug Logs Setting";
	public static final String Settings_Combine_Faces = "Combine Faces";
	public static final String Settings_Show_hidden_Faces = "Show Hidden Faces";

	// Special Offers
	public static final String CATEGORY_SPECIAL_OFFER_DIALOG = "Special Offer Dialog";
	public static final String CATEGORY_ALMOST_FULL_STORAGE_DIALOG = "Almost Full Storage Dialog";
	public static final String CATEGORY_FULL_STORAGE_DIALOG = "Full Storage Dialog";
	public static final String SPECIAL_OFFER = "Special Offer";
	public static final String DYNAMIC_OFFER_PURCHASED = "Dynamic Offer Purchased";

	// Faces Categorization
	public static final String MORE_FACES_SELECTED = "more_faces_selected";
	public static final String FACE_SELECTED = "face_selected";
	public static final String MACHINE_SELECTED = "machine_selected";
	public static final String MEDIA_SELECTED = "media_selected";

	public static final String ADD_SERVICES_SELECTED = "add_services_selected";
	public static final String EMOJI_SELECTED = "emoji_selected";
	public static final String SEARCH_EMOJI_SELECTED = "search_emoji_selected";

	public static final String ACTION_CAST_OPENED = "Cast Opened";

	// EARN FREE SPACE
	public static final String Earn_RateUs = "Rate Us";
	public static final String Earn_Twitter_follow = "Twitter Follow";
	public static final String Earn_Facebook_Like = "Facebook Like";

	// Favorites
	public static final String Action_Unfavorite = "Unfavorite";
	/**
	 * Favorites values are labels for registerActionPerformed-style events, and pair with the
	 * Favorites screen constants above.
	 */
	public static final String Action_Change_Favorites_Size = "Change Favorites Size";
	public static final String Action_Change_Favorites_Path = "Change Favorites Path";

	/**
	 * Shared by every send method. It is package-private, so code in the same package can read or
	 * replace it.
	 */
	Tracker tracker;

	/**
	 * The tracker may be null; the register methods then send nothing.
	 */
	public AnalyticsTracker(Context context) {

		// Builds the tracker from the settings in the analytics_config XML resource.
		tracker = GoogleAnalytics.getInstance(context).newTracker(R.xml.analytics_config);
	}

	/**
	 * setScreenName stores the name on the tracker itself, so it also applies to later hits from
	 * this tracker until another screen is registered.
	 */
	public void registerScreen(String screen) {

		if (tracker != null) {
			tracker.setScreenName(screen);
			// Send a screen view.
			tracker.send(new HitBuilders.AppViewBuilder().build());
		}
	}

	/**
	 * Event category is always "Settings" and action always "Setting_Checked"; the action argument
	 * goes into the label. The Long is unboxed for the builder's long parameter, so passing null
	 * throws NullPointerException.
	 */
	public void registerSettingChanged(String action, Long value) {

		if (tracker != null) {
			tracker.send(new HitBuilders.EventBuilder().setCategory(category_settings).setAction("Setting_Checked")
					.setLabel(action).setValue(value).build());
		}
	}

	/**
	 * Same event shape as the two-argument form, but the caller picks the category.
	 */
	public void registerSettingChanged(String category, String action, Long value) {

		if (tracker != null) {
			tracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction("Setting_Checked")
					.setLabel(action).setValue(value).build());
		}
	}

	/**
	 * Every call records action "Button Tapped" with value 0; the action argument becomes the
	 * label that tells taps apart.
	 */
	public void registerActionPerformed(String category, String action) {

		if (tracker != null) {
			tracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction("Button Tapped")
					.setLabel(action).setValue(Long.valueOf(0)).build());
		}
	}

	/**
	 * The price starts as StorePlans' value for the SKU. It is replaced by the store's localized
	 * price only when the SKU request has finished and returned entries. Any failure in that
	 * lookup, such as an SKU that is absent from the details, is swallowed and the StorePlans
	 * price is kept.
	 */
	public void registerItemPurchased(Context context, String affiliation, Purchase purchase) {

		if (tracker != null) {
			String itemName = StorePlans.getSkuName(context, purchase.getSku());
			String itemPrice = StorePlans.getSkuPrice(purchase.getSku());
			if (G9Application.isRequestSkuDetailsFinished && G9Application.skuDetailsList != null && G9Application.skuDetailsList.size() > 0) {
				try {
					itemPrice = G9Application.skuDetailsList.get(purchase.getSku()).getPrice();
				} catch (Exception e) {
				}
			}

			// Only order ids starting with "GPA" are reported; any other purchase sends nothing.
			// The transaction and item hits share the order id. Revenue equals the single item's
			// price, with quantity 1, zero shipping and tax, and currency fixed to USD whatever
			// the price's own currency.
			if (purchase.getOrderId().startsWith("GPA")) {
				tracker.send(new HitBuilders.TransactionBuilder().setTransactionId(purchase.getOrderId())
						.setAffiliation(affiliation).setRevenue(getPriceAmount(itemPrice)).setShipping(0.)
						.setTax(0.).setCurrencyCode("USD").build());

				tracker.send(new HitBuilders.ItemBuilder().setTransactionId(purchase.getOrderId())
						.setName(itemName).setSku(purchase.getSku()).setCategory("")
						.setPrice(getPriceAmount(itemPrice)).setQuantity(1).setCurrencyCode("USD").build());
			}
		}
	}

	/**
	 * Parses a formatted price with the default locale's currency format. For example, under a US
	 * locale "$4.99" gives 4.99, while "4,99 €" fails to parse. Any exception, including a null
	 * price or text that doesn't match, yields 0, so such a purchase is sent with zero revenue.
	 */
	private double getPriceAmount(String price) {
		double amount;
		try {
			NumberFormat nf = NumberFormat.getCurrencyInstance(Locale.getDefault());
			nf.setMinimumFractionDigits(2);
			amount = nf.parse(price).doubleValue();
		} catch (Exception e) {
			amount = 0;
		}
		return amount;
	}

	/**
	 * The description comes from AppUtil.getErrorMessage for the given class and exception, and
	 * the report is always flagged fatal.
	 */
	public void sendExceptionReport(Class<?> c, Exception e) {

		tracker.send(new HitBuilders.ExceptionBuilder().setDescription(AppUtil.getErrorMessage(c, e)).setFatal(true)
				.build());

	}

}
