// Stand-in for Segment's Android analytics client (com.segment.analytics.Analytics), which is not
// served as a jar: it sends nothing and writes each call it gets to the log under the tag "Segment".
package com.segment.analytics;

import android.content.Context;
import android.util.Log;

public class Analytics {

	static final String TAG = "Segment";
	private static Analytics singleton;

	public static synchronized Analytics with(Context context) {
		if (singleton == null) {
			singleton = new Analytics();
		}
		return singleton;
	}

	public void track(String event, Properties properties, Options options) {
		Log.i(TAG, "track " + event + " properties=" + properties + " " + options);
	}

	public void screen(String category, String name, Properties properties, Options options) {
		Log.i(TAG, "screen " + category + "/" + name + " properties=" + properties + " " + options);
	}
}
