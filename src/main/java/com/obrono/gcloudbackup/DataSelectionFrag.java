/*
 * Shows the backup data-selection screen: an expandable list of data groups with check boxes, file
 * counts and sizes, plus per-app smart-app entries, and saves the choice when the start button is
 * pressed. On a visible resume it loads saved choices from shared preferences. It then starts
 * three background scans whose results are merged into count and size arrays that the list is
 * refreshed from. The start button stays disabled until the last of the three scans finishes
 * successfully or a delayed runnable enables it. On start it checks that something is selected and
 * compares the choice with the state loaded earlier. It then writes preferences and app lists, and
 * either completes the registration flow or restarts the timeline service after a short wait.
 */
package com.obrono.gcloudbackup;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.internal.widget.IcsToast;
import com.obrono.Adapter.DataSelectionAdapter;
import com.obrono.Entity.ApplicationImages;
import com.obrono.Entity.CustomAsyncTask;
import com.obrono.Entity.CustomProgressDialog;
import com.obrono.Entity.SmartApp;
import com.obrono.Managers.SDCardManager;
import com.obrono.Managers.UserManager;
import com.obrono.Utility.CheckAppVersion;
import com.obrono.Utility.DataStorage;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.G9Constant;
import com.obrono.Utility.G9Log;
import com.obrono.Utility.GSUtilities;
import com.obrono.Utility.InstantBackupManager;
import com.obrono.timeline.PendingItem;
import com.stericson.RootTools.CommandCapture;
import com.stericson.RootTools.RootTools;

import java.io.File;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import com.obrono.Utility.PermissionsUtil;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Acts as its own click listener for the start button, group rows and child rows, so all selection
 * changes pass through the handlers below.
 */
