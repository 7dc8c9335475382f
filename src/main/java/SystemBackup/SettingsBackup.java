package SystemBackup;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;

import com.obrono.Entity.RestoreFileInfo;
import com.obrono.Utility.DataStorage;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.G9Log;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.GSUtilities;
import com.obrono.gcloudbackup.RestoreFilesService;
import com.obrono.interfaces.UploadDataChangedListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Backs up and restores the phone's system settings (sound, display and rotation settings and the
 * known Wi-Fi networks) and the browser's bookmarks, as JSON in the file given to the constructor.
 */
public class SettingsBackup {

    private static final String BOOKMARK_CHANGED = "BookMarkChanged";
    private static final Uri BOOKMARKS_URI = Uri.parse("content://browser/bookmarks");
    private static final String[] SYSTEM_SETTINGS = {
            Settings.System.SCREEN_OFF_TIMEOUT,
            Settings.System.SCREEN_BRIGHTNESS,
            Settings.System.SCREEN_BRIGHTNESS_MODE,
            Settings.System.ACCELEROMETER_ROTATION,
            Settings.System.SOUND_EFFECTS_ENABLED,
            Settings.System.HAPTIC_FEEDBACK_ENABLED,
            Settings.System.DTMF_TONE_WHEN_DIALING,
            Settings.System.TIME_12_24,
            Settings.System.TEXT_SHOW_PASSWORD
    };

    private final Context mContext;
    private final String mFilePath;
    private final DataStorage mDataStorage;
    private final G9Log mLog;

    public String sCurrentMD5 = "";
    public boolean IsSettingsMD5Different;
    public int nBrowserCount;

    public SettingsBackup(Context context, String filePath) {
        mContext = context;
        mFilePath = filePath;
        mDataStorage = new DataStorage(context);
        mLog = new G9Log().prepareLogSession(SettingsBackup.class);
    }

    // ---- settings ----

    @SuppressWarnings("deprecation")
    private List<WifiConfigSerializable> readWifiNetworks() {
        List<WifiConfigSerializable> networks = new ArrayList<WifiConfigSerializable>();
        WifiManager wifi = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        try {
            List<WifiConfiguration> configured = wifi == null ? null : wifi.getConfiguredNetworks();
            if (configured != null) {
                for (WifiConfiguration configuration : configured) {
                    networks.add(new WifiConfigSerializable(configuration));
                }
            }
        } catch (SecurityException e) {
            mLog.Log("readWifiNetworks :: " + e);
        }
        return networks;
    }

    private JSONObject readSettings() {
        JSONObject settings = new JSONObject();
        ContentResolver resolver = mContext.getContentResolver();
        try {
            JSONObject system = new JSONObject();
            for (String name : SYSTEM_SETTINGS) {
                String value = Settings.System.getString(resolver, name);
                if (value != null) {
                    system.put(name, value);
                }
            }
            settings.put("system", system);
            JSONArray wifi = new JSONArray();
            for (WifiConfigSerializable network : readWifiNetworks()) {
                JSONObject item = new JSONObject();
                item.put("SSID", network.SSID);
                item.put("hidden", network.hiddenSSID);
                item.put("open", network.open);
                if (network.preSharedKey != null) {
                    item.put("key", network.preSharedKey);
                }
                wifi.put(item);
            }
            settings.put("wifi", wifi);
        } catch (JSONException e) {
            mLog.Log("readSettings :: " + e);
        }
        return settings;
    }

    public boolean settingsChanged() {
        return !md5Of(readSettings().toString()).equals(mDataStorage.sReadSettingsMD5FileChecksum());
    }

    private String md5Of(String text) {
        File temp = null;
        try {
            temp = File.createTempFile("settings", ".json", mContext.getCacheDir());
            write(temp.getPath(), text);
            return GSUtilities.sFileToMD5(temp);
        } catch (IOException e) {
            return "";
        } finally {
            if (temp != null) {
                temp.delete();
            }
        }
    }

    public SettingsBackup vExportSettings(boolean countOnly) {
        return exportSettings(countOnly, null);
    }

    public SettingsBackup exportSettings(boolean countOnly, UploadDataChangedListener listener) {
        if (countOnly) {
            return this;
        }
        JSONObject settings = readSettings();
        try {
            write(mFilePath, settings.toString());
            sCurrentMD5 = GSUtilities.sFileToMD5(new File(mFilePath));
            IsSettingsMD5Different = !sCurrentMD5.equals(mDataStorage.sReadSettingsMD5FileChecksum());
            mDataStorage.vWriteWifiSettings(new ArrayList<WifiConfigSerializable>(readWifiNetworks()));
        } catch (IOException e) {
            mLog.Log("exportSettings :: " + G9Log.getErrorMessage(e));
        }
        return this;
    }

