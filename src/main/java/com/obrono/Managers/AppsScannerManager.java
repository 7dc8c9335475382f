package com.obrono.Managers;

import android.content.Context;
import android.support.annotation.Nullable;

import com.obrono.Entity.BackupStatus;
import com.obrono.Entity.G9File;
import com.obrono.GService.BackupService;
import com.obrono.Utility.DataBaseHandler;
import com.obrono.Utility.DataStorage;
import com.obrono.Utility.DeviceInfoUtil;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.G9Constant;
import com.obrono.Utility.G9Log;
import com.obrono.Utility.G9Utility;
import com.obrono.Utility.SharedPrefUtil;
import com.obrono.Utility.StorageUtil;
import com.obrono.interfaces.UploadDataChangedListener;
import com.stericson.RootTools.CommandCapture;
import com.stericson.RootTools.RootTools;

import java.io.File;
import java.util.HashMap;
import java.util.Stack;

public class AppsScannerManager {

	private G9Utility mUtility;
	private G9Log mLog;
	private DataStorage mDataStorage;
	private UploadDataChangedListener mListener;
	private HashMap<String, G9File> mMapUploadedFile, mMapPendingFiles;

	private long mPackageSize;
	private HashMap<String, String> mPackagesSizes;
	private String mPackageName , mAppName;

	private String mRootPathForAppData = "/data/data/";
	private String mPathInternalSdCard, mPathExternalSdCard;
	private String mRootPathForAppDataInternal = "/Android/";

	private HashMap<String, String> mCheckedApps,mMapPackageSDcardFolder;

	private Context mContext;

	public AppsScannerManager ( Context context, @Nullable UploadDataChangedListener listener)
	{
		mContext = context;
		mListener = listener;
		mLog = new G9Log();
		mUtility = new G9Utility(mContext);
		mDataStorage = new DataStorage(mContext);
		mPathInternalSdCard = StorageUtil.getInternalSdcardPath();
		mPathExternalSdCard = StorageUtil.getExternalSdcardPath();
		mLog.prepareLogSession(this.getClass());
	}

	public AppsScannerManager (Context context)
	{
		this(context, null);
	}

	public void setMapUploadedFile (HashMap<String, G9File> mapUploadedFile)
	{
		mMapUploadedFile = mapUploadedFile;
	}

	public void scan()
	{
		mMapPendingFiles = new HashMap<String, G9File>();
		//Get apps selected check box in the map and additional
		mCheckedApps = mDataStorage.readCheckedApps();
		// validate the selection
		if(mCheckedApps.isEmpty() || !SharedPrefUtil.isActivated(mContext))
		{
			// user no selected any app or app mgmt wasn't activated.
			return;
		}

		mPackagesSizes = new HashMap<String, String>();
		initializePreSDcardFolder();

		int appIndex = 0;
		for (String packageName : mCheckedApps.keySet()) {
			if(!BackupService.isServiceRunning())
			{
				break;
			}
			this.mPackageName = packageName;
			mAppName = mCheckedApps.get(mPackageName);

			// check if the file is exist
			File f = new File(mRootPathForAppData + mPackageName);
			if (f.exists()) {
				mListener.OnDataTypeStatusChanged(Enumeration.FolderType.Apps, BackupStatus.SCANNING);
				mPackageSize = 0;
				scanSelectedPackage(mRootPathForAppData + mPackageName, 0);

				File AppDataInternalData = new File(mPathInternalSdCard + mRootPathForAppDataInternal);

				String mAppDataList[] = AppDataInternalData.list();
				if (mAppDataList != null) {
					for (String name : mAppDataList) {
						File appdataFolder = new File(AppDataInternalData, name);
						File fappInternal = new File(appdataFolder.getAbsolutePath(), mPackageName);

						if (fappInternal.exists()) {
							scanSelectedPackage(fappInternal.getAbsolutePath(), 1);
						}
					}
				}
				if (mMapPackageSDcardFolder.containsKey(mPackageName)) {
					File preSDFolder = new File(mPathInternalSdCard + File.separator + mMapPackageSDcardFolder.get(mPackageName));
					if (preSDFolder.exists()) {
						scanSelectedPackage(preSDFolder.getAbsolutePath(), 2);
					}
				}

				mPackagesSizes.put(mPackageName, String
						.valueOf(mPackageSize));
				// keep the sizes also in storage
				mDataStorage.writePackagesSizes(mPackagesSizes);

				mListener.OnScanningCountChanged(Enumeration.FolderType.Apps, ++appIndex);
			}
		}
		mListener.OnDataTypeStatusChanged(Enumeration.FolderType.Apps, BackupStatus.SCANNER_FINISHED);

		if (!BackupService.isServiceRunning() || mMapPendingFiles == null || mMapPendingFiles.isEmpty())
		{
			mListener.OnDataTypeStatusChanged(Enumeration.FolderType.Apps,BackupStatus.NO_BACKUP_CHANGE);
			return;
		}
		// Save files to database
		mDataStorage.openDBConnection();
		mDataStorage.bAddBulkFiles(mMapPendingFiles, DataBaseHandler.TableType.STOREDB);
		mMapPendingFiles.clear();
	}

