/*
 * Base activity shared by the app's screens. onCreate applies the saved theme before
 * super.onCreate, then creates the helpers that subclasses and fragments reach through public
 * fields, and records screen and tablet flags. Every startActivity call, with or without a result,
 * is filtered through GSUtilities.vHandleStartActivityIntent. onPause and onResume track, through
 * intent extras, whether a resume is local, and onResume uses that to ask for the passcode after
 * five minutes. It also offers loading dialogs, toasts, an error-dialog Handler and a static
 * handle for finishing the dashboard.
 */
package com.obrono.gcloudbackup;

import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.appcompat.app.ActionBar;
import android.util.Log;
import android.view.LayoutInflater;

import com.obrono.Entity.CustomProgressDialog;
import com.obrono.Managers.G9NotificationManager;
import com.obrono.UI.Activity.CustomAppCompatActivity;
import com.obrono.UI.Activity.DashboardContainerActivity;
import com.obrono.UI.Dialog.ErrorDialog;
import com.obrono.UI.Util.TabletUtil;
import com.obrono.UI.Util.ToastUtil;
import com.obrono.Utility.DataStorage;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.G9Utility;
import com.obrono.Utility.GSUtilities;
import com.obrono.Utility.SharedPrefUtil;
import com.obrono.Utility.ThemeUtil;
import com.obrono.subscribtion.PurchaseCheck;
import com.obrono.timeline.BusProvider;

public class BaseActivity extends CustomAppCompatActivity 
{

	protected static final int NO_THEME = -1;
	/**
	 * The same object as this, typed as BaseActivity so it can be passed where helpers expect one.
	 */
	protected BaseActivity mContext = this;
        
	// Utility Class
	public G9Utility mUtility;
	/**
	 * Holds the same instance as mUtility; onCreate assigns both in one statement, as it does for
	 * the other m/o pairs below.
	 */
	public G9Utility oUtility;
	
	public G9SharedPreferences mSharedPreferences;
	public G9SharedPreferences oSharedPreferences;
	
	public DataStorage mDataStorage;
	public DataStorage oDataStorage;
	
	public LayoutInflater inflater;
	
	private ErrorDialog mErrorDialog;

	/**
	 * True between onStart and onStop.
	 */
	public boolean bIsActive;
	private ActionBar AB;

	/**
	 * Static, so they are loaded once per process by loadFontFromAsset and shared by all
	 * activities; they are null before the first onCreate.
	 */
	public static Typeface tFontBold;
	public static Typeface tFontLight;
	public static Typeface tFontRegular;

	public boolean isRightToLeft;

	public boolean bIsTablet;
	public boolean bIsTablet7;
	public boolean bIsTabletGeneral;

    public boolean bIsSmallScreen;
	public boolean bIsNormalScreen;
	public boolean bIsLargeScreen;
    /**
     * Read once in onCreate and not refreshed afterwards.
     */
    public boolean bIsActivated;

	public G9NotificationManager oNotificationManager;

	public PurchaseCheck check;

	protected CustomProgressDialog pdLoadingView;
	
	@Override
	public void onDetachedFromWindow()
	{
		// Marks the next resume as local, so onResume does not revoke the passcode grant.
		this.getIntent().putExtra("IslocaleResume", true);
		super.onDetachedFromWindow();
	}
	
	@Override
    public void startActivityForResult(Intent intent, int requestCode) 
	{
        // A null result drops the start and super is never called; startActivity below does the
        // same.
        Intent handledIntent = GSUtilities.vHandleStartActivityIntent(this, intent, mSharedPreferences);
        if(handledIntent != null)
        {
        	super.startActivityForResult(handledIntent, requestCode);
        }
    }  
    
