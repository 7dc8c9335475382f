/*
 * Moves backup data between one file on disk and the device. Java object serialization and raw
 * string writes store it, and several readers stream it back. The JSON readers read a large array
 * of objects in 200 KiB chunks. Each chunk is cut at its last "},{" boundary and closed as an
 * array of its own, and the unfinished tail is carried into the next chunk, so records are handled
 * in batches. SMS and call-log batches go to a CursorToMessage, whose firstIndex advances from
 * batch to batch; calendar batches are written through the calendar content provider by
 * vImportCalendars. Calendar import depends on record order (calendars, then events, then
 * reminders and attendees) because each later record's parent id is translated through maps that
 * earlier records fill.
 */
package com.obrono.Utility;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;

import com.obrono.Entity.UserMessage;
import com.obrono.Entity.RestoreFileInfo;
import com.obrono.Utility.CursorToMessage.DataType;
import com.obrono.Utility.Enumeration.ServiceHandlerMessage;
import com.obrono.gcloudbackup.RestoreFilesService;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.StringReader;
import java.lang.reflect.Type;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vcard.io.iosCalendar.AlarmObject;
import vcard.io.iosCalendar.CalendarObject;
import vcard.io.iosCalendar.EventObject;

/**
 * Calendar import keeps per-run state in fields: column names, counters and id maps. The calendar
 * methods therefore depend on being called in sequence on one instance.
 */
public class ObjectSerializer {
	private G9Utility oUtility;
	private final String TAG = "ObjectSerializer";
	private G9Log oG9Log;
	private String SMS_FILE_NAME, LOG_FILE_NAME, BOOKMARK_FILE_NAME, SETTINGS_FILE_NAME, CALENDARS_FILE_NAME;
	/**
	 * Chunk size for the streaming readers is 200 * 1024 = 204800 bytes. The chunk count is
	 * derived from it; for example, a 450000-byte file gives ceil(450000 / 204800) = 3 reads.
	 */
	private int max_buffer_size = 200 * 1024;
	private Context mContext;
	/**
	 * Column names set by ColumnsDependOnVersion. FillCalendarContentValue and the calendar lookup
	 * use them as keys, so that method must run before either.
	 */
	private String CalendarDisplayName = "", CalendarColor = "", CalendarAccessLevel = "", CalendarTimezone = "",CalendarAccountName = "",CalendarAccountType = "";
	/**
	 * Progress counters for calendars: totalCalenders grows by each batch's array length, and
	 * totalRestoredCalenders grows by one for each record processed.
	 */
	private int totalCalenders = 0, totalRestoredCalenders = 0;
	/**
	 * Maps a calendar's _id in the backup to [new row id, account name, account type]. Events use
	 * it to find their new calendar_id and the account for the sync-adapter URI.
	 */
	private HashMap<String, ArrayList<String>> CalendarsInfo;
	/**
	 * Maps an event's _id in the backup to [new event row id, account name]. Reminders and
	 * attendees translate event_id through it, and the attendee check compares emails against the
	 * stored account name.
	 */
	private HashMap<String, ArrayList<String>> EventsInfo;

	/**
	 * Leaves every path, the log, the context and the utility null.
	 */
	public ObjectSerializer() {
	}

	/**
	 * Every data type shares the one FilePath, so the type argument of later calls picks a code
	 * branch but never a different file.
	 */
	public ObjectSerializer(Context context, String FilePath) {
		this.SMS_FILE_NAME = FilePath;
		this.LOG_FILE_NAME = FilePath;
		this.BOOKMARK_FILE_NAME = FilePath;
		this.SETTINGS_FILE_NAME = FilePath;
		this.CALENDARS_FILE_NAME = FilePath;
		this.oG9Log = new G9Log();
		oG9Log.prepareLogSession(ObjectSerializer.class);
		this.mContext = context;
		this.oUtility = new G9Utility(context);
	}

	/**
	 * Reads a single Java-serialized object from the file. Any failure, including a type with no
	 * branch (which leaves the stream null), is logged and yields null.
	 */
	public Object deserialize(DataType oDataType) {
		ObjectInputStream in = null;
		Object deserializedObject = null;
		try {
			if (oDataType == DataType.SMS)
				in = new ObjectInputStream(new FileInputStream(SMS_FILE_NAME));
			else if (oDataType == DataType.CALLLOG)
				in = new ObjectInputStream(new FileInputStream(LOG_FILE_NAME));
			else if (oDataType == DataType.BOOKMARK)
				in = new ObjectInputStream(new FileInputStream(
						BOOKMARK_FILE_NAME));
			else if (oDataType == DataType.SETTINGS)
				in = new ObjectInputStream(new FileInputStream(
						SETTINGS_FILE_NAME));
			else if (oDataType == DataType.CALENDARS)
				in = new ObjectInputStream(new FileInputStream(
						CALENDARS_FILE_NAME));

			deserializedObject = in.readObject();
		} catch (Exception ex) {
			oG9Log.Log(TAG + " :: deserialize :: Exception when deserialize object :: " + ex.getMessage());
		} finally {
			GSUtilities.closeRes(in);
		}
		return deserializedObject;
	}

	/**
	 * Rebuilds the SMS file's JSON text as a run of separately closed arrays, one per chunk, for
	 * example [{a},{b}][{c}]. Any exception is logged and the result is an empty string.
	 */
	public String deserializeJson() {
		InputStream in = null;
		String deserializedObject = "";
		try {
			// Read from a file, convert the contents into a byte array
			in = new FileInputStream(SMS_FILE_NAME);

			// The first read fills at most 204800 bytes, or the whole file when it is smaller.
			int size = (int) new File(SMS_FILE_NAME).length();

			String CurData, PreData = "", NewData;
			int numOfChunks = 0;
			int buffer_size = Math.min(max_buffer_size, size);

			byte[] buffer = new byte[buffer_size];

			// read the file
			int read = in.read(buffer);
			numOfChunks = (int) Math.ceil((double) size / max_buffer_size);
			int chunk = 0;
			while (read > 0) {
				chunk++;
				NewData = new String(buffer);
				NewData = PreData + NewData;

				// A single-chunk file holding a complete array is kept as is, and the loop ends.
				if ((chunk == 1) && NewData.contains("[{")
						&& (chunk == numOfChunks) && NewData.contains("}]")) {
					deserializedObject += NewData;
					break;
				} else if ((chunk == 1) && NewData.contains("[{")) {
					// First of several chunks: the text is cut at the last "},{" and closed with
					// "}]", and the tail, which begins with "},{", is carried in PreData. For
					// example, [{a},{b},{c keeps [{a},{b}] and carries },{c.
					CurData = NewData.substring(0,
							NewData.lastIndexOf("},{"))
							+ "}]";
					PreData = NewData.substring(NewData
							.lastIndexOf("},{"));
					deserializedObject += CurData;
				} else if (((chunk == 1) && NewData.contains("[{"))
						|| ((chunk == numOfChunks) && NewData
								.contains("}]"))) {
					// Last chunk: PreData begins with "},{", so those three characters are
					// replaced by "[{". For example, },{c},{d}] becomes [{c},{d}].
					if ((chunk == numOfChunks)
							&& (NewData.contains("}]"))) {
						CurData = "[{"+ NewData.substring("},{".length());
						deserializedObject += CurData;
						break;
					}
				} else {
					// Middle chunk: the leading "},{" is dropped, the text is cut at the last
					// "},{" and wrapped in [{...}]. For example, },{c},{d},{e gives [{c},{d}] and
					// carries },{e.
					CurData = NewData.substring("},{".length(),
							NewData.lastIndexOf("},{"));
					CurData = "[{" + CurData + "}]";
					PreData = NewData.substring(NewData
							.lastIndexOf("},{"));
					deserializedObject += CurData;
				}

				// After the end of the file, available() is 0. The next buffer is then empty, read
				// returns 0, and the loop stops.
				buffer = new byte[Math.min(max_buffer_size,
						in.available())];
				read = in.read(buffer);
			}
			in.close();
		} catch (Exception ex) {
			oG9Log.Log(TAG + " :: deserializeJson :: Exception when deserialize string json :: " + ex.getMessage());
			deserializedObject = "";
		} finally {
			GSUtilities.closeRes(in);
		}
		return deserializedObject;
	}

