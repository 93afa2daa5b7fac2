package net.jalsavo.jitt;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import net.jalsavo.jitt.activities.GetStartedActivity;
import net.jalsavo.jitt.activities.MapActivity;
import net.jalsavo.jitt.activities.SplashActivity;
import net.jalsavo.jitt.activities.TutorialActivity;
import net.jalsavo.jitt.downloader.AlternativeDownloaderActivity;
import net.jalsavo.jitt.host.Host;
import net.jalsavo.jitt.host.HostApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): the app under Robolectric from its launcher, with the sample expansion files of
 * stubs/obb in its OBB folder, through the expansion check, the splash and, on this first launch, the
 * get-started screen (skipped, which shows the tutorial once), to the map screen; each screen is
 * printed with its texts and saved as a PNG under target/screens.
 * Run with: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class, qualifiers = "w411dp-h731dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		AlternativeDownloaderActivity launcher = Host.launch();
		Screens.show(launcher);
		SplashActivity splash = Host.follow(launcher, SplashActivity.class);
		Screens.show(splash);
		MapActivity map = Host.followSplash(splash);
		assertNotNull("the splash opened no map screen", map);
		map.onWindowFocusChanged(true);
		GetStartedActivity getStarted = Host.follow(map, GetStartedActivity.class);
		if (getStarted != null) {
			Screens.show(getStarted);
			click(getStarted, R.id.login_skip_button);
			TutorialActivity tutorial = Host.follow(getStarted, TutorialActivity.class);
			if (tutorial != null) {
				Screens.show(tutorial);
				click(tutorial, R.id.tutorial_close_button);
			}
		}
		// a drawing asks for the map's tiles, which load on osmdroid's own threads: draw until they are in
		View decor = map.getWindow().getDecorView();
		for (int i = 0; i < 3; i++) {
			decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
			long end = System.currentTimeMillis() + 1000;
			while (System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(50);
			}
		}
		Screens.show(map);
	}

	private static void click(Activity activity, int id) {
		View button = activity.findViewById(id);
		assertNotNull(activity.getClass().getSimpleName() + " has no button " + id, button);
		button.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
