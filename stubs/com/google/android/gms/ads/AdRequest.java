// Stand-in for the ad SDK's request (not served): it carries the network extras.
package com.google.android.gms.ads;

import android.os.Bundle;

public class AdRequest {

	final Bundle extras = new Bundle();

	boolean isNonPersonalized() {
		return "1".equals(extras.getString("npa"));
	}

	public static class Builder {

		private final AdRequest request = new AdRequest();

		/** Adds a test device; the stand-in serves test ads to every device. */
		public Builder b(String deviceId) {
			return this;
		}

		/** Adds the extras for an ad network adapter. */
		public Builder a(Class<?> adapter, Bundle extras) {
			request.extras.putAll(extras);
			return this;
		}

		/** Builds the request. */
		public AdRequest a() {
			return request;
		}
	}
}
