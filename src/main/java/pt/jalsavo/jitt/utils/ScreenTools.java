package pt.jalsavo.jitt.utils;

import android.content.Context;

public class ScreenTools {

	/**
	 * @return the number of pixels that a size of dp density-independent pixels takes on this screen
	 */
	public static int dpToPixels(Context context, int dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
