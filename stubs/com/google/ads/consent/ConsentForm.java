// Stand-in for the consent SDK's form (not served): a plain dialog offering the choices asked for.
package com.google.ads.consent;

import android.app.AlertDialog;
import android.content.Context;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * load() reports loaded at once, unlike the SDK, which fetches a web form; show() lists only the
 * Builder's enabled options in a non-cancelable dialog, and the ad-free choice reports UNKNOWN
 * with userPrefersAdFree true.
 */
public class ConsentForm {

	private final Builder builder;

	private ConsentForm(Builder builder) {
		this.builder = builder;
	}

	public void load() {
		builder.listener.onConsentFormLoaded();
	}

	public void show() {
		final List<String> labels = new ArrayList<>();
		final List<ConsentStatus> choices = new ArrayList<>();
		if (builder.personalized) {
			labels.add("Personalised ads");
			choices.add(ConsentStatus.PERSONALIZED);
		}
		if (builder.nonPersonalized) {
			labels.add("Non-personalised ads");
			choices.add(ConsentStatus.NON_PERSONALIZED);
		}
		if (builder.adFree) {
			labels.add("Ad-free version");
			choices.add(ConsentStatus.UNKNOWN);
		}
		new AlertDialog.Builder(builder.context)
				.setTitle("Privacy: " + builder.privacyUrl)
				.setCancelable(false)
				.setItems(labels.toArray(new String[0]), (dialog, which) ->
						builder.listener.onConsentFormClosed(choices.get(which), choices.get(which) == ConsentStatus.UNKNOWN))
				.show();
		builder.listener.onConsentFormOpened();
	}

	public static class Builder {

		private final Context context;
		private final URL privacyUrl;
		private ConsentFormListener listener;
		private boolean personalized;
		private boolean nonPersonalized;
		private boolean adFree;

		public Builder(Context context, URL privacyUrl) {
			this.context = context;
			this.privacyUrl = privacyUrl;
		}

		public Builder withListener(ConsentFormListener listener) {
			this.listener = listener;
			return this;
		}

		public Builder withPersonalizedAdsOption() {
			personalized = true;
			return this;
		}

		public Builder withNonPersonalizedAdsOption() {
			nonPersonalized = true;
			return this;
		}

		public Builder withAdFreeOption() {
			adFree = true;
			return this;
		}

		public ConsentForm build() {
			return new ConsentForm(this);
		}
	}
}
