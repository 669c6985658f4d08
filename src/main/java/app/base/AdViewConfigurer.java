package app.base;

import com.google.android.gms.ads.AdView;

/**
 * Readies a banner built by BaseActivity for sharing: AdManager hands it to the other screens.
 */
public class AdViewConfigurer {

	public static void configure(AdView adView) {
		AdManager.setAdView(adView);
	}
}
