package app.base.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's saved settings. setLaunchCount has no context of its own and writes to the
 * preferences that the last call with a context opened.
 */
public class AppPrefs {

	private static AppPrefs instance;
	private SharedPreferences prefs;

	public static AppPrefs getInstance() {
		if (instance == null)
			instance = new AppPrefs();
		return instance;
	}

	private SharedPreferences prefs(Context context) {
		return prefs = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
	}

	public boolean isPremium(Context context) {
		return prefs(context).getBoolean("premium", false);
	}

	public void setPremium(Context context, boolean premium) {
		prefs(context).edit().putBoolean("premium", premium).apply();
	}

	public int getConsentStatus(Context context) {
		return prefs(context).getInt("consent_status", 0);
	}

	public void setConsentStatus(Context context, int status) {
		prefs(context).edit().putInt("consent_status", status).apply();
	}

	/** The number of this launch: 1 on the first. */
	public int getLaunchCount(Context context) {
		return prefs(context).getInt("launch_count", 1);
	}

	public void setLaunchCount(int count) {
		prefs.edit().putInt("launch_count", count).apply();
	}

	public int getFeedbackState(Context context) {
		return prefs(context).getInt("feedback_state", 0);
	}

	public void setFeedbackState(Context context, int state) {
		prefs(context).edit().putInt("feedback_state", state).apply();
	}
}
