/*
 * Drives the app the way the platform and a user would, inside Robolectric. It builds a LEAP
 * network and saves it through the shadow WifiManager as the connected network, then writes the
 * listed SSIDs to default preferences. Next it broadcasts a network-state change and idles the
 * main looper, and reads the posted notifications and the page views the tracker logged. run()
 * chains these steps in that order, then calls dumpConfig, removeQuotes and sendLogs and prints
 * each result. Both test classes import the static helpers.
 */
package com.dalbezo.leapwifi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.dalbezo.leapwifi.stubs.LegacyWifiConfiguration;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.telnerex.leapwificommon.LeapWifiUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * README's start command runs this; the test command does not. It plays the host's part for
 * WifiEventReceiver, then LeapWifiUtils' caller, and prints what comes back. The tests reuse its
 * steps.
 */
@RunWith(RobolectricTestRunner.class)
public class LeapWifiExample {
	public static final String TAG = "LeapWifiFree";

	/**
	 * The SSID, identity and password are wrapped in double quotes, as the platform stores them,
	 * while eap stays bare: leapConfig("CorpNet", "LEAP") gives SSID "\"CorpNet\"".
	 */
	public static LegacyWifiConfiguration leapConfig(String ssid, String eap) {
		LegacyWifiConfiguration config = new LegacyWifiConfiguration();
		config.SSID = "\"" + ssid + "\"";
		config.eap.setValue(eap);
		config.identity.setValue("\"jsmith\"");
		config.password.setValue("\"secret\"");
		return config;
	}

	/** Saves the network through WifiManager and makes it the connected one. */
	public static int saveAndConnect(Context context, WifiConfiguration config) {
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		// With ShadowLegacyWifiConfiguration registered, copy() hands back the same
		// LegacyWifiConfiguration, so the saved network keeps its enterprise fields.
		int networkId = wifi.addNetwork(config);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setNetworkId(networkId);
		// replace strips every quote, so the connection info reports CorpNet while the saved
		// config holds "\"CorpNet\"".
		shadowOf(info).setSSID(config.SSID.replace("\"", ""));
		// Each call replaces the connection info, so the most recently saved network counts as
		// connected.
		shadowOf(wifi).setConnectionInfo(info);
		return networkId;
	}

	public static void listSsids(Context context, String ssids) {
		// commit() writes synchronously, so the receiver reads the new list when the broadcast
		// that follows is delivered; tests pass quoted SSIDs separated by spaces.
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString(context.getString(R.string.prefs_ssids), ssids).commit();
	}

	/** A Wi-Fi NetworkInfo; the platform names its type WIFI, which Robolectric leaves unset. */
	public static NetworkInfo networkInfo(String typeName, boolean connected) {
		// Both branches use TYPE_WIFI, subtype 0 and available=true, and differ only in state.
		NetworkInfo info = connected
				? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
						ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
				: ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
						ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
		// The type stays TYPE_WIFI whatever typeName is, so a "MOBILE" call differs from a "WIFI"
		// call only in the name.
		ReflectionHelpers.setField(info, "mTypeName", typeName);
		return info;
	}

	/** Sends the broadcast through the application, so that the manifest's registration gets it. */
	public static void sendStateChange(Context context, NetworkInfo info) {
		Intent intent = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		// A null info sends the broadcast without the network-info extra, which tests use as a
		// separate case.
		if (info != null) intent.putExtra(WifiManager.EXTRA_NETWORK_INFO, info);
		context.sendBroadcast(intent);
		// Idling runs the receiver before this method returns; without it, notifications() would
		// be read before delivery.
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static List<Notification> notifications(Context context) {
		return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications();
	}

	public static String link(Notification notification) {
		// The URI is read from the intent saved in the contentIntent's shadow, so a notification
		// without a contentIntent would throw here.
		return shadowOf(notification.contentIntent).getSavedIntent().getDataString();
	}

	/**
	 * dispatch() logs each page view under the tracker's tag, so this lists every page view
	 * dispatched so far, in order.
	 */
	public static List<String> dispatchedPageViews() {
		List<String> pages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(GoogleAnalyticsTracker.TAG)) {
			pages.add(item.msg);
		}
		return pages;
	}

	/** Builds LeapWifiUtils as its caller does, with a started tracker. */
	public static LeapWifiUtils utils(Context context, WifiConfiguration config) {
		// getInstance returns one shared tracker, and it records page views only after start, so
		// this start also enables tracking for every other caller.
		GoogleAnalyticsTracker tracker = GoogleAnalyticsTracker.getInstance();
		tracker.start("UA-XXXXXXXX-X", context);
		// "/EXAMPLE/" becomes the prefix of the page views this instance tracks, and TAG selects
		// which log lines sendLogs mails.
		return new LeapWifiUtils(new CheckBox(context), new EditText(context), "/EXAMPLE/", TAG,
				tracker, new TextView(context), new TextView(context), config,
				(WifiManager) context.getSystemService(Context.WIFI_SERVICE));
	}

	@Test
	public void run() {
		Context app = RuntimeEnvironment.getApplication();
		LegacyWifiConfiguration config = leapConfig("CorpNet", "LEAP");
		int networkId = saveAndConnect(app, config);
		// config.SSID is passed with its quotes, the form the listed-SSID preference holds.
		listSsids(app, config.SSID);
		sendStateChange(app, networkInfo("WIFI", true));

		System.out.println("== WifiEventReceiver on a connected LEAP network " + config.SSID);
		for (Notification n : notifications(app)) {
			System.out.println("ticker: " + n.tickerText);
			System.out.println("title:  " + n.extras.getCharSequence(Notification.EXTRA_TITLE));
			System.out.println("text:   " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
			System.out.println("link:   " + link(n));
		}
		if (notifications(app).isEmpty()) System.out.println("no notification posted");
		System.out.println("page views dispatched: " + dispatchedPageViews());

		LeapWifiUtils utils = utils(app, config);
		System.out.println("== dumpConfig(" + networkId + ")\n" + utils.dumpConfig(networkId));
		System.out.println("== removeQuotes(" + config.SSID + "): "
				+ utils.removeQuotes(config.SSID, "SSID"));

		// sendLogs needs an Activity to start the email intent; setup() takes it through its
		// lifecycle first.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		utils.sendLogs(activity, app.getString(R.string.app_name), "example", "Sent from the example");
		// This returns null when nothing was started, hence the branch below.
		Intent email = shadowOf(activity).getNextStartedActivity();
		System.out.println("== sendLogs");
		if (email == null) {
			System.out.println("no email sent");
		} else {
			System.out.println("subject: " + email.getStringExtra(Intent.EXTRA_SUBJECT));
			System.out.println(email.getStringExtra(Intent.EXTRA_TEXT));
		}
	}
}
