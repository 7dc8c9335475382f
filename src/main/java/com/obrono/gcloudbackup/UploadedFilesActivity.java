/*
 * Builds a grouped list of what the last backup uploaded and lets the user open media files from
 * it. onCreate reads the uploaded file records from the database, sorts them by name and assigns
 * each to a named group in hm_DATA. UploadedFilesAdapter renders that map, and alExpandedGroups
 * tracks which groups are open. Group clicks toggle expansion by hand, and child clicks go through
 * vHandleChild to an ACTION_VIEW intent. The close control and the back key leave through an
 * invite dialog, an interstitial ad, or straight to the dashboard, and the database connection
 * opened in onCreate is closed in onDestroy.
 */
package com.obrono.gcloudbackup;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import androidx.core.content.FileProvider;
import android.view.Gravity;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obrono.Adapter.UploadedFilesAdapter;
import com.obrono.Entity.G9File;
import com.obrono.Entity.UploadedSmartApp;
import com.obrono.UI.Dialog.AdsDialog;
import com.obrono.UI.Dialog.HelpFriendsDialog;
import com.obrono.UI.Util.ToastUtil;
import com.obrono.Utility.G9Constant;
import com.obrono.Utility.G9Log;
import com.obrono.Utility.GSUtilities;
import com.obrono.Utility.UserExtensionsUtil;
import com.obrono.Utility.gaTracker;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class UploadedFilesActivity extends BaseActivity implements
		ExpandableListView.OnGroupClickListener, ExpandableListView.OnChildClickListener {

	private ExpandableListView lvUploadedFiles;
	private ArrayList<G9File> uploadedFiles;
	private UploadedFilesAdapter mAdapter;
	/**
	 * Titles of groups the user has expanded; the same list object is handed to the adapter, and
	 * onGroupClick adds titles to it and removes them.
	 */
	private ArrayList<String> alExpandedGroups = new ArrayList<String>();
	/**
	 * Insertion-ordered map from group title to its child files, with access order off, so groups
	 * appear in the order their titles are first put and later puts for an existing title keep its
	 * place.
	 */
	private Map<String, ArrayList<G9File>> hm_DATA = new LinkedHashMap<String, ArrayList<G9File>>(0, 0.75f, false);
	private HashMap<String, ArrayList<String>> hmMyApps;
	/**
	 * Scratch list for the group currently being filled, shared by onCreate and vHandleMediaFiles
	 * and set to null once grouping is done.
	 */
	private ArrayList<G9File> al_childs;
	private G9Log oG9Log;
	private ImageView ivCloseAds;
	private AdView adView;
	private InterstitialAd interstitial;
	private int InterstitialAmazonAdsTryCount = 0;
	private gaTracker tracker;
	/**
	 * Analytics category for the interstitial events, read from resources in onCreate.
	 */
	private String AnayticsCategory = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.uploadedfiles);

        lvUploadedFiles = (ExpandableListView) findViewById(R.id.listViewUploadedFiles);
		
		this.lvUploadedFiles.setOnGroupClickListener(this);
		this.lvUploadedFiles.setOnChildClickListener(this);

		oG9Log = new G9Log();
		oG9Log.prepareLogSession(this.getClass());

		oNotificationManager.clearNotification(G9Constant.PrimaryNotificationId);

		tracker = new gaTracker(mContext);
		AnayticsCategory = getString(R.string.InterstitialAds);