	private void scanSelectedPackage(String sPackageNamePath, int AppInternalLocation)
	{
		File oFile = null, fGeneric = null;
		Stack<String> DirStack = new Stack<>();

		do
		{
			try
			{
				if ( DirStack.size() > 0 )
					sPackageNamePath = DirStack.pop();

				oFile = new File(sPackageNamePath);

				if(!oFile.canRead()){
					CommandCapture command = new CommandCapture(0, "chmod 777 " + shellQuote(oFile.getAbsolutePath()));
					RootTools.getShell(true).add(command).waitForFinish();
				}

				String arrlstFolders[] = oFile.list();
				if (arrlstFolders == null || arrlstFolders.length == 0)
					continue;

				if(StorageUtil.isDirContainNoMediaFile(oFile))
					continue;

				if (!BackupService.isServiceRunning())
					return;

				for (String sX : arrlstFolders)
				{
					fGeneric = new File(oFile, sX);

					if (!BackupService.isServiceRunning())
					{
						break;
					}

					if (fGeneric == null)
						continue;

					if(G9Constant.arlExcludedDirectories.contains(fGeneric.getName()) || fGeneric.getName().startsWith("."))
						continue;

					if (fGeneric.isDirectory())
					{
						DirStack.push(fGeneric.getAbsolutePath());
						continue;
					}

					if(!fGeneric.canRead()){
						CommandCapture command = new CommandCapture(0, "chmod 777 " + shellQuote(fGeneric.getAbsolutePath()));
						RootTools.getShell(true).add(command).waitForFinish();
					}

					if(fGeneric.canRead()) {

						G9File oG9File = new G9File(fGeneric, mAppName, mPackageName, false, fGeneric.length(), AppInternalLocation, true, mPathInternalSdCard, mPathExternalSdCard);
						oG9File.setIsProcessed(true);
						oG9File.setDeviceId(DeviceInfoUtil.getMainDeviceId(mContext));
						oG9File.setLocation("");
						oG9File.setFileType(Enumeration.FolderType.Apps.ordinal());

						//add files to uploaded files table which have no changes
						if (mMapUploadedFile.containsKey(oG9File.getFileNameBase64()) && mMapUploadedFile.get(oG9File.getFileNameBase64()).getFileMD5().equals(oG9File.getFileMD5())) {
							if (mDataStorage == null)
								mDataStorage = new DataStorage(mContext);
							mDataStorage.vDeleteItem(oG9File, DataBaseHandler.TableType.UPLOADEDFILES);
							mDataStorage.vAddItem(oG9File, DataBaseHandler.TableType.UPLOADEDFILES, -99);
							mPackageSize = mPackageSize + oG9File.length();
						} else {
							mMapPendingFiles.put(oG9File.getFileNameBase64(), oG9File);
							mPackageSize = mPackageSize + oG9File.length();
						}
					}
				}
			}
			catch (Exception e)
			{
				mLog.Log("SDCardManager :: scanSelectedPackage :: error in scaning packages");
				mLog.Log("SDCardManager :: scanSelectedPackage :: " + e.getMessage());
				continue;
			}
		} while (!DirStack.empty());

	}

	private static String shellQuote(String value)
	{
		return "'" + value.replace("'", "'\\''") + "'";
	}

	private void initializePreSDcardFolder()
	{
		mMapPackageSDcardFolder = new HashMap<>();
		mMapPackageSDcardFolder.put("com.whatsapp", "WhatsApp");
		mMapPackageSDcardFolder.put("com.sygic.aura", "Sygic");
	}

}
