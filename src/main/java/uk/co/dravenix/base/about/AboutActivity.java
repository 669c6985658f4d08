/*
 * Inflates the about layout and lets AboutScreen fill it.
 */
package uk.co.dravenix.base.about;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.base.R;

public class AboutActivity extends AppCompatActivity {

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);

		// Must follow setContentView, since buildAboutView finds its frame in this layout.
		AboutScreen about = AboutScreen.create(this);
		about.buildAboutView();
	}
}
