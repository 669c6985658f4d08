// Stand-in for the consent SDK's form listener (not served), under the short names BaseActivity
// overrides: a = loaded, b = opened.
package com.google.ads.consent;

public abstract class ConsentFormListener {

	public void a() {
	}

	public void b() {
	}

	public void onConsentFormError(String reason) {
	}

	public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
	}
}
