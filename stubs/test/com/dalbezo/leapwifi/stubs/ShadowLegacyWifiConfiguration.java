/*
 * Stand-in for the old platform's WifiManager keeping the configuration it is given: Robolectric's
 * WifiManager stores a copy, a plain WifiConfiguration, which would drop a LegacyWifiConfiguration's
 * enterprise fields. Registered in robolectric.properties.
 */
package com.dalbezo.leapwifi.stubs;

import android.net.wifi.WifiConfiguration;

import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWifiConfiguration;

@Implements(WifiConfiguration.class)
public class ShadowLegacyWifiConfiguration extends ShadowWifiConfiguration {
	@RealObject
	private WifiConfiguration config;

	@Override
	public WifiConfiguration copy() {
		return config instanceof LegacyWifiConfiguration ? config : super.copy();
	}
}