	/**
	 * Only the CALENDARS type opens the file. For any other type the read hits the null stream,
	 * the exception is caught and false is returned. Otherwise the result is true only when the
	 * file opened and every read completed without an exception.
	 */
	public boolean deserializeAndImport(DataType oDataType) {
		InputStream in = null;
		boolean IsSuccessed = true;
		try {

			if (oDataType == DataType.CALENDARS){
					in = new FileInputStream(CALENDARS_FILE_NAME);
					oG9Log.Log(TAG + " : deserializeAndImport : CalendarSize= "+ in.available());
			}

			// Reads in steps of at most 32 KiB. The loop ends when available() reaches 0, because
			// the empty buffer then makes read return 0.
			int buffer_size = Math.min(32 * 1024, in.available());
			byte[] buffer = new byte[buffer_size];
			StringBuilder sBuffer = new StringBuilder();
			while (in.read(buffer) > 0) {
				sBuffer.append(new String(buffer));
				buffer = new byte[Math.min(32 * 1024, in.available())];
			}

		} catch (Exception ex) {
			IsSuccessed = false;
			oG9Log.Log(TAG + " : deserializeAndImport : Exception= "+ oUtility.getErrorMessage(getClass(), ex));
		} finally {
			GSUtilities.closeRes(in);
		}

		if (oDataType == DataType.CALENDARS)
			oG9Log.Log(TAG + " : deserializeAndImport : vImportCalendar :: End : IsSuccessed="+ IsSuccessed);
		
		return IsSuccessed;
	}
	
	/**
	 * Streams the SMS, call-log or calendar file and imports it batch by batch, passing each
	 * closed JSON array to vImportMessages, vImportCallLog or vImportCalendars. Any exception is
	 * logged and rethrown wrapped, after the stream is closed.
	 */
	public String deserializeAndImport(RestoreFilesService service, RestoreFileInfo oRestoreFileInfo, Bundle bundle, 
			CursorToMessage oCursorToMessage, G9Log oG9Log, DataType oDataType) throws Exception {
		InputStream in = null;
		String deserializedObject = null;
		try {
			int size = 0;
			if (oDataType == DataType.SMS){
				in = new FileInputStream(SMS_FILE_NAME);
				size = (int) new File(SMS_FILE_NAME).length();
			}
			else if (oDataType == DataType.CALLLOG){
				in = new FileInputStream(LOG_FILE_NAME);
				size = (int) new File(LOG_FILE_NAME).length();
			}else if (oDataType == DataType.CALENDARS){
				in = new FileInputStream(CALENDARS_FILE_NAME);
				size = (int) new File(CALENDARS_FILE_NAME).length();
				// The calendar id maps are created fresh here. vImportCalendars writes into them,
				// so it can only work after this path has started.
				CalendarsInfo = new HashMap<String, ArrayList<String>>();
				EventsInfo = new HashMap<String, ArrayList<String>>();
			}

			String CurData, PreData = "", NewData;
			int numOfChunks = 0;
			int buffer_size = size;
			
			// Calendars are read in one piece of the full file size, so one chunk holds the whole
			// array and every calendar is seen before its events. Other types stream in
			// 204800-byte chunks.
			if(oDataType != DataType.CALENDARS){
				buffer_size = Math.min(max_buffer_size, size);
				numOfChunks = (int) Math.ceil((double) size / max_buffer_size);
			}else
				numOfChunks = 1;
				

			byte[] buffer = new byte[buffer_size];

			// read the file
			int read = in.read(buffer);
			int chunk = 0;
			// Bytes of a UTF-8 character that is split across two reads are held here and
			// prepended to the next read. This way no character is decoded from only part of its
			// bytes.
			byte[] pendingBytes = new byte[0];

			// Counters restart for each import so that progress counts begin at zero.
			totalRestoredCalenders = totalCalenders = 0;
			if(oCursorToMessage != null){
				oCursorToMessage.totalCount = oCursorToMessage.totalRestoredCount = 0;
				
			}

			// A value of -1 means no count header was found. vImportCalendars then falls back to
			// its running total; the value is passed unchanged to the SMS and call-log importers.
			int arrLength = -1;
			while (read > 0) {
				chunk++;
				byte[] chunkBytes = new byte[pendingBytes.length + read];
				System.arraycopy(pendingBytes, 0, chunkBytes, 0, pendingBytes.length);
				System.arraycopy(buffer, 0, chunkBytes, pendingBytes.length, read);
				// Only the complete UTF-8 prefix is decoded. For example, a read that ends in the
				// first two bytes of a three-byte character decodes everything but those two
				// bytes, which move to pendingBytes.
				int completeLength = completeUtf8Length(chunkBytes);
				pendingBytes = Arrays.copyOfRange(chunkBytes, completeLength, chunkBytes.length);
				NewData = new String(chunkBytes, 0, completeLength);
							
				if(NewData.startsWith("Count:")){
					// The data starts with a "Count:<n>" prefix before the JSON array
					String arr = NewData.substring(0, NewData.indexOf("["));
					// The prefix up to the first "[" is removed from the data, then parsed as the
					// record total after "Count:" and the "\n\r" separator are dropped. For
					// example, Count:120\n\r[{... gives arrLength 120.
					NewData = NewData.replace(arr, "");
					arr = arr.replace("Count:", "");
					arrLength = Integer.parseInt(arr.replace("\n\r", ""));
				}else if(NewData.startsWith("{\"Count:\"")){
					String arr = NewData.substring(0, NewData.indexOf("}")+1);
					NewData = NewData.replace(arr + "\n\r", "");
					JSONObject mJCountObject = new JSONObject(arr);
					mJCountObject.get("Count:");
					arrLength = Integer.parseInt(mJCountObject.get("Count:").toString());
				}
				
				// The carried tail is joined only after the header check, so a header is stripped
				// only from a chunk whose own text starts with it.
				NewData = PreData + NewData;
				
				// The whole array fits in one chunk, which is always the case for calendars. It is
				// imported at once and the loop ends.
				if ((chunk == 1) && NewData.contains("[{") && (chunk == numOfChunks) && NewData.contains("}]")) {
					if (oDataType == DataType.SMS)
						vImportMessages(service, oRestoreFileInfo, bundle, oCursorToMessage, oG9Log, oDataType, NewData, arrLength);
					else if (oDataType == DataType.CALLLOG)
						vImportCallLog(service, oRestoreFileInfo, oCursorToMessage, oG9Log, oDataType, NewData, bundle, arrLength);
					else if (oDataType == DataType.CALENDARS)
						vImportCalendars(service, NewData, oRestoreFileInfo, bundle, arrLength);
										
					break;
				} else if ((chunk == 1) && NewData.contains("[{")) {
					// Same split as in deserializeJson: the records up to the last "},{" are
					// closed with "}]" and imported now, and the remainder waits in PreData.
					CurData = NewData.substring(0,
							NewData.lastIndexOf("},{"))
							+ "}]";
					PreData = NewData.substring(NewData.lastIndexOf("},{"));
					if (oDataType == DataType.SMS)
						vImportMessages(service, oRestoreFileInfo, bundle, oCursorToMessage, oG9Log, oDataType, CurData, arrLength);
					else if (oDataType == DataType.CALLLOG)
						vImportCallLog(service, oRestoreFileInfo, oCursorToMessage, oG9Log, oDataType, CurData, bundle, arrLength);
					else if (oDataType == DataType.CALENDARS)
						vImportCalendars(service, CurData, oRestoreFileInfo, bundle, arrLength);
				} else if (((chunk == 1) && NewData.contains("[{"))
						|| ((chunk == numOfChunks) && NewData
								.contains("}]"))) {
					if ((chunk == numOfChunks)
							&& (NewData.contains("}]"))) {
						// Last chunk: the carried "},{" is replaced by "[{" to form the final
						// array, which is imported before the loop ends.
						CurData = "[{" + NewData.substring("},{".length());
						if (oDataType == DataType.SMS)
							vImportMessages(service, oRestoreFileInfo, bundle, oCursorToMessage, oG9Log, oDataType, CurData, arrLength);
						else if (oDataType == DataType.CALLLOG)
							vImportCallLog(service, oRestoreFileInfo, oCursorToMessage, oG9Log, oDataType, CurData, bundle, arrLength);
						else if (oDataType == DataType.CALENDARS)
							vImportCalendars(service, CurData, oRestoreFileInfo, bundle, arrLength);
						
						break;
					}
				} else {
					// Middle chunk: the leading "},{" and the trailing partial record are cut
					// away, and the remaining records are imported as their own array.
					CurData = NewData.substring("},{".length(),
							NewData.lastIndexOf("},{"));
					CurData = "[{" + CurData + "}]";
					PreData = NewData.substring(NewData.lastIndexOf("},{"));
					
					if (oDataType == DataType.SMS)
						vImportMessages(service, oRestoreFileInfo, bundle, oCursorToMessage, oG9Log, oDataType, CurData, arrLength);
					else if (oDataType == DataType.CALLLOG)
						vImportCallLog(service, oRestoreFileInfo, oCursorToMessage, oG9Log, oDataType, CurData, bundle, arrLength);
					else if (oDataType == DataType.CALENDARS)
						vImportCalendars(service, CurData, oRestoreFileInfo, bundle, arrLength);
					
				}
				// Once the file is exhausted this buffer has length 0, so read returns 0 and the
				// loop ends.
				buffer = new byte[Math
						.min(max_buffer_size, in.available())];
				read = in.read(buffer);
			}
			
			
			if (oDataType == DataType.SMS){
				// After all SMS batches, progress reports the thread-update stage, and
				// updateAllThreads runs once over everything imported.
				service.UpdateProgress(oRestoreFileInfo, bundle, oCursorToMessage.firstIndex,
						oCursorToMessage.totalFiles, ServiceHandlerMessage.UpdatingThreads);

				oG9Log.Log("CursorToMEssage::vImportSMS:: Updating Threads");
				// Update Thread
				oCursorToMessage.updateAllThreads(false);
				oG9Log.Log("vImportSMS:: End");
			}else if (oDataType == DataType.CALLLOG)
				oG9Log.Log("vImportCallLog:: End");

			else if (oDataType == DataType.CALENDARS) {
					// Drops the id mappings once every calendar record has been handled.
					CalendarsInfo.clear();
					EventsInfo.clear();
					oG9Log.Log("deserializeAndImport :: vImportCalendar :: End");
			}
		} catch (Exception ex) {
			oG9Log.Log(TAG + " :: deserializeAndImport :: Exception when deserialize string json :: " + ex.getMessage());
			// The failure is wrapped and rethrown so the caller sees it; the finally block still
			// closes the stream.
			throw new Exception(ex);
		} finally {
			GSUtilities.closeRes(in);
		}
		return deserializedObject;
	}

