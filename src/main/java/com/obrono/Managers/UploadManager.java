/*
 * Uploads backup data to the service page URL over HTTP POST and turns the server's reply into a
 * result that callers read back from public fields. vUploadFileAtPath sends one slice of a file,
 * at most 5 MiB, starting after the chunks already sent. uploadBulkOfFiles sets up a single
 * request whose body uploadBulkFiles writes as an XML manifest of many files followed by their
 * bytes, and ParseFilesUploadResult maps the reply to per-file codes. Both paths read the server's
 * errorCode header into eMessage, report progress through the listener, and grant read permission
 * through a root shell when a file is unreadable. The connection and streams sit in static fields
 * shared by every instance, and the process-wide http.keepAlive property is switched on at
 * construction and off after a socket error.
 */
package com.obrono.Managers;

import android.content.Context;

import com.obrono.Entity.G9File;
import com.obrono.Utility.DataStorage;
import com.obrono.Utility.DeviceInfoUtil;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.G9Log;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.G9Utility;
import com.obrono.Utility.GSUtilities;
import com.obrono.gcloudbackup.R;
import com.obrono.interfaces.UploadDataChangedListener;
import com.stericson.RootTools.CommandCapture;
import com.stericson.RootTools.RootTools;

import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.log4j.Logger;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Results are not returned; after each call the caller reads eMessage and, depending on it,
 * sUploadID, bIsLast, nCorrectOffset or filesErrorCodeMap.
 */
public class UploadManager {
    private final String TAG = "UploadManager";
    /**
     * Set from the server's isLast response header only when a chunk upload succeeds with
     * errorCode 0; otherwise it keeps its previous value.
     */
    public boolean bIsLast;
    /**
     * Taken from the UploadID header of a successful chunk; left unchanged by any other outcome.
     */
    public String sUploadID;
    /**
     * Server-supplied offset from the correctOffset header, set only for error codes 1001
     * (MisMatchOffset) and 1022 (MissingChunk).
     */
    public long nCorrectOffset;
    /**
     * During a bulk upload this holds the manifest stream first and then each file's stream in
     * turn, so the finally block can close whichever one was current.
     */
    private InputStream oXmlInputStream = null;
    /**
     * Static, so this connection and the two streams below are shared by every instance; each
     * upload method assigns them and its finally block closes them and nulls the connection.
     */
    public static HttpURLConnection connection = null;
    public static OutputStream oOutputStream = null;
    public static FileInputStream oInputStream = null;
    /**
     * Outcome of the last upload call; vUploadFileAtPath resets it to NotSet first, while the bulk
     * path only overwrites it.
     */
    public Enumeration.ErrorMessage eMessage = Enumeration.ErrorMessage.NotSet;
    /**
     * Must be set before vUploadFileAtPath, which dereferences it outside its try block; every
     * entry, including isLast, is copied onto the request as a header.
     */
    public HashMap<String, String> hmUploadSettings = null;
    private Context mContext = null;
    private G9Utility oUtility = null;
    private G9SharedPreferences oSharedPreferences = null;
    private DataStorage oDataStorage = null;
    private StringBuilder xmlSetOfFile;
    /**
     * Per-file results of the last bulk upload, keyed by base64 file name: the server's code for
     * each file, or DefultErrorNotFound for files that could not be opened. Recreated on every
     * bulk call.
     */
    public HashMap<String, String> filesErrorCodeMap = null;
    private UploadDataChangedListener mListener;
    private G9Log oG9Log = null;
    private Logger log;
    /**
     * 32 KiB, the largest single read and write in both upload loops.
     */
    private final int DEFAULT_BUFFER_SIZE=1024*32;

    /**
     * 5 MiB (5,242,880 bytes), the stride between chunks: chunk n starts at byte n * 5,242,880 of
     * the file and is at most this long.
     */
    private int MAX_BUFFER_SIZE = 1024 * 1024 * 5;

    /**
     * Stored in filesErrorCodeMap, in place of a server code, for a file whose stream could not be
     * opened.
     */
    private String DefultErrorNotFound = "-1000";


    /**
     * Chunk-loop state is kept in fields because isReaded fills buffer and bytesRead as a side
     * effect and vUploadFileAtPath reads them back.
     */
    private long bytesAvailable;
    private long mustRead;
    private long totalUploaded = 0;
    private int bytesRead;
    private long thatRead;
    private long bufferSize;
    private byte[] buffer;
    private long lastUpdateTime=0;
    /**
     * Volatile because vCancelUploadFile can set it from another thread while the chunk loop polls
     * it between writes; vUploadFileAtPath clears it after acting on it.
     */
    private volatile boolean bCancelFileUploading=false;
    /**
     * Resolved once in the constructor; both upload paths post to this same address.
     */
    private String sUploadServerUri;

    /**
     * Besides creating its helpers, turns HTTP keep-alive back on process-wide in case an earlier
     * socket error switched it off.
     */
    public UploadManager(Context context, UploadDataChangedListener oLis) {
        mContext = context;
        mListener = oLis;
        oUtility = new G9Utility(context);
        oSharedPreferences = G9SharedPreferences.getInstance(context);
        oDataStorage = new DataStorage(context);
        oG9Log = new G9Log();
        oG9Log.prepareLogSession(this.getClass());
        log = Logger.getLogger(this.getClass());
        sUploadServerUri = GSUtilities.getServicePageUrl(mContext);

        enableConnectionPool();

    }

