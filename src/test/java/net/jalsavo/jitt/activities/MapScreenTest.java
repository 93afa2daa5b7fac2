/*
 * Tests the map screen: tiles within bounds, markers, the compass, sorting of the free tour,
 * layers, credits and the sliding panel. setUp mounts external storage and adds an orientation
 * sensor before the screen is built, so the tile provider and the compass have what they read.
 * Markers are reached through overlayTitles and tapMarker. Both helpers depend on a drawn map,
 * whose projection places each item. Preferences written by one map screen are read by the next
 * one launched in the same test.
 */
package net.jalsavo.jitt.activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.os.Environment;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.jalsavo.jitt.R;
import net.jalsavo.jitt.assets.Visitable;
import net.jalsavo.jitt.assets.VisitablePOI;
import net.jalsavo.jitt.custom.maps.CustomItemizedOverlayWithFocus;
import net.jalsavo.jitt.custom.maps.JiTTTileSource;
import net.jalsavo.jitt.fragments.CreditsTextFragment;
import net.jalsavo.jitt.fragments.JustGoFiltersFragment;
import net.jalsavo.jitt.fragments.poiviewfragment.PoiViewFragment;
import net.jalsavo.jitt.host.Host;
import net.jalsavo.jitt.host.HostApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.tileprovider.MapTile;
import org.osmdroid.util.BoundingBoxE6;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

import pt.jalsavo.jitt.JittApplication;

