// Stand-in for the about-page builder library (not served): it lays the page out itself, with
// links that open the matching intents.
package lib.about.page.builder;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Setters only store values, and nothing is drawn until later calls append rows to one vertical
 * layout in call order, so addItems and addGroup must come before create. addItems adds the header
 * and contact rows in a fixed order, where the email row opens a mailto intent and each link row
 * opens an ACTION_VIEW intent. The version row falls back to the package versionName when version
 * is empty. addGroup adds a gray divider only when showDivider is set. create appends the title,
 * privacy link and optional remove-ads row, then wraps the page in a ScrollView.
 */
public class AboutPageBuilder {

	private final Activity activity;
	private final LinearLayout page;
	private String name, description, version, email, website, storeLink, twitter, copyright, privacyPolicy;
	private int image, appIcon, appName, backgroundImage, title;
	private boolean centered, showVersion, showDivider;
	private View.OnClickListener removeAdsClickListener;

	private AboutPageBuilder(Activity activity) {
		this.activity = activity;
		page = new LinearLayout(activity);
		page.setOrientation(LinearLayout.VERTICAL);
	}

	public static AboutPageBuilder of(Activity activity) {
		return new AboutPageBuilder(activity);
	}

	public void setName(String name) { this.name = name; }

	public void setImage(int image) { this.image = image; }

	public void setDescription(String description) { this.description = description; }

	public void setVersion(String version) { this.version = version; }

	public void setAppIcon(int appIcon) { this.appIcon = appIcon; }

	public void setAppName(int appName) { this.appName = appName; }

	public void setBackgroundImage(int backgroundImage) { this.backgroundImage = backgroundImage; }

	public void setEmail(String email) { this.email = email; }

	public void setWebsite(String website) { this.website = website; }

	public void setStoreLink(String storeLink) { this.storeLink = storeLink; }

	public void setTwitter(String twitter) { this.twitter = twitter; }

	public void setCopyright(String copyright) { this.copyright = copyright; }

	public void setCentered(boolean centered) { this.centered = centered; }

	public void setShowVersion(boolean showVersion) { this.showVersion = showVersion; }

	public void setShowDivider(boolean showDivider) { this.showDivider = showDivider; }

	public void setTitle(int title) { this.title = title; }

	public void setPrivacyPolicy(String privacyPolicy) { this.privacyPolicy = privacyPolicy; }

	public void setRemoveAdsClickListener(View.OnClickListener listener) { removeAdsClickListener = listener; }

	/** Adds the header and the contact items set so far. */
	public void addItems() {
		page.setBackgroundResource(backgroundImage);
		addImage(image);
		addText(name, null);
		addText(description, null);
		addImage(appIcon);
		addText(activity.getString(appName), null);
		if (showVersion)
			addText("Version " + (version.isEmpty() ? versionName() : version), null);
		addText(email, new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email)));
		addText(website, view(website));
		addText(storeLink, view(storeLink));
		addText(twitter, view(twitter));
		addText("\u00a9 " + copyright, null);
	}

	/** Starts the group of items set after this call. */
	public void addGroup() {
		if (showDivider) {
			View divider = new View(activity);
			divider.setBackgroundColor(Color.GRAY);
			page.addView(divider, LinearLayout.LayoutParams.MATCH_PARENT, 2);
		}
	}

	public View create() {
		if (title != 0)
			addText(activity.getString(title), null);
		addText(privacyPolicy, view(privacyPolicy));
		if (removeAdsClickListener != null)
			addText("Remove ads", null).setOnClickListener(removeAdsClickListener);
		ScrollView scrollView = new ScrollView(activity);
		scrollView.addView(page);
		return scrollView;
	}

	private Intent view(String url) {
		return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	}

	private String versionName() {
		try {
			return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	private void addImage(int resource) {
		ImageView imageView = new ImageView(activity);
		imageView.setImageResource(resource);
		page.addView(imageView);
	}

	private TextView addText(String text, final Intent intent) {
		TextView textView = new TextView(activity);
		textView.setText(text);
		textView.setTextColor(Color.BLACK);
		textView.setPadding(24, 12, 24, 12);
		if (centered)
			textView.setGravity(Gravity.CENTER);
		if (intent != null)
			textView.setOnClickListener(v -> activity.startActivity(intent));
		page.addView(textView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		return textView;
	}
}
