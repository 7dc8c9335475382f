package com.obrono.Utility;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import com.obrono.Entity.G9File;
import com.obrono.Entity.UploadedSmartApp;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Keeps local upload state and app lists, and sends files to the service page as POST requests
 * with per-request GUID, device and password headers.
 */
@SuppressLint("UseSparseArrays")
public class DataStorage
{
	private Context		mContext			= null;
	private G9Log		oG9Log				= null;
	private G9SharedPreferences	oSharedPreferences	= null;
	public DataBaseHandler			oDBHandler			= null;

	/**
	 * Writes the given upload store map to the private "uploadstore" file.
	 * 
	 * @param mapUploadStore
	 *            - Upload store entries to save
	 */
	public void vWriteUploadStore(HashMap<String, G9File> mapUploadStore)
	{
		oG9Log.Log("BEGIN ---  Remove from Upload Store ");
		FileOutputStream oFileOutputStream = null;
		ObjectOutputStream oObjectOutputStream = null;

		try
		{
			// MODE_PRIVATE replaces any earlier contents, so the whole map is written each time.
			oFileOutputStream = mContext.openFileOutput("uploadstore", Context.MODE_PRIVATE);
			oObjectOutputStream = new ObjectOutputStream(oFileOutputStream);
			oObjectOutputStream.writeObject(mapUploadStore);
		}
		catch (IOException e)
		{
			// A write failure is only printed; the caller is not told.
			e.printStackTrace();
		}
		finally
		{
			GSUtilities.closeRes(oFileOutputStream);
			GSUtilities.closeRes(oObjectOutputStream);
			oG9Log.Log("END ---  Remove from Upload Store ");
		}
	}
	
	/**
	 * Called to read all saved G9File entries from the upload store table.
	 */
	public HashMap<String, G9File> readUploadStore()
	{
		// Reads from the STOREDB table, not from the "uploadstore" file written above.
		return lstGetAllFiles(DataBaseHandler.TableType.STOREDB);
	}

	public int vReadUploadStoreCount()
	{
		int iUploadStoreCount = oDBHandler.iGetAllFilesCount(DataBaseHandler.TableType.STOREDB);
		
		return iUploadStoreCount;
	}
	
	/**
	 * This will clean/remove all the data from the upload store table.
	 */
	public void cleanUploadStore()
	{
		// Does nothing when no database handler is set.
		if(oDBHandler != null)
		{
			oDBHandler.vDeleteAllFiles(DataBaseHandler.TableType.STOREDB);
		}
	}
	

	/**
	 * Delete the myapps and checkedapps files.
	 */
	public void vCleanCheckedApps()
	{
		File file = new File(mContext.getFilesDir() + "/myapps");
		// A missing file is ignored, so repeated calls have no further effect.
		file.delete();
		file = new File(mContext.getFilesDir() + "/checkedapps");
		file.delete();
	}

