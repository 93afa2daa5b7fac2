package net.jalsavo.jitt.activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.io.File;

import net.jalsavo.jitt.ScheduleActivity;
import net.jalsavo.jitt.custom.maps.CustomItemizedOverlayWithFocus;
import net.jalsavo.jitt.host.Host;
import net.jalsavo.jitt.host.HostApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.OverlayItem;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import pt.jalsavo.jitt.JittPlaybackService;

/** The special-event markers of the Milan build: the map tells a build by its package name. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class MilanScheduleMarkerTest {

	/** MapActivity as a Milan build names itself. */
	public static class MilanMapActivity extends MapActivity {
		@Override
		public String getPackageName() {
			return MILAN;
		}
	}

	private static final String MILAN = "net.jalsavo.jitt.milan.zh";
	private static final String CONGRESS = "Global Entrepreneurship Congress";

	/** The item of the map's marker overlays with the title, or null. */
	private static OverlayItem item(MapActivity map, String title) {
		for (Overlay o : Host.mapView(map).getOverlays()) {
			for (int i = 0; o instanceof CustomItemizedOverlayWithFocus && i < ((CustomItemizedOverlayWithFocus<?>) o).size(); i++) {
				OverlayItem item = ((CustomItemizedOverlayWithFocus<?>) o).getItem(i);
				if (item.getTitle().equals(title)) {
					return item;
				}
			}
		}
		return null;
	}

	@Test
	public void milanBuildShowsTheEventMarkersAndTheScheduleMarkerOpensTheSchedule() {
		MapActivity munich = Robolectric.buildActivity(MapActivity.class).setup().get();
		assertNull(item(munich, CONGRESS));
		munich.finish();

		// A Milan install has its expansion folder, where the map copies its walking graph.
		new File(Environment.getExternalStorageDirectory(), "Android/obb/" + MILAN).mkdirs();
		// and its playback service under its own name
		Host.registerService(Host.app(), new Intent().setComponent(
				new ComponentName(MILAN, JittPlaybackService.class.getName())), JittPlaybackService.class);
		MapActivity milan = Robolectric.buildActivity(MilanMapActivity.class).setup().get();
		OverlayItem congress = item(milan, CONGRESS);
		assertNotNull(congress);
		assertNotNull(item(milan, "JiTT Milan Launch Party at Pinch with MediaBeats"));

		while (shadowOf(milan).getNextStartedActivity() != null) {
			// the screens that the map started on its own (first launch)
		}
		MapView mapView = Host.mapView(milan);
		// A frame of the map places each marker's image at its point, where a tap finds it.
		mapView.draw(new Canvas(Bitmap.createBitmap(mapView.getWidth(), mapView.getHeight(), Bitmap.Config.ARGB_8888)));
		Point p = mapView.getProjection().toPixels(congress.getPoint(), null);
		long t = SystemClock.uptimeMillis();
		MotionEvent tap = MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, p.x, p.y - 5, 0);
		for (Overlay o : mapView.getOverlays()) {
			o.onSingleTapConfirmed(tap, mapView);
		}
		shadowOf(getMainLooper()).idle();
		Intent started = shadowOf(milan).getNextStartedActivity();
		assertEquals(ScheduleActivity.class.getName(), started.getComponent().getClassName());
	}
}
