/*
 * Sends local files to a service page over HTTP POST, either as one file split into 5 MiB chunks
 * or as many files in a single request. For a single file, the public uploadFile opens one
 * connection per chunk through the three-argument getConnection, which builds on the shared
 * no-argument getConnection headers. An UploadID returned by the server is passed from each chunk
 * to the next. For many files, uploadBulkOfFiles writes an XML manifest followed by the raw bytes
 * of each listed file, then maps the per-file result codes in the response back to file URIs with
 * parseFilesUploadResult. A SocketException during a chunk turns off HTTP keep-alive for the whole
 * process through disableConnectionPool.
 */
package com.obrono.Managers;

import android.content.Context;

import com.obrono.Entity.G9File;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.G9Log;
import com.obrono.Utility.G9Utility;
import com.obrono.Utility.GSUtilities;
import com.obrono.timeline.PendingItem;
import com.lantemex.UserInfo;

import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/*
 * Class used to upload files directly without copying them before it.
 * Supports single file (chunked) upload and bulk of files upload.
 */
public class CustomUploadManager {

	/**
	 * 60,000 ms, applied as the read timeout on each chunk connection.
	 */
	private static final int READ_TIME_OUT = 1000 * 60; // in miliseconds
	private static final int CONNECTION_TIME_OUT = 1000 * 60; // in miliseconds
	private static final String TAQ = "CustomUploadManager";

	/**
	 * Used to build the service URL and the utility helper.
	 */
	private Context mContext;
	private G9Utility mUtility;
	/**
	 * Every message in this class goes through this logger, prefixed with TAQ.
	 */
	private G9Log mLog;

	public CustomUploadManager(Context Context) {
		this.mContext = Context;
		mUtility = new G9Utility(mContext);
		mLog = new G9Log();
		// Binds the log session to this class before any upload can log.
		mLog.PrepareLogSession(getClass());
	}

	/*
	 * Input = The pending item to be uploaded. Purpose = Upload the item's
	 * file. Output = True if success, and False if failed
	 */
        public boolean uploadFile(PendingItem item) {
            // Only the item's URI, modification date and remote URL are used; the chunked overload
            // does the work.
            String modificationDate = item.getModificationDate();
            String fileUri = item.getFileUri();
            String fileUrl = item.getFileUrl();
            return uploadFile(fileUri, modificationDate, fileUrl);
        }
	

	/*
	 * Purpose = Upload the file chunk by chunk. Output = True if
	 * success, and False if failed
	 */
	private boolean uploadFile(String uri, String modificationDate, String fileUrl) {
            // Stays false unless every chunk up to and including the last reports success.
            boolean bIsUploaded = false;      
            File file = new File(uri);

            // Check that the file exists and is not empty
            if (GSUtilities.isNullOrEmpty(file.getPath()) || !file.exists() || file.length() == 0) {
                // A missing or zero-length file fails at once, without opening any connection.
                return false;
            }

            long lFileSize = file.length();
            // The chunk count comes from G9File and drives which chunk index is treated as the
            // last one.
            int nNumberOfChunks = G9File.getNumberOfIteration(lFileSize);
            // Upload each chunk until the last one is sent or one fails
            AtomicReference<String> uploadID = new AtomicReference<String>("");
            // Has no loop condition and ends only through the break below.
            for (int nChunk = 0; ; nChunk++) {
                boolean isLast = false;
                long nChunkSize = 5242880L;
                // Handle the last chunk
                if (nChunk == nNumberOfChunks - 1) {
                    // The last chunk takes whatever remains. For a 12,000,000-byte file split into
                    // 3 chunks, chunk 2 gets 12,000,000 - 2 * 5,242,880 = 1,514,240 bytes.
                    nChunkSize = lFileSize - (nChunk * 5242880L);
                    isLast = true;
                } else if (nNumberOfChunks == 0) {
                    // A zero chunk count sends the whole file as one final chunk at offset 0. A
                    // count of 1 is caught by the branch above, since index 0 is then the last.
                    nChunkSize = lFileSize;
                    isLast = true;
                }

                // Upload each single chunk
                bIsUploaded = uploadFile(file, modificationDate, fileUrl, lFileSize, nChunk, nChunkSize, isLast,uploadID);
                // Stops on the first failed chunk, so later chunks are never sent after a failure.
                if (!bIsUploaded || isLast) {
                    break;
                }
            }
            return bIsUploaded;

	}

