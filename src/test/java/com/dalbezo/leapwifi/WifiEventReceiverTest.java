/*
 * Checks that a network-state broadcast posts exactly one upgrade notification, and dispatches its
 * page view, when Wi-Fi is connected to a listed SSID whose saved configuration uses LEAP. It also
 * checks that the broadcast posts nothing when any one of those conditions fails. Both tests reuse
 * the LeapWifiExample helpers.
 */
package com.dalbezo.leapwifi;

import static com.dalbezo.leapwifi.LeapWifiExample.dispatchedPageViews;
import static com.dalbezo.leapwifi.LeapWifiExample.leapConfig;
import static com.dalbezo.leapwifi.LeapWifiExample.link;
import static com.dalbezo.leapwifi.LeapWifiExample.listSsids;
import static com.dalbezo.leapwifi.LeapWifiExample.networkInfo;
import static com.dalbezo.leapwifi.LeapWifiExample.notifications;
import static com.dalbezo.leapwifi.LeapWifiExample.saveAndConnect;
import static com.dalbezo.leapwifi.LeapWifiExample.sendStateChange;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.content.Context;
import android.net.wifi.WifiConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class WifiEventReceiverTest {
	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void listedLeapNetworkPostsTheUpgradeNotification() {
		saveAndConnect(app, leapConfig("CorpNet", "LEAP"));
		// The connected SSID is second in the list, so matching is not limited to the first entry.
		listSsids(app, "\"Home\" \"CorpNet\"");
		sendStateChange(app, networkInfo("WIFI", true));

		assertEquals(1, notifications(app).size());
		Notification n = notifications(app).get(0);
		assertEquals("Connected to a LEAP network", n.tickerText.toString());
		assertEquals("LEAP Wi-Fi Notifier", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Get the full app to manage your LEAP networks",
				n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(R.drawable.status_bar, n.icon);
		assertNotNull(app.getDrawable(n.icon));
		assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
		// The trailing "&" requires more query parameters after the package id.
		assertTrue(link(n).startsWith("market://details?id=com.dalbezo.leapwifi2&"));
		// The page path carries app version 1 and OS version 35 ahead of the event name.
		assertEquals(Arrays.asList("/LEAPWIFIFREE/APPVER:1/OSVER:35/NotificationShown"),
				dispatchedPageViews());
	}

	@Test
	public void otherBroadcastsAndNetworksPostNothing() {
		saveAndConnect(app, leapConfig("CorpNet", "LEAP"));
		listSsids(app, "\"CorpNet\"");
		// A disconnected state, a non-WIFI type name and a missing extra each must be ignored.
		sendStateChange(app, networkInfo("WIFI", false));
		sendStateChange(app, networkInfo("MOBILE", true));
		sendStateChange(app, null);

		// Connected and LEAP, but the SSID is not on the list.
		listSsids(app, "\"Home\"");
		sendStateChange(app, networkInfo("WIFI", true));

		// Listed, but its EAP method is PEAP.
		saveAndConnect(app, leapConfig("PeapNet", "PEAP"));
		listSsids(app, "\"PeapNet\"");
		sendStateChange(app, networkInfo("WIFI", true));

		// A plain WifiConfiguration has no enterpriseFields array.
		WifiConfiguration plain = new WifiConfiguration();
		plain.SSID = "\"PlainNet\"";
		saveAndConnect(app, plain);
		listSsids(app, "\"PlainNet\"");
		sendStateChange(app, networkInfo("WIFI", true));

		assertTrue(notifications(app).isEmpty());
		// None of these cases may dispatch a page view either.
		assertTrue(dispatchedPageViews().isEmpty());
	}
}