	/**
	 * 
	 * This Method is used to Parse the Data + Records. 
	 * 
	 * @param oG9Log
	 * @param oDataType
	 * @return ArrayList<UserMessage>
	 * @throws Exception
	 */
	public ArrayList<UserMessage> deserializeAndParse(G9Log oG9Log, DataType oDataType) throws Exception{
		// Uses the same chunked split as deserializeAndImport but returns the parsed records
		// instead of importing them. Only the SMS type adds entries, so the other types return an
		// empty list.
		InputStream in = null;
	    ArrayList<UserMessage> lUserMessages = new ArrayList<UserMessage>();
	    
		try {
			int size = 0;
			if (oDataType == DataType.SMS){
				new RestoreFilesService();
				in = new FileInputStream(SMS_FILE_NAME);
				size = (int) new File(SMS_FILE_NAME).length();
			}
			else if (oDataType == DataType.CALLLOG){
				in = new FileInputStream(LOG_FILE_NAME);
				size = (int) new File(LOG_FILE_NAME).length();
			}else if (oDataType == DataType.CALENDARS){
				in = new FileInputStream(CALENDARS_FILE_NAME);
				size = (int) new File(CALENDARS_FILE_NAME).length();
				
			}
			
			String CurData, PreData = "", NewData;
			int numOfChunks = 0;
			int buffer_size = Math.min(max_buffer_size, size);
			
			numOfChunks = (int) Math.ceil((double) size / max_buffer_size);
			byte[] buffer = new byte[buffer_size];
			// read the file
			int read = in.read(buffer);
			int chunk =0;
			byte[] pendingBytes = new byte[0];
			while (read > 0) {
				chunk++;
				byte[] chunkBytes = new byte[pendingBytes.length + read];
				System.arraycopy(pendingBytes, 0, chunkBytes, 0, pendingBytes.length);
				System.arraycopy(buffer, 0, chunkBytes, pendingBytes.length, read);
				int completeLength = completeUtf8Length(chunkBytes);
				pendingBytes = Arrays.copyOfRange(chunkBytes, completeLength, chunkBytes.length);
				NewData = new String(chunkBytes, 0, completeLength);
				NewData = PreData + NewData;
				
				if ((chunk == 1) && NewData.contains("[{") && (chunk == numOfChunks) && NewData.contains("}]")) {
					// Joins arrays that sit back to back in the text, for example [{a}][{b}]
					// becomes [{a},{b}], so that Gson sees a single array.
					NewData = NewData.replace("}][{", "},{");
					if (oDataType == DataType.SMS)
						lUserMessages.addAll(vParseMessages(oDataType, NewData));
					else if (oDataType == DataType.CALLLOG)
					{}
					else if (oDataType == DataType.CALENDARS)
					{}
					
					break;
				} else if ((chunk == 1) && NewData.contains("[{")) {
					CurData = NewData.substring(0,
							NewData.lastIndexOf("},{"))
							+ "}]";
					PreData = NewData.substring(NewData.lastIndexOf("},{"));
					CurData = CurData.replace("}][{", "},{");
					if (oDataType == DataType.SMS)
						lUserMessages.addAll(vParseMessages(oDataType, CurData));
					else if (oDataType == DataType.CALLLOG)
					{}
					else if (oDataType == DataType.CALENDARS)
					{}
					
				} else if (((chunk == 1) && NewData.contains("[{")) || 
						((chunk == numOfChunks) && NewData.contains("}]"))) {
					
					if ((chunk == numOfChunks) && (NewData.contains("}]"))) {
						CurData = "[{" + NewData.substring("},{".length());
						CurData = CurData.replace("}][{", "},{");
						if (oDataType == DataType.SMS)
							lUserMessages.addAll(vParseMessages(oDataType, CurData));
						else if (oDataType == DataType.CALLLOG)
						{}
						else if (oDataType == DataType.CALENDARS)
						{}
						break;
					}
				} else {
					CurData = NewData.substring("},{".length(),
							NewData.lastIndexOf("},{"));
					CurData = "[{" + CurData + "}]";
					PreData = NewData.substring(NewData.lastIndexOf("},{"));
					CurData = CurData.replace("}][{", "},{");
					if (oDataType == DataType.SMS)
						lUserMessages.addAll(vParseMessages(oDataType, CurData));
					else if (oDataType == DataType.CALLLOG)
					{}
					else if (oDataType == DataType.CALENDARS)
					{}
					
				}
				buffer = new byte[Math.min(max_buffer_size, in.available())];
				read = in.read(buffer);
			}
			
			if (oDataType == DataType.SMS)
				oG9Log.Log("vImportSMS:: End");
			else if (oDataType == DataType.CALLLOG)
				oG9Log.Log("vImportCallLog:: End");
			else if (oDataType == DataType.CALENDARS)
				oG9Log.Log("deserializeAndImport :: vImportCalendar :: End");
			
			in.close();
		} catch (Exception ex) {
			oG9Log.Log(TAG + " :: deserializeAndImport :: Exception when deserialize string json :: " + ex.getMessage());
			throw new Exception(ex);
		} finally {
			GSUtilities.closeRes(in);
		} 
		
		return lUserMessages;
	}

