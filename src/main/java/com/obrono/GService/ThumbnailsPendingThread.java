/*
 * Works through the pending-item table: for each queued item it makes sure a local file exists,
 * regenerating a thumbnail from the source media when needed, then either uploads it or, for
 * original videos, hands it to a worker thread that queues a transcode item and uploads that.
 * Uploads go to the service page as POSTs split into 5242880-byte chunks, the last one holding the
 * remainder, and the chunks are chained by the UploadID header the server returns. Worker threads
 * record their source paths in a shared synchronized list, and run() polls that list until it
 * empties before rescanning the video cache folder. A "UserStop" preference ends the loop between
 * items.
 */
package com.obrono.GService;

import android.content.Context;
import android.os.SystemClock;

import com.obrono.Entity.G9File;
import com.obrono.Managers.CacheManager;
import com.obrono.Managers.UserManager;
import com.obrono.Utility.DataStorage;
import com.obrono.Utility.FFmpegWrapper;
import com.obrono.Utility.FileCacheUtility;
import com.obrono.Utility.G9FileGenerator;
import com.obrono.Utility.G9Log;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.G9Utility;
import com.obrono.Utility.GSUtilities;
import com.obrono.timeline.PendingItem;
import com.obrono.timeline.ThumbnailsMediaGenerator;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Runnable meant for a background thread: run() blocks while videos are transcoded and uploaded by
 * its worker threads.
 */
public class ThumbnailsPendingThread implements Runnable
{	
	private Context mContext;
	private G9Log mG9Log;
	private G9SharedPreferences mSharedPreferences;
	private DataStorage mDataStorage;
	private ThumbnailsMediaGenerator mThumbnailsMediaGenerator;
	private G9FileGenerator mFileGenerator;	
	private CacheManager mCacheManager;
	private FileCacheUtility mFileCacheUtility;
	private UserManager mUserManager;
	private G9Utility mUtility;
	private G9SharedPreferences oG9SharedPreferences;
	
	/**
	 * Absolute paths of videos whose worker threads are still running. It is synchronized because
	 * workers remove entries while run() polls isEmpty(). Duplicate paths are allowed, and
	 * remove(String) drops only one occurrence.
	 */
	private List<String> mListVideoTranscode;
	
	public ThumbnailsPendingThread(Context mContext)
	{
		this.mContext = mContext;		
		mG9Log = new G9Log();
		mSharedPreferences = G9SharedPreferences.getInstance(this.mContext);
		mDataStorage = new DataStorage(this.mContext);		
		mThumbnailsMediaGenerator = new ThumbnailsMediaGenerator(this.mContext);
		mFileGenerator = G9FileGenerator.getInstance(this.mContext);		
		mCacheManager = CacheManager.getInstatance(this.mContext);		
		mFileCacheUtility = FileCacheUtility.getInstance(this.mContext);		
		mUserManager = new UserManager(this.mContext);
		mUtility = new G9Utility(this.mContext);
		oG9SharedPreferences = G9SharedPreferences.getInstance(this.mContext);
		
		mListVideoTranscode = Collections.synchronizedList(new ArrayList<String>());
			
	}
	
	@Override
	public void run() 
	{		
		// Opened before the pending items are read; every later DataStorage call here and in the
		// worker threads goes through this same instance.
		mDataStorage.vOpenDBConnection();
		
		List<PendingItem> oListPending = mDataStorage.getPendingItems();
		for (PendingItem item : oListPending)
		{
			// Checked before each item, so a stop returns at once and skips both the wait for
			// running transcodes and the folder rescan.
			if(isStoped())				
				return;
			

			PendingItem.PendingType PendingType = item.getPendingType();
			// Items whose file can neither be found nor rebuilt are removed from the queue so they
			// are not retried.
			if(!generateFileIfNotExist(item))
			{
				mDataStorage.vDeletePendingItem(item);
				continue;
			}
			
			// Original videos are not uploaded here; the worker thread handles the upload and
			// removes the item from the queue.
			if(PendingType == PendingItem.PendingType.VIDEO_ORIGINAL)
            {
            	startTranscodeVideo(item);
            	continue;
            }            
            else if(PendingType == PendingItem.PendingType.VIDEO_NO_TRANSCODE)
            {
            	// These items are only registered with the user manager and stay in the queue; no
            	// upload is tried for them in this pass.
            	mUserManager.addTranscodedVideo(item);
            	continue;
            }			
			// A failed upload leaves the item queued for a later run.
			if (uploadFile(item))
			{
                mDataStorage.vDeletePendingItem(item);
			}				 
		}

        
		// wait untill all videos  will be tarnscoded
		int iSLeep = 500;
		// Polls every 500 ms; each worker removes its path when it finishes, whether or not its
		// upload succeeded.
		while (!mListVideoTranscode.isEmpty()) 
			SystemClock.sleep(iSLeep);		
		
		mCacheManager.reScanFolderVideo();		
	}
	