	/*
	 * Purpose = Upload a single chunk of the file. Output = True if
	 * success, and False if failed
	 */
	private boolean uploadFile(File uploadFile, String strCreatedDateTime,String strFileUrl, long lFileSize, long nChunk,long nChunkSize, boolean isLast, AtomicReference<String> uploadId) {
            // Returns false unless the server answers HTTP 200 with errorCode "0".
            boolean bIsUploaded = false;      
            HttpURLConnection oConnection = null; 
            FileInputStream oInputStream = null;
            DataOutputStream oOutputStream = null;
            try {
                // The byte position of this chunk in the file. Chunk 2 starts at 2 * 5,242,880 =
                // 10,485,760.
                long nChucnkOff = nChunk * 5242880L;
                // Adds the file name, size and date headers on top of the shared connection
                // headers.
                oConnection = getConnection(strFileUrl, lFileSize, strCreatedDateTime); 
                // Together with isLast, these chunk headers let the server place the bytes and
                // know when the file is complete.
                oConnection.setRequestProperty("isLast", isLast == true ? "True" : "False");
                oConnection.setRequestProperty("ChunkOffset", String.valueOf(nChucnkOff));
                oConnection.setRequestProperty("ChunkSize", String.valueOf(nChunkSize));
                // Empty for the first chunk; after that it carries the id returned by the previous
                // chunk.
                oConnection.setRequestProperty("UploadID", uploadId.get());					
                oConnection.setReadTimeout(READ_TIME_OUT);// 1 minute
                oConnection.setRequestProperty("connection", "close");// same as disable keep-alive
                // Declares exactly this chunk's byte count as the body length.
                oConnection.setRequestProperty("Content-Length", String.valueOf(nChunkSize));
                oOutputStream = new DataOutputStream(oConnection.getOutputStream());
                // A fresh stream is opened for every chunk, so the skip below counts from the
                // start of the file.
                oInputStream = new FileInputStream(uploadFile);

                int bytesRead, bufferSize;
                long bytesAvailable;
                byte[] buffer;
                int maxBufferSize = 32768;
                bytesAvailable = nChunkSize;
                // The buffer never exceeds 32,768 bytes or the bytes still owed for this chunk.
                bufferSize = (int) Math.min(bytesAvailable, maxBufferSize);
                buffer = new byte[bufferSize];
                oInputStream.skip(nChucnkOff);// skip to the chunk offset
                bytesRead = oInputStream.read(buffer);

                // Ends when read returns 0 or -1. A 1,514,240-byte chunk takes 46 full reads
                // (1,507,328 bytes) plus one of 6,912. The buffer then shrinks to length 0, so the
                // next read returns 0 and the chunk stops at its exact size.
                while ((bytesRead > 0)) {
                    if (bytesRead > 0) {
                        oOutputStream.write(buffer, 0, bytesRead);
                        oOutputStream.flush();
                        bytesAvailable -= bytesRead;
                        bufferSize = (int) Math.min(bytesAvailable, maxBufferSize);
                        // Resizing the buffer to the remaining count keeps the stream from reading
                        // into the next chunk's bytes.
                        buffer = new byte[bufferSize];
                        bytesRead = oInputStream.read(buffer);
                    }
                } 

                // Getting the response from the server
                int rc = oConnection.getResponseCode();
                String response = oConnection.getResponseMessage();
                InputStream inputStream = oConnection.getInputStream();
                if (inputStream != null) {
                    inputStream.close();
                }

                mLog.Log(TAQ + " : vUploadFileAtPath ::  Response Error = " + rc + ", Response Msg = " + response);
                if (rc == HttpURLConnection.HTTP_OK) {
                    String sErrorCode = oConnection.getHeaderField("errorCode");
                    if (!GSUtilities.isNullOrEmpty(sErrorCode)) {
                        if (sErrorCode.equals("0")) {
                            bIsUploaded = true;
                        }
                        // The returned UploadID is stored whenever errorCode is present, even if
                        // it is not "0". A nonzero code still leaves bIsUploaded false, so the
                        // caller stops.
                        uploadId.set(oConnection.getHeaderField("UploadID"));
                    }
                } else {
                    // Any non-200 status is routed into the IOException handler below, so the
                    // method returns false rather than throwing.
                    throw new IOException("IOException : ErrorCode = " + rc + ", ErrorMsg = " + response);
                }
            } 
            catch (IOException e) {
                if(e instanceof SocketException) {
                    // Socket-level failures turn off keep-alive for every later HttpURLConnection
                    // in the process.
                    disableConnectionPool();
                }
                mLog.Log(TAQ + " : IOException vUploadFileAtPath : " + mUtility.getErrorMessage(getClass(),e));
                // Drains and closes the connection after an I/O failure.
                GSUtilities.readAndCloseStream(oConnection);
            } 
            catch (Exception e) {
                log("uploadFile", e);
            } 
            finally {
                GSUtilities.closeRes(oInputStream);
                GSUtilities.closeRes(oOutputStream);
                if (oConnection != null) {
                    oConnection.disconnect();
                }
            }			
            return bIsUploaded;

	}