	/**
	 * Parses one batch, grows totalFiles by its size, imports it from the current firstIndex and
	 * then moves firstIndex past it. For example, batches of 500 and 300 start at 0 and 500 and
	 * leave firstIndex at 800. The advance must come after the import so that each batch gets the
	 * offset of its own first record.
	 */
	private void vImportCallLog(RestoreFilesService service, RestoreFileInfo oRestoreFileInfo,
			CursorToMessage oCursorToMessage, G9Log oG9Log, DataType oDataType, String sJson, Bundle bundle, int totalCount){
		Type listType = new TypeToken<ArrayList<UserMessage>>() {
		}.getType();
		Gson gson = new Gson();
		oCursorToMessage.lUserCallLog = gson.fromJson(sJson, listType);
		oCursorToMessage.totalFiles += oCursorToMessage.lUserCallLog.size();  
		oG9Log.Log("vImportCallLog:: CallLog String Json Deserialized From " + oCursorToMessage.firstIndex + 
				" to " + (oCursorToMessage.totalFiles-1));
		oG9Log.Log("vImportCallLog:: Importing CallLog From " + oCursorToMessage.firstIndex + " to " + 
				(oCursorToMessage.lUserCallLog.size() -1 +oCursorToMessage.firstIndex));
		oCursorToMessage.vImportCallLog(service, oRestoreFileInfo, oCursorToMessage.lUserCallLog, oCursorToMessage.firstIndex, bundle, totalCount);
		oCursorToMessage.firstIndex += oCursorToMessage.lUserCallLog.size(); 
	}
	
	/**
	 * Same batch flow as vImportCallLog, but parsing goes through a lenient JsonReader, which
	 * accepts some input that strict parsing rejects. totalFiles is not changed here.
	 */
	private void vImportMessages(RestoreFilesService service, RestoreFileInfo oRestoreFileInfo, Bundle bundle,
			CursorToMessage oCursorToMessage, G9Log oG9Log, DataType oDataType, String sJson, int totalCount) {

		Type listType = new TypeToken<ArrayList<UserMessage>>() {
		}.getType();

		Gson gson = new Gson();
		JsonReader reader = new JsonReader(new StringReader(sJson));
		reader.setLenient(true);
		oCursorToMessage.lUserMessage = gson.fromJson(reader, listType);

		oG9Log.Log("vImportSMS:: SMS String Json Deserialized  From " + oCursorToMessage.firstIndex + " to " + 
				(oCursorToMessage.lUserMessage.size() -1 +oCursorToMessage.firstIndex));
		oG9Log.Log("vImportSMS:: Importing SMS  From " + oCursorToMessage.firstIndex + " to " + 
				(oCursorToMessage.lUserMessage.size() -1 +oCursorToMessage.firstIndex));
		oCursorToMessage.vImportSMS(service, oCursorToMessage.lUserMessage, oRestoreFileInfo,
				bundle, oCursorToMessage.firstIndex, totalCount);
		oCursorToMessage.firstIndex += oCursorToMessage.lUserMessage.size();
	}
	
	/**
	 * Returns how many leading bytes end on a full UTF-8 character. It steps back over at most
	 * three continuation bytes (10xxxxxx), reads the sequence length from the lead byte, and cuts
	 * before the lead when the sequence is short. For example, for a tail of E2 82, i stops at E2,
	 * 3 bytes are needed but only 2 remain, so the length minus 2 is returned. An ASCII last byte,
	 * an array of only continuation bytes, or an empty array returns the full length.
	 */
	private int completeUtf8Length(byte[] data) {
		int i = data.length - 1;
		while (i >= 0 && data.length - i < 4 && (data[i] & 0xC0) == 0x80)
			i--;
		if (i < 0)
			return data.length;
		int lead = data[i] & 0xFF;
		int needed = lead >= 0xF0 ? 4 : lead >= 0xE0 ? 3 : lead >= 0xC0 ? 2 : 1;
		return (data.length - i < needed) ? i : data.length;
	}

	/**
	 * Parses one closed array into UserMessage records with strict Gson parsing, unlike the
	 * lenient reader in vImportMessages.
	 */
	private ArrayList<UserMessage> vParseMessages(DataType oDataType,String sJson){
		Type listType = new TypeToken<ArrayList<UserMessage>>() {
		}.getType();

		Gson gson = new Gson();
		return gson.fromJson(sJson, listType);
	}
	
