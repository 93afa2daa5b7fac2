package pt.jalsavo.jitt.utils;

import android.util.Log;

/**
 * The application's log, written to Android's log.
 */
public class MyLog {

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
