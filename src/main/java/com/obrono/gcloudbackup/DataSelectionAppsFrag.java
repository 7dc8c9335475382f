/*
 * Lists the installed apps with checkboxes so the user can choose which apps' data is selected,
 * and shows how much data each one holds. On each loadData the root check may run; its callback,
 * onFinishCheckRoot, shows one of four stacked views: no permission, no root, loading or content.
 * When storage permission and root are both present, a worker thread reads the saved selection,
 * drops packages whose /data/data folder is gone and loads the installed apps. It then posts to
 * the main handler, which builds the sorted adapter. A second thread then sums each app's data
 * size and posts results back, and the list may be reloaded only three minutes after that pass
 * ends.
 */
package com.obrono.gcloudbackup;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrono.Adapter.AppsDataSelectionAdapter;
import com.obrono.AsyncTasks.CheckRootAccessAsyncTask;
import com.obrono.Entity.AppsIconsLoader;
import com.obrono.UI.Fragment.DataSelectionFrag;
import com.obrono.Utility.AppsUtil;
import com.obrono.Utility.CheckRootKeyUtil;
import com.obrono.Utility.G9Constant;
import com.obrono.Utility.G9Log;
import com.obrono.Utility.PermissionsUtil;
import com.obrono.Utility.StorageUtil;
import com.rey.material.widget.CheckBox;
import com.rey.material.widget.ProgressView;
import com.stericson.RootTools.CommandCapture;
import com.stericson.RootTools.RootTools;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Stack;

/**
 * The Class DataSelectionAppsFrag.
 */
public class DataSelectionAppsFrag extends BaseFragment implements AdapterView.OnItemClickListener, android.view.View.OnClickListener, CheckRootAccessAsyncTask.AccessGivenCallBack
{

    /** The list view. */
    private ListView listView;

    /**
     * Taken from DataSelectionFrag._instance in onAttach; saveDataSelection delegates to it.
     */
    private DataSelectionFrag _DataSelectionInstance;

    /** a list to store installed apps info. */
    private ArrayList<String[]> mAppsInstalled;

    /**
     * Saved selection as read in getAndShowApps, keyed by package name, with packages lacking a
     * /data/data folder removed; being static, it outlives this instance until onDestroy.
     */
    public static HashMap<String, String> hmCheck;

    /**
     * Working copy of hmCheck that item clicks and select-all edit; values are the second entry of
     * each app's array, the same entry the list is sorted by.
     */
    public static HashMap<String, String> hmCheckTemp;

    /**
     * Data size per package name, written only on the main thread from the size thread's posts;
     * the adapter is given this same map instance.
     */
    public static HashMap<String, Long> hmAppSize;

    /**
     * Created empty on each load and handed to the adapter; nothing in this class puts entries
     * into it.
     */
    private HashMap<String, Drawable> hmAppImg;

    /**
     * Package name to a folder name under the internal sdcard whose size is added to that package;
     * rebuilt before each size pass.
     */
    private HashMap<String, String> mapPackage_SDcardFolder;

    /** The adapter. */
    private AppsDataSelectionAdapter adapter;

    /** The thread. */
    private Thread thread, thread1;

    /** The m handler. */
    private Handler handler;

    /** The logger. */
    private G9Log oG9Log;

    /**
     * First visible list position saved in onPause and restored with setSelectionFromTop once the
     * adapter is set.
     */
    private int currentPos;

    /**
     * Top offset in pixels of the first visible row, paired with currentPos.
     */
    private int yPos;

    private BaseActivity mContext;

    /**
     * True means the next refreshCounts runs the root check; starts true so the first load checks,
     * and the two retry buttons set it again.
     */
    private boolean bCheck = true;

    /**
     * Last root result, also written to shared preferences under "isAccessGiven".
     */
    private boolean mIsAccessGiven = false;

    private PackageManager PM;

    private String InternalSdCardPath = "";

