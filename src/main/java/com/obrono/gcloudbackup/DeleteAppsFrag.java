/*
 * Shows the apps whose backups sit on the server under root "3" and lets the user pick which ones
 * to delete; the actual delete is handed to DeleteOrdinaryFrag's instance. On resume,
 * LoadUserApplicationTask lists the server folder and trims the locally stored app map to the
 * packages found there. It then sorts the package keys and looks up icons, and the Handler builds
 * the list adapter. For packages not installed on the device, GetAppsIconTask then fetches
 * expiring icon links under root "4", and the list is rebuilt with those links at the same scroll
 * position. Selections are kept in the static hmCheckedApps map, which drives the delete button's
 * state.
 */
package com.obrono.gcloudbackup;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallavio.storage.CustomExceptions;
import com.obrono.Adapter.AppsDataDeleteAdapter;
import com.obrono.Entity.CustomAsyncTask;
import com.obrono.Entity.CustomDialog;
import com.obrono.Entity.CustomProgressDialog;
import com.obrono.Entity.FileInfo;
import com.obrono.Managers.FileListingManager;
import com.obrono.Managers.RestoreFilesManager;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.G9Log;
import com.obrono.Utility.GSUtilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Set;

public class DeleteAppsFrag extends BaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener
{
	/**
	 * Host activity, cast once in onAttach; every resource, storage and utility call goes through
	 * it.
	 */
	private BaseFragmentActivity	mContext;
	private DeleteOrdinaryFrag		_DeleteInstance;
	private G9Log					oG9Log;

	/**
	 * Package name to launcher icon, or null when the package is not installed; filled by
	 * getAppsIcon and passed to the adapter.
	 */
	public static HashMap<String, Drawable>	hmMyAppsImg		= null;
	/**
	 * Package name to the string list kept in local storage; the first element of each list is the
	 * sort key used by getSortedList.
	 */
	private HashMap<String, ArrayList<String>>	hmMyApps		= null;
	/**
	 * Packages the user has ticked, each mapped to a FileInfo for its backup folder; an empty map
	 * disables the delete button unless the other fragment has a selection.
	 */
	public static HashMap<String, FileInfo>		hmCheckedApps	= null;
	private AppsDataDeleteAdapter				adapter;

	private PackageManager						PM;
	/**
	 * Every package shown in the list gets an entry here, and a row is selectable only if it has
	 * one; its size is the target for select-all.
	 */
	private HashMap<String, Boolean>			hmInstalledApp;
	/**
	 * Packages with no icon on the device, each mapped to "install"; GetAppsIconTask fetches icon
	 * links only for these.
	 */
	private HashMap<String, String>				hmUnInstalledApp;
	/**
	 * Package name to expiring icon link, replaced by each GetAppsIconTask run and passed to the
	 * adapter.
	 */
	private HashMap<String, String>				packageExp ;
	/**
	 * Server listing from the last load; getVerifiedData keeps only the local apps whose package
	 * names appear here.
	 */
	private ArrayList<FileInfo>					alTempRestoreList;
	private ArrayList<FileInfo>					iconsList ;
	private ArrayList<FileInfo>					iconsListExp ;
	/**
	 * When false, the next resume reloads the list; handleOnCreate and a successful display both
	 * set it back to true.
	 */
	public static boolean						bPreventRefresh	= false;
	/**
	 * When set, the next resume clears it and reloads, regardless of bPreventRefresh.
	 */
	public static boolean						bDeleteSuccessfully	= false;
	boolean										bIsAccessGiven;
	boolean										bCheck;

	private RelativeLayout				vParentView;
	private TextView					txtHints;
	private ListView					listView;
	private Button						btnDelete;
	private ImageButton					btnRefresh;
	private CheckBox					cbAll;
	private String						sStorageText;
	/**
	 * Package names in display order; a list position indexes straight into this array.
	 */
	private Object[]					keys;
	private GetAppsIconTask				oAppsIconTask;
	private LoadUserApplicationTask		oUserApplicationTask;
	private FileListingManager			oFileListingManager;
	private boolean						bIsSuccessGetingData;
	private CustomProgressDialog		pLoadingDialog;

