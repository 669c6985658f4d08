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

		/** The stand-in serves test ads to every device. */
		public Builder addTestDevice(String deviceId) {
			return this;
		}

		public Builder addNetworkExtrasBundle(Class<?> adapter, Bundle extras) {
			request.extras.putAll(extras);
			return this;
		}

		public AdRequest build() {
			return request;
		}
	}
}
