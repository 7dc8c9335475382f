/*
 * Hosts the main dashboard. On creation it checks the multi-device migration, registers content
 * observers for SMS, calendar, bookmarks and system settings, builds a custom action bar with four
 * text tabs and a drawer menu, and picks the first tab from saved state, preferences and launch
 * extras. Every tab switch goes through showFragment, which records nCurrentFragPos and then
 * either updates or replaces the single DashboardSwipeFrag in contentFrame; scrollTabs, getFrag
 * and onSaveInstanceState all read that same position. Phones use a left DrawerLayout whose open
 * state swaps the tabs for the user name, while tablets lock the drawer, hide the action bar and
 * show the menu in a static frame. onResume reacts to preference flags and refreshes ads, and
 * onStop and onDestroy release the receiver, observers and ad view.
 */
package com.obrono.gcloudbackup;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Browser;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.drawerlayout.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import com.obrono.Adapter.ShareAdapter;
import com.obrono.Entity.BookMarkResolver;
import com.obrono.Entity.CalendarsObserver;
import com.obrono.Entity.CustomDialog;
import com.obrono.Entity.SMSResolver;
import com.obrono.Entity.SettingsResolver;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.G9Constant;
import com.obrono.Utility.G9Log;
import com.obrono.Utility.GSUtilities;
import com.obrono.Utility.GiftPurchaseInfo;
import com.obrono.Utility.gaTracker;
import com.obrono.timeline.AdHasBeenLoaded;
import com.obrono.timeline.BusProvider;
import com.obrono.timeline.ConfirmDeleteDialog;
import com.obrono.timeline.InvalidShareDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.List;

