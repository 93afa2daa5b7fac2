/*
 * Plans and walks city tours on the map screen, reached fresh for each test through Host.reachMap.
 * plan opens the time selection, turns on one option, and touches the time circle first at a ring
 * offset and then at its centre. It then waits until the app's tour is planned and the selection
 * fragment has gone. Host.walkTo moves the device position so arrival at POIs can be checked. The
 * tests inspect the map view's marker and path overlays, the indication and POI view texts, and
 * the playback service's playing state. JittPlaybackServiceTest.audioLastsOneSecond keeps each
 * play short, and purchases are faked by emptying the SKU list.
 */
package net.jalsavo.jitt.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import net.jalsavo.jitt.R;
import net.jalsavo.jitt.assets.SimpleTour;
import net.jalsavo.jitt.assets.Snippet;
import net.jalsavo.jitt.assets.Visitable;
import net.jalsavo.jitt.assets.VisitablePOI;
import net.jalsavo.jitt.custom.maps.CustomItemizedOverlayWithFocus;
import net.jalsavo.jitt.fragments.AppPurchasesFragment;
import net.jalsavo.jitt.fragments.FullScrImgFragment;
import net.jalsavo.jitt.fragments.TimeSelectionFragment;
import net.jalsavo.jitt.fragments.poiviewfragment.PoiViewFragment;
import net.jalsavo.jitt.host.Host;
import net.jalsavo.jitt.host.HostApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.PathOverlay;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowInstrumentation;

import pt.jalsavo.jitt.JittApplication;
import pt.jalsavo.jitt.JittPlaybackServiceTest;

