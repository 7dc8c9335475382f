/*
 * Lists the user-installed apps so the user can pick which ones to back up, and shows how much
 * data each app holds. The screen first checks root access on a background thread. If access is
 * given, it loads the app names and icons off the UI thread and shows them as a sorted list, then
 * starts a second thread that adds up each app's folder sizes through a root shell. The static
 * maps hmCheck, hmCheckTemp and hmAppSize are shared with the list adapter, and the static flag
 * bLoadDataCountAndSize keeps a new load from starting while one is still running. One
 * RelativeLayout holds the loading, no-root and content views, and the screen shows one of them by
 * giving the others zero size.
 */
package com.obrono.gcloudbackup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrono.Adapter.AppsDataSelectionAdapter;
import com.obrono.Utility.DataStorage;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.G9Constant;
import com.obrono.Utility.G9Log;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.G9Utility;
import com.obrono.Utility.GSUtilities;
import com.stericson.RootTools.CommandCapture;
import com.stericson.RootTools.RootTools;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;

/**
 * Child screen of a tab host. Row clicks and the select-all and done buttons are all routed to
 * this activity.
 */
@SuppressLint({ "HandlerLeak", "SdCardPath" })
public class AppsDataSelectionActivity extends BaseChildTabActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	// Starts true so the first onResume runs the root check. The check clears it, and the retry
	// button on the no-root view sets it again.
	private boolean bCheck = true;
	// Cleared when a load starts and set again once sizes are done, after an exception while
	// reading app info, on back press and in onCreate, so a second load never overlaps a running
	// one.
	public static boolean bLoadDataCountAndSize;
	// Last known activation preference; checkRootToShowApps compares it with the fresh value to
	// catch a change from true to false.
	private boolean bIsActivated = false;
	private boolean bIsAccessGiven = false;

	// The package name is appended with no separator, so an app's data folder is data_path
	// followed directly by its package name.
	private final String data_path = G9Constant.RootAppData;

	// Each entry is {package name, label}; after sorting, an entry's index is also its row
	// position in the list.
	private ArrayList<String[]> arlAppInfo;
	private PackageManager pm;
	private AppsDataSelectionAdapter adapter;
	private ListView listView;
	private CheckBox cbAll;
	private ProgressBar pbAppCalcProgressBar;
	private Button btnStartBackup;
	// Saved selection, with packages whose data folder no longer exists removed before use.
	public static HashMap<String, String> hmCheck;
	private HashMap<String, Drawable> hmAppImg;
	// Package name to total byte count, filled by the size thread and read by the adapter; may be
	// nulled by onDestroy while that thread runs.
	public static HashMap<String, Long> hmAppSize;
	private View footerView;
	private DataStorage oDataStorage;
	private G9SharedPreferences oSharedPreferences;
	private G9Utility oUtility;
	private String sPackageName;
	private String sAppName;
	private int count;
	private Thread thread;
	private Thread thread1;
	private Handler handler;
	private Activity parentContext;
	private G9Log oG9Log;
	// Working selection of package name to label. It is built from hmCheck only when null, so
	// unsaved choices survive a reload, and it is reset on back press and destroy.
	public static HashMap<String, String> hmCheckTemp;
	private HashMap<String, String> mapPackage_SDcardFolder;
	private DataSelectionActivity _DataSelectionInstance;
	private String RootPathForAppDataInternal = "/Android/";
	private String InternalSdCardPath = "";
	private RelativeLayout vParentView;
	private View vContentView;
	private View vNoRootView;
	private View vLoadingView;
	// Scroll position saved in onPause and reapplied once the adapter is set.
	private int currentPos;
	private int yPos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initAllViews();

		oDataStorage = new DataStorage(this);
		oSharedPreferences = new G9SharedPreferences(this);
		oUtility = new G9Utility(this);
		oG9Log = new G9Log();
		oG9Log.PrepareLogSession(AppsDataSelectionActivity.class);
		// When the activity is hosted in a tab, dialogs and back presses go to the host.
		parentContext = getParent() != null ? getParent() : this;
		_DataSelectionInstance = DataSelectionActivity._instance;
		handler = new Handler();
		pm = getPackageManager();

		// The first storage path is taken as internal storage, so GetStoragePaths must return at
		// least one path or get(0) throws.
		ArrayList<String> MountsPaths = GSUtilities.GetStoragePaths();
		InternalSdCardPath = MountsPaths.get(0);
		bLoadDataCountAndSize = true;

		bIsActivated = oSharedPreferences.GetBooleanPreferences("isAppsBackupAcivated",false);
		currentPos = 0;
		yPos = 0;
	}

	private void initAllViews() {

		// Custom view
		LayoutInflater inflater = LayoutInflater.from(this);
		// The three screens are stacked in one parent and switched by layout size rather than
		// visibility; see vResetAllView.
		vParentView = new RelativeLayout(this);
		vContentView = inflater.inflate(R.layout.data_selection_app, vParentView, false);
		vNoRootView = inflater.inflate(R.layout.no_root, vParentView, false);
		vLoadingView = inflater.inflate(R.layout.data_selection_loading, vParentView, false);
		vParentView.addView(vContentView, RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		vParentView.addView(vNoRootView, RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		vParentView.addView(vLoadingView, RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);

		// The loading screen is shown until the root check and app list finish.
		initLoadingView();
		setContentView(vParentView);

		// Assign view control
		listView = (ListView) findViewById(R.id.lvDataSelection);
		cbAll = (CheckBox) findViewById(R.id.cbSelectAll);
		btnStartBackup = (Button) findViewById(R.id.btnDone);
		// The footer adds one row after the last app, at position arlAppInfo.size(), which
		// onItemClick ignores.
		footerView = inflater.inflate(R.layout.view, listView, false);

		listView.addFooterView(footerView);
		pbAppCalcProgressBar = (ProgressBar) findViewById(R.id.pbAppCalcProgressBar);
	}

	private void initContentView() {
		vResetAllView();
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		vContentView.setLayoutParams(params);
	}

	private void initNoRootView() {
		vResetAllView();
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		vNoRootView.setLayoutParams(params);
	}

	private void initLoadingView() {
		vResetAllView();
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		vLoadingView.setLayoutParams(params);
	}

	// Shrinks all three views to 0x0; each init*View method then enlarges only the one it shows.
	private void vResetAllView() {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(0, 0);
		vContentView.setLayoutParams(params);
		vNoRootView.setLayoutParams(params);
		vLoadingView.setLayoutParams(params);
	}

	@Override
	protected void onResume() {

		super.onResume();
		// Rechecks on the first resume or when access was given before. After a failed check,
		// later resumes skip it until the retry button is pressed.
		if (bCheck || bIsAccessGiven)
			checkRootToShowApps(false);
	}

	// A change of activation from true to false shows the missing-key dialog instead of checking.
	// Otherwise isAccessGiven runs on a worker thread and its result is applied on the UI thread.
	private void checkRootToShowApps(final boolean bShowProgress) {

		final boolean bIsActivatedTemp = bIsActivated;
		bIsActivated = oSharedPreferences.GetBooleanPreferences("isAppsBackupAcivated",	false);
		if (bIsActivatedTemp && !bIsActivated)
			oUtility.showDialog(Enumeration.CheckRootKey.MissingKey, parentContext);
		else {
			Runnable run = new Runnable() {
				public void run() {
					bCheck = false;
					bIsAccessGiven = oUtility.isAccessGiven(parentContext,
							bShowProgress);
					oG9Log.Log("AppsDataSelectionActivity :: checkRootToShowApps :: bIsAccessGiven = "+ bIsAccessGiven);
					runOnUiThread(new Runnable() {
						public void run() {
							if (bIsAccessGiven)
								oSharedPreferences.SetBooleanPreferences("isAccessGiven",true);
							else {
								initNoRootView();
								oSharedPreferences.SetBooleanPreferences("isAccessGiven",false);
								Button btncheck = (Button) findViewById(R.id.btnCheckRoot);
								btncheck.setOnClickListener(new View.OnClickListener() {
									public void onClick(View v) {
										bCheck = true;
										checkRootToShowApps(true);
									}
								});
							}
							// Starts the app list load only when access is given and no load is
							// already running.
							if (bLoadDataCountAndSize && bIsAccessGiven && bLoadDataCountAndSize) {
								initLoadingView();
								GetAndShowApps();
							}

						}
					});
				}
			};
			new Thread(run).start();
		}
	}

	private void GetAndShowApps() {
		// Cleared before any work so repeated resumes cannot start a second load.
		bLoadDataCountAndSize = false;
		initLoadingView();
		oG9Log.Log("AppsDataSelectionActivity :: GetAndShowApps :: Loading");
		thread = new Thread(new Runnable() {
			public void run() {

				hmCheck = oDataStorage.readCheckedApps();

				// Iterates over a copied key array so removing entries from hmCheck inside the
				// loop is allowed.
				Object[] key = hmCheck.keySet().toArray();
				for (Object pkgName : key) {
					File packagePath = new File(data_path + pkgName);
					if (!packagePath.exists())
						hmCheck.remove(pkgName);
				}

				// Use temporary hash map to load Data selection
				if (hmCheckTemp == null)
					hmCheckTemp = new HashMap<String, String>(hmCheck);

				arlAppInfo = new ArrayList<String[]>();
				hmAppImg = new HashMap<String, Drawable>();
				hmAppSize = new HashMap<String, Long>();
				oG9Log.Log("AppDataSelection :: GetInstalledAppsToShowInList :: start");

				// Get the list of installed apps.
				count = 0;
				List<ApplicationInfo> appInstalled = pm.getInstalledApplications(0);
				oG9Log.Log("AppsDataSelectionActivity :: GetAndShowApps :: Start getting Apps Info");
				for (ApplicationInfo appInfo : appInstalled) {
					// Apps whose sourceDir starts with /system are skipped, and so are apps
					// flagged as system apps.
					if (!appInfo.sourceDir.startsWith("/system")) {
						if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0)
							continue;

						try {
							sAppName = appInfo.loadLabel(pm).toString();
							sPackageName = appInfo.packageName;
							boolean bExclude = false;
							// A package is excluded if its name contains any listed entry as a
							// substring, not only on an exact match.
							for (String excluded : G9Constant.arlExcludedPackages) {

								if (sPackageName.contains(excluded)) {
									bExclude = true;
									break;
								}

							}
							if (bExclude)
								continue;
							count++;

							// The entry is added before its icon loads, so if loadIcon throws the
							// app still appears, only without an icon.
							final String[] info = new String[] { sPackageName,
									sAppName };
							arlAppInfo.add(info);

							Drawable img = appInfo.loadIcon(pm);
							hmAppImg.put(sPackageName, img);

						} catch (Exception e) {
							bLoadDataCountAndSize = true;
							oG9Log.Log("AppDataSelection :: GetAndShowApps :: Count = "+ count+" :: Exception: "
									+ oUtility.getErrorMessage(getClass(), e));
						}
					}
				}

				// handler was created in onCreate on the UI thread, so this runnable touches views
				// safely.
				handler.post(new Runnable() {

					@Override
					public void run() {

						initContentView();

						oG9Log.Log("AppDataSelection :: GetAndShowApps :: finsish getting app info");
						AddFooterView(count);

						if (hmCheckTemp != null && arlAppInfo != null) {
							// Select-all starts checked only when the selection is non-empty and
							// matches the app count, e.g. 12 apps with 12 selected.
							if (!hmCheckTemp.isEmpty()
									&& hmCheckTemp.size() == arlAppInfo.size())
								cbAll.setChecked(true);
							else
								cbAll.setChecked(false);

							// Sorted before the adapter is built so row positions line up with
							// arlAppInfo indexes.
							sort(arlAppInfo);

							adapter = new AppsDataSelectionAdapter(
									AppsDataSelectionActivity.this,
									arlAppInfo, hmAppImg, hmAppSize,
									hmCheckTemp);
							listView.setAdapter(adapter);
							listView.setSelectionFromTop(currentPos, yPos);
							listView.setOnItemClickListener(AppsDataSelectionActivity.this);
							cbAll.setOnClickListener(AppsDataSelectionActivity.this);
							btnStartBackup.setOnClickListener(AppsDataSelectionActivity.this);

							pbAppCalcProgressBar.setVisibility(View.VISIBLE);
							getAppsDataSize();
						}
					}
				});
			}
		});
		thread.start();
	}

	private void AddFooterView(int count) {
		TextView txtTotalApps = (TextView) footerView
				.findViewById(R.id.txtTotalApps);
		txtTotalApps.setVisibility(View.VISIBLE);
		txtTotalApps.setText(getString(R.string.total) + count);
	}

	// For each package, sums the data folder, every folder named after the package directly under
	// a child of <internal>/Android/ (such as Android/data/<package>), and any extra folder mapped
	// in mapPackage_SDcardFolder.
	private void getAppsDataSize() {
		thread1 = new Thread(new Runnable() {
			public void run() {

				if (arlAppInfo != null) {
					initializePreSDcardFolder();
					long startTime = System.currentTimeMillis();
					for (String[] pkgName : arlAppInfo) {
						long Size = getSelectedPathSize(data_path	+ pkgName[0]);

						//Get <= Android on internal SdCard =>
							
						File AppDataInternalData = new File(InternalSdCardPath+ RootPathForAppDataInternal);
						//Get Package Folder 
						File[] appDataFolders = AppDataInternalData.listFiles();
						//get desired package 
						if (appDataFolders != null) {
							for (File appdataFolder : appDataFolders) {
								File fappInternal = new File(appdataFolder.getAbsolutePath(), pkgName[0]);
								if (fappInternal.exists())
									Size += getSelectedPathSize(fappInternal.getAbsolutePath());
							}
						}
						if (mapPackage_SDcardFolder.containsKey(pkgName[0])) {
								File preSDFolder = new File(InternalSdCardPath+ File.separator+ mapPackage_SDcardFolder.get(pkgName[0]));
								if (preSDFolder.exists())
									Size += getSelectedPathSize(preSDFolder.getAbsolutePath());
							}
								
						if (hmAppSize != null)
							hmAppSize.put(pkgName[0], Size);

						// Refresh the list at most once per second
						if ((System.currentTimeMillis() - startTime) >= 1000) {
							startTime = System.currentTimeMillis();

							handler.post(new Runnable() {
								public void run() {
									if (adapter != null)
										adapter.notifyDataSetChanged();
								}
							});
						}
					}

					// notify change
					handler.post(new Runnable() {
						public void run() {
							if (adapter != null) {
								adapter.notifyDataSetChanged();
								pbAppCalcProgressBar
										.setVisibility(View.GONE);
							}
							bLoadDataCountAndSize = true;
						}
					});

				}
			}
		});

		thread1.start();

	}

	// Walks the tree depth-first with an explicit stack, starting with sfolderPath itself, and
	// adds the length of every readable file. Any exception makes it return 0 and drop the partial
	// sum.
	private long getSelectedPathSize(String sfolderPath) {
		oG9Log.Log("AppDataSelection :: getSelectedPathSize :: Path: "+ sfolderPath);
		CommandCapture command;
		long result = 0;
		Stack<String> DirStack = new Stack<String>();
		// Paths given extra bits for others during the walk, with those bits, so they can be removed.
		ArrayList<String[]> arlOpened = new ArrayList<String[]>();
		do {
			if (DirStack.size() > 0)
				sfolderPath = DirStack.pop();
			File dir = new File(sfolderPath);

			try {
				// The shell runs as root and adds only the read and search bits that others lack
				// before listFiles(), so folders that would otherwise list as null can be read. The
				// added bits are removed once the walk ends.
				String sBits = (dir.canRead() ? "" : "r") + (dir.canExecute() ? "" : "x");
				if (sBits.length() > 0) {
					// Recorded before chmod runs, so restoreModes still reverts the path if the
					// command throws.
					arlOpened.add(new String[] { dir.getAbsolutePath(), sBits });
					command = new CommandCapture(0, "chmod o+" + sBits + " " + shellQuote(dir.getAbsolutePath()));
					RootTools.getShell(true).add(command).waitForFinish();
				}

				File[] arrfFolders = dir.listFiles();

				// Inside do-while, continue jumps to the loop test, so an empty or unlistable
				// folder moves on to the next stacked path.
				if (arrfFolders == null || arrfFolders.length == 0)
					continue;
				for (File fGeneric : arrfFolders) {
					// Directories are skipped by exact name match against the exclusion list.
					if (fGeneric == null
							|| G9Constant.arlExcludedDirectories
									.contains(fGeneric.getName()))
						continue;

					if (fGeneric.isDirectory())
						DirStack.push(fGeneric.getAbsolutePath());
					else {
						if (!fGeneric.canRead()) {
							arlOpened.add(new String[] { fGeneric.getAbsolutePath(), "r" });
							command = new CommandCapture(0, "chmod o+r " + shellQuote(fGeneric.getAbsolutePath()));
							RootTools.getShell(true).add(command).waitForFinish();
						}
						// Checked again after chmod; a file that is still unreadable adds nothing.
						if (fGeneric.canRead())
							result += fGeneric.length();
					}
				}
			} catch (Exception e) {
				oG9Log.Log("AppDataSelection :: getSelectedPathSize :: Message: "+ oUtility.getErrorMessage(getClass(), e));
				restoreModes(arlOpened);
				return 0;
			}
		} while (!DirStack.empty());
		restoreModes(arlOpened);
		return result;
	}

	// Removes the bits added for others during the walk, innermost paths first.
	private void restoreModes(ArrayList<String[]> arlOpened) {
		// Each failed chmod is logged and the loop goes on, so the other paths are still restored.
		// Only bits that were missing were added, so removing them returns each path to its
		// earlier mode.
		for (int i = arlOpened.size() - 1; i >= 0; i--) {
			try {
				CommandCapture command = new CommandCapture(0, "chmod o-" + arlOpened.get(i)[1] + " " + shellQuote(arlOpened.get(i)[0]));
				RootTools.getShell(true).add(command).waitForFinish();
			} catch (Exception e) {
				oG9Log.Log("AppDataSelection :: restoreModes :: Message: "+ oUtility.getErrorMessage(getClass(), e));
			}
		}
	}

	// Wraps the argument in single quotes and turns each embedded quote into '\'', e.g. it's
	// becomes 'it'\''s', so spaces and quotes in paths reach chmod as one argument.
	private static String shellQuote(String sArg) {
		return "'" + sArg.replace("'", "'\\''") + "'";
	}

	// pos indexes arlAppInfo directly, which holds because the list has no header and rows follow
	// the sorted order. Unchecking any row clears select-all, and checking the last unchecked row
	// sets it.
	public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {

		// The footer row has no app entry behind it
		if (pos >= arlAppInfo.size())
			return;
		CheckBox cb = (CheckBox) arg1.findViewById(R.id.cbSelectionGeneric);
		String pkgname = arlAppInfo.get(pos)[0];
		if (cb.isChecked()) {
			cb.setChecked(false);
			cbAll.setChecked(false);
			hmCheckTemp.remove(pkgname);
		} else {
			cb.setChecked(true);
			hmCheckTemp.put(pkgname, arlAppInfo.get(pos)[1]);
			if (hmCheckTemp.size() == arlAppInfo.size())
				cbAll.setChecked(true);
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cbSelectAll:
			CheckAll();
			break;
		case R.id.btnDone:
			// The backup itself is started by the enclosing data-selection screen.
			_DataSelectionInstance.vStartBackup(v);
			break;
		}
	}

	private void CheckAll() {

		// Runs on the UI thread, where the adapter reads the same selection map.
		thread = new Thread(new Runnable() {

			@Override
			public void run() {

				// When checked, every app is added to the selection but only rows currently on
				// screen get their checkbox updated. Other rows take their state from hmCheckTemp
				// through the adapter.
				if (cbAll.isChecked()) {
					CheckBox check;
					for (int i = 0; i < arlAppInfo.size(); i++) {
						// getChildAt returns null past the visible rows, which is checked below.
						View viewRow = ((ListView) listView).getChildAt(i);
						String pkgname = arlAppInfo.get(i)[0];
						hmCheckTemp
								.put(pkgname, arlAppInfo.get(i)[1]);
						if (viewRow != null) {
							check = (CheckBox) viewRow
									.findViewById(R.id.cbSelectionGeneric);
							validateCheck(check, true);
						}
					}
				} else {
					hmCheckTemp.clear();
					CheckBox check;
					for (int i = 0; i < listView.getChildCount(); i++) {
						View viewRow = ((ListView) listView).getChildAt(i);
						if (viewRow != null) {
							check = (CheckBox) viewRow
									.findViewById(R.id.cbSelectionGeneric);
							validateCheck(check, false);
						}
					}
				}
			}
		});
		runOnUiThread(thread);
	}

	// Posts setChecked to the UI thread; a null checkbox is ignored.
	private void validateCheck(final CheckBox check, final Boolean value) {
		runOnUiThread(new Runnable() {
			public void run() {
				if (check != null)
					check.setChecked(value);
			}
		});
	}

	// Orders rows by label, ignoring case. Collections.sort is stable, so equal labels keep their
	// install-list order.
	private void sort(ArrayList<String[]> list) {
		Collections.sort(list, new Comparator<String[]>() {
			public int compare(String[] obj1, String[] obj2) {
				String s1 = obj1[1];
				String s2 = obj2[1];
				return s1.compareToIgnoreCase(s2);
			}
		});
	}

	// Maps two packages to folders at the root of internal storage that also count toward their
	// size; the map is rebuilt on each size run.
	private void initializePreSDcardFolder() {
		mapPackage_SDcardFolder = new HashMap<String, String>();

		mapPackage_SDcardFolder.put("com.whatsapp", "WhatsApp");
		mapPackage_SDcardFolder.put("com.sygic.aura", "Sygic");		
	}

	// Dropping hmCheckTemp discards unsaved choices, so the next load starts again from the saved
	// selection.
	@Override
	public void onBackPressed() {
		hmCheckTemp = null;
		bLoadDataCountAndSize = true;

		if (parentContext instanceof AppsOrDataSelectionActivity)
			parentContext.onBackPressed();
		else
			super.onBackPressed();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Saves the scroll position only while a selection exists. After a back press nulls it,
		// the list reopens at the top.
		if (listView != null && hmCheckTemp != null) {
			currentPos = listView.getFirstVisiblePosition();
			if(listView.getChildAt(0) != null)
				yPos = listView.getChildAt(0).getTop();
		} else {
			currentPos = 0;
			yPos = 0;
		}
	}

	@Override
	protected void onDestroy() {
		oG9Log.Log("AppDataSelection :: onDestroy() :: assign null value to hmCheck & hmCheckTest");
		// These maps are static, so they are cleared here so that a new instance starts fresh; the
		// size thread checks hmAppSize for null before writing.
		hmCheckTemp = null;
		hmCheck = null;
		hmAppSize = null;
		super.onDestroy();
	}
}
