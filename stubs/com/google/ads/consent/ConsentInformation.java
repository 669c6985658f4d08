// Stand-in for the consent SDK's consent information (not served): the status is kept on the
// device, and with no location lookup the user counts as being in the EU.
package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;

public class ConsentInformation {

	private final SharedPreferences prefs;

	private ConsentInformation(Context context) {
		prefs = context.getSharedPreferences("consent", Context.MODE_PRIVATE);
	}

	public static ConsentInformation getInstance(Context context) {
		return new ConsentInformation(context);
	}

	public void addTestDevice(String deviceId) {
	}

	public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener) {
		listener.onConsentInfoUpdated(ConsentStatus.valueOf(prefs.getString("status", ConsentStatus.UNKNOWN.name())));
	}

	public boolean isRequestLocationInEeaOrUnknown() {
		return true;
	}

	public void setConsentStatus(ConsentStatus status) {
		prefs.edit().putString("status", status.name()).apply();
	}
}
