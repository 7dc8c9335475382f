/*
 * Moves SMS and call-log rows between the device's content providers and a chunked JSON form. On
 * export, cursorToMessages walks a cursor from getSmsItemsToSync or getCallLogItemsToSync and
 * builds a column map for each row. It adds a contact display name, converts the map into a
 * UserMessage and, when a positive count is requested, hands a JSON fragment to an
 * ObjectSerializer at each chunk edge. prepareJsonString trims these fragments so that joined
 * together they form one JSON array. On import, the vImport methods turn each UserMessage back
 * into ContentValues, skip rows the provider already holds and insert the rest, while a stop flag
 * set by stopEverything halts both directions.
 */
package com.obrono.intelli.utility;

import com.obrono.Utility.G9Log;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CallLog;
import android.provider.ContactsContract;

import com.obrono.intelli.entities.ExportedTypesListener;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.services.BackupService;
import com.obrono.intelli.services.RestoreService;
import com.obrono.intelli.zoolz_inteli_apis.UserMessage;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Pattern;

/**
 * Instances carry mutable state across calls: the chunk buffers, the display-name and thread-id
 * caches, and the stop flag.
 */
public class CursorToMessage {

    /**
     * Base URI of the SMS provider, used for the export query, for inserts on import and for the
     * duplicate check in smsExists.
     */
    public static final Uri SMS_PROVIDER = Uri.parse("content://sms");

    /**
     * Call-log provider URI, used in the same three ways for call records.
     */
    public static final Uri CALLLOG_PROVIDER = CallLog.Calls.CONTENT_URI;

    /**
     * {@link UserMessage} cached data list.
     */
    public ArrayList<UserMessage> lUserMessage = new ArrayList<UserMessage>();
    /**
     * Buffer for the call-log rows of the current chunk. Like lUserMessage, it is replaced with a
     * new list when an export starts with a positive count, and it is cleared after each chunk is
     * serialized.
     */
    public ArrayList<UserMessage> lUserCallLog = new ArrayList<UserMessage>();

    /**
     * Caches the display name for every unique phone nubmer read from the
     * cursor.
     */
	private HashMap<String, String> DisplayNamesMap = new HashMap<String, String>();
    /**
     * Its content resolver serves every provider query, insert and delete in this class, and its
     * preferences hold the reference value and the sync dates.
     */
    private final Context mContext;
    /**
     * Logger obtained for this class in the constructor; export, import and lookup steps write
     * progress and caught exceptions to it.
     */
    private G9Log mG9Log;

    public int firstIndex = 0, totalFiles = 0;

    //Stop Cursor to Message if ShouldStop is TRUE;
    boolean ShouldStop = false;

    /**
     * Loads the stored reference value and, when none is stored yet, generates one and saves it,
     * so later instances on the same context reuse the same value. Also clears the stop flag.
     */
    public CursorToMessage(Context mContext) {
        super();
        this.mContext = mContext;
        mReferenceValue = PrefStore.getReferenceUid(mContext);
        if (mReferenceValue == null)
            PrefStore.setReferenceUid(mContext, (mReferenceValue = generateReferenceValue()));

        mG9Log = G9Log.getInstance(mContext, this.getClass());

        ShouldStop = false;
    }

    /**
     * Sets the flag checked by the export loop and by every import loop. Only the constructor
     * clears it, so a stopped instance stays stopped.
     */
    public void stopEverything() {
        ShouldStop = true;
    }

