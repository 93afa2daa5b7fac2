/*
 * texts walks the view tree depth first and gathers each trimmed, non-empty text of a visible
 * TextView, each one preceded by " | ". show lays out a decor view that has no size yet, draws it
 * into an ARGB bitmap, writes that bitmap as a numbered PNG and prints the texts together with the
 * file path.
 */
package net.jalsavo.jitt;

import java.io.File;
import java.io.FileOutputStream;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Prints a screen that the app reached, with its visible texts, and saves it as a PNG under
 * target/screens (draws the decor view; needs @GraphicsMode(NATIVE)).
 */
public final class Screens {

	/**
	 * A counter shared by every call in the JVM. It gives the 01-, 02- prefixes in the order the
	 * screens are saved.
	 */
	private static int count = 0;

	private Screens() {
	}

	public static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString().trim();
	}

	private static void collect(View v, StringBuilder sb) {
		// An invisible or gone view hides its whole subtree.
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t != null && t.toString().trim().length() > 0) sb.append(" | ").append(t.toString().trim());
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), sb);
		}
	}

	public static File show(Activity a) throws Exception {
		View root = a.getWindow().getDecorView();
		String name = a.getClass().getSimpleName();
		// A decor view that has not been laid out falls back to 480 by 800 pixels.
		int w = root.getWidth() > 0 ? root.getWidth() : 480, h = root.getHeight() > 0 ? root.getHeight() : 800;
		// Measure and layout run only when the width is 0, so a window that is already laid out is
		// drawn as it stands.
		if (root.getWidth() == 0) {
			root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, w, h);
		}
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		// The third screen, from ScheduleActivity, is saved as 03-ScheduleActivity.png.
		File png = new File(dir, String.format("%02d-%s.png", ++count, name));
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("SCREEN " + name + ": " + texts(root) + "\n  -> " + png.getPath());
		return png;
	}
}
