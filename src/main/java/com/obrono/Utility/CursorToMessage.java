package com.obrono.Utility;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.support.annotation.Nullable;

import com.obrono.Entity.UserMessage;
import com.obrono.Entity.RestoreFileInfo;
import com.obrono.GService.BackupService;
import com.obrono.gcloudbackup.RestoreFilesService;
import com.obrono.interfaces.UploadDataChangedListener;
import com.obrono.timeline.SmsCallLogsGenerator;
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

public class CursorToMessage {

    private final Context mContext;

    private G9Log oG9Log;
    private G9Utility oUtility;

    /**
     * Number of rows per serialized chunk in cursorToMessages.
     */
    private static final int EveryChunk = 100;
    private Method getOrCreateThreadId;
    private Class telephonyThreads;

    private boolean threadsAvailable = true;

    public ArrayList<UserMessage> lUserMessage = new ArrayList<>();


    public ArrayList<UserMessage> lUserCallLog = new ArrayList<>();

    private String mReferenceValue;
    // Map for caching Display Names -> opposed to querying for each sms/call log
    private HashMap<String, String> DisplayNamesMap = new HashMap<>();

    public int firstIndex = 0;

    public int totalFiles = 0;
    int totalCount = 0;
    int totalRestoredCount = 0;

    public CursorToMessage(Context ctx) {
        mContext = ctx;
        // A reference id is generated only when none is stored, so every instance on the device
        // reuses the same value.
        mReferenceValue = PrefStore.getReferenceUid(ctx);
        if (mReferenceValue == null) {
            mReferenceValue = generateReferenceValue();
            PrefStore.setReferenceUid(ctx, mReferenceValue);
        }

        oG9Log = new G9Log();
        oG9Log.prepareLogSession(CursorToMessage.class);
        oUtility = new G9Utility(mContext);
    }

    public static class ConversionResult {
        public final ArrayList<UserMessage> messageList = new ArrayList<>();
        public final List<Map<String, String>> mapList = new ArrayList<>();
        public long maxDate = -1;

        public final DataType type;

        public ConversionResult(DataType dataType) {
            type = dataType;
        }
    }





    public enum DataType {
        SMS,
        CALLLOG,
        BOOKMARK,
        SEARCH,
        SETTINGS,
        CALENDARS,
        CONTACTS
    }