	/**
	 * Upload the saved contacts info file to the cloud
	 */
	public void vUploadContactsInfo()
	{
		// Runs only while the flag is set; it is cleared below whether or not the upload
		// succeeded, so each setting allows one attempt.
		if (oSharedPreferences.getPreferences("is_contacts_backup_today ", false))
		{
			FileInputStream fileInputStream = null;
			try
			{
				fileInputStream = mContext.openFileInput("contatcsinfo");
			}
			catch (Exception ex)
			{
				System.out.print("vWriteContatcsHashMap");
			}

			HttpURLConnection httpUrlConnection = null;

			try
			{
				URL url = new URL(GSUtilities.getServicePageUrl(mContext));
				httpUrlConnection = (HttpURLConnection) url.openConnection();
				httpUrlConnection.setDoInput(true);
				httpUrlConnection.setDoOutput(true);
				httpUrlConnection.setUseCaches(false);
				G9Utility oUtility = new G9Utility(mContext);
				String sGuid = oUtility.requestGuid();
				String sDeviceID = DeviceInfoUtil.getMainDeviceId(mContext);
				String sUserPassword = oSharedPreferences.getPreferences("password", "");
				String sTimeStamp = String.valueOf(GSUtilities.sGetCurrentTimeStamp());
				
				httpUrlConnection.setRequestMethod("POST");
				httpUrlConnection.setRequestProperty("Action", "0");
				httpUrlConnection.setRequestProperty("Connection", "Keep-Alive");
				httpUrlConnection.setRequestProperty("Content-Type", "multipart/form-data");
				// The size is taken from available() on the opened contacts file.
				httpUrlConnection.setRequestProperty("Content-Length", "" + fileInputStream.available());
				// Headers
				httpUrlConnection.setRequestProperty("Guid", sGuid);
				httpUrlConnection.setRequestProperty("Password", GSUtilities.sGetUserPassword(sGuid, sUserPassword, sTimeStamp));
				httpUrlConnection.setRequestProperty("DeviceID", sDeviceID);
				httpUrlConnection.setRequestProperty("TimeStamp", sTimeStamp);
				httpUrlConnection.setRequestProperty("FileName", GSUtilities.sEncodeBase64("/100/contatcsinfo"));
				httpUrlConnection.setRequestProperty("FileSize", "" + fileInputStream.available());

				httpUrlConnection.setRequestProperty("isLast", "True");
				httpUrlConnection.setRequestProperty("isSystemFile", "True");
				httpUrlConnection.setRequestProperty("isAppFile", "False");

				httpUrlConnection.setRequestProperty("ChunkOffset", "0");
				httpUrlConnection.setRequestProperty("ChunkSize", "5242880");

				httpUrlConnection.setRequestProperty("ModificationDate", "1339919617" + "000");

				// to send file information with each Chunk to server
				httpUrlConnection.setRequestProperty("Count", "0");
				httpUrlConnection.setRequestProperty("UploadID", "");

				// Uploading the file to server
				DataOutputStream dos = new DataOutputStream(httpUrlConnection.getOutputStream());

				// 2 create buffer to carry all bytes
				int bytesAvailable = fileInputStream.available();
				int maxBufferSize = 1000;
				byte[] buffer = new byte[bytesAvailable];

				// 3 pick buffer from data with length limitation (maxBufferSize) and maximum length (bytesAvailable)
				int bytesRead = fileInputStream.read(buffer, 0, bytesAvailable);

				// 4 reading other left parts, so we use a while loop here
				while (bytesRead > 0)
				{
					// 5 send buffer to server
					dos.write(buffer, 0, bytesAvailable);
					bytesAvailable = fileInputStream.available();
					bytesAvailable = Math.min(bytesAvailable, maxBufferSize);
					bytesRead = fileInputStream.read(buffer, 0, bytesAvailable);
				}

				String sErrorCode = httpUrlConnection.getHeaderField("errorCode");

				if (sErrorCode.equals("0"))
				{
				}
				else if (!GSUtilities.isNullOrEmpty(sErrorCode))
				{
				}

				// close streams
				fileInputStream.close();
				dos.flush();
				dos.close();
			}
			catch (Exception ex)
			{
				oG9Log.Log("ThumbsGeneratorThread :: vUploadImage :: " + ex.getMessage());
			}
			
			// Cleared outside the try so a failed upload does not retry on the next call.
			oSharedPreferences.setPreferences("is_contacts_backup_today ", false);
			
		}

	}

	public void vUploadSmartAppsXMLToCloud(String toFile)
	{

		String sMyAppData = "<Apps>";
		String PackageName;
		String AppName;
		String Size;

		HashMap<String, UploadedSmartApp> myApps = mapReadSmartAppsUploadedList();
		myApps.keySet().toArray();
		for (String key : myApps.keySet())
		{
			// Corrupted apps are left out of the XML.
			if (!myApps.get(key).getIsCorrupted())
			{
				PackageName = key;
				try
				{
					// The name is escaped for use inside an XML attribute; if escaping throws, the
					// raw name is used.
					AppName = TextUtils.htmlEncode(myApps.get(key).getName());
				}
				catch (Exception e)
				{
					AppName = myApps.get(key).getName();
				}
				Size = myApps.get(key).getPackageSize();
				sMyAppData += "\n<Item PackageName=\"" + PackageName + "\" AppName=\"" + AppName + "\" Size=\"" + Size + "\" />";
			}
		}
		sMyAppData += "\n</Apps>";

		UploadAppsXML(sMyAppData, toFile);
	}