    /**
     * Reads the cursor rows into {@link UserMessage} objects and serializes
     * them as JSON in chunks of 100 through the given serializer.
     *
     * @param cursor
     *            a datatype-backed cursor that contains message data.
     * @param maxContentsToRead
     *            Total number of items to export.
     * @param dataType
     *            The datatype of the cursor: SMS/CallLog etc.
     * @param serailizer
     *            {@link ObjectSerializer} object.
     * @return a {@link ConversionResult} for the given datatype.
     */
    public ConversionResult cursorToMessages(Cursor cursor,
                                             int maxContentsToRead, DataType dataType,
                                             ObjectSerializer serailizer, ExportedTypesListener listener) {
        // Counter for SMS draft labels. Each empty column whose name contains address gets the
        // label Draft n, and the counter then advances, so the first such row reads Draft 1 and
        // the next reads Draft 2.
        int draft = 1;
        ArrayList<Integer> lChunkLenth = null;

        // Chunking only happens for a positive count; otherwise lChunkLenth stays null and no
        // fragment is ever serialized. The chunk edges come from the cursor's full row count, so
        // 250 rows give edges [99, 199, 249].
        if (maxContentsToRead > 0) {
            lChunkLenth = genereteChunkList(cursor.getCount(), 100);
            lUserMessage = new ArrayList<UserMessage>();
            lUserCallLog = new ArrayList<UserMessage>();
        }

        final String[] columns = cursor.getColumnNames();
        final ConversionResult result = new ConversionResult(dataType);

        // An empty cursor returns the empty result without touching the serializer or the
        // listener.
        if (!cursor.moveToFirst())
            return result;
        int index = 0;
        // Runs until the stop flag is set, the backup service stops, or the cursor has no next
        // row. The service check is repeated for each column and again after each row.
        while (!ShouldStop && BackupService.isServiceRunning()) {
            if (dataType == DataType.SMS)
                mG9Log.Log("vExportSMS::cursorToMessages:: Populating SMS data");
            else
                mG9Log.Log("exportCallLog::cursorToMessages:: Populating CallLog data");
            Map<String, String> map = new HashMap<String, String>(columns.length);
            // Reads every column as a string. A column whose read throws is logged and left out of
            // the map, so later lookups see null for it.
            for (int i = 0; i < columns.length && !ShouldStop && BackupService.isServiceRunning(); i++) {
                try {
                    // A column whose name contains address and whose value is empty or null gets a
                    // draft label instead of its value. For example, the third such row in a run
                    // reads Draft 3.
                    if (columns[i].contains("address") && AppUtil.isNullOrEmpty(cursor.getString(i))) {
                        map.put(columns[i], "Draft " + draft++);
                    } else {
                        map.put(columns[i], cursor.getString(i));
                    }
                } catch (Exception e) {
                    mG9Log.Log(
                            "cursorToMessages : Export " + dataType.name() + " : Col= " + columns[i]
                                    + " : Exception : " + AppUtil.getErrorMessage(getClass(), e));
                }
            }

            String displayName = null;
            // SMS rows take their name from the address and call-log rows from the number;
            // sGetDisplayName falls back to the number itself. An SMS map with no address value is
            // labelled Draft plus the current counter, without advancing the counter.
            if (dataType == DataType.SMS) {
                String address = map.get("address");
                displayName = address != null ? sGetDisplayName(address)
                        : "Draft " + String.valueOf(draft);
            } else {
                String number = map.get("number");
                displayName = number != null ? sGetDisplayName(number) : null;
            }
            // The computed name replaces any displayname column the cursor may have supplied.
            map.put("displayname", displayName);

            // Call-log progress is reported before conversion, but SMS progress only after a
            // successful conversion. Both report index + 1 out of maxContentsToRead.
            switch (dataType) {
                case CALLLOG:
                    if (listener != null) {
                        listener.onExportProgress(Enumeration.FileType.CallLog, index + 1, maxContentsToRead);
                    }
                    UserMessage lCallLog = messageFromMapCallLog(map);
                    lUserCallLog.add(lCallLog);
                    mG9Log.Log("exportCallLog::cursorToMessages:: CallLog No.(" + String.valueOf(lUserCallLog.size()) + ") has been exported");
                    break;
                case SMS:
                    try {
                        // messageFromMapSms throws when the body is missing. The row is then
                        // logged and left out of the chunk buffer, but the index still advances.
                        UserMessage lmsg = messageFromMapSms(map);
                        lUserMessage.add(lmsg);
                        mG9Log.Log("vExportSMS::cursorToMessages:: Message No.(" + String.valueOf(lUserMessage.size()) + ") has been exported");
                        if (listener != null) {
                            listener.onExportProgress(Enumeration.FileType.Messages, index + 1, maxContentsToRead);
                        }
                    } catch (Exception e) {
                        mG9Log.Log("vExportSMS::cursorToMessages:: Message No.(" + String.valueOf(lUserMessage.size()) + ") exception :: " + AppUtil.getErrorMessage(getClass(),e));
                    }
                    break;
                default:
                    break;
            }

            // For each chunk, serialize a JSON array of the chunk
            if (lChunkLenth != null && lChunkLenth.contains(index))
                switch ((dataType)) {

                    case SMS:
                        mG9Log.Log("vExportSMS:: Serializing SMS object");


                        // The TypeToken hands Gson the element type of the generic list.
                        Type listOfTestObject = new TypeToken<ArrayList<UserMessage>>() {
                        }.getType();
                        String jsonString = (new Gson()).toJson(lUserMessage, listOfTestObject);
                        jsonString = prepareJsonString(jsonString, index, lChunkLenth.get(0), lChunkLenth.size(),
                                maxContentsToRead);
                        serailizer.serialize(jsonString,
                                DataType.SMS, true);
                        lUserMessage.clear();
                        break;
                    case CALLLOG:

                        mG9Log.Log("exportCallLog:: Serializing CalLog object");


                        listOfTestObject = new TypeToken<ArrayList<UserMessage>>() {
                        }.getType();
                        jsonString = (new Gson()).toJson(lUserCallLog, listOfTestObject);
                        jsonString = prepareJsonString(jsonString, index, lChunkLenth.get(0), lChunkLenth.size(),
                                maxContentsToRead);
                        serailizer.serialize(jsonString,
                                DataType.CALLLOG, true);
                        lUserCallLog.clear();
                        break;

                    default:
                        break;
                }
            index++;
            // index already counts the current row when these exit conditions are checked.
            // moveToNext both advances to the next row and ends the loop after the last one.
            if (result.messageList.size() >= maxContentsToRead || !cursor.moveToNext() || !BackupService.isServiceRunning()) {
                break;
            }
        }

        return result;
    }

