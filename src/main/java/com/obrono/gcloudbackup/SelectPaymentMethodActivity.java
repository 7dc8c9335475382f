/*
 * Shows the payment options for upgrading a plan and starts the purchase flow the user picks.
 * onCreate reads the gift flag, SKU and product type from the intent extras and builds three
 * parallel lists of names, images and IDs in initializeItems. CheckPurchase then decides on a
 * worker thread whether Google Play billing works and passes the answer to hSignInHandler, which
 * builds the list adapter. A tapped row is routed by payment ID to Google Play billing, a
 * confirmation dialog that runs CallUpgradeAvangate, PaypalCreditActivity, or the email-link
 * dialog. Purchase results come back as a broadcast to PurchaseReceiver, which is registered in
 * onResume.
 */
package com.obrono.gcloudbackup;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obrono.Adapter.PaymentMethodsAdapter;
import com.obrono.Managers.UserManager;
import com.obrono.UI.Activity.DashboardContainerActivity;
import com.obrono.UI.Dialog.MaterialDialog;
import com.obrono.UI.Dialog.UpgradeUsingEmailDialog;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.G9Log;
import com.obrono.Utility.GSUtilities;
import com.obrono.subscribtion.IabResult;
import com.obrono.subscribtion.PurchaseCheck;

import java.util.ArrayList;