/** Planned tour on the map, walking it with the playback service, POI view and tour overview. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class TourPlaybackTest {

	private MapActivity map;
	private JittApplication app;

	@Before
	public void setUp() {
		map = Host.reachMap();
		app = (JittApplication) map.getApplication();
	}

	/**
	 * Read afresh on each call rather than cached, so checks after planning or replanning see
	 * whatever tour the app holds then.
	 */
	private SimpleTour tour() {
		return app.getTour();
	}

	/**
	 * Throws ClassCastException if the tagged fragment has another type; a missing fragment comes
	 * back as null.
	 */
	private <T extends Fragment> T fragment(String tag, Class<T> type) {
		return type.cast(map.getFragmentManager().findFragmentByTag(tag));
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Touches the time circle at dy dp above its centre: 50 is the 2 h ring, 72 the 4 h, 140 "just go", 0 play. */
	private void touchCircle(int dy) {
		// Idles first so queued main-thread work has run before the touch.
		idle();
		View circle = map.findViewById(R.id.button_time);
		float d = map.getResources().getDisplayMetrics().density;
		// dy is in dp and is scaled by the display density. At density 2, dy 50 puts the touch 100
		// px above the centre.
		float x = circle.getWidth() / 2f, y = circle.getHeight() / 2f - dy * d;
		// Only ACTION_DOWN is dispatched, with no matching up event.
		circle.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, x, y, 0));
	}

	/** Plans a tour through the time selection: the ring at dy, with the given option on. */
	private void plan(int ring, int option) {
		// Called with a null view, so the handler must not read its argument.
		map.onCreateTourClick(null);
		assertNotNull(fragment("timeSelectionFragment", TimeSelectionFragment.class));
		map.findViewById(option).performClick();
		touchCircle(ring);
		touchCircle(0);
		// Polls up to 20000 ms, since planning finishes asynchronously.
		Host.waitFor(() -> tour().isPlannedTour() && map.getFragmentManager().findFragmentByTag("timeSelectionFragment") == null, 20000);
	}

	private List<Overlay> overlaysOf(Class<?> type) {
		List<Overlay> found = new ArrayList<Overlay>();
		// isInstance also matches subclasses of the given type.
		for (Overlay o : Host.mapView(map).getOverlays()) if (type.isInstance(o)) found.add(o);
		return found;
	}

	private int walkedPoints() {
		int n = 0;
		// Sums the points of every path overlay, walking and metro legs alike.
		for (Overlay o : overlaysOf(PathOverlay.class)) n += ((PathOverlay) o).getNumberOfPoints();
		return n;
	}

	@Test
	public void twoHoursPlansATourOnTheMapAndJustGoReturnsToTheFreeTour() {
		int all = tour().getPoiCount();
		Host.walkTo(48.1707, 11.5708); // by the Scheidplatz station: the metro is quicker to the centre
		plan(50, R.id.relative_layout_useTransport);
		SimpleTour planned = tour();
		// The 2 h plan keeps more than one POI but fewer than the free tour's full count.
		assertTrue(planned.getPoiCount() > 1 && planned.getPoiCount() < all);
		// numbered markers of the tour's POIs, walking paths along the streets between them, and metro legs
		boolean numbered = false;
		for (Overlay o : overlaysOf(CustomItemizedOverlayWithFocus.class)) {
			// At least one marker overlay must hold exactly one item per planned POI.
			numbered |= ((CustomItemizedOverlayWithFocus<?>) o).size() == planned.getPoiCount();
		}
		assertTrue(numbered);
		// Straight legs between n POIs and the start would need about n + 1 points, so more than
		// that shows the paths bend along streets.
		assertTrue(walkedPoints() > planned.getPoiCount() + 1);
		boolean metro = false;
		for (Overlay o : overlaysOf(PathOverlay.class)) {
			// Shifting both ARGB ints left by 8 drops the top byte. For example, 0x80112233 and
			// 0xFF112233 both become 0x11223300, so only the RGB parts are compared.
			metro |= ((PathOverlay) o).getPaint().getColor() << 8 == map.getResources().getColor(R.color.blue_metro_route) << 8; // alpha aside
		}
		assertTrue(metro);
		Visitable first = planned.getPois().get(0);
		Host.walkTo(first.getLat(), first.getLon()); // arrived: the "listen to" bar shows

		map.onCreateTourClick(null);
		// Touching "just go" and then the centre drops the plan. The full POI count returns and
		// every path overlay is removed.
		touchCircle(140);
		touchCircle(0);
		assertFalse(tour().isPlannedTour());
		assertEquals(all, tour().getPoiCount());
		assertEquals(0, overlaysOf(PathOverlay.class).size());
		// the bar stays, and plays (unbought, it opens the purchase screen: see the walk below)
		app.setSkuToPurchaseList(new ArrayList<String>()); // paid, by the test alone
		JittPlaybackServiceTest.audioLastsOneSecond(app);
		map.findViewById(R.id.image_view_play).performClick();
		// With nothing left to buy, play starts the service instead of the purchase screen.
		assertTrue(isPlaying());
	}

	private String indication() {
		return ((TextView) map.findViewById(R.id.text_view_indication)).getText().toString();
	}

	@Test
	public void walkingTheTourPlaysEachPoiOnArrivalPromptsSnippetsAndFinishes() {
		Host.walkTo(48.1425, 11.5775); // Odeonsplatz
		plan(72, R.id.relative_layout_returnStart); // 4 h
		JittPlaybackServiceTest.audioLastsOneSecond(app);
		SimpleTour tour = tour();
		List<Visitable> pois = new ArrayList<Visitable>(tour.getPois());
		// Marienplatz (id 1) comes after Feldherrnhalle, the stop at position 1
		assertEquals(1, pois.indexOf(tour.getPoiById(10)));
		assertTrue(pois.indexOf(tour.getPoiById(1)) > 1);
		// The tour heads to the first planned POI before any walking.
		assertEquals(pois.get(0), tour.getHeadingPoi());
		assertFalse(tour.getSnippets().isEmpty());

		Host.walkTo(pois.get(0).getLat(), pois.get(0).getLon());
		assertTrue(indication().contains(pois.get(0).getName()));
		// not bought: listening opens the purchase screen
		map.findViewById(R.id.image_view_play).performClick();
		assertNotNull(fragment("appPurchasesFragment", AppPurchasesFragment.class));
		// The purchase fragment's transaction is flushed before the back press so back has it to
		// close.
		idle();
		map.onBackPressed();
		app.setSkuToPurchaseList(new ArrayList<String>()); // paid, by the test alone

		for (int i = 0; i < pois.size(); i++) {
			Visitable poi = pois.get(i);
			Host.walkTo(poi.getLat(), poi.getLon());
			assertTrue(indication().contains(poi.getName()));
			map.findViewById(R.id.image_view_play).performClick();
			assertTrue(app.getTourService() != null && isPlaying());
			// 1100 ms of looper time outlasts the one-second audio, so playback has ended and the
			// POI is marked played.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
			assertTrue(poi.getPlayed());
			assertFalse(isPlaying());
			for (Snippet s : tour.getSnippets()) {
				// Every snippet tied to this POI's id must be named in the indication once its
				// audio ends.
				if (s.getListenAtPoi() == poi.getId()) assertTrue(indication().contains(s.getName()));
			}
			if (i + 1 < pois.size()) {
				// After each POI except the last, the heading and the POI view move on to the next
				// one in order.
				assertEquals(pois.get(i + 1), tour.getHeadingPoi());
				assertEquals(pois.get(i + 1).getName(), ((TextView) map.findViewById(R.id.poi_view_name)).getText().toString());
			}
		}
		assertTrue(tour.isVisitFinished());
		// After the last POI the visit is finished and nothing is headed for.
		assertEquals(null, tour.getHeadingPoi());
	}

	private boolean isPlaying() {
		// isPlaying goes through a remote interface, and its RemoteException is turned into an
		// AssertionError so a call failure fails the test.
		try {
			return app.getTourService().isPlaying();
		} catch (android.os.RemoteException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void poiViewShowsThePoiAndItsImageOpensFullScreenUntilATap() {
		VisitablePOI poi = (VisitablePOI) tour().getPoiById(2);
		map.goToDetailPOI(poi);
		idle();
		assertEquals(poi.getName(), ((TextView) map.findViewById(R.id.poi_view_name)).getText().toString());
		// The POI's opening hours text must include "mon 10:00-17:00".
		assertTrue(((TextView) map.findViewById(R.id.poi_view_open_hours)).getText().toString().contains("mon 10:00-17:00"));
		ImageView image = (ImageView) map.findViewById(R.id.poi_view_image);
		assertNotNull(image.getDrawable());

		image.performClick();
		idle();
		FullScrImgFragment full = fragment("childFrag", FullScrImgFragment.class);
		ImageView fullImage = (ImageView) full.getView().findViewById(R.id.fullscrimage);
		// Global-layout listeners of the full image's view tree are fired by hand before its
		// drawable is checked.
		fullImage.getViewTreeObserver().dispatchOnGlobalLayout();
		assertNotNull(fullImage.getDrawable());
		// leaving the app and coming back: the image is still there to draw
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(map);
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(map);
		// A pause and resume of the map must not recycle the bitmap that the full-screen image
		// still draws.
		assertFalse(((BitmapDrawable) fullImage.getDrawable()).getBitmap().isRecycled());
		fullImage.performClick();
		// Tapping the full image removes the "childFrag" fragment and leaves the POI view in
		// place.
		assertEquals(null, map.getFragmentManager().findFragmentByTag("childFrag"));
		assertNotNull(fragment("poiViewFragment", PoiViewFragment.class));
		// not bought: the text is the teaser, and unlocking opens the purchase screen
		assertEquals(poi.getTeaser(), ((TextView) map.findViewById(R.id.poi_view_text)).getText().toString());
		map.findViewById(R.id.poi_view_unlock).performClick();
		idle();
		assertNotNull(fragment("appPurchasesFragment", AppPurchasesFragment.class));
	}

	@Test
	public void interiorsAreInTheTourOnlyWhenChosen() {
		plan(116, R.id.relative_layout_visitInteriors); // 16 h
		// 16 h is requested as 960, that is 16 × 60 minutes.
		assertEquals(960, tour().getRequestedTime());
		assertNotNull(tour().getPoiById(8)); // the Residenz museum, open 9:00-18:00 every day
		plan(116, R.id.relative_layout_returnStart);
		// Replanning the same 16 h with return-to-start on instead leaves POI 8 out.
		assertNull(tour().getPoiById(8));
	}

	@Test
	public void tourOverviewListsTheTourCentresOnAPoiAndRemovesOne() {
		plan(50, R.id.relative_layout_useTransport);
		SimpleTour tour = tour();
		map.onTourOverviewClick(null);
		ListView list = (ListView) map.findViewById(R.id.tour_overview_list);
		idle();
		// The overview list has one row per entry of getFinalTourArray, and the first row is the
		// city, not a POI.
		assertEquals(tour.getFinalTourArray().size(), list.getAdapter().getCount());
		assertEquals(tour.getCity(), list.getAdapter().getItem(0));

		int last = list.getAdapter().getCount() - 1;
		VisitablePOI poi = (VisitablePOI) list.getAdapter().getItem(last);
		// Clicks the last row with a null view, passing last as both position and id. The map must
		// then centre on that POI to within 1e-4 degrees.
		list.performItemClick(null, last, last);
		assertEquals(poi.getLat(), Host.mapView(map).getMapCenter().getLatitude(), 1e-4);
		assertEquals(poi.getLon(), Host.mapView(map).getMapCenter().getLongitude(), 1e-4);

		int count = tour.getPoiCount();
		// The row is built fresh with a null convertView to reach its remove button.
		View row = list.getAdapter().getView(last, null, list);
		row.findViewById(R.id.tour_overview_row_remove).performClick();
		assertEquals(count - 1, tour.getPoiCount());
		assertFalse(tour.contains(poi));
		// After removing a POI, the list and one marker overlay each shrink by one.
		assertEquals(tour.getFinalTourArray().size(), list.getAdapter().getCount());
		boolean markers = false;
		for (Overlay o : overlaysOf(CustomItemizedOverlayWithFocus.class)) {
			markers |= ((CustomItemizedOverlayWithFocus<?>) o).size() == count - 1;
		}
		assertTrue(markers);
	}
}