    /**
     * Turns one chunk's full JSON array into a fragment so that the fragments join into one array.
     * With several chunks, the first (index equal to the first edge) loses its closing bracket and
     * gains a comma, so [a,b] becomes [a,b, . Middle chunks lose both brackets and gain a comma.
     * The chunk at or past maxContentsToRead - 1 keeps only its closing bracket, so [c] becomes
     * c]. A single chunk is returned unchanged.
     */
    private String prepareJsonString(String jsonString, int index, int chunkEdge, int chunksNumber, int maxContentsToRead) {

        if (chunksNumber != 1) {
            if (index == chunkEdge)
                jsonString = jsonString.substring(0, jsonString.length() - 1) + ",";
            else if (index < maxContentsToRead - 1)
                jsonString = jsonString.substring(1, jsonString.length() - 1) + ",";
            else
                jsonString = jsonString.substring(1);
        }
        return jsonString;
    }

    /**
     * Returns the zero-based row indexes at which each chunk ends. For 250 rows and a chunk size
     * of 100 there are three files: edges 99 and 199, because 100 and 200 are below 250, then 249
     * for the remainder. A count not above the chunk size gives one edge at mCount - 1, so 0 rows
     * give [-1].
     */
    public ArrayList<Integer> genereteChunkList(int mCount, int chunk) {

        ArrayList<Integer> lChunkLenth = new ArrayList<Integer>();


        if ((mCount > chunk)) {
            // Ceiling division: 200 rows give 2 files and 201 rows give 3.
            int jsonFileCount = (mCount % chunk == 0) ? (int) (mCount / chunk) : (int) (mCount / chunk) + 1;

            for (int i = 1; i <= jsonFileCount; i++) {
                // When the multiple reaches mCount exactly, the edge falls through to mCount - 1,
                // which is the same index; for example, 200 rows end at 199.
                if ((chunk * i) < mCount)
                    lChunkLenth.add(chunk * i - 1);
                else {
                    lChunkLenth.add(mCount - 1);
                }
            }
        } else {
            lChunkLenth.add(mCount - 1);
        }
        return lChunkLenth;
    }

    /**
     * Returns a String representation of the entered seconds.
     */
    public static String formattedDuration(int iSeconds) {
        // Splits the seconds into hours, minutes and seconds, each padded to two digits, so 3725
        // gives 01:02:05. Hours are not wrapped, so 360000 seconds gives 100:00:00.
        return String.format("%02d:%02d:%02d", iSeconds / 3600, iSeconds % 3600 / 60, iSeconds % 3600 % 60);
    }

    /**
     * Converts the current data of a Map Object to a {@link UserMessage} Object.
     *
     * @param map Input Map Object, source of data to be converted.
     * @return the newly created {@link UserMessage} Object.
     */
    private UserMessage messageFromMapSms(Map<String, String> map) {

        UserMessage message = new UserMessage();
        message.setID(map.get("_id"));
        // Each { in the body is replaced by a marker string, which messageToContentValues turns
        // back into { on import. A missing body throws a NullPointerException here, which
        // cursorToMessages catches for the row.
        message.setBODY(map.get("body").replaceAll(Pattern.quote("{"), "&brc123"));
        message.setDATE(map.get("date"));
        message.setTHREADID(map.get("thread_id"));
        // Control characters are stripped from the address; the call-log variant does the same for
        // the number.
        message.setADDRESS(sanitize(map.get("address")));
        message.setTYPE(map.get("type"));
        message.setREAD(map.get("read"));
        message.setSTATUS(map.get("status"));
        message.setSERVICE_CENTER(map.get("service_center"));
        message.setPERSON(map.get("person"));
        message.setPROTOCOL(map.get("protocol"));
        message.setDISPLAYNAME(map.get("displayname"));

        return message;
    }

    /**
     * Keeps only the id, number, type, date, duration and display name; the other UserMessage
     * fields stay unset for call records.
     */
    private UserMessage messageFromMapCallLog(Map<String, String> map) {
        UserMessage message = new UserMessage();
        message.setID(map.get("_id"));
        message.setADDRESS(sanitize(map.get("number")));
        message.setTYPE(map.get("type"));
        message.setDATE(map.get("date"));
        message.setDURATION(map.get("duration"));
        message.setDISPLAYNAME(map.get("displayname"));

        return message;
    }

    /**
     * Strip all control characters from a string.
     */
    private static String sanitize(String s) {
        String result = s;
        if (result != null) {
            // \p{Cntrl} matches the ASCII control characters U+0000 to U+001F and U+007F. A null
            // input passes through as null.
            result = result.replaceAll("\\p{Cntrl}", "");
        }
        return result;
    }

    /**
     * Generates a random 24 character reference value.
     *
     * @return the generated reference value.
     */
    private static String generateReferenceValue() {
        // Draws 24 values from 0 to 34 and writes each one in base 36, so every character is a
        // digit or a lowercase letter from a to y.
        StringBuilder idBuilder = new StringBuilder();


        Random randGen = new Random();
        for (int i = 0; i < 24; i++) {
            idBuilder.append(Integer.toString(randGen.nextInt(35), 36));
        }
        return idBuilder.toString();
    }

