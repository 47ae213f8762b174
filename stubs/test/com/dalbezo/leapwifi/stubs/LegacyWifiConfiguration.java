/*
 * Stand-in for the WifiConfiguration of Android API levels 5 to 17, which kept the enterprise
 * settings in a public enterpriseFields array. SDK 35, the platform of this host, has lost them.
 */
package com.dalbezo.leapwifi.stubs;

import android.net.wifi.WifiConfiguration;

public class LegacyWifiConfiguration extends WifiConfiguration {
	public static class EnterpriseField {
		private final String varName;
		private String value;

		private EnterpriseField(String varName) {
			this.varName = varName;
		}

		public void setValue(String value) {
			this.value = value;
		}
	}

	public final EnterpriseField eap = new EnterpriseField("eap");
	public final EnterpriseField identity = new EnterpriseField("identity");
	public final EnterpriseField password = new EnterpriseField("password");
	public final EnterpriseField[] enterpriseFields = { eap, identity, password };
}