    /**
     * Package names are appended directly to this prefix, so the trailing slash is required.
     */
    private String data_path = "/data/data/";

    /**
     * Appended to InternalSdCardPath; each child folder of the result is searched for a subfolder
     * named after the package.
     */
    private String RootPathForAppDataInternal = "/Android/";

    private RelativeLayout vParentView;

    private View vContentView;

    private View vNoRootView;

    private View vNoPermissions;

    private View vLoadingView;

    private PermissionsUtil permissionsUtil;

    /**
     * Gate that stops repeated loads: cleared when a load starts, reopened when loading the app
     * list throws or three minutes after a size pass ends.
     */
    private boolean bLoadDataCountAndSize;

    private CheckBox cbAll;

    private View footerView;

    private ProgressView pbAppCalcProgressBar;

    public static DataSelectionAppsFrag newInstance()
    {
        return new DataSelectionAppsFrag();
    }

    /**
     * Must run before onCreateView, which uses mContext; the Handler is created here so later
     * posts run on the thread that attached the fragment.
     */
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        _DataSelectionInstance = DataSelectionFrag._instance;
        mContext = (BaseActivity) activity;
        oG9Log = new G9Log();
        oG9Log.prepareLogSession(getClass());
        handler = new Handler();
        PM = mContext.getPackageManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // All four views share one RelativeLayout, and the one on show is picked by layout size
        // instead of visibility.
        vParentView = new RelativeLayout(mContext);
        vContentView = inflater.inflate(R.layout.data_selection_app, vParentView, false);
        vNoRootView = inflater.inflate(R.layout.no_root, vParentView, false);
        vNoPermissions = inflater.inflate(R.layout.no_permissions_view, vParentView, false);
        vLoadingView = inflater.inflate(R.layout.data_selection_loading, vParentView, false);

        // -1 is MATCH_PARENT for both width and height; vResetAllView later shrinks all but one to
        // zero.
        vParentView.addView(vContentView, -1, -1);
        vParentView.addView(vNoRootView, -1, -1);
        vParentView.addView(vNoPermissions, -1, -1);
        vParentView.addView(vLoadingView, -1, -1);

        // The loading view is shown until the root and permission checks decide otherwise.
        initLoadingView();

        permissionsUtil = new PermissionsUtil(mContext);

        listView = (ListView) vParentView.findViewById(R.id.lvDataSelection);
        cbAll = (CheckBox) vParentView.findViewById(R.id.cbSelectAll);
        pbAppCalcProgressBar = (ProgressView) vParentView.findViewById(R.id.pbAppCalcProgressBar);
        // Inflated against the list for its layout params but not attached there; addFooterView
        // attaches it, and AddFooterView later fills in its total count.
        footerView = inflater.inflate(R.layout.view, listView, false);
        listView.addFooterView(footerView);

