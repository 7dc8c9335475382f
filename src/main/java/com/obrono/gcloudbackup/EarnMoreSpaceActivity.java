/*
 * Shows a list of ways to earn or buy extra storage: social actions, a rewarded video, other
 * screens and in-app purchases. Most actions leave the app, so a click only stores a bonus code in
 * the "pendingItem" preference and marks the item in MoreSpaceItems. handleOnResume later reads
 * that code, adds capacity locally, starts a background server update and resets the code to 0.
 * Capacity is a numeric string preference in which 0 means unlimited, and vUpdateCapacity with the
 * animation handler shows each gain. Purchases run through vBuyCapacity and hSignInHandler, which
 * also finishes the wait for a video ad.
 */
package com.obrono.gcloudbackup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.gallavio.storage.CustomExceptions;
import com.obrono.Adapter.EarnMoreAdapter;
import com.obrono.Entity.CustomDialog;
import com.obrono.Managers.UserManager;
import com.obrono.Subscribition.BillingService;
import com.obrono.Subscribition.Genie9PurchaseObserver;
import com.obrono.Subscribition.PurchaseCheck;
import com.obrono.Subscribition.ResponseHandler;
import com.obrono.Utility.DataStorage;
import com.obrono.Utility.G9Constant;
import com.obrono.Utility.G9Log;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.G9Utility;
import com.obrono.Utility.GSUtilities;
import com.obrono.Utility.gaTracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.plus.PlusClient;
import com.google.android.gms.plus.PlusOneButton;
import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyAd;
import com.jirbo.adcolony.AdColonyAdAvailabilityListener;
import com.jirbo.adcolony.AdColonyAdListener;
import com.jirbo.adcolony.AdColonyV4VCAd;
import com.jirbo.adcolony.AdColonyV4VCListener;
import com.jirbo.adcolony.AdColonyV4VCReward;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * activity where user can earn more space for get free GB!
 * @category Earn Free Space
 */