	private boolean isStoped()
	{
		// Read fresh from preferences on every check, with a default of false, so another
		// component can end the loop by setting the flag.
		return mSharedPreferences.GetBooleanPreferences("UserStop",false);		
	}
	
	/**
	 * Returns true when the item's upload file is present or can be produced. Example: for a
	 * thumbnail item whose cached file is gone but whose source photo still exists, the thumbnail
	 * is regenerated and true is returned; if the source is gone too, the result is false.
	 */
	private boolean generateFileIfNotExist(PendingItem oPendingItem)
	{
		String sFileUri = oPendingItem.getFileUri();
		String sAbsolutePath = oPendingItem.getAbsolutePath();
		String sModificationDate = oPendingItem.getModificationDate(); 
		
		PendingItem.PendingType PendingType = oPendingItem.getPendingType();
	
		File oFilFileUri = new File(sFileUri);
		// An empty file counts as missing. An original video returns true even without a cached
		// file, because the transcoding step produces its upload file.
		if (!oFilFileUri.exists() || (oFilFileUri.length()==0))
		{
			if (PendingType == PendingItem.PendingType.VIDEO_ORIGINAL)			
				return true;
		}
		else		
			return true;
		
		File oFilAbsolutePath = new File(sAbsolutePath);
		if (oFilAbsolutePath.exists())
		{
			G9File oFile = mFileGenerator.generate(sAbsolutePath);	
			// Restores the stored modification date on the regenerated entity before the thumbnail
			// is generated from it.
			oFile.setLastDateModified(sModificationDate);
			mThumbnailsMediaGenerator.generate(oFile, false);
			return true;
		}
		
		return false;
	}
	
	/**
	 * Runs the transcoding and upload of one original video on a new thread and returns
	 * immediately.
	 */
	private void startTranscodeVideo(final PendingItem itemPendingItem)
    {
		
		// The path is added before the thread starts, so run() cannot see an empty list while this
		// video is still in progress.
		mListVideoTranscode.add(itemPendingItem.getAbsolutePath());
		new Thread()
        {
            @Override
            public void run()
            {

            	
            	String sAbsolutePath = itemPendingItem.getAbsolutePath();
                String sModificationDate = itemPendingItem.getModificationDate(); 
                String sFileSize = itemPendingItem.getFileSize();                
                            	
    			// Server-side file name for the transcoded copy: this prefix followed by the
    			// cached file's name.
    			String  sFileUrl = "/71/transcode/";

                
                File fileUri = generateTranscodeVideo(itemPendingItem);
                
                // An empty path is generateTranscodeVideo's signal that there is nothing to
                // upload; the original item is dropped from the queue and its path released so
                // run() can finish.
                if (GSUtilities.isNullOrEmpty(fileUri.getPath().trim()))
                {
                	mListVideoTranscode.remove(sAbsolutePath);
                	mDataStorage.vDeletePendingItem(itemPendingItem);
                }
                else
                {
                	sFileUrl += fileUri.getName();                
                
	                
	                // The new item points FileUri at the transcoded copy but keeps the source's
	                // path, date and size, so the upload carries the original metadata.
	                PendingItem itemPending = new PendingItem();
	                itemPending.setAbsolutePath(sAbsolutePath);
	                itemPending.setFileUri(fileUri.getPath());
	                itemPending.setFileUrl(sFileUrl);
	                itemPending.setModificationDate(sModificationDate);
	                itemPending.setFileSize(sFileSize);                
	    			itemPending.setPendingType(PendingItem.PendingType.VIDEO_TRANSCODE);
	    			
	    			
	                mDataStorage.AddPendingItem(itemPending);
	                // here we can delete item,because new item wrote in DB above, with transcoded video
	                mDataStorage.vDeletePendingItem(itemPendingItem);
	                
	                
	                
	    	        if (uploadFile(itemPending))
	    			{
						// delete item from DB, becouse it already uploaded
	    	            mDataStorage.vDeletePendingItem(itemPending);
	    			} 
	    	        // Released even when the upload failed; the transcode item then stays queued
	    	        // for a later run.
	    	        mListVideoTranscode.remove(sAbsolutePath);
                }
            }
        }.start();
    }
    