	/*
	 * Purpose = Upload bulk of files. Output = HashMap<String,
	 * String> that contains the result code of each file uploaded. - key : the
	 * fileUri - value : the result code
	 */
	public HashMap<String, String> uploadBulkOfFiles(List<PendingItem> listToUpload) throws Exception {
		// Stays empty unless the server returns errorCode 0 and its XML parses.
		HashMap<String, String> filesUploadResult = new HashMap<String, String>();
		HttpURLConnection oConnection = null;
		// Every existing file's stream is opened up front and held until the body is written. The
		// finally block closes them all.
		ArrayList<InputStream> streamsList = new ArrayList<InputStream>();
		// Read by the same index as streamsList when sending, and by position when mapping result
		// codes.
		ArrayList<PendingItem> filesInXmlList = new ArrayList<PendingItem>();

		OutputStream oOutputStream = null;
		InputStream fileStream = null;
		Enumeration.ErrorMessage message;

		log(" : uploadBulkFiles :: Start creating XML ");

		// XML will be like this :
		// <Files>
		// <File>
		// <FileName> </FileName>
		// <FileSize> </FileSize>
		// <FileModification> </FileModification>
		// <IsThumb> </IsThumb>
		// </File>
		// <File>
		// <FileName> </FileName>
		// <FileSize> </FileSize>
		// <FileModification> </FileModification>
		// <IsThumb> </IsThumb>
		// </File>
		// </Files>

		log(" : uploadBulkFiles :: Files to upload Size =  " + listToUpload.size());
		StringBuilder xmlFile = new StringBuilder("<Files>");
		for (int i = 0; i < listToUpload.size(); i++) {
			try {
				PendingItem item = listToUpload.get(i);
				File file = new File(item.getFileUri());
				// if file doesn't exists then do not add it to xml and
				// continue on next file.
				if (!file.exists()) {
					// Missing files are left out of both the XML and the body, so the server only
					// hears about files that exist.
					continue;
				}

				InputStream filesInputStram = new FileInputStream(item.getFileUri());
				streamsList.add(filesInputStram);

				// The remote URL is Base64-encoded as the file name. Every entry is marked IsThumb
				// True, and FileSize comes from the item rather than from the file on disk.
				xmlFile.append("<File>").append("<FileName>" + GSUtilities.sEncodeBase64(item.getFileUrl()) + "</FileName>")
						.append("<FileSize>" + item.getFileSize() + "</FileSize>")
						.append("<FileModification>" + item.getModificationDate() + "</FileModification>")
						.append("<IsThumb>True</IsThumb>").append("</File>\n");

				filesInXmlList.add(item);
			} catch (Exception e) {
				log("uploadBulkFiles", e);
			}
		}
		xmlFile.append("</Files>");

		log(" : uploadBulkFiles :: Finish creating XML ");
		log(" : uploadBulkFiles :: XML" + xmlFile);
		log(" : uploadBulkFiles start Uploading");

		// The byte length of the manifest, sent as XML_LENGTH so the server can tell where the XML
		// ends and the file bytes begin.
		int XmlSize = xmlFile.toString().getBytes().length;
		try {
			oConnection = getConnection();
		} catch (Exception e) {
			// If no connection can be made, the already-opened streams are closed before the
			// exception is passed to the caller.
			for (InputStream stream : streamsList) {
				GSUtilities.closeRes(stream);
			}
			throw e;
		}
		// Replaces the default Action "0" set by getConnection, marking this as a bulk request.
		oConnection.setRequestProperty("Action", "2");
		oConnection.setRequestProperty("XML_LENGTH", String.valueOf(XmlSize));

		try {
			int bufferSize;
			byte[] buffer;
			int maxBufferSize = 32768;

			oOutputStream = new DataOutputStream(oConnection.getOutputStream());
			InputStream xmlStream = new ByteArrayInputStream(xmlFile.toString().getBytes());

			// The buffer is exactly the size of the XML, so the manifest is normally written in
			// one pass.
			buffer = new byte[XmlSize];
			int bytesAvailableForXml = xmlStream.read(buffer);

			// write xml to server
			while (bytesAvailableForXml != -1) {
				oOutputStream.write(buffer, 0, bytesAvailableForXml);
				oOutputStream.flush();
				bytesAvailableForXml = xmlStream.read(buffer);
			}
			GSUtilities.closeRes(xmlStream);

			// upload files after writing the xml
			for (int i = 0; i < streamsList.size(); i++) {
				PendingItem pendingItem = filesInXmlList.get(i);
				// Initialize fileStream
				int bytesRead, bytesAvailable;
				fileStream = streamsList.get(i);
				// The item's size string only caps the first buffer size. A non-numeric value
				// throws and ends the upload through the catch below.
				bytesAvailable = Integer.valueOf(pendingItem.getFileSize());
				bufferSize = Math.min(bytesAvailable, maxBufferSize);
				buffer = new byte[bufferSize];

				bytesRead = fileStream.read(buffer);
				// Copies until the stream returns 0 or -1, so every byte the file currently holds
				// is sent.
				while (bytesRead > 0) {
					oOutputStream.write(buffer, 0, bytesRead);
					oOutputStream.flush();
					bytesRead = fileStream.read(buffer);
				}

				GSUtilities.closeRes(fileStream);
			}

			// get the response from the server
			String sErrorCode = oConnection.getHeaderField("errorCode");
			String sErrorMessage = oConnection.getHeaderField("GSErrorMessage");

			log(" : uploadBulkFiles : sErrorCode = " + sErrorCode + ", sErrorMsg = " + sErrorMessage);
			if (!GSUtilities.isNullOrEmpty(sErrorCode)) {
				// A non-numeric errorCode throws here and is handled by the catch below. The
				// result map is then still empty.
				switch (Integer.parseInt(sErrorCode)) {
				case 0:
					message = Enumeration.ErrorMessage.Success;
					// get the result
					InputStream response = oConnection.getInputStream();
					String XMLResponse = mUtility.getResponse(response);
					// Result codes are matched to files by position in filesInXmlList.
					filesUploadResult = parseFilesUploadResult(XMLResponse, filesInXmlList);
					GSUtilities.closeRes(response);
					break;

				default:
					message = Enumeration.ErrorMessage.GeneralError;
					break;
				}
			}

		} catch (Exception e) {
			log("uploadBulkFiles", e);
			// Any failure while writing or reading is logged rather than thrown, and the method
			// returns whatever result map it has.
			message = Enumeration.ErrorMessage.NetworkError;
		} finally {
			// Closing is wrapped in its own try, so a failure while releasing one resource is
			// logged instead of replacing the result.
			try {
				GSUtilities.closeRes(fileStream);
				for (InputStream stream : streamsList) {
					GSUtilities.closeRes(stream);
				}
				GSUtilities.closeRes(oOutputStream);
				if (oConnection != null) {
					oConnection.disconnect();
				}
			} catch (Exception e) {
				log("uploadBulkFiles", e);
			}

		}

		return filesUploadResult;
	}

