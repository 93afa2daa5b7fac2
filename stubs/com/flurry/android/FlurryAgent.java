// Stand-in for Flurry's analytics agent (com.flurry.android.FlurryAgent), which is not served as a
// jar: it sends nothing and writes each event with its parameters to the log under the tag "Flurry".
package com.flurry.android;

import android.util.Log;

import java.util.Map;

public class FlurryAgent {

	public static void logEvent(String eventId, Map<String, String> parameters) {
		Log.i("Flurry", eventId + " " + parameters);
	}
}
