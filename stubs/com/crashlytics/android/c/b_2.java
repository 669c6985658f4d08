// Stand-in for Crashlytics Answers under the short name BaseActivity calls: hands on to Answers.
package com.crashlytics.android.c;

import com.crashlytics.android.answers.Answers;

public class b_2 {

	private static final b_2 instance = new b_2();

	public static b_2 v() {
		return instance;
	}

	public void a(m event) {
		Answers.getInstance().logCustom(event);
	}

	public void a(w event) {
		Answers.getInstance().logPurchase(event);
	}
}