/** Map screen: tiles, markers, compass, free-tour sort, layers and info texts. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class MapScreenTest {

	private MapActivity map;

	@Before
	public void setUp() {
		// the tile provider reads the map from external storage, mounted on a device
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registers an orientation sensor so that the compass test's sensor listener has a default
		// sensor to attach to.
		shadowOf((SensorManager) Host.app().getSystemService(Context.SENSOR_SERVICE))
				.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
		map = launchMap();
	}

	/**
	 * The map screen once laid out and focused, as on a device, with the activities it started on the
	 * way (get-started) left aside.
	 */
	private static MapActivity launchMap() {
		MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().windowFocusChanged(true).get();
		// The empty loop drains every queued intent, so later getNextStartedActivity calls see
		// only what the test's own taps start.
		while (shadowOf(map).getNextStartedActivity() != null) {
		}
		return map;
	}

	private void click(View root, int id) {
		root.findViewById(id).performClick();
		shadowOf(getMainLooper()).idle();
	}

	private View openFilters() {
		click(map.getWindow().getDecorView(), R.id.button_filters);
		// The filters appear as the fragment in the sliding-up container, and its view is where
		// the filter buttons are.
		return map.getFragmentManager().findFragmentById(R.id.slidingupfragment).getView();
	}

	private List<Visitable> pois() {
		return ((JittApplication) map.getApplication()).getTour().getPois();
	}

	/** The titles of the items of each item overlay on the map, in the overlays' order. */
	private List<List<String>> overlayTitles() {
		List<List<String>> all = new ArrayList<List<String>>();
		for (Overlay o : Host.mapView(map).getOverlays()) {
			// Only the marker overlays count. Other overlays, such as location, are skipped, so
			// index 0 is the first marker overlay.
			if (o instanceof CustomItemizedOverlayWithFocus) {
				CustomItemizedOverlayWithFocus<?> items = (CustomItemizedOverlayWithFocus<?>) o;
				List<String> titles = new ArrayList<String>();
				for (int i = 0; i < items.size(); i++) {
					titles.add(items.getItem(i).getTitle());
				}
				all.add(titles);
			}
		}
		return all;
	}

	private List<String> poiNames() {
		List<String> names = new ArrayList<String>();
		for (Visitable poi : pois()) {
			names.add(poi.getName());
		}
		return names;
	}

	@Test
	public void mapShowsTilesWithinBoundsAndANumberedMarkerPerPoiThatOpensThePoiView() {
		MapView mapView = Host.mapView(map);
		BoundingBoxE6 limit = mapView.getScrollableAreaLimit();
		assertEquals(48.19, limit.getLatNorthE6() / 1E6, 1E-6);
		assertEquals(11.54, limit.getLonWestE6() / 1E6, 1E-6);
		// Checks the north-west corner of the scrollable limit and the tile source's maximum zoom
		// of 16.
		assertEquals(16, mapView.getTileProvider().getTileSource().getMaximumZoomLevel());
		assertTrue(mapView.getTileProvider().getTileSource() instanceof JiTTTileSource);
		// a tile of Marienplatz comes from the MBTiles file
		final MapTile tile = new MapTile(15, 17437, 11371);
		// Tiles load off the main thread, so the test polls for up to 5000 ms until the provider
		// returns this tile.
		Host.waitFor(() -> mapView.getTileProvider().getMapTile(tile) != null, 5000);

		assertEquals(15, pois().size());
		// contains() needs one marker overlay whose titles equal the POI names exactly, in the
		// tour's order.
		assertTrue(overlayTitles().contains(poiNames()));

		tapMarker(2);
		Fragment shown = map.getFragmentManager().findFragmentById(R.id.slidingupfragment);
		assertTrue(shown instanceof PoiViewFragment);
		// The panel's second child is the sliding view, which becomes visible when the POI view
		// opens.
		assertEquals(View.VISIBLE, map.getPanel().getChildAt(1).getVisibility());
	}

	/** Taps the marker of the tour's POI at index, once the map is drawn (markers hit where they are drawn). */
	private void tapMarker(int index) {
		MapView mapView = Host.mapView(map);
		// Drawing first gives the projection its size and places each marker, so the tap below can
		// hit one.
		mapView.draw(new Canvas(Bitmap.createBitmap(mapView.getWidth(), mapView.getHeight(), Bitmap.Config.ARGB_8888)));
		Point p = mapView.getProjection().toPixels(((VisitablePOI) pois().get(index)).getGeoPoint(), null);
		long t = SystemClock.uptimeMillis();
		// The tap goes 5 px above the POI's projected point, inside the drawn marker.
		MotionEvent tap = MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, p.x, p.y - 5, 0);
		for (Overlay o : mapView.getOverlays()) {
			// The loop stops at the first marker overlay that handles the tap, so only one marker
			// reacts.
			if (o instanceof CustomItemizedOverlayWithFocus && o.onSingleTapConfirmed(tap, mapView)) {
				break;
			}
		}
		shadowOf(getMainLooper()).idle();
	}

	@Test
	public void compassCentresOnUserAndPoisThenFollowsTheSensorThenResets() {
		View compass = map.findViewById(R.id.button_compass);
		Host.walkTo(48.1500, 11.5600);
		compass.performClick();
		// First press: the map shows the walked-to position. No sensor listener is registered yet.
		assertTrue(Host.mapView(map).getProjection().getBoundingBox().contains(new GeoPoint(48.1500, 11.5600)));
		SensorManager sensors = (SensorManager) map.getSystemService(Context.SENSOR_SERVICE);
		assertFalse(shadowOf(sensors).hasListener(map));

		compass.performClick();
		// Second press: the map registers for orientation. An azimuth of 90 becomes the map
		// orientation of 90.
		assertTrue(shadowOf(sensors).hasListener(map));
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sensors.getDefaultSensor(Sensor.TYPE_ORIENTATION)).setValues(new float[] { 90f, 0, 0 }).build());
		assertEquals(90f, Host.mapView(map).getMapOrientation(), 0.01);

		compass.performClick();
		// Third press: the orientation is reset to 0 and the listener is removed.
		assertEquals(0f, Host.mapView(map).getMapOrientation(), 0.01);
		assertFalse(shadowOf(sensors).hasListener(map));
	}

	@Test
	public void aUserOutsideTheMapGetsThePositionFarAwayDialog() {
		// This position lies far outside the map's limits (north edge 48.19), so the compass gives
		// the far-away dialog instead of centring.
		Host.walkTo(52.5200, 13.4050);
		map.findViewById(R.id.button_compass).performClick();
		assertEquals(map.getString(R.string.position_faraway),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void filtersSortTheFreeTourByRelevanceNameAndDistanceAndTheMarkersFollow() throws Exception {
		List<Visitable> pois = pois();
		// The default order is by priority, non-increasing: each POI's priority is at least that
		// of the next one.
		for (int i = 1; i < pois.size(); i++) {
			assertTrue(pois.get(i - 1).getPriority() >= pois.get(i).getPriority());
		}
		LocationManager locations = (LocationManager) map.getSystemService(Context.LOCATION_SERVICE);
		// Counted before any re-sort, for comparison with the count at the end.
		int listeners = shadowOf(locations).getLocationUpdateListeners().size();
		View filters = openFilters();
		click(filters, R.id.alphabetic);
		List<String> names = poiNames();
		List<String> sorted = new ArrayList<String>(names);
		// Alphabetic sort ignores case, so "abc" comes before "Bcd".
		Collections.sort(sorted, String.CASE_INSENSITIVE_ORDER);
		assertEquals(sorted, names);
		assertTrue(overlayTitles().contains(names));

		click(filters, R.id.sorting);
		// nearest neighbour first from the city centre (no user position), then from each POI
		Visitable last = ((JittApplication) map.getApplication()).getTour().getCenterLocationVisitable();
		// Walks the sorted list. Each POI must be no farther from the previous stop than any POI
		// not yet visited. The first stop is the tour's centre Visitable. For example, if A is
		// 0.01 from the centre and B is 0.02, then A must come first.
		List<Visitable> left = new ArrayList<Visitable>(pois());
		for (Visitable poi : pois()) {
			for (Visitable other : left) {
				assertTrue(distance(last, poi) <= distance(last, other));
			}
			left.remove(poi);
			last = poi;
		}
		assertEquals(15, pois().size());
		assertTrue(overlayTitles().contains(poiNames()));
		// each redraw of the map replaces the location overlay and its location updates
		assertEquals(listeners, shadowOf(locations).getLocationUpdateListeners().size());
	}

	/**
	 * Flat approximation in radians. The longitude difference is scaled by the cosine of a's
	 * latitude; at 48° that is about 0.67, so 0.01° of longitude counts like about 0.0067° of
	 * latitude. No Earth radius is applied, because the values are only compared.
	 */
	private static double distance(Visitable a, Visitable b) {
		double dLat = Math.toRadians(b.getLat() - a.getLat());
		double dLon = Math.toRadians(b.getLon() - a.getLon()) * Math.cos(Math.toRadians(a.getLat()));
		return Math.hypot(dLat, dLon);
	}

	@Test
	public void layersGoOnAndOffFromTheFiltersAndALayerLeftOnIsThereAtTheNextLaunch() {
		View filters = openFilters();
		click(filters, R.id.linear_layout_wifi_on);
		// Turning Wi-Fi on puts its layer first, and that layer includes Marienplatz.
		assertTrue(overlayTitles().get(0).contains("Marienplatz"));
		click(filters, R.id.linear_layout_public_fac_on);
		// With both layers on, the first marker overlay has 7 items and the second has 6.
		assertEquals(7, overlayTitles().get(0).size());
		assertEquals(6, overlayTitles().get(1).size());

		click(filters, R.id.linear_layout_wifi_off);
		assertEquals(7, overlayTitles().get(0).size());
		assertFalse(overlayTitles().get(1).contains("Marienplatz"));
		// Turning Wi-Fi off removes its layer and stores loadWifi as false.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(map).getBoolean("loadWifi", true));

		map.finish();
		// The relaunched screen reads the saved choices. It builds the 7-item layer left on and
		// the POI markers, with two overlays in all.
		map = launchMap();
		assertEquals(7, overlayTitles().get(0).size());
		assertEquals(poiNames(), overlayTitles().get(1));
		assertEquals(2, overlayTitles().size());
	}

	@Test
	public void aMapScreenOpensWithoutTheGraphsPropertiesAndClosesBeforeItsServiceConnects() {
		new File(((JittApplication) map.getApplication()).getMountedDirpath(), "map-gh/foot/properties").delete();
		// Deletes the walking graph's properties file, then creates and destroys the screen
		// without resuming it, so it closes before its service connects. The test passes if
		// neither step throws.
		Robolectric.buildActivity(MapActivity.class).create().destroy();
	}

	@Test
	public void creditsOpenFromTheFiltersMenuAndBackClosesThem_shareAndRateSendTheirIntents() {
		View filters = openFilters();
		click(filters, R.id.terms_conditions);
		// Credits open from the popup menu's credits item. Idling runs the fragment transaction.
		ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.credits_menu, 0);
		shadowOf(getMainLooper()).idle();
		Fragment credits = map.getFragmentManager().findFragmentById(R.id.main_container);
		assertTrue(credits instanceof CreditsTextFragment);
		assertTrue(((TextView) credits.getView().findViewById(R.id.creditsSpot)).getText().toString().contains("Credits"));
		map.onBackPressed();
		assertFalse(credits.isAdded());
		// Back removes the credits, and the filters fragment is still in the sliding container.
		assertTrue(map.getFragmentManager().findFragmentById(R.id.slidingupfragment) instanceof JustGoFiltersFragment);

		click(filters, R.id.linear_layout_share);
		Intent chooser = shadowOf(map).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// Share starts a chooser wrapping an intent of type message/rfc822.
		assertEquals("message/rfc822", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
		click(filters, R.id.linear_layout_rateapp);
		// Rate opens the market URI built from the package name.
		assertEquals("market://details?id=" + map.getPackageName(), shadowOf(map).getNextStartedActivity().getDataString());
	}

	@Test
	public void aPoiViewPanelDraggedDownIsClosed() {
		tapMarker(0);
		SlidingUpPanelLayout panel = map.getPanel();
		// Lets the panel open for 100 ms. A top above the panel's height means the POI view is on
		// screen.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
		int top = panel.getChildAt(1).getTop();
		assertTrue(top < panel.getHeight());
		// Starts 10 px below the panel's top and drags 300 px down. This closes the POI view and
		// removes its fragment.
		drag(panel, top + 10, top + 300);
		assertEquals(View.INVISIBLE, panel.getChildAt(1).getVisibility());
		assertNull(map.getFragmentManager().findFragmentById(R.id.slidingupfragment));
	}

	private static void drag(View view, float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
		// Four moves at equal quarters, 10 ms apart, then UP at 50 ms. For example, going from 110
		// to 400 moves through 182.5, 255, 327.5 and 400.
		for (int i = 1; i <= 4; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 50, fromY + (toY - fromY) * i / 4, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, toY, 0));
		shadowOf(getMainLooper()).idle();
	}
}
