package vcard.io;

import android.content.Context;
import android.os.Bundle;
import android.provider.Telephony;

import com.obrono.intelli.entities.ExportedTypesListener;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.utility.DataStorage;
import com.obrono.intelli.services.RestoreService;

import java.io.IOException;
import java.io.Writer;

/**
 * The intelli backup of the phone's text messages: exported as one JSON line per message,
 * changed when their count or newest date changed, restored into the SMS provider (which only
 * takes them while the app is the default SMS app).
 */
public class MessagesBackup extends ExportedDataBackup {

    private static final String[] COLUMNS = {Telephony.Sms.ADDRESS, Telephony.Sms.BODY, Telephony.Sms.DATE,
            Telephony.Sms.DATE_SENT, Telephony.Sms.TYPE, Telephony.Sms.READ, Telephony.Sms.STATUS};

    public MessagesBackup(Context context) {
        super(context, Enumeration.FileType.Messages);
    }

    @Override
    protected String readVersion() {
        return countAndMax(Telephony.Sms.CONTENT_URI, Telephony.Sms.DATE);
    }

    @Override
    protected int writeRows(Writer out, ExportedTypesListener listener) throws IOException {
        return writeCursor(resolver().query(Telephony.Sms.CONTENT_URI, COLUMNS, null, null, Telephony.Sms.DATE), out, listener);
    }

    @Override
    protected String readSavedVersion() {
        return new DataStorage(mContext).readLastUploadedSMSVersions();
    }

    @Override
    protected void writeSavedVersion(String version) {
        new DataStorage(mContext).writeLastUploadedSMSVersions(version);
    }

    @Override
    protected String exportFileName() {
        return "messages.json";
    }

    public void saveMessagesVersion() {
        saveVersion();
    }

    public void startImporting(RestoreService service, Bundle bundle, String path) {
        importRows(service, path, Telephony.Sms.CONTENT_URI, COLUMNS,
                new String[]{Telephony.Sms.ADDRESS, Telephony.Sms.DATE, Telephony.Sms.BODY});
    }
}