    /**
     * Reference value kept in the preferences.
     */
    private String mReferenceValue;

    /**
     * Queries the SMS provider ordered by date, limited to
     * <code>maxMessages</code> rows when it is positive.
     *
     * @param maxMessages maximum number of rows, or 0 for all.
     * @return the cursor, or <code>null</code> if the query failed.
     */
    public Cursor getSmsItemsToSync(int maxMessages) {
        try {
            // The limit is carried by the sort order: 50 gives date LIMIT 50, which relies on the
            // provider placing the sort order at the end of its SQL. A value of 0 or less gives
            // plain date order. All columns are returned.
            String sortOrder = "date" + ((maxMessages > 0) ? (" LIMIT " + maxMessages) : "");
            Cursor mSMSItems = mContext.getContentResolver().query(
                    SMS_PROVIDER,
                    null,
                    null,
                    null,
                    sortOrder);
            return mSMSItems;
        } catch (Exception e) {
            // A failure is logged and the method returns null, so callers must check for null
            // before reading the cursor.
            StackTraceElement[] elements = e.getStackTrace();
            mG9Log.Log("CursorToMEssage::vImportSMS:: Exception error:" + elements[0].toString());
            mG9Log.Log("CursorToMEssage::vImportSMS:: Exception error:" + e);
        }
        return null;
    }

    public Cursor getCallLogItemsToSync(int maxChats) {
        try {
            // Uses the same limit technique as getSmsItemsToSync, and selects only calls dated
            // after the stored max synced call-log date.
            String sortOrder = "date" + ((maxChats > 0) ? (" LIMIT " + maxChats) : "");
            Cursor mCallLogItems = mContext.getContentResolver().query(
                    CALLLOG_PROVIDER,
                    null,
                    String.format(
                            "%s > ?",
                            CallLog.Calls.DATE
                    ),
                    new String[]{String.valueOf(PrefStore.getMaxSyncedDateCallLog(mContext))},
                    sortOrder);
            return mCallLogItems;
        } catch (Exception e) {
            // When the filtered query throws, it is retried without the date filter or limit,
            // which returns the whole call log in date order.
            mG9Log.Log("CursorToMEssage::getCallLogItemsToSync::" +
                    "Could Not get the Call Log Count... tring to get the count Again ");
            try {
                String sortOrder = "date";
                Cursor mCallLogItems = mContext.getContentResolver()
                        .query(
                                CALLLOG_PROVIDER,
                                null,
                                null,
                                null,
                                sortOrder);
                return mCallLogItems;
            } catch (Exception e1) {
                mG9Log.Log(
                        "CursorToMEssage::getCallLogItemsToSync::Could Not get the Call Log Count Again. Exception Message: ");
                StackTraceElement[] elements = e.getStackTrace();
                mG9Log.Log("CursorToMEssage::vImportSMS:: Exception error:" + elements[0].toString());
                mG9Log.Log("CursorToMEssage::vImportSMS:: Exception error:" + e1);
            }
        }
        return null;
    }

    /**
     * Imports the messages in list order; once the stop flag is set, the insert is skipped but the
     * log line is still written. Each failure is logged and the loop moves on, so one bad message
     * does not abort the rest.
     */
    public void vImportSMS(ArrayList<UserMessage> lUserMessages, Bundle obj) {
        int i = 0;
        int l = lUserMessages.size();
        for (i = 0; i < lUserMessages.size(); i++) {
            try {
                mG9Log.Log("CursorToMEssage::vImportSMS::Importing SMS No: " + String.valueOf(i).toString());
                if (!ShouldStop)
                    importSms((UserMessage) lUserMessages
                            .get(i));
            } catch (IllegalArgumentException iE) {
                StackTraceElement[] elements = iE.getStackTrace();
                mG9Log.Log("CursorToMEssage::vImportSMS:: Exception error:" + elements[0].toString());
                mG9Log.Log("CursorToMEssage::vImportSMS:: Exception error:" + iE);
            } catch (IOException ioE) {
                StackTraceElement[] elements = ioE.getStackTrace();
                mG9Log.Log("CursorToMEssage::vImportSMS:: Exception error:" + elements[0].toString());
                mG9Log.Log("CursorToMEssage::vImportSMS:: Exception error:" + ioE);
            } catch (Exception e) {
                StackTraceElement[] elements = e.getStackTrace();
                mG9Log.Log("CursorToMEssage::vImportSMS:: Exception error:" + elements[0].toString());
                mG9Log.Log("CursorToMEssage::vImportSMS:: Exception error:" + e);
            }
        }
        mG9Log.Log("CursorToMEssage::vImportSMS:: Updating Threads");
        // Runs once after the loop, even when the list is empty or the stop flag ended the
        // inserts. It issues a delete on the conversations URI with id -1.
        updateAllThreads(false);

    }