    /**
     * Reads rows from the cursor's current position into UserMessage lists and processes them in
     * chunks of EveryChunk rows. lUserMessage and lUserCallLog are replaced with fresh lists only
     * when entrycount is positive.
     */
    public ConversionResult cursorToMessages(Cursor cursor, int entrycount, DataType type, ObjectSerializer oObjectSerializer, boolean isMigration, @Nullable UploadDataChangedListener onCompletionListener) {
        String[] columns = cursor.getColumnNames();
        final ConversionResult result = new ConversionResult(type);
        boolean moreRecords;

        int DraftCount = 1;

        SmsCallLogsGenerator smsCallLogsGenerator = new SmsCallLogsGenerator(mContext);
        smsCallLogsGenerator.setDataType(type);
        smsCallLogsGenerator.initializeComponents();
        smsCallLogsGenerator.setIsMigration(isMigration);
        smsCallLogsGenerator.setTotalSize(entrycount);

        // Stays null when entrycount is 0 or less. The loop then never runs, because the size
        // check fails before alChunkOffset is read.
        ArrayList<Integer> alChunkOffset = null;
        if (entrycount > 0) {
            // Chunk ends come from the full cursor count, not from entrycount, and are matched
            // against the zero-based row index i.
            alChunkOffset = genereteChunkList(cursor.getCount(), EveryChunk);

            lUserMessage = new ArrayList<>();
            lUserCallLog = new ArrayList<>();
        }

        // Loop while entries remain, up to the requested entry count
        moreRecords = result.messageList.size() < entrycount && cursor.moveToNext();

        // When not migrating need to ensure loop exits if backup service is stopped
        if (!isMigration)
            moreRecords = moreRecords && BackupService.isServiceRunning();

        int i = 0;
        // result.messageList is not filled in this method, so the size check stops the loop only
        // when entrycount is 0 or less. Otherwise the loop runs until the cursor is exhausted or,
        // outside migration, the backup service stops. The service check is repeated on every
        // pass.
        while (moreRecords && (isMigration || BackupService.isServiceRunning())) {

            if (type == DataType.SMS) {
                oG9Log.Log("vExportSMS::cursorToMessages:: Populating SMS data");
            } else {
                oG9Log.Log("exportCallLog::cursorToMessages:: Populating CallLog data");
            }

            final Map<String, String> msgMap = new HashMap<>(columns.length);

            for (int j = 0; j < columns.length; j++) {
                try {
                    // Any column whose name contains "address" and is null or empty gets a
                    // numbered placeholder, "Draft 1", "Draft 2" and so on. The count runs across
                    // the whole cursor.
                    if (columns[j].contains("address") && GSUtilities.isNullOrEmpty(cursor.getString(j))) {
                        msgMap.put(columns[j], "Draft " + DraftCount);
                        DraftCount++;
                    } else
                        msgMap.put(columns[j], cursor.getString(j));

                } catch (Exception e) {
                    // A column that cannot be read as a string is logged and left out of the map;
                    // the rest of the row is still converted.
                    oG9Log.Log("cursorToMessages : Export " + type.name() + " : Col= " + columns[j] + " : Exception : " + oUtility.getErrorMessage(getClass(), e));
                    continue;
                }
            }

            String DisplayName = null;
            if (type == DataType.SMS) {
                String address = msgMap.get(Telephony.TextBasedSmsColumns.ADDRESS);
                // With no address in the map, the SMS takes the next draft number as its name
                // without consuming it, so the next placeholder reuses that number.
                DisplayName = address != null
                        ?
                        sGetDisplayName(address)
                        :
                        "Draft " + String.valueOf(DraftCount);
            } else {
                String address = msgMap.get(CallLog.Calls.NUMBER);
                if (address != null) {
                    DisplayName = sGetDisplayName(address);
                }
            }

            msgMap.put("displayname", DisplayName);

            switch (type) {
                case SMS:

                    // A conversion failure, such as a null body, is logged and the row is skipped.
                    // The progress callback has already counted it.
                    try {
                        if (onCompletionListener != null) {
                            // Reports i + 1, the number of rows reached so far, counted from one.
                            onCompletionListener.OnUploadingCurrentFileSizeChanged(Enumeration.FolderType.SMS, i + 1);
                        }
                        lUserMessage.add(messageFromMapSms(msgMap));
                        oG9Log.Log("vExportSMS::cursorToMessages:: Message No.(" + String.valueOf(lUserMessage.size()) + ") has been exported");

                    } catch (Exception e) {
                        oG9Log.Log("vExportSMS::cursorToMessages:: Message No.(" + String.valueOf(lUserMessage.size()) + ") exception :: " + oUtility.getErrorMessage(getClass(), e));
                    }

                    break;

                case CALLLOG:
                    if (onCompletionListener != null) {
                        onCompletionListener.OnUploadingCurrentFileSizeChanged(Enumeration.FolderType.CallLog, i + 1);
                    }
                    // This conversion is not inside a try block, so an exception from it leaves
                    // cursorToMessages.
                    lUserCallLog.add(messageFromMapCallLog(msgMap));
                    oG9Log.Log("exportCallLog::cursorToMessages:: CallLog No.(" + String.valueOf(lUserCallLog.size()) + ") has been exported");

                    break;
            }

            // At each chunk end the rows gathered since the previous end are serialized as one
            // JSON piece, except during migration. They are then handed to the timeline generator
            // and cleared, so each list holds at most one chunk.
            if (alChunkOffset.contains(i)) {
                switch (type) {
                    case SMS:

                        oG9Log.Log("vExportSMS:: Serializing SMS object");
                        if (!isMigration) {
                            Type UserMessageListType = new TypeToken<ArrayList<UserMessage>>() {
                            }.getType();
                            Gson gson = new Gson();
                            String sJson = gson.toJson(lUserMessage, UserMessageListType);
                            sJson = prepareJsonString(sJson, i, alChunkOffset.get(0), alChunkOffset.size(), entrycount);
                            oObjectSerializer.serialize(sJson, DataType.SMS, true);
                        }
                        smsCallLogsGenerator.prepareList(lUserMessage);
                        lUserMessage.clear();
                        break;

                    case CALLLOG:

                        oG9Log.Log("exportCallLog:: Serializing CalLog object");

                        if (!isMigration) {
                            Type UserMessageListType1 = new TypeToken<ArrayList<UserMessage>>() {
                            }.getType();
                            Gson gson1 = new Gson();
                            String sJson1 = gson1.toJson(lUserCallLog, UserMessageListType1);
                            sJson1 = prepareJsonString(sJson1, i, alChunkOffset.get(0), alChunkOffset.size(), entrycount);
                            oObjectSerializer.serialize(sJson1, DataType.CALLLOG, true);
                        }
                        smsCallLogsGenerator.prepareList(lUserCallLog);
                        lUserCallLog.clear();
                        break;
                }
            }
            moreRecords = result.messageList.size() < entrycount && cursor.moveToNext();

            if (!isMigration)
                moreRecords = moreRecords && BackupService.isServiceRunning();

            i++;
        }
        // Timeline records are saved only while the service is running or during migration.
        if (BackupService.isServiceRunning() || isMigration) {
            smsCallLogsGenerator.saveRecords();
        }

        return result;
    }


