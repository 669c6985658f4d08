// Stand-in for the ad SDK's banner sizes (not served); m is the screen-wide banner.
package com.google.android.gms.ads;

public class AdSize {

	public static final AdSize m = new AdSize();
}
