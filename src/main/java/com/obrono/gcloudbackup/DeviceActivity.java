/*
 * Lists stored devices, and when one is tapped, clones that device onto this phone on a background
 * thread, after filling the request with this phone's details. A result code of 0 goes to
 * hSignupHandler, which applies the device's settings and opens DatabaseRestore. Nonzero codes and
 * exception codes go to hBaseActivity. Error code 1011 gets exactly one retry on a fresh thread
 * after five seconds.
 */
package com.obrono.gcloudbackup;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.gallavio.storage.CustomExceptions;
import com.obrono.Adapter.DeviceAdapter;
import com.obrono.Entity.DeviceInfo;
import com.obrono.Managers.ParserManager;
import com.obrono.Managers.UserManager;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

public class DeviceActivity extends BaseActivity implements OnItemClickListener {

    private UserManager 		oUserManager;
    private ListView 			listView; 
    private DeviceInfo 			oDeviceInfo;
    private DeviceAdapter 		oDeviceAdapter;
    private ArrayList<DeviceInfo> 	arDeviceInfo;
    /**
     * Starts at -1 and is handed to registerBatteryReceiver. vPrepareCloneDevice sends whatever
     * value it holds then, "-1" if it was never changed.
     */
    private AtomicInteger 		level = new AtomicInteger(-1);
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_activity);
		listView = (ListView) findViewById(R.id.lvDataSelection);
		
		oUserManager 		= new UserManager(this);
		oUtility.registerBatteryReceiver(level);
		
		arDeviceInfo 	= oDataStorage.arReadDeviceInfoList();
		oDeviceAdapter 	= new DeviceAdapter(this, arDeviceInfo);
		
		listView.setAdapter(oDeviceAdapter); 
		listView.setOnItemClickListener(this);
	}
 
	public void onItemClick(AdapterView<?> a, View v, int position, long id) {
		// The chosen device is kept in a field because the worker threads and hSignupHandler read
		// it later. A second tap before they finish replaces it.
		oDeviceInfo = arDeviceInfo.get(position);
		vCloneDevice(); 
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	private void vCloneDevice(){
		
		vShowProgressDialog(getString(R.string.dataSelection_RestartServiceWait), true);
		
		new Thread(new Runnable() {  
	        public void run() {
	        	
				vPrepareCloneDevice();

	        	try {
	        		oUserManager.vCloneDevice(oDeviceInfo.getDeviceID());
	        		
					if (oUserManager.nErrorCode == 0){
						hSignupHandler.sendEmptyMessage(oUserManager.nErrorCode);
					}
					else{
						hBaseActivity.sendEmptyMessage(oUserManager.nErrorCode);
					}
				} catch (CustomExceptions ex) {
					
					// The retry thread sleeps 5000 ms and repeats the same call once. Any failure
					// then is reported as is, with no further retry. An interrupt only cuts the
					// wait short.
					if(ex.getErrorCode() == 1011){
						// retry once after a short delay
						Thread thread = new Thread(new Runnable() {
							
							@Override
							public void run()
							{
								try
								{
									try
									{
										Thread.sleep(5000);
									} catch (InterruptedException e)
									{
										e.printStackTrace();
									}
									
									oUserManager.vCloneDevice(oDeviceInfo.getDeviceID());
									
									if (oUserManager.nErrorCode == 0){
										hSignupHandler.sendEmptyMessage(oUserManager.nErrorCode);
									}
									else{
										hBaseActivity.sendEmptyMessage(oUserManager.nErrorCode);
									}
								}catch (CustomExceptions XMLex){
									hBaseActivity.sendEmptyMessage(XMLex.getErrorCode());
								}
							}
						});
						thread.start();
						
					}
					else{
						hBaseActivity.sendEmptyMessage(ex.getErrorCode());
					}
				}
	        }  
		  }).start();
	}
	
	
    /**
     * Created on the main thread while the activity is constructed, so handleMessage runs on the
     * UI thread and can dismiss the dialog and start activities.
     */
    private Handler hSignupHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			vRemoveProgressDialog();
			
			ParserManager oParserManager;
			// Only code 0 is ever sent here, since nonzero codes go to hBaseActivity.
			switch (msg.what) {
			
			case 0:
				oParserManager = new ParserManager(mContext);
				
				// With no stored settings, a default settings string with every flag set to "1" is
				// parsed instead.
				if (!oUtility.isNullOrEmpty(oDeviceInfo.getDeviceSetting()))
					oParserManager.vParseDeviceSettings(oDeviceInfo.getDeviceSetting());
				else
					oParserManager.vParseDeviceSettings("<Settings BA=\"1\" BP=\"1\" BPALL=\"1\" BS=\"1\" BC=\"1\"></Settings>");
				
				Intent oDatabaseRestore = new Intent(DeviceActivity.this, DatabaseRestore.class);
				// The device ID travels to DatabaseRestore as the "DeviceID" extra. finish() then
				// drops this list from the back stack.
				oDatabaseRestore.putExtra("DeviceID", oDeviceInfo.getDeviceID());
				
				startActivity(oDatabaseRestore);
				finish();
				break;
			}
		}
	};

	private void vPrepareCloneDevice(){
		oUserManager.sAndroidVersion = android.os.Build.VERSION.RELEASE;
		oUserManager.sIMEI 			= oUtility.sGetPhoneIMEI();
		oUserManager.sSerialNumber 	= oUtility.sGetPhoneSerialNumber();
		oUserManager.sModelNumber 	= android.os.Build.MODEL;
		oUserManager.sManufacturer 	= android.os.Build.MANUFACTURER;
		oUserManager.sBatteryLevel 	= String.valueOf(level.get());
		oUserManager.sConnectionType = oUtility.sGetConnectionType();
		// Sent as the locale's display name, for example "English (United States)", not a language
		// code.
		oUserManager.sDeviceLanguage = Locale.getDefault().getDisplayName();
	}
}