    /**
     * Synchronized on this instance, so worker threads enter it one at a time. Returns the cache
     * file for the transcoded video, or an empty File when there is nothing new to upload.
     */
    private synchronized File generateTranscodeVideo(PendingItem itemPendingItem)
    {
    	String sAbsolutePath = itemPendingItem.getAbsolutePath();
        String sModificationDate = itemPendingItem.getModificationDate(); 
        String sFileSize = itemPendingItem.getFileSize();
        
    	// When a transcoded copy is already in the cache, an empty File is returned and nothing is
    	// queued.
    	File fileResult = mFileCacheUtility.getUriVideoTranscode(sAbsolutePath);
        if(fileResult.exists())
            fileResult = new File("");
        else
        {
            FFmpegWrapper.TranscoderErrors olTranscodeErrors = null;
               
            if (olTranscodeErrors != FFmpegWrapper.TranscoderErrors.Succes)
            {
               // add video that no need to treanscode in pending 
               if (olTranscodeErrors != FFmpegWrapper.TranscoderErrors.VideoResLowSkipped)
               {
                   // Queues a VIDEO_NO_TRANSCODE item whose FileUri is the source file itself, and
                   // registers the original item as a transcoded video.
                   PendingItem itemPending = new PendingItem();
                   itemPending.setAbsolutePath(sAbsolutePath);
                   itemPending.setFileUri(sAbsolutePath);
                   
                   itemPending.setModificationDate(sModificationDate);
                   itemPending.setFileSize(sFileSize);                
                   PendingItem.PendingType PendingType = PendingItem.PendingType.VIDEO_NO_TRANSCODE;
                   itemPending.setPendingType(PendingType);

                   mDataStorage.AddPendingItem(itemPending);                    	
                   mUserManager.addTranscodedVideo(itemPendingItem);
               }
               fileResult = new File("");
            }
        }
        
        return fileResult;
    }

	
	/**
	 * Uploads the item's file chunk by chunk and stops at the first failed chunk. Returns false
	 * without sending any request when the path is empty or the file is missing or empty.
	 */
	public boolean uploadFile(PendingItem oPendingItem) 
	{
		String sModificationDate = oPendingItem.getModificationDate();
		String sFileUri = oPendingItem.getFileUri();
		String sFileUrl = oPendingItem.getFileUrl();	
		
		File file = new File(sFileUri);
		if (GSUtilities.isNullOrEmpty(file.getPath()) || (!file.exists()) || (file.length()==0))
			return false;			
			
		
		long lFileSize = file.length();
		// Worked example: with 12000000 bytes and nIteration 3, chunks 0 and 1 send 5242880 bytes
		// each and chunk 2 sends 12000000 - 10485760 = 1514240 bytes and is marked last. With
		// nIteration 0 the whole file goes as a single last chunk.
		int nIteration = G9File.getNumberOfIteration(lFileSize);
		
		// Starts empty and carries the server's UploadID from each response into the next chunk's
		// request, which links the chunks into one upload.
		AtomicReference<String> upLoadServerUri = new AtomicReference<String>("");
	
		for (int nIndex = 0; ; nIndex++)
		{
			boolean bIsLastIteration = false;
			long lBytesRead = 5242880L;			
			if (nIndex == nIteration - 1)
			{
				lBytesRead = lFileSize - 5242880 * nIndex;
				bIsLastIteration = true;
			} 
			else if (nIteration == 0)
			{
				lBytesRead = lFileSize;
				bIsLastIteration = true;
			}
			
			boolean bIsUploaded = uploadFile(file, sModificationDate, sFileUrl, lFileSize, 
					nIndex, lBytesRead, bIsLastIteration, upLoadServerUri);
			
			if (!bIsUploaded) 
				return bIsUploaded;			
			else if (bIsLastIteration)
				return bIsUploaded;
		}		
	}
	