public class SelectPaymentMethodActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private G9Log oG9Log;
	private ListView paymentList;
	/**
	 * The three lists are parallel: index i of PaymentNames, PaymentImages and PaymentIDs
	 * describes one row, so every entry must be added to all three together.
	 */
	private ArrayList<String> PaymentNames;
	private ArrayList<Integer> PaymentImages;
	/**
	 * IDs 1 to 4 share one path in onItemClick, 0 goes to Google Play billing and 5 opens the
	 * email dialog.
	 */
	private ArrayList<Integer> PaymentIDs;
	private PaymentMethodsAdapter Paymentadapter;
	private String mSku;
	private UserManager oUserManager;
	private Boolean IsGift;
	/**
	 * Stays Subscription unless onCreate sees a positive ProductType extra and switches it to
	 * InApp_Managed.
	 */
	private Enumeration.ProductType productType = Enumeration.ProductType.Subscription;
	/**
	 * Set to true only by hSignInHandler on message 1, then handed to the adapter.
	 */
	private boolean GooglePlayEnabled = false;
	private ArrayList<String> CashUCountries;
	private ArrayList<String> IdealCountries;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_payment_layout);
		setUpToolbar();
		setBackForToolbar();
		setToolbarTitle(R.string.selectPaymentMethodString);
		oG9Log = new G9Log();
		oG9Log.prepareLogSession(SelectPaymentMethodActivity.class);
		oG9Log.Log("SelectPaymentMethodActivity::onCreate");
		PurchaseFilter = new IntentFilter("com.obrono.gcloudbackup.PurchaseDone");
		paymentList = (ListView) findViewById(R.id.paymentMethodsList);
		paymentList.setOnItemClickListener(this);
		// IsGift has to be read before initializeItems, which uses it to decide whether Google
		// Play is offered.
		IsGift = getIntent().getExtras().getBoolean("IsGift");
		// initializeItems must run before CheckPurchase, because CheckPurchase looks for the
		// Google Play entry in PaymentNames.
		initializeItems();
		mSku = getIntent().getExtras().getString("mSku");
		int Type = getIntent().getExtras().getInt("ProductType");
		// Any positive extra, for example 1, selects in-app managed; 0 or a missing extra, which
		// getInt returns as 0, keeps the subscription default.
		if (Type > 0) {
			productType = Enumeration.ProductType.InApp_Managed;
		}
		CheckPurchase();
	}

	private void initializeItems() {
		PaymentNames = new ArrayList<String>();
		PaymentImages = new ArrayList<Integer>();
		PaymentIDs = new ArrayList<Integer>();
		// Google Play is listed for gifts or when no ExternalID is stored, so a user with an
		// ExternalID buying for themselves sees only the other methods.
		if (IsGift || GSUtilities.isNullOrEmpty(mSharedPreferences.getPreferences("ExternalID", ""))) {
		PaymentNames.add(getString(R.string.googlePlaytxt));
		PaymentImages.add(R.drawable.play_icon);
		PaymentIDs.add(0);
		}
		//Start Payment
		if (!"gcloudbackup".equals("aoscloud")) {
			PaymentNames.add(getString(R.string.paypaltxt));
			PaymentImages.add(R.drawable.upgrade_now_paypal);
			PaymentIDs.add(1);
			PaymentNames.add(getString(R.string.Credittxt));
			PaymentImages.add(R.drawable.upgrade_now_credit);
			PaymentIDs.add(2);
			// A device whose stored country code is in this list gets the CashU row with ID 3.
			CashUCountries = new ArrayList<String>();
			CashUCountries.add("EG");
			CashUCountries.add("SA");
			CashUCountries.add("BH");
			CashUCountries.add("JO");
			CashUCountries.add("QA");
			CashUCountries.add("AE");
			CashUCountries.add("IQ");
			CashUCountries.add("QW");
			CashUCountries.add("YE");
			CashUCountries.add("MA");
			CashUCountries.add("PS");
			CashUCountries.add("SO");
			CashUCountries.add("OM");
			CashUCountries.add("SD");
			CashUCountries.add("LB");
			CashUCountries.add("SY");
			CashUCountries.add("DZ");
			CashUCountries.add("TN");
			CashUCountries.add("LY");
			CashUCountries.add("DJ");
			CashUCountries.add("MR");
			CashUCountries.add("KM");
		
			IdealCountries = new ArrayList<String>();
			IdealCountries.add("NL");
		
			// Because of the else-if, at most one of CashU and iDEAL is added: "EG" adds CashU,
			// "NL" adds iDEAL with ID 4, and the unset default "0" matches neither list.
			String DeviceCountry = mSharedPreferences.getPreferences("Country", "0");
			if (CashUCountries.contains(DeviceCountry)) {
				PaymentNames.add(getString(R.string.CashUtxt));
				PaymentImages.add(R.drawable.upgrade_now_cashu);
				PaymentIDs.add(3);
			} else if (IdealCountries.contains(DeviceCountry)) {
				PaymentNames.add(getString(R.string.Idealtxt));
				PaymentImages.add(R.drawable.upgrade_now_ideal);
				PaymentIDs.add(4);
			}
			//Own Email Purchase
			PaymentNames.add(getString(R.string.EmailPaymenttxt));
			PaymentImages.add(R.drawable.upgrade_now_ideal);
			PaymentIDs.add(5);
		}
	}

	/* Checks billing support in the background unless already known, then fills the list */
	private void CheckPurchase() {
		// The background check is skipped when billing support is already cached as true, or when
		// neither the Google Play nor the Amazon entry is listed; in both cases message 1 is sent
		// directly, so GooglePlayEnabled becomes true.
		if (!mSharedPreferences.getPreferences("Subscriptionsupported", false)
				&& (PaymentNames.contains(getString(R.string.googlePlaytxt)) || PaymentNames.contains(getString(R.string.amazon_store)))) {
			// PurchaseCheck runs off the main thread, and its outcome is posted to hSignInHandler
			// so the adapter is built on the thread that created the handler.
			Thread tThread = new Thread(new Runnable() {
				@Override
				public void run() {
					// Kept in the check field, which onDestroy later releases with Distroy.
					check = new PurchaseCheck(SelectPaymentMethodActivity.this);
					if (!check.CheckBillingSupported())
						hSignInHandler.sendEmptyMessage(0);
					else
						hSignInHandler.sendEmptyMessage(1);
				}
			});
			tThread.start();
		} else {
			hSignInHandler.sendEmptyMessage(1);
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler hSignInHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message 0 means billing is unsupported: the base handler gets -1002, and the list is
			// still built with GooglePlayEnabled left false.
			if (msg.what == 0) {
				oG9Log.Log("SelectPaymentMethodActivity:: Showing Dialog");
				hBaseActivity.sendEmptyMessage(-1002);
			}
			if (msg.what == 1)
				GooglePlayEnabled = true;

			// This is the only place the adapter is created, so the list stays empty until
			// CheckPurchase reports back.
			Paymentadapter = new PaymentMethodsAdapter(SelectPaymentMethodActivity.this, PaymentNames, PaymentImages, PaymentIDs, GooglePlayEnabled);
			paymentList.setAdapter(Paymentadapter);

		};
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Every tap first needs a connection; without one, message 100 goes to the base handler
		// and nothing else happens.
		if (!GSUtilities.isInternetConnectionsAvialble(mContext.getApplicationContext())) {
			hBaseActivity.sendEmptyMessage(100);
		} else {
			// The payment ID comes from the tapped row's tag, not from its position.
			int PaymentID = (Integer) view.getTag();
			switch (PaymentID) {
			case 0:
				// A product type whose ordinal is above zero is bought as "inapp", otherwise as
				// "subs".
				if (productType.ordinal() > 0) {
					oG9Log.Log("SelectPaymentMethodActivity:: onItemClick  IN-APP");
					mContext.check.PurchaseItem(mContext, mSku, "inapp");
				} else {
					oG9Log.Log("SelectPaymentMethodActivity:: onItemClick  IN-ITEM_TYPE_SUBSCRIPTION");
					mContext.check.PurchaseItem(mContext, mSku, "subs");
				}
				break;
			case 1:
			case 2:
			case 3:
			case 4:
				// A non-gift purchase by a user with a stored ExternalID goes through the
				// confirmation dialog and CallUpgradeAvangate; the break inside this block skips
				// opening PaypalCreditActivity.
				if (!IsGift && !GSUtilities.isNullOrEmpty(mSharedPreferences.getPreferences("ExternalID", ""))) {
				MaterialDialog.newInstance(mContext)
				.setTitle(R.string.paypalDialogTittle)
				.setMessage(checkthePlanChoose())
				.setPositiveAction(R.string.Submit)
				.setCallBack(new MaterialDialog.MaterialDialogCallBack() {
					@Override
					public void onPositiveActionClicked() {
						new CallUpgradeAvangate().execute();
					}

					@Override
					public void onNegativeActionClicked() {
					}
				}).build().show();
				break;
				}
				// Otherwise this screen closes and PaypalCreditActivity opens, with the SKU and
				// the payment ID passed as "pos".
				finish();
				Intent intent = new Intent(this, PaypalCreditActivity.class);
				intent.putExtra("mSku", mSku);
				intent.putExtra("pos", PaymentID);
				intent.putExtra("URL", "");
				startActivity(intent);
				finish();
				break;
			case 5:
				// The dialog hands the entered address to the callback, which sends the purchase
				// link there in the background.
				UpgradeUsingEmailDialog.newInstance(mContext).setUpgradeUsingEmailCallBack(new UpgradeUsingEmailDialog.UpgradeUsingEmailDialogCallBack() {
					@Override
					public void sendPurchaseByEmail(String email) {
						new sendPurchaseByEmail(email).execute();
					}
				}).build().show();
				break;
			}
			
		}
	}
	
	/**
	 * Returns the unlimited-plan text for the two yearly and two monthly SKUs listed and an empty
	 * string for any other SKU, so another SKU leaves the confirmation dialog without a message.
	 */
	public String checkthePlanChoose() {
		String planChoose = "";
		if (mSku.equals("com.obrono.gcloudbackup.unlimited.yearly.9") || mSku.equals("com.obrono.gcloudbackup.unlimited.yearly.10")) {
			planChoose = getString(R.string.buyMoreSpace_UnlimitedPlan);
		} else if (mSku.equals("com.obrono.gcloudbackup.unlimited.monthly.9") || mSku.equals("com.obrono.gcloudbackup.unlimited.monthly.10")) {
			planChoose = getString(R.string.buyMoreSpace_UnlimitedPlan);
		}
		return planChoose;
	}

	// --------------Upgrade using Avangate--------//
	public class sendPurchaseByEmail extends AsyncTask<Void, Void, Integer> {
		MaterialDialog progressDialog;
		String EmailTo;

		public sendPurchaseByEmail(String emailTo) {
			this.EmailTo = emailTo;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = MaterialDialog.getProgressDialog(mContext);
			progressDialog.show();
		}

		@Override
		protected Integer doInBackground(Void... params) {
			// -1 stays the result when UserManager throws, and onPostExecute shows it as a
			// failure.
			int ErrorCode = -1;
			try {
				// Both tasks replace the shared oUserManager field from the background thread.
				oUserManager = new UserManager(mContext);
				ErrorCode = oUserManager.SendPurchaseLinkByEmail(mSku, EmailTo);
			} catch (Exception e) {
				e.printStackTrace();
				oG9Log.Log("SelectPaymentMethodActivity :: doInBackground Exception");
			}
			return ErrorCode;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			switch (result) {
			case 0:
				CreateDialogResult(getString(R.string.Upgrade_UsingEmailTitle_Success), getString(R.string.Upgrade_UsingEmail_Success));
				break;
			default:
				CreateDialogResult(getString(R.string.Upgrade_UsingEmailTitle_Failed), getString(R.string.Upgrade_UsingEmail_Failed));
				break;
			}
		}
	}

	/**
	 * Requests the upgrade of mSku through UserManager.UpgradeAvangate and turns the returned code
	 * into a dialog or a redirect.
	 */
	public class CallUpgradeAvangate extends AsyncTask<Void, Void, Integer> {
		MaterialDialog mProgressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = MaterialDialog.getProgressDialog(mContext);
			mProgressDialog.show();
		}

		@Override
		protected Integer doInBackground(Void... params) {
			int ErrorCode = -1;
			try {
				oUserManager = new UserManager(mContext);
				ErrorCode = oUserManager.UpgradeAvangate(mSku);
			} catch (Exception e) {
				e.printStackTrace();
				oG9Log.Log("SelectPaymentMethodActivity :: doInBackground Exception");
			}
			return ErrorCode;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			mProgressDialog.dismiss();
			// Codes not handled here, including -1 from an exception, dismiss the progress dialog
			// and show nothing else.
			switch (result) {
			case 0:
				CreateDialogResult(getString(R.string.Upgrade_SuccessTitle), getString(R.string.Upgrade_SuccessMessage));
				break;
			// Database problem
			case 1009:
				CreateDialogResult(getString(R.string.Upgrade_FailedTitle), getString(R.string.Upgrade_FailedDBMessage));
				break;
			// For 1033 and 1034 the next step depends on oUserManager.nErrorCode: with 1040,
			// ErrorMSG is passed as the URL extra to PaypalCreditActivity, and 1041 or any other
			// value shows a failure dialog.
			case 1033:
			case 1034:
				// Generate Avangate URL
				if (oUserManager.nErrorCode == 1040) {
					finish();
					Intent intent = new Intent(SelectPaymentMethodActivity.this, PaypalCreditActivity.class);
					intent.putExtra("mSku", "");
					intent.putExtra("pos", "");
					intent.putExtra("cashU_Ideal", "");
					intent.putExtra("URL", oUserManager.ErrorMSG);
					startActivity(intent);
					finish();
				} else if (oUserManager.nErrorCode == 1041) {
					CreateDialogResult(getString(R.string.Upgrade_FailedTitle), getString(R.string.Upgrade_FailedOperationAvangateMessage));
				} else {
					CreateDialogResult(getString(R.string.Upgrade_FailedTitle), getString(R.string.Upgrade_FailedAvangateMessage));
				}
				break;
			}
		}
	}

	/**
	 * A single-button dialog used for every task outcome.
	 */
	private void CreateDialogResult(String Title, String Message) {
		MaterialDialog.newInstance(mContext)
		.setTitle(Title)
		.setMessage(Message)
		.setPositiveAction(R.string.general_OK)
		.show();
	}

	// ---------Purchase Logic ------------------//
	IntentFilter PurchaseFilter;
	/**
	 * Handles the broadcasts that match PurchaseFilter, carrying a response code and message.
	 */
	BroadcastReceiver PurchaseReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			// A missing ResponseCode defaults to 6, which IabResult then classifies.
			int Response = intent.getIntExtra("ResponseCode", 6);
			String Message = intent.getStringExtra("ResponseMessage");

			IabResult result = new IabResult(Response, Message);

			if (result.isFailure()) {
				// Failure code 7 shows an info dialog with the code formatted into its message;
				// any other failure code goes to the base handler as the message's what value.
				if (result.getResponse() == 7) {
					MaterialDialog.showInfoDialog(mContext, getString(R.string.billing_not_supported_title), String.format(mContext.getResources().getString(R.string.PurchaseError_msg), String.valueOf(result.getResponse())));
				} else
					mContext.hBaseActivity.sendEmptyMessage(result.getResponse());

			} else {
				// On success the dashboard opens with FLAG_ACTIVITY_CLEAR_TOP, which clears the
				// activities above an existing dashboard instance, and this screen closes.
				Intent oIntent = new Intent(mContext, DashboardContainerActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(oIntent);
				finish();
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// Registered again each time the screen resumes.
		mContext.registerReceiver(PurchaseReceiver, PurchaseFilter);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Unregistered only when finishing, so a broadcast sent while this screen is merely paused
		// still arrives.
		if(mContext.isFinishing())
		mContext.unregisterReceiver(PurchaseReceiver);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the PurchaseCheck stored in check.
		check.Distroy();
	}
}