    /**
     * Each chunk's JSON array is trimmed so that successive serialize calls join into one array.
     * The first chunk loses its closing bracket and gains a comma. Middle chunks lose both
     * brackets and gain a comma. The last chunk loses only its opening bracket, and a lone chunk
     * is left whole. For example "[a,b]", "[c]" and "[d]" become "[a,b,", "c," and "d]", which
     * join to "[a,b,c,d]". The closing branch is taken only when i equals entrycount - 1, and
     * sJson must start with '[' and end with ']'.
     */
    private String prepareJsonString(String sJson, int i, int first, int total, int entrycount) {
        String Json = "";
        if (total == 1) {
            Json = sJson;
        } else if (i == first) {
            Json = sJson.substring(0, sJson.length() - 1);
            Json = Json + ",";
        } else if (i < entrycount - 1) {

            Json = sJson.substring(1, sJson.length() - 1);
            Json = Json + ",";
        } else {
            Json = sJson.substring(1);
        }
        return Json;
    }

    /**
     * Returns the zero-based row index at which each chunk ends, and the last entry is always
     * TotalCount - 1. With TotalCount 250 and every 100 this gives [99, 199, 249]; with 200 it
     * gives [99, 199]. When TotalCount is at most every there is one chunk, and a TotalCount of 0
     * yields [-1], which no row index matches.
     */
    public ArrayList<Integer> genereteChunkList(int TotalCount, int every) {
        ArrayList<Integer> list = new ArrayList<>();
        if (TotalCount > every) {
            int Chunk;
            if (TotalCount % every == 0) {
                Chunk = TotalCount / every;
            } else {
                Chunk = TotalCount / every + 1;
            }
            for (int i = 1; i <= Chunk; i++) {
                int Valuee = every * i;
                if (Valuee < TotalCount) {
                    list.add(Valuee - 1);
                } else {
                    list.add(TotalCount - 1);
                }
            }
        } else {
            list.add(TotalCount - 1);
        }
        return list;
    }


    static final public Uri SMS_PROVIDER = Uri.parse("content://sms");
    static final public Uri CALLLOG_PROVIDER = CallLog.Calls.CONTENT_URI;

    private static final int MAX_THREAD_CACHE_SIZE = 500;


    /**
     * Converts seconds to HH:MM:SS, e.g. 3725 gives 01:02:05. Hours are not capped, so 360000
     * gives 100:00:00.
     */
    public static String formattedDuration(int duration) {
        return String.format("%02d:%02d:%02d", duration / 3600, (duration % 3600) / 60, (duration % 3600) % 60);
    }

    /**
     * Any call type other than outgoing or incoming maps to missed. A null display name selects
     * the keys without the _text suffix.
     */
    public String callTypeString(int calltype, String displayname) {

        String strType;
        if (displayname == null) {
            strType = calltype == CallLog.Calls.OUTGOING_TYPE ? "outgoing" : calltype == CallLog.Calls.INCOMING_TYPE ? "incoming" : "missed";
        } else {
            strType = calltype == CallLog.Calls.OUTGOING_TYPE ? "outgoing_text" : calltype == CallLog.Calls.INCOMING_TYPE ? "incoming_text" : "_missed_text";
        }

        return strType;
    }

    /**
     * Header names that messageToContentValues uses to read fields back from a UserMessage through
     * getHeader.
     */
    public interface Headers {
        String VERSION = "X-smssync-version";
        String ID = "X-smssync-id";
        String ADDRESS = "X-smssync-address";
        String DATE = "X-smssync-date";
        String TYPE = "X-smssync-type";
        String SERVICE_CENTER = "X-smssync-service_center";
        String READ = "X-smssync-read";
        String STATUS = "X-smssync-status";
        String PROTOCOL = "X-smssync-protocol";
        String BACKUP_TIME = "X-smssync-backup-time";
        String DATATYPE = "X-smssync-datatype";
        String DURATION = "X-smssync-duration";
        String THREAD_ID = "X-smssync-thread";
    }