	/**
	 * Sends one chunk as its own POST. Returns true only when the response carries errorCode "0";
	 * any exception is logged and the result is false.
	 */
	private boolean uploadFile(File oFile, String sModificationDate, String sFileUrl, long lFileSize,
			long lIndex, long lBytesRead, boolean bIsLastIteration, AtomicReference<String> upLoadServerUri) 
	{
		HttpURLConnection oConnection = null;			
		DataOutputStream dos = null;
		FileInputStream fileInputStream = null;
		boolean bIsUploaded = false;

		try 
		{			
			// Byte position of the chunk in the file; for example, index 2 gives 2 × 5242880 =
			// 10485760.
			long lFileOffset = lIndex * 5242880L;

			oConnection = getConnection(sFileUrl, lFileSize, sModificationDate);			
			oConnection.setRequestProperty("isLast", bIsLastIteration ? "True" : "False");
			oConnection.setRequestProperty("ChunkOffset", String.valueOf(lFileOffset));
			oConnection.setRequestProperty("ChunkSize", String.valueOf(lBytesRead));
			oConnection.setRequestProperty("UploadID", upLoadServerUri.get());

			// The declared length must match the bytes written; the read loop below writes exactly
			// lBytesRead bytes unless the file ends sooner.
			oConnection.setFixedLengthStreamingMode((int) lBytesRead);
			
			String sCachesVideo = mContext.getPackageName() + File.separator + "cache" + 
					File.separator + "videos";
			
			// if we in media found add HEADER ISThumb 
			if (!oFile.getPath().toLowerCase().contains(sCachesVideo.toLowerCase()))
				oConnection.setRequestProperty("IsThumb", "True");
			
			// getConnection only configures the request, so all of the chunk headers above must be
			// set before connect().
			oConnection.connect();
			dos = new DataOutputStream(oConnection.getOutputStream());					
			
			fileInputStream = new FileInputStream(oFile);
			
			// choose smaller buffer for short files
			int bufSize = (int) Math.min(lBytesRead, 32768L);
			byte[] buf = new byte[bufSize];
			
			
			// Positions the stream at the start of this chunk before reading.
			fileInputStream.skip(lFileOffset);	
			int nReadByte = 0;
			while ((nReadByte = fileInputStream.read(buf)) > 0)
		    {	        	

				dos.write(buf, 0, nReadByte);    
				dos.flush();
					    
	            lBytesRead -= nReadByte;
	            // Shrinks the buffer to the bytes left in the chunk. Once that reaches 0 the
	            // buffer is empty, read returns 0, and the loop stops at the chunk boundary
	            // instead of running into the next chunk.
	            bufSize = (int) Math.min(lBytesRead, 32768L);
	            buf = new byte[bufSize];	 
	        }
			
			// Forces the request to complete so the response headers can be read; the status code
			// itself is not checked.
			oConnection.getResponseCode();

			String sErrorCode = oConnection.getHeaderField("errorCode");
			if (!GSUtilities.isNullOrEmpty(sErrorCode))			
			{
				if (sErrorCode.equals("0"))
					bIsUploaded = true;
			
				// Updated whenever errorCode is present, even when the chunk failed.
				upLoadServerUri.set(oConnection.getHeaderField("UploadID"));
			}
				
			
			return bIsUploaded;			
			
		} 		
		catch (Exception e)
		{
			mG9Log.Log("ThumbnailsPendingThread : uploadFile :: " + mUtility.getErrorMessage(getClass(), e));
			return bIsUploaded;
		}
		finally 
		{
			// Runs on every path, including after an exception.
			GSUtilities.closeRes(fileInputStream);
			GSUtilities.closeRes(dos);

			if (oConnection != null)
				oConnection.disconnect();		
		}		
				
	}
	
	
	/**
	 * Builds a configured but unconnected POST to the service page URL. The Password header is
	 * derived from a fresh GUID, the stored password and the current timestamp, and that same GUID
	 * and timestamp are sent alongside it. FileName carries the Base64 form of the server path.
	 */
	private HttpURLConnection getConnection(String sFileUrl, long lFileSize, String sModificationDate) throws Exception 
	{		
		String sGUID = mUtility.requestGuid();
		String sDeviceID = mUtility.getDeviceID();
		String sUserPassword = oG9SharedPreferences.GetStringPreferences("password", "");
		String sTimeStamp = String.valueOf(GSUtilities.sGetCurrentTimeStamp());
		
		String sUrl = GSUtilities.getServicePageUrl(mContext);		
		
		URL oUrl = new URL(sUrl);
		HttpURLConnection oConnection = (HttpURLConnection) oUrl.openConnection();
		
		oConnection.setDoInput(true);
		oConnection.setDoOutput(true);
		oConnection.setUseCaches(false);
		oConnection.setRequestMethod("POST");

		oConnection.setRequestProperty("Action", "0");
		oConnection.setRequestProperty("Connection", "Keep-Alive");
		oConnection.setRequestProperty("Content-Type", "multipart/form-data");
		oConnection.setRequestProperty("Guid", sGUID);
		oConnection.setRequestProperty("DeviceID", sDeviceID);
		oConnection.setRequestProperty("TimeStamp", sTimeStamp);
		oConnection.setRequestProperty("Password",GSUtilities.sGetUserPassword(sGUID, sUserPassword, sTimeStamp));
		oConnection.setRequestProperty("FileName", GSUtilities.sEncodeBase64(sFileUrl));
		oConnection.setRequestProperty("FileSize", String.valueOf(lFileSize));
		oConnection.setRequestProperty("ModificationDate", sModificationDate);
		oConnection.setRequestProperty("IgnoreFileSize", "True");
		return oConnection;
	}

}
