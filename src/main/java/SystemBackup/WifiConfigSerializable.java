package SystemBackup;

import android.net.wifi.WifiConfiguration;

import java.io.Serializable;

/**
 * A Wi-Fi network the phone knows, in a form that can be written to a file and added back.
 */
public class WifiConfigSerializable implements Serializable {

    private static final long serialVersionUID = 1L;

    public String SSID;
    public String preSharedKey;
    public boolean hiddenSSID;
    public boolean open;

    public WifiConfigSerializable() {
    }

    @SuppressWarnings("deprecation")
    public WifiConfigSerializable(WifiConfiguration configuration) {
        SSID = configuration.SSID;
        preSharedKey = configuration.preSharedKey;
        hiddenSSID = configuration.hiddenSSID;
        open = configuration.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE);
    }

    @SuppressWarnings("deprecation")
    public WifiConfiguration toWifiConfiguration() {
        WifiConfiguration configuration = new WifiConfiguration();
        configuration.SSID = SSID;
        configuration.hiddenSSID = hiddenSSID;
        if (open || preSharedKey == null) {
            configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else {
            configuration.preSharedKey = preSharedKey;
            configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        }
        return configuration;
    }
}