    private UserMessage messageFromMapSms(Map<String, String> msgMap) {

        UserMessage oUserMessage = new UserMessage();
        oUserMessage.setID(msgMap.get(Telephony.Sms._ID));
        // '{' in the body is stored as "&brc123", and messageToContentValues turns it back on
        // restore. A body that already contained "&brc123" therefore comes back as '{'. A null
        // body throws here.
        oUserMessage.setBODY(msgMap.get(Telephony.TextBasedSmsColumns.BODY).replaceAll(Pattern.quote("{"), "&brc123"));
        oUserMessage.setDATE(msgMap.get(Telephony.TextBasedSmsColumns.DATE));
        oUserMessage.setTHREADID(msgMap.get(Telephony.TextBasedSmsColumns.THREAD_ID));
        oUserMessage.setADDRESS(sanitize(msgMap.get(Telephony.TextBasedSmsColumns.ADDRESS)));
        oUserMessage.setTYPE(msgMap.get(Telephony.TextBasedSmsColumns.TYPE));
        oUserMessage.setREAD(msgMap.get(Telephony.TextBasedSmsColumns.READ));
        oUserMessage.setSTATUS(msgMap.get(Telephony.TextBasedSmsColumns.STATUS));
        oUserMessage.setSERVICE_CENTER(msgMap.get(Telephony.TextBasedSmsColumns.SERVICE_CENTER));
        oUserMessage.setPERSON(msgMap.get(Telephony.TextBasedSmsColumns.PERSON));
        oUserMessage.setPROTOCOL(msgMap.get(Telephony.TextBasedSmsColumns.PROTOCOL));
        oUserMessage.setDISPLAYNAME(msgMap.get("displayname"));

        return oUserMessage;
    }

    private UserMessage messageFromMapCallLog(Map<String, String> msgMap) {

        UserMessage oUserMessage = new UserMessage();
        oUserMessage.setID(msgMap.get(CallLog.Calls._ID));
        oUserMessage.setADDRESS(sanitize(msgMap.get(CallLog.Calls.NUMBER)));
        oUserMessage.setTYPE(msgMap.get(CallLog.Calls.TYPE));
        oUserMessage.setDATE(msgMap.get(CallLog.Calls.DATE));
        oUserMessage.setDURATION(msgMap.get(CallLog.Calls.DURATION));
        oUserMessage.setDISPLAYNAME(msgMap.get("displayname"));

        return oUserMessage;
    }

    /**
     * Removes control characters such as tabs and newlines; null passes through as null.
     */
    private static String sanitize(String address) {
        if (address != null) {
            return address.replaceAll("\\p{Cntrl}", "");
        }
        return null;
    }

    /**
     * 24 characters, each from 0-9 or a-y. nextInt(35) yields 0 to 34, so 'z' (35) never appears.
     */
    private static String generateReferenceValue() {
        StringBuilder sb = new StringBuilder();
        Random random = new Random();
        for (int i = 0; i < 24; i++) {
            sb.append(Integer.toString(random.nextInt(35), 36));
        }
        return sb.toString();
    }

    /**
     * ContentResolver.query has no limit parameter, so a positive limit is appended to the sort
     * order. A limit of 0 or less returns every row, oldest first. Returns null if the query
     * throws.
     */
    public Cursor getSmsItemsToSync(int limit) {
        Cursor result = null;
        try {
            String orderBy = Telephony.TextBasedSmsColumns.DATE;
            if (limit > 0) {
                orderBy += " LIMIT " + limit;
            }
            result = mContext.getContentResolver().query(SMS_PROVIDER, null, null, null, orderBy);

        } catch (Exception ex) {
            StackTraceElement[] stkE = ex.getStackTrace();
            oG9Log.Log("CursorToMEssage::vImportSMS:: Exception error:" + stkE[0].toString());
            oG9Log.Log("CursorToMEssage::vImportSMS:: Exception error:" + ex);

        }
        return result;
    }

    /**
     * Returns only calls dated after the stored max synced call log date, oldest first. If that
     * query throws, it retries without the date filter or the limit and returns every call.
     * Returns null if both queries fail.
     */
    public Cursor getCallLogItemsToSync(int limit) throws SecurityException {
        Cursor result = null;
        try {
            String orderBy = CallLog.Calls.DATE;
            if (limit > 0) {
                orderBy += " LIMIT " + limit;
            }

            final String[] whereParams = {String.valueOf(PrefStore.getMaxSyncedDateCallLog(mContext))};
            result = mContext.getContentResolver().query(CALLLOG_PROVIDER, null, String.format("%s > ?", CallLog.Calls.DATE), whereParams, orderBy);
        } catch (Exception ex) {
            oG9Log.Log("CursorToMEssage::getCallLogItemsToSync::Could Not get the Call Log Count... tring to get the count Again ");

            try {
                result=mContext.getContentResolver().query(CALLLOG_PROVIDER, null, null, null, CallLog.Calls.DATE);
            } catch (Exception e) {

                oG9Log.Log("CursorToMEssage::getCallLogItemsToSync::Could Not get the Call Log Count Again. Exception Message: ");
                StackTraceElement[] stkE = ex.getStackTrace();
                oG9Log.Log("CursorToMEssage::vImportSMS:: Exception error:" + stkE[0].toString());
                oG9Log.Log("CursorToMEssage::vImportSMS:: Exception error:" + e);

            }
        }

        return result;
    }