@SuppressLint({ "HandlerLeak", "NewApi" })
public class EarnMoreSpaceActivity extends BaseActivity implements 
	AdapterView.OnItemClickListener,
	GooglePlayServicesClient.ConnectionCallbacks,
	GooglePlayServicesClient.OnConnectionFailedListener,
	AdColonyAdListener, AdColonyV4VCListener, AdColonyAdAvailabilityListener, EarnMoreAdapter.CustomHandler{

	private static final String TAG = "EarnMoreSpaceActivity";
	// Dialog ids for showCustomDialog; every call in this class passes the subscriptions id 3.
	private static final int DIALOG_CANNOT_CONNECT_ID = 1;
	private static final int DIALOG_BILLING_NOT_SUPPORTED_ID = 2;
	private static final int DIALOG_SUBSCRIPTIONS_NOT_SUPPORTED_ID = 3;
	// Store link that initializePlusOneButton binds to the +1 button.
	private static final String URL = "http://play.google.com/store/apps/details?id=com.obrono.gcloudbackup";
	// Claim state per bonus code, using the same codes that are stored in pendingItem. The code
	// writes 2 once an item is claimed, and the Tap Free case treats 0 as unclaimed. It is
	// reloaded from DataStorage on resume and on each click, and written back after changes.
	public static HashMap<Integer, Integer> MoreSpaceItems;
	
	// txtCapacity shows the current total; txtCapacityAnim briefly shows the amount just added
	// during the shrinking-text animation.
	private TextView txtCapacity,txtCapacityAnim, txtSocial1, txtSocial2;
	private Activity mContext;
	private ListView purchaseList;
	private ArrayList<String> data;
	private gaTracker tracker;	
	private String Category = "";
	private G9Log oG9Log;

	private ArrayList<Drawable> images;
	// Account credentials and device id read once in onCreate and handed to every background bonus
	// update.
	private String sEmailAddress, sPassword, sDeviceID;

	// Connected in onStart and disconnected in onStop; it is also passed to the +1 button when
	// that button is initialized.
	private PlusClient mPlusClient;
	private PlusOneButton mPlusOneButton;	
	private DataStorage oDataStorage;
	private EarnMoreAdapter oEarnMoreAdapter;
	private G9Utility oUtility;
	private G9SharedPreferences oG9SharedPreferences;
	UserManager oUserManager;
	// Replaced on each purchase attempt in vBuyCapacity and unbound in onDestroy; hSignInHandler
	// sends the purchase request through it.
	private BillingService mBillingService;
	private Genie9PurchaseObserver mGenie9PurchaseObserver;
	// Used by the background thread in vBuyCapacity to refresh the subscription-support flag
	// before buying.
	private PurchaseCheck Check;
	// Set by the AdColony availability callback; read by the video row click and polled by
	// WaitUntilVedioReady.
	private Boolean VedioAdAvailable=false;

	/**
	 * Override method of activity life cycle
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.earnspace_activity);
		mContext=this;
		oUtility=new G9Utility(mContext);
		oDataStorage=new DataStorage(this);
		oG9SharedPreferences = new G9SharedPreferences(mContext);	
		oG9Log=new G9Log();
		oG9Log.PrepareLogSession(EarnMoreSpaceActivity.class);
		// Phones are locked to portrait; tablets keep whatever orientation the device uses.
		if(!oUtility.bIsTablet()){
			setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} 
		
		// No scopes are requested; the client serves the +1 button and is connected in onStart.
		mPlusClient=new PlusClient.Builder(mContext, this, this).clearScopes().build();		

		txtCapacity=(TextView)findViewById(R.id.txtCapacity);		
		txtCapacityAnim=(TextView)findViewById(R.id.txtCapacityAnim);		
		txtSocial1=(TextView)findViewById(R.id.txtSocial1);
		txtSocial2=(TextView)findViewById(R.id.txtSocial2);
		purchaseList=(ListView)findViewById(R.id.purchaseList);

		// The capacity preference defaults to "0", and a value of 0 is shown as Unlimited instead
		// of a formatted size.
		Long lUserCapacity=Long.parseLong(oG9SharedPreferences.GetStringPreferences(G9Constant.USER_CAPACITY, "0"));
		String capacity=GSUtilities.sFormatSize(lUserCapacity);
		if(lUserCapacity==0)capacity="Unlimited";

		txtCapacity.setText(capacity);		
		txtCapacityAnim.setVisibility(View.GONE);			
		// Must run before the adapter is built, because it fills the data and images lists that
		// the adapter receives.
		setDataAndImages();
		
		MoreSpaceItems=oDataStorage.sReadMoreSpaceItemHash();
		// Built once here; handleOnResume re-attaches this same adapter on every resume so the
		// rows redraw.
		oEarnMoreAdapter=new EarnMoreAdapter(this,this,data,images,oG9SharedPreferences.GetIntPreferences("pendingItem", 0));
		purchaseList.setAdapter(oEarnMoreAdapter);

		purchaseList.setOnItemClickListener(this);
		sEmailAddress=oG9SharedPreferences.GetStringPreferences(G9Constant.USER_NAME,"");
		sPassword=oG9SharedPreferences.GetStringPreferences(G9Constant.PASSWORD,"");
		sDeviceID=oG9SharedPreferences.GetStringPreferences(G9Constant.DEVICE_ID,"");

		tracker=new gaTracker(mContext);
		Category=getString(R.string.EarnMoreSpace);
		
		//AdColony
		String App_ID = getString(R.string.app_ids);
		String Zone_ID = getString(R.string.zone_ids);
		// Configures AdColony with the app and zone ids from resources before the video row can
		// request an ad. The two listeners added next route availability and V4VC events back to
		// this activity.
		AdColony.configure(this, "version=" + G9Constant.BUILD_NUMBER + ",store:google", App_ID,Zone_ID);		
		AdColony.addV4VCListener(this);
		AdColony.addAdAvailabilityListener(this);
	}
	
	/**
	 * Override method of activity life cycle
	 */
	@Override
	public void onResume(){
		super.onResume();		
		// Credits any bonus recorded before the user left this screen, then resumes AdColony.
		handleOnResume();
		AdColony.resume(this);
	}	
	
	/**
	 * Override method of activity life cycle
	 */
	@Override
	protected void onPause() {		
		super.onPause();
		// Pauses AdColony to match the resume call in onResume.
		AdColony.pause();
	}
	
	/**
	 * handle the pending bonus item when user comes back to the activity
	 */
	private void handleOnResume(){
		// Bonus code written by onItemClick, the +1 listener or the ad callback just before
		// leaving the screen; 0 means nothing is pending.
		int ClickedItem=oG9SharedPreferences.GetIntPreferences("pendingItem", 0);
		MoreSpaceItems=oDataStorage.sReadMoreSpaceItemHash();
		
		// Re-attaching the existing adapter redraws the list against the map that was just
		// reloaded.
		purchaseList.setAdapter(oEarnMoreAdapter);
		// Code 2 comes from Rate Us. The server update runs on a background thread while the bonus
		// is added locally right away, without waiting for the server.
		if(ClickedItem==2){
			UpdateUserSpaceStatus oUpdateUserTransactionStatus = new UpdateUserSpaceStatus(ClickedItem, this,sEmailAddress,sPassword,sDeviceID);
			Thread thread = new Thread(oUpdateUserTransactionStatus);thread.start();

			// lGetaddedCapacity receives the base amount and the bonus code, and its result is the
			// amount passed to vUpdateCapacity.
			vUpdateCapacity(GSUtilities.lGetaddedCapacity(mContext, 322122547L, 2));
		}		
		// Code 512 comes from the +1 button, whose listener does not mark the map itself. The item
		// is therefore marked claimed and saved here before crediting.
		if(ClickedItem==512){
			MoreSpaceItems.put(512, 2);
			oDataStorage.vWriteMoreSpaceItemHash(MoreSpaceItems);
			UpdateUserSpaceStatus oUpdateUserTransactionStatus = new UpdateUserSpaceStatus(ClickedItem, this,sEmailAddress,sPassword,sDeviceID);
			Thread thread = new Thread(oUpdateUserTransactionStatus);thread.start();

			vUpdateCapacity(GSUtilities.lGetaddedCapacity(mContext,  214748364L, 512));
		}		
		// Codes 4, 16, 8 and 32 come from click cases 3, 4, 5 and 6 (the share and follow
		// actions). Each one reports its code to the server on a worker thread and adds a bonus
		// locally.
		if(ClickedItem==4){
			UpdateUserSpaceStatus oUpdateUserTransactionStatus = new UpdateUserSpaceStatus(ClickedItem, this,sEmailAddress,sPassword,sDeviceID);
			Thread thread = new Thread(oUpdateUserTransactionStatus);thread.start();

			vUpdateCapacity(GSUtilities.lGetaddedCapacity(mContext, 214748364L, 4));
		}
		if(ClickedItem==16){
			UpdateUserSpaceStatus oUpdateUserTransactionStatus = new UpdateUserSpaceStatus(ClickedItem, this,sEmailAddress,sPassword,sDeviceID);
			Thread thread = new Thread(oUpdateUserTransactionStatus);thread.start();

			vUpdateCapacity(GSUtilities.lGetaddedCapacity(mContext, 214748364L, 4));
		}
		if(ClickedItem==8){
			UpdateUserSpaceStatus oUpdateUserTransactionStatus = new UpdateUserSpaceStatus(ClickedItem, this,sEmailAddress,sPassword,sDeviceID);
			Thread thread = new Thread(oUpdateUserTransactionStatus);thread.start();

			vUpdateCapacity(GSUtilities.lGetaddedCapacity(mContext,  214748364L, 8));
		}
		if(ClickedItem==32){
			UpdateUserSpaceStatus oUpdateUserTransactionStatus = new UpdateUserSpaceStatus(ClickedItem, this,sEmailAddress,sPassword,sDeviceID);
			Thread thread = new Thread(oUpdateUserTransactionStatus);thread.start();

			vUpdateCapacity(GSUtilities.lGetaddedCapacity(mContext,  214748364L, 32));
		}		
		// Code 128 (buy 1 GB) is credited only while the ExtraPurchased flag is true. A queued
		// vInsertExtraBonusPlanTransaction request in the pending-requests store selects between
		// adding 1073741824 and adding 0. Adding 0 rewrites the same capacity and plays no
		// animation.
		if(ClickedItem==128 && oG9SharedPreferences.GetBooleanPreferences("ExtraPurchased", false)){
			if(oDataStorage.sReadPendingRequestsHash().containsKey("vInsertExtraBonusPlanTransaction")){
				vUpdateCapacity(1073741824L);
			}else{
				vUpdateCapacity(0L);
			}

			// Clearing the flag keeps a later resume from crediting the same purchase a second
			// time.
			oG9SharedPreferences.SetBooleanPreferences("ExtraPurchased", false);
		}		
		//4 GB Extra purchase
		if(ClickedItem==256 && oG9SharedPreferences.GetBooleanPreferences("OncePurchased", false)){
			vUpdateCapacity(GSUtilities.lGetaddedCapacity(mContext,  4294967296L, 256));
			oG9SharedPreferences.SetBooleanPreferences("OncePurchased", false);
		}
		
		// Code 4096 is the Google+ follow recorded by click case 13.
		if(ClickedItem==4096){
			UpdateUserSpaceStatus oUpdateUserTransactionStatus = new UpdateUserSpaceStatus(ClickedItem, this,sEmailAddress,sPassword,sDeviceID);
			Thread thread = new Thread(oUpdateUserTransactionStatus);thread.start();

			vUpdateCapacity(GSUtilities.lGetaddedCapacity(mContext,214748364L,4096));
		}
		
		//completed Video
		if(ClickedItem==8192){			
			MoreSpaceItems.put(8192, 2);
			oDataStorage.vWriteMoreSpaceItemHash(MoreSpaceItems);
			
			UpdateVedioBonusSpace oUpdateVedioBonusSpace = new UpdateVedioBonusSpace(ClickedItem, this,sEmailAddress,sPassword,sDeviceID);
			Thread thread = new Thread(oUpdateVedioBonusSpace);thread.start();

			vUpdateCapacity(GSUtilities.lGetaddedCapacity(mContext,
					oG9SharedPreferences.GetLongPreferences(G9Constant.ADVEDIOCAPACITY, 107374182L), 8192));
		}
		
		// Reset only after all checks, so each pending bonus is credited on a single resume.
		oG9SharedPreferences.SetIntPreferences("pendingItem", 0);
		//refresh free space
		if(oUtility.IsMaxFreeSpace())
		{
			// Once the free-space maximum is reached, the total is hidden and both social captions
			// show the fixed 10 GB limit.
			txtCapacity.setVisibility(View.GONE);
			
			txtSocial2.setText(String.format(getString(R.string.EarnMoreSpace_MaximumCapacity),"10 GB"));
			txtSocial1.setText(String.format(getString(R.string.EarnMoreSpace_MaximumCapacity),"10 GB"));
		}
		else
		{			
			// Otherwise the total is refreshed from the preference, which vUpdateCapacity may have
			// just changed above.
			Long lUserCapacity=Long.parseLong(oG9SharedPreferences.GetStringPreferences(G9Constant.USER_CAPACITY, "0"));
			String capacity=GSUtilities.sFormatSize(lUserCapacity);
			if(lUserCapacity==0)capacity="Unlimited";

			txtCapacity.setText(capacity);		
		}		
	}
		
	/**
	 * Override method for detecting item's click
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// Every action needs a connection; without one, only an error dialog is shown and nothing
		// is recorded or tracked.
		if(GSUtilities.bAnyConnectioAvialble(mContext) ){
			ImageView img =(ImageView)view.findViewById(R.id.imageView1);
			TextView txt=(TextView)view.findViewById(R.id.textView1);
			// Reloaded so that claim states include anything saved on resume or by an earlier
			// click.
			MoreSpaceItems=oDataStorage.sReadMoreSpaceItemHash();
			String btnName="";

			// Dispatches on the clicked row's view id rather than its position. btnName collects
			// the label that is sent to analytics after the switch.
			switch (view.getId()) {
			//TAP Free
			case 0:
				// Tap Free is credited immediately because it opens nothing. It adds the bonus,
				// marks code 1 claimed, reports it, then dims the row and makes it non-clickable.
				if(MoreSpaceItems.get(1)==0)
				{
					vUpdateCapacity(GSUtilities.lGetaddedCapacity(mContext,  107374182L, 1));
					MoreSpaceItems.put(1, 2);

					UpdateUserSpaceStatus oUpdateUserTransactionStatus = new UpdateUserSpaceStatus(1, this,sEmailAddress,sPassword,sDeviceID);
					new Thread(oUpdateUserTransactionStatus).start();

					img.setImageDrawable(getResources().getDrawable(R.drawable.done_check));
					txt.setTextColor(getResources().getColor(R.color.textview_dimmed));					
					view.setBackgroundColor(getResources().getColor(R.color.Items_background_Dimmed));
					view.setFocusable(true);
					view.setClickable(false);
					
					btnName=getString(R.string.CLICK);
				}
				break;
			//Rate Us
			case 1:
				// For external actions, the code is stored in pendingItem and marked claimed only
				// after the launch call returns. A failed launch therefore shows a dialog and
				// records nothing.
				try {
					oUtility.RateUs(mContext);
					oG9SharedPreferences.SetIntPreferences("pendingItem", 2);
					MoreSpaceItems.put(2,2);
				} catch (Exception e) {
					vShowDialog(getString(R.string.cannot_connect_title), 
							getString(R.string.cannot_connect_title) + getString(R.string.error_TryAgain));
				}
				btnName=getString(R.string.RATE);
				break;


			//Invite Friends
			case 2:
				// Invite Friends opens another screen and records no pending code here.
				Intent oIntent = new Intent(mContext, ReferralsActivity.class);
				startActivity(oIntent);	
				btnName=getString(R.string.INVITE);
			break;

			//Facebook Tell Friends
			case 3:
				// The share intent is tied to the Facebook app package. If that app is missing,
				// startActivity throws and the not-found dialog is shown.
				String PkgName = "com.facebook.katana";
				try {
					Intent shareIntent = new Intent(Intent.ACTION_SEND);
					shareIntent.setType("text/plain");
					shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.setting_TellFriendsFacebookBody));
					shareIntent.setPackage(PkgName);					
					startActivity(shareIntent);
					oG9SharedPreferences.SetIntPreferences("pendingItem", 4);
					MoreSpaceItems.put(4, 2);
				} catch (Exception e) {
					vShowDialog(getString(R.string.error_AppNotFound_Title), 
							String.format(getString(R.string.error_AppNotFound_Msg),"Facebook"));
				}	
				btnName=getString(R.string.FACEBOOK);
				break;

			//Facebook Like Us
			case 4:
				try {
					// Opens the page through the app's fb scheme; code 16 is stored only if the
					// launch succeeds.
					String url = "fb://page/100000000000001";
					Intent  i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(url));                               
					startActivity(i);            
					oG9SharedPreferences.SetIntPreferences("pendingItem", 16);       
					MoreSpaceItems.put(16, 2);
				} catch (Exception e) {
					vShowDialog(getString(R.string.error_AppNotFound_Title), 
							String.format(getString(R.string.error_AppNotFound_Msg),"Facebook"));
				}
				btnName=getString(R.string.FACEBOOKLike);
				break;
			
			//Twitter Tell Friends
			case 5:
				PkgName = "com.twitter.android";
				// The installed-app check comes first, so a missing Twitter app shows the
				// not-found dialog without any launch attempt.
				if(bCheckifAppInstalled(PkgName)){
					try {
						Intent shareIntent = new Intent(Intent.ACTION_SEND);
						shareIntent.setType("text/plain");
						shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.setting_TellFriendsMessageBody));
						shareIntent.setPackage(PkgName);
						startActivity(shareIntent);
						oG9SharedPreferences.SetIntPreferences("pendingItem", 8);		
						MoreSpaceItems.put(8, 2);
					} catch (Exception e) {
						vShowDialog(getString(R.string.error_AppNotFound_Title), 
								String.format(getString(R.string.error_AppNotFound_Msg),"Twitter"));
					}
				}
				else
				{
					vShowDialog(getString(R.string.error_AppNotFound_Title), 
							String.format(getString(R.string.error_AppNotFound_Msg),"Twitter"));
				}
				btnName=getString(R.string.TWITTER);
				break;

			//Follow us on twitter
			case 6:
				PkgName = "com.twitter.android";
				if(bCheckifAppInstalled(PkgName)){
					try {
						String url = "twitter://user?user_id=100000001";
						Intent  i = new Intent(Intent.ACTION_VIEW);
						i.setData(Uri.parse(url));                               
						startActivity(i);            
						// Follow action: code 32 is stored only after the profile opened.
						oG9SharedPreferences.SetIntPreferences("pendingItem", 32);            
						MoreSpaceItems.put(32, 2);
					} catch (Exception e) {
						vShowDialog(getString(R.string.error_AppNotFound_Title), 
								String.format(getString(R.string.error_AppNotFound_Msg),"Twitter"));
					}				
				}
				else
				{
					vShowDialog(getString(R.string.error_AppNotFound_Title), 
							String.format(getString(R.string.error_AppNotFound_Msg),"Twitter"));
				}
				btnName=getString(R.string.FollowUsOnTwitter);
				break;

			//Zoolz
			case 7:
				// Opens InviteZoolzActivity; no bonus code is recorded for this item.
				Intent oZoolzIntent = new Intent(mContext, InviteZoolzActivity.class);
				startActivity(oZoolzIntent);
				btnName=getString(R.string.Zoolz);
				break;



			//Google+ Follow
			case 13:
				PkgName = "com.google.android.apps.plus";
				if(bCheckifAppInstalled(PkgName)){
					// A launch failure (ActivityNotFoundException) shows the app-error dialog,
					// while any other exception shows the not-found dialog. Code 4096 is stored
					// only on success.
					try{
						String url = "https://plus.google.com/100000000000000000001";
						Intent  i = new Intent(Intent.ACTION_VIEW);
						i.setData(Uri.parse(url));
						i.setPackage("com.google.android.apps.plus") ;
						startActivity(i);		
						oG9SharedPreferences.SetIntPreferences("pendingItem", 4096);
						MoreSpaceItems.put(4096, 2);
					}catch (android.content.ActivityNotFoundException anfe) {
						vShowDialog(getString(R.string.error_AppError_Title), 
								String.format(getString(R.string.error_AppError_Msg),"Google+"));					
					}catch(Exception e){
						vShowDialog(getString(R.string.error_AppNotFound_Title), 
								String.format(getString(R.string.error_AppNotFound_Msg),"Google+"));
					}
				}
				else
				{
					vShowDialog(getString(R.string.error_AppNotFound_Title), 
							String.format(getString(R.string.error_AppNotFound_Msg),"Google+"));
				}
				btnName=getString(R.string.GPlusFollow);
				break;
				
			//Watch AdColony Video
			case 14:
				// If AdColony already reported availability, the rewarded video plays now.
				// Otherwise WaitUntilVedioReady waits a few seconds; its analytics label is sent
				// from hSignInHandler, so btnName stays empty on this branch.
				if(VedioAdAvailable){
					new AdColonyV4VCAd( getString(R.string.zone_ids) ).withListener(this).show();
					btnName=getString(R.string.AdColony);
				}
				else
				{
					WaitUntilVedioReady();
				}
				break;


			//Buy 1 GB
			case 8:				
				// The code is stored before the purchase starts; handleOnResume credits it only
				// when the matching purchase flag is also true.
				oG9SharedPreferences.SetIntPreferences("pendingItem", 128);
				vBuyCapacity(1);
				btnName=getString(R.string.Buy1GB);
				break;

				//Buy 4 GB
			case 9:				
				oG9SharedPreferences.SetIntPreferences("pendingItem", 256);
				vBuyCapacity(4);
				btnName=getString(R.string.Buy4GB);
				break;

			default:
				break;
			}
			// Claim changes from any branch are persisted, including when no case matched.
			oDataStorage.vWriteMoreSpaceItemHash(MoreSpaceItems);
			tracker.ButtonPressed(Category, btnName);
		}
		else
		{
			vShowDialog(getString(R.string.error_NetworkErorrDescription),getString(R.string.error_NetworkErorrDescription)+getString(R.string.error_TryAgain));
		}

	}
	
	/**
	 * initialize G+1 button
	 * @param mPlusOneButton
	 */
	public void initializePlusOneButton(PlusOneButton mPlusOneButton) {
		// Binds the button to the client, the store link and request code 111; a null button is
		// ignored.
		if (mPlusOneButton != null) {
			mPlusOneButton.initialize(mPlusClient, URL, 111);	
			this.mPlusOneButton=mPlusOneButton;
			this.mPlusOneButton.setOnPlusOneClickListener(new PlusOneButton.OnPlusOneClickListener() {
				@Override
				public void onPlusOneClick(Intent intent) {
					if( GSUtilities.bAnyConnectioAvialble(mContext) ) {
						// Reconnects the client if it is not connected at click time.
						if (!mPlusClient.isConnected()) {
							mPlusClient.connect();
						}
						try{
							startActivityForResult(intent, 111);
							// Code 512 is stored only after the +1 activity launched;
							// handleOnResume then marks the item and credits it.
							oG9SharedPreferences.SetIntPreferences("pendingItem", 512);
						}catch (ActivityNotFoundException e) {
							oG9Log.Log("onPlusOneClick :: Exception = "+e.toString()+",, Connection = "+ mPlusClient.isConnected());
							Toast.makeText(mContext,getString(R.string.Toast_GPlusFailed), Toast.LENGTH_LONG).show();
						}catch(Exception e){
							oG9Log.Log("onPlusOneClick :: Exception = "+e.toString()+",, Connection = "+ mPlusClient.isConnected());
							Toast.makeText(mContext,getString(R.string.Toast_GPlusFailed), Toast.LENGTH_LONG).show();
						}
						tracker.ButtonPressed(Category, getString(R.string.GPlusLike));
					}
					else
					{
						vShowDialog(getString(R.string.error_NetworkErorrDescription),getString(R.string.error_NetworkErorrDescription)+getString(R.string.error_TryAgain));
					}
				}
			});
		}
	}

	/**
	 * update new capacity
	 * @param addedValue = new Capacity 
	 */
	private void vUpdateCapacity(Long addedValue) {
		// Adds addedValue to the stored capacity string and animates the gain; an unlimited
		// account (stored 0) is left unchanged. Example: stored 5000 with addedValue 300 saves
		// 5300 and shows the formatted 300 in txtCapacityAnim. An addedValue of 0 saves the same
		// value and shows no animation.
		Long CurrentCapacity =Long.parseLong(oG9SharedPreferences.GetStringPreferences(G9Constant.USER_CAPACITY, "0"));		
		if(CurrentCapacity!=0){
			Long NewCapacity = CurrentCapacity + addedValue;

			oG9SharedPreferences.SetStringPreferences(G9Constant.USER_CAPACITY, String.valueOf(NewCapacity));
			if(addedValue>0){
				String addedCapacity=GSUtilities.sFormatSize(addedValue);
				txtCapacityAnim.setVisibility(View.VISIBLE);
				txtCapacityAnim.setText(addedCapacity);
				// The worker thread only posts messages. After 250 ms it sends text sizes 100, 95,
				// down to 15 (18 steps, 10 ms apart), and finally -1 to finish.
				Thread tThread = new Thread(new Runnable() {
					@Override
					public void run() {
						int size=100;
						try {
							Thread.sleep(250);
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}					
						for(int i=0;i<18;i++){
							handler.sendEmptyMessage(size);
							size=size-5;
							try {
								Thread.sleep(10);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						handler.sendEmptyMessage(-1);
					}
				});
				tThread.start();
			}			
		}
	}

	// Handler for Animation AddSpace
	private Handler handler = new Handler() {
		// Runs on the UI thread. A value of -1 hides the floating label and shows the new total
		// with a shake animation. Any other value is used as the label's text size. The total is
		// formatted without the Unlimited check, and this branch runs only after vUpdateCapacity
		// stored a non-zero capacity.
		public void handleMessage(Message msg) {
			if(msg.what==-1){
				txtCapacityAnim.setVisibility(View.GONE);
				Animation shake = AnimationUtils.loadAnimation(mContext, R.anim.shake);

				Long NewCapacity=Long.parseLong(oG9SharedPreferences.GetStringPreferences(G9Constant.USER_CAPACITY, "0"));
				String sNewCapacity=	GSUtilities.sFormatSize(NewCapacity);

				txtCapacity.setText(sNewCapacity);
				txtCapacity.startAnimation(shake);
			}
			else{
				txtCapacityAnim.setTextSize(msg.what);				
				txtCapacityAnim.setText(txtCapacityAnim.getText() + "\n");
				String WithoutChar=txtCapacityAnim.getText().toString();
				WithoutChar.replace("\n", "");
				txtCapacityAnim.setText(WithoutChar);
			}
		}
	};


	/**
	 * Get boolean which app is installed or not
	 * @param PackageName of app
	 * @return boolean 
	 */
	private Boolean bCheckifAppInstalled(String PackageName) {
		// getApplicationInfo throws NameNotFoundException for an unknown package, which leaves the
		// result false.
		Boolean bstatus=false;
		try{
			getPackageManager().getApplicationInfo(PackageName, 0 );			
			bstatus=true;
		}catch( PackageManager.NameNotFoundException e ){
		}
		return bstatus;
	}


	/**
	 * Set data on images icons to display on listview
	 */
	private void setDataAndImages(){
		// Builds parallel icon and caption lists in display order: eight fixed rows, then the two
		// buy rows only while capacity is limited (non-zero).
		images = new ArrayList<Drawable>();		
		data = new ArrayList<String>();

		Resources res = getResources();
		Drawable image;

		image=res.getDrawable(R.drawable.tap_free);
		images.add(image);
		data.add(res.getString(R.string.EarnMoreSpace_ClickMeButton));

		image=res.getDrawable(R.drawable.invite_friends);	
		images.add(image);
		data.add(res.getString(R.string.EarnMoreSpace_InviteButton));

		image=res.getDrawable(R.drawable.facebook);
		images.add(image);
		data.add(res.getString(R.string.EarnMoreSpace_FacebookButton));		

		image=res.getDrawable(R.drawable.fb_like);
		images.add(image);
		data.add(res.getString(R.string.EarnMoreSpace_FacebookLikeButton));		

		image=res.getDrawable(R.drawable.invite_gplusfollow);
		images.add(image);
		data.add(res.getString(R.string.EarnMoreSpace_GPlusFollow));	
		
		image=res.getDrawable(R.drawable.review);
		images.add(image);
		data.add(res.getString(R.string.EarnMoreSpace_GPlusButton));	

		image=res.getDrawable(R.drawable.twitter);
		images.add(image);
		data.add(res.getString(R.string.EarnMoreSpace_TwitterButton));		

		image=res.getDrawable(R.drawable.twitter_follow);
		images.add(image);
		data.add(res.getString(R.string.EarnMoreSpace_TwitterFollowButton));
		
		//Show Buy items only if the capacity is limited
		if( (Long.valueOf(oG9SharedPreferences.GetStringPreferences(G9Constant.USER_CAPACITY, "0"))) != 0 ){
			image=res.getDrawable(R.drawable.buy_1_gb);
			images.add(image);
			data.add(String.format(getResources().getString(R.string.EarnMoreSpace_1GBPurchase1), "1"));  
			
			image=res.getDrawable(R.drawable.buy_4_gb);
			images.add(image);
			data.add(String.format(getResources().getString(R.string.EarnMoreSpace_1GBPurchase1), "4"));
		}

		// This trailing check icon has no caption, so images always ends up one entry longer than
		// data.
		image=res.getDrawable(R.drawable.done_check);
		images.add(image);
	}	

	/**
	 * 	Display Dialog on user action
	 * @param Title
	 * @param Msg
	 */
	private void vShowDialog(String Title,String Msg){
		// Info dialog with a single OK button that only dismisses it.
		CustomDialog dialog = new CustomDialog(mContext);
		dialog.setIcon(android.R.drawable.ic_dialog_info);
		dialog.setTitle(Title);
		dialog.setMessage(Msg);
		dialog.setPositiveButton(R.string.general_OK, null);
		dialog.show();
	}

	/**
	 * method for buy capacity
	 * @param capacity = 1 or 4 (1 = 1 GB, 4 = 4 GB)
	 */
	private void vBuyCapacity(final int capacity)
	{
		// Every call creates a fresh billing service and observer and registers the observer with
		// ResponseHandler. onStop unregisters the observer last stored in the field, and onDestroy
		// unbinds the service.
		Handler mHandler= new Handler();
		mBillingService = new BillingService();
		mBillingService.setContext(mContext);
		mGenie9PurchaseObserver = new Genie9PurchaseObserver(mHandler, mContext);
		mGenie9PurchaseObserver.vInitializeService(mBillingService);
		ResponseHandler.register(mGenie9PurchaseObserver);

		// If subscriptions are not yet known to be supported, PurchaseCheck refreshes the flag on
		// a worker thread and the result is sent to hSignInHandler. Message 0 shows the
		// not-supported dialog, 1 buys 1 GB and 2 buys 4 GB. A capacity other than 1 or 4 sends no
		// message.
		if(!oG9SharedPreferences.GetBooleanPreferences(G9Constant.SUBSCRIPTIONSUPPORTED, false)){
			Thread tThread = new Thread(new Runnable() {
				@Override
				public void run() {
					Check=new PurchaseCheck(mContext);
					Check.CheckPurchase(false,true);
					if(!oG9SharedPreferences.GetBooleanPreferences(G9Constant.SUBSCRIPTIONSUPPORTED, false)){
						hSignInHandler.sendEmptyMessage(0);
					}
					else
					{
					switch(capacity)
					{
					case 1:
						hSignInHandler.sendEmptyMessage(1);
						break;

					case 4:
						hSignInHandler.sendEmptyMessage(2);
						break;
					}	
					}
					// The check's own billing service is unbound after the result has been posted
					// to the UI thread.
					Check.mBillingService.unbind();
				}
			});
			tThread.start();
		}
		else
		{
			// The flag is already true, so the check is skipped and the purchase is requested at
			// once.
			switch(capacity)
			{
			case 1:
				hSignInHandler.sendEmptyMessage(1);
				break;

			case 4:
				hSignInHandler.sendEmptyMessage(2);
				break;
			}	
		}
	};

	/**Handler for purchase and video ad results
	 * Case 0: Subscription not Supported
	 * Case 1: 1 GB
	 * Case 2: 4 GB
	 * Case 3: Video ad availability result
	 */
	private Handler hSignInHandler = new Handler() {
		public void handleMessage(Message msg) {			
			// Message 0 means the refreshed flag is still false; any exception raised while
			// showing the dialog is ignored.
			if(msg.what==0){
				oG9Log.Log("EarnMoreSpaceActivity:: Showing Dialog");
				try{
					showCustomDialog(3);
				}catch (Exception e) {}
			}

			if(msg.what==1){
				oG9Log.Log("EarnMoreSpaceActivity:: Buying 1GB");
				// The 1 GB product id ends in ExtraCount + 1, so ExtraCount 2 requests the suffix
				// .3. If the billing service refuses the request, the subscriptions dialog is
				// shown.
				int Count = oG9SharedPreferences.GetIntPreferences("ExtraCount", 0);
				String mSku = "com.obrono.gcloudbackup.1gb.extra."+String.valueOf(Count+1);				
				if (!mBillingService.requestPurchase(mSku, "inapp", null)) {
					showCustomDialog(3);
				}
			}

			if(msg.what==2){
				oG9Log.Log("EarnMoreSpaceActivity:: Buying 4GB");
				// The 4 GB item always uses this single fixed product id, and a refused request
				// shows the same dialog.
				String mSku = "com.obrono.gcloudbackup.4gb.once.6";				
				if (!mBillingService.requestPurchase(mSku, "inapp", null)) {
					showCustomDialog(3);
				}
			}
			
			// Message 3 ends WaitUntilVedioReady by closing the progress dialog. It plays the
			// video if one became available, or explains that none is available.
			if(msg.what==3){
				vRemoveProgressDialog();
				if((Boolean) msg.obj){
					AdColonyV4VCAd mAd =  new AdColonyV4VCAd( getString(R.string.zone_ids) ).withListener(EarnMoreSpaceActivity.this);
					mAd.show();
					String btnName=getString(R.string.AdColony);
					tracker.ButtonPressed(Category, btnName);
				}
				else{
					vShowDialog(getString(R.string.VedioAdNotAvailable_title), 
							getString(R.string.VedioAdNotAvailable_msg));					
				}
			}
			
		}    
	};

	/**
	 * Generate dialog for warning and show
	 * @param id
	 */
	private void showCustomDialog(int id) {
		// Maps an id to a title and message pair for createDialog; every call in this class passes
		// 3.
		switch(id){
		case DIALOG_CANNOT_CONNECT_ID:
			createDialog(R.string.cannot_connect_title, R.string.cannot_connect_message);
		case DIALOG_BILLING_NOT_SUPPORTED_ID:
			createDialog(R.string.billing_not_supported_title, R.string.billing_not_supported_message);
		case DIALOG_SUBSCRIPTIONS_NOT_SUPPORTED_ID:
			createDialog(R.string.subscriptions_not_supported_title, R.string.subscriptions_not_supported_message);
			break;
		}		
	}

	/**
	 * create custom dialog to show warnings
	 * @param titleId
	 * @param messageId
	 */
	private void createDialog(int titleId, int messageId) {
		// The Learn more button opens this help page with any app that handles ACTION_VIEW; if
		// none can, an error dialog is shown instead.
		String helpUrl = "https://support.google.com/googleplay/bin/answer.py?hl=en&answer=1050566";

		Log.i(TAG, "createDialog");

		final Uri helpUri = Uri.parse(helpUrl);

		CustomDialog dialog = new CustomDialog(this);
		dialog.setTitle(titleId);
		dialog.setIcon(android.R.drawable.stat_sys_warning);
		dialog.setMessage(messageId);
		dialog.setPositiveButton(R.string.general_OK, null);
		dialog.setNegativeButton(R.string.learn_more, new View.OnClickListener() {
			public void onClick(View v)
			{
				try
				{
					final Intent intent = new Intent(Intent.ACTION_VIEW, helpUri);
					startActivity(intent);
				}
				catch (Exception e)
				{
					vShowDialog(getString(R.string.error_AppError_Title), 
							String.format(getString(R.string.error_AppError_Msg),getString(R.string.error_BrowserAppError)));
				}
			}
		});
		dialog.show();
	}
	
	// The Play services connection callbacks need no work here, because the client only backs the
	// +1 button.
	@Override
	public void onConnectionFailed(ConnectionResult result) {
	}
	
	@Override
	public void onConnected(Bundle connectionHint) {
	}
	
	@Override
	public void onDisconnected() {
	}
	
	/**
	 * Override method of activity life cycle
	 */
	@Override
	protected void onStart() {
		super.onStart();
		// Paired with disconnect in onStop, so the client stays connected only while the screen is
		// visible.
		mPlusClient.connect();
	}
	
	/**
	 * Override method of activity life cycle
	 */
	@Override
	protected void onStop() {
		super.onStop();
		mPlusClient.disconnect();
		// The observer exists only if vBuyCapacity ran, hence the null check before unregistering.
		if (mGenie9PurchaseObserver != null) {
			ResponseHandler.unregister(mGenie9PurchaseObserver);
		}
	}
	
	/**
	 * Override method of activity life cycle
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mBillingService != null) {
			// Releases the billing binding made by the last purchase attempt, if there was one.
			mBillingService.unbind();
		}
	}
	
	@Override
	public void onAdColonyAdAvailabilityChange(boolean available, String zoneId) {
		// Any availability report sets this flag, which the polling thread in WaitUntilVedioReady
		// watches.
		VedioAdAvailable=true;
	}
	
	@Override
	public void onAdColonyV4VCReward(AdColonyV4VCReward reward) {}
	
	@Override
	public void onAdColonyAdStarted(AdColonyAd ad) {}
	
	@Override
	public void onAdColonyAdAttemptFinished(AdColonyAd ad){
		// Only a shown ad records code 8192; handleOnResume credits it when the activity resumes
		// after the video.
		if(ad.shown()){
			oG9SharedPreferences.SetIntPreferences("pendingItem", 8192);
		}
	}
		
	/**
	 * manage loading for AdColony startup delay
	 */
	private void WaitUntilVedioReady() {
		// Shows a wait dialog and polls the availability flag every 100 ms for up to 50 ticks
		// (about 5 seconds). The final flag is then sent to hSignInHandler as message 3, where the
		// dialog is removed.
		vShowProgressDialog(getResources( ).getString(R.string.dataSelection_RestartServiceWait), true);		
		new Thread(new Runnable() {
			int Counter =0;
			Boolean Wait=true;
			@Override
			public void run() {
				while (Wait) {
					try {
						Thread.sleep(100);
						Counter++;
						if(VedioAdAvailable || Counter >= 50){
							Wait=false;
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				Message msg=new Message();
				msg.what=3;
				msg.obj=VedioAdAvailable;
				hSignInHandler.sendMessage(msg);
			}
		}).start();
	}
	 
	/**
     * Update User Bonus Plan method 
     */
    public class UpdateUserSpaceStatus implements Runnable {
		/**
		 * Bonus code passed to UpdateBonusSpace on the server side.
		 */
		int CategoryIndex;        
        UserManager oUserManager;
        
		/**
		 * The UserManager is built with the credentials on the creating thread, and run then calls
		 * UpdateBonusSpace on the worker thread. A CustomExceptions failure is only printed, and
		 * the capacity already added locally is kept.
		 */
		public UpdateUserSpaceStatus(int categoryIndex,Context mContext,String emailAddress,String password,String deviceID){
			CategoryIndex=categoryIndex;
            oUserManager=new UserManager(mContext);
            oUserManager.sEmailAddress=emailAddress;
    		oUserManager.sPassword=password;
    		oUserManager.sDeviceID=deviceID;
		}

		public void run() {
			try {
				oUserManager.UpdateBonusSpace(CategoryIndex);
			} catch (CustomExceptions e) {
				e.printStackTrace();
			}
		}
    }
    
    /**
     * Update Video banus plan method
     */
    public class UpdateVedioBonusSpace implements Runnable {
		int CategoryIndex;        
        UserManager oUserManager;
        
		/**
		 * Same setup as UpdateUserSpaceStatus, but it reports through UpdateVideosBonus and is
		 * used for the video reward code 8192.
		 */
		public UpdateVedioBonusSpace(int categoryIndex,Context mContext,String emailAddress,String password,String deviceID){
			CategoryIndex=categoryIndex;
            oUserManager=new UserManager(mContext);
            oUserManager.sEmailAddress=emailAddress;
    		oUserManager.sPassword=password;
    		oUserManager.sDeviceID=deviceID;
		}

		public void run() {
			try {
				oUserManager.UpdateVideosBonus(CategoryIndex);
			} catch (CustomExceptions e) {
				e.printStackTrace();
			}
		}
    }

	// Convenience launcher that starts this screen from any context.
	public static void start(Context context) {
		context.startActivity(new Intent(context, EarnMoreSpaceActivity.class));
	}
}
