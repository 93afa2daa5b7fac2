/*
 * Shows a full-screen splash image scaled to the display, then after SPLASH_TIME milliseconds
 * starts the map screen and finishes itself. The delayed open is a runnable posted on a handler,
 * and onDestroy cancels it and frees the decoded bitmap.
 */
package net.jalsavo.jitt.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import net.jalsavo.jitt.R;

import pt.jalsavo.jitt.utils.BitmapUtils;
import pt.jalsavo.jitt.utils.MyLog;

/**
 * Shows the splash image for a moment, then opens the map screen.
 */
public class SplashActivity extends Activity {
	private static final String TAG = "SplashActivity";
	public static final long SPLASH_TIME = 2000;

	/**
	 * Created during construction on the main thread, so openMap runs there; kept as a field so
	 * onDestroy can remove the same runnable it posted.
	 */
	private final Handler handler = new Handler();
	private Bitmap mBitmap;

	private final Runnable openMap = new Runnable() {
		@Override
		public void run() {
			MyLog.i(TAG, "#### opening the map");
			startActivity(new Intent(SplashActivity.this, MapActivity.class));
			// Finishing takes the splash off the back stack, so back from the map does not return
			// here.
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ImageView splash = new ImageView(this);
		splash.setScaleType(ImageView.ScaleType.CENTER_CROP);
		mBitmap = BitmapUtils.decodeSampledBitmapFromResource(getResources(), R.drawable.splash,
				getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
		splash.setImageBitmap(mBitmap);
		setContentView(splash);
		handler.postDelayed(openMap, SPLASH_TIME);
	}

	@Override
	protected void onDestroy() {
		// Cancelling the pending open means leaving during the splash does not start the map
		// afterwards.
		handler.removeCallbacks(openMap);
		super.onDestroy();
		if (mBitmap != null) {
			mBitmap.recycle();
			mBitmap = null;
		}
	}
}