    /**
     * Once forceStop is set, the remaining rows are skipped but the loop still runs to the end.
     * The progress total is storedtotalCount unless that is -1, in which case it is the list size.
     * updateAllThreads runs after the loop, even when stopped.
     */
    public void vImportSMS(ArrayList<UserMessage> lUserMessage, RestoreFileInfo oRestoreFileInfo, Bundle data, int storedtotalCount) {

        RestoreFilesService oRestoreFilesService = new RestoreFilesService();

        for (int i = 0; i < lUserMessage.size(); i++) {
            try {
                if (!RestoreFilesService.forceStop) {
                    oG9Log.Log("CursorToMEssage::vImportSMS::Importing SMS No: " + String.valueOf(i).toString());
                    importSms(lUserMessage.get(i));
                    oRestoreFilesService.UpdateProgress(oRestoreFileInfo, data, i + 1, storedtotalCount == -1 ? lUserMessage.size() : storedtotalCount, Enumeration.ServiceHandlerMessage.RestoreSMSProgress);
                }
            } catch (IllegalArgumentException e) {

                StackTraceElement[] stkE = e.getStackTrace();
                oG9Log.Log("CursorToMEssage::vImportSMS:: Exception error:" + stkE[0].toString());
                oG9Log.Log("CursorToMEssage::vImportSMS:: Exception error:" + e);
            } catch (IOException e) {

                StackTraceElement[] stkE = e.getStackTrace();
                oG9Log.Log("CursorToMEssage::vImportSMS:: Exception error:" + stkE[0].toString());
                oG9Log.Log("CursorToMEssage::vImportSMS:: Exception error:" + e);
            } catch (Exception e) {

                StackTraceElement[] stkE = e.getStackTrace();
                oG9Log.Log("CursorToMEssage::vImportSMS:: Exception error:" + stkE[0].toString());
                oG9Log.Log("CursorToMEssage::vImportSMS:: Exception error:" + e);
            }
        }

        oRestoreFilesService.UpdateProgress(oRestoreFileInfo, data, storedtotalCount == -1 ? lUserMessage.size() : storedtotalCount, storedtotalCount == -1 ? lUserMessage.size() : storedtotalCount, Enumeration.ServiceHandlerMessage.UpdatingThreads);
        oG9Log.Log("CursorToMEssage::vImportSMS:: Updating Threads");
        updateAllThreads(false);
    }

    /**
     * Adds this batch to totalCount and totalRestoredCount. These are only ever incremented, so
     * progress spans every batch imported through this instance. Unlike the other overload, this
     * one does not call updateAllThreads.
     */
    public void vImportSMS(RestoreFilesService oRestoreFilesService, ArrayList<UserMessage> lUserMessage, RestoreFileInfo oRestoreFileInfo, Bundle data,
                           int TotalFiles2Update, int storedtotalCount) {
        int TotalSmsFiles = lUserMessage.size();
        totalCount += lUserMessage.size();

        for (int i = 0; i < lUserMessage.size(); i++) {
            try {
                if (!RestoreFilesService.forceStop) {
                    oG9Log.Log("CursorToMEssage::vImportSMS::Importing SMS No: " + String.valueOf(i + TotalFiles2Update).toString());
                    importSms(lUserMessage.get(i));
                    totalRestoredCount++;
                    oRestoreFilesService.UpdateProgress(oRestoreFileInfo, data, totalRestoredCount, storedtotalCount == -1 ? totalCount + TotalFiles2Update : storedtotalCount, Enumeration.ServiceHandlerMessage.RestoreSMSProgress);
                }
            } catch (IllegalArgumentException e) {

                StackTraceElement[] stkE = e.getStackTrace();
                oG9Log.Log("CursorToMEssage::vImportSMS:: Exception error:" + stkE[0].toString());
                oG9Log.Log("CursorToMEssage::vImportSMS:: Exception error:" + e);
            } catch (IOException e) {

                StackTraceElement[] stkE = e.getStackTrace();
                oG9Log.Log("CursorToMEssage::vImportSMS:: Exception error:" + stkE[0].toString());
                oG9Log.Log("CursorToMEssage::vImportSMS:: Exception error:" + e);
            } catch (Exception e) {

                StackTraceElement[] stkE = e.getStackTrace();
                oG9Log.Log("CursorToMEssage::vImportSMS:: Exception error:" + stkE[0].toString());
                oG9Log.Log("CursorToMEssage::vImportSMS:: Exception error:" + e);
            }
        }
    }