	/**
	 * This Method Used to Restore The Calendars
	 * @param jsonCalendar
	 */
	@SuppressLint("NewApi")
	public void vImportCalendars(RestoreFilesService service, String jsonCalendar, RestoreFileInfo restoreFileInfo, 
			Bundle bundle, int totalCount)
	{
		oG9Log.Log(TAG+" :: vImportCalendars:: Start");
		
		// Column names are chosen before any record is read, because FillCalendarContentValue and
		// the calendar lookup below key on them.
		ColumnsDependOnVersion();
		String BaseCalenderUri = "content://com.android.calendar/";
        ContentResolver resolver = mContext.getContentResolver();
        
        try
        {
        	JSONArray JCalendarsArray;
        	try
        	{
	        	// For Android Format
	        	JCalendarsArray = new JSONArray(jsonCalendar);
        	}
        	catch(JSONException e)
        	{
        		// For IOS Format
        		String sNewJsonArray = convertIosToAndroidJson(jsonCalendar);
        		// Text that does not parse as a JSON array is treated as an iOS backup object and
        		// rebuilt as an ordered array. If that still fails to parse, the outer catch logs
        		// it and nothing from this batch is imported.
        		JCalendarsArray = new JSONArray(sNewJsonArray);
        	}
        	
        	totalCalenders += JCalendarsArray.length() ;
        	
        	for (int i=0; i< JCalendarsArray.length(); i++)
        	{
        		totalRestoredCalenders++;
        		ContentValues content_values = new ContentValues();
        		
        		// Progress uses the header count when one was found (totalCount is not -1), and
        		// the running total otherwise. For example, the third record of a 40-record array
        		// without a header reports 3 of 40.
        		service.UpdateProgress(restoreFileInfo, bundle, totalRestoredCalenders, (totalCount==-1? totalCalenders: totalCount), 
        				ServiceHandlerMessage.RestoreCalendars);
        		
        		JSONObject Jobject = JCalendarsArray.getJSONObject(i);
        		
        		String TableName = (String) Jobject.get("Calender_Table");
        		
        		String CalenderTableUri = BaseCalenderUri + TableName; 
        		
        		Cursor localCursor = null;
        		
        		if(TableName.equals("calendars"))
        		{
        			// Check If The Calendar Entry Not Found, Then Insert It

        			// CALCULATE CONDITION
        			StringBuilder CalendarCondition = new StringBuilder();
        			ArrayList<String> CalendarArgs = new ArrayList<String>();
        			
        			String AccountName, AccountType;
        			
        			if(Jobject.has("account_name")){
        				AccountName = Jobject.getString("account_name");
        				AccountType = Jobject.getString("account_type"); 
        				// The selection uses the version-dependent account column, while the value
        				// comes from whichever account key the record carries. Both backup shapes
        				// are therefore matched the same way.
        				CalendarCondition.append(CalendarAccountName+"=?");
        				CalendarArgs.add(Jobject.getString("account_name"));
        			}
        			else{
        				AccountName = Jobject.getString("_sync_account");
        				AccountType = Jobject.getString("_sync_account_type"); 
        				CalendarCondition.append(CalendarAccountName+"=?");
        				CalendarArgs.add(Jobject.getString("_sync_account"));
        			}
        			
        			if(Jobject.has("name")){
        				CalendarCondition.append(" AND name=?");
        				CalendarArgs.add(Jobject.getString("name"));
        			}
        			
        			
        			// An existing calendar with the same account and name is reused, so restoring
        			// twice does not create a second calendar.
        			localCursor = resolver.query(Uri.parse(CalenderTableUri), new String[]{"_id"}, 
        					CalendarCondition.toString(), CalendarArgs.toArray(new String[CalendarArgs.size()]), null);

        			long CalendarRowId = -1;
        			
        			if(localCursor.getCount() > 0)
        			{
        				localCursor.moveToFirst();
        				// CalendarId
        				CalendarRowId = localCursor.getLong(0); 
        			}
        			
        			else
        			{
        				// INSERT THIS CALENDAR
        				try
        				{
	    					// If this insert fails, CalendarRowId stays -1, no mapping is stored,
	    					// and this calendar's events later get no calendar_id.
	    					content_values = FillCalendarContentValue(Jobject, TableName);
	    					
	    					// Calendars Rows is Inserted As SyncAdapter,
	                        // So We Need To Make Uri To be SyncAdapter
	                        Uri CalendarSyncAdapter = GSUtilities.CalendarUriAsSyncAdapter(
	                        		Uri.parse(CalenderTableUri), AccountName, AccountType);
	                        
	                        // Insert Content Value
	                        CalendarRowId = ContentUris.parseId(resolver.insert(CalendarSyncAdapter, content_values));
        				}
        				catch (Exception e) 
        				{	
        					oG9Log.Log(TAG+ " : vImportCalendars : Exception =" + 
									oUtility.getErrorMessage(getClass(), e));
        				}        				
        			}
        			
        			if(CalendarRowId != -1)
        			{
        				ArrayList<String> InfoList = new  ArrayList<String>();
        				InfoList.add(String.valueOf(CalendarRowId));
        				InfoList.add(AccountName);
        				InfoList.add(AccountType);
        				
        				// The map is keyed by the backup's own _id, which event records reference
        				// in calendar_id.
        				CalendarsInfo.put(Jobject.getString("_id"), InfoList);
        				oG9Log.Log(TAG + " : vImportCalendars : CalendarsInfo : Key="+Jobject.getString("_id")+" : Value=" + InfoList);
        			}
                
        			GSUtilities.closeRes(localCursor);
     
        		}
        		
        		
        		else if(TableName.equals("events"))
        		{
        			// Replace any matching event with the backed-up one
        			StringBuilder EventCondition = new StringBuilder();
        			ArrayList<String> Args = new ArrayList<String>();
        			
        			// CALCULATE VARIABLES
        			if(Jobject.has("dtstart") && !TextUtils.isEmpty(Jobject.getString("dtstart")))
        			{
        				// The selection is built only from fields that are present and non-empty,
        				// each bound as an argument.
        				EventCondition.append("dtstart=?");
        				Args.add(Jobject.getString("dtstart"));
        			}
        			
        			if(Jobject.has("dtend") && !TextUtils.isEmpty(Jobject.getString("dtend")))
        			{
        				EventCondition.append(" AND dtend=?");
        				Args.add(Jobject.getString("dtend"));
        			}
        			
        			if(Jobject.has("title") && !TextUtils.isEmpty(Jobject.getString("title")))
        			{
        				// WE ADD ESC The Special Character
        				EventCondition.append(" AND title=?");
        				Args.add(Jobject.getString("title"));
        			}
        				
        			if(Jobject.has("eventLocation") && !TextUtils.isEmpty(Jobject.getString("eventLocation")))
        			{
        				// WE ADD ESC The Special Character
        				EventCondition.append(" AND eventLocation=?");
        				Args.add(Jobject.getString("eventLocation"));
        			}
        			        			
        			localCursor = resolver.query(Uri.parse(CalenderTableUri), new String[]{"_id"}, 
        					EventCondition.toString(), Args.toArray(new String[Args.size()]), null);

        			long EventId;
        			// An event that matches on time, title and location is replaced. The first
        			// match is deleted, through a sync-adapter URI when the event's calendar was
        			// mapped, and the backed-up event is inserted below.
        			if(localCursor.getCount() > 0)
        			{
        				localCursor.moveToFirst();
        				EventId = localCursor.getLong(0); 
        				// DELETE THE EVENT BEFORE INSERTING
       					ArrayList<String> calendarInfoForEvent = CalendarsInfo.get(Jobject.optString("calendar_id"));
                        Uri EventSyncAdapter = calendarInfoForEvent == null ? Uri.parse(CalenderTableUri) : GSUtilities.CalendarUriAsSyncAdapter(
                                Uri.parse(CalenderTableUri),calendarInfoForEvent.get(1), calendarInfoForEvent.get(2));
	            		resolver.delete(EventSyncAdapter, "_id =" + EventId, null);        				
        			}
        			
        			// The insert below runs whether or not an old event was found and deleted.
        			content_values.clear();
					try
					{
	                    content_values = FillCalendarContentValue(Jobject, TableName);

	                    // INSERT THE EVENT
	                    EventId = ContentUris.parseId(resolver.insert(Uri.parse(CalenderTableUri), content_values)); 
	                    
	                    //EVENT_ID
	                    ArrayList<String> calendarInfoForEvent = CalendarsInfo.get(Jobject.optString("calendar_id"));
	                    // If the event's calendar was not mapped, reading its account name throws
	                    // after the insert. The exception is logged and the event gets no
	                    // EventsInfo entry, so its reminders and attendees get no event_id.
	                    ArrayList<String> EventRowInfo = new ArrayList<String>();
	                    EventRowInfo.add(String.valueOf(EventId));
	                    // ACCOUNT_NAME FOR ATTENDEE CHECK
	                    EventRowInfo.add(calendarInfoForEvent.get(1));
	                    EventsInfo.put(Jobject.getString("_id"), EventRowInfo);
					}
					catch (Exception e) 
					{	
						oG9Log.Log(TAG+ " : vImportCalendars : Exception =" + 
								oUtility.getErrorMessage(getClass(), e));
					}
					
					GSUtilities.closeRes(localCursor);
        		}
        		
        		else if(TableName.equals("attendees"))
        		{
        			content_values.clear();
        			try
        			{
        				// IN ORDER TO MAKE SURE THAT WE DON'T DUPLICATE DATA, WE WILL NOT INSERT AN ATTENDEES THAT HAVE SAME EMAIL OF ACCOUNT.
        				// BECAUSE IT WILL DUPLICATE ON INSERT 
        				boolean IsMyEmail = CheckIfAttendeeIsMyEmail(Jobject.getString("event_id"), Jobject.getString("attendeeEmail")); 

        				// An attendee is inserted only when its email differs from the account
        				// stored for its restored event.
        				if(!IsMyEmail)
        				{
        					content_values = FillCalendarContentValue(Jobject, TableName);
        					resolver.insert(Uri.parse(CalenderTableUri),content_values);	
        				}
            		}
            		catch (Exception e)
            		{
            			oG9Log.Log(TAG+ "::vImportCalendars:: " + oUtility.getErrorMessage(getClass(), e));
            		}
        		}
        		else
        		{
        			// Remaining tables, such as reminders, are inserted directly; their event_id
        			// is translated in FillCalendarContentValue.
        			try
            		{
        				content_values.clear();
        				content_values = FillCalendarContentValue(Jobject, TableName);      				
        				resolver.insert(Uri.parse(CalenderTableUri),content_values);	           				 
            		}
            		catch (Exception e) 
            		{	
            			oG9Log.Log(TAG+ " : vImportCalendars : Exception =" + 
            					oUtility.getErrorMessage(getClass(), e));
            		}
        		}
        	}
        }
        catch (Exception e)
        {
        	// An error inside one calendar, event or attendee insert is logged and the loop
        	// continues. An error elsewhere, such as a record without Calender_Table, ends the
        	// rest of the batch here.
        	oG9Log.Log(TAG+"::vImportCalendars::" + oUtility.getErrorMessage(getClass(), e));
        }
	}
	