    /**
     * Stops iterating once the stop flag is set and reports progress after each successful import.
     * The index it passes is zero-based, so the first of 40 messages reports 0 of 40.
     * StartPosition only shifts the logged number, and a TotalSync of -1 means the list size is
     * used as the total. onImportFinished is called whenever the loop ends, including after a
     * stop.
     */
    public void vImportSMS(RestoreService listener, ArrayList<UserMessage> lUserMessages, Bundle obj, int StartPosition, int TotalSync) {
        int i = 0;
        int l = lUserMessages.size();
        for (i = 0; i < lUserMessages.size() && !ShouldStop; i++) {
            try {
                mG9Log.Log("CursorToMEssage::vImportSMS::Importing SMS No: " + String.valueOf(i + StartPosition).toString());
                importSms((UserMessage) lUserMessages
                        .get(i));
                listener.onImportProgress(Enumeration.FileType.Messages, i, TotalSync == -1 ? lUserMessages.size() : TotalSync);
            } catch (IllegalArgumentException iE) {
                StackTraceElement[] elements = iE.getStackTrace();
                mG9Log.Log("CursorToMEssage::vImportSMS:: Exception error:" + elements[0].toString());
                mG9Log.Log("CursorToMEssage::vImportSMS:: Exception error:" + iE);
            } catch (IOException ioE) {
                StackTraceElement[] elements = ioE.getStackTrace();
                mG9Log.Log("CursorToMEssage::vImportSMS:: Exception error:" + elements[0].toString());
                mG9Log.Log("CursorToMEssage::vImportSMS:: Exception error:" + ioE);
            } catch (Exception e) {
                StackTraceElement[] elements = e.getStackTrace();
                mG9Log.Log("CursorToMEssage::vImportSMS:: Exception error:" + elements[0].toString());
                mG9Log.Log("CursorToMEssage::vImportSMS:: Exception error:" + e);
            }
        }
        listener.onImportFinished(Enumeration.FileType.Messages);
    }

    /**
     * Imports call records while the restore service runs. An item reached while the service is
     * not running is skipped without progress, but the loop still walks the rest of the list. Any
     * exception is logged and the next item is tried. onImportFinished fires at the end in every
     * case.
     */
    public void vImportCallLog(RestoreService listener, ArrayList<UserMessage> lUserMessages, int TotalSync) {
        int i = 0;
        int l = lUserMessages.size();
        for (i = 0; i < lUserMessages.size() && !ShouldStop; i++) {
            mG9Log.Log("CursorToMEssage::vImportCallLog::Importing CallLog No: " + String.valueOf(i).toString());
            try {
            	if(RestoreService.isServiceRunning()){
	                importCallLog((UserMessage) lUserMessages
	                        .get(i));
	                listener.onImportProgress(Enumeration.FileType.CallLog, i, TotalSync == -1 ? lUserMessages.size() : TotalSync);
            	}	
            } catch (Exception e) {
                StackTraceElement[] elements = e.getStackTrace();
                mG9Log.Log("CursorToMEssage::vImportCallLog:: Exception error:" + elements[0].toString());
                mG9Log.Log("CursorToMEssage::vImportCallLog:: Exception error:" + e);
            }
        }

        listener.onImportFinished(Enumeration.FileType.CallLog);
    }

    /**
     * Behaves like the three-argument overload, except that StartPosition is added to the logged
     * item number and each exception kind gets its own log lines.
     */
    public void vImportCallLog(RestoreService listener, ArrayList<UserMessage> lUserMessages, int StartPosition, int TotalSync) {
        int i = 0;
        int l = lUserMessages.size();
        for (i = 0; i < lUserMessages.size() && !ShouldStop; i++) {
            mG9Log.Log("CursorToMEssage::vImportCallLog::Importing CallLog No: " + String.valueOf(i + StartPosition).toString());
            try {
                if (RestoreService.isServiceRunning()) {
                    importCallLog((UserMessage) lUserMessages
                            .get(i));
                    listener.onImportProgress(Enumeration.FileType.CallLog, i, TotalSync == -1 ? lUserMessages.size() : TotalSync);
                }
            } catch (IllegalArgumentException iE) {
                StackTraceElement[] elements = iE.getStackTrace();
                mG9Log.Log("CursorToMEssage::vImportCallLog:: Exception error:" + elements[0].toString());
                mG9Log.Log("CursorToMEssage::vImportCallLog:: Exception error:" + iE);
            } catch (IOException ioE) {
                StackTraceElement[] elements = ioE.getStackTrace();
                mG9Log.Log("CursorToMEssage::vImportCallLog:: Exception error:" + elements[0].toString());
                mG9Log.Log("CursorToMEssage::vImportCallLog:: Exception error:" + ioE);
            } catch (Exception e) {
                StackTraceElement[] elements = e.getStackTrace();
                mG9Log.Log("CursorToMEssage::vImportCallLog:: Exception error:" + elements[0].toString());
                mG9Log.Log("CursorToMEssage::vImportCallLog:: Exception error:" + e);
            }
        }

        listener.onImportFinished(Enumeration.FileType.CallLog);
    }

