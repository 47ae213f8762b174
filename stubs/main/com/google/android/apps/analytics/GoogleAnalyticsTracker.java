/*
 * Stand-in for the Google Analytics tracker library, an outside service that no registry serves.
 * It keeps the page views tracked between start and stop, and dispatch writes each to the Android
 * log under the tag "GoogleAnalyticsTracker" and forgets them, so a run can read what was tracked.
 */
package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class GoogleAnalyticsTracker {
	public static final String TAG = "GoogleAnalyticsTracker";
	private static final GoogleAnalyticsTracker INSTANCE = new GoogleAnalyticsTracker();

	private final List<String> pageViews = new ArrayList<String>();
	private boolean started;

	public static GoogleAnalyticsTracker getInstance() {
		return INSTANCE;
	}

	public void start(String accountId, Context context) {
		started = true;
	}

	public void trackPageView(String page) {
		if (started) pageViews.add(page);
	}

	public void dispatch() {
		for (String page : pageViews) Log.i(TAG, page);
		pageViews.clear();
	}

	public void stop() {
		started = false;
	}
}