    @Override
    public void startActivity(Intent intent) 
    {
    	Intent handledIntent = GSUtilities.vHandleStartActivityIntent(this, intent, mSharedPreferences);
        if(handledIntent != null)
        {
        	super.startActivity(handledIntent);
        }
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		// load saved theme
		ThemeUtil.loadTheme(mContext);
		// The theme has to be set before super.onCreate so that the window and views are created
		// with it.
		setTheme(ThemeUtil.sThemeId);

		// run super
		super.onCreate(savedInstanceState);

		// init the utility class
		mUtility = oUtility = new G9Utility(mContext);

		// Shared Preference
		mSharedPreferences = oSharedPreferences = G9SharedPreferences.getInstance(mContext);

		oNotificationManager = new G9NotificationManager(mContext.getApplicationContext());
		
		// Data storage
		mDataStorage = oDataStorage = new DataStorage(mContext);

		// Layout Inflater
		inflater = LayoutInflater.from(mContext);

		// for font
		loadFontFromAsset();

		// is in Arabic or Hebrew language
		isRightToLeft = GSUtilities.isArabicOrHebrewLanguage();

		bIsTablet = TabletUtil.isTablet(mContext);
		bIsTablet7 = TabletUtil.isTablet7Inch(mContext);
		bIsTabletGeneral = TabletUtil.isTabletInGeneral(mContext);

        bIsSmallScreen = mUtility.isSmallScreen();
		bIsNormalScreen = mUtility.isNormalScreen();
		bIsLargeScreen = mUtility.isLargeScreen();

        bIsActivated = SharedPrefUtil.isActivated(mContext);

		check = new PurchaseCheck(mContext);
	}

	/**
	 * Resolves attrID against the saved theme style ThemeUtil.sThemeId, not the activity's live
	 * theme, and falls back to black when the attribute gives no color.
	 */
	public int getColorFromTheme(int attrID) {
		int[] attrs = new int[]{attrID};
		TypedArray ta = mContext.obtainStyledAttributes(ThemeUtil.sThemeId, attrs);
		int color = ta.getColor(0, Color.BLACK);
		// The TypedArray must be recycled after reading.
		ta.recycle();
		Log.e("Fetched Color", "COLOR: " + color);
		return color;


	}


	private void loadFontFromAsset() {

		if (tFontBold == null) {
			tFontBold = Typeface.createFromAsset(getAssets(),
					"OpenSans-Bold.ttf");
		}

		if (tFontRegular == null) {
			tFontRegular = Typeface.createFromAsset(getAssets(),
					"OpenSans-Regular.ttf");
		}

		if (tFontLight == null) {
			tFontLight = Typeface.createFromAsset(getAssets(),
					"OpenSans-Light.ttf");
		}
	}

	private void hideActionbar() {
		if (AB != null)
			AB.hide();
	}
	
	/**
	 * Copies isStartActivityCalled into IslocaleResume: true marks the coming resume as a return
	 * inside the app.
	 */
	@Override	
	protected void onPause() 
	{
		Intent intent = this.getIntent();
		boolean isStartActivityCalled = intent.getBooleanExtra("isStartActivityCalled", false);
		if(isStartActivityCalled)
		{
			intent.putExtra("IslocaleResume", true);
		}
		else
		{
			intent.putExtra("IslocaleResume", false);			
		}
		super.onPause();
	};
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		Intent intent = this.getIntent();
		// Cleared on every resume so the next pause sees a fresh value.
		intent.putExtra("isStartActivityCalled", false);
		boolean isLocal = intent.getBooleanExtra("IslocaleResume", false);
		boolean isUsePasscode = mSharedPreferences.getPreferences("UsePasscode",false);

