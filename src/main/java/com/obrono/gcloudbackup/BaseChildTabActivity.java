/*
 * Base for tab-hosted activities that gates the app behind a passcode and turns error codes into
 * dialogs. Two intent extras, IslocaleResume and isStartActivityCalled, record whether the next
 * pause and resume come from moving inside the app. startActivity and startActivityForResult set
 * them on the launched intent, this activity's intent and the tab parents' intents. onPause copies
 * isStartActivityCalled into IslocaleResume, and onResume, only when there is no parent, revokes
 * access on a non-local resume and opens PassCodeInputActivity once the allowance period has
 * passed. hBaseActivity and the progress dialog helpers share pdLoadingView.
 */
package com.obrono.gcloudbackup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.obrono.Entity.CustomDialog;
import com.obrono.Entity.CustomProgressDialog;
import com.obrono.Managers.G9NotificationManager;
import com.obrono.Utility.G9Constant;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.gaTracker;

public class BaseChildTabActivity extends Activity {
    Context mContext = this;
    /**
     * Set from getParent() in onCreate and null when the activity runs on its own; onResume runs
     * the passcode check only when it is null.
     */
    Activity tabParentActivity;
    Intent tabParentIntent;
    protected CustomProgressDialog pdLoadingView;
    private G9SharedPreferences oSharedPreferences;

