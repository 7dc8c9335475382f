/*
 * Uploads backup files through an UploadHandler, either from batches polled from the DedupManager
 * by queueAndUpload or from per-category pending lists passed to uploadFilesWithoutDedup. Both
 * paths go through uploadFiles, which tracks the current file type so it can raise category
 * started and finished callbacks and count consecutive failures. stopUploading sets a flag that
 * both the polling loop and the per-file loop check, and it forwards the stop to the handler.
 * uploadDataBaseFile flushes the database and uploads its file on its own.
 */
package com.obrono.intelli.managers;

import com.obrono.intelli.database.DBManager;
import com.obrono.intelli.entities.ExportedTypesListener;
import com.obrono.intelli.entities.FileInfo;
import com.obrono.intelli.entities.UploadObjects.G9UploadObject;
import com.obrono.intelli.entities.UploadStatus;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.services.BackupService;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.DataStorage;
import com.obrono.Utility.G9Log;

import io.reactivex.Completable;
import io.reactivex.observers.DisposableCompletableObserver;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class UploadManager {
	G9Log mG9Log;
	BackupService mContext;
	UploadStatus mUploadStatusListener;
	/**
	 * Starts as NotSet so the first file raises only a started callback. The handler gets this
	 * initial value; later reassignments here are not seen through that constructor argument.
	 */
	Enumeration.FileType CurrentCategoryType = Enumeration.FileType.NotSet;
	boolean isUploadStopped = false;
	UploadHandler mUploadHandler;
	private DedupManager mDedupManager;

	public UploadManager(BackupService context,
			UploadStatus uploadStatusListener,
			DedupManager DedManager, ExportedTypesListener exportedTypesListener) {
		mContext = context;
		mUploadStatusListener = uploadStatusListener;
		mDedupManager = DedManager;
		mUploadHandler = new UploadHandler(context, uploadStatusListener,
				 CurrentCategoryType, exportedTypesListener);
		isUploadStopped = false;
		mG9Log = G9Log.getInstance(mContext, getClass());
	}

	/**
	 * Polls every 300 ms. totalSleepTime counts only empty polls and resets on any batch, so the
	 * loop gives up after 1001 empty polls in a row (300300 > 300000 ms).
	 */
	public void queueAndUpload() {
		long totalSleepTime = 0;
		boolean waitFinished=false;

		while (true) {
			try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
				// Interruption is only printed, and polling goes on.
				e.printStackTrace();
			}
			ArrayList<FileInfo> tempDedupFiles = mDedupManager
					.readDedupedFiles();
				if (tempDedupFiles.size() > 0) {
					uploadFiles(tempDedupFiles);
					totalSleepTime = 0;
				} else {
					totalSleepTime = totalSleepTime + 300;
				}
			// Any exit reports the finished category, which may still be NotSet if no file was
			// ever uploaded.
			if (isUploadStopped || (mDedupManager.isDedupFinished() && tempDedupFiles.size()==0) || (totalSleepTime > 300000)) {
				waitFinished = true;
				mUploadStatusListener.onCategoryUploadFinished(CurrentCategoryType);
			}
			if(waitFinished){
				break;
			}

		}
	}

	/**
	 * Uploads each category's list in map insertion order, with no polling. No finished callback
	 * is raised for the last category here.
	 */
	public void uploadFilesWithoutDedup(
			LinkedHashMap<Enumeration.FileType, G9UploadObject> uploadList) {
		for (G9UploadObject uploadObject : uploadList.values()) {
			uploadFiles(uploadObject.getPendingFileList());
		}
	}

	private void uploadFiles(ArrayList<FileInfo> filesToUpload) {
		// Iterates over a snapshot, so later changes to the caller's list do not affect this pass.
		CopyOnWriteArrayList<FileInfo> listCopy = new CopyOnWriteArrayList<FileInfo>();
		listCopy.addAll(filesToUpload);
		// Counts consecutive failures within this batch only, because it is local.
		int uploadFailedFiles=0;

		Iterator<FileInfo> i = listCopy.iterator();
		while (i.hasNext()) {

			FileInfo oCurFileInfo = i.next();

			if (!isUploadStopped) {

				// On a type change, the previous category is finished (unless NotSet) and the new
				// one is started. For types A, A, B the calls are started A, finished A, started
				// B.
				if (CurrentCategoryType != (oCurFileInfo.getFileType())) {
					if (CurrentCategoryType != Enumeration.FileType.NotSet) {
						mUploadStatusListener
								.onCategoryUploadFinished(CurrentCategoryType);
						mG9Log.Log("--0UploadManager:  ", "-- Finished Uploading: " + CurrentCategoryType.name() + " Files");
					}
					CurrentCategoryType = oCurFileInfo.getFileType();
					mUploadStatusListener
							.onCategoryUploadStarted(CurrentCategoryType);
				}

				boolean isUploaded;

					isUploaded = mUploadHandler.uploadFile(oCurFileInfo);

				if (!isUploaded) {

					uploadFailedFiles++;

					// every failure from the fifth consecutive one on stops the service
					if (uploadFailedFiles >= 5) {

						mUploadHandler.getLastFailedReason();

						mContext.forceStopBackupService();
					}

				} else {
					// A success breaks the failure run, so the counting starts over.
					uploadFailedFiles=0;

					AppUtil.AutoDelete(mContext, oCurFileInfo);
				}
			} else {

				mG9Log.Log("--0UploadManager:  ", "-- Upload Manager was manually stopped");
				// The remaining files in the snapshot are left unprocessed.
				break;
			}
		}
	}

	public void stopUploading() {
		mG9Log.Log("--0UploadManager","Requesting UploadManager Stop");
		isUploadStopped = true;
		if (mUploadHandler!=null)
			mUploadHandler.stopUploading();
	}
public void cleanupAndCloseExportedTypes() {
	if (mUploadHandler!=null)
		mUploadHandler.cleanupAndCloseExportedTypes();
}

	public void uploadDataBaseFile() {
		final DBManager oDbManager = DBManager.getInstance(mContext);
		oDbManager.flushWalInDB();

		// With no scheduler, Completable.complete() calls onComplete right away on the caller's
		// thread, so the upload runs synchronously inside this method.
		Completable.complete()
				.subscribe(new DisposableCompletableObserver() {
					@Override
					public void onComplete() {
						System.out.println("Completed!");

						DataStorage.getUploadedFilesCount(mContext);

						mG9Log.Log("--0UploadManager",
								"uploadDataBaseFile :: Start Upload");
						UploadDataBaseHandler oUploadDataBaseHandler = new UploadDataBaseHandler(mContext);

						// Name and size come from the file on disk. File.length gives 0 if the
						// file does not exist.
						FileInfo oFileInfo = new FileInfo();
						oFileInfo.setFilePath(oDbManager.getDataBaseFilePath());
						oFileInfo.setFileName(new File(oFileInfo.getFilePath()).getName());
						oFileInfo.setFileSize(new File(oFileInfo.getFilePath()).length());

						oUploadDataBaseHandler.uploadDataBase(oFileInfo);

						mG9Log.Log("--0UploadManager",
								"uploadDataBaseFile :: Upload Finished");
					}

					@Override
					public void onError(Throwable e) {
						e.printStackTrace();
					}
				});
	}

}