	public void vUploadMyAppsXMLToCloud(String toFile)
	{
		String sMyAppData = "<Apps>";
		String PackageName;
		String AppName;
		String Size;

		HashMap<String, ArrayList<String>> myApps = readMyApps();

		// Keys are copied to an array before the loop reads each entry.
		final Object[] keys = myApps.keySet().toArray();
		for (Object key : keys)
		{
			// Index 0 holds the name, 1 the size and 2 a flag; entries whose flag is "true" are
			// left out.
			if (!myApps.get(key).get(2).equalsIgnoreCase("true"))
			{
				PackageName = key.toString();
				try
				{
					AppName = TextUtils.htmlEncode(myApps.get(key).get(0));
				}
				catch (Exception ex)
				{
					AppName = myApps.get(key).get(0);
				}
				Size = myApps.get(key).get(1);
				sMyAppData += "\n<Item PackageName=\"" + PackageName + "\" AppName=\"" + AppName + "\" Size=\"" + Size + "\" />";
			}

		}
		sMyAppData += "\n</Apps>";

		UploadAppsXML(sMyAppData, toFile);

	}

	private void UploadAppsXML(final String Xml, final String toFile)
	{
		try
		{
			URL url = new URL(GSUtilities.getServicePageUrl(mContext));
			HttpURLConnection httpUrlConnection = (HttpURLConnection) url.openConnection();
			httpUrlConnection.setDoInput(true);
			httpUrlConnection.setDoOutput(true);
			httpUrlConnection.setUseCaches(false);

			G9Utility oUtility = new G9Utility(mContext);
			String sGuid = oUtility.requestGuid();
			String sUserPassword = oSharedPreferences.getPreferences("password", "");
			String sDeviceID = DeviceInfoUtil.getMainDeviceId(mContext);
			String sTimeStamp = String.valueOf(GSUtilities.sGetCurrentTimeStamp());
			
			httpUrlConnection.setRequestMethod("POST");
			httpUrlConnection.setRequestProperty("Action", "0");
			httpUrlConnection.setRequestProperty("Connection", "Keep-Alive");
			httpUrlConnection.setRequestProperty("Content-Type", "multipart/form-data");
			// Content-Length and FileSize use the same byte encoding as the write below, so the
			// declared size matches the body.
			httpUrlConnection.setRequestProperty("Content-Length", String.valueOf(Xml.getBytes().length));
			// Headers
			httpUrlConnection.setRequestProperty("Guid", sGuid);
			httpUrlConnection.setRequestProperty("Password", GSUtilities.sGetUserPassword(sGuid, sUserPassword, sTimeStamp));
			httpUrlConnection.setRequestProperty("TimeStamp", sTimeStamp);
			httpUrlConnection.setRequestProperty("DeviceID", sDeviceID);
			httpUrlConnection.setRequestProperty("FileName", GSUtilities.sEncodeBase64("/100/" + toFile));
			httpUrlConnection.setRequestProperty("FileSize", String.valueOf(Xml.getBytes().length));

			httpUrlConnection.setRequestProperty("isLast", "True");
			httpUrlConnection.setRequestProperty("isSystemFile", "True");
			httpUrlConnection.setRequestProperty("isAppFile", "False");

			// The XML goes as a single last chunk at offset 0.
			httpUrlConnection.setRequestProperty("ChunkOffset", "0");
			httpUrlConnection.setRequestProperty("ChunkSize", "5242880");

			httpUrlConnection.setRequestProperty("ModificationDate", "" + 1000000L);

			// to send file information with each Chunk to server
			httpUrlConnection.setRequestProperty("Count", "0");
			httpUrlConnection.setRequestProperty("UploadID", "");

			// Uploading the file to server
			DataOutputStream dos = new DataOutputStream(httpUrlConnection.getOutputStream());

			dos.write(Xml.getBytes());

			String sErrorCode = httpUrlConnection.getHeaderField("errorCode");
			if (!GSUtilities.isNullOrEmpty(sErrorCode))
			{
			}
			dos.flush();
			GSUtilities.closeRes(dos);

			if (httpUrlConnection != null)
			{
				httpUrlConnection.disconnect();
			}
		}
		catch (Exception ex)
		{

		}
	}