    public void vImportCallLog(ArrayList<UserMessage> lUserCallLog, Bundle data, RestoreFileInfo oRestoreFileInfo) {
        RestoreFilesService oRestoreFilesService = new RestoreFilesService();

        for (int i = 0; i < lUserCallLog.size(); i++) {
            oG9Log.Log("CursorToMEssage::vImportCallLog::Importing CallLog No: " + String.valueOf(i).toString());
            try {
                if (!RestoreFilesService.forceStop) {
                    importCallLog(lUserCallLog.get(i));
                    oRestoreFilesService.UpdateProgress(oRestoreFileInfo, data, i + 1, lUserCallLog.size(), Enumeration.ServiceHandlerMessage.RestoreCallLog);
                }
            } catch (IllegalArgumentException e) {

                StackTraceElement[] stkE = e.getStackTrace();
                oG9Log.Log("CursorToMEssage::vImportCallLog:: Exception error:" + stkE[0].toString());
                oG9Log.Log("CursorToMEssage::vImportCallLog:: Exception error:" + e);
            } catch (IOException e) {

                StackTraceElement[] stkE = e.getStackTrace();
                oG9Log.Log("CursorToMEssage::vImportCallLog:: Exception error:" + stkE[0].toString());
                oG9Log.Log("CursorToMEssage::vImportCallLog:: Exception error:" + e);
            } catch (Exception e) {

                StackTraceElement[] stkE = e.getStackTrace();
                oG9Log.Log("CursorToMEssage::vImportCallLog:: Exception error:" + stkE[0].toString());
                oG9Log.Log("CursorToMEssage::vImportCallLog:: Exception error:" + e);
            }
        }
    }

    /**
     * Only the listed SMS types are inserted; a message with a missing or other type is dropped
     * without a log entry. A message already present with the same date, address and type is not
     * inserted again. After an insert returns a uri, the stored max synced SMS date only ever
     * moves forward.
     */
    private void importSms(UserMessage oMessage) throws Exception {
        ContentValues values = messageToContentValues(oMessage, DataType.SMS);
        Integer messageType = values.getAsInteger(Telephony.TextBasedSmsColumns.TYPE);
        if (messageType != null) {
            if (messageType == Telephony.TextBasedSmsColumns.MESSAGE_TYPE_INBOX
                    || messageType == Telephony.TextBasedSmsColumns.MESSAGE_TYPE_SENT
                    || messageType == Telephony.TextBasedSmsColumns.MESSAGE_TYPE_OUTBOX
                    || messageType == Telephony.TextBasedSmsColumns.MESSAGE_TYPE_QUEUED
                    || messageType == Telephony.TextBasedSmsColumns.MESSAGE_TYPE_FAILED
                    || messageType == Telephony.TextBasedSmsColumns.MESSAGE_TYPE_DRAFT
                    || messageType == Telephony.TextBasedSmsColumns.MESSAGE_TYPE_ALL) {
                if (!smsExists(values)) {
                    Uri uri = mContext.getContentResolver().insert(SMS_PROVIDER, values);
                    if (uri != null) {
                        Long oMaxSyncedDateSms = values.getAsLong(Telephony.TextBasedSmsColumns.DATE);
                        oG9Log.Log("CursorToMEssage::importSms:: SMS has been Imported");
                        if (oMaxSyncedDateSms != null) {
                            if (PrefStore.getMaxSyncedDateSms(mContext) < oMaxSyncedDateSms) {
                                updateMaxSyncedDateSms(oMaxSyncedDateSms);
                            }
                        }
                    }
                }

            }
        }
    }

    /**
     * Keeps the same running totals as the batched SMS overload, and skips rows the same way once
     * forceStop is set.
     */
    public void vImportCallLog(RestoreFilesService oRestoreFilesService, RestoreFileInfo oRestoreFileInfo, ArrayList<UserMessage> lUserCallLog, int TotalFiles2Update, Bundle data, int storedtotalCount) {

        totalCount += lUserCallLog.size();
        for (int i = 0; i < lUserCallLog.size(); i++) {
            oG9Log.Log("CursorToMEssage::vImportCallLog::Importing CallLog No: " + String.valueOf(i + TotalFiles2Update).toString());
            try {
                if (!RestoreFilesService.forceStop) {
                    importCallLog(lUserCallLog.get(i));
                    totalRestoredCount++;
                    oRestoreFilesService.UpdateProgress(oRestoreFileInfo, data, totalRestoredCount, storedtotalCount == -1 ? totalCount : storedtotalCount, Enumeration.ServiceHandlerMessage.RestoreCallLog);
                }
            } catch (IllegalArgumentException e) {

                StackTraceElement[] stkE = e.getStackTrace();
                oG9Log.Log("CursorToMEssage::vImportCallLog:: Exception error:" + stkE[0].toString());
                oG9Log.Log("CursorToMEssage::vImportCallLog:: Exception error:" + e);
            } catch (IOException e) {

                StackTraceElement[] stkE = e.getStackTrace();
                oG9Log.Log("CursorToMEssage::vImportCallLog:: Exception error:" + stkE[0].toString());
                oG9Log.Log("CursorToMEssage::vImportCallLog:: Exception error:" + e);
            } catch (Exception e) {

                StackTraceElement[] stkE = e.getStackTrace();
                oG9Log.Log("CursorToMEssage::vImportCallLog:: Exception error:" + stkE[0].toString());
                oG9Log.Log("CursorToMEssage::vImportCallLog:: Exception error:" + e);
            }
        }
    }


