package app.base;

import com.google.android.gms.ads.AdView;

/**
 * Holds the banner that BaseActivity builds, so that other screens show the same one.
 */
public class AdManager {

	private static AdView adView;

	public static AdView getAdView() {
		return adView;
	}

	static void setAdView(AdView view) {
		adView = view;
	}
}
