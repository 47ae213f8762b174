/*
 * Builds LEAP enterprise Wi-Fi profiles from on-screen fields, saves them through the WifiManager
 * and reports the outcome to the log and an analytics tracker. Saving writes the SSID, hidden
 * flag, identity, password and EAP method into one shared WifiConfiguration, then adds or updates,
 * enables and persists it, and checks that the SSID is now in the configured list. Enterprise
 * fields are reached by reflection, either directly on DONUT or through the nested EnterpriseField
 * objects on later versions. Diagnostic helpers dump a configuration with its secrets masked and
 * send filtered logcat output through an email intent.
 */
package com.telnerex.leapwificommon;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.util.Log;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class LeapWifiUtils {
	
	private WifiManager wifiManager;
	/**
	 * Shared target that saveConfiguration overwrites on each call; setWifiConfig replaces it, and
	 * the stored profile keeps whatever other fields it already had.
	 */
	private WifiConfiguration wifiConfig;

	/**
	 * These widgets are read only when saving, so their text at that moment is what gets stored,
	 * after trimming.
	 */
	private CheckBox cbHidden;
	private EditText etPassword;
	private TextView tvSsid;
	private TextView tvUid;
	
	private GoogleAnalyticsTracker tracker;
	/**
	 * Log tag for every message here; sendLogs also uses it as a logcat filter tag, so it must be
	 * a valid tag name.
	 */
	private final String TAG;	
	/**
	 * Prepended to every analytics page-view path this class sends.
	 */
	private final String GA_PREFIX;

	
	
	public LeapWifiUtils(CheckBox cbHidden, EditText etPassword, 
			final String GAPREFIX, final String TAG, final GoogleAnalyticsTracker tracker, 
			TextView tvSsid, TextView tvUid, WifiConfiguration wifiConfig, WifiManager wifiManager) {
		this.cbHidden = cbHidden;
		this.etPassword = etPassword;
		GA_PREFIX = GAPREFIX;
		this.TAG = TAG;
		this.tracker = tracker;
		this.tvSsid = tvSsid;
		this.tvUid = tvUid;
		this.wifiConfig = wifiConfig;
		this.wifiManager = wifiManager;
	}

	
	
	/**
	 * Masks every character except double quotes, so a quoted value keeps its shape: "\"abc\""
	 * becomes "\"***\"". A null input gives null, which prints as "null" in dumps.
	 */
	private String censor(String input)
	{
		if (input == null) return null;
		return input.replaceAll("[^\"]", "*");
	}
	
	/**
	 * Looks the profile up by network id among the configured networks; yields null if no profile
	 * has that id.
	 */
	public String dumpConfig(int pNetworkId)
	{
		return dumpConfig(pNetworkId, null);
	}
	
	/**
	 * Passes -1 as the id, but the id is not used because the given config skips the lookup.
	 */
	public String dumpConfig(WifiConfiguration pConfig)
	{
		return dumpConfig(-1, pConfig);
	}
	
	/**
	 * Gives a multi-line, tab-indented text of one profile for logging, with SSID, BSSID, identity
	 * and password masked; the eap value and cipher and key bit sets are shown as is.
	 */
	private String dumpConfig(int pNetworkId, WifiConfiguration pConfig) {
		WifiConfiguration config = pConfig;
		
		// An explicit config wins; the configured-network list is scanned only when none was
		// passed, stopping at the first id match.
		if (config == null) {
			for (WifiConfiguration c : wifiManager.getConfiguredNetworks()) {
				if (c.networkId == pNetworkId) {
					config = c;
					Log.i(TAG, "dumpConfig obtained from networkId " + pNetworkId);
					break;
				}
			}
		}
		else Log.i(TAG, "dumpConfig passed a config");
		
		// Censor the strings, keeping their quotes visible
		return config == null ? null : 
			"\tSSID: " + censor(config.SSID) + "\n" +
			"\tBSSID: " + censor(config.BSSID) + "\n" +
			"\thidden: " + config.hiddenSSID + "\n" +
			"\tidentity: " + censor(getEnterpriseField(config, "identity")) + "\n" +
			"\teap: " + getEnterpriseField(config, "eap") + "\n" +
			"\tpassword: " + censor(getEnterpriseField(config, "password")) + "\n" +
			"\tallowedAuthAlgorithms: " + config.allowedAuthAlgorithms + "\n" +  
			"\tallowedGroupCiphers: " + config.allowedGroupCiphers + "\n" +
			"\tallowedKeyManagement: " + config.allowedKeyManagement + "\n" + 
			"\tallowedPairwiseCiphers: " + config.allowedPairwiseCiphers + "\n" +
			"\tallowedProtocols: " + config.allowedProtocols
				;
	}
	
	
    /**
     * Get a field from the enterpriseFields list in WifiConfiguration
     * @param pConfig the config to use
     * @param varNameWanted field varName to get
     * @return the field's value, or null if it can't be found
     */
    public String getEnterpriseField(WifiConfiguration pConfig, String varNameWanted) {
    	// Stays null unless a value is found, so a failed or unmatched lookup returns null.
    	String retVal = null;
		// Records which path was taken so a logged exception names it.
		String action = "";

    	// A null or empty name skips all reflection and returns null.
    	if ((varNameWanted != null) && (!"".equals(varNameWanted))) {
	        try {
				// On DONUT the enterprise values are plain String fields of the configuration,
				// read straight from the declared field of the same name.
				if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.DONUT) {
					action = "getDonutFields";
					Log.i(TAG, "Getting enterprise field directly");
					Field field = pConfig.getClass().getDeclaredField(varNameWanted);
			        retVal = (String) field.get(pConfig);
				}
				else {
					action = "getEnterpriseFields";
					
			        // On later versions the configuration holds an array of EnterpriseField
			        // objects; it is walked with java.lang.reflect.Array because its element type
			        // is not visible to this code.
			        Object enterpriseFields = pConfig.getClass().getDeclaredField("enterpriseFields").get(pConfig);

					for (int i = 0; i < Array.getLength(enterpriseFields); i++) {
						Object enterpriseField = Array.get(enterpriseFields, i);
						
						// varName and value are not accessible, so each must be made accessible
						// before it is read.
						Field field = enterpriseField.getClass().getDeclaredField("varName");
						AccessibleObject.setAccessible(new AccessibleObject[] { field }, true);
						String name = field.get(enterpriseField).toString();
						
						if (varNameWanted.equals(name)) {
							field = enterpriseField.getClass().getDeclaredField("value");
							AccessibleObject.setAccessible(new AccessibleObject[] { field }, true);
							Object value = field.get(enterpriseField);
							// A matching entry with no value returns null at once instead of
							// calling toString on it.
							if (value == null) {
								return null;
							}
							retVal = value.toString();									
							
							break;
						}
					}
		        }
			}
	    	catch (final IllegalArgumentException e) {logException(e, "getEnterpriseField()", action);}
	    	catch (final SecurityException e) { logException(e, "getEnterpriseField()", action);}
	    	catch (final IllegalAccessException e) { logException(e, "getEnterpriseField()", action);}
	    	catch (final NoSuchFieldException e) { logException(e, "getEnterpriseField()", action);}
    	}
    	// Any of the caught reflection errors is logged and tracked, and whatever retVal held,
    	// normally null, is returned.
    	return retVal;
    }
    
    /**
     * Logs at error level and tracks a page view like prefix +
     * "saveConfiguration().setEnterpriseFields/" + the exception message.
     */
    protected void logException(Exception e, String category, String action) {
		Log.e(TAG, category + " <action:" + action + ">: " + e.getMessage());
		tracker.trackPageView(GA_PREFIX + category + "." + action + "/" + e.getMessage());
    }
    
    
	/**
	 * Strips at most one leading and one trailing double quote: "\"home\"" becomes "home" and logs
	 * 2 removed; a lone "\"" becomes "" and logs 1. pLabel is used only in the log line.
	 */
	public String removeQuotes(String pValue, String pLabel) {
		
		String retVal = pValue;
		
		if ((retVal != null) && (retVal.startsWith("\"") || (retVal.endsWith("\"")))) {
			if (retVal.startsWith("\"")) retVal = retVal.replaceFirst("\"", "");
			if (retVal.endsWith("\"")) retVal = retVal.substring(0, retVal.length() - 1);
			Log.i(TAG, "Removed " + (pValue.length() - retVal.length()) + " quotes from " + pLabel);
		}

		return retVal;
	}

	
    /**
     * The first attempt stores identity and password without added quotes; the private overload
     * retries once with quotes if the WifiManager rejects the profile.
     */
    public boolean saveConfiguration(boolean pUseExistingConfig) {
    	return saveConfiguration(pUseExistingConfig, false);
    }
    
    /**
     * Returns true only when the add or update gives an id, the global save succeeds and the SSID
     * then shows up among the configured networks; a failed enable is logged but does not change
     * the result.
     */
    private boolean saveConfiguration(boolean pUseExistingConfig, boolean pAddQuotes) {
    	boolean retVal = false;
    	
        // The SSID is wrapped in quotes here, which is also the form ssidExists later searches
        // for.
        wifiConfig.SSID = "\"" + tvSsid.getText().toString().trim() + "\"";	//	the SSID is stored quoted
        wifiConfig.hiddenSSID = cbHidden.isChecked();
        
    	Log.i(TAG, "Saving configuration");
    	String action = "";
        try {
        	Log.i(TAG, "Saving the enterprise fields");
        	Field field = null;
        	// DONUT stores the values as plain Strings, so they are always written quoted,
        	// whatever pAddQuotes says.
        	if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.DONUT) {
    	        action = "setDonutFields";
    	        Log.i(TAG, "Setting enterprise fields directly");
                field = wifiConfig.getClass().getDeclaredField("eap");
                field.set(wifiConfig, "LEAP");
                
                field = wifiConfig.getClass().getDeclaredField("identity");
                field.set(wifiConfig, "\"" + tvUid.getText().toString().trim() + "\"");
                
                field = wifiConfig.getClass().getDeclaredField("password");
                field.set(wifiConfig, "\"" + etPassword.getText().toString().trim() + "\"");
        	}
        	else {
    	        action = "setEnterpriseFields";
    	        Log.i(TAG, "Setting enterprise fields with reflection");
            	// Public fields identity, password and eap each hold an EnterpriseField object
            	// whose value is set below; the objects themselves are not replaced.
            	Field[] enterpriseFields = WifiConfiguration.class.getFields();
        		Field valueFld = null;
        		Field identityFld = null;
        		Field passwordFld = null;
        		Field eapFld = null;
        		String fieldName;
        		for (Field f : enterpriseFields) {
        			fieldName = f.getName();
        			if (fieldName.equals("identity")) {
        				identityFld = f;
        			}
        			else if (fieldName.equals("password")) {
        				passwordFld = f;
        			}
        			else if (fieldName.equals("eap")) eapFld = f;
        		}
        		// The nested EnterpriseField class is found by name among the public member
        		// classes so its setValue method can be invoked by reflection.
        		Class enterpriseFieldClass = null;
        		for (Class c : WifiConfiguration.class.getClasses()) {
        			if (c.getName().equals("android.net.wifi.WifiConfiguration$EnterpriseField")) {
        				enterpriseFieldClass = c;
        				break;
        			}
        			
        		}
        		Method setValueMethod = null;
        		for (Method m : enterpriseFieldClass.getMethods()) {
        			if (m.getName().trim().equals("setValue")) {
        				setValueMethod = m;
        				break;
        			}
        			
        		}

        		// With quotes, the private value field is written directly instead of going
        		// through setValue.
        		if (pAddQuotes) {
        			valueFld = identityFld.get(wifiConfig).getClass().getDeclaredField("value");
        			AccessibleObject.setAccessible(new AccessibleObject[] { valueFld }, true);
        			valueFld.set(identityFld.get(wifiConfig), "\"" + tvUid.getText().toString().trim() + "\"");
        		}
        		else setValueMethod.invoke(identityFld.get(wifiConfig), tvUid.getText().toString().trim());
        		
        		if (pAddQuotes) {
        			valueFld = passwordFld.get(wifiConfig).getClass().getDeclaredField("value");
        			AccessibleObject.setAccessible(new AccessibleObject[] { valueFld }, true);
        			valueFld.set(passwordFld.get(wifiConfig), "\"" + etPassword.getText().toString().trim() + "\"");
        		}
        		else setValueMethod.invoke(passwordFld.get(wifiConfig), etPassword.getText().toString().trim());

        		// The EAP method is always set to LEAP through setValue, unquoted, on both
        		// attempts.
        		setValueMethod.invoke(eapFld.get(wifiConfig), "LEAP");
        	}
         } 
         catch (final IllegalArgumentException e) { logException(e, "saveConfiguration()", action); return retVal;}
         catch (final SecurityException e) { logException(e, "saveConfiguration()", action); return retVal;}
         catch (final IllegalAccessException e) { logException(e, "saveConfiguration()", action); return retVal;}
         catch (final NoSuchFieldException e) { logException(e, "saveConfiguration()", action); return retVal;}
         catch (final InvocationTargetException e) { logException(e, "saveConfiguration()", action); return retVal;}

         // Dumps the profile before saving, with secrets masked by censor.
         Log.i(TAG, "Attempting to save LEAP configuration\n" + dumpConfig(wifiConfig));
    	int netId = -1;
    	
    	// updateNetwork needs wifiConfig to carry the id of an existing profile; addNetwork
    	// creates a new one. Both return -1 on failure.
    	if (pUseExistingConfig) netId = wifiManager.updateNetwork(wifiConfig);
    	else netId = wifiManager.addNetwork(wifiConfig);
    	
    	// Recursion is bounded: the retry passes pAddQuotes as true, so a second failure is only
    	// logged and tracked.
    	if (netId == -1) {
    		if (!pAddQuotes) {
    			Log.w(TAG, "Failed to add network, trying again with quotes.");
    			tracker.trackPageView(GA_PREFIX + "addNetworkFailedWithoutQuotes");	
    			// The retry rewrites every field from the widgets and returns its own result.
    			retVal = saveConfiguration(pUseExistingConfig, true);
    		}
    		else {
    			Log.e(TAG, "Failed to add new network");
    			tracker.trackPageView(GA_PREFIX + "addNetworkFailed");	
    		}
    	}
    	else {
    		if (pUseExistingConfig) { Log.i(TAG, "Updated networkid " + netId); }
    		else { Log.i(TAG, "Added networkid " + netId); }
    		
    		// The second argument false leaves the other configured networks enabled.
    		boolean result = wifiManager.enableNetwork(netId, false);
    		if (!result) {
    			Log.e(TAG, "Failed to enable the new network");
    			tracker.trackPageView(GA_PREFIX + "enableNetworkFailed");	
    		}
    		else { Log.i(TAG, "Enabled network " + netId); }
    		
    		// Persists the WifiManager's configured networks; the checks below run only if this
    		// succeeds.
    		result = wifiManager.saveConfiguration();
    		if (!result) {
    			Log.e(TAG, "Failed to save configuration");
    			tracker.trackPageView(GA_PREFIX + "saveConfigurationAfterSaveFailed");	
    		}
    		else {
    			Log.i(TAG, "Saved networkid " + netId);
    			// Compares the quoted SSID with each configured SSID, ignoring case.
    			if (!ssidExists(wifiConfig.SSID)) {
    				Log.e(TAG, "SSID " + wifiConfig.SSID + " didn't REALLY save.  Networkid " + netId);
    			}
    			else {
    				Log.i(TAG, "Saved LEAP configuration\n" + dumpConfig(netId));
    				
    				retVal = true;
    			}
    		}
    	}
    	

    	return retVal;
    }

    
    
    /**
     * Sends logs with no function line and no extra text.
     */
    public void sendLogs(Context context, String appName) {
    	sendLogs(context, appName, null, null);
    }
    
    /**
     * Reads the current logcat buffer, puts an app and OS version header in front, and opens an
     * email intent with the text as its body. Failures are only logged, and no email is started
     * then.
     */
    public void sendLogs(final Context context, String appName, String function, final String extra) {
        // Run Logcat as a command and get the output.
        BufferedReader reader = null;
        try {
        	// The -d flag makes logcat print the buffer and exit, so the read loop below ends.
        	Process logcatProc  = Runtime.getRuntime().exec(
					// Errors from AndroidRuntime, everything from this app and the wifi components, nothing else
        			new String[]{"logcat", "-v", "time", "-d", 
        					"AndroidRuntime:E " + TAG + ":* WifiService:* WifiStateTracker:* " +
        							"WifiMonitor:* WifiWatchdogService:* wpa_supplicant:* *:S"}
        	);
        	reader = new BufferedReader(new InputStreamReader(logcatProc.getInputStream()));
    		StringBuilder buffer = new StringBuilder();
    		String line;
    		String newline = System.getProperty("line.separator");
    		
    		// Used only for its versionCode; 0 is written if no package info comes back.
    		PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

    		// Header order is app version, OS version, optional function, blank line, optional
    		// extra text plus a blank line, then the log lines.
    		buffer.append("Application version: " + (pi == null ? 0 : pi.versionCode) + newline);
    		buffer.append("OS version: " + android.os.Build.VERSION.SDK_INT + newline);
    		if (function != null) buffer.append("Function: " + function + newline);
    		buffer.append(newline);

    		if (extra != null) buffer.append(extra + newline + newline);
    		

    		while ((line = reader.readLine()) != null) {
    			buffer.append(line + newline);
    		}

            // Send the logs as the text of an email, populating some fields to save the user work
            Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
	             emailIntent.setType("plain/text");
	             emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "support@mail.example" });
	             emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, appName + " Logs");
	             emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, buffer.toString());
	             
             // The context must be able to start activities; a failure here is not caught.
             context.startActivity(emailIntent);
        }
        catch (final PackageManager.NameNotFoundException e) {
        	Log.e(TAG, "Failed to get package: " + e.getMessage());
        }
        catch (final IOException e) {
        	Log.e(TAG, "Failed to read the log: " + e.getMessage());
        }
        finally {
        	// Closes the reader on every path; a failure while closing is ignored.
        	if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {/* ignore */}
        	}
        }
        
    }

    /**
     * Later saves write into and save this configuration object instead of the one passed to the
     * constructor.
     */
    public void setWifiConfig(WifiConfiguration wifiConfig) {
		this.wifiConfig = wifiConfig;
	}
    
    /**
     * Returns true when any configured network's SSID matches pSsid, ignoring case; the caller
     * passes the quoted form.
     */
    private boolean ssidExists(String pSsid)
    {
		for (WifiConfiguration config : wifiManager.getConfiguredNetworks()) {
			if (config.SSID.equalsIgnoreCase(pSsid)) return true;
		}
    	return false;
    }
}
