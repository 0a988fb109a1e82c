package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * Stand-in for the analytics service, which no registry here serves: it writes each event and
 * its parameters to the log under the tag "FirebaseAnalytics" and sends nothing.
 */
public final class FirebaseAnalytics {
	static final String TAG = "FirebaseAnalytics";

	public static final class Param {
		public static final String ITEM_ID = "item_id";
		public static final String CONTENT_TYPE = "content_type";
	}

	public static final class Event {
		public static final String SELECT_CONTENT = "select_content";
	}

	private static FirebaseAnalytics sInstance;

	public static synchronized FirebaseAnalytics getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new FirebaseAnalytics();
		}
		return sInstance;
	}

	public void logEvent(String name, Bundle params) {
		StringBuilder line = new StringBuilder(name);
		for (String key : params.keySet()) {
			line.append(' ').append(key).append('=').append(params.get(key));
		}
		Log.i(TAG, line.toString());
	}
}
