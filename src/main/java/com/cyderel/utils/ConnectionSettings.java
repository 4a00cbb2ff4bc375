/*
 * Decides whether network use is allowed by combining a stored bit-flag preference with the state
 * of Android's active network. Two simpler checks are also offered: whether any active network is
 * reported, and whether an HTTP request to a fixed public site answers with a redirect status.
 * Each call reads the preference and network state afresh; nothing is cached between calls.
 */
package com.cyderel.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class ConnectionSettings {

	public final static String SETTINGS = "BG_SETTINGS";
	public final static String GENERAL_SETTINGS = "generalSettings";
	public final static String USE_WIFI_ONLY = "use_wifi_only";
	public final static String USE_3G_AND_WIFI = "use_3g_wifi";
	public final static String USE_ROAMING = "use_roaming";
	
	public static final int AMIS_SERVER_TIMEOUT = 5000;
	
	public static boolean canUseNetwork(Context context){
		SharedPreferences mSettings;
		int use_internet_setting;
		
		mSettings = context.getSharedPreferences(GENERAL_SETTINGS, Context.MODE_PRIVATE);
		// A missing key defaults to 1, the all-networks bit alone.
		use_internet_setting = mSettings.getInt("connectivity_settings", 1);
		
	    // get flags: bit 0 all networks, bit 1 Wi-Fi when available, bit 2 roaming
	    boolean useAllConnectionsActive          = (use_internet_setting & 1) != 0;
	    boolean useRoamingConnectionActive       = (use_internet_setting & 4) != 0;
	    boolean useWiFiWhenAvailableActive       = (use_internet_setting & 2) != 0;

	    /* check connectivity */
	    ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
	    
	    boolean isConnected    = networkInfo != null && networkInfo.isConnectedOrConnecting();  
	    boolean isUsingWifi    = networkInfo != null && networkInfo.getType()==ConnectivityManager.TYPE_WIFI; 
	    boolean isRoaming      = networkInfo != null && networkInfo.isRoaming();  
	    
		// check Connectivity
	    if (!useAllConnectionsActive) {
	       // Without bit 0 the answer is false whatever the other bits say; a stored 2 (Wi-Fi
	       // only) never allows use.
	       return false;
	    } 
		    
	    // Tested before the Wi-Fi rules, so the roaming bit wins: a stored 7 allows any connected
	    // network, roaming or not, even off Wi-Fi.
	    if (useAllConnectionsActive && useRoamingConnectionActive && isConnected) {
	    	return true;
	    }
	    
	    if (useWiFiWhenAvailableActive && isUsingWifi) {
	    	return true;
	    }
	    
	    // With a stored 3 (all networks plus Wi-Fi) use is allowed only on Wi-Fi, judged by
	    // network type alone rather than connection state.
	    if (useWiFiWhenAvailableActive && !isUsingWifi) {
	        return false;
	    }
	    
	    // Reached by the default value 1: allowed when connected and not roaming.
	    if (useAllConnectionsActive && !useRoamingConnectionActive && isConnected && !isRoaming) {
	    	return true;
	    }

		return false;
	}

    /**
     * Detects if wireless (wi-fi) or 3G  data connection is available
     * @param context - application context
     * @return true if the active network is connected or connecting, Wi-Fi or roaming
     */
    public static boolean hasWirelessOr3GEnabled(Context context){
        /* check connectivity */
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        boolean isConnected    = networkInfo != null && networkInfo.isConnectedOrConnecting();
        boolean isUsingWifi    = networkInfo != null && networkInfo.getType()==ConnectivityManager.TYPE_WIFI;
        boolean isRoaming      = networkInfo != null && networkInfo.isRoaming();
        // A null active network makes all three flags false; a Wi-Fi or roaming network counts
        // here even when it is not connected or connecting.
        if (isConnected || isUsingWifi || isRoaming){
            return true;
        }
        return false;
    }

	public static boolean isInternetLinkAlive() {
		try {
	      URL url = new URL("http://www.yahoo.com");
	      boolean isAlive = false;
	      
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setRequestProperty("User-Agent", "Test");
            con.setRequestProperty("Connection", "close");
            // The connect timeout is in milliseconds: ten seconds.
            con.setConnectTimeout(10000); 
            con.connect();
            int code = con.getResponseCode();            
            // Only a 301 answer counts as alive; 200 or any other code returns false, and any
            // IOException also ends in false.
            if (code == 301) {
            	isAlive = true;
            }
            con.disconnect();         
	      
	      return isAlive;
	    } catch (IOException e) {
	    }
	    return false;
	  }
}
