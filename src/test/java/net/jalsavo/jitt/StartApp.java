package net.jalsavo.jitt;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import net.jalsavo.jitt.activities.MapActivity;
import net.jalsavo.jitt.activities.SplashActivity;
import net.jalsavo.jitt.downloader.AlternativeDownloaderActivity;
import net.jalsavo.jitt.host.Host;
import net.jalsavo.jitt.host.HostApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): the app under Robolectric from its launcher, with the sample expansion files of
 * stubs/obb in its OBB folder, through the expansion check, the splash and, on a first launch, the
 * get-started screen, to the map screen; each screen is printed with its texts and saved as a PNG.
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
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(map).getNextStartedActivity();
		while (next != null) {
			Activity shown = (Activity) Robolectric.buildActivity(
					Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
			Screens.show(shown);
			next = shadowOf(shown).getNextStartedActivity();
			shown.finish();
		}
		Screens.show(map);
	}
}
