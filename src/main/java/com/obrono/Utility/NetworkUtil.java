/*
 * Classifies the active network as WiFi, Mobile or NotConnected, logging the result.
 */
package com.obrono.Utility;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {
	
	public static Enumeration.Connection IsWiFiConnection(Context mContext) {

		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		G9Log log = new G9Log().prepareLogSession(NetworkUtil.class);
		Enumeration.Connection eConnection;
		
		if (info != null && info.isConnected()) {
			// Only TYPE_WIFI yields WiFi; every other connected type, such as Ethernet, is
			// reported as Mobile.
			switch (info.getType()) {
			
			case ConnectivityManager.TYPE_MOBILE:
				
				log.Log("GSUtilities :: IsWiFiConnection :: Type = Mobile");
				eConnection = Enumeration.Connection.Mobile;
				break;
				
			case ConnectivityManager.TYPE_WIFI:
				
				log.Log("GSUtilities :: IsWiFiConnection :: Type = WIFI");
				eConnection = Enumeration.Connection.WiFi;
				break;
			default:
				log.Log("GSUtilities :: IsWiFiConnection :: Type = " + info.getType());
				eConnection = Enumeration.Connection.Mobile;
				break;
			}
			
		} else {
			
			log.Log("GSUtilities :: IsWiFiConnection = not Connected");
			eConnection = Enumeration.Connection.NotConnected;
		}
		
		return eConnection;
	}
	
	public static boolean isConnected(Context context) {
		// Goes through GSUtilities.IsWiFiConnection rather than this class's method, and returns
		// true for both WiFi and Mobile.
		Enumeration.Connection eConnection = GSUtilities.IsWiFiConnection(context);
		return eConnection != Enumeration.Connection.NotConnected ? true : false;
	}
}