    /*
     * Handling Error Messages
     */
    protected Handler hBaseActivity = new Handler() {
        @Override
        public void handleMessage(Message message) 
        {
        	vRemoveProgressDialog();
            CustomDialog msgdlg = new CustomDialog(mContext);
            msgdlg.setIcon(android.R.drawable.ic_dialog_info);
            msgdlg.setPositiveButton(R.string.general_OK, null);
            switch(message.what)
            {
			case 100:
				msgdlg.setTitle(getString(R.string.error_NetworkErorrTitle));
				msgdlg.setMessage(R.string.error_NetworkErorrDescription);
				msgdlg.show();
				break;
			case 101:
			case 102:
				// Codes 101 and 102 fall through to one dialog with the general error text and
				// "(101)" appended to the title; 1000 and 1001 do the same with "(1001)".
				msgdlg.setTitle(getString(R.string.error_GeneralErorrTitle)+" (101)");
				msgdlg.setMessage(R.string.error_GeneralErorrDescription);
				msgdlg.show();
				break;
			case 1000:
			case 1001:
				msgdlg.setTitle(getString(R.string.error_GeneralErorrTitle)+" (1001)");
				msgdlg.setMessage(R.string.error_GeneralErorrDescription);
				msgdlg.show();
				break;
				
			case 1002:
				msgdlg.setTitle(getString(R.string.error_InvalidEmailTitle));
				msgdlg.setMessage(R.string.error_InvalidEmailDescription);
				msgdlg.show();
				break;
				
			case 1003:
				msgdlg.setTitle(getString(R.string.error_InvalidPasswordTitle));
				msgdlg.setMessage(R.string.error_InvalidPasswordDescription);
				msgdlg.show();
				break;
				
			case 1004:
				msgdlg.setTitle(getString(R.string.error_UsedEmailTitle));
				msgdlg.setMessage(R.string.error_UsedEmailDescription);
				msgdlg.show();
				break;
				
			case 1005:
				msgdlg.setTitle(getString(R.string.error_PlanErrorTitle));
				msgdlg.setMessage(R.string.error_PlanErrorDescription);
				msgdlg.show();
				break;
				
			case 1006:
				msgdlg.setTitle(getString(R.string.error_LicenceErorrTitle));
				msgdlg.setMessage(R.string.error_LicenceErorrDescription);
				msgdlg.show();
				break;
				
			case 1007:
				msgdlg.setTitle(getString(R.string.error_InsertUserErrorTitle));
				msgdlg.setMessage(R.string.error_InsertUserErrorDescription);
				msgdlg.show();
				break;
				
			case 1008:
				msgdlg.setTitle(getString(R.string.error_GeneralErorrTitle)+" (1008)");
				msgdlg.setMessage(R.string.error_GeneralErorrDescription);
				msgdlg.show();
				break;
			case 1009:
				msgdlg.setTitle(getString(R.string.error_GeneralErorrTitle)+" (1009)");
				msgdlg.setMessage(R.string.error_GeneralErorrDescription);
				msgdlg.show();
				break;
			case 1010:
				msgdlg.setTitle(getString(R.string.error_GeneralErorrTitle)+" (1010)");
				msgdlg.setMessage(R.string.error_GeneralErorrDescription);
				msgdlg.show();
				break;
			case 1011:
				msgdlg.setTitle(getString(R.string.error_GeneralErorrTitle)+" (1011)");
				msgdlg.setMessage(R.string.error_GeneralErorrDescription);
				msgdlg.show();
				break;
			case 1012:
				// Unlike the general errors, this code uses its own authentication title and
				// message with no numeric suffix.
				msgdlg.setMessage(R.string.error_AuthnticationFiled);
				msgdlg.setTitle(getString(R.string.error_AuthnticationFiledTitle));
				msgdlg.show();
				break;
			case 1013:
				msgdlg.setTitle(getString(R.string.error_GeneralErorrTitle)+" (1013)");
				msgdlg.setMessage(R.string.error_GeneralErorrDescription);
				msgdlg.show();
				break;
			case 1014:
				msgdlg.setTitle(getString(R.string.error_GeneralErorrTitle)+" (1014)");
				msgdlg.setMessage(R.string.error_GeneralErorrDescription);
				msgdlg.show();
				break;
			case 1015:
				msgdlg.setTitle(getString(R.string.error_GeneralErorrTitle)+" (1015)");
				msgdlg.setMessage(R.string.error_GeneralErorrDescription);
				msgdlg.show();
				break;
			case 1016:
				msgdlg.setTitle(getString(R.string.error_GeneralErorrTitle)+" (1016)");
				msgdlg.setMessage(R.string.error_GeneralErorrDescription);
				msgdlg.show();
				break;
			case 1017:
				msgdlg.setTitle(getString(R.string.error_GeneralErorrTitle)+" (1017)");
				msgdlg.setMessage(R.string.error_GeneralErorrDescription);
				msgdlg.show();
				break;
			case 1018:
				msgdlg.setTitle(getString(R.string.error_GeneralErorrTitle)+" (1018)");
				msgdlg.setMessage(R.string.error_GeneralErorrDescription);
				msgdlg.show();
				break;
			case 1020:
				msgdlg.setTitle(getString(R.string.Notification_ForceUpdate_Title));
				msgdlg.setMessage(R.string.Notification_ForceUpdate_msg);
				msgdlg.show();
				break;
			default:
				break;
            }
        }
    };
    
    
    @Override
	public void onDetachedFromWindow() {
    	// Marks this activity's own intent as a local resume when its window is detached.
    	getIntent().putExtra("IslocaleResume", true);
		super.onDetachedFromWindow();
	}



	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		// The launched intent starts out marked local; the checks below can turn that back to
		// false.
		intent.putExtra("IslocaleResume", true);
		Intent callingIntent = getIntent();
		// When this activity's own component lies outside the app package, the launch counts as
		// leaving the app: the new intent is marked non-local and granted access is revoked, so
		// the passcode is asked for again.
		final String pkgName = callingIntent.getComponent().getPackageName();
		if (pkgName != null && !pkgName.toLowerCase().equals("com.obrono.gcloudbackup") || (pkgName != null && !pkgName.toLowerCase().equals("com.obrono.gcloudbackup"))) {
			// App Passcode
			intent.putExtra("IslocaleResume", false);
			oSharedPreferences.SetBooleanPreferences(G9Constant.PasscodeAccessGrantedKey, false);
		} else {
			// Otherwise this intent is flagged so that onPause keeps IslocaleResume true and the
			// coming resume is treated as local.
			callingIntent.putExtra("IslocaleResume", true);
			callingIntent.putExtra("isStartActivityCalled", true);
			if (tabParentActivity != null) {
				tabParentIntent.putExtra("IslocaleResume", true);
				tabParentIntent.putExtra("isStartActivityCalled", true);
				// Walks up through nested BaseTabActivity hosts so each enclosing intent is
				// marked. A local walker is used, so the fields keep the direct tab parent
				// for later calls and onResume.
				Activity parent = tabParentActivity;
				while (BaseTabActivity.class.isAssignableFrom(parent.getClass())) {
					parent = parent.getParent();
					// The walk ends at the top-level activity, whose getParent() returns null.
					if (parent == null) {
						break;
					}
					Intent parentIntent = parent.getIntent();
					parentIntent.putExtra("IslocaleResume", true);
					parentIntent.putExtra("isStartActivityCalled", true);
				}
			}
		}

