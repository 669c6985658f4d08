// Stand-in for the ad SDK's listener (not served), under the short names BaseActivity overrides:
// a = closed, c = left the app, d = loaded, e = opened.
package com.google.android.gms.ads;

public abstract class AdListener {

	public void a() {
	}

	public void c() {
	}

	public void d() {
	}

	public void e() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}
}
