/*
 * A TextView that always draws its text in the OpenSans Light font from the app's assets.
 */
package net.jalsavo.jitt.custom.elements;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView in the app's font, assets/fonts/OpenSans-Light.ttf, loaded once.
 */
public class CustomTextView extends TextView {

	private static final String FONT = "fonts/OpenSans-Light.ttf";
	/**
	 * Shared by all instances and created by the first constructor call, so the asset is read once
	 * per process.
	 */
	private static Typeface typeface;

	public CustomTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (typeface == null) {
			typeface = Typeface.createFromAsset(context.getAssets(), FONT);
		}
		setTypeface(typeface);
	}
}