	/**
	 * This Method uploads a cached store (database) file to the server chunk by chunk, stopping at the first chunk that fails.
	 * 
	 * @param fromFile
	 *            Local source database name
	 * @param toFile
	 *            Target file name on the server
	 * @return True if the last attempted chunk was uploaded successfully
	 */
	public boolean vUploadStoreToCloud(String fromFile,String toFile)
	{
		boolean bIsUploaded = false;

		try
		{
			File file;
			// The source path depends on the name: this one is under the app's database directory,
			// the two below come from sGetDBPath(), and any other name from the app's files
			// directory.
			if(fromFile.equals("GCloudDB_ExportedData"))
			{
				String sfromFile = mContext.getApplicationContext().getDatabasePath(fromFile).getAbsolutePath();
				file = new File(sfromFile);
			}
			else if(fromFile.equalsIgnoreCase("uploadedfile") || fromFile.equalsIgnoreCase("upload_version5.db"))
			{
				String sDatabasePath = sGetDBPath();
				file = new File(sDatabasePath);
			}
			else
			{
				file = mContext.getFileStreamPath(fromFile);
			}
			
		
			// A missing file returns false without contacting the server.
			if (!file.exists())
			{
				return bIsUploaded;
			}

            long lFileSize = file.length();
            int chunksCount = G9File.getNumberOfIteration(lFileSize);
			// Mutable holder so each chunk sends the UploadID the server returned for the previous
			// one; the first chunk sends an empty id.
			AtomicReference<String> uploadID = new AtomicReference<String>("");

            // The loop has no upper bound and ends only when a chunk fails or the last chunk has
            // been sent.
            for (int nChunk = 0; ; nChunk++)
			{
                boolean isLast = false;
                long nChunkSize = 5242880L;

                if (nChunk == (chunksCount - 1))
				{
                    // 5242880 is 5 × 1024 × 1024. With chunksCount 3 and a 12,000,000-byte file,
                    // chunk 2 starts at 10,485,760 and carries 12,000,000 − 10,485,760 = 1,514,240
                    // bytes.
                    nChunkSize = lFileSize - (5242880 * nChunk);
                    isLast = true;
                }
				else if (chunksCount == 0)
				{
                    nChunkSize = lFileSize;
                    isLast = true;
                }

                // Returns false for a failed chunk; the value from the last attempted chunk is
                // what this method returns.
                bIsUploaded = uploadFile(file, toFile, lFileSize, nChunk, nChunkSize, isLast, uploadID);

				//Forcing to upload all chunk serially, if any chunck fails, it will break the loop.
				if (!bIsUploaded || isLast)
				{
					break;
				}
            }
		}
		catch (Exception ex)
		{

		}
		
		oG9Log.Log("DataStorage : vUploadStoreToCloud : FileName=" + fromFile + " : Success=" + bIsUploaded);
		return bIsUploaded;
	}
	
	/**
	 * This method will upload one chunk of the given file and report whether the chunk was successfully uploaded on the server.
	 * 
	 * @param file 			File to upload
	 * @param lFileSize		Full length of the File
	 * @param nChunk		Current Chunk Number (Goes from 0 to Count(default Size is 5MB)
	 * @param nChunkSize	Current Chunk Size in bytes(default size is 5MB)
	 * @param isLast		is last Chunk
	 * @param uploadID		Upload id returned by the server, sent back with the next chunk
	 * @return if chunk will be uploaded successfully then returns True
	 */
    private boolean uploadFile(File file, String fileUrl, long lFileSize,  long nChunk, long nChunkSize, boolean isLast,
                               AtomicReference<String> uploadID)
	{
        return uploadFile(file, fileUrl, lFileSize, nChunk, nChunkSize, isLast, uploadID, true);
    }