    private void importCallLog(UserMessage oMessage) throws Exception {
        ContentValues values = messageToContentValues(oMessage, DataType.CALLLOG);
        if (!callLogExists(values)) {
            mContext.getContentResolver().insert(CALLLOG_PROVIDER, values);
            oG9Log.Log("CursorToMEssage::importCallLog:: CallLog has been Imported");
        }
    }

    /**
     * getHeader returns null for a missing or unreadable header. For call logs, a null or
     * non-numeric type or duration makes Integer.valueOf or Long.valueOf throw
     * NumberFormatException. The vImportCallLog loops catch that as an IllegalArgumentException
     * and skip the entry.
     */
    public ContentValues messageToContentValues(UserMessage message, DataType type) throws Exception {
        if (message == null) {
            throw new Exception("message is null");
        }

        if (type == DataType.SMS) {
            oG9Log.Log("CursorToMEssage::messageToContentValues:: Populating SMS data");
        } else {
            oG9Log.Log("CursorToMEssage::messageToContentValues:: Populating CallLog data");
        }

        ContentValues values = new ContentValues();

        switch (type) {
            case SMS:

                if (message.getBODY() == null){
                    throw new Exception("body is null");
                }

                final String bodyText = message.getBODY();

                if (bodyText == null) {
                    throw new Exception("body.getInputStream() is null for " + message.getBODY());
                }
                final String body = bodyText;

                final String address = getHeader(message, Headers.ADDRESS);
                values.put(Telephony.TextBasedSmsColumns.BODY, body.replaceAll(Pattern.quote("&brc123"), "{"));
                values.put(Telephony.TextBasedSmsColumns.ADDRESS, address);
                values.put(Telephony.TextBasedSmsColumns.TYPE, getHeader(message, Headers.TYPE));
                values.put(Telephony.TextBasedSmsColumns.PROTOCOL, getHeader(message, Headers.PROTOCOL));
                values.put(Telephony.TextBasedSmsColumns.SERVICE_CENTER, getHeader(message, Headers.SERVICE_CENTER));
                values.put(Telephony.TextBasedSmsColumns.DATE, getHeader(message, Headers.DATE));
                values.put(Telephony.TextBasedSmsColumns.STATUS, getHeader(message, Headers.STATUS));

                // Null when the address is null or when thread lookup was disabled by an earlier
                // failure.
                values.put(Telephony.TextBasedSmsColumns.THREAD_ID, getThreadId(mContext, address));
                // The mark-as-read preference replaces the stored read flag with "1".
                values.put(Telephony.TextBasedSmsColumns.READ,
                        (PrefStore.getMarkAsReadOnRestore(mContext)) ? "1" : getHeader(message, Headers.READ));
                break;

            case CALLLOG:
                values.put(CallLog.Calls.NUMBER, getHeader(message, Headers.ADDRESS));
                values.put(CallLog.Calls.TYPE, Integer.valueOf(getHeader(message, Headers.TYPE)));
                values.put(CallLog.Calls.DATE, getHeader(message, Headers.DATE));
                values.put(CallLog.Calls.DURATION, Long.valueOf(getHeader(message, Headers.DURATION)));
                // Restored calls are marked as already acknowledged.
                values.put(CallLog.Calls.NEW, 0);
                break;
            default:
                throw new Exception("don't know how to prepare SMS/CallLog ");
        }
        return values;
    }


    private boolean smsExists(ContentValues values) {
        oG9Log.Log("CursorToMEssage::smsExists:: Checking if the SMS already Exists");
        boolean exists = false;
        Cursor c = mContext.getContentResolver().query(
                SMS_PROVIDER,
                new String[]{Telephony.Sms._ID},
                Telephony.TextBasedSmsColumns.DATE + " = ? AND " + Telephony.TextBasedSmsColumns.ADDRESS + " = ? AND "
                        + Telephony.TextBasedSmsColumns.TYPE + " = ?",
                new String[]{values.getAsString(Telephony.TextBasedSmsColumns.DATE),
                        values.getAsString(Telephony.TextBasedSmsColumns.ADDRESS),
                        values.getAsString(Telephony.TextBasedSmsColumns.TYPE)},
                null);
        // A null cursor counts as not existing, so the message is inserted.
        if (c != null) {
            exists = c.getCount() > 0;
            GSUtilities.closeRes(c);
        }
        oG9Log.Log("CursorToMEssage::smsExists:: SMS already Exists: " + String.valueOf(exists).toString());
        return exists;
    }

