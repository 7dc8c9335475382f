package vcard.io;

import android.content.Context;
import android.os.Bundle;
import android.provider.CallLog;

import com.obrono.intelli.entities.ExportedTypesListener;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.utility.SharedPrefUtil;
import com.obrono.intelli.services.RestoreService;

import java.io.IOException;
import java.io.Writer;

/**
 * The intelli backup of the call log: exported as one JSON line per call, changed when the
 * count or the newest call changed, restored into the call log leaving out calls it holds.
 */
public class CallLogsBackup extends ExportedDataBackup {

    private static final String[] COLUMNS = {CallLog.Calls.NUMBER, CallLog.Calls.DATE, CallLog.Calls.DURATION,
            CallLog.Calls.TYPE, CallLog.Calls.NEW, CallLog.Calls.CACHED_NAME};

    public CallLogsBackup(Context context) {
        super(context, Enumeration.FileType.CallLog);
    }

    @Override
    protected String readVersion() {
        return countAndMax(CallLog.Calls.CONTENT_URI, CallLog.Calls.DATE);
    }

    @Override
    protected int writeRows(Writer out, ExportedTypesListener listener) throws IOException {
        return writeCursor(resolver().query(CallLog.Calls.CONTENT_URI, COLUMNS, null, null, CallLog.Calls.DATE), out, listener);
    }

    @Override
    protected String readSavedVersion() {
        return SharedPrefUtil.getCallogVersion(mContext);
    }

    @Override
    protected void writeSavedVersion(String version) {
        SharedPrefUtil.setCallogVersion(mContext, version);
    }

    @Override
    protected String exportFileName() {
        return "calllogs.json";
    }

    public void saveCallLogsVersion() {
        saveVersion();
    }

    public void startImporting(RestoreService service, Bundle bundle, String path) {
        importRows(service, path, CallLog.Calls.CONTENT_URI, COLUMNS,
                new String[]{CallLog.Calls.NUMBER, CallLog.Calls.DATE});
    }
}