//      keep phones in portrait mode
        if(!bIsTablet){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

		ivCloseAds = (ImageView) findViewById(R.id.ivCloseAds);
		adView = (AdView) findViewById(R.id.adView);
		
		// check if Close button can fit beside the AdView or overlap with it
		int Width = mContext.mUtility.getScreenSize(true);
		// The 320 banner width is run through convertValue to compare with the screen width; for
		// example, with a width of 1080, a converted banner of 840 and a 120-wide close button,
		// 960 fits, so the button is moved to the end of its row.
		int AdViewWidth = mContext.mUtility.convertValue(320);
		int CloseBtnWidth = ivCloseAds.getLayoutParams().width;
		if ((AdViewWidth + CloseBtnWidth) <= Width) {
			// Close button fits beside the AdView
			LinearLayout.LayoutParams oLayoutParams = (LinearLayout.LayoutParams) ivCloseAds
					.getLayoutParams();
			oLayoutParams.gravity = Gravity.END;
			ivCloseAds.setLayoutParams(oLayoutParams);

		}

		// The close button follows the banner, hiding when the ad fails and showing once it loads,
		// so a failed banner leaves no close button on screen.
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdFailedToLoad(int errorcode) {
				super.onAdFailedToLoad(errorcode);
				// AdView hide
				if (ivCloseAds != null) {
					ivCloseAds.setVisibility(View.GONE);
				}
				adView.setVisibility(View.GONE);
			}

			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				if (ivCloseAds != null) {
					ivCloseAds.setVisibility(View.VISIBLE);
				}
				adView.setVisibility(View.VISIBLE);
			}
		});

		// Create the interstitial.
		interstitial = new InterstitialAd(UploadedFilesActivity.this);
		// Insert the Ad Unit ID
		interstitial.setAdUnitId(getResources().getString(R.string.Ads_InterstitialID));
		// Records an analytics event when the interstitial opens; vCloseUploadedFiles replaces
		// this listener before it shows the ad.
		interstitial.setAdListener(new AdListener() {

			@Override
			public void onAdOpened() {
				super.onAdLeftApplication();
				tracker.ButtonPressed(AnayticsCategory,
					getString(R.string.InterstitialAds_Clicked));
			}

		});

		// The connection stays open for the activity's life and is closed in onDestroy.
		mDataStorage.openDBConnection();
		// The time stored under LastBackup is passed to the read, with the current time as the
		// default when none is stored.
		uploadedFiles = mDataStorage
				.vReadUploadedFilesNames(mSharedPreferences.getPreferences(
						"LastBackup", System.currentTimeMillis()));

		// Get hashMap of Smart Apps first
		HashMap<String, UploadedSmartApp> smartApssUploaded = mDataStorage
					.mapReadSmartAppsUploadedList();
		// One smart app's group is put before any file is grouped, so when present it is the first
		// group in the insertion-ordered map.
		if (smartApssUploaded != null && !smartApssUploaded.isEmpty()) {
				UploadedSmartApp value = smartApssUploaded.get("com.whatsapp");
				if (value != null) {
					String name = value.getName();
					hm_DATA.put(name, new ArrayList<G9File>());
				}
		}

		// Because files are sorted before grouping, each group's place follows its alphabetically
		// first file and children are added in name order.
		Collections.sort(uploadedFiles, new NameComparator());
		// An empty file list returns to the dashboard even if the smart-app group was added above.
		if (uploadedFiles.isEmpty()) {
			vReturnToDashboard();
		} else {
			// Installed-app records keyed by package name; element 1 of each record is read below
			// as the app size.
			hmMyApps = mDataStorage.readMyApps();
			for (G9File g9File : uploadedFiles) {
				String fileName = g9File.getName();
				// Contacts, SMS, call log, calendar, bookmark and settings files only create an
				// empty group title; the files themselves are not added as children.
				if (UserExtensionsUtil.isContact(mContext, fileName)) {
					fileName = getString(R.string.setting_AddressBook);
					// Prepare empty names for expandable view categories
					hm_DATA.put(fileName, new ArrayList<G9File>());
				} else if (UserExtensionsUtil.isSMS(mContext, fileName)) {
					fileName = getString(R.string.setting_SMS);
					hm_DATA.put(fileName, new ArrayList<G9File>());
				} else if (UserExtensionsUtil.isCalls(mContext, fileName)) {
					fileName = getString(R.string.setting_CallLog);
					hm_DATA.put(fileName, new ArrayList<G9File>());
				} else if (UserExtensionsUtil.isCalendars(mContext, fileName)) {
					fileName = getString(R.string.setting_Calendars);
					hm_DATA.put(fileName, new ArrayList<G9File>());
				} else if (UserExtensionsUtil.isBookmarks(mContext, fileName)) {
					fileName = getString(R.string.setting_Bookmarks);
					hm_DATA.put(fileName, new ArrayList<G9File>());
				} else if (UserExtensionsUtil.isSettings(mContext, fileName)) {
					fileName = getString(R.string.setting_Settings);
					hm_DATA.put(fileName, new ArrayList<G9File>());
				} else if (g9File.getPackageName() == null || (g9File.getPackageName()).equals("-1")) {
						if (UserExtensionsUtil.isPhoto(mContext, fileName)) {
							fileName = getString(R.string.setting_Photo);
							vHandleMediaFiles(fileName, g9File);
						} else if (UserExtensionsUtil.isMusic(mContext, fileName)) {
							fileName = getString(R.string.setting_Music);
							vHandleMediaFiles(fileName, g9File);
						} else if (UserExtensionsUtil.isVideo(mContext, fileName)) {
							fileName = getString(R.string.setting_Movie);
							vHandleMediaFiles(fileName, g9File);
						} else if (UserExtensionsUtil.isDocument(mContext, fileName)) {
							fileName = getString(R.string.setting_Doc);
							vHandleMediaFiles(fileName, g9File);
						}
				} else {
						if (!g9File.getPackageName().equals("-1")) {
							String packageName = g9File.getPackageName();
							// Packages missing from the installed-app records are dropped; known
							// ones become a child under the apps-data group.
							ArrayList<String> tempMap = hmMyApps
									.get(packageName);
							if(tempMap != null) {
								fileName = getString(R.string.Apps_Data);
								if(hm_DATA.containsKey(fileName)) {
									al_childs = hm_DATA.get(fileName);
								} else {
									al_childs = new ArrayList<G9File>();
								}
								// The child stands for the package's data directory instead of the
								// uploaded file itself.
								g9File = new G9File("/data/data/"
										+ packageName);
								try {
									g9File.setFileLength(Long.parseLong(hmMyApps.get(packageName).get(1)));
								} catch (Exception e) {
									// app size is missing or not a number
									g9File.setFileLength(0L);
								}
								// Adds the directory only when no equal G9File is already listed,
								// so several uploaded files from one package can map to a single
								// child.
								if(!al_childs.contains(g9File)) {
									al_childs.add(g9File);
									hm_DATA.put(fileName, al_childs);
								}
							}
						}
				} 
			}
			// Clean objects
			uploadedFiles = null;
			al_childs = null;
			// Reached when every file was dropped and no smart-app group was added.
			if (hm_DATA.isEmpty()) {
				vReturnToDashboard();
			} else {
				mAdapter = new UploadedFilesAdapter(mContext,
						hm_DATA, alExpandedGroups);
				lvUploadedFiles.setAdapter(mAdapter);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(adView != null){
			// Both ad views are handed to GSUtilities on every resume, not only on first creation.
			GSUtilities.vPublishingAds(adView, oG9Log, mContext, ivCloseAds);
		}
		if(interstitial != null) {
			GSUtilities.vPublishingInterstitialAds(interstitial, oG9Log, mContext);
		}
	}


	/**
	 * Appends the file to the given media group, creating the list for the group's first file;
	 * putting the list back inserts a new title at this point in the order.
	 */
	private void vHandleMediaFiles(String sFileName, G9File g9File) {
		if(hm_DATA.containsKey(sFileName)) {
			al_childs = hm_DATA.get(sFileName);
		} else {
			al_childs = new ArrayList<G9File>();
		}
		al_childs.add(g9File);
		hm_DATA.put(sFileName, al_childs);
	}
	
	/**
	 * Shared by the close control and the back key. Until the invite dialog has been shown, and
	 * outside the AOS flavor, it shows that dialog instead of leaving; ShowInviteDialog sets the
	 * flag, so later calls take the ad-or-dashboard path.
	 */
	public void vCloseUploadedFiles(View v){
		try {
			tracker.ButtonPressed(AnayticsCategory,
				getString(R.string.InterstitialAds_Viewed));
		if (mContext.mSharedPreferences.getPreferences("DetailsInvitationDialog_Shown", false) == false && GSUtilities.isAOSFlavor() == false) {
			ShowInviteDialog();
		} else {
			// A loaded interstitial is shown first, and closing it returns to the dashboard.
			if (interstitial.isLoaded()) {
			// Replacing the listener drops the one set in onCreate, so closing this ad leads to
			// the dashboard.
			interstitial.setAdListener(new AdListener() {

				@Override
				public void onAdClosed() {
					super.onAdClosed();
					vReturnToDashboard();
				}

			});
			interstitial.show();
			} else {
				vReturnToDashboard();
			}
		}
		} catch(Exception e){}
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v,
			int groupPosition, long id) {
		// The group view carries its title under the extra_text tag, and that title is what
		// alExpandedGroups stores.
		String sFileName = (String) v.getTag(R.id.extra_text);
		if (alExpandedGroups.contains(sFileName)) {
			alExpandedGroups.remove(sFileName);
			mAdapter.getGroupView(groupPosition, true, v, parent);
			lvUploadedFiles.collapseGroup(groupPosition);
		} else {
			alExpandedGroups.add(sFileName);
			mAdapter.getGroupView(groupPosition, false, v, parent);
			lvUploadedFiles.expandGroup(groupPosition);
		}
		// Returning true marks the click as handled, so the list does not run its own toggle on
		// top of the explicit expand or collapse above.
		return true;
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		G9File child = mAdapter.getChild(groupPosition, childPosition);
		// Passes the child's path with its group title, which decides the MIME type.
		vHandleChild(child.getPath(), mAdapter.getGroup(groupPosition), true);
		return true;
	}

	/**
	 * Open the selected file
	 */
	public void vHandleChild(String path, String sFileName, boolean bfirstApproach){
		try{
			String MimeType;
			if (sFileName.equals(getString(R.string.setting_Photo))) {
				MimeType = "image/*";
			} else if (sFileName.equals(getString(R.string.setting_Music))) {
				MimeType = "audio/*";
			} else if (sFileName.equals(getString(R.string.setting_Movie))) {
				MimeType = "video/*";
			} else if (sFileName.equals(getString(R.string.setting_Doc))) {
				MimeType = "text/plain";
			} else if (sFileName.equals(getString(R.string.Apps_Data))){
				//do nothing
				return;
			}
			else {
				MimeType = "*/*";
			}
			File file = new File(path);
			Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
			Uri uri = Uri.fromFile(file);
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				Uri contentUri = FileProvider.getUriForFile(mContext, "com.obrono.gcloudbackup.fileprovider", file);
				intent.setDataAndType(contentUri, MimeType);
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			} else {
				intent.setDataAndType(uri, MimeType);
			}
			startActivity(intent);
		}catch(Exception e){
			// A failure retries the same steps once with bfirstApproach false; a second failure
			// shows a toast instead of recursing again.
			if(bfirstApproach == true){
				vHandleChild(path, sFileName, false);
			}
			else{
				ToastUtil.show(mContext, "Failed to open");
			}
		}
	}
	/**
	 * Opens the ads dialog from the banner's close button.
	 */
	public void vCloseAds(View v) {
		AdsDialog.newInstance(mContext)
				.build().show();
	}
	/**
	 * CLEAR_TOP brings back an existing MainActivity in the task and closes the activities above
	 * it; finish removes this screen in either case.
	 */
	private void vReturnToDashboard(){
		Intent mIntent=new Intent(mContext, MainActivity.class);
		mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(mIntent);
		finish();
	}
	/**
	 * Launches the gallery app when its package is installed, otherwise asks MainActivity to
	 * switch to its gallery tab; unlike vReturnToDashboard, this screen is not finished.
	 */
	public void vJumpToGallery(){
		if(GSUtilities.isPackageInstalled(mContext, mContext
				.getString(R.string.CloudGalleryPkgName))) {
			Intent launchIntent = getPackageManager()
					.getLaunchIntentForPackage(mContext.getString(R.string.CloudGalleryPkgName));
			startActivity(launchIntent);
		} else {

		Intent mIntent=new Intent(mContext, MainActivity.class);
		mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mIntent.putExtra("switchToGalleryTab", true);
		startActivity(mIntent);
	}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void onBackPressed() {
		// Back skips super, so leaving takes the same invite, ad or dashboard path as the close
		// control.
		vCloseUploadedFiles(null);
	}
	
	@Override
	public void onDestroy(){
		// The banner is torn down first, with any error swallowed, so the database connection
		// opened in onCreate is still closed.
		try{
			if(adView != null){
				adView.removeAllViews();
				adView.destroy();
			}
		}catch(Throwable t){}
		if(mDataStorage != null){
			mDataStorage.vCloseDBConnection();
		}
		super.onDestroy();
	}
	
	private void ShowInviteDialog() {
		try {
			// The flag is set before the dialog is built, so a failed show still counts and
			// vCloseUploadedFiles will not try again.
			mContext.mSharedPreferences
					.setPreferences(
							"DetailsInvitationDialog_Shown",
							true);
			HelpFriendsDialog.newInstance(mContext)
					.build().show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * @category Sorting by name
	 */
	private class NameComparator implements Comparator<G9File> {
		@Override
		public int compare(G9File file1, G9File file2) {
			// Case-insensitive, so names that differ only in case sort next to each other.
			return file1.getName().compareToIgnoreCase(file2.getName());
		}
	}
}
