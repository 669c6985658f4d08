// Stand-in for the consent SDK's form (not served): a plain dialog offering the choices asked for.
package com.google.ads.consent;

import android.app.AlertDialog;
import android.content.Context;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class ConsentForm {

	private final Builder builder;

	private ConsentForm(Builder builder) {
		this.builder = builder;
	}

	/** Loads the form. */
	public void a() {
		builder.listener.a();
	}

	/** Shows the form. */
	public void b() {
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
		builder.listener.b();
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

		/** Offers personalised ads. */
		public Builder d() {
			personalized = true;
			return this;
		}

		/** Offers non-personalised ads. */
		public Builder c() {
			nonPersonalized = true;
			return this;
		}

		/** Offers the ad-free version. */
		public Builder b() {
			adFree = true;
			return this;
		}

		/** Builds the form. */
		public ConsentForm a() {
			return new ConsentForm(this);
		}
	}
}
