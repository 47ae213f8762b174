/*
 * Handles network-state broadcasts. Each receive starts an analytics tracker, and if the broadcast
 * reports a connected Wi-Fi network whose saved configuration uses LEAP EAP and whose SSID appears
 * in the app's stored SSID string, it posts a status-bar notification and records a page view.
 * onReceive sets the context field before any helper runs. startTracker must run before
 * showNotification, which uses the tracker and GA_PREFIX that startTracker sets. The tracker is
 * dispatched and stopped at the end of onReceive whether or not a notification was posted.
 */
package com.dalbezo.leapwifi;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.List;
import java.util.regex.Pattern;

public class WifiEventReceiver extends BroadcastReceiver {
	private static final int STATUS_ID = 1;
	private Context context;
	private GoogleAnalyticsTracker tracker;
	/**
	 * Set by startTracker on each receive and put in front of every page-view path this receiver
	 * records.
	 */
	private String GA_PREFIX;

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("LeapWifiFree", "WifiEventReceiver entered");
		// The helpers read this field instead of taking a context parameter, so it must be
		// assigned before startTracker and connectedToLeap run.
		this.context = context;
		startTracker();

		NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
		// The && chain short-circuits, so connectedToLeap, which queries WifiManager and uses
		// reflection, runs only once the extra says Wi-Fi is connected.
		if (networkInfo != null
				&& "WIFI".equalsIgnoreCase(networkInfo.getTypeName())
				&& networkInfo.isConnected() && connectedToLeap()) {
			Log.i("LeapWifiFree", "WifiEventReceiver: wifi info: " + networkInfo.toString());
			showNotification();
		}
		// dispatch sends queued page views before stop ends the session; this runs even when no
		// notification was shown.
		tracker.dispatch();
		tracker.stop();
		Log.i("LeapWifiFree", "WifiEventReceiver exited");
	}

	private void showNotification() {
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		Notification notification = new Notification(R.drawable.status_bar,
				context.getString(R.string.status_ticker), System.currentTimeMillis());
		
		// Assigning rather than OR-ing replaces any default flags, leaving only auto-cancel so a
		// tap removes the notification.
		notification.flags = Notification.FLAG_AUTO_CANCEL;

		Intent notificationIntent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("market://details?id=com.dalbezo.leapwifi2"
						+ "&referrer=utm_source%3DLeapWifiFreeNotification%26utm_medium%3DApps"
						+ "%26utm_campaign%3DAdvancedLeapWifi"));
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

		notification.setLatestEventInfo(context, context.getString(R.string.app_name),
				context.getString(R.string.status_text), contentIntent);

		// Because the id is always STATUS_ID (1), a later LEAP connection replaces the earlier
		// notification instead of adding a second one.
		mNotificationManager.notify(STATUS_ID, notification);
		tracker.trackPageView(GA_PREFIX + "NotificationShown");

	}

	private boolean connectedToLeap() {
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		List<WifiConfiguration> configs = wifi.getConfiguredNetworks();
		WifiConfiguration currentConfig = null;
		// Finds the saved configuration by the active connection's network id; if no entry
		// matches, currentConfig stays null.
		for (WifiConfiguration config : configs) {
			if (config.networkId == info.getNetworkId()) {
				currentConfig = config;
				break;
			}
		}
		if (currentConfig == null) {
			// no saved configuration for the current network
			return false;
		} else {
			String eap = getEnterpriseField(currentConfig, "eap");
			// A null eap from a failed lookup gives false here, because equalsIgnoreCase(null)
			// returns false.
			if ("LEAP".equalsIgnoreCase(eap)) {
				return findSsidInPrefs(info.getSSID());
			}
		}
		return false;
	}

	private String getEnterpriseField(WifiConfiguration currentConfig, String fieldToFind) {
		// SDK 4 keeps the enterprise settings as plain fields; later versions wrap them
		// in the enterpriseFields array
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.DONUT) {
			// Reads the field named by fieldToFind straight off the configuration, e.g. "eap".
			try {
				return (String) currentConfig.getClass().getDeclaredField(fieldToFind)
						.get(currentConfig);
			} catch (IllegalArgumentException e) {
				Log.e("LeapWifiFree",
						"WifiEventReceiver: Error getting eap field: " + e.getMessage());
			} catch (SecurityException e) {
				Log.e("LeapWifiFree",
						"WifiEventReceiver: Error getting eap field: " + e.getMessage());
			} catch (IllegalAccessException e) {
				Log.e("LeapWifiFree",
						"WifiEventReceiver: Error getting eap field: " + e.getMessage());
			} catch (NoSuchFieldException e) {
				Log.e("LeapWifiFree",
						"WifiEventReceiver: Error getting eap field: " + e.getMessage());
			}
		} else {

			try {
				Object enterpriseArrayObj = currentConfig.getClass()
						.getDeclaredField("enterpriseFields").get(currentConfig);

				// Each array element holds a varName and a value; setAccessible lifts access
				// checks so both can be read, and the value of the first element whose varName
				// equals fieldToFind is returned.
				for (int i = 0; i < Array.getLength(enterpriseArrayObj); i++) {
					Object enterpriseFieldObj = Array.get(enterpriseArrayObj, i);
					Field f = enterpriseFieldObj.getClass().getDeclaredField("varName");
					AccessibleObject.setAccessible(new AccessibleObject[] { f }, true);
					String varName = f.get(enterpriseFieldObj).toString();
					if (fieldToFind.equals(varName)) {
						Field f2 = enterpriseFieldObj.getClass().getDeclaredField("value");
						AccessibleObject.setAccessible(new AccessibleObject[] { f2 }, true);
						return (String) f2.get(enterpriseFieldObj);
					}
				}
			} catch (IllegalArgumentException e) {
				Log.e("LeapWifiFree", "WifiEventReceiver: Error getting enterprise field: "
						+ e.getMessage());
			} catch (SecurityException e) {
				Log.e("LeapWifiFree", "WifiEventReceiver: Error getting enterprise field: "
						+ e.getMessage());
			} catch (IllegalAccessException e) {
				Log.e("LeapWifiFree", "WifiEventReceiver: Error getting enterprise field: "
						+ e.getMessage());
			} catch (NoSuchFieldException e) {
				Log.e("LeapWifiFree", "WifiEventReceiver: Error getting enterprise field: "
						+ e.getMessage());
			}
		}
		// Reached on any reflection error or when no element matches; connectedToLeap then treats
		// the network as not LEAP.
		return null;
	}

	private boolean findSsidInPrefs(String ssid) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// All SSIDs are kept as one string under the key named by prefs_ssids; null means nothing
		// has been saved yet.
		String SSIDs = prefs.getString(context.getString(R.string.prefs_ssids), null);
		if (SSIDs == null) {
			return false;
		}
		// The SSID must stand whole in the stored string, not inside a longer name: a stored
		// "CorpGuest" does not match "Corp".
		return Pattern.compile("(?<![\\w-])" + Pattern.quote(ssid) + "(?![\\w-])").matcher(SSIDs).find();

	}

	private void startTracker() {
		tracker = GoogleAnalyticsTracker.getInstance();
		tracker.start("UA-XXXXXXXX-X", context);

		// 999 stays as the reported version if the package lookup throws.
		int appVer = 999;
		try {
			PackageInfo pkginfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			appVer = pkginfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Example: versionCode 5 on SDK 7 gives "/LEAPWIFIFREE/APPVER:5/OSVER:7/", so a shown
		// notification is recorded as that prefix plus "NotificationShown".
		GA_PREFIX = "/LEAPWIFIFREE/APPVER:" + appVer + "/OSVER:" + Build.VERSION.SDK_INT + "/";

	}
}
