/*
 * Lists actions that earn extra storage and credits the bonus when the user comes back from one.
 * onItemClick starts an action, such as a share, follow, rating, store page, offer wall or
 * referral screen. It marks the item in the shared hmMoreSpaceItems map and saves its id under the
 * "pendingItem" preference. On the next resume, handleOnResume reads that id, starts a background
 * UserManager call, broadcasts the added amount and clears the preference. A receiver registered
 * between onResume and onStop turns that broadcast into an update of the stored "Capacity"
 * preference and a floating label animation.
 */
package com.obrono.gcloudbackup;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import androidx.core.content.ContextCompat;

import com.gallavio.storage.CustomExceptions;
import com.obrono.Adapter.EarnMoreAdapter;
import com.obrono.Managers.TapJoyManager;
import com.obrono.Managers.UserManager;
import com.obrono.UI.Activity.DashboardContainerActivity;
import com.obrono.UI.Dialog.MaterialDialog;
import com.obrono.UI.Util.ToastUtil;
import com.obrono.Utility.DeviceInfoUtil;
import com.obrono.Utility.G9Log;
import com.obrono.Utility.GSUtilities;
import com.obrono.Utility.WebViewUtil;
import com.obrono.Utility.gaTracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.PlusOneButton;
import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyConnectNotifier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

/**
 * The fragment is its own row click listener and the adapter's CustomHandler, and it implements
 * the Google API connection callbacks with empty bodies.
 */
