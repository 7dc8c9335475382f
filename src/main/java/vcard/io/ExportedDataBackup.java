package vcard.io;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.obrono.intelli.entities.ExportedTypesListener;
import com.obrono.intelli.entities.ExportedTypesRestoreListener;
import com.obrono.intelli.entities.FileInfo;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.utility.AppUtil;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * What the intelli backups of contacts, messages, call logs and calendars share: a version string
 * that tells whether the data changed since its last upload (saved once the upload ends), the
 * export of the rows to a file in the app's export folder, and, for the row-based types, the
 * file's format (one JSON object of a row's columns per line) and its import.
 */
abstract class ExportedDataBackup {

    protected final Context mContext;
    private final Enumeration.FileType mType;
    private String mExportedVersion;
    protected volatile boolean isClosed;

    ExportedDataBackup(Context context, Enumeration.FileType type) {
        mContext = context;
        mType = type;
    }

    protected ContentResolver resolver() {
        return mContext.getContentResolver();
    }

    /** The data's version now; it differs from the saved one when the data changed. */
    protected abstract String readVersion();

    /** Writes the rows to out, telling the listener the progress; returns the number written. */
    protected abstract int writeRows(Writer out, ExportedTypesListener listener) throws IOException;

    protected abstract String exportFileName();

    /** The version of the last upload ("" before the first, and after a device activation). */
    protected abstract String readSavedVersion();

    protected abstract void writeSavedVersion(String version);

    public boolean isChanged() {
        String version = readVersion();
        return !version.isEmpty() && !version.equals(readSavedVersion());
    }

    /** Marks the exported version as backed up. */
    protected void saveVersion() {
        if (mExportedVersion != null) {
            writeSavedVersion(mExportedVersion);
        }
    }

    /**
     * Exports the data to its file and returns the file's upload record, or null when nothing
     * could be written.
     */
    public FileInfo export(ExportedTypesListener listener) {
        if (listener != null) listener.onExportStarted(mType);
        mExportedVersion = readVersion();
        File file = new File(AppUtil.getExportedFilesDir(mContext), exportFileName());
        Writer out = null;
        try {
            out = new OutputStreamWriter(new FileOutputStream(file, false), StandardCharsets.UTF_8);
            writeRows(out, listener);
        } catch (Exception e) {
            AppUtil.closeRes(out);
            file.delete();
            return null;
        }
        AppUtil.closeRes(out);
        if (isClosed) {
            file.delete();
            return null;
        }
        if (listener != null) listener.onExportFinished(mType, file.length());
        return AppUtil.createFileInfo(mContext, file, mType);
    }

    public void cleanupAndClose() {
        isClosed = true;
    }

    /** Each row of the cursor as one line of JSON; returns how many rows were written. */
    protected int writeCursor(Cursor cursor, Writer out, ExportedTypesListener listener) throws IOException {
        if (cursor == null) {
            return 0;
        }
        try {
            int total = cursor.getCount();
            int index = 0;
            String[] columns = cursor.getColumnNames();
            while (!isClosed && cursor.moveToNext()) {
                JSONObject row = new JSONObject();
                for (int i = 0; i < columns.length; i++) {
                    if (cursor.getType(i) != Cursor.FIELD_TYPE_BLOB && !cursor.isNull(i)) {
                        try {
                            row.put(columns[i], cursor.getString(i));
                        } catch (Exception ignored) {
                        }
                    }
                }
                out.write(row.toString());
                out.write('\n');
                index++;
                if (listener != null && total > 0) {
                    listener.onExportProgress(mType, index * 100 / total, total);
                }
            }
            return index;
        } finally {
            cursor.close();
        }
    }

    /** Count and newest value of a column: "count;max". */
    protected String countAndMax(Uri uri, String column) {
        Cursor cursor = null;
        try {
            cursor = resolver().query(uri, new String[]{"count(*)", "max(" + column + ")"}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getLong(0) + ";" + cursor.getLong(1);
            }
        } catch (Exception e) {
            // Some providers don't take aggregate projections: count the rows instead.
            AppUtil.closeRes(cursor);
            cursor = null;
            try {
                cursor = resolver().query(uri, new String[]{column}, null, null, column);
                if (cursor != null) {
                    long max = cursor.moveToLast() ? cursor.getLong(0) : 0;
                    return cursor.getCount() + ";" + max;
                }
            } catch (Exception ignored) {
            }
        } finally {
            AppUtil.closeRes(cursor);
        }
        return "";
    }

    /**
     * Inserts the rows of an exported file back through uri, keeping only the given columns and
     * leaving out rows the phone holds already (same values in matchColumns).
     */
    protected void importRows(ExportedTypesRestoreListener listener, String path, Uri uri,
                              String[] columns, String[] matchColumns) {
        if (listener != null) listener.onImportStarted(mType);
        int total = countLines(path);
        int index = 0;
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8));
            String line;
            while (!isClosed && (line = reader.readLine()) != null) {
                if (line.trim().isEmpty()) continue;
                try {
                    JSONObject row = new JSONObject(line);
                    ContentValues values = new ContentValues();
                    for (String column : columns) {
                        if (row.has(column)) values.put(column, row.getString(column));
                    }
                    if (!existsOnPhone(uri, row, matchColumns)) {
                        resolver().insert(uri, values);
                    }
                } catch (Exception ignored) {
                    // A row the phone refuses is skipped.
                }
                index++;
                if (listener != null) listener.onImportProgress(mType, index, total);
            }
        } catch (IOException ignored) {
        } finally {
            AppUtil.closeRes(reader);
            if (listener != null) listener.onImportFinished(mType);
        }
    }

    private boolean existsOnPhone(Uri uri, JSONObject row, String[] matchColumns) {
        StringBuilder where = new StringBuilder();
        String[] args = new String[matchColumns.length];
        for (int i = 0; i < matchColumns.length; i++) {
            if (!row.has(matchColumns[i])) return false;
            if (i > 0) where.append(" AND ");
            where.append(matchColumns[i]).append(" = ?");
            args[i] = row.optString(matchColumns[i]);
        }
        Cursor cursor = null;
        try {
            cursor = resolver().query(uri, null, where.toString(), args, null);
            return cursor != null && cursor.getCount() > 0;
        } catch (Exception e) {
            return false;
        } finally {
            AppUtil.closeRes(cursor);
        }
    }

    protected static int countLines(String path) {
        int count = 0;
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8));
            while (reader.readLine() != null) count++;
        } catch (IOException ignored) {
        } finally {
            AppUtil.closeRes(reader);
        }
        return count;
    }
}