    /**
     * A call is a duplicate only if number, duration, type and date all match.
     */
    private boolean callLogExists(ContentValues values) {
        oG9Log.Log("CursorToMEssage::callLogExists:: Checking if the CallLog already Exists");
        boolean exists = false;
        Cursor c = mContext.getContentResolver().query(CALLLOG_PROVIDER,
                new String[]{CallLog.Calls._ID},
                CallLog.Calls.NUMBER + " = ? AND "
                        + CallLog.Calls.DURATION + " = ? AND "
                        + CallLog.Calls.TYPE + " = ? AND "
                        + CallLog.Calls.DATE + " = ?",
                new String[]{values.getAsString(CallLog.Calls.NUMBER), values.getAsString(CallLog.Calls.DURATION),
                        values.getAsString(CallLog.Calls.TYPE), values.getAsString(CallLog.Calls.DATE)},
                null);
        if (c != null) {
            exists = c.getCount() > 0;
            GSUtilities.closeRes(c);
        }
        oG9Log.Log("CursorToMEssage::callLogExists:: CallLog already Exists: " + String.valueOf(exists).toString());
        return exists;
    }

    private static String getHeader(UserMessage message, String headerName) {
        try {
            String result = message.getHeader(headerName);
            if (result != null) {
                return result;
            }

        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Telephony$Threads.getOrCreateThreadId is looked up by reflection once and kept. Any failure
     * to find or call it sets threadsAvailable to false, after which every call on this instance
     * returns null. Results are cached per recipient, but null results are not.
     */
    public Long getThreadId(Context context, String recipient) {
        Long threadId = null;
        if (recipient != null && threadsAvailable) {
            if (mThreadIdCache.containsKey(recipient)) {
                threadId = mThreadIdCache.get(recipient);
            } else {
                if (getOrCreateThreadId == null) {
                    try {
                        telephonyThreads = Class.forName("android.provider.Telephony$Threads");
                        getOrCreateThreadId = telephonyThreads.getMethod("getOrCreateThreadId",
                                Context.class, String.class);
                    } catch (NoSuchMethodException exception) {
                        return noThreadsAvailable(exception);
                    } catch (ClassNotFoundException exception) {
                        return noThreadsAvailable(exception);
                    }
                }
                try {
                    // The method is static, so invoke ignores the receiver argument.
                    threadId = (Long) getOrCreateThreadId.invoke(telephonyThreads,
                            context, recipient);
                    if (threadId != null) {
                        mThreadIdCache.put(recipient, threadId);
                    }
                } catch (InvocationTargetException exception) {
                    return noThreadsAvailable(exception);
                } catch (IllegalAccessException exception) {
                    return noThreadsAvailable(exception);
                }
            }
        }

        return threadId;
    }

    /**
     * The true flag makes iteration access-ordered, and removeEldestEntry drops the least recently
     * used recipient once there are more than 500. This makes it an LRU cache of 500 entries.
     */
    private Map<String, Long> mThreadIdCache = new LinkedHashMap<String, Long>(
            MAX_THREAD_CACHE_SIZE + 1, .75F, true) {
        @Override
        public boolean removeEldestEntry(Map.Entry<String, Long> eldest) {
            return size() > MAX_THREAD_CACHE_SIZE;
        }
    };

    private Long noThreadsAvailable(Throwable e) {
        threadsAvailable = false;
        return null;
    }

    protected void updateMaxSyncedDateSms(long maxSyncedDate) {
        PrefStore.setMaxSyncedDateSms(mContext, maxSyncedDate);
    }

    void updateAllThreads(boolean sendResults) {
        mContext.getContentResolver().delete(Uri.parse("content://sms/conversations/-1"), null, null);
    }


    /**
     * Looks up the contact name for a number at most once per instance; a number with no matching
     * contact is cached under itself. If the lookup throws, the number is returned and nothing is
     * cached, so it is tried again next time.
     */
    private String sGetDisplayName(String Number) {
        String DisplayName = Number;

        try {
            if (DisplayNamesMap.containsKey(Number)) {
                DisplayName = DisplayNamesMap.get(Number);
            } else {
                String[] projection = new String[]{
                        ContactsContract.PhoneLookup.DISPLAY_NAME,
                        ContactsContract.PhoneLookup._ID
                };
                // Uri.encode keeps characters such as '#' or '/' in the number from altering the
                // lookup path.
                Uri contactUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(Number));
                Cursor Namecursor = mContext.getContentResolver().query(contactUri,
                        projection,
                        null,
                        null, null);
                if (Namecursor != null) {
                    if (Namecursor.moveToFirst()) {
                        DisplayName = Namecursor.getString(Namecursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
                    }
                    GSUtilities.closeRes(Namecursor);
                }
                DisplayNamesMap.put(Number, DisplayName);
            }
        } catch (Exception ex) {
            DisplayName = Number;
        }
        return DisplayName;
    }
}
