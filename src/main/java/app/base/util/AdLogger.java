/*
 * Logs ad messages under the AdLogger tag through Logger.
 */
package app.base.util;

public class AdLogger {

	public static final Logger logger = new Logger();

	public static void log(String message) {
		Logger.log("AdLogger", message);
	}
}