    private boolean uploadFile(File file, String fileUrl, long lFileSize,  long nChunk, long nChunkSize, boolean isLast,
                               AtomicReference<String> uploadID, boolean isDatabase)
	{
		boolean bIsUploaded = false;
		HttpURLConnection httpUrlConnection = null;
		FileInputStream fileInputStream = null;
		DataOutputStream dataOutputStream = null;
		
		try
		{
			long chunkOffset = nChunk * 5242880L;
			httpUrlConnection = getConnection();
			httpUrlConnection.setRequestProperty("FileSize", String.valueOf(lFileSize));
            // Database uploads get the "/100/" prefix; callers passing false supply their own full
            // path.
            if(isDatabase)
            {
                httpUrlConnection.setRequestProperty("FileName", GSUtilities.sEncodeBase64("/100/" + fileUrl));
            }
            else
            {
                httpUrlConnection.setRequestProperty("FileName", GSUtilities.sEncodeBase64(fileUrl));
            }
            httpUrlConnection.setRequestProperty("isLast", (isLast ? "True" : "False"));
			httpUrlConnection.setRequestProperty("ChunkOffset", String.valueOf(chunkOffset));
			httpUrlConnection.setRequestProperty("ChunkSize", String.valueOf(nChunkSize));
			httpUrlConnection.setRequestProperty("UploadID", uploadID.get());
			int nNumberOfChunk = (int) nChunkSize;

            // Fixed-length mode makes the body exactly nChunkSize bytes, so the loop below must
            // write exactly that many; the cast holds because a chunk is at most 5242880 bytes.
            httpUrlConnection.setFixedLengthStreamingMode(nNumberOfChunk);
			httpUrlConnection.connect();

			dataOutputStream = new DataOutputStream(httpUrlConnection.getOutputStream());

            fileInputStream = new FileInputStream(file);

            final int BUFFER_SIZE = (nNumberOfChunk > 32768) ? 32768 : nNumberOfChunk;
            byte buffer[] = new byte[BUFFER_SIZE];
            //Skip file until it reaches to starting position of chunk from where its uploading
            fileInputStream.skip(chunkOffset);
            int bufferRead = fileInputStream.read(buffer);

            while (bufferRead > 0) {
                // 5 send buffer to server
                dataOutputStream.write(buffer, 0, bufferRead);
                dataOutputStream.flush();
                nNumberOfChunk -= bufferRead;
                // The buffer shrinks to the bytes still owed for this chunk, so it becomes
                // zero-length once the chunk is fully sent and read() returns 0, ending the loop
                // before any byte of the next chunk is read.
                buffer = new byte[(nNumberOfChunk > BUFFER_SIZE)? BUFFER_SIZE : nNumberOfChunk];
                bufferRead = fileInputStream.read(buffer);
            }
            

			// Reading the response code completes the request before the response headers are
			// read.
			httpUrlConnection.getResponseCode();

            String sErrorCode = httpUrlConnection.getHeaderField("errorCode");
            oG9Log.Log("DataStorage : uploadFile : FileName=" + fileUrl + " : ErrorCode= " + sErrorCode);
			// Success needs an errorCode header equal to "0"; a missing or empty header counts as
			// failure.
			if (!GSUtilities.isNullOrEmpty(sErrorCode))
			{
				if (sErrorCode.equals("0"))
				{
					bIsUploaded = true;
				}
                // UploadID is taken whenever an errorCode came back, even a non-zero one.
                uploadID.set(httpUrlConnection.getHeaderField("UploadID"));
			}

		}
        catch (Exception ex)
        {
            G9Utility oUtility = new G9Utility(mContext.getApplicationContext());
            oG9Log.Log("DataStorage : uploadFile : Exception= " + oUtility.getErrorMessage(getClass(), ex));
        }
		finally
		{
			GSUtilities.closeRes(fileInputStream);
			GSUtilities.closeRes(dataOutputStream);

			if (httpUrlConnection != null)
			{
				httpUrlConnection.disconnect();
			}
		}

		return bIsUploaded;
	}
	/**
	 * This will create a connection which will return an HttpURLConnection for  the calls 
	 * 
	 * @throws Exception
	 */
	private HttpURLConnection getConnection() throws Exception
	{
		G9Utility oUtility = new G9Utility(mContext.getApplicationContext());
		String sGUID = oUtility.requestGuid();
		String sDeviceID = DeviceInfoUtil.getMainDeviceId(mContext);
		String sUserPassword = oSharedPreferences.getPreferences("password", "");
		String sTimeStamp = String.valueOf(GSUtilities.sGetCurrentTimeStamp());
		
		String sUrl = GSUtilities.getServicePageUrl(mContext);
		URL url = new URL(sUrl);
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		connection.setDoInput(true);
		connection.setDoOutput(true);
		connection.setUseCaches(false);

		connection.setRequestMethod("POST");
		connection.setRequestProperty("Action", "0");
		connection.setRequestProperty("Connection", "Keep-Alive");
		connection.setRequestProperty("Content-Type", "multipart/form-data");
		connection.setRequestProperty("Guid", sGUID);
		connection.setRequestProperty("DeviceID", sDeviceID);
		connection.setRequestProperty("TimeStamp", sTimeStamp);
		// The password header is derived from the GUID, stored password and timestamp, so it is
		// built alongside the TimeStamp header on the same request.
		connection.setRequestProperty("Password", GSUtilities.sGetUserPassword(sGUID, sUserPassword, sTimeStamp));

		connection.setRequestProperty("ModificationDate", "" + 1000000L);

		connection.setRequestProperty("isSystemFile", "True");
		connection.setRequestProperty("isAppFile", "False");
		return connection;
	}
	
