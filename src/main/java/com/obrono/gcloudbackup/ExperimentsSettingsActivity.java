/*
 * Settings screen for three optional backup features: instant backup with a network choice,
 * deleting camera photos after a chosen period, and always opening the gallery. onCreate loads
 * each saved flag, ticks the checkboxes and passes the value to the matching toggle method. Each
 * toggle method writes the flag back to shared preferences and dims or enables the related
 * widgets. For instant backup and camera-photo deletion, the toggle also forces the option off in
 * the UI unless both photo and movie backup are on. Checkbox, radio-button and spinner listeners
 * keep preferences in step while the screen is open, and leaving with Back reports the final state
 * to analytics.
 */
package com.obrono.gcloudbackup;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import androidx.core.app.ShareCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.obrono.Adapter.CustomSpinnerAdapter;
import com.obrono.Utility.InstantBackupManager;
import com.obrono.Utility.gaTracker;

public class ExperimentsSettingsActivity extends  BaseActivity implements CompoundButton.OnCheckedChangeListener {

	private CheckBox chkEnableInstantBackup;
	private CheckBox chkEnableDeleteCameraPhotos;
	private CheckBox chkEnableAlwaysOpenGallery;
	private TextView txtEnableInstantBackup;
	private TextView txtEnableDeleteCameraPhotos1;
	private TextView txtEnableDeleteCameraPhotos2;
	private TextView txtEnableAlwaysOpenGallery;
	
	private RadioButton rbtnOnlyWifi;
	private RadioButton rbtnWifiAndMobile;
	private Spinner spinnerDeletePeriods;
	/**
	 * Values read from preferences in onCreate, used only for the first UI setup; later changes go
	 * straight to preferences.
	 */
	private boolean isInstantBackupEnabled;
	private boolean isDeleteCameraPhotoEnabled;
	private boolean isAlwaysOpenGalleryEnabled;
	/**
	 * Spinner labels, built in onCreate from a resource array with a unit word appended; index i
	 * pairs with nDaysValues[i].
	 */
	private String[] array;
	private CustomSpinnerAdapter adapter;
	/**
	 * Days stored for each spinner position, in the same order as the labels.
	 */
	private int[] nDaysValues;
	private InstantBackupManager oInstantBackupManager;
	
