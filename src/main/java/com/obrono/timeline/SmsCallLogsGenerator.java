package com.obrono.timeline;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.Telephony;

import com.obrono.Entity.UserMessage;
import com.obrono.Utility.CursorToMessage;
import com.obrono.Utility.DataStorage;
import com.obrono.Utility.G9Log;
import com.obrono.Utility.G9Utility;
import com.obrono.Utility.GSUtilities;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The timeline's record of the messages or calls exported in one run, like ContactsGenerator for
 * contacts: the exported items go to one file "<time>.messages" or "<time>.calllog" in the cache,
 * and one backup item (type 2 messages, 4 calls) holds their count and a sample (the first three
 * messages, or the numbers of incoming, outgoing and missed calls).
 */
public class SmsCallLogsGenerator {

    private static final int SAMPLE_COUNT = 3;
    private static final long DAY = 24 * 60 * 60 * 1000L;

    private final Context mContext;
    private final G9Log mLog;
    private final G9Utility mUtility;
    private final DataStorage mDataStorage;
    private CursorToMessage.DataType mDataType = CursorToMessage.DataType.SMS;
    private boolean mIsMigration;
    private int mTotalSize;
    private long mCurrentTime;
    private String mFilePath;
    private int mCount;
    private final ArrayList<UserMessage> mSampleMessages = new ArrayList<UserMessage>();
    private final HashMap<SampleParser.CallLogType, Integer> mCallsCount = new HashMap<SampleParser.CallLogType, Integer>();

    public SmsCallLogsGenerator(Context context) {
        mContext = context;
        mLog = new G9Log().prepareLogSession(SmsCallLogsGenerator.class);
        mUtility = new G9Utility(context);
        mDataStorage = new DataStorage(context);
    }

    public void setDataType(CursorToMessage.DataType type) {
        mDataType = type;
    }

    public void setIsMigration(boolean isMigration) {
        mIsMigration = isMigration;
    }

    public void setTotalSize(int totalSize) {
        mTotalSize = totalSize;
    }

    private boolean isSms() {
        return mDataType == CursorToMessage.DataType.SMS;
    }

    private String fileType() {
        return isSms() ? "2" : "4";
    }

    private String folder() {
        HashMap<G9Utility.CacheDir, String> folders = mUtility.vCreateCasheDirectory();
        return folders.get(isSms() ? G9Utility.CacheDir.SMS : G9Utility.CacheDir.CALLLOG);
    }

    /**
     * Call before prepareList: opens the database and fixes this run's file.
     */
    public void initializeComponents() {
        mDataStorage.vOpenDBConnection();
        mCurrentTime = mUtility.getCurrentTime();
        mFilePath = folder() + File.separator + mCurrentTime + (isSms() ? ".messages" : ".calllog");
        for (SampleParser.CallLogType type : SampleParser.CallLogType.values()) {
            mCallsCount.put(type, 0);
        }
    }

    /**
     * Adds one chunk of exported items to this run's file and to the counts and sample.
     */
    public void prepareList(List<UserMessage> messages) {
        if (messages.isEmpty()) {
            return;
        }
        try {
            append(mFilePath, new Gson().toJson(messages));
        } catch (IOException e) {
            mLog.Log("prepareList :: " + e);
            return;
        }
        for (UserMessage message : messages) {
            mCount++;
            if (isSms()) {
                if (mSampleMessages.size() < SAMPLE_COUNT) {
                    mSampleMessages.add(message);
                }
            } else {
                SampleParser.CallLogType type = SampleParser.typeOf(message.getTYPE());
                mCallsCount.put(type, mCallsCount.get(type) + 1);
            }
        }
    }

    /**
     * Records this run's backup item, when anything was exported.
     */
    public void saveRecords() {
        if (mCount == 0) {
            return;
        }
        String sample = isSms() ? new Gson().toJson(mSampleMessages) : SampleParser.toSample(mCallsCount);
        List<BackupItem> items = new ArrayList<BackupItem>();
        items.add(new BackupItem(fileType(), mCount, mCurrentTime, mFilePath, false, sample));
        mDataStorage.insertUpdateItems(items);
        mLog.Log("saveRecords :: " + mDataType + " " + mCount + " of " + mTotalSize + (mIsMigration ? " (migration)" : ""));
    }

    /**
     * Writes the phone's messages (or calls) of the day starting at millis to a file of the
     * timeline cache, and returns its path.
     */
    public String generateFileFromTable(long millis) {
        Uri uri = isSms() ? Telephony.Sms.CONTENT_URI : CallLog.Calls.CONTENT_URI;
        String dateColumn = isSms() ? Telephony.TextBasedSmsColumns.DATE : CallLog.Calls.DATE;
        String path = folder() + File.separator + millis + (isSms() ? ".messages" : ".calllog");
        ArrayList<UserMessage> messages = new ArrayList<UserMessage>();
        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver().query(uri, null, dateColumn + ">=? AND " + dateColumn + "<?",
                    new String[]{String.valueOf(millis), String.valueOf(millis + DAY)}, dateColumn);
            while (cursor != null && cursor.moveToNext()) {
                messages.add(isSms() ? smsFrom(cursor) : callFrom(cursor));
            }
            new File(path).delete();
            if (!messages.isEmpty()) {
                append(path, new Gson().toJson(messages));
            }
        } catch (RuntimeException | IOException e) {
            mLog.Log("generateFileFromTable :: " + e);
        } finally {
            GSUtilities.closeRes(cursor);
        }
        return path;
    }

    private static String column(Cursor cursor, String name) {
        int index = cursor.getColumnIndex(name);
        return index < 0 ? null : cursor.getString(index);
    }

    private static UserMessage smsFrom(Cursor cursor) {
        UserMessage message = new UserMessage();
        message.setID(column(cursor, Telephony.Sms._ID));
        message.setADDRESS(column(cursor, Telephony.TextBasedSmsColumns.ADDRESS));
        message.setBODY(column(cursor, Telephony.TextBasedSmsColumns.BODY));
        message.setTYPE(column(cursor, Telephony.TextBasedSmsColumns.TYPE));
        message.setDATE(column(cursor, Telephony.TextBasedSmsColumns.DATE));
        message.setTHREADID(column(cursor, Telephony.TextBasedSmsColumns.THREAD_ID));
        message.setREAD(column(cursor, Telephony.TextBasedSmsColumns.READ));
        message.setSTATUS(column(cursor, Telephony.TextBasedSmsColumns.STATUS));
        return message;
    }

    private static UserMessage callFrom(Cursor cursor) {
        UserMessage message = new UserMessage();
        message.setID(column(cursor, CallLog.Calls._ID));
        message.setADDRESS(column(cursor, CallLog.Calls.NUMBER));
        message.setTYPE(column(cursor, CallLog.Calls.TYPE));
        message.setDATE(column(cursor, CallLog.Calls.DATE));
        message.setDURATION(column(cursor, CallLog.Calls.DURATION));
        message.setDISPLAYNAME(column(cursor, CallLog.Calls.CACHED_NAME));
        return message;
    }

    private static void append(String path, String text) throws IOException {
        FileOutputStream out = new FileOutputStream(path, true);
        try {
            out.write(text.getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }
}
