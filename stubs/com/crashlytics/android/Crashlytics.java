// Stand-in for the Crashlytics crash reporter (not served): it logs to logcat.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

	public static void logException(Throwable throwable) {
		Log.e("Crashlytics", "exception", throwable);
	}

	public static void log(String message) {
		Log.i("Crashlytics", message);
	}
}
