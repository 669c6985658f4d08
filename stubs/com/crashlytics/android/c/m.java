// Stand-in for the Answers custom event under the short name BaseActivity calls.
package com.crashlytics.android.c;

import com.crashlytics.android.answers.CustomEvent;

public class m extends CustomEvent {

	public m(String name) {
		super(name);
	}

	public m a(String key, String value) {
		putCustomAttribute(key, value);
		return this;
	}

	public m a(String key, Number value) {
		attributes.put(key, value);
		return this;
	}
}