public class DashboardContainerActivity 
		extends BaseSherlockFragmentActivity 
		implements View.OnClickListener, DrawerLayout.DrawerListener
{
	private String user_name;
	/**
	 * Upper bound checked in showFragment; positions 0 to 3 are the action bar tabs and 4 is
	 * handled by launching a restore activity instead.
	 */
	private static final int TABS_COUNTS = 5;
	
	private View vActionBarMain;
	private HorizontalScrollView scroller;
	private ImageButton ivSettings;
	private FrameLayout layoutSettings;
	private TextView txtTab1, txtTab2, txtTab3, txtTab4, txtUserName;
	
	/**
	 * Footer container of the banner; onAdLoaded checks its height to see whether it had been laid
	 * out while empty.
	 */
	private ViewGroup vAdsFrame;		
	/**
	 * Set to null when ad removal is active, so onResume, onDestroy and the ad listeners only
	 * touch it while ads are allowed.
	 */
	public AdView adView;
	public InterstitialAd interstitial;
	private ImageView ivCloseAdsInner;	
	
	private DrawerLayout mDrawerLayout;
	private FrameLayout flStaticMenu;
	
	private gaTracker tracker;
	/**
	 * Not read or written by any method in this class.
	 */
	private int InterstitialAmazonAdsTryCount = 0;
	/**
	 * Analytics category used when an interstitial is opened; filled in onCreate only after the
	 * migration check passes.
	 */
	private String AnayticsCategory = "";	
	
	private G9Log oG9Log;
	
	private Handler handler;
	
	/**
	 * The four observers are registered in onCreate and unregistered in onDestroy; they stay null
	 * when onCreate finishes early, which is why onDestroy null-checks each one.
	 */
	private SMSResolver oSMSResolver;
	private CalendarsObserver oCalendarsObserver;
	private BookMarkResolver oBookMarkResolver;
	private SettingsResolver oSettingsResolver;
	
	/** Current selected tab position. */
	private int nCurrentFragPos = -1;	
	
	@Override
    protected void onCreate( Bundle savedInstanceState ) 
	{
        super.onCreate(savedInstanceState);       
        oG9Log = new G9Log();
        oG9Log.PrepareLogSession(this.getClass());
        handler = new Handler();
        
        // Must run before setContentView and before the tab is chosen, because it removes restored
        // fragments and restores nCurrentFragPos, which decides the branch taken below.
        resetSavedInstance(savedInstanceState);
                
        if(!bIsTablet)
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        
        //----------------------------------------
		//--Set ENABLE_DEBUG to false if this is the first time the user
		//--login using G9st application
        if(oSharedPreferences.GetBooleanPreferences("enable_debug_firstTime", false))
        {
        	// The first-time flag turns debug off once and then clears itself, so a later user
        	// change to backup_EnableDebug is honoured by the read that follows.
        	G9Constant.ENABLE_DEBUG_Value=false;	 
        	oSharedPreferences.SetBooleanPreferences("backup_EnableDebug", false);
        	oSharedPreferences.SetBooleanPreferences("enable_debug_firstTime", false);
        }        
        G9Constant.ENABLE_DEBUG_Value = oSharedPreferences.GetBooleanPreferences("backup_EnableDebug", false);        
        //----------------------------------------
        
        boolean bMigrated = oUtility.bCheckMultiDeviceMigration(mContext, oSharedPreferences);
        // When the migration check fails the activity finishes without registering observers or
        // building views, so later lifecycle methods must cope with null fields.
        if(!bMigrated)
        	finish();
        else
        {
        	  tracker = new gaTracker(mContext);
        	  AnayticsCategory = getString(R.string.InterstitialAdsDashboard);

              oUtility.CheckIfAdvancedLogEnabled();
              oUtility.registerBatteryReceiverAndRunScheduleUpload();
              
              // Registered here and released in onDestroy, so each observer lives as long as this
              // activity.
              vRegisterSMSResolver();
              vRegisterCalendarObserver();
              vRegisterBookmarkResolver();
              vRegisterSettingsResolver();
              
      		  //--Set the default sms application
              GSUtilities.ReturnDefaultSMSApp(mContext.getApplicationContext());              
              //-------------------------------------------------------------
              
              initMainView();
              // The action bar is built before any fragment is shown because showFragment reuses
              // it and scrollTabs needs the tab views.
              initActionBarTabView();            
              
              boolean bAlwaysOpenGallery = oSharedPreferences.GetBooleanPreferences("AlwaysOpenGallery", false);
              boolean bFromLogin = getIntent().getBooleanExtra("from_login", false);
              boolean bFromCleanMyAndroidNotification = getIntent().getBooleanExtra("isFromCmaNotification", false);
              
              oG9Log.Log("DashboradContainerActivity ... OnCreate ...");
              
              // Branches are checked in order, so a restored tab position wins over every
              // preference or intent extra; for example a rotation restores tab 2 even if
              // AlwaysOpenGallery is set.
              if(nCurrentFragPos != -1)
              {
            	  forceShowFragment(nCurrentFragPos);
              }              
              else if(bAlwaysOpenGallery && bFromLogin || getIntent().getBooleanExtra("AlwaysOpenGallery", false))
              {
            	  showFragment(0);
              }
              else if(oSharedPreferences.GetBooleanPreferences("WippedMachine", false))
              {
            	  showFragment(0);
            	  // Position 4 is not a tab: showFragment(4) starts a restore activity on top of
            	  // the gallery tab shown just before.
            	  showFragment(4);               	  
              }
              else if(oSharedPreferences.GetIntPreferences("pendingItem", 0) != 0)
              {
            	  oG9Log.Log("DashboardFragActivity :: OnCreate :: EarnMoreSpaceActivity:: Start ------ CLICKEDITEM = " + 
            			  String.valueOf(oSharedPreferences.GetIntPreferences("pendingItem", 0)));
            	  
            	  showFragment(0);
            	  AddStorageFrag.FORCE_UPDATE = true;
            	  // Tab 0 is shown first so nCurrentFragPos becomes 0, letting this call to tab 3
            	  // pass the same-tab check; the extra value 1 travels to the fragment as
            	  // extra_extra.
            	  showFragment(3, 1, false);
              }
              else if(bFromCleanMyAndroidNotification)
              {
            	  ((BaseActivity)mContext).oSharedPreferences.SetObjectPreferences(
                          "LAST_OPEN_STATE", TimelineFrag.LastFragmentUsed.GALLERY);
            	  
            	  showFragment(0);
              }
              else
            	  showFragment(0);
              
              oUtility.ShowOrNotWhatsNew(this);                             
              oUtility.GetAuthorizationToken(false);  
              oUtility.ShowRateDialog();
      		  // A broadcast is only shown when no authorization token is stored.
      		  if(GSUtilities.isNullOrEmpty(oSharedPreferences.GetStringPreferences("AuthorizationToken", "")))
      			GSUtilities.ShowBroadCastIfExist(mContext);      			
      		  // Both notification counters are reset each time the dashboard is created.
      		  oSharedPreferences.SetIntPreferences("Notification_Pending_FriendsCount", 0);
      		  oSharedPreferences.SetStringPreferences("Notification_AddedCapacity", "0");
        }        
    }
    
    @Override
	protected void onNewIntent(Intent intent) 
    {    	
		super.onNewIntent(intent);
		oG9Log.Log("DashboradContainerActivity ... onNewIntent ...");
	}
    
    @Override
    protected void onResume() 
    {    
		super.onResume();

        // Records when the app was last brought to the foreground, each time onResume runs.
        oSharedPreferences.SetLongPreferences("LastTimeAppOpenedTime", System.currentTimeMillis());
        
		// A pending forced sign-out ends the session and skips all the other resume work,
		// including registering the receiver.
		if(oSharedPreferences.GetBooleanPreferences("ForcedSignout", false))
        	oUtility.vLogoutUserSession(false);
		else
		{
			// Registered here and unregistered in onStop, so forced-logout broadcasts are only
			// handled while the activity is visible.
			registerForceLogoutReceiver();
			
			if(adView != null)
				GSUtilities.vPublishingAds(adView, oG9Log, mContext, ivCloseAdsInner); 
			
			if(interstitial != null)
				GSUtilities.vPublishingInterstitialAds(interstitial, oG9Log, mContext);  				
			
	        // Once the first scan is complete, resuming on any other tab jumps back to tab 0.
	        if(oSharedPreferences.GetIntPreferences("FirstScanCompleteState",
	        		Enumeration.FirstTimeScanState.NotSet.ordinal()) ==	        			
	        	Enumeration.FirstTimeScanState.ScanComplete.ordinal() && !isCurrentFragment(0)) 
				showFragment(0); 
	        
	        // The flag stays set until one of the gift dialog buttons clears it, so the dialog
	        // reappears on every resume until then.
	        if(oSharedPreferences.GetBooleanPreferences("GiftPurchased", false))
	        	ShowGiftShareDialog();      
	        
	        // The flag is cleared before refreshing so the menu titles are rebuilt only once per
	        // setting of HideRate.
	        if(oSharedPreferences.GetBooleanPreferences("HideRate", false))
	        {
	        	oSharedPreferences.SetBooleanPreferences("HideRate", false);
		        MenuListFrag frag = (MenuListFrag) FM.findFragmentByTag("SLIDER_MENU");
		        if(frag != null)
		        {
		        	frag.handleTitleList();
		        }
	        }
	        
	        // GiftReceived is cleared only from the OK button, so dismissing the dialog another
	        // way shows it again on the next resume.
	        if(oSharedPreferences.GetBooleanPreferences("GiftReceived", false))
	        {
	         	final CustomDialog giftReceivedDialog = new CustomDialog(mContext);
	        	giftReceivedDialog.setTitle(R.string.General_Congrats);
	        	giftReceivedDialog.setMessage(R.string.Gift_Received_Dialog_Msg);
	        	giftReceivedDialog.setPositiveButton(R.string.general_OK, new View.OnClickListener() 
	        	{	
					@Override
					public void onClick(View v) 
					{
						oSharedPreferences.SetBooleanPreferences("GiftReceived", false);
						// Clears the secondary notification together with the flag, so
						// notification and dialog are removed together.
						oNotificationManager.clearNotification(G9Constant.SecondaryNotificationId);
					}
				});
	        	giftReceivedDialog.show();
	        }
	        
	        // Runs last so any activation dialog appears after the other resume dialogs.
	        vCheckRootKey();	        
		}
	}
    
    @Override
    protected void onStop() 
    {
    	// Unregistering before super keeps it paired with the registration in onResume; the try in
    	// the helper absorbs the case where registration never happened, as on the forced sign-out
    	// path.
    	unRegisterForceLogoutReceiver();
		super.onStop();
	}
	
	/**
	 * Receives the force-logout action registered in registerForceLogoutReceiver and ends the user
	 * session with the broadcast's error code.
	 */
	private BroadcastReceiver forceLogoutReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent) 
        {
        	try 
        	{
        		// 1012 is used when the broadcast carries no error_code extra.
        		int nErrorCode = intent.getIntExtra("error_code", 1012);
	        	((BaseActivity) mContext).oUtility.vLogoutUserSession(nErrorCode);
	        } 
        	catch(Exception ex){}
        }
    };   
	
	private void registerForceLogoutReceiver() 
	{
		try 
		{
            mContext.registerReceiver(
            		forceLogoutReceiver, 
            		new IntentFilter("com.obrono.gcloudbackup.force_logout_broadcast_action"));
        } catch (Exception ex) {}
	}
	
	private void unRegisterForceLogoutReceiver() 
	{
		try 
		{
            mContext.unregisterReceiver(forceLogoutReceiver);
        } catch (Exception ex) {}
	}
    
    @Override
	protected void onSaveInstanceState(Bundle outState)
	{
    	// Read back by resetSavedInstance under the same key, so the current tab survives
    	// recreation.
    	outState.putInt("CURRENT_TAB_POS", nCurrentFragPos);
        super.onSaveInstanceState(outState);
	}
	
	/**
	 * Compares the activation state cached in bIsActivated with a fresh reading to detect a change
	 * since the last check, and shows the matching dialog.
	 */
	private void vCheckRootKey()
	{
	    boolean bIsActivatedTemp = bIsActivated;
	    bIsActivated = oUtility.bIsActivated();
	    
		// Was active and now is not: the key went missing.
		if(bIsActivatedTemp && !bIsActivated) // for deactivate
		{
			oUtility.showDialog(Enumeration.CheckRootKey.MissingKey, mContext);                                 		
		}
		else if(!bIsActivatedTemp && bIsActivated) // for activate
		{
			oUtility.showDialog(Enumeration.CheckRootKey.Acivated, mContext);
		}
		else if(!bIsActivated)
		{
			Enumeration.CheckRootKey status = oUtility.checkRootKey(mContext, "com.obrono.gcloudbackuprootkey");
			if(status == Enumeration.CheckRootKey.ValidKey)
			{
				oUtility.showDialog(Enumeration.CheckRootKey.Acivated, mContext);										
				oUtility.vUpdateUserRootedFlag(mContext, oSharedPreferences, true);
			}
		}
	}
    
    private void resetSavedInstance(Bundle bundle)
    {
		// Drop the fragments restored by the system; the current tab is shown again from onCreate
		if (bundle != null && FM.getFragments() != null) 
		{
			try 
			{
				// -1 means no tab was saved, so onCreate falls through to its other tab choices.
				nCurrentFragPos = bundle.getInt("CURRENT_TAB_POS", -1);
				FragmentTransaction FT = FM.beginTransaction();
				// Removing every restored fragment avoids duplicates, since onCreate adds fresh
				// ones through showFragment.
				for (Fragment fragment : FM.getFragments()) 
				{
					FT.remove(fragment);
				}
				// Allows the commit during onCreate after state restore;
				// executePendingTransactions applies the removals at once, before new fragments
				// are added.
				FT.commitAllowingStateLoss();
				FM.executePendingTransactions();
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}

    }
    
    

	/**
	 * Caches the name after the first lookup; an empty result is normalised to "" so callers never
	 * get null.
	 */
	private String getUserName()
	{
		if (GSUtilities.isNullOrEmpty(user_name))
			user_name = ((BaseActivity)mContext).oUtility.GetName();
		
		if (GSUtilities.isNullOrEmpty(user_name))					
            user_name = "";
		
		return user_name;		
	}
	
	/**
	 * Inflates the drawer layout, wires the banner and close button, and either disables ads or
	 * attaches listeners to both ad types.
	 */
	private void initMainView()
	{	
		setContentView(R.layout.dashboard_container);

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		flStaticMenu = (FrameLayout) findViewById(R.id.flStaticMenu);
		vAdsFrame = (ViewGroup) findViewById(R.id.llFooterAds);
		adView = (AdView) findViewById(R.id.adView);
		ivCloseAdsInner = (ImageView) findViewById(R.id.ivCloseAds);

		mDrawerLayout.setDrawerListener(this);
		mDrawerLayout.setFocusableInTouchMode(false);
		
		// The close button is hidden when the 320-unit banner plus the button already fit in the
		// screen width; for example a 360 banner on a 1080 screen with a 100 button hides it.
		int screenWidth = ((BaseActivity)mContext).oUtility.getScreenSize(true);
		int adsViewWidth = ((BaseActivity)mContext).oUtility.convertValue(320);

		int closeBtnWidth = this.ivCloseAdsInner.getLayoutParams().width;
		if ((adsViewWidth + closeBtnWidth) <= screenWidth)
			this.ivCloseAdsInner.setVisibility(View.GONE);

		// ----------Check Removing Ads
		// flag--------------------------------------------------
		if (oUtility.bIsRemovingAds()) 
		{
			adView.setVisibility(View.GONE);
			adView = null;
			interstitial = null;
		} 
		else 
		{
			adView.setAdListener(new AdListener() 
			{										
				@Override
				public void onAdFailedToLoad(int errorCode) 
				{
					super.onAdFailedToLoad(errorCode);
					// A failed load hides both the banner and its close button so no empty space
					// or orphan button stays on screen.
					adView.setVisibility(View.GONE);
					if(ivCloseAdsInner!=null)
						ivCloseAdsInner.setVisibility(View.GONE);
				}
				
				@Override
				public void onAdLoaded() 
				{
					super.onAdLoaded();

					// A zero height means the frame was laid out while empty, so showing the
					// banner changes the layout.
					boolean needRedrawing = false;					
					if(vAdsFrame.getHeight() == 0)	
						needRedrawing = true;						
						
					adView.setVisibility(View.VISIBLE);
					if(ivCloseAdsInner != null)
						ivCloseAdsInner.setVisibility(View.VISIBLE);
												
					if(needRedrawing && isCurrentFragment(1)
							&& (!bIsTablet || getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT))
					{										
						StatusFrag fragment = (StatusFrag) getFrag(1);							
						if(fragment != null && fragment.isVisible()); // --Do nothing
					}	
					
					// Tells subscribers on the event bus that the banner has appeared so they can
					// adjust their layout.
					BusProvider.getInstance().post(new AdHasBeenLoaded());		
		
				}
			});

			// The interstitial is only created here; loading and later display are handled by
			// vPublishingInterstitialAds in onResume and by ShowInterstitialAds.
			interstitial = new InterstitialAd(this);
			
			interstitial.setAdUnitId(getResources().getString(R.string.Ads_InterstitialID));
			interstitial.setAdListener(new AdListener() 
			{				
				@Override
				public void onAdOpened() 
				{
					super.onAdLeftApplication();
					tracker.ButtonPressed(AnayticsCategory, getString(R.string.InterstitialAds_Clicked));
				}				
			});
		}
	}	
	
	/**
	 * Inflates and wires the custom action bar once, then on each call sets visibility according
	 * to device type and drawer state; it is called again on every tab switch and drawer open or
	 * close.
	 */
	private void initActionBarTabView()
	{ 
		// The inflation and listener setup run only on the first call, so repeated calls from
		// drawer callbacks and tab switches do not rebuild the view.
		if (vActionBarMain == null) 
		{
			vActionBarMain = View.inflate(mContext, R.layout.main_actionbar_layout, null);
			
			scroller = (HorizontalScrollView) vActionBarMain.findViewById(R.id.scroller);
			ivSettings = (ImageButton) vActionBarMain.findViewById(R.id.ivSettings);
			layoutSettings = (FrameLayout) vActionBarMain.findViewById(R.id.layoutSettings);
			txtTab1 = (TextView) vActionBarMain.findViewById(R.id.txtTab1);
			txtTab2 = (TextView) vActionBarMain.findViewById(R.id.txtTab2);
			txtTab3 = (TextView) vActionBarMain.findViewById(R.id.txtTab3);
			txtTab4 = (TextView) vActionBarMain.findViewById(R.id.txtTab4);	
			txtUserName = (TextView) vActionBarMain.findViewById(R.id.txtUserName);
			
			// ---Show the custom Actionbar view
			AB.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			AB.setCustomView(vActionBarMain, new ActionBar.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			//-----------------------------------------------------------------------------------------------------------
			
			//---------------------------- Shrink to fit User Name -------------------------------------------
						
				txtUserName.setText(getUserName());
				((BaseActivity)mContext).oUtility.handleTextSize
					(mContext,
					 20,
					 txtUserName);
						
				// Sizing is deferred to a layout listener because the measured width is still zero
				// right after setText.
				handleUserNameSize();
				
			//----------------------------------------------------------------------------------------------------			
				
				//---- -------------Settings button-----------------------------------------
				oUtility.setImageBitmap(ivSettings,R.raw.drawer_icon,20, -1);
				layoutSettings.setOnClickListener(this);
				//-----------------------------------------------------------------------------------------------------------

				txtTab1.setText(getString(R.string.memories_title).toUpperCase());
				txtTab2.setText(getString(R.string.dashBoard_Dashboard).toUpperCase());
				txtTab3.setText(getString(R.string.dashboard_data).toUpperCase());
				txtTab4.setText(getString(R.string.store_title).toUpperCase());
				
				// Tags hold the tab positions that tabsClickListener passes to showFragment, and
				// they match the cases in scrollTabs.
				txtTab1.setTag(0);
				txtTab2.setTag(1);
				txtTab3.setTag(2);
				txtTab4.setTag(3);
				
				txtTab1.setOnClickListener(tabsClickListener);
				txtTab2.setOnClickListener(tabsClickListener);
				txtTab3.setOnClickListener(tabsClickListener);
				txtTab4.setOnClickListener(tabsClickListener);
		}
		
  		// On tablets the action bar is hidden and the tabs are never scrolled.
  		if (bIsTablet) 
  		{
  			if (AB.isShowing())
  				hideActionbar();
  		} 
  		else 
  		{
  			// With the drawer open the tab strip gives way to the user name; onDrawerOpened and
  			// onDrawerClosed call this method to swap them.
  			if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(Gravity.LEFT))
  			{
  				/* SHOW USER NAME AND HIDE TABS BCZ SETTINGS MENU IS OPENED */ 				
    			scroller.setVisibility(View.GONE);  			
    			txtUserName.setVisibility(View.VISIBLE);
  			}
  			else
  			{ 
  				/* SHOW TABS AND HIDE USER NAME IF MENU IS NOT OPEN */
  				txtUserName.setVisibility(View.GONE);
  				scroller.setVisibility(View.VISIBLE);  				
  			}

			if (!AB.isShowing())
				showActionbar();

			// Delayed by 100 ms so the tab views have positions after layout before scrollTabs
			// reads getLeft and getRight.
			vActionBarMain.postDelayed(new Runnable() 
			{			
				@Override
				public void run() 
				{
					scrollTabs();
				}
			}, 100);
		}

	}
	
	/**
	 * Registers a one-shot layout listener that shrinks the user name once the view has a measured
	 * width; empty text needs no sizing.
	 */
	private void handleUserNameSize()
	{		
		if(txtUserName == null || txtUserName.length() == 0)
			return;
		
	    ViewTreeObserver.OnGlobalLayoutListener observer = 
	    		new ViewTreeObserver.OnGlobalLayoutListener() 
		{	
		    @Override
		    public void onGlobalLayout() 
		    {   		      
		        // Layout passes with zero width are ignored, so the listener stays until a real
		        // width is known.
		        if(txtUserName.getMeasuredWidth() != 0)
		        	setUserNameTVSize(this);
		    }
		};
		
		ViewTreeObserver vto = txtUserName.getViewTreeObserver(); 
		if(vto.isAlive())
			vto.addOnGlobalLayoutListener(observer); 
	}
	
	/**
	 * Removes the listener first, so the text size changes below do not start another shrink pass,
	 * then lowers the size until the text fits.
	 */
	private void setUserNameTVSize(ViewTreeObserver.OnGlobalLayoutListener listener)
	{
		ViewTreeObserver vto = txtUserName.getViewTreeObserver();
		if(vto.isAlive())
			vto.removeGlobalOnLayoutListener(listener);
		
		//-----User Name Shrink to fit
		 CharSequence text = txtUserName.getText();		
		 int width =txtUserName.getMeasuredWidth();
		 float size = txtUserName.getTextSize();
				        
		 // TextUtils.ellipsize returns the same text instance when it fits the width, so the loop
		 // shrinks one pixel at a time until no truncation is needed; e.g. 40 px text that fits at
		 // 36 px takes four passes.
		 while (text != TextUtils.ellipsize(
				 text,
		         txtUserName.getPaint(), 
		         width,
		         TextUtils.TruncateAt.END)) 
		 {
			   txtUserName.setTextSize(TypedValue.COMPLEX_UNIT_PX, --size);
		 }						
		 //-----------------------------------------------------------------------------------------------------------
	}
	
	/** Scrolls the tabs so the selected one is centred. */
	private void scrollTabs()
	{
		if (bIsTablet)
			return;
		
		// Half the scroller's visible width, the point the selected tab is centred on.
		int centerX = (scroller.getRight() - scroller.getLeft()) / 2;
		int leftEdge;
		int rightEdge;
		
		switch (nCurrentFragPos)
		{
			case 0:
				leftEdge = txtTab1.getLeft();
				rightEdge = txtTab1.getRight();
				break;
			case 1:
				leftEdge = txtTab2.getLeft();
				rightEdge = txtTab2.getRight();
				break;
			case 2:
				leftEdge = txtTab3.getLeft();
				rightEdge = txtTab3.getRight();
				break;
			case 3:
				leftEdge = txtTab4.getLeft();
				rightEdge = txtTab4.getRight();
				break;
			default:
				// Only positions 0 to 3 have a tab view; any other position throws.
				throw new IllegalArgumentException(
						"TABS MUST BE 5 NOW ... AND CAN BE CHANGED BUT CHECK EVERYTHING");
		}
		
		// Tab edges are converted from content coordinates to the visible window by subtracting
		// the current scroll offset.
		leftEdge -= scroller.getScrollX();
		rightEdge -= scroller.getScrollX();
		
		int scrollTo = 0;
		// Both branches yield the tab midpoint minus centerX; e.g. centerX 200 with edges 50 and
		// 150 gives -100 (scroll left), edges 300 and 400 give 150 (scroll right).
		if (leftEdge < centerX && rightEdge - centerX < centerX - leftEdge)
		{
			if (rightEdge <= centerX || rightEdge - centerX < centerX - leftEdge)
				scrollTo = -(centerX - (rightEdge + leftEdge) / 2);
		}
		else
		{
			scrollTo = (rightEdge + leftEdge) / 2 - centerX;
		}
		
		// smoothScrollBy takes a relative distance, which is why the delta is computed instead of
		// an absolute position.
		scroller.smoothScrollBy(scrollTo, 0);
	}
	
	@Override
	public void onClick(View v)	
	{
		// While the drawer is open any click only closes it; the clicked action is not run.
		if (toggleSlidingMenuIfShowing())
				return;
		switch (v.getId()) 
		{
			case R.id.layoutSettings	:									
				toggleSlidingMenu();
			    break;
			    
			default: break;
		}
	}
		
	/**
	 * Places MenuListFrag under the SLIDER_MENU tag: in the static frame on tablets, with the
	 * drawer locked closed, or in the drawer's LeftFrame on phones.
	 */
	private void initSlidingMenu()
	{
		if (bIsTablet) 
		{			
			mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
			flStaticMenu.setVisibility(View.VISIBLE);			
			
			// A visible tablet menu is refreshed in place rather than replaced.
			BaseFragment fragment = (BaseFragment) FM.findFragmentByTag("SLIDER_MENU");
			if (fragment != null && fragment.isVisible())
			{
				fragment.updateView(null);
			}
			else
			{
				FM.beginTransaction()
						.replace(R.id.flStaticMenu, new MenuListFrag(), "SLIDER_MENU").commitAllowingStateLoss();
			}
		} 
		else 
		{
			flStaticMenu.setVisibility(View.GONE);
			
			BaseFragment fragment = (BaseFragment) FM.findFragmentByTag("SLIDER_MENU");
			// On phones the menu is added only once; later calls leave the existing one in place.
			if (fragment == null)
			{
				FM.beginTransaction()
						.replace(R.id.LeftFrame, new MenuListFrag(), "SLIDER_MENU").commitAllowingStateLoss();					
			}
		}
	}

	/**
	 * Refreshes the action bar and menu, then reuses a visible fragment with the same tag by
	 * passing it the new arguments, or else replaces the holder's content with the given fragment.
	 */
	private void initContentView(BaseFragment fragment, String tag, int holderId)
	{		
		// Runs on every content change, before the new fragment loads its views.
		oUtility.clearMemoryCache();		
		
		// --------** Set Actionbar and tabs before updating fragments **--------
		initActionBarTabView(); 
		initSlidingMenu();
		// ----------------------------------------------------------------------
		
		BaseFragment _Instance = (BaseFragment) FM.findFragmentByTag(tag);
		// Because showFragment always uses the same tag, after the first load a tab switch only
		// hands the new CURRENT_TAB_POS to the existing fragment's updateView, and the new
		// fragment instance is discarded.
		if (_Instance != null && _Instance.isVisible())				
				_Instance.updateView(fragment.getArguments());
		else
				FM.beginTransaction()
					.replace(holderId, fragment, tag)
					.commitAllowingStateLoss();						
	}
	
	/**
	 * Used after recreation, where nCurrentFragPos already equals pos and a normal call would
	 * return early.
	 */
	private void forceShowFragment(int pos)
	{
		showFragment(pos, -1, true);
	}
	
	public void showFragment(int pos)
	{					
		// Position 4 opens the restore screen as a separate activity, picked by activation state,
		// and leaves nCurrentFragPos unchanged.
		if(pos == 4)
		{									 			
			Intent intent;
			if(bIsActivated)
			{
				intent = new Intent(mContext, RestoreTabsActivity.class);
			}
			else
				intent = new Intent(mContext,RestoreOrdinaryActivity.class);
			
			startActivity(intent);
		}
		else		
			showFragment(pos, -1, false);
	}	

	/** Switch between tabs. */
	public void showFragment(int fragPos, int extraObj ,boolean bForceRefresh)
	{				
		// Reselecting the current tab does nothing unless a refresh is forced.
		if(!bForceRefresh && nCurrentFragPos == fragPos)
			/** Selected tab. */
			return;
		
		if(fragPos >= TABS_COUNTS)
			throw new IllegalArgumentException(
					"TABS MUST BE 5 NOW ... AND CAN BE CHANGED BUT CHECK EVERYTHING");
		
		// Set before initContentView so the delayed scrollTabs and any getFrag call already see
		// the new position.
		nCurrentFragPos = fragPos;		
		String fragTag = "DASHBOARD_SWIPPLE";
		Bundle extra = new Bundle();
		extra.putInt("CURRENT_TAB_POS", nCurrentFragPos);
		extra.putInt("extra_extra" , extraObj);
		BaseFragment fragment = new DashboardSwipeFrag();
		fragment.setArguments(extra);
		
		initContentView(fragment, fragTag, R.id.contentFrame);
	}	
	
	private void vRegisterSMSResolver() 
	{
		//----------Register SMS Resolver----------------------------------------------------------
		oSMSResolver = new SMSResolver(mContext.getApplicationContext());
		// The third argument true means changes under any descendant of the conversations URI also
		// notify the observer.
		getContentResolver().registerContentObserver(
				Uri.parse("content://mms-sms/conversations"), true, 
				oSMSResolver);
        //----------------------------------------------------------------------
	}
	
	private void vRegisterCalendarObserver()
	{
		//--------Calendar Observer---------------------------------
		oCalendarsObserver = new CalendarsObserver(mContext.getApplicationContext());
		getContentResolver().registerContentObserver(
				Uri.parse("content://com.android.calendar/"), true, 
				oCalendarsObserver);
		//----------------------------------------------------------------------
	}
	
	private void vRegisterBookmarkResolver() 
	{
		//----------Register Bookmark Resolver----------------------
		oBookMarkResolver = new BookMarkResolver(mContext.getApplicationContext());
		getContentResolver().registerContentObserver(
					Browser.BOOKMARKS_URI, true, 
					oBookMarkResolver);
        //----------------------------------------------------------------------
	}
	private void vRegisterSettingsResolver()
	{
		//----------Register Settings Resolver----------------------		
		oSettingsResolver = new SettingsResolver(mContext.getApplicationContext());
		getContentResolver().registerContentObserver(
				android.provider.Settings.System.CONTENT_URI, true, 
				oSettingsResolver);
		//----------------------------------------------------------------------
	}	
	
	/**
	 * Not referenced in this class; a public method taking one View can be bound as a click
	 * handler from a layout.
	 */
	public void vCloseAds(View view)
	{
		GSUtilities.vCloseAds(mContext);
	}
	
	/** Tab listener for current PAGE. */
	private final View.OnClickListener tabsClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if (!toggleSlidingMenuIfShowing())
			{
				int curPos = (Integer) v.getTag();
				showFragment(curPos);				
				BaseFragment frag = getCurrentFrag();
				if(frag != null && frag instanceof TimelineContainerFragment)
				{
						//--Do nothing
				}
			}
		}
	};
	
	/**
	 * Change the view of the tabs.
	 * 
	 * @param tabPos
	 *            current selected tab position
	 */
	public void updateTabsView(int tabPos)
	{
		// Updates the shared position directly, without showFragment, so no fragment transaction
		// happens here.
		nCurrentFragPos = tabPos;
		setTabView(false, txtTab1, txtTab2, txtTab3, txtTab4);	
					
		if (tabPos == 0)
			setTabView(true, txtTab1);
		else if (tabPos == 1)
			setTabView(true, txtTab2);
		else if (tabPos == 2)
			setTabView(true, txtTab3);
		else if (tabPos == 3)
			setTabView(true, txtTab4);
		
		// Update actionbar and tabs
		initActionBarTabView();
		if (!bIsTablet)
			initSlidingMenu();
	}
	
	/**
	 * Applies the selected or unselected background and text colour to each given tab; null
	 * entries are skipped, as tabs may not be inflated yet.
	 */
	private void setTabView(boolean selected, TextView... tvs)
	{
		for (TextView tv : tvs)
		{
			if (tv != null)
				if (selected)
				{
					tv.setBackgroundResource(R.color.background_blue1_color);
					tv.setTextColor(getResources().getColor(
							R.color.textview_color_secondary));
				}
				else
				{
					tv.setBackgroundResource(R.color.background_primary_color);
					tv.setTextColor(getResources().getColor(
							R.color.textview_color_primary));
				}
		}
	}
	
    /**
     * Back from a child screen first closes an open drawer; otherwise it returns to tab 0.
     */
    public void handleBackpressedForChild() 
    {
    	if (!toggleSlidingMenuIfShowing())
		{	
           	showFragment(0);
		}            
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) 
    {
    	super.onConfigurationChanged(newConfig);
    }
    
    @Override
    public void onBackPressed() 
    { 
    	// The content fragment handles back first; the activity's default only runs when
    	// contentFrame is empty.
    	BaseFragment fragment = (BaseFragment) FM.findFragmentById(R.id.contentFrame);
    	if(fragment != null)
    	{
        	// Timeline content gets the back press even with the drawer open; any other content
        	// waits until the drawer has been closed.
        	if(getCurrentFrag() instanceof TimelineContainerFragment)
        		fragment.onBackPressed();
        	else if(!toggleSlidingMenuIfShowing())
        		fragment.onBackPressed();
    	}
    	else
    		super.onBackPressed();
    }

    /**
     * Tablets always report false because their menu is the static frame, not the drawer.
     */
    public boolean IsSliderMenuShown() 
    {
		if (mDrawerLayout != null && !bIsTablet)
			return mDrawerLayout.isDrawerOpen(Gravity.LEFT);
		else
			return false;
	}

	/** Closes the menu if it is open; returns whether it was open. */
    public boolean toggleSlidingMenuIfShowing()
    {
    	// Returns true right away while the drawer still closes 100 ms later via handler, so
    	// callers can skip their own action in the same click.
    	boolean showing = false;
    	
    	if (mDrawerLayout != null && !bIsTablet) 
		{
			showing = mDrawerLayout.isDrawerOpen(Gravity.LEFT);
			if (showing)
			{				
				handler.postDelayed(new Runnable() 
				{ 					
					@Override
					public void run() 
					 {
						mDrawerLayout.closeDrawers();
					}
				}, 100);
			}
		}
    	
    	return showing;
    }
    
	/**
	 * Open/Close the sliding menu.
	 */
	public void toggleSlidingMenu()
	{		
		// Does nothing on tablets, where the drawer is locked closed.
		if (mDrawerLayout != null && !bIsTablet) 
		{
			boolean showing = mDrawerLayout.isDrawerOpen(Gravity.LEFT);
			if (showing)
			{				
				mDrawerLayout.closeDrawer(Gravity.LEFT);
			}
			else
			{
				mDrawerLayout.openDrawer(Gravity.LEFT);				
			}
		}
		
	}
	
	/**
	 * Locks the Drawer
	 * 
	 * @param lock
	 *            Boolean value.
	 */
	public void lockDrawer(boolean lock)
	{
		// Locking holds the drawer closed; tablets are skipped because initSlidingMenu already
		// locks it there.
		if (mDrawerLayout != null && !bIsTablet)
			mDrawerLayout.setDrawerLockMode(lock? DrawerLayout.LOCK_MODE_LOCKED_CLOSED:
					DrawerLayout.LOCK_MODE_UNLOCKED);
	}
	
	
	@Override
	protected void onDestroy()
	{	
		// Each observer is null-checked because onCreate skips registration when migration fails
		// and finishes.
		if(oSMSResolver != null)
			getContentResolver().unregisterContentObserver(oSMSResolver);
		if(oCalendarsObserver != null)
			getContentResolver().unregisterContentObserver(oCalendarsObserver);
		if(oBookMarkResolver != null)
			getContentResolver().unregisterContentObserver(oBookMarkResolver);
		if(oSettingsResolver != null)
			getContentResolver().unregisterContentObserver(oSettingsResolver);
		
		// Failures while stopping transcoding or tearing down the banner are swallowed so
		// super.onDestroy always runs.
		try{
	    	oUtility.KillTranscodingProcesses();
	   
	    	if(adView!=null)
	    	{
	    	adView.removeAllViews();
	        adView.destroy();
	    	}
	    }catch (Exception ex) {}   
		
		super.onDestroy();
	}
	
	/**
	 * Shows an info dialog with a single OK button that only closes it.
	 */
	private void vShowDialog(String Title, String Msg)
	{
		CustomDialog dialog = new CustomDialog(mContext);
        dialog.setIcon(android.R.drawable.ic_dialog_info);
        dialog.setTitle(Title);
        dialog.setMessage(Msg);
        dialog.setPositiveButton(R.string.general_OK, null);
        dialog.show();
	}
	
	/** The package info for all the share apps */
	private List<ResolveInfo> activityList;

	/**Shows the GiftShare Dialog with message and Token*/
	private void ShowGiftShareDialog() 
	{
		// With no stored purchase info no dialog is shown and GiftPurchased stays set, so the next
		// onResume tries again.
		GiftPurchaseInfo oGiftPurchaseInfo = oDataStorage.ReadGiftPurchaseInfo();
		if(oGiftPurchaseInfo != null)
		{
			final String GiftToken = oGiftPurchaseInfo.GetGiftToken();
			final String Url = oGiftPurchaseInfo.GetGiftUrl();
			final CustomDialog dialog = new CustomDialog(mContext);
			dialog.setContentView(R.layout.dialog_gift_share);
			dialog.setTitle(R.string.General_Payment_Success);

			getWindowManager().getDefaultDisplay();
			
			TextView tvGiftShare_Coupon = (TextView) dialog.findViewById(R.id.tvGiftShare_Coupon);
			tvGiftShare_Coupon.setText(GiftToken);

			Button btnGiftShare = (Button) dialog.findViewById(R.id.btnGiftShare);
			Button btnCloseGiftShare = (Button) dialog.findViewById(R.id.btnCloseGiftShare);
			TextView tvCoupon = (TextView) dialog.findViewById(R.id.tvCoupon);
			
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)tvCoupon.getLayoutParams();
			// For Arabic and Hebrew the label sits to the right of the coupon, otherwise to its
			// left.
			if(GSUtilities.isArabicOrHebrewLanguage())
				params.addRule(RelativeLayout.RIGHT_OF, R.id.tvGiftShare_Coupon);
			else
				params.addRule(RelativeLayout.LEFT_OF, R.id.tvGiftShare_Coupon);

			
			btnGiftShare.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{	
					// The flag is cleared as soon as sharing starts, so the gift dialog will not
					// come back on the next resume.
					oSharedPreferences.SetBooleanPreferences("GiftPurchased", false);

					try
					{
						Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
						shareIntent.setType("text/plain");

						PackageManager pm = getPackageManager();
						// Lists every activity that can receive plain text; the chosen row index
						// maps back into this list.
						activityList = pm.queryIntentActivities(shareIntent, 0);
						
						final CustomDialog ShareDialog = new CustomDialog(mContext);
						ShareDialog.setTitle(R.string.GiftShare_Dialog_ButtonText);
						ListView lvShareList = new ListView(mContext);
						lvShareList.setOnItemClickListener(new AdapterView.OnItemClickListener() 
						{
							@Override
							public void onItemClick(AdapterView<?> arg0, View view, int pos, long arg3) 
							{
								ShareDialog.dismiss();
								try 
								{	
									ActivityInfo activity = activityList.get(pos).activityInfo;
									ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);

									Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
									shareIntent.setType("text/plain");
																	
									// Activities whose class name contains "mail" also get a
									// subject line.
									if(activity.name.contains("mail"))
										shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.ShareGift_Title));
									
									shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, String.format(getString(R.string.ShareGift_Msg), Url));

									// A row tagged with this activity name gets the intent
									// addressed by package instead of by its component.
									if(view.getTag().toString().equals("com.google.android.apps.plus.phone.SignOnActivity"))
										shareIntent.setPackage("com.google.android.apps.plus");
									else
										shareIntent.setComponent(name);
									startActivity(shareIntent);
								} 
								catch (Exception ex) 
								{
									vShowDialog(getString(R.string.error_AppError_Title), 
											String.format(getString(R.string.error_AppError_Msg), 
											getString(R.string.error_SharingAppError)));
								}
							}
						});

						// A zero cache colour hint keeps list rows from being drawn with a solid
						// fill while scrolling.
						lvShareList.setCacheColorHint(0);
						lvShareList.setAdapter(new ShareAdapter(mContext, activityList));
						ShareDialog.setContentView(lvShareList);
						ShareDialog.show();
					} 
					catch (Exception ex)
					{
						vShowDialog(getString(R.string.error_AppError_Title), 
								String.format(getString(R.string.error_AppError_Msg), 
																getString(R.string.error_SharingAppError)));
					}
				}
			});

			btnCloseGiftShare.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					// Closing also clears the flag, so the dialog is shown once per purchase.
					oSharedPreferences.SetBooleanPreferences("GiftPurchased", false);
					dialog.dismiss();
				}
			});

			dialog.show();
		}		
	}

	@Override
	public boolean isCurrentFragment(int fragId) 
	{	
		// Compares with the shared position, which both showFragment and updateTabsView set.
		return nCurrentFragPos == fragId;
	}

	@Override
	public BaseFragment getCurrentFrag() 
	{		
		// Resolves through getFrag, so it may return null before any content has been added.
		return getFrag(nCurrentFragPos);
	}

	@Override
	public BaseFragment getFrag(int fragId) 
	{		
		// Asks the DashboardSwipeFrag for the page at fragId and, for tab containers, drills down
		// to their current child; returns null when contentFrame holds anything else.
		BaseFragment fragment = (BaseFragment) FM.findFragmentById(R.id.contentFrame);
		if (fragment != null && fragment instanceof DashboardSwipeFrag)
		{
			fragment = ((DashboardSwipeFrag) fragment).getFrag(fragId);
			if (fragment instanceof DataSelectionTabsFrag)
			{
				fragment = ((DataSelectionTabsFrag) fragment).getCurrentFrag();
			}
			else if (fragment instanceof RestoreTabsFrag)
			{
				fragment = ((RestoreTabsFrag) fragment).getCurrentFrag();
			}
			else if (fragment instanceof DeleteTabsFrag)
			{
				fragment = ((DeleteTabsFrag) fragment).getCurrentFrag();
			}
		}
		else 
		{
			fragment = null;
		}
		return fragment;
	}	
	 
	@Override
	public void onDrawerSlide(View drawerView, float slideOffset) 
	{		
	}

	@Override
	public void onDrawerStateChanged(int newState) 
	{		
	}

	@Override
	public void onDrawerOpened(View drawerView) 
	{		
		// Both drawer callbacks re-run the action bar setup, which swaps the tabs and the user
		// name to match the new drawer state.
		initActionBarTabView();
	}

	@Override
	public void onDrawerClosed(View drawerView) 
	{	
		initActionBarTabView();
	}
	
	private ConfirmDeleteDialog confirmDeleteDialog;
	
	/**
	 * Dismisses any previous instance before showing a new one, so at most one delete dialog is
	 * tracked and open from here.
	 */
	public void showDeleteDialog()
	{
		if (confirmDeleteDialog != null)
			confirmDeleteDialog.dismiss();
		
		confirmDeleteDialog = new ConfirmDeleteDialog(mContext);
		confirmDeleteDialog.show();
	}
	
	private InvalidShareDialog invalidShareDialog;
	
	/**
	 * Same pattern as showDeleteDialog: any earlier dialog is dismissed before a new one is shown.
	 */
	public void showInvalidShareDialog()
	{
		if (invalidShareDialog != null)
			invalidShareDialog.dismiss();
		
		invalidShareDialog = new InvalidShareDialog(mContext);
		invalidShareDialog.show();
	}
	
	/**
	 * Shows the interstitial only when it exists and has loaded, logging a view under the given
	 * category; returns false otherwise, or when showing throws.
	 */
	public boolean ShowInterstitialAds(String Category)
	{		
		boolean Showen = false;
		
		try 
		{
		
		if(interstitial != null && interstitial.isLoaded())
		{				
			interstitial.show();
			tracker.ButtonPressed(Category, getString(R.string.InterstitialAds_Viewed));
			Showen = true;	
		}		
		} catch (Exception e) {}
		
		return Showen;
	}	
}