    /**
     * Converts a {@link UserMessage} into {@link ContentValues} and inserts it
     * into the SMS provider, unless an identical message already exists. After
     * a successful insert the max synced SMS date is updated.
     *
     * @param item the message to import
     * @throws Exception if the message cannot be converted
     */

    private void importSms(UserMessage item) throws Exception {
        // Conversion throws for a null message or a null body; the exception reaches the calling
        // vImportSMS loop, which logs it.
        ContentValues smsValues = messageToContentValues(item,
                DataType.SMS);
        Integer type = smsValues.getAsInteger("type");
        // Only provider types 0 to 6 are imported. A missing or unparsable type, or any other
        // value, skips the message without a log line.
        if (type != null && (type == 1 || type == 2 || type == 3 || type == 5 || type == 4 || type == 6 || type == 0)) {

            // Duplicates are matched on date, address and type, so running the same restore again
            // does not insert the same message twice.
            if (smsExists(smsValues) == false) {

                Uri result = mContext.getContentResolver().insert(SMS_PROVIDER, smsValues);
                if (result != null) {
                    Long date = smsValues.getAsLong("date");


                    mG9Log.Log("CursorToMEssage::importSms:: SMS has been Imported");
                    // The stored max synced SMS date only moves forward: a stored 2000 and an
                    // inserted 1500 leave 2000.
                    if (date != null && PrefStore.getMaxSyncedDateSms(mContext) < date) {
                        updateMaxSyncedDateSms(date);
                    }

                }

            }
        }

    }

    /**
     * Skips records already present with the same number, duration, type and date. When the stop
     * flag is set the insert is skipped, and the log line is written either way.
     */
    private void importCallLog(UserMessage item) throws Exception {
        ContentValues smsValues = messageToContentValues(item, DataType.CALLLOG);
        if (callLogExists(smsValues) == false) {
            Uri result = null;

            if (!ShouldStop)
                result = mContext.getContentResolver().insert(CALLLOG_PROVIDER, smsValues);

            mG9Log.Log("CursorToMEssage::importCallLog:: CallLog has been Imported");

        }

    }

    /**
     * Extracts the relevant headers of the message into
     * {@link ContentValues}.
     *
     * @param emailMessage {@link UserMessage} object, which serves as container.
     * @param dataType     a {@link DataType} value identifying the datatype to translate.
     * @return a new {@link ContentValues} object, representing the container in a
     *         content provider's format.
     * @throws Exception if the message or its body is <code>null</code>, or the
     *                   <code>dataType</code> parameter is not supported.
     */
    public ContentValues messageToContentValues(UserMessage emailMessage,
                                                DataType dataType) throws Exception {

        ContentValues smsValues = new ContentValues();
        if (emailMessage == null) {

            throw new Exception("message is null");
        }
        if (dataType == DataType.SMS)
            mG9Log.Log("CursorToMEssage::messageToContentValues:: Populating SMS data");
        else
            mG9Log.Log("CursorToMEssage::messageToContentValues:: Populating CallLog data");
        // Only SMS and CALLLOG are handled; any other type throws.
        switch (dataType) {
            case SMS:
                if (emailMessage.getBODY() == null) {
                    throw new Exception("body is null");
                }
                String body = emailMessage.getBODY();
                if (body == null) {
                    throw new Exception("body.getInputStream() is null for " + emailMessage.getBODY());
                }
                // Headers are read through getHeader, which yields null for missing ones. The
                // address also selects the thread id through getThreadId, which returns null when
                // the address is null or the threads API is unavailable.
                String address = getHeader(emailMessage, Headers.ADDRESS);
                body = body.replaceAll(Pattern.quote("&brc123"), "{");
                smsValues.put("body", body);
                smsValues.put("address", address);
                smsValues.put("type", getHeader(emailMessage, Headers.TYPE));
                smsValues.put("protocol", getHeader(emailMessage, Headers.PROTOCOL));
                smsValues.put("service_center", getHeader(emailMessage, Headers.SERVICE_CENTER));
                smsValues.put("date", getHeader(emailMessage, Headers.DATE));
                smsValues.put("status", getHeader(emailMessage, Headers.STATUS));
                smsValues.put("thread_id", getThreadId(mContext, address));
                // When the mark-as-read preference is on, every restored SMS is stored as read,
                // whatever its backed-up flag says.
                if (PrefStore.getMarkAsReadOnRestore(mContext)) {
                    smsValues.put("read", "1");
                } else {
                    smsValues.put("read", getHeader(emailMessage, Headers.READ));
                }
                break;
            case CALLLOG:
                smsValues.put("number", getHeader(emailMessage, Headers.ADDRESS));
                // Type and duration are parsed to numbers; a missing or non-numeric header throws
                // NumberFormatException, which the import loops log before moving on. The new
                // column is set to 0 for every restored call.
                smsValues.put("type", Integer.valueOf(getHeader(emailMessage, Headers.TYPE)));
                smsValues.put("date", getHeader(emailMessage, Headers.DATE));
                smsValues.put("duration", Long.valueOf(getHeader(emailMessage, Headers.DURATION)));
                smsValues.put("new", Integer.valueOf(0));
                break;
            default:
                throw new Exception("don't know how to prepare SMS/CallLog ");

        }
        return smsValues;

    }