	/**
	 * Returns the name of the first account that is an email address and has type com.google, or
	 * null when no account matches.
	 */
	public String getAccountEmail() {
		String mailID = null;
		Pattern emailPattern = Patterns.EMAIL_ADDRESS; // API level 8+
		Account[] accounts = AccountManager.get(mContext).getAccounts();
		for (Account account : accounts) {
			if (emailPattern.matcher(account.name).matches()) {
				if (account.type.equals("com.google")) {
					mailID = account.name;
					break;
				}
			}
		}
		return mailID;
	}

	/**
	 * Rebuilds an iOS backup object with calendars and events arrays into one flat JSON array
	 * ordered as calendars, events, reminders. vImportCalendars needs that order because later
	 * records look up ids set by earlier ones. On any exception the partly built text is returned,
	 * and the caller's JSONArray parse then fails.
	 */
	private String convertIosToAndroidJson(String jsContacts) {
		// OBJECTS TO BE FILLED
		ArrayList<CalendarObject> CalendarObjects;
		ArrayList<EventObject> EventObjects;
		ArrayList<AlarmObject> ReminderObjects;
		StringBuilder androidLikeFormat = new StringBuilder();
		try {
			GsonBuilder builder = new GsonBuilder();
			// serializeNulls writes null fields as explicit nulls, so every record of a kind
			// carries the same keys.
			builder.serializeNulls();
			Gson gson = builder.create();

			JSONObject jsonObject = new JSONObject(jsContacts);
			CalendarObjects = gson.fromJson(
					jsonObject.getJSONArray("calendars").toString(),
					new TypeToken<List<CalendarObject>>() {
					}.getType());
			EventObjects = gson.fromJson(
					jsonObject.getJSONArray("events").toString(),
					new TypeToken<List<EventObject>>() {
					}.getType());
			ReminderObjects = new ArrayList<AlarmObject>();

			String Email = getAccountEmail();
			for (int i = 0; i < CalendarObjects.size(); i++) {
				CalendarObject calendarObject = CalendarObjects.get(i);
				// Calendars are keyed by display name, and events below take calendar_id from
				// their calendar title. An event therefore links to its calendar when the two
				// strings match.
				calendarObject.set_id(calendarObject.getCalendar_displayName());
				calendarObject.setName(calendarObject.getCalendar_displayName());
				// Color.parseColor turns the iOS color string into an Android color int, stored as
				// decimal text that FillCalendarContentValue reads back with Integer.valueOf. An
				// unparseable color throws and ends the conversion.
				calendarObject.setCalendar_color(String.valueOf(Color.parseColor(calendarObject.getCalendar_color())));
				// Every converted calendar is given the device's Google account email, with
				// account type LOCAL.
				calendarObject.setAccount_name(Email);
				calendarObject.setAccount_type("LOCAL");
				calendarObject.setOwnerAccount(Email);
				CalendarObjects.set(i, calendarObject);
			}

			for (int i = 0; i < EventObjects.size(); i++) {
				EventObject eventObject = EventObjects.get(i);
				eventObject.setCalendar_id(eventObject.getCalendarTitle());
				// Event ids combine start time and position, for example a start of 1000 at index
				// 4 gives 1000_4, so two events with the same start stay distinct.
				eventObject.set_id(String.valueOf(eventObject.getDtstart()) + "_" + i);

				// CONVERT TIME TO MILISECOND LIKE ANDROID
				eventObject.setDtstart(eventObject.getDtstart() * 1000L);
				eventObject.setDtend(eventObject.getDtend() * 1000L);

				eventObject
						.setHasAlarm(eventObject.isHasAlarmIos() ? "1" : "0");
				eventObject
						.setHasAttendeeData(eventObject.isHasAttendeesIos() ? "1"
								: "0");

				// All-day events get UTC as their timezone, and both ends are moved to a following
				// UTC midnight by prepareTimeForAllDayFormat.
				if (eventObject.getAllDayIos()) {
					eventObject.setAllDayAndroid("1");
					eventObject.setEventTimezone("UTC");
					eventObject.setAvailability("0");
					eventObject.setDtstart(prepareTimeForAllDayFormat(eventObject.getDtstart()));
					eventObject.setDtend(prepareTimeForAllDayFormat(eventObject.getDtend()));
				} else {
					eventObject.setAllDayAndroid("0");
				}

				if (eventObject.getAlarms() != null) {
					AlarmObject alarmobject = eventObject.getAlarms();
					alarmobject.setEvent_id(eventObject.get_id());
					// The alarm offset is turned into whole minutes, rounding up, and its sign is
					// flipped: a positive value is stored negated, and zero or a negative value as
					// positive. For example, 900 gives ceil(900 / 60) = 15, stored as -15; -600
					// gives 10.
					boolean before = alarmobject.getMinutes() > 0;

					int minuts = (int) Math
							.ceil((Math.abs(alarmobject.getMinutes()) / 60.0));
					alarmobject.setMinutes(minuts);

					if (before)
						alarmobject.setMinutes(alarmobject.getMinutes() * -1);
					ReminderObjects.add(alarmobject);
				}

				EventObjects.set(i, eventObject);
			}

			// Records are joined with commas. A group ends with a comma only when the next group
			// has entries, so no empty slot appears between or after groups.
			androidLikeFormat.append("[");
			int i = 0;
			for (i = 0; i < CalendarObjects.size(); i++) {
				CalendarObject calendarObject = CalendarObjects.get(i);
				androidLikeFormat.append(gson.toJson(calendarObject));
				if (i == CalendarObjects.size() - 1) {
					if (EventObjects.size() > 0) {
						androidLikeFormat.append(",");
					}
				} else
					androidLikeFormat.append(",");
			}

			for (i = 0; i < EventObjects.size(); i++) {
				EventObject eventObject = EventObjects.get(i);
				androidLikeFormat.append(gson.toJson(eventObject));
				if (i == EventObjects.size() - 1) {
					if (ReminderObjects.size() > 0) {
						androidLikeFormat.append(",");
					}
				} else
					androidLikeFormat.append(",");
			}

			for (i = 0; i < ReminderObjects.size(); i++) {
				AlarmObject remainderObject = ReminderObjects.get(i);
				androidLikeFormat.append(gson.toJson(remainderObject));
				if (i == ReminderObjects.size() - 1) {
				} else
					androidLikeFormat.append(",");
			}

			androidLikeFormat.append("]");
            //release the memories of unused objects
			System.gc();
		} catch (Exception e2) {
			e2.printStackTrace();
		}
		return androidLikeFormat.toString();
	}