	/* Server root folders for backed-up apps and their icons */
	private final String				APPSROOT	= "3";
	private final String				ICONROOT	= "4";

	/* ERROR VIEW HANDLING */
	private TextView					txtErroDescription;
	private View						contentView;
	private View						errorView;
	private ImageView					ivErrorImage;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		_DeleteInstance = DeleteOrdinaryFrag._instance;
		mContext =  ((BaseFragmentActivity) activity);
		oFileListingManager = new FileListingManager(mContext.getApplicationContext());
		oG9Log = new G9Log();
		oG9Log.PrepareLogSession(this.getClass());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		vParentView = new RelativeLayout(mContext);
		// Content and error layouts are stacked in one RelativeLayout, and only one is given
		// height at a time by vPrepareRestoreView or vPrepareErrorView.
		contentView = inflater.inflate(R.layout.restore_file_apps, vParentView,false);
		errorView	= inflater.inflate(R.layout.restore_empty_file_row, vParentView,false);
		vParentView.addView(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		vParentView.addView(errorView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		txtHints = (TextView) contentView.findViewById(R.id.txtRestoreHints);
		listView = (ListView) contentView.findViewById(R.id.listRestore);
		btnDelete = (Button) contentView.findViewById(R.id.btnDelete);
		cbAll = (CheckBox) contentView.findViewById(R.id.cbAll_restore);
		btnRefresh = (ImageButton) contentView.findViewById(R.id.btnRefresh);
		mContext.oUtility.setImageBitmap(btnRefresh, R.raw.refresh_blue);

		cbAll.setVisibility(View.VISIBLE);
		cbAll.setOnClickListener(this);
		btnDelete.setOnClickListener(this);
		btnRefresh.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		btnDelete.setVisibility(View.VISIBLE);

		sStorageText = getString(R.string.restore_SelectStorageToDeleteApp);
		
		// Requires both child views to be already added, since it reads their RelativeLayout
		// params.
		vPrepareRestoreView();
		 /*LAYOUT FOR ERROR HANDLING*/
		 ivErrorImage = (ImageView) errorView.findViewById(R.id.ivErrIcon);
		 txtErroDescription = (TextView) errorView.findViewById(R.id.tvFileName);
		 txtErroDescription.setSingleLine(false);
		 // Tapping the error screen retries the load.
		 errorView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				vTabToRefresh();
			}
		});

		return vParentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		handleOnCreate();
	}

	private void handleOnCreate(){
		PM = mContext.getPackageManager();
		hmInstalledApp = new HashMap<String, Boolean>();
		hmUnInstalledApp = new HashMap<String, String>();
		hmCheckedApps = new HashMap<String, FileInfo>();
		alTempRestoreList = new ArrayList<FileInfo>();
		iconsList = new ArrayList<FileInfo>();
		iconsListExp =new ArrayList<FileInfo>();
		// Starting as true means the first resume loads only because adapter is still null.
		bPreventRefresh = true;
		bDeleteSuccessfully = false;
		bCheck = true;
	}

	@Override
	public void onResume() {
		super.onResume();
		handleOnResume();
	}

	private void handleOnResume(){
		// A user who is not logged in is logged out, and nothing is loaded.
		if (!mContext.oUtility.isLoggedInUser(false)) {
			vLogoutUserSession();
			return;
		}

		startTrack(getResources().getString(R.string.Analytics_Delete_root));
		vManageRestorePanel();
		// Reloads after a delete, after something clears bPreventRefresh, or when no adapter has
		// been built yet; otherwise the current list is kept.
		if (bDeleteSuccessfully){
			bDeleteSuccessfully = false;
			vLoadUserApplication();
		}else if (!bPreventRefresh) {
			bPreventRefresh = true;
			vLoadUserApplication();
		} else if (adapter == null) {
			vLoadUserApplication();
		}
	}


	private void vLogoutUserSession() {
		
		mContext.oUtility.vLogoutUserSession(false);
	}

	public void vLoadUserApplication() {
		// Cancels any load still running, so only the newest task posts results.
		if (oUserApplicationTask != null) {
			oUserApplicationTask.cancel();
		}
		oUserApplicationTask = new LoadUserApplicationTask();
		oUserApplicationTask.start();
	}

	private void checkAppsIcon(){
		// Cancels any icon fetch still running, so an older fetch cannot overwrite packageExp.
		if (oAppsIconTask != null) {
			oAppsIconTask.cancel();
		}
		oAppsIconTask = new GetAppsIconTask();
		oAppsIconTask.start();
	}


	private class GetAppsIconTask extends CustomAsyncTask {
		private FileInfo ftest;
		private String	path;
		private HashMap<String, String> expLinks;
		@Override
		protected void doInBackground() {
			// With no missing packages, the task cancels itself with an empty map: packageExp
			// becomes empty and no redraw is posted.
			if(hmUnInstalledApp.size()>0) {
				expLinks = new HashMap<String, String>();
				// Both lists are cleared so a rerun does not resend icon entries from an earlier
				// load.
				if(iconsListExp!=null)  {
					iconsListExp.clear();
					iconsList.clear();
				}
				Set<String> keys = hmUnInstalledApp.keySet();
				 for (String key : keys) {
					 ftest = new FileInfo();
					 // Icon objects live at ICONROOT/package, e.g. "4/com.example.app", and are
					 // tagged with the package name "icon".
					 path = ICONROOT + "/" + key;
					 ftest.setFilePath(path);
					 ftest.setFilePathBase64(GSUtilities.sEncBase64(path));
					 ftest.setFileName(key);
					 ftest.setPackageName("icon");
					 iconsList.add(ftest);
				 }
				 try {
					 RestoreFilesManager oRestoreFilesManager = new RestoreFilesManager(mContext.getApplicationContext());
					 oRestoreFilesManager.alFileInfo.addAll(iconsList);
					 iconsListExp = oRestoreFilesManager.alGetExpiryDownloadLinks(iconsList);
					 for(FileInfo oInfo :iconsListExp) {
						 // Links are keyed by file name, which was set to the package name, so the
						 // adapter can match them to rows.
						 expLinks.put(oInfo.getFileName(), oInfo.getExpiryLink());
					 }
				 }catch (CustomExceptions e) {
						// On failure packageExp still gets whatever links were collected, but the
						// list is not redrawn.
						cancel();
				}
			} else {
				expLinks = new HashMap<String, String>();
				cancel();
			}
		}
		@Override
		protected void onPostExecute() {
			// Assigned even when cancelled, so packageExp always reflects the latest run.
			packageExp = expLinks;
			if(!isCanceled()) { 
				// refresh the list keeping its scroll position
				hUpdateGUI.sendEmptyMessage(4);
			}
		}
	};



	private class LoadUserApplicationTask extends CustomAsyncTask {
		@Override
		protected void onPreExecute() {
			vManageDialogeVisibility(true);
		}

		@Override
		protected void doInBackground() {
			bIsSuccessGetingData = false;
			// The shared listing manager is reset on each run: one level under APPSROOT,
			// case-insensitive, from the first page, not limited to the latest version.
			oFileListingManager.enumListingFileType = Enumeration.ListingFileType.ListByLevel;
			oFileListingManager.sFilePath = APPSROOT;
			oFileListingManager.bGetLatestVersion = false;
			oFileListingManager.ignoreCaseSensitive=true;
			oFileListingManager.sNextMarker = null;
			try {
				alTempRestoreList = oFileListingManager.arListFiles(false);
			} catch (Exception e) {
				// On any exception the task cancels, and onPostExecute only closes the progress
				// dialog.
				oG9Log.Log("DeleteAppsFrag : getAppsFromServer : Exception = " + mContext.oUtility.getErrorMessage(getClass(), e));
				bIsSuccessGetingData = false;
				cancel();
			}
		}

		@Override
		protected void onPostExecute() {
			if (isCanceled()) {
				vManageDialogeVisibility(false);
				return;
			}

			// Only Success marks the load as good; every other result falls through to message 2
			// below, which closes the dialog.
			switch(oFileListingManager.enumListingFileError) {
			case Success:
				bIsSuccessGetingData = true;
				alTempRestoreList = sort(alTempRestoreList);
				break;
			case NotLatestDevice:
			// Message 3 logs the user out; a NotLatestDevice result is passed on to the logout
			// call.
			case NotAuthorized:
				hUpdateGUI.sendEmptyMessage(3);
				break;
			case NotConnected:
				vPrepareErrorView();
				 txtErroDescription.setText(getString(R.string.restore_ConnectionLost));
				 mContext.oUtility.setImageBitmap(ivErrorImage, R.raw.no_connection,145,160);
				break;
			case PendingMigration:
				 vPrepareErrorView();
				 txtErroDescription.setText(getString(R.string.restore_PendingMigrationMessageMessage));
				 mContext.oUtility.setImageBitmap(ivErrorImage, R.raw.not_migration,145,160);
				 break;
			case NotBackedUp:
				vPrepareErrorView();
				 txtErroDescription.setText(getString(R.string.restore_NotBackedupFile));
				 mContext.oUtility.setImageBitmap(ivErrorImage, R.raw.not_backed_up,145,160);
				 // Nothing is backed up on the server, so the stored app map is emptied and a
				 // blank adapter is set, which stops handleOnResume from reloading on its own.
				 mContext.oDataStorage.writeMyApps(new HashMap<String, ArrayList<String>>());
				 adapter = new AppsDataDeleteAdapter();
				break;
			default:
				break;
			}

			if(!bIsSuccessGetingData) {
				hUpdateGUI.sendEmptyMessage(2);
			} else {
				// Selection and install maps are rebuilt for each load, so earlier ticks do not
				// survive a refresh.
				hmCheckedApps = new HashMap<String, FileInfo>();
				hmInstalledApp = new HashMap<String, Boolean>();
				hmUnInstalledApp = new HashMap<String, String>();
				hmMyApps =mContext.oDataStorage.readMyApps();
				// Must run after the listing above, because it filters against alTempRestoreList.
				hmMyApps = getVerifiedData(hmMyApps);
				if(hmMyApps.size()==0) {
					 vPrepareErrorView();
					 txtErroDescription.setText(getString(R.string.restore_NotBackedupFile));
					 mContext.oUtility.setImageBitmap(ivErrorImage, R.raw.not_backed_up,145,160);
					 hUpdateGUI.sendEmptyMessage(2);
					 adapter = new AppsDataDeleteAdapter();
				} else {
					// Order matters: getAppsIcon fills hmInstalledApp and hmUnInstalledApp,
					// message 1 builds the adapter from them, and checkAppsIcon then reads
					// hmUnInstalledApp.
					keys = getSortedList(hmMyApps, keys);
					hmMyAppsImg = getAppsIcon(keys);
					hUpdateGUI.sendEmptyMessage(1);
					checkAppsIcon();
					
				}
			}
		}

		/**
		 * Orders package names by the first string of each map value, ignoring case. For example,
		 * {"p.a": ["Zed"], "p.b": ["alpha"]} gives ["p.b", "p.a"]. Each value list needs at least
		 * one element.
		 */
		private Object[] getSortedList(HashMap<String, ArrayList<String>> hmMyApps,Object[] keys2) {
			ArrayList<String[]> newKey = new ArrayList<String[]>();

			Set<String> keys = hmMyApps.keySet();
			for (String key : keys) {
				ArrayList<String> list =  hmMyApps.get(key);
				String[] arr = new String[]{key,list.get(0)};
				 newKey.add(arr);
			}

			Collections.sort(newKey, new Comparator<String[]>() {

				@Override
				public int compare(String[] o1, String[] o2) {
					return o1[1].compareToIgnoreCase(o2[1]);
				}
			});

			Object[] os = new Object[newKey.size()];
			for(int i=0;i<newKey.size();i++) {
				os[i] = newKey.get(i)[0];
			}
			return os;
		}
	}

	 /**
	  * Keeps only the local entries whose package name appears in the server listing, and saves
	  * the result back to storage. For example, local {a, b, c} and server {b, c, d} store and
	  * return {b, c}.
	  */
	 private HashMap<String, ArrayList<String>> getVerifiedData(HashMap<String, ArrayList<String>> hmMyApps) {

		HashMap<String, ArrayList<String>> hmTemp = new HashMap<String,  ArrayList<String>>();
		for( FileInfo info : alTempRestoreList) {
			String PkgName = info.getPackageName();
			if(hmMyApps.get(PkgName)!=null) hmTemp.put(PkgName, hmMyApps.get(PkgName));
		}
		hmMyApps = hmTemp;
		mContext.oDataStorage.writeMyApps(hmMyApps);
		return hmMyApps;
	}

	/**
	 * Reuses one progress dialog; cancelling it with back also cancels the running load through
	 * onCancelAdd.
	 */
	private void vManageDialogeVisibility(boolean bShowDialoge) {
		if (bShowDialoge) {
			if (pLoadingDialog == null) pLoadingDialog = new CustomProgressDialog(mContext);
			pLoadingDialog.setMessage(getString(R.string.dataSelection_RestartServiceWait));
			pLoadingDialog.setCancelable(true);
			pLoadingDialog.setCanceledOnTouchOutside(false);
			if (!pLoadingDialog.isShowing()) pLoadingDialog.show();

			pLoadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					onCancelAdd();
				}
			});
		} else if (pLoadingDialog != null) pLoadingDialog.dismiss();
	}

	/**
	 * Panels are switched by height (MATCH_PARENT or 0) instead of visibility; the same views stay
	 * in the layout either way.
	 */
	public void vPrepareRestoreView(){
	RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) contentView.getLayoutParams();
	params1.height = ViewGroup.LayoutParams.MATCH_PARENT;
	contentView.setLayoutParams(params1);

	RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) errorView.getLayoutParams();
	params2.height = 0;
	errorView.setLayoutParams(params2);
    }

	public void vPrepareErrorView(){
		RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) errorView.getLayoutParams();
		params1.height = ViewGroup.LayoutParams.MATCH_PARENT;
		errorView.setLayoutParams(params1);

		RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) contentView.getLayoutParams();
		params2.height = 0;
		contentView.setLayoutParams(params2);
    }

	/**
	 * Runs on the main thread, so background tasks post message codes here instead of touching
	 * views.
	 */
	private Handler hUpdateGUI = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1: // show the loaded apps
					vPrepareRestoreView();
					// Built with the packageExp of the previous icon run, if any; message 4
					// rebuilds it once new links arrive.
					adapter = new AppsDataDeleteAdapter(mContext, hmMyApps, hmMyAppsImg, keys, hmCheckedApps, hmInstalledApp, hmUnInstalledApp, packageExp);
					listView.setAdapter(adapter);
					vManageDialogeVisibility(false);
					vManageRestorePanel();
					vManageSelectStorage();
					bPreventRefresh = true;
					break;
				case 2: // nothing to show
					vManageDialogeVisibility(false);
					break;
				case 3: // session no longer valid
					vManageDialogeVisibility(false);
					mContext.oUtility.vLogoutUserSession(oFileListingManager.enumListingFileError == Enumeration.ListingFileError.NotLatestDevice);
					break;
				case 4: // rebuild the list, keeping the scroll position
					// Before the adapter is replaced, the position of the first visible row and
					// its pixel offset are read. For example, position 12 at top -30 is restored
					// by setSelectionFromTop(12, -30), so the row sits 30 px above the top again.
					adapter.notifyDataSetChanged();
					int index = listView!=null?listView.getFirstVisiblePosition():0 ;
					// offset of the first visible row
		            int top = (listView!=null && listView.getChildAt(0)!=null) ? listView.getChildAt(0).getTop() : 0;
		            adapter = new AppsDataDeleteAdapter(mContext, hmMyApps, hmMyAppsImg, keys,hmCheckedApps,hmInstalledApp,hmUnInstalledApp, packageExp);
					listView.setAdapter(adapter);
					listView.setSelectionFromTop(index, top);
					break;
				default:
					break;
			}
		};
	};


	private void onCancelAdd() {
		if (oUserApplicationTask != null)
			oUserApplicationTask.cancel();
		vManageDialogeVisibility(false);
	}

	private void vTabToRefresh(){
		 cbAll.setVisibility(View.VISIBLE);
		 vLoadUserApplication();
	}

	public void vDeleteSelected() {
		_DeleteInstance.vDeleteSelected();
	}


	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int pos, long arg3) {
		// Rows without an entry in hmInstalledApp ignore taps; unticking one row also clears
		// select-all.
		String pkgname = keys[pos].toString();
		if(hmInstalledApp.get(pkgname)!=null){
			CheckBox cb = (CheckBox) view.findViewById(R.id.cbSelectionGeneric);
			if (cb.isChecked()){
				cb.setChecked(false);
				hmCheckedApps.remove(pkgname);
				cbAll.setChecked(false);
			} else {
				cb.setChecked(true);
				FileInfo fileInfo = getFileInfo(pkgname);
				hmCheckedApps.put(pkgname, fileInfo);
			}
			// Select-all turns on when every row with an entry in hmInstalledApp is ticked, e.g. 3
			// entries and a third tick gives 3 == 3.
			if(hmInstalledApp.size()==hmCheckedApps.size()){
				cbAll.setChecked(true);
			}
			vManageRestorePanel();
		}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnRefresh:
				vTabToRefresh();
				break;
			case R.id.cbAll_restore:
				if (cbAll.isChecked()){
					// Every eligible package is added to the selection, but only row views
					// currently on screen get their checkbox set; off-screen rows get theirs from
					// hmCheckedApps when the adapter redraws them.
					for (int i=0; i <keys.length; i++){
						String pkgname = keys[i].toString();
						FileInfo fileInfo = getFileInfo(pkgname);

					if (cbAll.isChecked() && hmInstalledApp.get(pkgname)!=null){
							hmCheckedApps.put(pkgname, fileInfo);
						}

						if (listView.getChildAt(i) != null){
							if (listView.getChildAt(i).getVisibility()==View.VISIBLE){
								View rowView = listView.getChildAt(i);
								Button btInstallApp = (Button)rowView.findViewById(R.id.btnCheckApp);
								
								// A row whose install button is visible keeps its checkbox
								// unticked on screen, though its package is still added to
								// hmCheckedApps.
								if (btInstallApp !=null && btInstallApp.getVisibility()!=View.VISIBLE)
		
									((CheckBox) rowView.findViewById(R.id.cbSelectionGeneric)).setChecked(true);
							}
						}
					}
				}else {
					// Clearing the map empties the selection; only the row views on screen are
					// unticked here.
					hmCheckedApps.clear();
					for (int x=0; x <keys.length; x++){
						View rowView = listView.getChildAt(x);
						if (rowView != null)
							((CheckBox) rowView.findViewById(R.id.cbSelectionGeneric)).setChecked(false);
					}
				}
				vManageRestorePanel();
				break;
			case R.id.btnDelete:
				vDeleteSelected();
				break;
		}
	}


	public void vManageRestorePanel(){
		btnDelete.setVisibility(View.VISIBLE);
		// The delete button is shared with DeleteOrdinaryFrag, so its own selection also keeps the
		// button enabled.
		if (hmCheckedApps.size() > 0 || (_DeleteInstance != null && _DeleteInstance.alSelected.size() > 0)){
			btnDelete.setEnabled(true);
			btnDelete.setTextColor(mContext.getResources().getColor(R.color.ButtonText_color));
		} else {
			btnDelete.setEnabled(false);
			btnDelete.setTextColor(mContext.getResources().getColor(R.color.textview_dimmed));
			// Nothing is selected anywhere, so select-all is forced off as well.
			cbAll.setChecked(false);
		}
	}

	public void vManageSelectStorage(){
		try{
			if (txtHints != null)
				txtHints.setText(sStorageText);
		} catch (Exception e) { }
	}

	/**
	 * Describes the package's backup folder APPSROOT/package, e.g. "3/com.example.app", with the
	 * path also stored Base64-encoded, for use by the delete call.
	 */
	private FileInfo getFileInfo(String pkgName) {
		FileInfo file = new FileInfo();
		file.setAppName(GSUtilities.getAppNameFromPkgName(PM, pkgName));
		file.setPackageName(pkgName);
		file.setFileName(pkgName);
		file.setIsFolder(true);
		file.setFilePath(APPSROOT + "/" + pkgName);
		file.setFilePathBase64(GSUtilities.sEncodeBase64(APPSROOT + "/" + pkgName));
		return file;
	}

	public HashMap<String, Drawable> getAppsIcon(Object key[]) {
		HashMap<String, Drawable> appImg = new HashMap<String, Drawable>();
		Drawable appIcon;

		// Both branches add an entry to hmInstalledApp; a lookup failure also records the package
		// in hmUnInstalledApp and stores a null icon.
		for (Object pkgName : key) {
			try {
				appIcon = PM.getApplicationIcon(pkgName.toString());
				appImg.put(pkgName.toString(), appIcon);
				hmInstalledApp.put(pkgName.toString(), true);
			} catch (PackageManager.NameNotFoundException e) {
				appImg.put(pkgName.toString(), null);
				hmUnInstalledApp.put(pkgName.toString(), "install");
						hmInstalledApp.put(pkgName.toString(), true);
			}
		}

		return appImg;
	}

	/**
	 * Sorts in place by app name, ignoring case, and returns the same list; every entry needs a
	 * non-null app name.
	 */
	public ArrayList<FileInfo> sort(ArrayList<FileInfo> list) {
		Collections.sort(list, new Comparator<FileInfo>() {
			@Override
			public int compare(FileInfo obj1, FileInfo obj2) {
				String sAppName1 = obj1.getAppName();
				String sAppName2 = obj2.getAppName();
				return sAppName1.compareToIgnoreCase(sAppName2);
			}
		});
		return list;
	}

	public void showCheckingAppDialog(final String pkgName) {
		CustomDialog dialog = new CustomDialog(mContext);
		dialog.setTitle(R.string.app_not_installed);
		dialog.setMessage(R.string.app_not_installed_content);

		dialog.setPositiveButton(R.string.install_app,new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the store page for the package, and falls back to the web store page if
				// the first startActivity throws.
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				try {
					intent.setData(Uri.parse("market://details?id=" + pkgName));
					startActivity(intent);
				} catch (Exception e) {
					intent.setData(Uri.parse("http://play.google.com/store/apps/details?id="+ pkgName));
					startActivity(intent);
				}
			}
		});

		dialog.show();		
	}

	public AdapterView<?> getAdpterView(){
		return listView;
	}

	@Override
	public void onBackPressed() {
		mContext.finish();
	}

	@Override
	public void onDestroy() {
		// These static maps are reset when the fragment is destroyed; handleOnCreate creates
		// hmCheckedApps again on the next creation.
		hmCheckedApps = null;
		hmMyAppsImg = null;
		super.onDestroy();
	}

	@Override
	public void updateView(Bundle extra) {
		// Runs the same login check and reload rules as onResume.
		handleOnResume();
	}
}
