/*
 * Writes debug-level Android log lines, tagged Logger unless a tag is given.
 */
package app.base.util;

import android.util.Log;

public class Logger {

	public static void log(String message) {
		log("Logger", message);
	}

	public static void log(String tag, String message) {
		Log.d(tag, message);
	}
}
