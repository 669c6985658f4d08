// Stand-in for the ad SDK's banner (not served): a plain banner that loads on the main thread and
// shows which kind of ad the request asked for.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private AdListener listener;
	private String adUnitId;

	public AdView(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
		setBackgroundColor(Color.rgb(255, 236, 179));
		setTextColor(Color.BLACK);
		setMinHeight(120);
	}

	public void setAdSize(AdSize adSize) {
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(final AdRequest request) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				setText((request.isNonPersonalized() ? "Ad (non-personalised)" : "Ad (personalised)") + " " + adUnitId);
				if (listener != null)
					listener.onAdLoaded();
			}
		});
	}

	public void destroy() {
		handler.removeCallbacksAndMessages(null);
	}

	public void pause() {
		handler.removeCallbacksAndMessages(null);
	}
}