		// Checks the launch target: an implicit intent with no component gives null here.
		String pkgName1 = null;

		if (intent.getComponent() != null) {
			pkgName1 = intent.getComponent().getPackageName();
		}
		// A target with no component, or in another package, undoes the marks on the new intent,
		// on this intent and on the direct tab parent's intent, so coming back counts as a fresh
		// entry; the intents further up the chain keep the true values set above.
		if (pkgName1 != null && !pkgName1.toLowerCase().contains("com.obrono.gcloudbackup") || pkgName1==null) {
			intent.putExtra("IslocaleResume", false);
			callingIntent.putExtra("isStartActivityCalled", false);
			if (tabParentActivity != null) {
				tabParentIntent.putExtra("IslocaleResume", false);
				tabParentIntent.putExtra("isStartActivityCalled", false);
			}
		}
		super.startActivityForResult(intent, requestCode);
	}
	
	@Override
	public void startActivity(Intent intent) {
		// Applies the same marking steps as startActivityForResult, in the same order, before the
		// plain launch.
		intent.putExtra("IslocaleResume", true);
		Intent callingIntent = getIntent();
		final String pkgName = callingIntent.getComponent().getPackageName();
		if (pkgName != null && !pkgName.toLowerCase().equals("com.obrono.gcloudbackup") || (pkgName != null && !pkgName.toLowerCase().equals("com.obrono.gcloudbackup"))) {
			// App Passcode
			intent.putExtra("IslocaleResume", false);
			oSharedPreferences.SetBooleanPreferences(G9Constant.PasscodeAccessGrantedKey, false);
		} else {
			callingIntent.putExtra("IslocaleResume", true);
			callingIntent.putExtra("isStartActivityCalled", true);
			if (tabParentActivity != null) {
				tabParentIntent.putExtra("IslocaleResume", true);
				tabParentIntent.putExtra("isStartActivityCalled", true);
				Activity parent = tabParentActivity;
				while (BaseTabActivity.class.isAssignableFrom(parent.getClass())) {
					parent = parent.getParent();
					if (parent == null) {
						break;
					}
					Intent parentIntent = parent.getIntent();
					parentIntent.putExtra("IslocaleResume", true);
					parentIntent.putExtra("isStartActivityCalled", true);
				}
			}
		}

		String pkgName1 = null;

		if (intent.getComponent() != null) {
			pkgName1 = intent.getComponent().getPackageName();
		}
		if (pkgName1 != null && !pkgName1.toLowerCase().contains("com.obrono.gcloudbackup") || pkgName1==null) {
			intent.putExtra("IslocaleResume", false);
			callingIntent.putExtra("isStartActivityCalled", false);
			if (tabParentActivity != null) {
				tabParentIntent.putExtra("IslocaleResume", false);
				tabParentIntent.putExtra("isStartActivityCalled", false);
			}
		}
		super.startActivity(intent);
	}
	
	
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {	
    	super.onCreate(savedInstanceState);
    	oSharedPreferences = new G9SharedPreferences(this);
    	// tabParentIntent is only assigned when a parent exists; both launch methods test
    	// tabParentActivity before they touch it.
    	tabParentActivity = getParent();
    	if(tabParentActivity!=null){
    		tabParentIntent = tabParentActivity.getIntent();
    	}
    	
    	
		// if notification is clicked
		boolean isNotificationClicked = getIntent()
				.getBooleanExtra("isNotificationClicked", false);
		// When the notification opens a new instance, skipPasscodeCheck is set and the intent is
		// marked local, so the first onResume neither revokes access nor prompts. When the launch
		// only brought an existing activity to the front, the check runs as usual.
		if (isNotificationClicked)
			if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) == Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) {
				G9NotificationManager.skipPasscodeCheck = false; 
			}else{
				G9NotificationManager.skipPasscodeCheck = true;
				getIntent().putExtra("IslocaleResume", true);

			}
    }
    
    @Override
    protected void onPause()
    {
    	Intent intent = getIntent();
    	// Carries the flag set by a launch into IslocaleResume, so onResume can tell a return from
    	// an in-app screen from a return from outside.
    	boolean isStartActivityCalled = intent.getBooleanExtra("isStartActivityCalled", false);
    	
    	if(isStartActivityCalled){
    		intent.putExtra("IslocaleResume", true);
    	}else{
    		intent.putExtra("IslocaleResume", false); 
    	}
    	
    	// Refreshes the last input time only when one was stored (non-zero), so the allowance
    	// period is counted from this pause.
    	if (oSharedPreferences.GetLongPreferences(G9Constant.LastPasscodeInputTimeKey, 0) != 0)
			oSharedPreferences.SetLongPreferences(
					G9Constant.LastPasscodeInputTimeKey,
					System.currentTimeMillis());
        // Screen tracking stops here and starts again in onResume.
        gaTracker oTracker = new gaTracker(this);
        oTracker.StopScreen(this);
        super.onPause();
    }

    @Override
    protected void onResume(){
    	super.onResume();
		
	    gaTracker oTracker = new gaTracker(this);
	    oTracker.StartScreen(this);

		// Activities hosted in a tab skip the check entirely.
		if (tabParentActivity == null)
		{
			Intent intent = getIntent();
			// Cleared so that a later pause with no launch counts as leaving the app.
			intent.putExtra("isStartActivityCalled", false);
			boolean isLocal = intent.getBooleanExtra("IslocaleResume", false);
			boolean isUsePasscode = oSharedPreferences.GetBooleanPreferences(
					G9Constant.UsePasscodeKey, false);
			if (!isLocal && isUsePasscode) {
				oSharedPreferences.SetBooleanPreferences(
						G9Constant.PasscodeAccessGrantedKey, false);
			}
			boolean isAccessGranted = oSharedPreferences.GetBooleanPreferences(
					G9Constant.PasscodeAccessGrantedKey, false);
			if (!isAccessGranted && isUsePasscode) {
				long lastAccessTime = oSharedPreferences.GetLongPreferences(
						G9Constant.LastPasscodeInputTimeKey, 0);
				// For example, if the allowance period is P ms and the last stored time is t, a
				// resume at t + P or later prompts, while a resume at t + P - 1 does not.
				if (System.currentTimeMillis() - lastAccessTime >= G9Constant.PasscodeAllowancePeriod) {
					// skipPasscodeCheck lets one resume through: when it is set, it is cleared
					// here instead of prompting.
					if (!G9NotificationManager.skipPasscodeCheck) {
						Intent oIntent = new Intent(
								getApplicationContext(),
								PassCodeInputActivity.class);
						oIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

						oIntent.putExtra(
								"RequestType",
								PasscodeSettingsActivity.RequestType.GrantAccess
										.ordinal());
						// This goes through this class's own override: the target is in the app
						// package, so the pause it causes keeps IslocaleResume true and returning
						// from the passcode screen does not revoke access again. After a
						// notification launch the skip flag is then set, so the next qualifying
						// resume does not prompt again.
						startActivityForResult(oIntent, 1);

						// when notification is clicked
						if (intent.getBooleanExtra("isNotificationClicked",
								false))
							G9NotificationManager.skipPasscodeCheck = true;
						
					} else {
						G9NotificationManager.skipPasscodeCheck = false;
					}
				}
			}
		}
    }

    @Override
    public void onActivityResult(int requestCode,int resultCode,Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /*
     * Show loading view
     */
    protected void vShowProgressDialog(String sMessage,boolean bIsRemovable)
    {
        // Each call replaces the stored reference, so vRemoveProgressDialog can only dismiss the
        // most recent dialog.
        pdLoadingView = new CustomProgressDialog(mContext);
        pdLoadingView.setMessage(sMessage);
        pdLoadingView.setCancelable(bIsRemovable);
        pdLoadingView.show();
    }
    /*
     * Removing loading view
     */
    protected void vRemoveProgressDialog()
    {
        // The null check lets removal run safely before any dialog has been shown.
        if(pdLoadingView != null)
            pdLoadingView.dismiss();
    }

  
}
