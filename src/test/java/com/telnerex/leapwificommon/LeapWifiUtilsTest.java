/*
 * Checks LeapWifiUtils, built through LeapWifiExample.utils with a started tracker. The tests
 * cover censored config dumps, enterprise-field lookup and the page view it tracks, quote
 * stripping, and the log email that sendLogs starts.
 */
package com.telnerex.leapwificommon;

import static com.dalbezo.leapwifi.LeapWifiExample.TAG;
import static com.dalbezo.leapwifi.LeapWifiExample.dispatchedPageViews;
import static com.dalbezo.leapwifi.LeapWifiExample.leapConfig;
import static com.dalbezo.leapwifi.LeapWifiExample.saveAndConnect;
import static com.dalbezo.leapwifi.LeapWifiExample.utils;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.util.Log;

import com.dalbezo.leapwifi.stubs.LegacyWifiConfiguration;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LeapWifiUtilsTest {
	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void dumpConfigCensorsTheSavedNetwork() {
		LegacyWifiConfiguration config = leapConfig("CorpNet", "LEAP");
		LeapWifiUtils utils = utils(app, config);
		int networkId = saveAndConnect(app, config);

		String dump = utils.dumpConfig(networkId);
		// Secrets become asterisks of the same length with their quotes kept: CorpNet's 7 letters
		// become 7 asterisks, and jsmith and secret each become 6. eap is printed plainly.
		assertTrue(dump, dump.startsWith("\tSSID: \"*******\"\n\tBSSID: null\n\thidden: false\n"
				+ "\tidentity: \"******\"\n\teap: LEAP\n\tpassword: \"******\"\n"));
		assertTrue(dump, dump.endsWith("\tallowedProtocols: {}"));
		// Both overloads agree because the saved network is the same object as config.
		assertEquals(dump, utils.dumpConfig(config));
		// An id that was never saved yields null.
		assertNull(utils.dumpConfig(networkId + 1));
	}

	@Test
	public void getEnterpriseFieldGivesTheValueOrNull() {
		LegacyWifiConfiguration config = leapConfig("CorpNet", "LEAP");
		// A field whose value is null must come back as null.
		config.password.setValue(null);
		LeapWifiUtils utils = utils(app, config);

		assertEquals("\"jsmith\"", utils.getEnterpriseField(config, "identity"));
		assertNull(utils.getEnterpriseField(config, "password"));
		// An empty name, a name missing from the array, and a config without enterpriseFields all
		// yield null.
		assertNull(utils.getEnterpriseField(config, ""));
		assertNull(utils.getEnterpriseField(config, "phase2"));
		assertNull(utils.getEnterpriseField(new WifiConfiguration(), "eap"));

		// Only one of the five lookups tracks a page view, prefixed with utils' "/EXAMPLE/".
		GoogleAnalyticsTracker.getInstance().dispatch();
		assertEquals(Arrays.asList("/EXAMPLE/getEnterpriseField().getEnterpriseFields/enterpriseFields"),
				dispatchedPageViews());
	}

	@Test
	public void removeQuotesStripsOneQuoteAtEachEnd() {
		// removeQuotes needs no configuration, so null is passed.
		LeapWifiUtils utils = utils(app, null);
		// At most one quote is removed from each end and inner quotes stay: "\"\"CorpNet\"\""
		// loses only its outer pair, leaving "\"CorpNet\"".
		assertEquals("Corp\"Net", utils.removeQuotes("\"Corp\"Net\"", "SSID"));
		assertEquals("CorpNet", utils.removeQuotes("CorpNet\"", "SSID"));
		assertEquals("CorpNet", utils.removeQuotes("\"CorpNet", "SSID"));
		assertEquals("\"CorpNet\"", utils.removeQuotes("\"\"CorpNet\"\"", "SSID"));
		assertEquals("CorpNet", utils.removeQuotes("CorpNet", "SSID"));
	}

	@Test
	public void sendLogsMailsTheHeaderAndThisAppsLogLines() {
		// One line under the app's tag and one under another tag test the filter.
		Log.i(TAG, "mine");
		Log.i("SomeOtherApp", "theirs");
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

		utils(app, null).sendLogs(activity, "Notifier", "save", "details");
		Intent email = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertEquals("Notifier Logs", email.getStringExtra(Intent.EXTRA_SUBJECT));
		String text = email.getStringExtra(Intent.EXTRA_TEXT);
		// Expected text uses the platform line separator, as the mailed text does.
		String nl = System.getProperty("line.separator");
		// The header lists the version, the OS and the function, then a blank line, the details, a
		// blank line, and then the log lines.
		assertTrue(text, text.startsWith("Application version: 1" + nl + "OS version: 35" + nl
				+ "Function: save" + nl + nl + "details" + nl + nl));
		assertTrue(text, text.contains("I/" + TAG + ": mine" + nl));
		assertFalse(text, text.contains("theirs"));

		// The two-argument form omits the function and the details, so the first log line follows
		// the header and one blank line.
		utils(app, null).sendLogs(activity, "Notifier");
		text = shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.startsWith("Application version: 1" + nl + "OS version: 35" + nl + nl
				+ "I/"));
	}
}