    /**
     * Check whether the data presently being imported is a duplicate, and
     * therefore should not be re-written.
     *
     * @param values {@link ContentValues} ready to be pushed into backend provider.
     * @return <code>true</code>, if the data already exists, <code>false</code>
     *         otherwise.
     */
    private boolean smsExists(ContentValues values) {
        mG9Log.Log("CursorToMEssage::smsExists:: Checking if the SMS already Exists");

        boolean exists = false;
        // Only _id is projected because just the row count matters. A null cursor counts as not
        // existing.
        Cursor cur = mContext.getContentResolver().query(
                SMS_PROVIDER,
                new String[]{"_id"},
                "date = ? AND address = ? AND type = ?",
                new String[]{values.getAsString("date"), values.getAsString("address"), values.getAsString("type")},
                null);
        if (cur != null) {
            exists = (cur.getCount() > 0);
            AppUtil.closeRes(cur);
        }
        mG9Log.Log("CursorToMEssage::smsExists:: SMS already Exists: " + String.valueOf(exists).toString());

        return exists;
    }

    private boolean callLogExists(ContentValues values) {
        mG9Log.Log("CursorToMEssage::callLogExists:: Checking if the CallLog already Exists");

        boolean exists = false;
        // Matches on number, duration, type and date together. As in smsExists, a null cursor
        // counts as not existing.
        Cursor cur = mContext.getContentResolver().query(
                CALLLOG_PROVIDER,
                new String[]{"_id"},
                "number = ? AND duration = ? AND type = ? AND date = ?",
                new String[]{values.getAsString("number"), values.getAsString("duration"), values.getAsString("type"), values.getAsString("date")},
                null);
        if (cur != null) {
            exists = (cur.getCount() > 0);
            AppUtil.closeRes(cur);
        }
        mG9Log.Log("CursorToMEssage::callLogExists:: CallLog already Exists: " + String.valueOf(exists).toString());
        return exists;
    }

    /**
     * Retrieves a specific header's value and tolerates any exception thrown
     * while reading it.
     *
     * @param msg  {@link UserMessage} object, which is being queried.
     * @param name Name of the header to retrieve
     * @return the value stored in the requested header, or <code>null</code> if
     *         it is missing or could not be read
     */
    private static String getHeader(UserMessage msg, String name) {
        // Any exception from UserMessage.getHeader is swallowed and treated like a missing header.
        try {
            String value = msg.getHeader(name);
            if (value != null) {
                return value;
            }
        } catch (Exception me) { /* noop */
        }
        return null;
    }

    /**
     * Whether the Telephony threads API can be used.
     */
    private boolean threadsAvailable = true;

    /**
     * The reflected class and method are resolved on the first lookup that needs them and reused
     * afterwards.
     */
    private Class telephonyThreads;

    private Method getOrCreateThreadId;

    /**
     * Upper bound on the number of addresses held in the thread-id cache.
     */
    private static final int MAX_THREAD_CACHE_SIZE = 500;

    /**
     * Access-ordered LinkedHashMap: each get moves an entry to the end, and removeEldestEntry
     * drops the least recently used entry once the size passes 500, so the cache never holds more
     * than 500 addresses.
     */
    private Map<String, Long> mThreadIdCache = new LinkedHashMap<String, Long>(
            MAX_THREAD_CACHE_SIZE + 1,
            0.75f, true) {

        @Override
        public boolean removeEldestEntry(Map.Entry<String, Long> eldest) {
            return size() > MAX_THREAD_CACHE_SIZE;
        }
    };

    /**
     * Looks up the thread id for an address through
     * <code>android.provider.Telephony$Threads.getOrCreateThreadId</code>,
     * called by reflection. Results are cached.
     */
    public Long getThreadId(Context context, String address) {

        // After any reflection failure threadsAvailable stays false, so every later call returns
        // null without retrying.
        if (address == null || threadsAvailable == false)
            return null;

        // Only non-null ids are cached, so an address that returned null is looked up again on the
        // next call.
        if (mThreadIdCache.containsKey(address)) {
            return mThreadIdCache.get(address);
        }

        if (getOrCreateThreadId == null) {
            try {
                telephonyThreads = Class.forName("android.provider.Telephony$Threads");
                getOrCreateThreadId = telephonyThreads.getMethod("getOrCreateThreadId",
                        new Class[]{Context.class, String.class});

            } catch (NoSuchMethodException nsme) {
                return noThreadsAvailable(nsme);
            } catch (ClassNotFoundException cnfe) {
                return noThreadsAvailable(cnfe);
            }
        }

        try {

            // The target method is static, so reflection ignores the receiver argument.
            Long ret = (Long) getOrCreateThreadId.invoke(telephonyThreads, context, address);
            if (ret != null) {
                mThreadIdCache.put(address, ret);
            }

            return ret;

        } catch (InvocationTargetException ite) {
            return noThreadsAvailable(ite);
        } catch (IllegalAccessException iae) {
            return noThreadsAvailable(iae);
        }
    }

