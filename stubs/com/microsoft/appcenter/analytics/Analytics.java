// Stand-in for AppCenter Analytics, whose service can't be reached here: trackEvent logs the event.
package com.microsoft.appcenter.analytics;

import android.util.Log;
import java.util.Map;

public final class Analytics {
	private Analytics() {
	}

	public static void trackEvent(String name, Map<String, String> properties) {
		Log.i("Analytics", name + " " + properties);
	}
}