	/**
	 * Truncates the instant to midnight UTC of its day and adds one day. For example, 259205000
	 * (three days and five seconds) becomes 259200000 and then 345600000.
	 */
	private long prepareTimeForAllDayFormat(long time) {
		Calendar temp = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		temp.setTimeInMillis(time);
		temp.set(Calendar.HOUR_OF_DAY, 0); // anything 0 - 23
		temp.set(Calendar.MINUTE, 0);
		temp.set(Calendar.SECOND, 0);
		temp.set(Calendar.MILLISECOND, 0);
		temp.add(Calendar.DATE, 1);
		return temp.getTimeInMillis();
	}

	/**
	 * API 14 and later get the newer column names, older releases the older ones. vImportCalendars
	 * calls this before each batch.
	 */
	public void ColumnsDependOnVersion()
	{
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH) 
		{
			// CALENDAR DISPLAY NAME
			CalendarDisplayName = "calendar_displayName";
			CalendarColor = "calendar_color";
			CalendarAccessLevel = "calendar_access_level";
			CalendarTimezone = "calendar_timezone";
			CalendarAccountName = "account_name";
			CalendarAccountType = "account_type";		
		}
		else
		{
			// CALENDAR DISPLAY NAME
			CalendarDisplayName = "displayName";
			CalendarColor = "color";
			CalendarAccessLevel = "access_level";
			CalendarTimezone = "timezone";
			CalendarAccountName = "_sync_account";
			CalendarAccountType = "_sync_account_type";	
		}	
	}
	
	/**
	 * Builds the insert values for one record of the named table; a table other than the four
	 * handled gives empty values. Numbers arrive as strings and go through Integer.valueOf or
	 * Long.valueOf. A bad value throws, is logged, and the values filled so far are returned.
	 */
	public ContentValues FillCalendarContentValue(JSONObject obj, String TableName)
	{
		ContentValues contentvalues = new ContentValues();
		try
		{
			if(TableName.equals("calendars"))
			{
				// Two record shapes are accepted, keyed by account_name or by _sync_account.
				// Either way the output uses the column names chosen by ColumnsDependOnVersion.
				if(obj.has("account_name"))
				{
					contentvalues.put(CalendarAccountName, obj.getString("account_name"));
					if(obj.has("account_type")) 
						contentvalues.put(CalendarAccountType, obj.getString("account_type"));
					
					if(obj.has("calendar_displayName")) 
					{
						contentvalues.put(CalendarDisplayName, obj.getString("calendar_displayName"));
						// name is set here from the display name but written again below, to the
						// record's name value or to empty when it has none.
						contentvalues.put("name", obj.getString("calendar_displayName"));
					}
					if(obj.has("calendar_color")) 
						contentvalues.put(CalendarColor, Integer.valueOf(obj.getString("calendar_color")));
					
					if(obj.has("calendar_access_level"))
						contentvalues.put(CalendarAccessLevel, Integer.valueOf(obj.getString("calendar_access_level")));	
					
					if(obj.has("calendar_timezone"))
						contentvalues.put(CalendarTimezone, obj.getString("calendar_timezone"));
					else
						contentvalues.put(CalendarTimezone,"");
					
					if(obj.has("ownerAccount"))
						contentvalues.put("ownerAccount", obj.getString("ownerAccount"));
				}
				else
				{
					if(obj.has("_sync_account")) 
						contentvalues.put(CalendarAccountName, obj.getString("_sync_account"));
						
					if(obj.has("_sync_account_type")) 
						contentvalues.put(CalendarAccountType, obj.getString("_sync_account_type"));

					if(obj.has("displayName"))
						contentvalues.put(CalendarDisplayName, obj.getString("displayName"));
					
					if(obj.has("color"))
						contentvalues.put(CalendarColor, Integer.valueOf(obj.getString("color")));
					
					if(obj.has("access_level"))
						contentvalues.put(CalendarAccessLevel, Integer.valueOf(obj.getString("access_level")));
					
					if(obj.has("timezone"))
						contentvalues.put(CalendarTimezone, obj.getString("timezone"));
					else
						contentvalues.put(CalendarTimezone, "");
				}
			
				if(obj.has("sync_events"))
					contentvalues.put("sync_events", Integer.valueOf(obj.getString("sync_events")));
				else
					contentvalues.put("sync_events", "");
				
				if(obj.has("visible"))
					contentvalues.put("visible", Integer.valueOf(obj.getString("visible")));
				
				if(obj.has("name"))
					contentvalues.put("name", obj.getString("name"));
				else
					contentvalues.put("name", "");
				
				// When the record has no ownerAccount, the device account from
				// UserUtil.getAccountEmail is used.
				if(obj.has("ownerAccount"))
					contentvalues.put("ownerAccount", obj.getString("ownerAccount"));
				else
					contentvalues.put("ownerAccount", UserUtil.getAccountEmail(mContext));
				
			}else if(TableName.equals("events"))
			{
				// calendar_id is rewritten from the backup id to the new row id via CalendarsInfo;
				// when the id is unmapped, the column is left out.
				if(obj.has("calendar_id") && 
						(CalendarsInfo.get(obj.getString("calendar_id")) != null 
						&& !CalendarsInfo.get(obj.getString("calendar_id")).isEmpty()))  
				{
					contentvalues.put("calendar_id", Long.valueOf(CalendarsInfo.get(obj.getString("calendar_id")).get(0)));
				}
				if(obj.has("title")) 
					contentvalues.put("title", obj.getString("title"));
				
				if(obj.has("description")) 
					contentvalues.put("description", obj.getString("description"));
				
				if(obj.has("eventLocation"))
					contentvalues.put("eventLocation", obj.getString("eventLocation"));
				
				if(obj.has("eventTimezone"))
					contentvalues.put("eventTimezone", obj.getString("eventTimezone"));
				
				if(obj.has("allDay"))
					contentvalues.put("allDay", Integer.valueOf(obj.getString("allDay")));
				
				if(obj.has("dtstart"))
					contentvalues.put("dtstart", Long.valueOf(obj.getString("dtstart")));

				// optLong gives 0 for a missing or non-numeric dtend, so dtend is written only
				// when positive.
				if(obj.optLong("dtend")>0)
				{
					contentvalues.put("dtend", obj.optLong("dtend"));
				}
		
				if(obj.has("duration"))
					contentvalues.put("duration", obj.getString("duration"));
				
				if(obj.has("deleted")) 
					contentvalues.put("deleted", Integer.valueOf(obj.getString("deleted")));
				
				// Recurrence fields are written only when non-empty.
				if(obj.has("exdate") && obj.getString("exdate").length()>0) 
					contentvalues.put("exdate", obj.getString("exdate"));
				
				if(obj.has("exrule") && obj.getString("exrule").length()>0) 
					contentvalues.put("exrule", obj.getString("exrule"));
				
				if(obj.has("rdate") && obj.getString("rdate").length()>0) 
					contentvalues.put("rdate", obj.getString("rdate"));
				
				if(obj.has("rrule") && obj.getString("rrule").length()>0) 
					contentvalues.put("rrule", obj.getString("rrule"));
				
				if(obj.has("hasAlarm")) 
					contentvalues.put("hasAlarm", Integer.valueOf(obj.getString("hasAlarm")));
				
				if(obj.has("eventStatus")) 
					contentvalues.put("eventStatus", Integer.valueOf(obj.getString("eventStatus")));
				
				if(obj.has("selfAttendeeStatus")) 
					contentvalues.put("selfAttendeeStatus", Integer.valueOf(obj.getString("selfAttendeeStatus")));
				
				if(obj.has("organizer")) 
					contentvalues.put("organizer", obj.getString("organizer"));
			
				if(obj.has("hasAttendeeData")) 
					contentvalues.put("hasAttendeeData", Integer.valueOf(obj.getString("hasAttendeeData")));
	
				// accessLevel and availability are written only on API 14 and later, and only when
				// both are present.
				if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH)
				{					
					if(obj.has("accessLevel") && obj.has("availability"))
					{
						contentvalues.put("accessLevel", obj.getString("accessLevel"));
						contentvalues.put("availability", obj.getString("availability"));	
					}
				}
			}
			else if(TableName.equals("reminders"))
			{
				// event_id is rewritten through EventsInfo, so a reminder must follow its event in
				// the array; an unmapped id leaves the column out.
				if(obj.has("event_id") && (EventsInfo.get(obj.getString("event_id")) != null && 
						!EventsInfo.get(obj.getString("event_id")).isEmpty()))
				{
					contentvalues.put("event_id", Long.valueOf(EventsInfo.get(obj.getString("event_id")).get(0)));
				}
				if(obj.has("method")) 
					contentvalues.put("method", Integer.valueOf(obj.getString("method")));
				
				if(obj.has("minutes"))
					contentvalues.put("minutes", Integer.valueOf(obj.getString("minutes")));
			}
			else if(TableName.equals("attendees"))
			{
				if(obj.has("event_id") && (EventsInfo.get(obj.getString("event_id")) != null && 
						!EventsInfo.get(obj.getString("event_id")).isEmpty()))
				{
					contentvalues.put("event_id", Long.valueOf(EventsInfo.get(obj.getString("event_id")).get(0)));	
				}
				if(obj.has("attendeeEmail"))
					contentvalues.put("attendeeEmail", obj.getString("attendeeEmail"));
				
				if(obj.has("attendeeName"))
					contentvalues.put("attendeeName", obj.getString("attendeeName"));
				
				if(obj.has("attendeeRelationship")) 
					contentvalues.put("attendeeRelationship", Integer.valueOf(obj.getString("attendeeRelationship")));
				
				if(obj.has("attendeeStatus"))
					contentvalues.put("attendeeStatus", Integer.valueOf(obj.getString("attendeeStatus")));
				
				if(obj.has("attendeeType")) 
					contentvalues.put("attendeeType", Integer.valueOf(obj.getString("attendeeType")));
			}
		
		}
		catch (Exception e) 
		{
			oG9Log.Log(TAG+ " : FillCalendarContentValue : " + oUtility.getErrorMessage(getClass(), e));
		}

		return contentvalues;
	}
	
	private boolean CheckIfAttendeeIsMyEmail(String Eventid, String Attendeemail)
	{	
		// Treated as the account's own email unless the lookup succeeds and differs
		boolean IsMyEmail = true;
		
		try
		{
			// An event with no EventsInfo entry makes this lookup throw, so the result stays true
			// and the attendee is not inserted.
			String MyEmail = EventsInfo.get(Eventid).get(1);

			if(!MyEmail.equals(Attendeemail))
				IsMyEmail = false;
		}
		catch (Exception e) 
		{
			oG9Log.Log(TAG+ " : CheckIfAttendeeIsMyEmail : " + oUtility.getErrorMessage(getClass(), e));
		}
		
		return IsMyEmail;
		
	}

	/**
	 * Writes one Java-serialized object, appending to or replacing the file according to append.
	 * Failures, including a type with no branch such as CALENDARS, are logged and not thrown.
	 */
	public void serialize(Object objToSerialize, DataType oDataType, boolean append) {
		ObjectOutputStream out = null;
		try {
			if (oDataType == DataType.SMS)
				out = new ObjectOutputStream(new FileOutputStream(
						SMS_FILE_NAME, append));
			else if (oDataType == DataType.CALLLOG)
				out = new ObjectOutputStream(new FileOutputStream(
						LOG_FILE_NAME, append));
			else if (oDataType == DataType.BOOKMARK)
				out = new ObjectOutputStream(new FileOutputStream(
						BOOKMARK_FILE_NAME, append));
			else if (oDataType == DataType.SETTINGS)
				out = new ObjectOutputStream(new FileOutputStream(
						SETTINGS_FILE_NAME, append));
			
			out.writeObject(objToSerialize);
		} catch (Exception e) {
			oG9Log.Log(TAG + " :: serialize :: Exception when serialize object :: " + e.getMessage());
		} finally {
			GSUtilities.closeRes(out);
		}
	}

	/**
	 * Writes the string's bytes in the platform default charset. Unlike the object form, failures
	 * are rethrown unchecked; BOOKMARK and SETTINGS have no branch here.
	 */
	public void serialize(String objToSerialize, DataType oDataType, boolean append)
	{
		OutputStream out = null;
		try {
			if (oDataType == DataType.SMS){
				out = new FileOutputStream(SMS_FILE_NAME, append);
			}
			else if (oDataType == DataType.CALLLOG){
				out = new FileOutputStream(LOG_FILE_NAME, append);
			}
			else if (oDataType == DataType.CALENDARS){
				out = new FileOutputStream(CALENDARS_FILE_NAME, append);
			}
				
			byte[] buffer = objToSerialize.getBytes();
			out.write(buffer);
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			GSUtilities.closeRes(out);
		}
	}
	
	/**
	 * Overwrites the first bytes of the SMS or call-log file in place without truncating it, so
	 * bytes past the string's length stay as they were. For example, writing 10 bytes to a
	 * 100-byte file changes only bytes 0 to 9. Errors are ignored.
	 */
	public void serializeFirst(String objToSerialize, DataType oDataType, boolean append) {
		RandomAccessFile out = null;
		try {
			if (oDataType == DataType.SMS)
				out = new RandomAccessFile(SMS_FILE_NAME, "rw");
			else if (oDataType == DataType.CALLLOG)
				out = new RandomAccessFile(LOG_FILE_NAME, "rw");

			byte[] buffer = objToSerialize.getBytes();
			out.seek(0);
			out.write(buffer);
			try {
				FileChannel ch = out.getChannel();
				ch.position(0);
				ch.write(ByteBuffer.wrap(buffer));
			} finally {
				out.close();
			}
		} catch (Exception e) {
		} finally {
			GSUtilities.closeRes(out);
		}
	}
	
	/**
	 * Returns the result of File.delete: true only when the file for the type existed and was
	 * removed.
	 */
	public boolean deleteStoredFile(DataType oDataType) {
		File fd = null;
		switch (oDataType) {
		case SMS:
			 fd = new File(SMS_FILE_NAME);
			break;
			
		case CALLLOG:
			 fd = new File(LOG_FILE_NAME);
			break;
			
		case BOOKMARK:
			fd = new File(BOOKMARK_FILE_NAME);
			break;
			
		case CALENDARS:
			fd = new File(CALENDARS_FILE_NAME);
			break;
			

		default:
			fd = new File("");
			break;
		}
		
		return fd.delete();
	}

}