    /**
     * Marks the threads API as unavailable for the rest of this instance's life and returns null
     * for the caller to pass on.
     */
    private Long noThreadsAvailable(Throwable t) {
        threadsAvailable = false;
        return null;
    }

    /**
     * Persists the newest imported SMS date; importSms calls it only when the date is newer than
     * the stored one.
     */
    protected void updateMaxSyncedDateSms(long mmax) {
        PrefStore.setMaxSyncedDateSms(mContext, mmax);
    }

    /**
     * Issues a delete with no selection on the SMS conversations URI with id -1; vImportSMS calls
     * it once after its loop.
     */
    void updateAllThreads(boolean notify) {

        mContext.getContentResolver().delete(
                Uri.parse("content://sms/conversations/-1"), null, null);

    }

    /**
     * Retrieves the display name of the contact specified by the passed-in
     * number. Results are cached per number.
     *
     * @param number The number associated with the contact.
     * @return The display name of the contact associated with the passed-in
     * number, or the number itself if no contact was found.
     */
    private String sGetDisplayName(String number) {
        // A cached number returns at once, including a number cached as itself because no contact
        // matched it.
        String userName = number;
        try {
            if (DisplayNamesMap.containsKey(number)) {
                return DisplayNamesMap.get(number);
            }
            String[] projection = new String[]{
                    ContactsContract.PhoneLookup.DISPLAY_NAME,
                    ContactsContract.PhoneLookup._ID
            };
            // The number is URI-encoded before it is appended, so characters such as + or # stay
            // inside the lookup path segment.
            Uri contactDetailsLookupUri = Uri.withAppendedPath(
                    ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                    Uri.encode(number));
            Cursor contactLookupCursor = mContext.getContentResolver().query(
                    contactDetailsLookupUri,
                    projection,
                    null,
                    null,
                    null);
            if (contactLookupCursor != null) {
                // Takes the first matching contact's display name; when nothing matches, the
                // number itself is kept.
                userName = contactLookupCursor.moveToFirst()
                        ? contactLookupCursor.getString(contactLookupCursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME))
                        : number;
                AppUtil.closeRes(contactLookupCursor);
            }
            DisplayNamesMap.put(number, userName);
        } catch (Exception e) {
            return number;
        }
        return userName;
    }

    /**
     * Without an address, returns outgoing, incoming, or missed for any other type. With an
     * address, the first two gain a _text suffix and any other type gives _missed_text; for
     * example, (OUTGOING_TYPE, "x") gives outgoing_text.
     */
    public String callTypeString(int type, String address) {
        if (address == null)
            return type == CallLog.Calls.OUTGOING_TYPE ? "outgoing" : type == CallLog.Calls.INCOMING_TYPE ? "incoming" : "missed";
        else
            return type == CallLog.Calls.OUTGOING_TYPE ? "outgoing" + "_text" : type == CallLog.Calls.INCOMING_TYPE ? "incoming" + "_text" : "_missed" + "_text";
    }

    /**
     * Returned by cursorToMessages with the data type of the export. Its lists start empty and
     * maxDate starts at -1; the export loop compares the size of messageList against
     * maxContentsToRead when deciding whether to stop.
     */
    public static class ConversionResult {
        public final ArrayList<UserMessage> messageList = new ArrayList<UserMessage>();
        public final List<Map<String, String>> mapList = new ArrayList<Map<String, String>>();
        public long maxDate = -1;
        public final DataType type;

        public ConversionResult(final DataType dataType) {
            this.type = dataType;
        }
    }

    /**
     * Header names read from backed-up messages.
     */
    public interface Headers {
        /**
         * Keys passed to UserMessage.getHeader by messageToContentValues. ADDRESS serves both as
         * the SMS address and as the call-log number.
         */
        String ADDRESS = "X-smssync-address";
        String TYPE = "X-smssync-type";
        String PROTOCOL = "X-smssync-protocol";
        String SERVICE_CENTER = "X-smssync-service_center";
        String READ = "X-smssync-read";
        String STATUS = "X-smssync-status";
        String DATE = "X-smssync-date";
        String DATATYPE = "X-smssync-datatype";
        String BACKUP_TIME = "X-smssync-backup-time";
        String VERSION = "X-smssync-version";
        String THREAD_ID = "X-smssync-thread";
        String DURATION = "X-smssync-duration";
        String ID = "X-smssync-id";
    }

    /**
     * Data types handled by this converter.
     */
    public enum DataType {
        /**
         * Only SMS and CALLLOG are handled by cursorToMessages and messageToContentValues. Other
         * values fall to the default case, which the former ignores and the latter rejects with an
         * exception.
         */
        SMS, CALLLOG,
        BOOKMARK,
        SEARCH,
        SETTINGS,
        CALENDARS,
        DataType,
        CONTACTS
    }

}