	private gaTracker Tracker;
	/**
	 * Analytics category passed to every tracker call on this screen.
	 */
	private String AnayticsCategory="GCloud Labs Settings";
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.experiments_settings);
        setTitle(R.string.setting_lab_title);
        
        Tracker = new gaTracker(this);
        
        chkEnableInstantBackup=(CheckBox)findViewById(R.id.chkEnableInstantBackup);
        chkEnableDeleteCameraPhotos=(CheckBox)findViewById(R.id.chkEnableDeleteCameraPhotos);
        chkEnableAlwaysOpenGallery=(CheckBox)findViewById(R.id.chkEnableAlwaysOpenGallery);
        txtEnableInstantBackup=(TextView)findViewById(R.id.txtEnableInstantBackup);
        txtEnableDeleteCameraPhotos1=(TextView)findViewById(R.id.txtEnableDeleteCameraPhotos1);
        txtEnableDeleteCameraPhotos2=(TextView)findViewById(R.id.txtEnableDeleteCameraPhotos2);
        txtEnableAlwaysOpenGallery=(TextView)findViewById(R.id.txtEnableAlwaysOpenGallery);
        rbtnOnlyWifi = (RadioButton) findViewById(R.id.rbOnlyWifi);
	    rbtnWifiAndMobile = (RadioButton) findViewById(R.id.rbMobileAndWifi);
	    spinnerDeletePeriods=(Spinner)findViewById(R.id.spinnerDeletePeriods);
        
	    txtEnableInstantBackup.setSingleLine(false);
	    txtEnableDeleteCameraPhotos1.setSingleLine(false);
	    txtEnableDeleteCameraPhotos2.setSingleLine(false);
	    txtEnableAlwaysOpenGallery.setSingleLine(false);
	    
	    chkEnableInstantBackup.setOnCheckedChangeListener(this);
	    chkEnableDeleteCameraPhotos.setOnCheckedChangeListener(this);
	    chkEnableAlwaysOpenGallery.setOnCheckedChangeListener(this);
	    rbtnOnlyWifi.setOnCheckedChangeListener(this);
	    rbtnWifiAndMobile.setOnCheckedChangeListener(this);
	    
	    oInstantBackupManager=new InstantBackupManager(mContext);
        
        // Phones are locked to portrait; tablets may rotate.
        if (!bIsTablet)
        	this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        
        // The resource array needs at least four entries, one for each index written below and
        // each value in nDaysValues.
        array=getResources().getStringArray(R.array.DeletePeroids);
        array[0]=array[0]+" "+getString(R.string.weeks_time);
        array[1]=array[1]+" "+getString(R.string.month_time);
        array[2]=array[2]+" "+getString(R.string.months_time);
        array[3]=array[3]+" "+getString(R.string.months_time);
        
        adapter = new CustomSpinnerAdapter(mContext, array);
        nDaysValues=new int[]{14,30,90,180};
        spinnerDeletePeriods.setAdapter (adapter);
        
        // An absent key counts as off for all three features.
        isInstantBackupEnabled=oSharedPreferences.GetBooleanPreferences("EnableInstantBackup", false);
        isDeleteCameraPhotoEnabled=oSharedPreferences.GetBooleanPreferences("EnableDeleteCameraPhoto", false);
        isAlwaysOpenGalleryEnabled=oSharedPreferences.GetBooleanPreferences("AlwaysOpenGallery", false);
        
        chkEnableInstantBackup.setChecked(isInstantBackupEnabled);
        chkEnableDeleteCameraPhotos.setChecked(isDeleteCameraPhotoEnabled);
        chkEnableAlwaysOpenGallery.setChecked(isAlwaysOpenGalleryEnabled);
        // The toggles run even though setChecked above already fired the listeners for boxes that
        // became checked; setChecked(false) on an unchecked box fires nothing, so this is what
        // applies the off state.
        toggleInstantBackup(isInstantBackupEnabled);
        toggleCameraRetention(isDeleteCameraPhotoEnabled);
        toggleAlwayOpenGallery(isAlwaysOpenGalleryEnabled);
        spinnerDeletePeriods.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
        	@Override
        	public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) 
				{ 
					// Stores the day count, not the position: selecting position 2 stores 90.
					oSharedPreferences.SetIntPreferences("DeleteCameraPhotoPeriod",nDaysValues[pos]);
				}
        	@Override
        	public void onNothingSelected(AdapterView<?> parent) {}
        });
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
	{
		// The two radio buttons each write their own key with their own checked state, so one
		// check change can produce two writes.
		switch (buttonView.getId())
		{
			case R.id.chkEnableInstantBackup:
				toggleInstantBackup(isChecked);
				break;
			case R.id.rbOnlyWifi:
			    oSharedPreferences.SetBooleanPreferences("EnableInstantBackupON3G", isChecked);
				break;
			case R.id.rbMobileAndWifi:
			    oSharedPreferences.SetBooleanPreferences("EnableInstantBackupWIFI", isChecked);
				break;
			case R.id.chkEnableDeleteCameraPhotos:
				toggleCameraRetention(isChecked);
				break;
			case R.id.chkEnableAlwaysOpenGallery:
				toggleAlwayOpenGallery(isChecked);
				break;
		}
	}
	
	public void vSendFeedback(View v)
	{
		Tracker.ButtonPressed(AnayticsCategory, getString(R.string.GCloudLabsSendFeedback));
        final String EMAIL = getString(R.string.technical_support_email);
        final String SUPJECT = "G Cloud Labs Feedback";

        try
        {
        	ShareCompat.IntentBuilder.from(this).addEmailTo(EMAIL).setSubject(SUPJECT).setType("message/rfc822").startChooser();
        }
        catch (Exception e) 
        {
        	((BaseActivity)mContext).oUtility.vShowDialog(mContext.getString(R.string.error_AppNotFound_Title), String.format(mContext.getString(R.string.error_AppNotFound_Msg),mContext.getString(R.string.error_BrowserAppError)));
        }
        
	}
	
	private void toggleInstantBackup(boolean isEnabled)
	{
		// The requested value is saved before the photo/movie check, so the preference can stay
		// true while the UI shows the option as off.
		oSharedPreferences.SetBooleanPreferences("EnableInstantBackup", isEnabled);
		boolean backupPhoto=oSharedPreferences.GetBooleanPreferences("backup_Photo", false);
		boolean backupVideo=oSharedPreferences.GetBooleanPreferences("backup_Movie",false);
		// Instant backup needs both photo and video backup turned on
		if(!backupPhoto || !backupVideo)
        {
        	// Nothing in this method turns the checkbox back on, so it stays disabled for the rest
        	// of this screen once either backup type is off.
        	chkEnableInstantBackup.setEnabled(false);
        	chkEnableInstantBackup.setTextColor(mContext.getResources().getColor(R.color.textview_dimmed));
        	// Forcing the local flag off makes the radio buttons disabled, the text dimmed and the
        	// observer closed below.
        	isEnabled=false;
        }
        
		rbtnOnlyWifi.setEnabled(isEnabled);
	    rbtnWifiAndMobile.setEnabled(isEnabled);
	    
	    // Radio states are read again on every call; with no saved value, only-WiFi starts checked
	    // and mobile-and-WiFi unchecked.
	    rbtnOnlyWifi.setChecked(oSharedPreferences.GetBooleanPreferences("EnableInstantBackupON3G", true));
	    rbtnWifiAndMobile.setChecked(oSharedPreferences.GetBooleanPreferences("EnableInstantBackupWIFI", false));
	    
		if(isEnabled)
		{
			txtEnableInstantBackup.setTextColor(mContext.getResources().getColor(R.color.textview_color_primary));
			oInstantBackupManager.vInitiatePhotoesObserver(false);
		}
		else
		{
			txtEnableInstantBackup.setTextColor(mContext.getResources().getColor(R.color.textview_dimmed));
			oInstantBackupManager.closePhotoesObserver();
		}
	}
	
	private void toggleCameraRetention(boolean isEnabled)
	{
		// As with instant backup, the requested value is saved before the photo/movie check can
		// force the UI off.
		oSharedPreferences.SetBooleanPreferences("EnableDeleteCameraPhoto",isEnabled);
		boolean backupPhoto=oSharedPreferences.GetBooleanPreferences("backup_Photo", false);
		boolean backupVideo=oSharedPreferences.GetBooleanPreferences("backup_Movie",false);
		if(!backupPhoto || !backupVideo)
        {
        	chkEnableDeleteCameraPhotos.setEnabled(false);
        	chkEnableDeleteCameraPhotos.setTextColor(mContext.getResources().getColor(R.color.textview_dimmed));
        	isEnabled=false;
        }
        
		spinnerDeletePeriods.setEnabled(isEnabled);
		// The adapter is set again before the saved period is restored as a selection.
		spinnerDeletePeriods.setAdapter (adapter);
		// Maps the saved day count back to a spinner position: 30→1, 90→2, 180→3; 14, an unset
		// value (0) or any other number falls to position 0.
		int nPosition=0;
		if(oSharedPreferences.GetIntPreferences("DeleteCameraPhotoPeriod", 0)==30)
			nPosition=1;
		else if(oSharedPreferences.GetIntPreferences("DeleteCameraPhotoPeriod", 0)==90)
			nPosition=2;
		else if(oSharedPreferences.GetIntPreferences("DeleteCameraPhotoPeriod", 0)==180)
			nPosition=3;
		spinnerDeletePeriods.setSelection(nPosition);
		
		if(isEnabled)
		{
			txtEnableDeleteCameraPhotos1.setTextColor(mContext.getResources().getColor(R.color.textview_color_primary));
			txtEnableDeleteCameraPhotos2.setTextColor(mContext.getResources().getColor(R.color.textview_color_primary));
		}
		else
		{
			txtEnableDeleteCameraPhotos1.setTextColor(mContext.getResources().getColor(R.color.textview_dimmed));
			txtEnableDeleteCameraPhotos2.setTextColor(mContext.getResources().getColor(R.color.textview_dimmed));
		}
	}
	
    @Override
 	public void onBackPressed() 
	{
	   	String Category;
	   	String SettingName;
	   	
	   	// Features whose checkbox was disabled for missing photo/movie backup are not reported.
	   	if(chkEnableInstantBackup.isEnabled())
	    {
	   		Category=getString(R.string.InstanceBackup);
			// On reports 1 with the network choice appended to the category; off reports 0 with
			// the bare category.
			if(chkEnableInstantBackup.isChecked())
			{
				if(rbtnOnlyWifi.isChecked())
					Category+=getString(R.string.InstanceBackupOnlyWIFI);
				else
					Category+=getString(R.string.InstanceBackupBoth);
				Tracker.SettingsChecked(AnayticsCategory, Category, 1L);
			}
			else
				Tracker.SettingsChecked(AnayticsCategory,Category, 0L);
	    }
	   	
	   	if(chkEnableDeleteCameraPhotos.isEnabled())
	    {
	   		Category = getString(R.string.CameraRetenntion);
			if(chkEnableDeleteCameraPhotos.isChecked())
			{
				// The selected period label is appended in parentheses, for example
				// "<category>(<position-1 label>)".
				Category+="("+spinnerDeletePeriods.getSelectedItem().toString()+")";
				Tracker.SettingsChecked(AnayticsCategory, Category, 1L);
			}
			else
				Tracker.SettingsChecked(AnayticsCategory, Category, 0L);
	    }
	   	
	   	// Always-open-gallery has no enabled check, so it is reported on every exit.
	   	SettingName = getString(R.string.AlwaysOpenGallery);
		if(chkEnableAlwaysOpenGallery.isChecked())
		{
			Tracker.SettingsChecked(AnayticsCategory, SettingName, 1L);
		}
		else
			Tracker.SettingsChecked(AnayticsCategory, SettingName, 0L);
		
		// Analytics are sent first, then normal back handling closes the screen.
		super.onBackPressed();
	}
	
	private void toggleAlwayOpenGallery(boolean isEnabled)
	{
		// Only the label colour reflects the state; the checkbox itself is never disabled.
		oSharedPreferences.SetBooleanPreferences("AlwaysOpenGallery",isEnabled);
		if(isEnabled)
			txtEnableAlwaysOpenGallery.setTextColor(mContext.getResources().getColor(R.color.textview_color_primary));
		else
			txtEnableAlwaysOpenGallery.setTextColor(mContext.getResources().getColor(R.color.textview_dimmed));
	}
}