    /**
     * Called after a SocketException: sets the JVM-wide http.keepAlive property to false so later
     * connections anywhere in the process open fresh sockets instead of reusing pooled ones. It
     * writes only when keep-alive currently reads as on.
     */
    private void disableConnectionPool() {
        if (isAllowedToConfig()) {
            if (isKeepAlive()) {
                System.setProperty("http.keepAlive", "false");
                log.info("UploadManager : disableConnectionPool : isKeepAlive="+isKeepAlive());
            }
        }
    }

    /**
     * Counterpart of disableConnectionPool, writing true only when the property currently reads as
     * off.
     */
    private void enableConnectionPool() {
        if (isAllowedToConfig()) {
            if (!isKeepAlive()) {
                System.setProperty("http.keepAlive", "true");
            }
        }
    }

    /**
     * An unset or empty property counts as on; any other value goes through Boolean.valueOf, so
     * only a case-insensitive true is on and any other text, such as yes, reads as off.
     */
    private boolean isKeepAlive() {
        try {
            String sKeepAlive = System.getProperty("http.keepAlive");
            if (GSUtilities.isNullOrEmpty(sKeepAlive)) {
                return true;
            } else {
                return Boolean.valueOf(sKeepAlive);
            }
        } catch (Exception e) {
        }
        // Reached only if reading the property threw, for example a SecurityException; that case
        // also counts as on.
        return true;
    }

    /**
     * Gate for both keep-alive toggles; it returns true unconditionally, so they always apply.
     */
    private boolean isAllowedToConfig() {
        return true;
    }