        return vParentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Resets state so the first loadData fetches the apps and restores to the top of the list.
        handleOnCreate();
    }

    /**
     * @function: handleOnCreate
     */
    private void handleOnCreate()
    {
        InternalSdCardPath = StorageUtil.getInternalSdcardPath();
        bLoadDataCountAndSize = true;
        currentPos = 0;
        yPos = 0;
    }

    /**
     * Shows the content view and hides the others.
     */
    private void initContentView()
    {
        vResetAllView();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -1);
        vContentView.setLayoutParams(params);
    }

    private void initNoRootView()
    {
        vResetAllView();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -1);
        vNoRootView.setLayoutParams(params);
    }

    private void initNoPermissionView()
    {
        vResetAllView();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -1);
        vNoPermissions.setLayoutParams(params);
    }

    private void initLoadingView()
    {
        vResetAllView();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -1);
        vLoadingView.setLayoutParams(params);
    }

    /**
     * Gives every view zero width and height; each init method then gives its own view full size,
     * so exactly one shows.
     */
    private void vResetAllView()
    {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(0, 0);
        vContentView.setLayoutParams(params);
        vNoRootView.setLayoutParams(params);
        vNoPermissions.setLayoutParams(params);
        vLoadingView.setLayoutParams(params);
    }

    @Override
    public void loadData()
    {
        super.loadData();
        // Records the screen with analytics before the root check starts.
        startTrack(getResources().getString(R.string.Analytics_Dataselection_root));
        refreshCounts();
    }

    public void refreshCounts()
    {
        // Runs the check on the first call or while root was last given; after a refusal, only a
        // retry button sets bCheck again.
        if (bCheck || mIsAccessGiven)
        {
            checkRootToShowApps(false);
        }
    }

    @Override
    public void onStopFragment()
    {
        super.onStopFragment();
    }

    /**
     * @function: checkRootToShowApps
     */

    private void checkRootToShowApps(boolean bShowProgress)
    {
        // Cleared before the check so later refreshCounts calls do not start another one while
        // root is refused.
        bCheck = false;
        // The result arrives through onFinishCheckRoot, since this fragment is passed as the
        // callback.
        CheckRootKeyUtil.getInstance(mContext).isAccessGiven(bShowProgress, this);
    }

    @Override
    public void onFinishCheckRoot(boolean isAccessGiven)
    {
        mIsAccessGiven = isAccessGiven;
        oG9Log.Log("DataSelectionAppsFrag :: checkRootToShowApps :: mIsAccessGiven = " + mIsAccessGiven);
        mContext.mSharedPreferences.setPreferences("isAccessGiven", mIsAccessGiven);
        // Storage permission is tested first, so without it the no-permission view shows whatever
        // the root result is.
        if (!permissionsUtil.checkPermissionWithOutRequest(PermissionsUtil.GPermissions.STORAGE_PERMISSION.getPerName()))
        {
            initNoPermissionView();
            vParentView.findViewById(R.id.btnCheckPermissions).setOnClickListener(this);
        }
        else
        {
            if (!mIsAccessGiven)
            {
                initNoRootView();
                vParentView.findViewById(R.id.btnCheckRoot).setOnClickListener(this);
            }

            // With root given but the gate closed, nothing is reloaded and the current view stays
            // as it was.
            if (bLoadDataCountAndSize && mIsAccessGiven)
            {
                getAndShowApps();
            }
        }
    }

    /**
     * @function: getAndShowApps
     */
    private void getAndShowApps()
    {
        // Closed before the thread starts so a second call during loading does not start another
        // load.
        bLoadDataCountAndSize = false;
        initLoadingView();
        oG9Log.Log("DataSelectionAppsFrag :: getAndShowApps :: Loading");
        thread = new Thread(new Runnable()
        {
            public void run()
            {
                hmCheck = mContext.mDataStorage.readCheckedApps();

                // Keys are copied to an array so entries can be removed from hmCheck inside the
                // loop without a ConcurrentModificationException.
                Object[] key = hmCheck.keySet().toArray();

                for (Object pkgName : key)
                {
                    File packagePath = new File(data_path + pkgName);
                    if (!packagePath.exists())
                    {
                        hmCheck.remove(pkgName);
                    }
                }

                // A separate copy, so selection edits change hmCheckTemp and leave hmCheck as
                // saved.
                hmCheckTemp = new HashMap<String, String>(hmCheck);

                hmAppImg = new HashMap<String, Drawable>();
                hmAppSize = new HashMap<String, Long>();

                oG9Log.Log("AppDataSelection :: GetInstalledAppsToShowInList :: start");

                oG9Log.Log("DataSelectionAppsFrag :: getAndShowApps :: Start getting Apps Info");
                try
                {
                    // If this throws, mAppsInstalled keeps its earlier value, which is null on the
                    // first load, and the reopened gate lets the next loadData retry.
                    mAppsInstalled = AppsUtil.getAppsInstalled(mContext);
                }
                catch (Exception e)
                {
                    oG9Log.e("AppDataSelection :: getAndShowApps", e);
                    bLoadDataCountAndSize = true;
                }

                // Views may only be touched on the main thread, so everything below is posted to
                // the handler.
                handler.post(new Runnable()
                {
                    public void run()
                    {
                        initContentView();

                        pbAppCalcProgressBar.setVisibility(View.VISIBLE);

                        oG9Log.Log("AppDataSelection :: getAndShowApps :: finsish getting app info");

                        AddFooterView();

                        // With no app list, the progress bar is hidden and no adapter is set, so
                        // the list stays empty.
                        if (hmCheckTemp != null && mAppsInstalled != null)
                        {
                            boolean isAllAppsSelected = false;
                            if (!hmCheckTemp.isEmpty())
                            {
                                // Only counts are compared: 12 saved packages and 12 installed
                                // apps tick select-all, even if the two sets hold different
                                // packages.
                                isAllAppsSelected = (hmCheckTemp.size() == mAppsInstalled.size()) ? true : false;
                            }
                            cbAll.setChecked(isAllAppsSelected);

                            // Sorted before the adapter is built, so list positions in onItemClick
                            // and CheckAll index this sorted order.
                            sort(mAppsInstalled);

                            adapter = new AppsDataSelectionAdapter(mContext, mAppsInstalled, hmAppImg, hmAppSize, hmCheckTemp);

                            listView.setAdapter(adapter);
                            listView.setSelectionFromTop(currentPos, yPos);
                            listView.setOnItemClickListener(DataSelectionAppsFrag.this);
                            cbAll.setOnClickListener(DataSelectionAppsFrag.this);
                            // Sizes are computed only after the adapter is set, so the rows can
                            // refresh as sizes arrive.
                            getAppsDataSize();
                        }
                        else
                        {
                            pbAppCalcProgressBar.setVisibility(View.GONE);
                        }
                    }
                });
            }
        });
        thread.start();

    }

    private void AddFooterView()
    {
        if (mAppsInstalled != null)
        {
            TextView txtTotalApps = (TextView) footerView.findViewById(R.id.txtTotalApps);
            txtTotalApps.setVisibility(View.VISIBLE);
            // Appends the count to the "total" string, so 37 apps shows that label followed by 37.
            txtTotalApps.setText(getString(R.string.total) + String.valueOf(mAppsInstalled.size()));
        }
    }

    /**
     * @function: getAppsDataSize
     */

    private void getAppsDataSize()
    {
        thread1 = new Thread(new Runnable()
        {

            @Override
            public void run()
            {
                if (mAppsInstalled != null)
                {
                    // Rebuilt on each pass, before the loop reads it.
                    initializePreSDcardFolder();
                    long Size;
                    long startTime = System.currentTimeMillis();

                    for (String[] pkgName : mAppsInstalled)
                    {
                        // getting app data size from system data directory
                        Size = getSelectedPathSize(data_path + pkgName[0]);

                        // getting app data size from internal sdcard

                        File AppDataInternalData = new File(InternalSdCardPath + RootPathForAppDataInternal);

                        // Null when the folder is missing or cannot be listed, in which case only
                        // the other sources count.
                        File[] appDataFolders = AppDataInternalData.listFiles();

                        if (appDataFolders != null)
                        {
                            for (File appdataFolder : appDataFolders)
                            {
                                File fappInternal = new File(appdataFolder.getAbsolutePath(), pkgName[0]);

                                if (fappInternal.exists())
                                {
                                    Size += getSelectedPathSize(fappInternal.getAbsolutePath());
                                }
                            }
                        }

                        // getting data size from pre-defined specific folder
                        if (mapPackage_SDcardFolder.containsKey(pkgName[0]))
                        {
                            // For example, com.whatsapp adds the size of the WhatsApp folder at
                            // the root of the internal sdcard.
                            File preSDFolder = new File(InternalSdCardPath + File.separator + mapPackage_SDcardFolder.get(pkgName[0]));

                            if (preSDFolder.exists())
                                Size += getSelectedPathSize(preSDFolder.getAbsolutePath());
                        }
                        // Copied into final locals so the posted Runnable can capture this
                        // iteration's values.
                        final String sizePkg = pkgName[0];
                        final long sizeValue = Size;
                        // The map write is posted so it happens on the main thread, in order with
                        // the adapter refreshes.
                        handler.post(new Runnable()
                        {

                            @Override
                            public void run()
                            {
                                if (hmAppSize != null)
                                {
                                    hmAppSize.put(sizePkg, sizeValue);
                                }
                            }
                        });
                        // Refreshes the list at most about once a second: at 300 ms per package,
                        // the first refresh follows the fourth package, at 1200 ms.
                        if (System.currentTimeMillis() - startTime >= 1000L)
                        {
                            startTime = System.currentTimeMillis();
                            handler.post(new Runnable()
                            {

                                @Override
                                public void run()
                                {
                                    if (adapter != null)
                                    {
                                        adapter.notifyDataSetChanged();
                                    }

                                }
                            });
                        }

                    }
                    // Last refresh once every package is measured; it then hides the progress bar
                    // and starts the three-minute timer.
                    handler.post(new Runnable()
                    {

                        @Override
                        public void run()
                        {
                            if (adapter != null)
                            {
                                adapter.notifyDataSetChanged();
                            }
                            pbAppCalcProgressBar.setVisibility(View.GONE);
                            resetChecking();
                        }
                    });

                }

            }
        });

        thread1.start();
    }

    /**
     * Wraps a path in single quotes so the shell takes it literally.
     */
    private static String quoteForShell(String path)
    {
        // A path such as /x/it's becomes '/x/it'\''s': each quote closes the string, adds an
        // escaped quote and reopens it.
        return "'" + path.replace("'", "'\\''") + "'";
    }

    /**
     * @param sfolderPath
     * @return total size of the readable files under the given folder
     * @function: getSelectedPathSize
     * @ Walks the folder tree with a stack, making unreadable entries readable through
     * the root shell, and removes the added bits once the walk ends. Returns 0 if anything fails.
     */
    private long getSelectedPathSize(String sfolderPath)
    {
        oG9Log.Log("AppDataSelection :: getSelectedPathSize :: Path: " + sfolderPath);
        // Directories still to visit; using a stack gives a depth-first walk without recursion.
        Stack<String> DirStack = new Stack<String>();
        // Paths given extra bits for others during the walk, with those bits, so they can be removed.
        ArrayList<String[]> arlOpened = new ArrayList<String[]>();
        String folderPath = sfolderPath;
        long result = 0;

        do
        {
            // The first pass uses sfolderPath because the stack is empty; later passes pop queued
            // folders.
            if (DirStack.size() > 0)
                folderPath = DirStack.pop();
            File[] arrfFolders;

            File dir = new File(folderPath);
            try
            {
                if (!dir.canRead())
                {
                    // Adds only read if the folder can already be entered, else read and execute;
                    // the exact bits are recorded so restoreModes removes just those.
                    String sBits = dir.canExecute() ? "r" : "rx";
                    arlOpened.add(new String[] { dir.getAbsolutePath(), sBits });
                    CommandCapture command = new CommandCapture(0, "chmod o+" + sBits + " " + quoteForShell(dir.getAbsolutePath()));
                    // waitForFinish blocks until chmod is done, so the listFiles below sees the
                    // new mode.
                    RootTools.getShell(true).add(command).waitForFinish();
                }
                arrfFolders = dir.listFiles();

                // Continue jumps to the loop test, so an empty or unlistable start folder ends the
                // walk with a result of 0.
                if (arrfFolders == null || arrfFolders.length == 0)
                {
                    continue;
                }
                for (File fGeneric : arrfFolders)
                {
                    if (fGeneric == null)
                        continue;
                    // Entries whose names are in the exclusion list are skipped, along with
                    // anything inside them.
                    if (G9Constant.arlExcludedDirectories.contains(fGeneric.getName()))
                        continue;
                    // Folders are queued for later passes; plain files are measured right away.
                    if (fGeneric.isDirectory())
                        DirStack.push(fGeneric.getAbsolutePath());
                    else
                    {
                        if (!fGeneric.canRead())
                        {
                            arlOpened.add(new String[] { fGeneric.getAbsolutePath(), "r" });
                            CommandCapture command = new CommandCapture(0, "chmod o+r " + quoteForShell(fGeneric.getAbsolutePath()));
                            RootTools.getShell(true).add(command).waitForFinish();
                        }
                        // Checked again after chmod; a file that still cannot be read adds
                        // nothing.
                        if (fGeneric.canRead()) result += fGeneric.length();
                    }
                }
            }
            catch (Exception e)
            {
                oG9Log.Log("AppDataSelection :: getSelectedPathSize :: Message: " + mContext.mUtility.getErrorMessage(getClass(), e));
                // On any exception the added bits are removed and the partial sum is discarded, so
                // callers receive 0.
                restoreModes(arlOpened);
                return 0;
            }
        } while (!DirStack.empty());
        restoreModes(arlOpened);

        return result;
    }

    /**
     * Removes the bits added for others during the walk, innermost paths first.
     */
    private void restoreModes(ArrayList<String[]> arlOpened)
    {
        // Walks the list backwards, so paths are restored in the reverse of the order they were
        // opened.
        for (int i = arlOpened.size() - 1; i >= 0; i--)
        {
            try
            {
                CommandCapture command = new CommandCapture(0, "chmod o-" + arlOpened.get(i)[1] + " " + quoteForShell(arlOpened.get(i)[0]));
                RootTools.getShell(true).add(command).waitForFinish();
            }
            catch (Exception e)
            {
                // A failed chmod is logged and skipped, so the remaining paths are still restored.
                oG9Log.Log("AppDataSelection :: restoreModes :: Message: " + mContext.mUtility.getErrorMessage(getClass(), e));
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3)
    {
        // Positions at or past the app count belong to the footer row, which has no package.
        if (pos >= mAppsInstalled.size()) return;
        CheckBox cb = (CheckBox) arg1.findViewById(R.id.cbSelectionGeneric);
        String pkgname = mAppsInstalled.get(pos)[0];

        if (cb.isChecked())
        {
            cb.setCheckedImmediately(false);
            cbAll.setCheckedImmediately(false);
            hmCheckTemp.remove(pkgname);
        }
        else
        {
            cb.setChecked(true);
            hmCheckTemp.put(pkgname, mAppsInstalled.get(pos)[1]);
            // Select-all is ticked when the count reaches the total, for example 10 selected of 10
            // apps.
            if (hmCheckTemp.size() == mAppsInstalled.size()) cbAll.setCheckedImmediately(true);

        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {

            case R.id.cbSelectAll:
                CheckAll();
                break;
            case R.id.btnCheckPermissions:
                // Without the permission, bCheck is set so the next refreshCounts runs the check
                // again.
                if (!permissionsUtil.checkPermission(PermissionsUtil.GPermissions.STORAGE_PERMISSION.getPerName())) bCheck = true;
                break;

            case R.id.btnCheckRoot:
                // Unlike the automatic check, this retry passes true so progress is shown.
                bCheck = true;
                checkRootToShowApps(true);
                break;
        }
    }

    public void saveDataSelection()
    {
        _DataSelectionInstance.saveDataSelection();
    }

    private void CheckAll()
    {
        // Posted to the handler, so it runs after the click has been handled.
        handler.post(new Runnable()
        {

            @Override
            public void run()
            {
                if (cbAll.isChecked())
                {
                    // Every app is added to the selection; the index is also used for getChildAt,
                    // which returns null past the attached row views, so only those rows are
                    // ticked directly.
                    for (int i = 0; i < mAppsInstalled.size(); i++)
                    {
                        View viewRow = listView.getChildAt(i);
                        String pkgname = mAppsInstalled.get(i)[0];

                        hmCheckTemp.put(pkgname, mAppsInstalled.get(i)[1]);

                        if (viewRow != null)
                        {
                            CheckBox check = (CheckBox) viewRow.findViewById(R.id.cbSelectionGeneric);
                            validateCheck(check, true);
                        }
                    }

                }
                else
                {
                    // Clearing the selection unticks the attached rows through their checkboxes.
                    hmCheckTemp.clear();

                    for (int i = 0; i < listView.getChildCount(); i++)
                    {
                        View viewRow = listView.getChildAt(i);
                        if (viewRow != null)
                        {
                            CheckBox check = (CheckBox) viewRow.findViewById(R.id.cbSelectionGeneric);
                            validateCheck(check, false);
                        }
                    }
                }
            }
        });
    }

    private void validateCheck(final CheckBox check, final Boolean value)
    {
        // Called from the main thread here, where runOnUiThread runs the Runnable at once.
        mContext.runOnUiThread(new Runnable()
        {
            public void run()
            {
                if (check != null) check.setChecked(value);
            }
        });
    }

    private void sort(ArrayList<String[]> list)
    {
        // Orders by the second array entry ignoring case, so "apple" comes before "Banana".
        Collections.sort(list, new Comparator<String[]>()
        {
            public int compare(String[] obj1, String[] obj2)
            {
                String s1 = obj1[1];
                String s2 = obj2[1];

                return s1.compareToIgnoreCase(s2);
            }
        });

    }

    private void initializePreSDcardFolder()
    {
        // Fixed mappings for apps that keep data in their own folder at the root of the internal
        // sdcard.
        mapPackage_SDcardFolder = new HashMap<String, String>();

        mapPackage_SDcardFolder.put("com.whatsapp", "WhatsApp");
        mapPackage_SDcardFolder.put("com.sygic.aura", "Sygic");
    }

    /**
     * Reopens the load gate, letting the next onFinishCheckRoot fetch the app list again.
     */
    private Runnable doneChecking = new Runnable()
    {
        public void run()
        {
            bLoadDataCountAndSize = true;
        }
    };

    // allows the app list and sizes to be reloaded three minutes after the last calculation
    private void resetChecking()
    {
        // Removing first keeps at most one timer pending; the delay is 3 * 60 * 1000 = 180000 ms.
        handler.removeCallbacks(doneChecking);
        handler.postDelayed(doneChecking, 3 * 60 * 1000);
    }

    /**
     * Intentionally empty, so the back key does nothing on this page.
     */
    @Override
    public void onBackPressed()
    {
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // A non-null hmCheckTemp means a load has populated the list; otherwise the restore
        // position is reset to the top.
        if (listView != null && hmCheckTemp != null)
        {
            currentPos = listView.getFirstVisiblePosition();
            // With no attached rows, yPos keeps its earlier value.
            if (listView.getChildAt(0) != null)
            {
                yPos = listView.getChildAt(0).getTop();
            }
        }
        else
        {
            currentPos = 0;
            yPos = 0;
        }
    }

    @Override
    public void onDestroy()
    {
        oG9Log.Log("AppDataSelection :: onDestroy() :: assign null value to hmCheck & hmCheckTest");
        // The static maps would otherwise keep their data after the fragment is gone; the size
        // thread's posts check hmAppSize for null.
        hmCheckTemp = null;
        hmCheck = null;
        hmAppSize = null;
        // Calls doFinalize on the AppsIconsLoader obtained for this package manager before the
        // fragment is destroyed.
        AppsIconsLoader.getInastance(mContext.getPackageManager()).doFinalize();
        super.onDestroy();
    }
}