	/*
	 * Parse the server response to Files_InXML ArrayList to check if file
	 * uploaded successfully or failed.
	 */
	private HashMap<String, String> parseFilesUploadResult(String Xml_file, ArrayList<PendingItem> Files_inXML) {
		// Maps each file URI to the text of its File element in the response.
		HashMap<String, String> filesErrorCodeMap = new HashMap<String, String>();
		try {

			// Starts at -1 so the first non-empty result is assigned to file index 0.
			int EventType, FileNum = -1;
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(new StringReader(Xml_file));
			EventType = xpp.getEventType();
			String resultCode;

			while (EventType != XmlPullParser.END_DOCUMENT) {

				if (EventType == XmlPullParser.START_TAG && xpp.getName().equals("File")) {
					// nextText returns the element's text and normally leaves the parser on the
					// matching end tag.
					resultCode = xpp.nextText();
					if (xpp.getEventType() != XmlPullParser.END_TAG) {
						xpp.nextTag();
					}
					// Empty File elements are skipped without using a position, so the nth
					// non-empty code goes to the nth listed file.
					if (!GSUtilities.isNullOrEmpty(resultCode)) {
						FileNum++;
						filesErrorCodeMap.put(Files_inXML.get(FileNum).getFileUri(), resultCode);
					}
				}
				EventType = xpp.next();
			}

		} catch (Exception e) {
			// A parse error stops parsing, and the codes collected so far are still returned.
			e.printStackTrace();
		}

		return filesErrorCodeMap;
	}

