/*
 * A purchase-and-activate screen for a separate root-key app. One button opens that app's store
 * listing. The other button asks oUtility.checkRootKey about the key and acts on the status it
 * returns. For a valid key, the screen sets the rooted flag and tests root access on a worker
 * thread. It then goes back to the UI thread to store isAccessGiven and show the dialog that
 * matches. An invalid or uninstalled key clears isAppsBackupAcivated and shows a dialog.
 * bIsTablet, oUtility, oSharedPreferences and mContext come from BaseActivity.
 */
package com.obrono.gcloudbackup;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obrono.Utility.Enumeration;

import android.content.Context;
public class BuyRootActivity extends BaseActivity implements View.OnClickListener {

	private Button btnBuyNow,btnActivateApp;
	private TextView txt1,txt2,txt3,txt4;
	/**
	 * The package name of the key app. It is used both in the store links and as the checkRootKey
	 * argument, so both always point at the same package.
	 */
	private final String RootKeyPkgName = "com.obrono.gcloudbackuprootkey";
	
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.buy_root);
		// Phones are locked to portrait, while tablets keep free rotation.
		if (!bIsTablet)
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		btnBuyNow=(Button)findViewById(R.id.btnBuyNow);
		btnActivateApp=(Button)findViewById(R.id.btnActivateNow);
		
		txt1=(TextView)findViewById(R.id.txt1);
		txt2=(TextView)findViewById(R.id.txt2);
		txt3=(TextView)findViewById(R.id.txt3);
		txt4=(TextView)findViewById(R.id.txt4);
		
		// Lets the four explanatory texts wrap onto several lines.
		txt1.setSingleLine(false);
		txt2.setSingleLine(false);
		txt3.setSingleLine(false);
		txt4.setSingleLine(false);
		
		btnBuyNow.setOnClickListener(this);
		btnActivateApp.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
			case R.id.btnBuyNow:
				// The market: URI needs an app that handles it. If startActivity throws, for
				// example because no activity can handle it, the web store URL is opened instead.
				try 
				{
	                startActivity(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("market://details?id="+RootKeyPkgName)));
	            }catch (Exception ex)
	            {
	                startActivity(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("http://play.google.com/store/apps/details?id="+RootKeyPkgName)));
	            }
			break;

			case R.id.btnActivateNow:
			
				final Enumeration.CheckRootKey status=oUtility.checkRootKey(mContext,RootKeyPkgName);		
			
				// A status other than ValidKey, InValidKey or UninstalledKey matches no branch,
				// and nothing is shown.
				if(status == Enumeration.CheckRootKey.ValidKey)
				{
					oUtility.vUpdateUserRootedFlag(mContext, oSharedPreferences, true);

					// The root-access check runs on a worker thread. The preference write and the
					// dialog are posted back with runOnUiThread, because views and dialogs must be
					// touched on the UI thread.
					Runnable rCheckRoot = new Runnable() {
						
						@Override
						public void run() 
						{ 
							final boolean bIsAccessGiven = oUtility.isAccessGiven(mContext, true);
							
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									
									if(bIsAccessGiven) 
									{
										oSharedPreferences.SetBooleanPreferences("isAccessGiven", true);
										oUtility.showDialog(Enumeration.CheckRootKey.Acivated, mContext);
									} 
									else 
									{
										oSharedPreferences.SetBooleanPreferences("isAccessGiven", false);
										oUtility.showDialog(Enumeration.CheckRootKey.NoRootAccess, mContext);
									}
								}
							});
						}			
					};
					
					new Thread(rCheckRoot).start();
				}
				else if(status==Enumeration.CheckRootKey.InValidKey)
				{
					oSharedPreferences.SetBooleanPreferences("isAppsBackupAcivated", false);
					oUtility.showDialog(Enumeration.CheckRootKey.InValidKey, mContext);
				}
				else if(status==Enumeration.CheckRootKey.UninstalledKey)
				{
					oSharedPreferences.SetBooleanPreferences("isAppsBackupAcivated", false);
					oUtility.showDialog(Enumeration.CheckRootKey.UnAcivated, mContext);
				}
				break;
				
			default:
				
			break;
		}
	}

	public static void start(Context context) {
		context.startActivity(new Intent(context, BuyRootActivity.class));
	}
}
