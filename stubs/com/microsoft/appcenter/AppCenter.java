// Stand-in for the AppCenter SDK's entry point, whose service can't be reached here.
// start only notes which services were asked for; nothing is sent anywhere.
package com.microsoft.appcenter;

import android.app.Application;
import android.util.Log;

public final class AppCenter {
	private AppCenter() {
	}

	@SafeVarargs
	public static void start(Application application, String appSecret, Class<?>... services) {
		for (Class<?> service : services) {
			Log.i("AppCenter", "started " + service.getSimpleName());
		}
	}
}