    /**
     * Puts the backed-up settings back where the app may change them, and adds the Wi-Fi networks
     * the phone does not know yet.
     */
    @SuppressWarnings("deprecation")
    public void vImportSettings(RestoreFilesService service, RestoreFileInfo restoreFileInfo, Bundle bundle) {
        try {
            JSONObject settings = new JSONObject(read(mFilePath));
            JSONObject system = settings.optJSONObject("system");
            JSONArray wifi = settings.optJSONArray("wifi");
            int total = (system == null || !Settings.System.canWrite(mContext) ? 0 : system.length()) + (wifi == null ? 0 : wifi.length());
            int done = 0;
            if (system != null && Settings.System.canWrite(mContext)) {
                JSONArray names = system.names();
                for (int i = 0; names != null && i < names.length(); i++) {
                    String name = names.getString(i);
                    try {
                        Settings.System.putString(mContext.getContentResolver(), name, system.getString(name));
                    } catch (RuntimeException e) {
                        mLog.Log("vImportSettings :: " + name + " :: " + e);
                    }
                    progress(service, restoreFileInfo, bundle, ++done, total);
                }
            }
            WifiManager manager = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            List<WifiConfigSerializable> known = readWifiNetworks();
            for (int i = 0; wifi != null && i < wifi.length(); i++) {
                JSONObject item = wifi.getJSONObject(i);
                WifiConfigSerializable network = new WifiConfigSerializable();
                network.SSID = item.getString("SSID");
                network.hiddenSSID = item.optBoolean("hidden");
                network.open = item.optBoolean("open");
                network.preSharedKey = item.has("key") ? item.getString("key") : null;
                boolean exists = false;
                for (WifiConfigSerializable k : known) {
                    exists |= network.SSID.equals(k.SSID);
                }
                if (!exists && manager != null) {
                    try {
                        manager.addNetwork(network.toWifiConfiguration());
                    } catch (RuntimeException e) {
                        mLog.Log("vImportSettings :: wifi " + network.SSID + " :: " + e);
                    }
                }
                progress(service, restoreFileInfo, bundle, ++done, total);
            }
        } catch (IOException | JSONException e) {
            mLog.Log("vImportSettings :: " + G9Log.getErrorMessage(e));
        }
    }

    private static void progress(RestoreFilesService service, RestoreFileInfo info, Bundle bundle, int done, int total) {
        if (service != null) {
            service.UpdateProgress(info, bundle, done, total, Enumeration.ServiceHandlerMessage.RestoreSettingsProgress);
        }
    }

    // ---- bookmarks ----

    private JSONArray readBookmarks() {
        JSONArray bookmarks = new JSONArray();
        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver().query(BOOKMARKS_URI, new String[]{"title", "url"}, "bookmark = 1", null, null);
            while (cursor != null && cursor.moveToNext()) {
                JSONObject item = new JSONObject();
                item.put("title", cursor.getString(0));
                item.put("url", cursor.getString(1));
                bookmarks.put(item);
            }
        } catch (RuntimeException | JSONException e) {
            mLog.Log("readBookmarks :: the phone has no browser bookmarks to read: " + e);
        } finally {
            GSUtilities.closeRes(cursor);
        }
        return bookmarks;
    }

    public boolean browserDataChanged() {
        return readBookmarks().length() > 0
                && G9SharedPreferences.getInstance(mContext).getPreferences(BOOKMARK_CHANGED, true);
    }

    public SettingsBackup vExportBrowser(boolean countOnly) {
        return vExportBrowser(countOnly, null);
    }

    public SettingsBackup vExportBrowser(boolean countOnly, UploadDataChangedListener listener) {
        JSONArray bookmarks = readBookmarks();
        nBrowserCount = bookmarks.length();
        if (countOnly || nBrowserCount == 0) {
            return this;
        }
        try {
            write(mFilePath, bookmarks.toString());
            if (listener != null) {
                listener.OnUploadingCurrentFileSizeChanged(Enumeration.FolderType.BookMark, nBrowserCount);
            }
        } catch (IOException e) {
            mLog.Log("vExportBrowser :: " + G9Log.getErrorMessage(e));
        }
        return this;
    }

    public void vImportBrowser(RestoreFilesService service, RestoreFileInfo restoreFileInfo, Bundle bundle) {
        try {
            JSONArray bookmarks = new JSONArray(read(mFilePath));
            for (int i = 0; i < bookmarks.length(); i++) {
                JSONObject item = bookmarks.getJSONObject(i);
                ContentValues values = new ContentValues();
                values.put("title", item.optString("title"));
                values.put("url", item.optString("url"));
                values.put("bookmark", 1);
                try {
                    mContext.getContentResolver().insert(BOOKMARKS_URI, values);
                } catch (RuntimeException e) {
                    mLog.Log("vImportBrowser :: " + e);
                }
                if (service != null) {
                    service.UpdateProgress(restoreFileInfo, bundle, i + 1, bookmarks.length(),
                            Enumeration.ServiceHandlerMessage.RestoreBrowserProgress);
                }
            }
        } catch (IOException | JSONException e) {
            mLog.Log("vImportBrowser :: " + G9Log.getErrorMessage(e));
        }
    }

    // ---- files ----

    private static void write(String path, String text) throws IOException {
        OutputStream out = new FileOutputStream(path, false);
        try {
            out.write(text.getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }

    private static String read(String path) throws IOException {
        InputStream in = new FileInputStream(path);
        try {
            byte[] data = new byte[(int) new File(path).length()];
            int offset = 0;
            int read;
            while (offset < data.length && (read = in.read(data, offset, data.length - offset)) > 0) {
                offset += read;
            }
            return new String(data, 0, offset, "UTF-8");
        } finally {
            in.close();
        }
    }
}
