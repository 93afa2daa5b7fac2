/*
 * Stand-in for Kii Cloud's China data collector com.kii.cloud.cncollector.CnAgent. There is no
 * collector to send to: registering notes the application in the log.
 */
package com.kii.cloud.cncollector;

import android.content.Context;
import android.util.Log;

public class CnAgent {

	public static void register(Context context) {
		Log.i("CnAgent", "registered " + context.getPackageName());
	}
}