		// A resume from outside the app with a passcode set revokes any earlier grant.
		if(!isLocal && isUsePasscode){
			mSharedPreferences.setPreferences("PasscodeAccessGranted", false);
		}
		boolean isAccessGranted = mSharedPreferences.getPreferences("PasscodeAccessGranted", false);
		if(!isAccessGranted && isUsePasscode)
		{
			long lastAccessTime=mSharedPreferences.getPreferences("LastPasscodeInputTime", (long)0);
			// 5 * 60 * 1000 = 300000 ms. For example, if the last passcode entry was 4 minutes
			// ago, the prompt is skipped even though the grant was revoked.
			if ((System.currentTimeMillis() - lastAccessTime) >= (5 * 60 * 1000)) 
			{
				// A set skipPasscodeCheck suppresses one prompt and is cleared in the else branch.
				if(!G9NotificationManager.skipPasscodeCheck){
					Intent oIntent = new Intent(getApplicationContext(), PassCodeInputActivity.class);
					oIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				    oIntent.putExtra("RequestType1",PasscodeSettingsActivity.RequestType.GrantAccess.ordinal());
				    startActivityForResult(oIntent, 1);
				    // After a launch from a notification the flag is set so the next eligible
				    // resume skips the prompt, and the extra is cleared so this happens only once.
				    if(intent.getBooleanExtra("isNotificationClicked", false))
		            {
				    	G9NotificationManager.skipPasscodeCheck = true;
				    	intent.putExtra("isNotificationClicked", false);
		            }
				}
				else
				{
					G9NotificationManager.skipPasscodeCheck = false;
				}
			}
		}
	}

	/**
	 * Registration failures are only printed; unRegisterEventBus behaves the same way.
	 */
	protected void registerEventBus()
	{
		try{
			BusProvider.getInstance().register(this);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	protected void unRegisterEventBus()
	{
		try{
			BusProvider.getInstance().unregister(this);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		bIsActive = true;
	}

	@Override
	protected void onStop() {
		super.onStop();
		bIsActive = false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The billing helper sees the result first; the result reaches super only when there is no
		// helper or the helper did not handle it.
		if(check.mHelper == null || !check.mHelper.handleActivityResult(requestCode, resultCode, data)) {
				super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Each call shows a new loading dialog; vRemoveProgressDialog dismisses the latest one.
	 */
	public void vShowProgressDialog(String sMessage, boolean bIsRemovable)
	{
		pdLoadingView = new CustomProgressDialog(mContext);
		pdLoadingView.setMessage(sMessage);
		// bIsRemovable decides whether the user can cancel the dialog.
		pdLoadingView.setCancelable(bIsRemovable);
		pdLoadingView.show();
	}

	public void vRemoveProgressDialog()
	{
		if(pdLoadingView != null)
			pdLoadingView.dismiss();
	}

	public void showToast(int resourceId) 
	{
		showToast(getString(resourceId));
	}

	public void showToast(int resourceId, boolean longdration) {
		showToast(getString(resourceId), longdration);
	}

	public void showToast(String stringID) {
		showToast(stringID, true);
	}

	/**
	 * Every showToast overload ends here and passes the text to ToastUtil.show.
	 */
	public void showToast(String stringID, boolean longDuration) {
		ToastUtil.show(mContext, stringID);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Created with the no-argument constructor during construction, so it runs on the looper of
	 * that thread. msg.what becomes the error code, any open error dialog is dismissed first, and
	 * a Boolean true in msg.obj makes the positive button finish the activity.
	 */
	public Handler hBaseActivity = new Handler() {
		
		@Override 
		public void handleMessage(Message msg)
		{
			if(mErrorDialog != null)
			{
				mErrorDialog.dismiss();
			}
			
			final Object msgObj = msg.obj;
			mErrorDialog = ErrorDialog.newInstance(mContext)
				.setErrorCode(msg.what)
				.setCallBack(new ErrorDialog.ErrorDialogCallBack() {
					
					@Override
					public void onPositiveActionClicked() 
					{
						Boolean CloseActivity=false;
						// A null or non-Boolean obj leaves CloseActivity false.
						if(msgObj != null && msgObj instanceof Boolean)
						{
							CloseActivity=(Boolean) msgObj;
						}
							
						
						if(CloseActivity)
						{
							finish();
						}
					}
				});
			mErrorDialog.show();
		}; 
	};


	/**
	 * Static, so any activity can finish the dashboard last passed to setDashBoardInestance; the
	 * reference stays until it is replaced.
	 */
	private static DashboardContainerActivity dashboardContainerActivity;

	public void finishDashBoard()
	{
		if(dashboardContainerActivity != null)
		{
			dashboardContainerActivity.finish();
		}
	}

	public void setDashBoardInestance(DashboardContainerActivity dashBoardInestance)
	{
		dashboardContainerActivity = dashBoardInestance;
	}
}