	/**
	 * Upload the file at the passed filepath to the Cloud in chunks. It backups contacts/logs/sms on the cloud
	 * 
	 * @param filePath
	 *            The filepath to upload
	 */

	public void vUploadDifferenceFiles(String filePath) throws Exception
	{
		try
		{
            String fileUrl = "";
            File file = new File(filePath);
            // Everything after the first dot picks the folder, e.g. "x.contacts" becomes
            // "/11/x.contacts".
            String extinationFile = file.getName().substring(file.getName().indexOf(".") + 1);
            if (extinationFile.equals("contacts"))
            {
                fileUrl = "11";
            }
            else if (extinationFile.equals("jsonmessages"))
            {
                fileUrl = "31";
            }
            else if (extinationFile.equals("jsoncalllog"))
            {
                fileUrl = "21";
            }
            fileUrl = "/" + fileUrl + "/" + file.getName();

            if (file.exists())
            {
                oG9Log.Log("DataStorage : vUploadDifferenceFiles :: File Path :: " + filePath);

                long lFileSize = file.length();
                int chunksCount = G9File.getNumberOfIteration(lFileSize);
                AtomicReference<String> uploadID = new AtomicReference<String>("");

                // Same serial chunking as vUploadStoreToCloud: stops at the first failed chunk or
                // after the last one.
                for (int nChunk = 0; ; nChunk++)
                {
                    boolean isLast = false;
                    long nChunkSize = 5242880L;

                    if (nChunk == (chunksCount - 1))
                    {
                        nChunkSize = lFileSize - (5242880 * nChunk);
                        isLast = true;
                    }
                    else if (chunksCount == 0)
                    {
                        nChunkSize = lFileSize;
                        isLast = true;
                    }

                    boolean bIsUploaded = uploadFile(file, fileUrl, lFileSize, nChunk, nChunkSize, isLast, uploadID, false);

                    //Forcing to upload all chunk serially, if any chunk fails, it will break the loop.
                    if (!bIsUploaded || isLast)
                    {
                        break;
                    }
                }
            }

		}
		catch (Exception ex)
		{
			oG9Log.Log("DataStorage : vUploadDifferenceFiles :: Exception :: " + ex.getMessage());
		}
	}
}