public class DataSelectionFrag extends BaseFragment implements
						View.OnClickListener, ExpandableListView.OnGroupClickListener,
						ExpandableListView.OnChildClickListener {

	/**
	 * Prefix for an app's private data directory; package names from the checked-app maps are
	 * appended to it to test existence or measure size.
	 */
	private final String					DataRootPath	= "/data/data/";
	/**
	 * Milliseconds before the start button is enabled anyway during registration; outside
	 * registration the same runnable is posted with no delay.
	 */
	private final int						TaskTimeOut		= 8000;
	private BaseFragmentActivity					mContext;
	private View							vParentView;
	/**
	 * Static handle to the live fragment, set in onAttach and again in initInstance if empty, and
	 * cleared in onDestroy.
	 */
	public static DataSelectionFrag			_instance;

	/**
	 * Per-group counts and sizes, filled by vManageAllFilesCount. The report in
	 * vInsertDataSelection reads index 0 as contacts, 1 as call log, 2 as messages, 3 as photos, 4
	 * as videos, 5 as smart apps, 6 as music, 7 as files and 8 as calendars.
	 */
	private Integer[]						arFileCount		= new Integer[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
	private Long[]							arFileSize		= new Long[] { 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L };

	/**
	 * Bytes in the current selection: bGetUserSelectionDataCountAndSize resets it to zero and adds
	 * file sizes, then bGetUserSelectionAppDataCountAndSize adds app data on top, so they must run
	 * in that order.
	 */
	public long								lDataSelectedSize	= 0;
	/**
	 * Capacity preference minus UserUsedSpace preference, both stored as strings with "0" as the
	 * default.
	 */
	public long								lUserFreeCapacity	= 0;

	private Button							btnDone;
	private ExpandableListView				expListView;
	private DataSelectionAdapter			adapter;
	private DataStorage						oDataStorage;
	private UserManager						oUserManager;
	private G9Log							oG9Log;

	/**
	 * Expand flags for the list groups; bGroupExpands maps every group index to one of these four
	 * objects.
	 */
	private AtomicBoolean					groupExpandFirst;
	private AtomicBoolean					groupExpandSecond;
	private AtomicBoolean					groupExpandThird;
	private AtomicBoolean					groupExpandFourth;
	private AtomicBoolean[]					bGroupExpands;

	/**
	 * Top-level check state per group, aligned with G9Constant.DATA_SELECTION_ORDER; group 5 is
	 * the smart-apps group whose state follows its child apps.
	 */
	private boolean[]						arChecked;

	/**
	 * Group check states as loaded from preferences, used as the baseline when deciding whether
	 * anything changed before saving.
	 */
	private ArrayList<Boolean>				alCheckBoxesInitialState;

	/**
	 * When true, the next visible resume reloads choices and restarts the scans. That resume
	 * clears it, and doneChecking sets it again three minutes after the last scan completes.
	 */
	private boolean							bLoadDataCountAndSize;
	/**
	 * When true, vGetIntialDataSelection rereads preferences; vStartBackup sets it after saving so
	 * the next load sees the stored values.
	 */
	private boolean							bResetCheckedItem;
	private boolean							bDeviceHasIMEICode;
	/**
	 * Read from the fragment arguments; true when this screen is part of registration rather than
	 * opened from the dashboard.
	 */
	private boolean							bRegistrationDataSelection;

	private CalculateFilesCount				oCalculateOrdinaryFilesTask;
	private CalculateExportedFilesCount		oCalculateExFilesTask;
	private CalculateSmartAppsFilesCount	oCalculateSmartAppsFilesCount;

	/**
	 * Scan results: the first manager counts ordinary files and holds per-subcategory and newly
	 * added sizes, the second counts exported data such as contacts and messages, and the third
	 * scans smart apps.
	 */
	private SDCardManager					oScanManager1;
	private SDCardManager					oScanManager2;
	private SDCardManager					oScanManager3;
	/**
	 * Sub-option states per group; groups 3 and 4 have two options each and start opposite, every
	 * other group has one.
	 */
	private boolean[][]						arSubChecked;
	private boolean[][]						arSubCheckedInitialState;
	private LinkedHashMap<String, SmartApp>	alSmartApps;
	private LinearLayout					llDataSelectionCapacity;
	private TextView						txtTrialMessage;
	/**
	 * Smart apps selected as read from storage; compared with the current flags to detect changes
	 * and rewritten on save.
	 */
	private HashMap<String, SmartApp>		InitialSmartAppsSelected;
	private CustomProgressDialog			pdLoadingView;

	private Handler							handler2;
	private View							pbCalcProgressBar; // the layout's spinner is the newer screen's ProgressView

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Set as soon as the fragment is attached, before any view exists.
		_instance = this;
		mContext = (BaseFragmentActivity) activity;
		oUserManager = new UserManager(mContext.getApplicationContext());
		oDataStorage = new DataStorage(mContext);
		oG9Log = new G9Log();
		oG9Log.PrepareLogSession(getClass());
		// Both handlers post to the main thread because onAttach runs there; handler runs
		// doneChecking and handler2 runs cancelTasksAfterWhile.
		handler = new Handler();
		handler2 = new Handler();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The fragment must be created with arguments, since handleBundle reads from the bundle
		// without a null check.
		handleBundle(getArguments());
		vParentView = inflater.inflate(R.layout.data_selection, container, false);

		btnDone = (Button) vParentView.findViewById(R.id.btnStartBackup);
		expListView = (ExpandableListView) vParentView.findViewById(R.id.lvDataSelection);
		txtTrialMessage = ((TextView) vParentView.findViewById(R.id.tvTrialMessage));
		llDataSelectionCapacity = ((LinearLayout) vParentView.findViewById(R.id.llDataSelectionCapacity));
		pbCalcProgressBar = vParentView.findViewById(R.id.pbCalcProgressBar);

		expListView.setOnGroupClickListener(this);
		expListView.setOnChildClickListener(this);
		btnDone.setOnClickListener(this);
		// Capacity is stored as a string preference; a value of 0 hides both the capacity row and
		// its text.
		Long Capacity = Long.parseLong(((BaseFragmentActivity)mContext).oSharedPreferences.GetStringPreferences("Capacity",
							"0"));
		String sCapacity = GSUtilities.sFormatSize(Capacity);
		txtTrialMessage.setText(sCapacity);
		if (Capacity == 0L) {
			llDataSelectionCapacity.setVisibility(View.GONE);
			txtTrialMessage.setVisibility(View.GONE);
		}
		// The view stays hidden until handleOnResume finds this fragment to be the current one.
		vParentView.setVisibility(View.GONE);
		return vParentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		handleOnCreate();
	}

	private void handleBundle(Bundle extra) {
		bRegistrationDataSelection = extra.getBoolean("RegistrationDataSelection", false);
	}

	private void handleOnCreate() {
		mContext.oUtility.registerBatteryReceiver(null);
		bLoadDataCountAndSize = true;
		bResetCheckedItem = true;
		bDeviceHasIMEICode = GSUtilities.bDeviceHasIMEICode(mContext.getApplicationContext());
		// The defaults are cloned so toggling groups never alters the shared constant array.
		arChecked = G9Constant.DATA_SELECTION_DEAFULT.clone();
		// This must run before vGetIntialDataSelection, which writes into arSubChecked and marks
		// entries of alSmartApps.
		iniVaribale();

	}

	@Override
	public void onResume() {
		super.onResume();
		handleOnResume();
	}

	private void handleOnResume() {
		startTrack(getResources().getString(R.string.Analytics_Dataselection));
		// Work is done only when the activity reports index 2 as its current fragment; a resume
		// while another fragment is shown leaves this one hidden and idle.
		if (mContext.isCurrentFragment(2)) {
			if (vParentView.getVisibility() != View.VISIBLE)
				vParentView.setVisibility(View.VISIBLE);
			initInstance();
			// The load runs once per setting of the flag, so coming back before doneChecking fires
			// keeps the counts already shown.
			if (bLoadDataCountAndSize) {
				bLoadDataCountAndSize = false;
				// vManageUpdatedUsers must come first; vGetIntialDataSelection then reads stored
				// sub-options using its adjusted values as defaults, so stored keys still win.
				vManageUpdatedUsers();
				vGetIntialDataSelection();
				initCalculatingItemsTask();
			}
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void initCalculatingItemsTask() {
		// Earlier scans are cancelled first; a cancelled task never reaches onPostExecute, so it
		// cannot mark success or change the adapter.
		if(oCalculateOrdinaryFilesTask!= null) {
			oCalculateOrdinaryFilesTask.cancel();
		}
		if(oCalculateExFilesTask!= null) {
			oCalculateExFilesTask.cancel();
		}
		if(oCalculateSmartAppsFilesCount!= null) {
			oCalculateSmartAppsFilesCount.cancel();
		}
		
		oCalculateOrdinaryFilesTask = new CalculateFilesCount();
		oCalculateExFilesTask = new CalculateExportedFilesCount();
		oCalculateSmartAppsFilesCount = new CalculateSmartAppsFilesCount();
		// New managers each run, assigned before the tasks start because
		// CalculateFilesCount.onPreExecute runs during the execute call and reads oScanManager1
		// fields.
		oScanManager2 = new SDCardManager(mContext);
		oScanManager1 = new SDCardManager(mContext);
		oScanManager3 = new SDCardManager(mContext);
		
		// From Honeycomb on, plain execute runs tasks one after another, so the thread pool
		// executor is used to let the three scans run in parallel.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
			oCalculateOrdinaryFilesTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			oCalculateExFilesTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			oCalculateSmartAppsFilesCount.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
		else {
            oCalculateOrdinaryFilesTask.execute();
            oCalculateExFilesTask.execute();
            oCalculateSmartAppsFilesCount.execute();
        }
		
		// During registration the button stays disabled up to TaskTimeOut; otherwise the zero
		// delay enables it on the next pass of the main loop, after onPreExecute disabled it.
		if(bRegistrationDataSelection)
			handler2.postDelayed(cancelTasksAfterWhile, TaskTimeOut);
		else
			handler2.postDelayed(cancelTasksAfterWhile,0);


		
	}
	
	/**
	 * Enables the start button; the scan task that sees all three succeed removes this callback,
	 * since it enables the button itself.
	 */
	private Runnable cancelTasksAfterWhile= new Runnable() {

		@Override
		public void run() {
			
			if(btnDone!= null)
				btnDone.setEnabled(true);	
			
		}
		
	};
	
	private Handler handler;
	/**
	 * Creates the four flags on the first call and later resets the same objects to true. It then
	 * rebuilds the per-group array: group 3 gets the second flag, 4 the third, 5 the fourth, and
	 * every other group shares the first.
	 */
	private synchronized void initGroupExpand() {
		if (bGroupExpands == null) {
			groupExpandFirst = new AtomicBoolean(true);
			groupExpandSecond = new AtomicBoolean(true);
			groupExpandThird = new AtomicBoolean(true);
			groupExpandFourth = new AtomicBoolean(true);
		} else {
			groupExpandFirst.set(true);
			groupExpandSecond.set(true);
			groupExpandThird.set(true);
			groupExpandFourth.set(true);
		}
		bGroupExpands = new AtomicBoolean[] { groupExpandFirst, groupExpandFirst, groupExpandFirst, groupExpandSecond,
							groupExpandThird, groupExpandFourth, groupExpandFirst, groupExpandFirst, groupExpandFirst,
							groupExpandFirst, groupExpandFirst };
	}

	private void iniVaribale() {
		initGroupExpand();
		// Groups 3 and 4 start with opposite sub-options: {true, false} and {false, true}.
		arSubChecked = new boolean[][] { { true }, { true }, { true }, { true, false }, { false, true }, { true },
							{ true }, { true }, { true }, { true }, { true } };
		// Kept as a separate array with the same shape so later edits to arSubChecked can be found
		// by comparison.
		arSubCheckedInitialState = new boolean[][] { { true }, { true }, { true }, { true, false }, { false, true },
							{ true }, { true }, { true }, { true }, { true }, { true } };
		initSmartApps();
	}

	private void initSmartApps() {
		alSmartApps = oDataStorage.getSmartApps();
	}

	/**
	 * Copies every element except index 5 into a list, then into a new array built by reflection
	 * with the input's component type. An 11-element Long[] yields a 10-element Long[].
	 */
	private <T> T[] removeSmartApps(T[] array) {
		List<T> numlist = new ArrayList<T>();
		for (int i = 0; i < array.length; i++) {
			if (i != 5) {
				numlist.add(array[i]);
			}
		}
		return numlist.toArray((T[]) Array.newInstance(array.getClass().getComponentType(), numlist.size()));
	}

	/**
	 * When backup_Movie is on and both movie-scope preferences are true or unset, stores
	 * backup_AllMovie as true and selects the first video sub-option over the second.
	 */
	public void vManageUpdatedUsers() {
		if (mContext.oSharedPreferences.GetBooleanPreferences("backup_Movie", false)
							&& mContext.oSharedPreferences.GetBooleanPreferences("backup_AllMovie",
												true)
							&& mContext.oSharedPreferences.GetBooleanPreferences(
												"backup_CameraMovie", true)) {
			mContext.oSharedPreferences.SetBooleanPreferences("backup_AllMovie", true);
			arSubChecked[4][0] = true;
			arSubChecked[4][1] = false;
		}
	}

	private void vGetIntialDataSelection() {

		if (bResetCheckedItem) {
			alCheckBoxesInitialState = new ArrayList<Boolean>();
			for (int index = 0; index < G9Constant.DATA_SELECTION_ORDER.length; index++) {
				// Each group key is read twice with DATA_SELECTION_DEAFULT as the default: once
				// into the live array and once into the baseline list.
				arChecked[index] = mContext.oSharedPreferences.GetBooleanPreferences(G9Constant.DATA_SELECTION_ORDER[index],
									G9Constant.DATA_SELECTION_DEAFULT[index]);
				alCheckBoxesInitialState.add(mContext.oSharedPreferences.GetBooleanPreferences(G9Constant.DATA_SELECTION_ORDER[index],
									G9Constant.DATA_SELECTION_DEAFULT[index]));
				for (int subIndex = 0; subIndex < G9Constant.EXPANDABLE_DATA_SELECTION_ORDER[index].length; subIndex++) {
					// The current sub-option serves as default, so keys not yet stored keep the
					// values from iniVaribale or vManageUpdatedUsers. The baseline read uses the
					// just-updated value as default, so both arrays end equal.
					arSubChecked[index][subIndex] = mContext.oSharedPreferences.GetBooleanPreferences(
										G9Constant.EXPANDABLE_DATA_SELECTION_ORDER[index][subIndex], arSubChecked[index][subIndex]);
					arSubCheckedInitialState[index][subIndex] = mContext.oSharedPreferences.GetBooleanPreferences(
										G9Constant.EXPANDABLE_DATA_SELECTION_ORDER[index][subIndex], arSubChecked[index][subIndex]);
				}
			}
			// Without an IMEI, groups 1 and 2 are forced off in both the live array and the
			// baseline; remove then add at the same index replaces the entry in place.
			if (!bDeviceHasIMEICode) {
				arChecked[2] = false;
				alCheckBoxesInitialState.remove(2);
				alCheckBoxesInitialState.add(2, false);
				arChecked[1] = false;
				alCheckBoxesInitialState.remove(1);
				alCheckBoxesInitialState.add(1, false);
			}
			// Stored selections mark matching apps in alSmartApps; stored packages no longer
			// present there are skipped.
			InitialSmartAppsSelected = mContext.oDataStorage.mapReadSmartAppsSelectedList();
			for (String AppPackage : InitialSmartAppsSelected.keySet()) {
				if (alSmartApps.containsKey(AppPackage))
					alSmartApps.get(AppPackage).setIsSelected(true);
			}
			bResetCheckedItem = false;
		}
	}

	/**
	 * For each category the larger count and the larger size are taken independently from the
	 * first two managers, so a category one scan left at zero takes the other's value. The loop
	 * length comes from oScanManager1, and arFileCount has only 11 slots.
	 */
	private synchronized void vManageAllFilesCount() {
		for (int i = 0; i < oScanManager1.arFileCount.length; i++) {
			if (oScanManager1.arFileCount[i] > oScanManager2.arFileCount[i])
				arFileCount[i] = oScanManager1.arFileCount[i];
			else
				arFileCount[i] = oScanManager2.arFileCount[i];
			if (oScanManager1.arFileSize[i] > oScanManager2.arFileSize[i])
				arFileSize[i] = oScanManager1.arFileSize[i];
			else
				arFileSize[i] = oScanManager2.arFileSize[i];
		}
	}

	private void vInsertDataSelection() {
		// The report is sent only while SendDataSelection is true or unset, and runs on its own
		// thread because it calls out through UserManager.
		if (mContext.oSharedPreferences.GetBooleanPreferences("SendDataSelection", true)) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					long SmartAppsSize = 0;
					try {
						// Sums package sizes of every entry in alSmartApps, selected or not.
						for (String packageName : alSmartApps.keySet()) {
							SmartAppsSize += alSmartApps.get(packageName).getPackageSize();
						}
						String sUserData = "<Selections>";
						sUserData += "<Contacts Size=\"0\" Count=\"" + String.valueOf(arFileCount[0])
											+ "\" />";
						if (bDeviceHasIMEICode) {
							sUserData += "<Messages Size=\"0\" Count=\""
												+ String.valueOf(arFileCount[2]) + "\" />";
							sUserData += "<CallLog Size=\"0\" Count=\""
												+ String.valueOf(arFileCount[1]) + "\" />";
						}
						sUserData += "<Files  Size=\"" + String.valueOf(arFileSize[7])
											+ "\" Count=\"" + String.valueOf(arFileCount[7]) + "\" />";
						sUserData += "<Musics Size=\"" + String.valueOf(arFileSize[6]) + "\" Count=\""
											+ String.valueOf(arFileCount[6]) + "\" />";
						sUserData += "<Photos Size=\"" + String.valueOf(arFileSize[3]) + "\" Count=\""
											+ String.valueOf(arFileCount[3]) + "\" />";
						sUserData += "<Videos Size=\"" + String.valueOf(arFileSize[4]) + "\" Count=\""
											+ String.valueOf(arFileCount[4]) + "\" />";
						// Here Size comes from the smart-apps slot of arFileSize and Count carries
						// the summed package sizes.
						sUserData += "<SmartApps Size=\"" + String.valueOf(arFileSize[5])
											+ "\" Count=\"" + String.valueOf(SmartAppsSize) + "\" />";
						sUserData += "<Bookmarks Size=\"0\" Count=\"0\" />";
						sUserData += "<Calendars Size=\"0\" Count=\"" + 
											String.valueOf(arFileCount[8]) + "\" />";
						sUserData += "<ContactsEmails Count=\"" + String.valueOf(oScanManager2.nContactEmailCount) +  "\" />" ;
						sUserData += "</Selections>";
						
						// The same XML is stored locally, then sent with the device ID; any
						// exception ends the thread silently and skips the remaining steps.
						mContext.oDataStorage.vWriteUserDataSelection(sUserData);
						oUserManager.sTimeZone = String.valueOf(GSUtilities.nGetTimeZone());
						oUserManager.vInsertDataSelections(mContext.oUtility.getDeviceID(), sUserData);
					} catch (Exception e) {
					}
				}
			}).start();
		}
	}

	private void vUpdateUserSettings() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				UserManager oUserManager = new UserManager(mContext);
				oUserManager.vSaveUserSettings();
				// The checked-apps store is uploaded only when the account is activated.
				if (((BaseFragmentActivity)mContext).oUtility.bIsActivated())
					mContext.oDataStorage.vUploadStoreToCloud("checkedapps", "checkedapps.db");
			}
		}).start();
	}

	/**
	 * An empty selection shows a toast. A registration run or a changed selection is saved.
	 * Anything else returns to the dashboard with a forced timeline refresh.
	 */
	public void vStartBackup(View v) {
		if (!bValidateUserSelection())
			IcsToast.makeText(mContext, getString(R.string.dataSelection_DataSelectionValidation), Toast.LENGTH_LONG).show();
		else {
			if (bRegistrationDataSelection || bHasAnythingChnagedInModification()) {
				// Sizes are computed before the pending app map is committed, because
				// bGetUserSelectionAppDataCountAndSize reads hmCheckTemp.
				bGetUserSelectionDataCountAndSize();
				bGetUserSelectionAppDataCountAndSize();
				// Pending app choices from the apps screen become the committed map and are
				// written to storage.
				if (DataSelectionAppsFrag.hmCheckTemp != null) {
					DataSelectionAppsFrag.hmCheck = new HashMap<String, String>(DataSelectionAppsFrag.hmCheckTemp);
					mContext.oDataStorage.writeCheckedApps(DataSelectionAppsFrag.hmCheck);
				}
				// Write SmartApps Selected List
				if (InitialSmartAppsSelected != null) {
					// Brings the stored smart-app map in line with the current flags: selected
					// apps are added, the rest removed.
					for (String packageName : alSmartApps.keySet()) {
						if (alSmartApps.get(packageName).getIsSelected()) {
							InitialSmartAppsSelected.put(packageName, alSmartApps.get(packageName));
						} else {
							InitialSmartAppsSelected.remove(packageName);
						}
					}
					mContext.oDataStorage.vWriteSmartAppsSelectedList(InitialSmartAppsSelected);
				}
				vSetDataSelction();
				vUpdateUserSettings();
				// The next vGetIntialDataSelection rereads the saved values; vSleepDataSelection
				// calls it right after in the modification path.
				bResetCheckedItem = true;
				// Registration path: marks selection and database as done, clears the upload store
				// and pending files, checks for an update, opens the dashboard, starts the first
				// backup and finishes this activity.
				if (bRegistrationDataSelection) {
					GSUtilities.vCreateDummyFile();
					mContext.oSharedPreferences.SetBooleanPreferences("DataSelection", true);
					mContext.oSharedPreferences.SetBooleanPreferences("DataBaseRestored", true);
					mContext.oDataStorage.vWriteContatcsVersions("");
					mContext.oDataStorage.vOpenDBConnection();
					mContext.oDataStorage.vCleanUploadStore();
					deleteFilesPending();
					
					CheckAppVersion app = CheckAppVersion.getInstance(mContext);
					app.checkIfUpdate(false);
					
					Intent oIntent = new Intent(mContext, DashboardContainerActivity.class);
					startActivity(oIntent);
					mContext.oUtility.runFirstTimeBackup();
						
					mContext.finish();
				} else {
					// Modification path: a non-cancelable dialog covers the wait. If the timeline
					// service is running, the change is flagged and the service stopped.
					// vSleepDataSelection then triggers the restart through hSignupHandler.
					pdLoadingView = new CustomProgressDialog(mContext);
					pdLoadingView.setCancelable(false);
					pdLoadingView.setMessage(R.string.dataSelection_RestartServiceWait);
					pdLoadingView.show();
					if (GSUtilities.bIsServiceRunning(mContext, "com.obrono.GService.TimelineService")) {
						mContext.oSharedPreferences.SetBooleanPreferences("DataSelectionChanged", true);
						mContext.oUtility.KillTranscodingProcesses();
						mContext.oUtility.stopTimelineService();
					}
					vSleepDataSelection();
				}
				// Runs after vSetDataSelction has written preferences, so it reads the new photo
				// and video choices.
				setInstanceBackupEnable();
			} else {
				TimelineContainerFragment.FORCE_UPDATE = true;
				((DashboardContainerActivity) mContext).showFragment(0, 0, true);
			}
		}
	}
	
	/**
	 * Deletes the local file of each pending item except original videos, then clears pending
	 * thumbnails.
	 */
	private void deleteFilesPending()
	{
		List<PendingItem> list = mContext.oDataStorage.getPendingItems();
		File file;
		for (Iterator<PendingItem> i = list.iterator(); i.hasNext();) 
		{
			PendingItem pending = i.next();
			String filePathUri= pending.getFileUri();
			PendingItem.PendingType pendingType= pending.getPendingType();
			if(pendingType!= PendingItem.PendingType.VIDEO_ORIGINAL)
			{
				file= new File(filePathUri);
				if(file.exists())
					file.delete();
			}	
		}
		mContext.oDataStorage.vCleanThumbPending();
	}

	private void initInstance() {
		if (_instance == null) {
			_instance = this;
		}
	}

	/**
	 * Instant backup stays on when either photos or videos are selected, and is switched off with
	 * its observer closed when neither is.
	 */
	private void setInstanceBackupEnable() {
		InstantBackupManager oInstantBackupManager = new InstantBackupManager(mContext);
		boolean isPhotoChecked = mContext.oSharedPreferences.GetBooleanPreferences("backup_Photo",false);
		boolean isVideoChecked = mContext.oSharedPreferences.GetBooleanPreferences("backup_Movie",false);
		if(!isPhotoChecked && !isVideoChecked) {
			oInstantBackupManager.closePhotoesObserver();
			mContext.oSharedPreferences.SetBooleanPreferences("EnableInstantBackup",false);
		}
		else {
			oInstantBackupManager.vInitiatePhotoesObserver(false);
			mContext.oSharedPreferences.SetBooleanPreferences("EnableInstantBackup",true);
		}
	}

	/**
	 * Returns true when the adapter exists and any group is checked, when the pending app map is
	 * non-empty, when the account is activated and a stored checked app still has its data
	 * directory, or when any smart app is selected. A non-null but empty pending map skips the
	 * stored-app check.
	 */
	public boolean bValidateUserSelection() {
		Boolean bAtLeastOneItemChecked = false;
		Boolean bHasZipFile = false;
		 
		if (adapter != null)
			for (int nCount = 0; nCount < arChecked.length; nCount++) {
				if (arChecked[nCount]) {
					return true;
				}
			}

		if (DataSelectionAppsFrag.hmCheckTemp != null) {
			if (!DataSelectionAppsFrag.hmCheckTemp.isEmpty())
				return true;
		} else if (mContext.bIsActivated) {
			// Keys are iterated through an array copy so entries can be removed from the map
			// inside the loop; an app whose data directory is gone no longer counts.
			HashMap<String, String> hmCheck = mContext.oDataStorage.readCheckedApps();
			for (Object key : hmCheck.keySet().toArray()) {
				File packagePath = new File(DataRootPath + key);
				if (!packagePath.exists())
					hmCheck.remove(key);
			}
			if (!hmCheck.isEmpty())
				return true;
		}

		for (String packageName : alSmartApps.keySet()) {
			if (alSmartApps.get(packageName).getIsSelected()) {
				bAtLeastOneItemChecked = true;
				break;
			}
		}

		return bAtLeastOneItemChecked;
	}

	/**
	 * Reports a change in group checks, sub-options, pending apps or smart apps, and replaces the
	 * smart-app baseline when that part differs.
	 */
	public boolean bHasAnythingChnagedInModification() {

		boolean ModificationChanged = false;
		if (alCheckBoxesInitialState != null && adapter != null) {
			ArrayList<Boolean> alCheckBoxesStatesTMP = new ArrayList<Boolean>(alCheckBoxesInitialState);
			// vGetSelectedBackupDataType overwrites the baseline with the current arChecked;
			// comparing with the saved copy finds a change, and the copy is then put back so the
			// baseline itself is unchanged.
			vGetSelectedBackupDataType();
			if (!alCheckBoxesStatesTMP.equals(alCheckBoxesInitialState)) {
				alCheckBoxesInitialState = alCheckBoxesStatesTMP;
				return true;
			} else {
				alCheckBoxesInitialState = alCheckBoxesStatesTMP;
				// bIsSubCategoryChanged returns true when the arrays match, so false here means a
				// sub-option differs.
				if (!bIsSubCategoryChanged(arSubChecked, arSubCheckedInitialState))
					return true;
				else
					ModificationChanged = false;
			}
		}

		if (DataSelectionAppsFrag.hmCheckTemp != null
							&& !DataSelectionAppsFrag.hmCheckTemp.equals(DataSelectionAppsFrag.hmCheck)) {
			ModificationChanged = true;
		} else {
			HashMap<String, SmartApp> CheckedSmartApps = new HashMap<String, SmartApp>();
			for (String packageName : alSmartApps.keySet()) {
				if (alSmartApps.get(packageName).getIsSelected()) {
					CheckedSmartApps.put(packageName, alSmartApps.get(packageName));
				}
			}
			// Smart apps are compared by count, then by sorted package names; {a, b} against {b,
			// a} sorts to equal lists and counts as unchanged.
			if (InitialSmartAppsSelected.size() != CheckedSmartApps.size()) {
				InitialSmartAppsSelected = CheckedSmartApps;
				return true;
			} else {
				List<String> IniteialList = new ArrayList<String>(InitialSmartAppsSelected.keySet());
				List<String> CheckedList = new ArrayList<String>(CheckedSmartApps.keySet());
				Collections.sort(IniteialList);
				Collections.sort(CheckedList);
				if (!IniteialList.equals(CheckedList)) {
					InitialSmartAppsSelected = CheckedSmartApps;
					ModificationChanged = true;
				}
			}
		}

		return ModificationChanged;
	}

	/**
	 * Rebuilds the baseline list from arChecked, one boxed value per group.
	 */
	private void vGetSelectedBackupDataType() {
		alCheckBoxesInitialState = new ArrayList<Boolean>();
		Boolean bIsChecked = false;
		for (int nCount = 0; nCount < arChecked.length; nCount++) {
			bIsChecked = arChecked[nCount];
			alCheckBoxesInitialState.add(bIsChecked);
		}

	}

	/**
	 * Rereads the saved choices off the main thread, waits four seconds for the service to stop,
	 * then posts message 0.
	 */
	private void vSleepDataSelection() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				vGetIntialDataSelection();
				SystemClock.sleep(4000);
				hSignupHandler.sendEmptyMessage(0);
			}
		}).start();
	}

	/**
	 * Message 0 finishes a modification save: clears the upload store, deletes pending files when
	 * videos are off, flags the change, clears UserStop, starts the timeline service and shows the
	 * dashboard. Message 1 merges scan counts and refreshes the list. Nothing runs while the
	 * activity is inactive.
	 */
	@SuppressLint("HandlerLeak")
	private Handler hSignupHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (mContext.bIsActive) {
				try {
					// The dialog may be absent or already gone; any exception from dismiss is
					// ignored.
					if (pdLoadingView != null)
						pdLoadingView.dismiss();
				} catch (Exception e1) {
				}
				if (msg.what == 0) {
					mContext.oDataStorage.vOpenDBConnection();
					mContext.oDataStorage.vCleanUploadStore();
					if (!mContext.oSharedPreferences.GetBooleanPreferences("backup_Movie", false))
						deleteFilesPending();
					ApplicationImages applicationImages = (ApplicationImages) mContext.getApplication();
					applicationImages.setDataSelectionHasChanged(true);
					mContext.oSharedPreferences.SetBooleanPreferences("UserStop", false);
					mContext.oUtility.startTimelineService();
					if(mContext instanceof DashboardContainerActivity){
						((DashboardContainerActivity) mContext).showFragment(0);
					}
					else{
						Intent sIntent = new Intent(mContext, DashboardContainerActivity.class);
						sIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(sIntent);
						mContext.finish();
					}
					
				}
				if (msg.what == 1) {
					vManageAllFilesCount();
					adapter.notifyDataSetChanged();
				}
			}
		}
	};

	/**
	 * Writes each group and sub-option under the same key tables used when loading, so a later
	 * load returns these values.
	 */
	public void vSetDataSelction() {

		for (int index = 0; index < G9Constant.DATA_SELECTION_ORDER.length; index++) {
			mContext.oSharedPreferences.SetBooleanPreferences(G9Constant.DATA_SELECTION_ORDER[index],
								arChecked[index]);
			for (int subIndex = 0; subIndex < G9Constant.EXPANDABLE_DATA_SELECTION_ORDER[index].length; subIndex++) {
				mContext.oSharedPreferences.SetBooleanPreferences(
									G9Constant.EXPANDABLE_DATA_SELECTION_ORDER[index][subIndex], arSubChecked[index][subIndex]);
			}
		}
	}
	
	
	/**
	 * Counts all but the last arChecked entry. Groups 3 and 4 pick a size column from
	 * adapter.arSubChecked: group 3 with sub-options {false, true} adds
	 * arNewlyAddedFileSize[3][1].
	 */
	public void bGetUserSelectionDataCountAndSize() {
		lUserFreeCapacity = Long.parseLong(((BaseFragmentActivity)mContext).oSharedPreferences.GetStringPreferences("Capacity", "0"))
							- Long.parseLong(((BaseFragmentActivity)mContext).oSharedPreferences.GetStringPreferences("UserUsedSpace", "0"));
		lDataSelectedSize = 0;
		if (adapter != null) {
			Boolean bHasZipFile = false;
			Long arNewlyAddedFileSize[][] = getNewlyFileCount();
			for (int nCount = 0; nCount < arChecked.length - 1; nCount++) {
				if (arChecked[nCount]) {
					if (nCount != 3 && nCount != 4)
						lDataSelectedSize += arNewlyAddedFileSize[nCount][0];
					else {
						if (adapter.arSubChecked[nCount][0])
							lDataSelectedSize += arNewlyAddedFileSize[nCount][0];
						else
							lDataSelectedSize += arNewlyAddedFileSize[nCount][1];
					}
				}
			}
		}
	}
	
	/**
	 * Ten rows of zeros, replaced by the first manager's table when set; any exception, such as no
	 * manager existing yet, leaves the zeros.
	 */
	private Long[][] getNewlyFileCount() {
		Long[][] temp = { { 0L, 0L }, { 0L, 0L }, { 0L, 0L }, { 0L, 0L }, { 0L, 0L },	
							{ 0L, 0L }, { 0L, 0L }, { 0L, 0L }, { 0L, 0L },{ 0L, 0L }};
		try {
			if (oScanManager1.arNewlyAddedFileSize != null)
				temp = oScanManager1.arNewlyAddedFileSize;
		} catch (Exception ex) {
			
		}
		return temp;
	}

	/**
	 * Only for activated accounts. Pending apps use the cached size from hmAppSize when present
	 * and otherwise measure the data directory. Without a pending map, every stored checked app is
	 * measured.
	 */
	public void bGetUserSelectionAppDataCountAndSize() {
		if (mContext.bIsActivated) {
			if (DataSelectionAppsFrag.hmCheckTemp != null) {
				for (Object key : DataSelectionAppsFrag.hmCheckTemp.keySet().toArray()) {
					if (DataSelectionAppsFrag.hmAppSize != null && DataSelectionAppsFrag.hmAppSize.get(key) != null)
						lDataSelectedSize += DataSelectionAppsFrag.hmAppSize.get(key);
					else
						lDataSelectedSize += getAppDataSize(new File(DataRootPath + key));
				}
			} else if (!mContext.oDataStorage.readCheckedApps().isEmpty()) {
				for (Object key : mContext.oDataStorage.readCheckedApps().keySet().toArray())
					lDataSelectedSize += getAppDataSize(new File(DataRootPath + key));
			}
		}
	}

	/**
	 * Returns true when both arrays are null, or when both have the same length with every row
	 * equal, and false otherwise. {{true},{true,false}} against {{true},{false,true}} gives false.
	 */
	static boolean bIsSubCategoryChanged(boolean[][] arr1, boolean[][] arr2) {
		boolean ModificationChanged = true;
		if (arr1 == null) {
			if (arr2 != null) {
				ModificationChanged = false;
			}
		} else if (arr2 == null || arr1.length != arr2.length) {
			ModificationChanged = false;
		} else {
			for (int i = 0; i < arr1.length; i++) {
				if (!Arrays.equals(arr1[i], arr2[i])) {
					ModificationChanged = false;
					break;
				}
			}
		}
		return ModificationChanged;
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
		// A group click toggles the check instead of expanding. Returning true consumes the click,
		// and collapse then expand redraws an open group's children.
		arChecked[groupPosition] = !arChecked[groupPosition];
		CheckBox cb = (CheckBox) v.findViewById(R.id.cbSelectionGeneric);
		cb.setChecked(arChecked[groupPosition]);
		if (parent.isGroupExpanded(groupPosition)) {
			parent.collapseGroup(groupPosition);
			parent.expandGroup(groupPosition);
		}
		
		// Toggling the smart-apps group sets every app to the group's new state.
		if (groupPosition == 5) { // Smart Apps
			for (String packageName : alSmartApps.keySet()) {
				alSmartApps.get(packageName).setIsSelected(arChecked[groupPosition]);
			}
		}
		return true;
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		CheckBox cb = (CheckBox) v.findViewById(R.id.cbSelectionGeneric);
		// The child view's tag must be a package key present in alSmartApps. The group check
		// afterwards reflects whether any app is still selected.
		String packageName = (String) v.getTag();
		SmartApp app = alSmartApps.get(packageName);
		app.setIsSelected(!app.getIsSelected());
		cb.setChecked(app.getIsSelected());
		alSmartApps.put(packageName, app);

		boolean SmartAppsChecked = false;
		for (String sPackageName : alSmartApps.keySet()) {
			if (alSmartApps.get(sPackageName).getIsSelected()) {
				SmartAppsChecked = true;
				break;
			}
		}
		arChecked[groupPosition] = SmartAppsChecked;
		adapter.notifyDataSetChanged();
		return true;
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnStartBackup:
				vStartBackup(v);
				break;

			default:
				break;
		}
	}

	// Wraps a path in single quotes so the shell takes it literally
	private static String shellQuote(String path) {
		// For a'b the result is 'a'\''b': the quote closes, an escaped quote follows, and quoting
		// reopens.
		return "'" + path.replace("'", "'\\''") + "'";
	}

	/**
	 * Sums the lengths of regular files and recurses into subdirectories whose names are not in
	 * G9Constant.arlExcludedDirectories.
	 */
	private long getAppDataSize(File dir) {

		long result = 0;
		CommandCapture command;
		String sAddedBits = "";
		try {
			// Unreadable directories are opened to others through a root shell before listing, and
			// the added bits are removed once the directory is measured. Any failure zeroes the
			// whole result and records that access was not given.
			if (!dir.canRead()) {
				// A directory already executable needs only read; otherwise both read and execute
				// are added, and exactly those bits are removed afterwards.
				sAddedBits = dir.canExecute() ? "r" : "rx";
				command = new CommandCapture(0, "chmod o+" + sAddedBits + " " + shellQuote(dir.getAbsolutePath()));
				RootTools.getShell(true).add(command).waitForFinish();
			}

			File[] fileList = dir.listFiles();

			// listFiles returns null when the directory cannot be listed, which adds nothing.
			if (fileList != null)
				for (int i = 0; i < fileList.length; i++) {
					if (fileList[i].isDirectory() && !G9Constant.arlExcludedDirectories.contains(fileList[i].getName())) {
						result += getAppDataSize(fileList[i]);
					} else if (fileList[i].isFile()) {
						result += fileList[i].length();
					}
				}
			if (sAddedBits.length() > 0) {
				command = new CommandCapture(0, "chmod o-" + sAddedBits + " " + shellQuote(dir.getAbsolutePath()));
				RootTools.getShell(true).add(command).waitForFinish();
			}
		} catch (Exception e) {
			mContext.oSharedPreferences.SetBooleanPreferences("isAccessGiven", false);
			result = 0;
		}

		return result;
	}

	@Override
	public void onBackPressed() {
		// Leaving during registration still saves a selection, so the account is not left without
		// one.
		if (bRegistrationDataSelection) 
			HandleDataSelectionOnLogin();
		if(mContext instanceof DashboardContainerActivity){
			((DashboardContainerActivity)mContext).handleBackpressedForChild();
		}
		else{
			mContext.finish();
		}
	}
	
	/**
	 * An empty selection is replaced by the defaults before saving. The database cleanup then runs
	 * on a background task, and any failure there is ignored.
	 */
	private void HandleDataSelectionOnLogin() {
		if (!bValidateUserSelection()) {
			arChecked = G9Constant.DATA_SELECTION_DEAFULT.clone();
			arSubChecked = new boolean[][] { { true }, { true }, { true }, { true, false }, { false, true }, { true },
								{ true }, { true }, { true }, { true }, { true } };
		}
		vSetDataSelction();
		mContext.oSharedPreferences.SetBooleanPreferences("DataSelection", true);
		mContext.oSharedPreferences.SetBooleanPreferences("DataBaseRestored", true);
		CustomAsyncTask asyncTask = new CustomAsyncTask() {
			protected void doInBackground() {
				try {
					GSUtilities.vCreateDummyFile();
					mContext.oDataStorage.vWriteContatcsVersions("");
					mContext.oDataStorage.vOpenDBConnection();
					mContext.oDataStorage.vCleanUploadStore();
					deleteFilesPending();
				} catch (Exception e) {
				}
			}
		};
		asyncTask.start();
	}

	/**
	 * Scans ordinary files. Its onPreExecute also rebuilds the adapter over the shared count
	 * arrays, disables the start button and shows the spinner.
	 */
	private class CalculateFilesCount extends AsyncTask<Void, Void, Void> {

		private boolean	cancelTask;
		private boolean	success;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			cancelTask = false;
			success = false;
			initGroupExpand();
			// The scroll position is saved before the adapter is replaced and restored afterwards.
			int xPos = expListView.getFirstVisiblePosition();
			int i = expListView.getChildAt(0) != null ? expListView.getChildAt(0).getTop() : 0;
			PermissionsUtil permissionsUtil = new PermissionsUtil(mContext);
			// Records each permission's current grant state without prompting, for the adapter to
			// show.
			HashMap<PermissionsUtil.GPermissions, Boolean> mPermissionMap = new HashMap<>();
			for (PermissionsUtil.GPermissions permission : PermissionsUtil.GPermissions.values())
				mPermissionMap.put(permission, permissionsUtil.checkPermissionWithOutRequest(permission.getPerName()));
			adapter = new DataSelectionAdapter(mContext, arChecked, arSubChecked, arFileCount,
							oScanManager1.arSubFileCount,
							arFileSize, oScanManager1.arSubFileSize, bGroupExpands, Enumeration.HandleDataCount.OrdinaryFiles, alSmartApps, mPermissionMap);
			expListView.setAdapter(adapter);
			expListView.setSelectionFromTop(xPos, i);
			btnDone.setEnabled(false);
			pbCalcProgressBar.setVisibility(View.VISIBLE);
		}

		private void cancel(){
			cancelTask = true;
			cancel(true);
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Ticks once a second so the list shows partial counts while scanning. It stops once
			// this task has finished, whether it completed or was cancelled.
			new Thread(new Runnable() {

				@Override
				public void run() {
					while (getStatus() != AsyncTask.Status.FINISHED) {
						SystemClock.sleep(1000);
						publishProgress();
					}
				}
			}).start();
			HashMap<String, Long> UploadedFilesBase64Names = oScanManager1.vPrepareDatabase();
			oScanManager1.vCalculateFilesCount(UploadedFilesBase64Names);
			// When the flag is already true again after the scan, the task cancels itself, so
			// onPostExecute is skipped and success stays false.
			if(bLoadDataCountAndSize)
				cancel();
			return null;
		}


		@Override
		protected void onProgressUpdate(Void... values) {
			// Each tick goes through hSignupHandler message 1, which merges counts and refreshes
			// the list.
			hSignupHandler.sendEmptyMessage(1);
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Whichever of the three tasks finishes last sees the other two successful. That task
			// enables the button, drops the timed runnable, merges counts, sends the report, hides
			// the spinner and starts the reload timer. Earlier finishers only set adapter.count to
			// their own kind.
			if (!cancelTask && adapter != null) {
				success = true;
				if (oCalculateExFilesTask.success && oCalculateSmartAppsFilesCount.success) {
					btnDone.setEnabled(true);
					handler2.removeCallbacks(cancelTasksAfterWhile);
					hSignupHandler.sendEmptyMessage(1);
					vManageAllFilesCount();
					vInsertDataSelection();
					adapter.count = Enumeration.HandleDataCount.Both;
					pbCalcProgressBar.setVisibility(View.GONE);
					resetChecking();
				} else
					adapter.count = Enumeration.HandleDataCount.OrdinaryFiles;
				
				adapter.notifyDataSetChanged();
			}
		}

	}
	
	
	/**
	 * Same completion pattern for exported data such as contacts and messages, but with no ticker;
	 * its counts appear through message 1 or the final completion.
	 */
	private class CalculateExportedFilesCount extends AsyncTask<Void, Void, Void> {

		private boolean	cancelTask;
		private boolean	success;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			cancelTask = false;
			success = false;
		}

		private void cancel(){
			cancelTask = true;
			cancel(true);
		}

		@Override
		protected Void doInBackground(Void... params) {
			oScanManager2.vCalculateExportedData(bDeviceHasIMEICode);
			if(bLoadDataCountAndSize)
				cancel();
			return null;
		}


		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (!cancelTask && adapter != null) {
				success = true;
				if (oCalculateOrdinaryFilesTask.success && oCalculateSmartAppsFilesCount.success) {
					btnDone.setEnabled(true);
					handler2.removeCallbacks(cancelTasksAfterWhile);
					hSignupHandler.sendEmptyMessage(1);
					vManageAllFilesCount();
					vInsertDataSelection();
					adapter.count = Enumeration.HandleDataCount.Both;
					pbCalcProgressBar.setVisibility(View.GONE);
					resetChecking();
				} else
					adapter.count = Enumeration.HandleDataCount.ExportedFiles;
				
				adapter.notifyDataSetChanged();
			}
		}

	}
	
	private class CalculateSmartAppsFilesCount extends AsyncTask<Void, Void, Void> {

		private boolean	cancelTask;
		private boolean	success;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			cancelTask = false;
			success = false;
		}

		private void cancel(){
			cancelTask = true;
			cancel(true);
		}

		@Override
		protected Void doInBackground(Void... params) {

			// Same one-second ticker as the ordinary scan, so partial smart-app results show while
			// scanning.
			new Thread(new Runnable() {

				@Override
				public void run() {
					while (getStatus() != AsyncTask.Status.FINISHED) {
						SystemClock.sleep(1000);
						publishProgress();
					}
				}
			}).start();
			oScanManager3.vScanSmartAppsFilesCount(alSmartApps);
			if(bLoadDataCountAndSize)
				cancel();
			return null;
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			hSignupHandler.sendEmptyMessage(1);
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (!cancelTask && adapter != null) {
				success = true;
				if (oCalculateOrdinaryFilesTask.success && oCalculateExFilesTask.success) {
					btnDone.setEnabled(true);
					handler2.removeCallbacks(cancelTasksAfterWhile);
					hSignupHandler.sendEmptyMessage(1);
					vManageAllFilesCount();
					vInsertDataSelection();
					adapter.count = Enumeration.HandleDataCount.Both;
					pbCalcProgressBar.setVisibility(View.GONE);
					resetChecking();
				} else
					adapter.count = Enumeration.HandleDataCount.SmartAppsFiles;
				
				adapter.notifyDataSetChanged();
			}
		}

	}
	
	/**
	 * Restarts the three-minute timer after which a resume reloads counts.
	 */
	private void resetChecking(){
		handler.removeCallbacks(doneChecking);
		handler.postDelayed(doneChecking, 3*60*1000);
	}
	
	private final Runnable doneChecking= new Runnable() {

		@Override
		public void run() {
			bLoadDataCountAndSize = true;
		}
	};

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * Cancels all three scans so their onPostExecute never touches the destroyed view, then clears
	 * the static handle.
	 */
	@Override
	public void onDestroy() {
		if(oCalculateExFilesTask!= null){
			oCalculateExFilesTask.cancel();
		}
		if(oCalculateOrdinaryFilesTask!= null) {
			oCalculateOrdinaryFilesTask.cancel();
		}
		if(oCalculateSmartAppsFilesCount!= null){
			oCalculateSmartAppsFilesCount.cancel();
		}
		_instance = null;
		super.onDestroy();
	}
	
	/**
	 * The bundle is ignored; the resume logic is rerun as if the fragment had been resumed.
	 */
	@Override
	public void updateView(Bundle extra) {
		
		handleOnResume();
	}

}
