// Stand-in for the ad SDK's full-screen ad (not served): it loads on the main thread.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * loadAd ignores the request and always succeeds, posting onAdLoaded to the main thread.
 */
public class InterstitialAd {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private AdListener listener;
	private boolean loading;
	private boolean loaded;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public boolean isLoading() {
		return loading;
	}

	public void loadAd(AdRequest request) {
		loading = true;
		handler.post(new Runnable() {
			@Override
			public void run() {
				loading = false;
				loaded = true;
				if (listener != null)
					listener.onAdLoaded();
			}
		});
	}
}
