package de.sydevia.cloud.login.user;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Process-wide singleton that holds the application context, so no activity is kept alive.
 */
public final class PreferenceStorage_
		extends PreferenceStorage {

	private static PreferenceStorage_ instance_;
	private Context appContext;

	private PreferenceStorage_(Context context) {
		appContext = context;
	}

	public static PreferenceStorage_ getInstance_(Context context) {
		// The null check is not synchronized, so two threads calling at once can each create an
		// instance.
		if (instance_ == null) {
			// Clears the current view notifier while this instance is built, then puts the previous
			// value back.
			OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
			instance_ = new PreferenceStorage_(context.getApplicationContext());
			instance_.init_();
			OnViewChangedNotifier.replaceNotifier(previousNotifier);
		}
		return instance_;
	}

	private void init_() {
		// Sets the inherited context that the PreferenceStorage methods read.
		context = appContext;
	}
}
