/*
 * Sends the user to an external browser to pay or buy. onCreate shows a progress dialog and, when
 * no stored UserID is usable, authenticates on a worker thread; success posts message 0 to the
 * handler and failure posts message 1. Message 0 opens the intent's "URL" extra, or, if that is
 * empty, a server redirect page with the user id, product SKU and payment type passed as browser
 * headers. FirstTime turns false in onStop, so resuming afterwards, for example on returning from
 * the browser, starts the dashboard with CLEAR_TOP.
 */
package com.obrono.gcloudbackup;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.gallavio.storage.CustomExceptions;
import com.obrono.Managers.UserManager;
import com.obrono.UI.Activity.DashboardContainerActivity;
import com.obrono.UI.Dialog.MaterialDialog;
import com.obrono.Utility.G9Log;
import com.obrono.Utility.GSUtilities;

public class PaypalCreditActivity extends BaseActivity{

	private WebView CreditWebView;
	private int pos;
	private String UserPlan,PaymentType;
	private int UserID;
	/**
	 * Set to true after failed authentication; onBackPressed then skips the dashboard relaunch.
	 */
	Boolean noUserID = false;
	private MaterialDialog mMaterialDialog;
	private boolean isPaypal = false;


	
	/**
	 * Stays true until the first onStop; any later onResume is treated as a return and sends the
	 * user to the dashboard.
	 */
	private Boolean FirstTime = true;

	G9Log oG9Log;

	UserManager oUserManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.paypal_credit_layout);
		
		oUserManager = new UserManager(this);

		oG9Log = new G9Log();
		oG9Log.prepareLogSession(PaypalCreditActivity.class);
		
		UserID = mSharedPreferences.getPreferences("UserID", 0);
		FirstTime = true;

		CreditWebView = (WebView) findViewById(R.id.creditWebview);
		CreditWebView.getSettings().setJavaScriptEnabled(true);
		CreditWebView.setWebViewClient(new Callback());

		mMaterialDialog = MaterialDialog.getProgressDialog(mContext, R.string.login_Authhnticating);
		mMaterialDialog.show();

		// UserID 0, the default when the preference is absent, and -100 both trigger
		// authentication; any other id posts message 0 at once.
		if (UserID == 0 || UserID == -100 || GSUtilities.isNullOrEmpty(String.valueOf(UserID))) {
			AuthenticateUser();
		} else
			handler.sendEmptyMessage(0);

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (!FirstTime) {
			Intent intent = new Intent(this, DashboardContainerActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	}
	
	@Override
	protected void onStop() {
		FirstTime = false;
		super.onStop();
	}
	
	/**
	 * Maps pos to a payment type, for example 2 to "CREDIT"; a value outside 1 to 4 leaves
	 * PaymentType as it was (initially null). UserID goes in as a decimal string.
	 */
	public Bundle getHttpHeaders()
	{
		switch (pos) {
		
		case 1:
			PaymentType = "PAYPAL";
			break;
		case 2:
			PaymentType = "CREDIT";
			break;
		case 3:
			PaymentType = "CASHU";
			break;
		case 4:
			PaymentType = "IDEAL";
			break;
		default:
			
			break;
		} 
		
		Bundle extraHeaders = new Bundle();
		extraHeaders.putString("UserID", String.valueOf(UserID));
		extraHeaders.putString("ProductID", UserPlan);
		extraHeaders.putString("PaymentType", PaymentType);
		return extraHeaders;
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		// With a known user, back also starts the dashboard with CLEAR_TOP after this activity
		// finishes.
		if (!noUserID) {
			Intent intent = new Intent(this, DashboardContainerActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
		
	}
	
	private class Callback extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return false;
		}
	}
	
	/**
	 * Created on the main thread during construction, so messages posted by the worker thread run
	 * their UI work on the main thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				mMaterialDialog.dismiss();
				noUserID = false;
				// Reads UserID again so the headers pick up a value stored since onCreate.
				UserID = mSharedPreferences.getPreferences("UserID", 0);
				// Assumes the launching intent has extras; if it has none, getExtras returns null
				// and this line throws.
				String URL = PaypalCreditActivity.this.getIntent().getExtras().getString("URL");
				if (GSUtilities.isNullOrEmpty(URL)) {
					pos = PaypalCreditActivity.this.getIntent().getExtras().getInt("pos");
					UserPlan= PaypalCreditActivity.this.getIntent().getExtras().getString("mSku");
					// Headers ride in the "com.android.browser.headers" extra, which a browser
					// that honours it sends with the request.
					Intent redirectIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(GSUtilities.getServerUrl(mContext) + "Services/NewPurchaseRedirect.aspx"));
					redirectIntent.putExtra("com.android.browser.headers", getHttpHeaders());
					startActivity(redirectIntent);
				}else {
					Intent urlIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(URL));
					startActivity(urlIntent);
				}
				
				
				
			} else if (msg.what == 1) {
				mMaterialDialog.dismiss();
				noUserID = true;
				// Passes the manager's error code to the base activity's handler to report the
				// failure.
				hBaseActivity.sendEmptyMessage(oUserManager.nErrorCode);
			}
		}
	};	
	
	
	private void AuthenticateUser() {
		oG9Log.Log("PaypalCreditActivity :: AuthenticateUser :: Authenticating User");
		// Authentication runs off the main thread; its outcome comes back only as message 0 or 1.
		new Thread(new Runnable() {

			@Override
			public void run() {

				try {
					oUserManager.authenticateUser(true);
					oG9Log.Log("PaypalCreditActivity :: AuthenticateUser :: UserID = " + String.valueOf(UserID));
					handler.sendEmptyMessage(0);
				} catch (CustomExceptions e) {
					oG9Log.Log("PaypalCreditActivity :: AuthenticateUser :: authenticateUser Exception");
					e.printStackTrace();
					handler.sendEmptyMessage(1);
				}

			}
		}).start();

	}
	
}