	/**
	 * This method setup the connection for upload a file
	 * 
	 * @param strFileUrl
	 *            : full path of the file to be upload
	 * @param lFileSize
	 *            : size of the file to be upload
	 * @param strDateModified
	 *            : last modification date of the file
	 * @return HttpURLConnection: configured connection object to be used during
	 *         upload
	 */
	private HttpURLConnection getConnection(String strFileUrl, long lFileSize, String strDateModified) throws Exception {
		// Adds the per-file headers to a connection built by the no-argument getConnection.
		HttpURLConnection oConnection = null;
		oConnection = getConnection();
		// The file URL is sent Base64-encoded, matching the FileName entries in the bulk XML.
		oConnection.setRequestProperty("FileName", GSUtilities.sEncodeBase64(strFileUrl));
		oConnection.setRequestProperty("FileSize", String.valueOf(lFileSize));
		oConnection.setRequestProperty("ModificationDate", strDateModified);
		return oConnection;
	}

	private HttpURLConnection getConnection() throws Exception {
		HttpURLConnection oConnection = null;
                
                // Each request carries the current user's credentials and device identity as
                // headers.
                UserInfo userInfo = mUtility.getUserInfo();
                String guid = userInfo.getGuid();
                String deviceId = userInfo.getDeviceID();
                String timeStamp = userInfo.getTimeStamp();
                String userPassword = userInfo.getPassword();
                String buildNumber = "5.4.93";
                
		String sUrl = GSUtilities.getServicePageUrl(mContext);
		URL url = new URL(sUrl);
		oConnection = (HttpURLConnection) url.openConnection();
		// Output must be enabled before getOutputStream is called, which both upload methods do.
		oConnection.setDoOutput(true);
		oConnection.setUseCaches(false);
		oConnection.setRequestMethod("POST");// Post the files
		// The default action. Chunked uploads keep it, and bulk uploads overwrite it with "2".
		oConnection.setRequestProperty("Action", "0");
		oConnection.setRequestProperty("Content-Type", "multipart/form-data");
		oConnection.setRequestProperty("Guid", guid);
		oConnection.setRequestProperty("DeviceID", deviceId);
		oConnection.setRequestProperty("TimeStamp", timeStamp);
		oConnection.setRequestProperty("Password", userPassword);
		oConnection.setRequestProperty("buildNumber", buildNumber);
		// Sent on every request, both chunked and bulk.
		oConnection.setRequestProperty("IgnoreFileSize", "True");
		return oConnection;
	}

	private boolean isKeepAlive() {
		boolean isKeepAlive = true;
		try {
			// Reads the JVM-wide keep-alive setting. If it is unset or empty, keep-alive counts as
			// on.
			String sKeepAlive = System.getProperty("http.keepAlive");
			// Boolean.valueOf gives true only for "true" in any letter case. Any other text counts
			// as off.
			isKeepAlive = GSUtilities.isNullOrEmpty(sKeepAlive) ? true : Boolean
					.valueOf(sKeepAlive);
		} catch (Exception e) {
		}

		return isKeepAlive;
	}
	private void disableConnectionPool() {
		// isAllowedToConfig always returns true, so only the keep-alive check decides whether to
		// act.
		if (isAllowedToConfig()) {
			if (isKeepAlive()) {
				// Changes the setting for the whole process, so every later HttpURLConnection is
				// created without keep-alive.
				System.setProperty("http.keepAlive", "false");
				mLog.Log(TAQ + " : disableConnectionPool : isKeepAlive="
						+ isKeepAlive());
			}
		}
	}
	private boolean isAllowedToConfig() {
		return true;
	}

	private void log(String methodName, Exception e) {
		// Adds the formatted exception detail from G9Utility to the method name.
		mLog.Log(TAQ + " :: " + methodName + " :: Exception :: " + mUtility.getErrorMessage(getClass(),e));
	}

	private void log(String methodName) {
		mLog.Log(TAQ + " :: " + methodName);
	}
}