    /**
     * Sends one chunk of the file at path. NumberOfChunks is used as the count of chunks already
     * sent: the method skips NumberOfChunks * 5 MiB bytes and then streams up to min(remaining
     * bytes, 5 MiB), while ActualChunkSize is the length declared to the server and must equal the
     * bytes written. Type -1 and -2 mark ordinary files; any other value is handled as a system
     * file.
     */
    public void vUploadFileAtPath(String Type, String path, long NumberOfChunks, long ActualChunkSize, long nFileSize,Enumeration.FolderType folderType) {
        boolean isLast = false;
        // A missing key means not last; the value is lower-cased first, so True and TRUE both
        // count.
        if (hmUploadSettings.get("isLast") != null)
            isLast = Boolean.valueOf(hmUploadSettings.get("isLast").toLowerCase());

        boolean bIsSystemFile = false;
        boolean bModeChanged = false;
        if (Type.equals("-1")) {
        } else if (Type.equals("-2")) {
        } else {
            // Only system files get the root permission change below, and their read loop does not
            // stop on a zero-byte read.
            bIsSystemFile = true;
        }

        try {

            // Cleared first so a result from a previous call never survives into this one.
            eMessage = Enumeration.ErrorMessage.NotSet;
            File oFile = new File(path);
            // A negative chunk size is reported the same way as a missing file, ending as eMessage
            // FileNotFound through the catch below.
            if (!oFile.exists() || ActualChunkSize < 0) {
                throw new FileNotFoundException("UploadManager : vUploadFileAtPath : File not found :: File.exist = " + oFile.exists() + " , nChunkSize = " + ActualChunkSize);
            }

            if(bIsSystemFile)
            {
                // When the process cannot read a system file, the root shell grants others read
                // permission; bModeChanged makes the finally block revoke it whether or not the
                // upload succeeds.
                if(!oFile.canRead())
                {
                    // single-quote the path so the root shell does not interpret it
                    bModeChanged = true;
                    CommandCapture c1 = new CommandCapture(0, "chmod o+r '" + path.replace("'", "'\\''") + "'");
                    // waitForFinish blocks until chmod has run, so the FileInputStream opened
                    // below already sees the new mode.
                    RootTools.getShell(true).add(c1).waitForFinish();

                }
            }


            URL oUrl = new URL(sUploadServerUri);
            // open connection

            // Allow Inputs & Outputs
            connection = (HttpURLConnection) oUrl.openConnection();
            connection.setDoOutput(true);
            connection.setUseCaches(false);

            // Enable POST method
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "multipart/form-data");
            connection.setRequestProperty("isSystemFile", "False");

            connection.setRequestProperty("Action", "0");
            // Streams the body without buffering it in memory, so the number of bytes written must
            // equal ActualChunkSize; the int cast is no limit in practice because chunks never
            // exceed 5 MiB.
            connection.setFixedLengthStreamingMode((int)ActualChunkSize);
            connection.setRequestProperty("Content-Length", String.valueOf(ActualChunkSize));
            connection.setConnectTimeout(30 * 60000);//30 min
            if (isKeepAlive()) {
                connection.setRequestProperty("Connection", "Keep-Alive");
            }

            // Applied after the fixed headers, so a settings entry named like Action or
            // Content-Type replaces that value.
            for (String sKey : hmUploadSettings.keySet())
                connection.setRequestProperty(sKey, hmUploadSettings.get(sKey));

            // Enable Inputs & Outpus
            oInputStream = new FileInputStream(path);
            oOutputStream = new DataOutputStream(connection.getOutputStream());

            // Example: a 12,000,000-byte file with NumberOfChunks 2 skips 10,485,760 bytes,
            // leaving bytesAvailable 1,514,240, which is under 5 MiB and so becomes mustRead.
            bytesAvailable = nFileSize - MAX_BUFFER_SIZE * (NumberOfChunks);
            mustRead = Math.min(bytesAvailable, MAX_BUFFER_SIZE);
            thatRead = 0;


            // Progress starts at the bytes of earlier chunks, so listener updates report the
            // position in the whole file rather than within this chunk.
            totalUploaded = MAX_BUFFER_SIZE * (NumberOfChunks);
            lastUpdateTime=0;

            oInputStream.skip(MAX_BUFFER_SIZE * (NumberOfChunks));

            // Reads use a buffer of at most 32 KiB; continuing the example, 46 full reads cover
            // 1,507,328 bytes and the buffer is then resized to 6,912 for the final read.
            bufferSize = Math.min(bytesAvailable, DEFAULT_BUFFER_SIZE);
            buffer = new byte[(int) bufferSize];
            // isReaded refills buffer and bytesRead before each pass; the loop ends at end of
            // file, on cancellation, or, for ordinary files, on a zero-byte read, which happens
            // when the buffer has length 0.
            while (isReaded() && !bCancelFileUploading && (bytesRead != 0 || bIsSystemFile)) {
                try {
                    // A SocketException is logged with the counters and rethrown, reaching the
                    // IOException handler below, which also disables keep-alive.
                    oOutputStream.write(buffer, 0, bytesRead);
                    oOutputStream.flush();
                } catch (SocketException e) {
                    log.info("UploadManager : @@ GENIE9TEST IOException vUploadFileAtPath : mustRead=" + mustRead + ", thatRead=" + thatRead + ", bytesRead=" + bytesRead);

                    throw e;
                }
                thatRead = thatRead + bytesRead;
                totalUploaded = totalUploaded + bytesRead;
                // Reported after every write, so the listener gets one call per block of up to 32
                // KiB.
                mListener.OnUploadingCurrentFileSizeChanged(folderType,totalUploaded);

                // Stops once this chunk's share has been sent, leaving the rest of the file for
                // the next chunk call.
                if (mustRead - thatRead <= 0){
                    break;
                }

                // Shrinks the last buffer so the read never crosses the chunk boundary and the
                // byte count matches the fixed length declared above.
                bufferSize = Math.min(mustRead - thatRead, DEFAULT_BUFFER_SIZE);
                buffer = new byte[(int) bufferSize];
            }

            // A cancelled upload never reads a response and reports FileRemoved; the flag is
            // cleared so the next call starts uncancelled.
            if (bCancelFileUploading) {
                eMessage = Enumeration.ErrorMessage.FileRemoved;
                bCancelFileUploading = false;
            } else {
                try {
                    oG9Log.Log("UploadManager : vUploadFileAtPath :: Reading Response");
                    // getResponseCode completes the request; any status other than 200 becomes an
                    // IOException and so eMessage NetworkError.
                    int errorCode = connection.getResponseCode();
                    String errorMsg = connection.getResponseMessage();
                    oG9Log.Log("UploadManager : vUploadFileAtPath ::  Response Error = " + errorCode
                            + ", Response Msg = " + errorMsg);
                    if (errorCode != HttpURLConnection.HTTP_OK) {
                        throw new IOException("IOException : ErrorCode = " + errorCode + ", ErrorMsg = " + errorMsg);
                    }
                } catch (FileNotFoundException e) {
                    // Only logged: the outcome is still taken from the errorCode header read
                    // below.
                    oG9Log.Log("UploadManager : vUploadFileAtPath :: Response Error FileNotFoundException " + e.toString());
                }

                // The server's own result travels in the errorCode header; a missing or empty
                // header gives NullResponce, and a non-numeric one throws NumberFormatException,
                // which ends as NetworkError.
                String sErrorCode = connection.getHeaderField("errorCode");
                String sErrorMessage = connection.getHeaderField("GSErrorMessage");
                oG9Log.Log("UploadManager : vUploadFileAtPath = sErrorCode = " + sErrorCode + ", sErrorMessage = "
                        + sErrorMessage);
                oG9Log.Log("UploadManager : vUploadFileAtPath = ACCOUNT_USED_SPACE = "
                        + connection.getHeaderField("UserUsedSpace"));
                if (!GSUtilities.isNullOrEmpty(sErrorCode)){

                    switch (Integer.parseInt(sErrorCode)) {
                        case 0:
                            eMessage = Enumeration.ErrorMessage.Success;
                            sUploadID = connection.getHeaderField("UploadID");
                            bIsLast = Boolean.parseBoolean(connection.getHeaderField("isLast"));
                            /*
                                Get the new size of each category
                            */
                            if(isLast) {

                                try
                                {
                                    // On the final chunk the FilesInfo header holds a JSON object
                                    // of per-category sizes, each copied as a string into the map
                                    // saved by DataStorage. A missing key or bad JSON throws and
                                    // is ignored, so nothing is saved and the chunk still counts
                                    // as success.
                                    String jsonAccountInfo = connection.getHeaderField("FilesInfo");
                                    JSONObject jo = new JSONObject(jsonAccountInfo);
                                    HashMap<String,String> CategoriesSizes =   new HashMap<String,String>();
                                    CategoriesSizes.put("VideosSize",String.valueOf( jo.getLong("VideosSize")));
                                    CategoriesSizes.put("PhotosSize",String.valueOf( jo.getLong("PhotosSize")));
                                    CategoriesSizes.put("FilesSize",String.valueOf( jo.getLong("FilesSize")));
                                    CategoriesSizes.put("MusicSize",String.valueOf( jo.getLong("MusicSize")));
                                    CategoriesSizes.put("AppsSize",String.valueOf( jo.getLong("AppsSize")));
                                    CategoriesSizes.put("CallLogSize",String.valueOf( jo.getLong("CallLogSize")));
                                    CategoriesSizes.put("ContactsSize",String.valueOf( jo.getLong("ContactsSize")));
                                    CategoriesSizes.put("MessagesSize",String.valueOf( jo.getLong("MessagesSize")));
                                    CategoriesSizes.put("BookmarksSize",String.valueOf( jo.getLong("BookmarksSize")));
                                    CategoriesSizes.put("SettingsSize",String.valueOf( jo.getLong("SettingsSize")));
                                    CategoriesSizes.put("CalendarSize",String.valueOf( jo.getLong("CalendarSize")));
                                    CategoriesSizes.put("SmartAppsSize",String.valueOf( jo.getLong("SmartAppsSize")));
                                    oDataStorage.vWriteCategoriesSizesHash(CategoriesSizes);
                                }
                                catch (Exception ex)
                                {

                                }

                            }
                                    /*
                                        Update ActualUsedSpace value for next chunk
                                     */
                            long lUserUsedSpaceOld = Long.parseLong(oSharedPreferences.getPreferences("DeviceUsedSpace", "0"));
                            // Before the last chunk the stored DeviceUsedSpace grows locally by
                            // this chunk's size, e.g. a stored 1,000 plus a 5,242,880-byte chunk
                            // gives 5,243,880; after the last chunk the server's figures replace
                            // the local value.
                            if (!Boolean.parseBoolean(hmUploadSettings.get("isLast"))) {
                                lUserUsedSpaceOld += ActualChunkSize;
                                oSharedPreferences.setPreferences("DeviceUsedSpace", String.valueOf(lUserUsedSpaceOld));
                            } else {
                                // update real USER used Space and real Device Used Space
                                oSharedPreferences.setPreferences("UserUsedSpace", connection.getHeaderField("UserUsedSpace"));
                                oSharedPreferences.setPreferences("DeviceUsedSpace", connection.getHeaderField("DeviceUsedSpace"));

                            }
                            // Stored on every successful chunk, with whatever DeviceFilesCount
                            // header the server sent.
                            oSharedPreferences.setPreferences("UploadedFile", connection.getHeaderField("DeviceFilesCount"));
                            break;
                        case 1000:
                            eMessage = Enumeration.ErrorMessage.IoError;
                            break;
                        case 1001:
                            eMessage = Enumeration.ErrorMessage.MisMatchOffset;
                            // correctOffset must be present, or toString throws
                            // NullPointerException and the outcome becomes NetworkError; the next
                            // line likewise requires the OffsetError header to exist.
                            nCorrectOffset = Long.parseLong(connection.getHeaderField("correctOffset").toString());
                            connection.getHeaderField("OffsetError").toString();

                            break;
                        case 1002:
                            eMessage = Enumeration.ErrorMessage.AccountProblem;
                            break;
                        case 1003:
                            eMessage = Enumeration.ErrorMessage.ServiceError;
                            break;
                        case 1004:
                            eMessage = Enumeration.ErrorMessage.QuotaExceeded;
                            break;
                        case 1005:
                            eMessage = Enumeration.ErrorMessage.ConnectionError;
                            break;
                        case 1006:
                            eMessage = Enumeration.ErrorMessage.InternalException;
                            break;
                        case 1007:
                        case 1014:
                        case 1015:
                            eMessage = Enumeration.ErrorMessage.AuthenticationError;
                            break;
                        case 1008:
                            eMessage = Enumeration.ErrorMessage.InvalidXml;
                            break;
                        case 1009:
                            eMessage = Enumeration.ErrorMessage.DBError;
                            break;
                        case 1010:
                            eMessage = Enumeration.ErrorMessage.LogError;
                            break;
                        case 1011:
                            eMessage = Enumeration.ErrorMessage.InvalidDataType;
                            break;
                        case 1012:
                            eMessage = Enumeration.ErrorMessage.DangerousRquest;
                            break;
                        case 1013:
                            eMessage = Enumeration.ErrorMessage.AmazonException;
                            break;
                        case 1016:
                            eMessage = Enumeration.ErrorMessage.AccountQuotaExceeded;
                            break;
                        case 1017:
                            eMessage = Enumeration.ErrorMessage.AccountDeleted;
                            break;
                        case 1018:
                            eMessage = Enumeration.ErrorMessage.MisMatchChunkSize;
                            break;
                        case 1019:
                            eMessage = Enumeration.ErrorMessage.InvalidTimeStamp;
                            break;
                        case 1020:
                            eMessage = Enumeration.ErrorMessage.AccountExpired;
                            break;
                        case 1021:
                            eMessage = Enumeration.ErrorMessage.RequiredMemberNotSent;
                            // Code 1021 is refined by its message text: a missing email, password
                            // or device ID counts as an authentication failure. sErrorMessage must
                            // be present here, or contains throws and the outcome becomes
                            // NetworkError.
                            if (sErrorMessage.contains("Please Send the Email") || sErrorMessage.contains("Please Send the Password") || sErrorMessage.contains("Please Send the deviceID")) {
                                eMessage = Enumeration.ErrorMessage.AuthenticationError;
                            }

                            break;
                        case 1022:
                            eMessage = Enumeration.ErrorMessage.MissingChunk;

                            // MissingChunk also carries correctOffset, read the same way as for
                            // 1001.
                            nCorrectOffset = Long.parseLong(connection.getHeaderField("correctOffset").toString());
                            break;
                        case 1023:
                            eMessage = Enumeration.ErrorMessage.NotLatestDevice;
                            break;
                        case 1035:
                            eMessage = Enumeration.ErrorMessage.ForceUpdate;

                            //show update Notification
                            G9NotificationManager oG9NotificationManager = new G9NotificationManager(mContext);
                            // ForceUpdate additionally posts a user notification with localized
                            // title and text.
                            oG9NotificationManager.vShowNotification(Enumeration.NotificationType.ForceUpdate, mContext.getString(R.string.Notification_ForceUpdate_msg), mContext.getString(R.string.Notification_ForceUpdate_Title));

                            break;
                        default:
                            // Unknown codes leave NotSet, the same value the call started with.
                            eMessage = Enumeration.ErrorMessage.NotSet;
                            break;
                    }
                }
                else{
                    eMessage = Enumeration.ErrorMessage.NullResponce;                }
            }
        } catch (FileNotFoundException e) {
            // Reached for a missing file, a negative chunk size, or any read error, since isReaded
            // rethrows read failures as FileNotFoundException.
            log.info("UploadManager : FileNotFoundException vUploadFileAtPath : " + oUtility.getErrorMessage(getClass(), e));
            eMessage = Enumeration.ErrorMessage.FileNotFound;
        } catch (IOException e) {
            if (e instanceof SocketException) {
                // A socket-level failure turns keep-alive off for the whole process before the
                // error is reported as NetworkError.
                disableConnectionPool();
            }
            log.info("UploadManager : IOException vUploadFileAtPath : " + oUtility.getErrorMessage(getClass(), e));
            eMessage = Enumeration.ErrorMessage.NetworkError;
            GSUtilities.readAndCloseStream(connection);

        } catch (Exception e) {
            // Any other exception, such as NumberFormatException from a header or a root shell
            // failure, is reported as NetworkError.
            log.info("UploadManager : Exception vUploadFileAtPath : " + oUtility.getErrorMessage(getClass(), e));
            eMessage = Enumeration.ErrorMessage.NetworkError;
        } finally {
            // Cleanup runs on every path: streams closed, connection disconnected and cleared,
            // buffer dropped, and any read permission granted earlier revoked. A failure here is
            // only logged and leaves eMessage unchanged.
            try {
                GSUtilities.closeRes(oInputStream);
                GSUtilities.closeRes(oOutputStream);
                if (connection != null) {
                    connection.disconnect();
                    connection = null;
                }
                buffer = null;
                if (bModeChanged) {
                    CommandCapture c2 = new CommandCapture(0, "chmod o-r '" + path.replace("'", "'\\''") + "'");
                    RootTools.getShell(true).add(c2).waitForFinish();
                }
            } catch (Exception e) {
                oG9Log.Log("UploadManager : vUploadFileAtPath : finally Exception = " + oUtility.getErrorMessage(getClass(), e));
            }
        }

    }

    /**
     * Reads the next block into buffer and stores the count in bytesRead, returning false only at
     * end of stream. Read failures are rethrown as FileNotFoundException, so they end as eMessage
     * FileNotFound rather than NetworkError.
     */
    private boolean isReaded() throws FileNotFoundException {

        try {
            bytesRead = oInputStream.read(buffer);
        } catch (IOException e) {
            oG9Log.Log("UploadManager : isReaded : Exception = " + oUtility.getErrorMessage(getClass(), e));
            throw new FileNotFoundException(e.toString());
        }

        if (bytesRead < 0)
            return false;

        return true;
    }

    /**
     * Whole-number percentage of a chunk: the long division truncates before Math.round, e.g. 333
     * of 1,000 gives 33300 / 1000 = 33, and a zero chunk size throws ArithmeticException.
     */
    private float getFilePercentage( long sizeofActualShunk, long currentReadedBytes) {
        return Math.round((100*currentReadedBytes) / sizeofActualShunk);
    }

    /**
     * Only raises the flag; the chunk loop checks it after each read, so the upload stops before
     * the next write, and the bulk loops do not check it.
     */
    public void vCancelUploadFile() {
        bCancelFileUploading=true;
    }

    /**
     * Opens an Action 2 request whose credentials are built here rather than taken from
     * hmUploadSettings. Writing the body and reading the reply happen in uploadBulkFiles through
     * the static connection set here. oldSizes needs an entry for every position in listofFiles,
     * and currentAppUploadedSize accumulates bytes sent across calls.
     */
    public void uploadBulkOfFiles(ArrayList<G9File> listofFiles, String[] oldSizes, AtomicLong currentAppUploadedSize ) {
        try
        {
            // Fill the headers
            String sTimeStamp =String.valueOf(GSUtilities.sGetCurrentTimeStamp());
            String sGuid = oUtility.requestGuid();
            String sUserPassword = oSharedPreferences.getPreferences("password", "");
            String sDeviceID = DeviceInfoUtil.getMainDeviceId(mContext);
            // The Password header is derived from this call's GUID, stored password and timestamp,
            // and the same GUID and timestamp are sent alongside it.
            String EncPassword = GSUtilities.sGetUserPassword(sGuid,sUserPassword,sTimeStamp);
            String BuildNumber = "6.3.3.800";
            URL oUrl = new URL(sUploadServerUri);
            // open connection

            // Allow Inputs & Outputs
            connection = (HttpURLConnection) oUrl.openConnection();
            connection.setDoOutput(true);

            // Enable POST method
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "multipart/form-data");
            connection.setRequestProperty("Action", "2");
            connection.setRequestProperty("Guid", sGuid);
            connection.setRequestProperty("Password", EncPassword);
            connection.setRequestProperty("TimeStamp", sTimeStamp);
            connection.setRequestProperty("DeviceID", sDeviceID);
            connection.setRequestProperty("buildNumber", BuildNumber);
            connection.setConnectTimeout(30 * 60000);//30 min
            if (isKeepAlive()) {
                connection.setRequestProperty("Connection", "Keep-Alive");
            }

            // Files parameter
            uploadBulkFiles(listofFiles,oldSizes,currentAppUploadedSize);


        } catch (Exception e) {
            // Failures while setting up the request land here; errors while sending are handled
            // inside uploadBulkFiles.
            oG9Log.Log("UploadManager : uploadBulkOfFiles :: Exception = " + oUtility.getErrorMessage(getClass(), e));
            eMessage = Enumeration.ErrorMessage.NetworkError;
        }
    }

    /**
     * Opens every file first while building one XML manifest; a file that cannot be opened is left
     * out of the request and recorded in filesErrorCodeMap with DefultErrorNotFound. The body is
     * the manifest followed by each opened file's bytes in manifest order, with the XML_LENGTH
     * header giving the manifest's byte length.
     */
    private void uploadBulkFiles(ArrayList<G9File> listofFiles,String[] oldSizes,AtomicLong currentAppUploadedSize ) {

        filesErrorCodeMap =  new HashMap<String,String>();
        InputStream oInputStram;
        // oStreamlist and listOfAddedFilesToXml grow together, so index i in each matches the i-th
        // File entry of the manifest.
        ArrayList<InputStream> oStreamlist = new ArrayList<InputStream>();
        G9File oG9file = null;
        ArrayList<G9File> listOfAddedFilesToXml = new ArrayList<G9File>();

        // Create XML file
        oG9Log.Log("UploadManager : uploadBulkFiles :: Start creating XML ");
        oG9Log.Log("UploadManager : uploadBulkFiles :: Files to upload Size =  " + listofFiles.size());
        xmlSetOfFile = new StringBuilder("<Files>");

        // Get Files streams and size
        for (int i = 0; i < listofFiles.size(); i++) {
            try {
                oG9file = listofFiles.get(i);
                boolean bModeChanged = false;

                // As in the chunk path, an unreadable file gets read permission through the root
                // shell only long enough to open it; an already open stream keeps reading after
                // the permission is revoked.
                if(!oG9file.canRead())
                {
                    // single-quote the path so the root shell does not interpret it
                    bModeChanged = true;
                    CommandCapture c1 = new CommandCapture(0, "chmod o+r '" + oG9file.getAbsolutePath().replace("'", "'\\''") + "'");
                    RootTools.getShell(true).add(c1).waitForFinish();

                }

                try {
                    oInputStram = new FileInputStream(oG9file);
                } finally {
                    if (bModeChanged) {
                        CommandCapture c2 = new CommandCapture(0, "chmod o-r '" + oG9file.getAbsolutePath().replace("'", "'\\''") + "'");
                        RootTools.getShell(true).add(c2).waitForFinish();
                    }
                }
                oStreamlist.add(oInputStram);

                // oldSizes is indexed by position in listofFiles, not by the count of files added,
                // so skipped files do not shift the mapping.
                addToXml(oG9file,oldSizes[i]);
                listOfAddedFilesToXml.add(oG9file);
            } catch (FileNotFoundException e) {
                oG9Log.Log("UploadManager : uploadBulkFiles : FileNotFoundException in opening Stream from : " + oG9file.getAbsolutePath());
                filesErrorCodeMap.put(oG9file.getFileNameBase64(), DefultErrorNotFound);
            } catch (Exception e) {
                // Other failures, such as a root shell error, skip the file without any entry in
                // filesErrorCodeMap.
                oG9Log.Log("UploadManager : uploadBulkFiles : Exception = " + oUtility.getErrorMessage(getClass(), e));
            }
        }
        xmlSetOfFile.append("</Files>");

        oG9Log.Log("UploadManager : uploadBulkFiles :: Finish creating XML ");
        oG9Log.Log("UploadManager : uploadBulkFiles :: XML" + xmlSetOfFile);

        // With nothing opened no request is sent and the call reports Success; any not-found codes
        // are already in filesErrorCodeMap.
        if (listOfAddedFilesToXml.size() == 0)
            eMessage = Enumeration.ErrorMessage.Success;
        else {
            oG9Log.Log("UploadManager : uploadBulkFiles start Uploading");
            // Counted in bytes of the platform's default charset, the same encoding written below;
            // the two wrapper elements alone come to 15 bytes.
            int XmlSize = xmlSetOfFile.toString().getBytes().length;
            // Must be set before getOutputStream below, because request headers cannot change once
            // the connection is open.
            connection.setRequestProperty("XML_LENGTH", String.valueOf(XmlSize));
            // Sized to the whole manifest, so the write loop normally finishes in one pass.
            byte[] buffer = new byte[XmlSize];
            try {
                oXmlInputStream = new ByteArrayInputStream(xmlSetOfFile.toString().getBytes());
                oOutputStream = new DataOutputStream(connection.getOutputStream());

                // Write XML
                while (true) {
                    int nRead = oXmlInputStream.read(buffer);
                    if (nRead == -1) {
                        break;
                    }
                    oOutputStream.write(buffer, 0, nRead);
                    oOutputStream.flush();
                }
                GSUtilities.closeRes(oXmlInputStream);
                oXmlInputStream = null;
                // Write Stream
                for (int i = 0; i < oStreamlist.size(); i++) {
                    oG9file = listOfAddedFilesToXml.get(i);

                    oXmlInputStream = oStreamlist.get(i);

                    // A zero-length file gets a zero-length buffer, whose read returns 0, ending
                    // its loop at once with nothing written.
                    buffer = new byte[Math.min((int) oG9file.length(), DEFAULT_BUFFER_SIZE )];
                    while (true) {
                        int nRead = oXmlInputStream.read(buffer);
                        if (nRead <= 0) {
                            break;
                        }
                        oOutputStream.write(buffer, 0, nRead);
                        oOutputStream.flush();
                        // The counter is shared with the caller and keeps growing across files and
                        // calls; each update is tagged with the folder type whose ordinal equals
                        // getFileType.
                        currentAppUploadedSize.set(currentAppUploadedSize.get()+nRead);
                        mListener.OnUploadingCurrentFileSizeChanged(Enumeration.FolderType.values()[oG9file.getFileType()],
                                currentAppUploadedSize.get());

                    }
                    GSUtilities.closeRes(oXmlInputStream);
                }
                try {
                    oG9Log.Log("UploadManager : uploadBulkFiles :: Reading Response");
                    // A non-200 status throws IOException, giving NetworkError; a
                    // FileNotFoundException is only logged and the errorCode header still decides.
                    int errorCode = connection.getResponseCode();
                    String errorMsg = connection.getResponseMessage();
                    oG9Log.Log("UploadManager : uploadBulkFiles ::  Response Error = " + errorCode
                            + ", Response Msg = " + errorMsg);
                    if (errorCode != HttpURLConnection.HTTP_OK) {
                        throw new IOException("IOException : ErrorCode = " + errorCode + ", ErrorMsg = " + errorMsg);
                    }
                } catch (FileNotFoundException e) {
                    log.info("UploadManager : uploadBulkFiles :: Response Error FileNotFoundException " + e.toString());
                }
                oG9Log.Log("UploadManager : uploadBulkFiles finish Uploading");

                // Get Server Response
                String sErrorCode = connection.getHeaderField("errorCode");
                String sErrorMessage = connection.getHeaderField("GSErrorMessage");
                oG9Log.Log("UploadManager : uploadBulkFiles : sErrorCode = "
                        + sErrorCode + ", sErrorMsg = " + sErrorMessage);
                // Same code mapping as the chunk path except 1035, which falls to NotSet here; a
                // missing errorCode leaves eMessage as it was.
                if (!GSUtilities.isNullOrEmpty(sErrorCode)){
                    switch (Integer.parseInt(sErrorCode)) {
                        case 0:
                            eMessage = Enumeration.ErrorMessage.Success;
                            oSharedPreferences.setPreferences("UserUsedSpace",
                                    connection.getHeaderField("UserUsedSpace"));
                            oSharedPreferences.setPreferences("DeviceUsedSpace",
                                    connection.getHeaderField("DeviceUsedSpace"));
                            oSharedPreferences.setPreferences("UploadedFile",
                                    connection.getHeaderField("DeviceFilesCount"));
                            // On success the response body is an XML list of per-file results,
                            // parsed into filesErrorCodeMap.
                            InputStream response = connection.getInputStream();
                            String XMLResponse = oUtility.getResponse(response);
                            // now need to parse Response XML Stream
                            ParseFilesUploadResult(XMLResponse, listOfAddedFilesToXml);
                            break;
                        case 1000:
                            eMessage = Enumeration.ErrorMessage.IoError;
                            break;
                        case 1001:
                            eMessage = Enumeration.ErrorMessage.MisMatchOffset;
                            nCorrectOffset = Long.parseLong(connection.getHeaderField("correctOffset").toString());
                            connection.getHeaderField("OffsetError").toString();

                            break;
                        case 1002:
                            eMessage = Enumeration.ErrorMessage.AccountProblem;
                            break;
                        case 1003:
                            eMessage = Enumeration.ErrorMessage.ServiceError;
                            break;
                        case 1004:
                            eMessage = Enumeration.ErrorMessage.QuotaExceeded;
                            break;
                        case 1005:
                            eMessage = Enumeration.ErrorMessage.ConnectionError;
                            break;
                        case 1006:
                            eMessage = Enumeration.ErrorMessage.InternalException;
                            break;
                        case 1007:
                        case 1014:
                        case 1015:
                            eMessage = Enumeration.ErrorMessage.AuthenticationError;
                            break;
                        case 1008:
                            eMessage = Enumeration.ErrorMessage.InvalidXml;
                            break;
                        case 1009:
                            eMessage = Enumeration.ErrorMessage.DBError;
                            break;
                        case 1010:
                            eMessage = Enumeration.ErrorMessage.LogError;
                            break;
                        case 1011:
                            eMessage = Enumeration.ErrorMessage.InvalidDataType;
                            break;
                        case 1012:
                            eMessage = Enumeration.ErrorMessage.DangerousRquest;
                            break;
                        case 1013:
                            eMessage = Enumeration.ErrorMessage.AmazonException;
                            break;
                        case 1016:
                            eMessage = Enumeration.ErrorMessage.AccountQuotaExceeded;
                            break;
                        case 1017:
                            eMessage = Enumeration.ErrorMessage.AccountDeleted;
                            break;
                        case 1018:
                            eMessage = Enumeration.ErrorMessage.MisMatchChunkSize;
                            break;
                        case 1019:
                            eMessage = Enumeration.ErrorMessage.InvalidTimeStamp;
                            break;
                        case 1020:
                            eMessage = Enumeration.ErrorMessage.AccountExpired;
                            break;
                        case 1021:
                            eMessage = Enumeration.ErrorMessage.RequiredMemberNotSent;
                            if (sErrorMessage.contains("Please Send the Email") || sErrorMessage.contains("Please Send the Password") || sErrorMessage.contains("Please Send the deviceID")) {
                                eMessage = Enumeration.ErrorMessage.AuthenticationError;
                            }

                            break;
                        case 1022:
                            eMessage = Enumeration.ErrorMessage.MissingChunk;
                            nCorrectOffset = Long.parseLong(connection.getHeaderField("correctOffset").toString());
                            break;
                        case 1023:
                            eMessage = Enumeration.ErrorMessage.NotLatestDevice;
                            break;
                        default:
                            eMessage = Enumeration.ErrorMessage.NotSet;
                            break;
                    }
                }
            } catch (FileNotFoundException e) {
                log.info("UploadManager : uploadBulkFiles : FileNotFoundException = " + oUtility.getErrorMessage(getClass(), e));
                eMessage = Enumeration.ErrorMessage.FileNotFound;
            } catch (IOException e) {
                if (e instanceof SocketException) {
                    // As in the chunk path, a socket failure disables keep-alive for later
                    // connections.
                    disableConnectionPool();
                }
                GSUtilities.readAndCloseStream(connection);
                log.info("UploadManager : uploadBulkFiles : IOException = " + oUtility.getErrorMessage(getClass(), e));
                eMessage = Enumeration.ErrorMessage.NetworkError;
            } catch (Exception e) {
                log.info("UploadManager : uploadBulkFiles : Exception = " + oUtility.getErrorMessage(getClass(), e));
                eMessage = Enumeration.ErrorMessage.NetworkError;
            } finally {
                try {
                    // Closes the last stream in use and every opened file stream, including any
                    // never reached because an earlier write failed.
                    GSUtilities.closeRes(oXmlInputStream);
                    for (InputStream oStream : oStreamlist) {
                        GSUtilities.closeRes(oStream);
                    }
                    GSUtilities.closeRes(oOutputStream);
                    if (connection != null) {
                        connection.disconnect();
                        connection = null;
                    }
                } catch (Exception e) {
                    oG9Log.Log("UploadManager : uploadBulkFiles : finally Exception = "
                            + oUtility.getErrorMessage(getClass(), e));
                }

            }
        }
    }

    /**
     * Assigns result codes by position: the n-th File element's text goes to the n-th file in
     * Files_inXML, so the reply must list files in manifest order. EventType starts at 0, the
     * value of XmlPullParser.START_DOCUMENT. A parse error, or more File elements than files,
     * stops parsing but keeps the codes stored so far.
     */
    private void ParseFilesUploadResult(String Xml_file, ArrayList<G9File> Files_inXML) {
        int EventType;
        int FileNum = -1;
        String resultCode;
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(new StringReader(Xml_file));
            EventType = 0;
            while (EventType != XmlPullParser.END_DOCUMENT) {
                if (EventType == XmlPullParser.START_TAG) {
                    if (parser.getName().equals("File")) {
                        // nextText normally leaves the parser on the element's end tag; nextTag
                        // covers the case where it does not.
                        resultCode = parser.nextText();
                        if (parser.getEventType() != XmlPullParser.END_TAG) {
                            parser.nextTag();
                        }
                        filesErrorCodeMap.put(Files_inXML.get(++FileNum).getFileNameBase64(),
                                resultCode);
                    }
                }
                EventType = parser.next();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Appends one File entry with the base64 name, length, last-modified value, fixed
     * CaseSensitive and IsAppFile flags, and the caller's old size, all inserted without escaping.
     */
    private void addToXml(G9File oFile,String oldSize) {
        // Get File Name
        // Get File Size
        // Get File ModificationDate
        // CaseSensetive = True
        xmlSetOfFile.append("<File>")
                .append("<FileName>" + oFile.getFileNameBase64() + "</FileName>")
                .append("<FileSize>" + oFile.length() + "</FileSize>")
                .append("<FileModification>" + oFile.lastModified() + "</FileModification>")
                .append("<CaseSensitive>True</CaseSensitive>")
                .append("<IsAppFile>True</IsAppFile>")
                .append("<OldSize>"+oldSize+"</OldSize>")
                .append("</File>\n");


    }
}
