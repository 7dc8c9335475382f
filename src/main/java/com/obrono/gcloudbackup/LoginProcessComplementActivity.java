/*
 * Hosts the sign-up completion form in a full-screen FrameLayout and locks phones, but not
 * tablets, to portrait. It reads the stored LoginStatus: 4 shows no form, 6 opens the email
 * sign-up variant, and any other value opens the standard one. onDestroy finalizes the form before
 * the base class tears down.
 */
package com.obrono.gcloudbackup;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class LoginProcessComplementActivity extends BaseActivity {
	private FrameLayout flRootView;
	private SMSVerification oSmsVerification;
	private int nLoginStatus;
	private LoginProcessComplement oCompletion;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		flRootView = new FrameLayout(mContext);
		flRootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		setContentView(flRootView);
		if(bIsTablet==false){
			setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		nLoginStatus = mSharedPreferences.getPreferences("LoginStatus", 0);
		
		if(nLoginStatus!=4){
			oCompletion = new LoginProcessComplement(mContext, flRootView);
			oCompletion.completeLoginProcess(nLoginStatus==6 ?true : false);
		}
	}
	
	@Override
	protected void onDestroy() {		
		if(oCompletion!=null){
			oCompletion.doFinalize();
		}
		super.onDestroy();
	}

}