@SuppressLint({"HandlerLeak", "NewApi"})
public class EarnMoreSpaceFrag extends BaseFragment implements
		AdapterView.OnItemClickListener, EarnMoreAdapter.CustomHandler,
		GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener {
	private G9Log mLog;
	// Loaded in onActivityCreated and handed to each bonus runnable when it is built.
	private String sEmail, sPassword, sDeviceID;
	private ArrayList<Drawable> images;
	private ArrayList<String> data;
	private PlusOneButton mPlusOneButton;
	private MaterialDialog mProgressMaterial;
	private ListView purchaseList;
	private TextView txtCapacityAnim, txtEarn;
	// Static, so it is shared by every instance and outlives the view. It maps an item id to a
	// state: the click-me item is offered only while its value is 0, and 2 is written when an
	// action is started. It is reloaded from storage before use and set to null in onDestroy.
	public static HashMap<Integer, Integer> hmMoreSpaceItems;
	private com.obrono.Adapter.EarnMoreAdapter oEarnMoreAdapter;
	private gaTracker tracker;
	private String Category = "";
	// Checked together with the pending item in ShowInterstitialAds; cleared after an interstitial
	// attempt and in updateView.
	private boolean ShowInterAds = false;
	// Polled by the thread started in WaitUntilVideoReady and read on the click path for item
	// 8192.
	private Boolean VideoAdAvailable=false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The logger, the analytics tracker and the category label used by every ButtonPressed
		// call are set up here, before any view exists.
		mLog = new G9Log().prepareLogSession(this.getClass());
		tracker = new gaTracker(mContext);
		Category = getString(R.string.EarnMoreSpace);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.earnspace_activity, container,
				false);

		txtCapacityAnim = (TextView) view.findViewById(R.id.txtCapacityAnim);
		purchaseList = (ListView) view.findViewById(R.id.listView);
		txtEarn = (TextView) view.findViewById(R.id.txtEarn);
		this.mContext.mUtility.handleTextSize(mContext, 14, txtEarn);

		// Row clicks reach onItemClick, which switches on the clicked row view's id rather than
		// its position.
		purchaseList.setOnItemClickListener(this);
		return view;

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// setDataAndImages must run here, before onResume calls handleOnResume, because the
		// adapter is built from the data and images lists.
		sEmail = mContext.mSharedPreferences.getPreferences("userName", "");
		sPassword = mContext.mSharedPreferences.getPreferences("password", "");
		sDeviceID = DeviceInfoUtil.getMainDeviceId(mContext);

		setDataAndImages();

		hmMoreSpaceItems = mContext.mDataStorage.sReadMoreSpaceItemHash();
		// The floating label stays hidden until startAnimation makes it visible.
		txtCapacityAnim.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			IntentFilter capacityFilter = new IntentFilter("update_capacity_action");
			// Not exported on any version, so only this app's broadcasts reach it. Any failure to
			// register is swallowed.
			ContextCompat.registerReceiver(mContext, updateCapacityReceiver, capacityFilter,
					ContextCompat.RECEIVER_NOT_EXPORTED);
		} catch (Exception e) {

		}
		// Tracking starts on each resume, then handleOnResume rebuilds the adapter and settles any
		// pending action.
		startTrack(getResources().getString(R.string.Analytics_EarnMoreSpace));
		handleOnResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	// Grants the bonus for the action the user left the app to complete
	@SuppressWarnings("deprecation")
	private void handleOnResume() {

		// Reads the item id saved before the user left ("pendingItem", 0 when none), rebuilds the
		// adapter with it, runs the matching branch and finally resets the preference to 0, so
		// each action is credited once. Most branches start an UpdateUserSpaceStatus thread and
		// pass the result of GSUtilities.lGetaddedCapacity to vUpdateCapacity. It is also called
		// directly from the click-me case.
		int nClickedItem;
		nClickedItem = mContext.mSharedPreferences.getPreferences(
				"pendingItem", 0);
		oEarnMoreAdapter = new EarnMoreAdapter(mContext,
				 this, data, images, nClickedItem);
		purchaseList.setAdapter(oEarnMoreAdapter);
		try {
			// Unlimited users and users at the free maximum do not see the earn prompt; an
			// exception from these checks only leaves the prompt visible.
			if (mContext.mUtility.IsUnlimitedUser() || mContext.mUtility.IsMaxFreeSpace()) {
				txtEarn.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		hmMoreSpaceItems = mContext.mDataStorage.sReadMoreSpaceItemHash();

		// When an interstitial is actually shown, the method returns before the grant and before
		// "pendingItem" is cleared, so the same item is handled on the following resume. The flag
		// is cleared first, so the ad is tried only once.
		if(mContext instanceof DashboardContainerActivity && this.ShowInterstitialAds(nClickedItem)){
			boolean AdsShowen = ((DashboardContainerActivity) mContext).ShowInterstitialAds(getString(R.string.InterstitialAdsEarnMore));
			this.ShowInterAds = false;
			if(AdsShowen){
				return;
			}
		}
		
		oEarnMoreAdapter.notifyDataSetChanged();

		// Items 1 and 2 send their own id as the server index; item 2 passes the amount 322122547
		// instead of 107374182.
		if (nClickedItem == 1) {
			UpdateUserSpaceStatus oUpdateUserTransactionStatus = new UpdateUserSpaceStatus(
					nClickedItem, mContext, sEmail, sPassword, sDeviceID);
			(new Thread(oUpdateUserTransactionStatus)).start();
			vUpdateCapacity(GSUtilities.lGetaddedCapacity(mContext,
					107374182L, 1));

		} else if (nClickedItem == 2) {
			UpdateUserSpaceStatus oUpdateUserTransactionStatus = new UpdateUserSpaceStatus(
					nClickedItem, mContext, sEmail, sPassword, sDeviceID);
			(new Thread(oUpdateUserTransactionStatus)).start();
			vUpdateCapacity(GSUtilities.lGetaddedCapacity(mContext,
					322122547L, 2));

		} else if (nClickedItem == 512) {
			// This item records state 2 itself, because its click path only saves "pendingItem".
			// The server index sent is 524288, not the item id.
			hmMoreSpaceItems.put(512, 2);
			mContext.mDataStorage.vWriteMoreSpaceItemHash(hmMoreSpaceItems);
			UpdateUserSpaceStatus oUpdateUserTransactionStatus = new UpdateUserSpaceStatus(
					524288, mContext, sEmail, sPassword, sDeviceID);
			(new Thread(oUpdateUserTransactionStatus)).start();
			vUpdateCapacity(GSUtilities.lGetaddedCapacity(mContext,
					107374182L, 512));
		} else if (nClickedItem == 4) {
			// For items 4, 8, 16, 32 and 4096 the server index differs from the item id: 4 becomes
			// 32768, 8 becomes 65536, 16 becomes 131072, 32 becomes 262144 and 4096 becomes
			// 1048576.
			UpdateUserSpaceStatus oUpdateUserTransactionStatus = new UpdateUserSpaceStatus(
					32768, mContext, sEmail, sPassword, sDeviceID);
			(new Thread(oUpdateUserTransactionStatus)).start();
			vUpdateCapacity(GSUtilities.lGetaddedCapacity(mContext,
					107374182L, 4));
		} else if (nClickedItem == 16) {
			UpdateUserSpaceStatus oUpdateUserTransactionStatus = new UpdateUserSpaceStatus(
					131072, mContext, sEmail, sPassword, sDeviceID);
			(new Thread(oUpdateUserTransactionStatus)).start();
			vUpdateCapacity(GSUtilities.lGetaddedCapacity(mContext,
					107374182L, 16));
		} else if (nClickedItem == 8) {
			UpdateUserSpaceStatus oUpdateUserTransactionStatus = new UpdateUserSpaceStatus(
					65536, mContext, sEmail, sPassword, sDeviceID);
			(new Thread(oUpdateUserTransactionStatus)).start();
			vUpdateCapacity(GSUtilities.lGetaddedCapacity(mContext,
					107374182L, 8));
		} else if (nClickedItem == 32) {
			UpdateUserSpaceStatus oUpdateUserTransactionStatus = new UpdateUserSpaceStatus(
					262144, mContext, sEmail, sPassword, sDeviceID);
			(new Thread(oUpdateUserTransactionStatus)).start();
			vUpdateCapacity(GSUtilities.lGetaddedCapacity(mContext,
					107374182L, 32));
		} else if (nClickedItem == 4096) {
			UpdateUserSpaceStatus oUpdateUserTransactionStatus = new UpdateUserSpaceStatus(
					1048576, mContext, sEmail, sPassword,
					sDeviceID);
			(new Thread(oUpdateUserTransactionStatus)).start();
			vUpdateCapacity(GSUtilities.lGetaddedCapacity(mContext,
					107374182L, 4096));
		} else if (nClickedItem == 8192) {
			// The video bonus uses its own server call, and its amount comes from the
			// "AdVedioCapacity" preference, falling back to 107374182.
			hmMoreSpaceItems.put(8192, 2);
			mContext.mDataStorage.vWriteMoreSpaceItemHash(hmMoreSpaceItems);
			UpdateVedioBonusSpace oUpdateVedioBonusSpace = new UpdateVedioBonusSpace(
					nClickedItem, mContext, sEmail, sPassword,
					sDeviceID);
			(new Thread(oUpdateVedioBonusSpace)).start();
			long vedio_capacity=mContext.mSharedPreferences.getPreferences("AdVedioCapacity", 107374182L);
			vUpdateCapacity(GSUtilities.lGetaddedCapacity(mContext,
					vedio_capacity, 8192));
		} else if (nClickedItem == 16384) {
			// Offer-wall points are settled asynchronously by TapJoyRefresh instead of with a
			// fixed amount.
			TapJoyRefresh();
		}else if (nClickedItem == 2097152) {
			UpdateUserSpaceStatus oUpdateUserTransactionStatus = new UpdateUserSpaceStatus(
					2097152, mContext, sEmail, sPassword,
					sDeviceID);
			(new Thread(oUpdateUserTransactionStatus)).start();
			vUpdateCapacity(GSUtilities.lGetaddedCapacity(mContext,
					107374182L, 2097152));
		}else if (nClickedItem == 4194304) {
			UpdateUserSpaceStatus oUpdateUserTransactionStatus = new UpdateUserSpaceStatus(
					4194304, mContext, sEmail, sPassword,
					sDeviceID);
			(new Thread(oUpdateUserTransactionStatus)).start();
			vUpdateCapacity(GSUtilities.lGetaddedCapacity(mContext,
					107374182L, 4194304));
		}
		else if(nClickedItem == 16777216){
			// Install actions are credited only when the package is now present; otherwise the
			// item is set back to 0 so the row can be used again.
			if (GSUtilities.isPackageInstalled(mContext,
					mContext.getString(R.string.CloudGalleryPkgName))) {
				UpdateUserSpaceStatus oUpdateUserTransactionStatus = new UpdateUserSpaceStatus(
						nClickedItem, mContext, sEmail, sPassword, sDeviceID);
				(new Thread(oUpdateUserTransactionStatus)).start();
				vUpdateCapacity(GSUtilities.lGetaddedCapacity(mContext,
						107374182L, 16777216));
			} else {
				hmMoreSpaceItems.put(16777216, 0);
				mContext.mDataStorage.vWriteMoreSpaceItemHash(hmMoreSpaceItems);
			}
		}
		else if(nClickedItem == 33554432){
			UpdateUserSpaceStatus oUpdateUserTransactionStatus = new UpdateUserSpaceStatus(
					nClickedItem, mContext, sEmail, sPassword, sDeviceID);
			(new Thread(oUpdateUserTransactionStatus)).start();
			vUpdateCapacity(GSUtilities.lGetaddedCapacity(mContext,
					107374182L, 33554432));
		}
		else if(nClickedItem == 134217728){
			if (GSUtilities.isPackageInstalled(mContext,
					"com.obrono.glock")) {
				UpdateUserSpaceStatus oUpdateUserTransactionStatus = new UpdateUserSpaceStatus(
						nClickedItem, mContext, sEmail, sPassword, sDeviceID);
				(new Thread(oUpdateUserTransactionStatus)).start();
				vUpdateCapacity(GSUtilities.lGetaddedCapacity(mContext,
						107374182L, 134217728));
			} else {
				hmMoreSpaceItems.put(134217728, 0);
				mContext.mDataStorage.vWriteMoreSpaceItemHash(hmMoreSpaceItems);
			}
		}
		else if(nClickedItem == 268435456){
			UpdateUserSpaceStatus oUpdateUserTransactionStatus = new UpdateUserSpaceStatus(
					nClickedItem, mContext, sEmail, sPassword, sDeviceID);
			(new Thread(oUpdateUserTransactionStatus)).start();
			vUpdateCapacity(GSUtilities.lGetaddedCapacity(mContext,
					107374182L, 268435456));
		}
		else if(nClickedItem == 536870912){
			UpdateUserSpaceStatus oUpdateUserTransactionStatus = new UpdateUserSpaceStatus(
					nClickedItem, mContext, sEmail, sPassword, sDeviceID);
			(new Thread(oUpdateUserTransactionStatus)).start();
			vUpdateCapacity(GSUtilities.lGetaddedCapacity(mContext,
					322122547L, 536870912));
		}
		else if(nClickedItem == 1073741824){
			UpdateUserSpaceStatus oUpdateUserTransactionStatus = new UpdateUserSpaceStatus(
					nClickedItem, mContext, sEmail, sPassword, sDeviceID);
			(new Thread(oUpdateUserTransactionStatus)).start();
			// This item passes 1073741824 as both the amount and the item id.
			vUpdateCapacity(GSUtilities.lGetaddedCapacity(mContext,
					1073741824L, 1073741824));
		}

		// Reached on every path except the early return after an interstitial.
		mContext.mSharedPreferences.setPreferences("pendingItem", 0);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Without a connection nothing is recorded; only an error dialog is shown.
		if (GSUtilities.isInternetConnectionsAvialble(mContext)) {
			// Reloaded from storage so that states written elsewhere are seen; it is written back
			// once after the switch.
			hmMoreSpaceItems = mContext.mDataStorage.sReadMoreSpaceItemHash();
			String ButtonName="";
			String PkgName;
			// Cases are row view ids, which match the keys used in the map and in "pendingItem".
			// Ids 0 and 64 open in-app screens and save no pending item.
			switch (view.getId()) {

			case 0:// Referral
				Intent oIntent = new Intent(mContext, ReferralsActivity.class);
				startActivity(oIntent);
				ButtonName = getString(R.string.INVITE);
				break;
			case 1: // Click me
				// Unboxing here needs key 1 to be present in the map. After saving, handleOnResume
				// is called at once, so this bonus is credited without leaving the app.
				if (hmMoreSpaceItems.get(1) == 0) {
					mContext.mSharedPreferences.setPreferences("pendingItem", 1);
					hmMoreSpaceItems.put(1, 2);
					mContext.mDataStorage.vWriteMoreSpaceItemHash(hmMoreSpaceItems);
					ButtonName = getString(R.string.CLICK);
					handleOnResume();
				}
				break;
			case 16384:
				// Ignores repeated taps while the progress dialog from an earlier tap is still
				// showing.
				if (mProgressMaterial != null && mProgressMaterial.getDialog().isShowing()) {
					break;
				}
				mProgressMaterial = MaterialDialog.getProgressDialog(mContext);
                mProgressMaterial.show();

                // Created on the UI thread so that the Tapjoy callbacks, which run on the worker,
                // can dismiss the dialog and show errors on it.
                final Handler mHandler = new Handler();
				(new Thread(new Runnable() { 
					@Override
					public void run() {
						
						 TapjoyConnect.requestTapjoyConnect(mContext, getString(R.string.tapjoy_app_id), getString(R.string.tapjoy_security_key), new Hashtable<String, String>(),
								 new TapjoyConnectNotifier()
								 {
									 @Override
									 public void connectSuccess()
									 {
										 // Offers open only if the dialog is still showing; the
										 // dismissal is posted to the UI thread.
										 if (mProgressMaterial.getDialog().isShowing()){
											 mHandler.post(new Runnable() {
												 @Override
												 public void run() {
													 mProgressMaterial.dismiss();
												 }
											 });
											 TapjoyConnect.getTapjoyConnectInstance().showOffers();
											 TapjoyConnect.getTapjoyConnectInstance();
									 	}
									 }
									 @Override
									 public void connectFail()
									 {
										 mHandler.post(new Runnable() {
											 @Override
											 public void run() {
												 mProgressMaterial.dismiss();
												 vShowDialog(getString(R.string.error_AppError_Title),
														 String.format(
																 getString(R.string.error_AppError_Msg),
																 "Tapjoy"));
											 }
										 });
									 }
								 });
						
					}
				})).start();

				// Saved at once, before the connection result arrives, so that the next resume
				// calls TapJoyRefresh.
				mContext.mSharedPreferences.setPreferences(
						"pendingItem", 16384);
				ButtonName=getString(R.string.Tapjoy);
				
				break;
			case 2: // App review
				try {
					// "pendingItem" and state 2 are written only if the launch does not throw; the
					// later share, follow and store cases follow the same pattern.
					WebViewUtil.rate(mContext);
					mContext.mSharedPreferences.setPreferences(
							"pendingItem", 2);
					hmMoreSpaceItems.put(2, 2);
				} catch (Exception e) {
					vShowDialog(
							getString(R.string.cannot_connect_title),
							getString(R.string.cannot_connect_title)
									+ getString(R.string.error_TryAgain));
				}
				ButtonName=getString(R.string.RATE);
				break;
			case 4: // Facebook share
				PkgName = "com.facebook.katana";
				try {
					// setPackage limits the share to the Facebook app; if it is missing,
					// startActivity throws and the not-found dialog is shown.
					Intent shareIntent = new Intent(Intent.ACTION_SEND);
					shareIntent.setType("text/plain");
					shareIntent.putExtra(Intent.EXTRA_TEXT,
							getString(R.string.setting_TellFriendsFacebookBody));
					shareIntent.setPackage(PkgName);
					startActivity(shareIntent);
					mContext.mSharedPreferences.setPreferences(
							"pendingItem", 4);
					hmMoreSpaceItems.put(4, 2);
				} catch (Exception e) {
					vShowDialog(getString(R.string.error_AppNotFound_Title),
							String.format(
									getString(R.string.error_AppNotFound_Msg),
									"Facebook"));
				}
				ButtonName=getString(R.string.FACEBOOK);
				break;
			case 8: // Tweet
				PkgName = "com.twitter.android";
				// Twitter actions check the install first, so the not-found dialog appears without
				// a launch attempt.
				if (bCheckifAppInstalled(PkgName)) {
					try {
						Intent shareIntent = new Intent(Intent.ACTION_SEND);
						shareIntent.setType("text/plain");
						shareIntent.putExtra(Intent.EXTRA_TEXT,
								String.format(getString(R.string.setting_TellFriendsMessageBody),
										"http://play.google.com/store/apps/details?id=com.obrono.gcloudbackup"));
						shareIntent.setPackage(PkgName);
						startActivity(shareIntent);
						mContext.mSharedPreferences.setPreferences(
								"pendingItem", 8);
						hmMoreSpaceItems.put(8, 2);
					} catch (Exception e) {
						vShowDialog(getString(R.string.error_AppNotFound_Title),
								String.format(
										getString(R.string.error_AppNotFound_Msg),
										"Twitter"));
					}
				} else {
					vShowDialog(getString(R.string.error_AppNotFound_Title),
							String.format(
									getString(R.string.error_AppNotFound_Msg),
									"Twitter"));
				}
				ButtonName=getString(R.string.TWITTER);
				break;
			case 536870912:
				try {
					WebViewUtil.showZoolzIntelligentReview(mContext);
					mContext.mSharedPreferences.setPreferences(
							"pendingItem", 536870912);
					hmMoreSpaceItems.put(536870912, 2);
				} catch (Exception e) {
					vShowDialog(
							getString(R.string.cannot_connect_title),
							getString(R.string.cannot_connect_title)
									+ getString(R.string.error_TryAgain));
				}
				ButtonName=getString(R.string.ZOOLZ_REVIEW);
				break;

			case 4096: // Google Plus
				PkgName = "com.google.android.apps.plus";
				if (bCheckifAppInstalled(PkgName)) {
					// An ActivityNotFoundException shows the app-error dialog; any other failure
					// shows the not-found dialog.
					try {
						String _url = "https://plus.google.com/100000000000000000001";
						Intent i = new Intent(Intent.ACTION_VIEW);
						i.setData(Uri.parse(_url));
						i.setPackage(PkgName);
						startActivity(i);
						mContext.mSharedPreferences.setPreferences(
								"pendingItem", 4096);
						hmMoreSpaceItems.put(4096, 2);
					} catch (ActivityNotFoundException e) {
						vShowDialog(getString(R.string.error_AppError_Title),
								String.format(
										getString(R.string.error_AppError_Msg),
										"Google+"));
					} catch (Exception e) {
						vShowDialog(getString(R.string.error_AppNotFound_Title),
								String.format(
										getString(R.string.error_AppNotFound_Msg),
										"Google+"));
					}
				} else {
					vShowDialog(getString(R.string.error_AppNotFound_Title),
								String.format(
										getString(R.string.error_AppNotFound_Msg),
										"Google+"));
				}
				ButtonName=getString(R.string.GPlusFollow);
				break;

			case 16: // Facebook like
				try {
					String url_ = "fb://page/100000000000001";
					Intent i_ = new Intent(Intent.ACTION_VIEW);
					i_.setData(Uri.parse(url_));
					startActivity(i_);
					mContext.mSharedPreferences
							.setPreferences(
									"pendingItem", 16);
					hmMoreSpaceItems.put(16, 2);

				} catch (Exception e) {
					vShowDialog(getString(R.string.error_AppNotFound_Title),
							String.format(
									getString(R.string.error_AppNotFound_Msg),
									"Facebook"));
				}
				ButtonName=getString(R.string.FACEBOOKLike);
			break;

			case 32: // Twitter follow
				PkgName = "com.twitter.android";
				if (bCheckifAppInstalled(PkgName)) {
					try {
						String _urltwitter = "twitter://user?user_id=100000000000000003";
						Intent i = new Intent(Intent.ACTION_VIEW);
						i.setData(Uri.parse(_urltwitter));
						startActivity(i);
						mContext.mSharedPreferences.setPreferences(
								"pendingItem", 32);
						hmMoreSpaceItems.put(32, 2);

					} catch (Exception e) {
						vShowDialog(getString(R.string.error_AppNotFound_Title),
								String.format(
										getString(R.string.error_AppNotFound_Msg),
										"Twitter"));
					}
				} else {
					vShowDialog(getString(R.string.error_AppNotFound_Title),
							String.format(
									getString(R.string.error_AppNotFound_Msg),
									"Twitter"));
				}
				ButtonName=getString(R.string.FollowUsOnTwitter);
				break;
			case 2097152: // Instagram
				PkgName = "com.instagram.android";
				if (bCheckifAppInstalled(PkgName)) {
					try {
						String url = "http://instagram.com/_u/ExampleAccount";
						Intent i = new Intent(Intent.ACTION_VIEW);
						i.setData(Uri.parse(url));
						i.setPackage(PkgName);
						startActivity(i);
						mContext.mSharedPreferences.setPreferences(
								"pendingItem", 2097152);
						hmMoreSpaceItems.put(2097152, 2);
						// Here the button name is set only on a successful launch, so a failure is
						// tracked with an empty name.
						ButtonName=getString(R.string.INSTAGRAM);
					} catch (Exception e) {
						vShowDialog(getString(R.string.error_AppNotFound_Title),
								String.format(
										getString(R.string.error_AppNotFound_Msg),
										"Instagram"));
					}
				} else {
					vShowDialog(getString(R.string.error_AppNotFound_Title),
							String.format(
									getString(R.string.error_AppNotFound_Msg),
									"Instagram"));
				}
				break;
			case 1073741824:
				try {
					mContext.startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse("market://details?id="
									+ "uhiveapp.uhive.com.uhive")));
					mContext.mSharedPreferences.setPreferences("pendingItem", 1073741824);
					hmMoreSpaceItems.put(1073741824, 2);
				} catch (Exception e) {
					vShowDialog(getString(R.string.cannot_connect_title),
							getString(R.string.cannot_connect_title)
									+ getString(R.string.error_TryAgain));
				}
				ButtonName=getString(R.string.Uhive_Install);
				break;

			case 64:
				Intent oZoolzIntent = new Intent(mContext, InviteZoolzActivity.class);
				startActivity(oZoolzIntent);
				ButtonName = getString(R.string.Zoolz);
				break;
			case 4194304:
				try {
					String url = "fb://page/100000000000002";
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(url));
					startActivity(i);
					mContext.mSharedPreferences
							.setPreferences(
									"pendingItem", 4194304);
					hmMoreSpaceItems.put(4194304, 2);
				} catch (Exception e) {
					vShowDialog(getString(R.string.error_AppNotFound_Title),
							String.format(
									getString(R.string.error_AppNotFound_Msg),
									"Facebook"));
				}
				ButtonName=getString(R.string.ZOOLZFACEBOOKLike);
				break;
			case 134217728:
				try {
					mContext.startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse("market://details?id="
									+ "com.obrono.glock")));
					mContext.mSharedPreferences.setPreferences("pendingItem", 134217728);
					hmMoreSpaceItems.put(134217728, 2);
				} catch (Exception e) {
					vShowDialog(getString(R.string.cannot_connect_title),
							getString(R.string.cannot_connect_title)
									+ getString(R.string.error_TryAgain));
				}
				ButtonName=getString(R.string.GLOCKINSTALL);
				break;
			case 16777216:
				try {
					mContext.startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse("market://details?id="
									+ mContext
											.getString(R.string.CloudGalleryPkgName))));
					mContext.mSharedPreferences.setPreferences(
							"pendingItem", 16777216);
					hmMoreSpaceItems.put(16777216, 2);
				} catch (Exception e) {
					vShowDialog(getString(R.string.cannot_connect_title),
							getString(R.string.cannot_connect_title)
									+ getString(R.string.error_TryAgain));
				}
				ButtonName=getString(R.string.CLOUDGALLERYINSTALL);
				break;
			case 8192:
				// With a video available the click is only tracked; otherwise WaitUntilVideoReady
				// polls and the handler reports the outcome.
				if (VideoAdAvailable) {
					ButtonName = getString(R.string.AdColony);
				} else {
					WaitUntilVideoReady();
				}
				break;
			case 33554432:
				try {
					mContext.startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse("market://details?id="
									+ mContext
											.getString(R.string.CloudGalleryPkgName))));
					mContext.mSharedPreferences
							.setPreferences(
									"pendingItem", 33554432);
					hmMoreSpaceItems.put(33554432, 2);
				} catch (Exception e) {
					vShowDialog(getString(R.string.cannot_connect_title),
							getString(R.string.cannot_connect_title)
									+ getString(R.string.error_TryAgain));
				}
				ButtonName=getString(R.string.CLOUDGALLERYRATE);
				break;
			case 268435456:
				try {
					mContext.startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse("market://details?id="
									+ "com.obrono.glock")));
					mContext.mSharedPreferences.setPreferences(
							"pendingItem", 268435456);
					hmMoreSpaceItems.put(268435456, 2);
				} catch (Exception e) {
					vShowDialog(getString(R.string.cannot_connect_title),
							getString(R.string.cannot_connect_title)
									+ getString(R.string.error_TryAgain));
				}
				ButtonName=getString(R.string.GLOCKRATE);
				break;
			default:
				break;
			}
			// Saved for every case, including those that changed nothing.
			mContext.mDataStorage.vWriteMoreSpaceItemHash(hmMoreSpaceItems);

			// ButtonName stays empty for cases that do not set it, including default.
			tracker.ButtonPressed(Category, ButtonName);
		}

		else {
			vShowDialog(getString(R.string.error_NetworkErorrDescription),
					getString(R.string.error_NetworkErorrDescription)
							+ getString(R.string.error_TryAgain));
		}
	}

	@Override
	public void initializePlusOneButton(PlusOneButton mPlusOneButton) {
		// A null button is ignored. 111 serves as the button's activity request code and as the
		// one used when its click intent is started.
		if (mPlusOneButton != null) {
			mPlusOneButton
					.initialize(
							"http://play.google.com/store/apps/details?id=com.obrono.gcloudbackup",
							111);
			this.mPlusOneButton = mPlusOneButton;
			this.mPlusOneButton
					.setOnPlusOneClickListener(new PlusOneButton.OnPlusOneClickListener() {
						@Override
						public void onPlusOneClick(Intent intent) {
							if(GSUtilities.isInternetConnectionsAvialble(mContext)) {
								try {
									startActivityForResult(intent,
											111);
									// Item 512 is saved as pending only after
									// startActivityForResult returns; handleOnResume later records
									// state 2 for it.
									mContext.mSharedPreferences
											.setPreferences(
													"pendingItem",
													512);
								} catch (Exception e) {
									ToastUtil.show(mContext, R.string.Toast_GPlusFailed);
								}

								tracker.ButtonPressed(Category, getString(R.string.GPlusLike));
							} else {
								vShowDialog(getString(
														R.string.error_NetworkErorrDescription),
														getString(
																R.string.error_NetworkErorrDescription)
																+ getString(R.string.error_TryAgain));
							}
						}
					});

		}

	}

	// Sends the added amount to this app's own package as "extra_extra", then shows it formatted
	// on the floating label. The broadcast sets no "change_user_capacity", so the receiver, while
	// registered, treats it as true, adds the amount to "Capacity" and runs the animation again
	// through the two-argument overload.
	private void vUpdateCapacity(Long addedValue) {
		try {
				Intent intent = new Intent("update_capacity_action");
				intent.setPackage(mContext.getPackageName());

				intent.putExtra("extra_extra", addedValue);
				mContext.sendBroadcast(intent);

				String addedCapacity = GSUtilities.formatSize(addedValue);
				txtCapacityAnim.setText(addedCapacity);
				startAnimation();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Built on the first call and reused afterwards, so the offsets come from the label positions
	// at that first call.
	private AnimationSet animSet;
	private void startAnimation() {
		txtCapacityAnim.setVisibility(View.VISIBLE);
		if (animSet == null) {
			// Passing true makes all three child animations share the accelerate-decelerate
			// interpolator.
			animSet = new AnimationSet(true);
			animSet.setInterpolator(mContext, android.R.anim.accelerate_decelerate_interpolator);

			float toXValue, toYValue;
			float centerX, centerY;

			// Offsets between the centres of the two labels
            centerX = (txtEarn.getRight() + txtEarn.getLeft()) / 2;
            // Centres use integer division before widening to float, so a left of 100 and a right
            // of 301 give a centerX of 200, not 200.5. Because of Math.abs, X is never negative
            // and Y never positive, so the label moves right and up by the gap between centres.
            // For example, a label centre of 50 against a target of 200 gives a toXValue of 150.
            centerY = (txtEarn.getBottom() + txtEarn.getTop()) / 2;
            toXValue = Math.abs(((txtCapacityAnim.getRight() + txtCapacityAnim.getLeft()) / 2) - centerX);
            toYValue = -Math.abs(((txtCapacityAnim.getBottom() + txtCapacityAnim.getTop()) / 2) - centerY);

			// The label shrinks from 1.5 to 0.35 times its size about its own centre.
			float fromXScale = 1.5f;
			float toXScale = 0.35f;
			float fromYScale = 1.5f;
			float toYScale = 0.35f;
			int fromXPivot = Animation.RELATIVE_TO_SELF;
			int fromYPivot = Animation.RELATIVE_TO_SELF;

			float toXPivot = 0.5f;
			float toYPivot = 0.5f;

			ScaleAnimation scaleAnim;
			scaleAnim = new ScaleAnimation(fromXScale, toXScale, fromYScale,
					toYScale, fromXPivot, toXPivot, fromYPivot, toYPivot);

			// Scale and move run from 500 ms to 750 ms, the same moment the 750 ms fade from 1.0
			// to 0.1 ends.
			scaleAnim.setDuration(250);
			scaleAnim.setStartOffset(500);

			TranslateAnimation translateAnim = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE, toXValue,
					Animation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE, toYValue);
			translateAnim.setDuration(250);
			translateAnim.setStartOffset(500);

			AlphaAnimation alphaAnim = new AlphaAnimation(1.0f, 0.1f);
			alphaAnim.setDuration(750);

			animSet.addAnimation(scaleAnim);
			animSet.addAnimation(translateAnim);
			animSet.addAnimation(alphaAnim);
		}

		// reset lets the shared set play from the beginning on each call.
		animSet.reset();
		txtCapacityAnim.startAnimation(animSet);
		// The label is set to INVISIBLE 200 ms after the start.
		txtCapacityAnim.postDelayed(new Runnable() {
			@Override
			public void run() {
				txtCapacityAnim.setVisibility(View.INVISIBLE);
			}
		}, 200);
	}

	private void vShowDialog(String Title, String Msg) {
		MaterialDialog.showInfoDialog(mContext, Title, Msg);
	}

	// Fills the text and drawable lists handed to EarnMoreAdapter.
	private void setDataAndImages() {
		images = new ArrayList<Drawable>();
		data = new ArrayList<String>();
		Resources res = getResources();

		Drawable imageUhive = res.getDrawable(R.drawable.ic_uhive);
		images.add(imageUhive);
		data.add(getString(R.string.EarnMoreSpace_install_uhive));
		Drawable image1;

		image1 = res.getDrawable(R.drawable.fb_like);
		images.add(image1);
		data.add(getString(R.string.EarnMoreSpace_FacebookLikeButton));

		image1 = res.getDrawable(R.drawable.twitter_follow);
		images.add(image1);
		data.add(getString(R.string.EarnMoreSpace_TwitterFollowButton));

		Drawable image = res.getDrawable(R.drawable.tap_free);
		images.add(image);
		data.add(getString(R.string.EarnMoreSpace_ClickMeButton));

		image = res.getDrawable(R.drawable.review);
		images.add(image);
		data.add(getString(R.string.EarnMoreSpace_RateButton));

		image = res.getDrawable(R.drawable.invite_friends);
		images.add(image);
		data.add(getString(R.string.EarnMoreSpace_InviteButton));

		image = res.getDrawable(R.drawable.tapjoy);
		images.add(image);
		data.add(getString(R.string.EarnMoreSpace_TapjoyButton));

		image = getResources().getDrawable(R.drawable.ic_bigmind);
		images.add(image);
		data.add(getString(R.string.EarnMoreSpace_Zoolz_Review));

		image = getResources().getDrawable(R.drawable.cloud_gallery);
		images.add(image);
		// The text chosen depends on whether the package is installed when this runs, which
		// happens once per onActivityCreated.
		if (GSUtilities.isPackageInstalled(mContext,
				mContext.getString(R.string.CloudGalleryPkgName))) {
			data.add(getResources().getString(R.string.EarnMoreSpace_CloudGalleryRate));
		} else {
			data.add(getResources().getString(R.string.EarnMoreSpace_CloudGalleryInstall));
		}

		image = res.getDrawable(R.drawable.facebook);
		images.add(image);
		data.add(getString(R.string.EarnMoreSpace_FacebookButton));

		image = res.getDrawable(R.drawable.invite_gplusfollow);
		images.add(image);
		data.add(getString(R.string.EarnMoreSpace_GPlusFollow));

		image = res.getDrawable(R.drawable.review);
		images.add(image);
		data.add(getString(R.string.EarnMoreSpace_GPlusButton));

		image = res.getDrawable(R.drawable.twitter);
		images.add(image);
		data.add(getString(R.string.EarnMoreSpace_TwitterButton));

		// This last drawable has no text entry, so images holds 14 entries and data holds 13.
		image = res.getDrawable(R.drawable.done_check);
		images.add(image);

	}

	// Runs on its own thread and keeps only the item index and a UserManager built from the
	// context. It calls UpdateBonusSpace with the index, and a CustomExceptions is printed and
	// dropped. The caller updates capacity locally right after starting the thread, without
	// waiting for this result.
	private class UpdateUserSpaceStatus implements Runnable {
		int CategoryIndex;
		UserManager oUserManager;

		public UpdateUserSpaceStatus(int categoryIndex, Context mContext,
				String emailAddress, String password, String deviceID) {
			this.CategoryIndex = categoryIndex;
			oUserManager = new UserManager(mContext);
		}

		@Override
		public void run() {
			try {
				oUserManager.UpdateBonusSpace(CategoryIndex);
			} catch (CustomExceptions e) {
				e.printStackTrace();
			}
		}
	}

	// The Google API connection callbacks do nothing here.
	@Override
	public void onConnectionFailed(ConnectionResult result) {
	}

	@Override
	public void onConnected(Bundle connectionHint) {
	}

	public void onDisconnected() {
	}

	// getApplicationInfo throws NameNotFoundException when the package is absent, and that is
	// returned as false.
	private Boolean bCheckifAppInstalled(String PackageName) {
		try {
			this.mContext.getPackageManager().getApplicationInfo(PackageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		} 
	}

	// Shows a wait dialog and polls VideoAdAvailable every 100 ms on a background thread. It stops
	// once the flag is true or after 50 checks, about 5 seconds, then posts the flag to hUiHandler
	// as what 3. Counter and Wait belong to the new Runnable, so each call starts from zero; an
	// interrupted sleep is printed and the loop goes on.
	private void WaitUntilVideoReady(){
		vShowProgressDialog(getString(R.string.dataSelection_RestartServiceWait), true);
		(new Thread(new Runnable() {
			int Counter =0;
			Boolean Wait =true;
			@Override
			public void run() {
				while(Wait){
					try {
						Thread.sleep(100);
						Counter++;
						if(VideoAdAvailable || Counter>=50){
							Wait = false;
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
				}
				Message msg = new Message();
				msg.what = 3;
				msg.obj = VideoAdAvailable;
				hUiHandler.sendMessage(msg);
				
			}
		})).start();		
	}

	// Bound to the looper of the thread that builds the fragment, and the two codes are checked
	// independently. Code 0 refreshes the offer-wall data in the adapter. Code 3 closes the wait
	// dialog, then either tracks the video click or explains that no video is available.
	private Handler hUiHandler  = new Handler() {
	    @Override
	    public void handleMessage(Message msg) {
	    if(msg.what == 0){ //Update Tapjoy data
	    	oEarnMoreAdapter.UpdateTapjoyData();
	    	oEarnMoreAdapter.notifyDataSetChanged();
		}
	    if(msg.what==3){ //AdColony
	    	vRemoveProgressDialog();
	    	if((Boolean) msg.obj){
				String ButtonName = getString(R.string.AdColony);
				tracker.ButtonPressed(Category, ButtonName);
	    	}else{
	    		vShowDialog(getString(R.string.VedioAdNotAvailable_title), 
	    		getString(R.string.VedioAdNotAvailable_msg));
	    	}
		}
	   }
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The static map is dropped here; the methods above reload it from storage before they use
		// it.
		hmMoreSpaceItems = null;
	}

	@Override
	public void onConnectionSuspended(int cause) {

	}

	@Override
	public void onStop() {
		// Pairs with the registration in onResume; unregistering a receiver that was never
		// registered throws IllegalArgumentException, which is swallowed.
		super.onStop();
		try {
			mContext.unregisterReceiver(updateCapacityReceiver);
		} catch (Exception e) {

		}
	}

	// Asks TapJoyManager to settle points. On status 0 with a positive amount, it broadcasts the
	// addition for item 16384. Every callback, whatever its status, then asks hUiHandler to
	// refresh the adapter, and exceptions while starting are swallowed.
	private void TapJoyRefresh(){
		try {
			TapJoyManager oJoyManager = new TapJoyManager(mContext);
			oJoyManager.ManageTapjoyPoints(new TapJoyManager.OnFinishedListener() {
				@Override
				public void onFinished(int Status, long Capacity) {
					switch (Status){
						case 0:
							if(Capacity > 0){
								vUpdateCapacity(GSUtilities.lGetaddedCapacity(mContext, Capacity, 16384));
							}
							break;
					}
					hUiHandler.sendEmptyMessage(0);
				}
			});
		} catch (Exception e) {

		}
	}

	@Override
	public void updateView(Bundle extra) {
		// Clears the interstitial flag and restarts tracking when the host asks the fragment to
		// refresh.
		ShowInterAds=false;
		startTrack(getResources().getString(R.string.Analytics_EarnMoreSpace));
	}
	
	// Returns true only for a non-zero pending item while the flag is set, so item 0 never
	// triggers an ad.
	private boolean ShowInterstitialAds(int ClickedItem){
		if(ClickedItem != 0 && this.ShowInterAds){
			return true;
		}else{
			return false;
		}
	}

	// Unlimited users are skipped entirely. When change_capacity is true, "Capacity" is read as a
	// decimal string (missing reads as "0") and the sum is stored, so "5000" plus 200 becomes
	// "5200". Only a positive amount is shown on the label and animated.
	private void vUpdateCapacity(Long addedValue, boolean change_capacity){
		boolean bIsUnlimited = mContext.mUtility.IsUnlimitedUser();
		if (!bIsUnlimited) {

		    	if (change_capacity) {
		    		Long CurrentCapacity = Long.parseLong(
		    				this.mContext.mSharedPreferences.getPreferences("Capacity",
		    						"0"));
		    		Long NewCapacity = CurrentCapacity + addedValue;
		    		this.mContext.mSharedPreferences.setPreferences("Capacity", NewCapacity.toString());
		    	}

			if (addedValue > 0) {
				String addedCapacity = GSUtilities.formatSize(addedValue);
				txtCapacityAnim.setText(addedCapacity);
				startAnimation();
			}
		}
	}

	// A missing "extra_extra" yields 0, which leaves Capacity unchanged and shows no animation; a
	// missing "change_user_capacity" counts as true.
	private BroadcastReceiver updateCapacityReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			long addedValue = intent.getLongExtra("extra_extra", 0);
			boolean change_capacity = intent.getBooleanExtra(
					"change_user_capacity", true);
			vUpdateCapacity(addedValue, change_capacity);
		}
	};

	// Built like UpdateUserSpaceStatus but calls UpdateVideosBonus; it is used only for item 8192.
	private class UpdateVedioBonusSpace implements Runnable{
		int CategoryIndex;
		UserManager oUserManager;

		public UpdateVedioBonusSpace(int categoryIndex, Context mContext,
				String emailAddress, String password, String deviceID) {
			this.CategoryIndex = categoryIndex;
			oUserManager = new UserManager(mContext);
		}

		@Override
		public void run() {
			try {
				oUserManager.UpdateVideosBonus(CategoryIndex);
			} catch (CustomExceptions e) {
				e.printStackTrace();
			}
		}
	
	}
}
