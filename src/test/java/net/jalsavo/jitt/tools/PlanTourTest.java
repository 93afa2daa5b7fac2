/*
 * Plans tours from the sample city's centre through GeoTools with the same settings as the app's
 * planning thread, then checks their length, order and stops. pois() clears every POI's hours
 * except for one closed id. plan() configures a fresh GeoTools and switches the shared metro tools
 * on or off. metroOff turns them off after each test so transport does not carry into the next.
 */
package net.jalsavo.jitt.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Calendar;

import net.jalsavo.jitt.assets.City;
import net.jalsavo.jitt.assets.RoutingObject;
import net.jalsavo.jitt.assets.SimpleTour;
import net.jalsavo.jitt.assets.Visitable;
import net.jalsavo.jitt.assets.VisitablePOI;
import net.jalsavo.jitt.host.HostApplication;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import pt.jalsavo.jitt.JittApplication;
import pt.jalsavo.jitt.db.DataManager;

/** Timed tours planned from the sample Munich, as TimeSelectionFragment's PlanningThread does. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class PlanTourTest {

	/**
	 * Indexed by Calendar.DAY_OF_WEEK minus one, since that field runs from 1 for Sunday to 7 for
	 * Saturday; pois() adds three days modulo 7, so on a Wednesday (4) it picks (4 + 2) % 7 = 6,
	 * which is sat.
	 */
	private static final String[] DAYS = { "sun", "mon", "tue", "wed", "thu", "fri", "sat" };

	private DataManager dm() {
		return ((JittApplication) RuntimeEnvironment.getApplication()).getDataManager();
	}

	@After
	public void metroOff() {
		new GeoTools().killMetroTools();
	}

	/** POIs without hours (the test must not depend on the clock), but for one closed all window long. */
	private ArrayList<Visitable> pois(long closedId) {
		ArrayList<Visitable> pois = dm().getPois();
		// open only on the weekday three days from now: never within the next 16 hours
		String day = DAYS[(Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 2) % 7];
		// A null value counts as open at any time (see DateToolsTest), so only the closed id can
		// be left out for its hours.
		for (Visitable p : pois) {
			((VisitablePOI) p).setOpenHours(p.getId() == closedId ? day + ",0,1440" : null);
		}
		return pois;
	}

	private SimpleTour plan(ArrayList<Visitable> pois, int minutes, boolean returnToStart, boolean transport) throws Exception {
		City city = dm().getCity();
		GeoTools geotools = new GeoTools();
		geotools.setDataManager(dm());
		geotools.setPlanningTechnique("bestnextwithtwoopt");
		geotools.setPlannerCity(city);
		geotools.setPlannerInitialPois(pois);
		geotools.setPlannerInitialSnippets(dm().getSnippets());
		// Static, and the same walking speed GeoToolsTest uses.
		GeoTools.setMinutesPerKM(20);
		geotools.setPriorityVsTime(1);
		geotools.setTimePenalty(0.2);
		geotools.setPlannerParameter("return_to_origin", Boolean.toString(returnToStart));
		if (transport) {
			geotools.initMetroTools(dm(), city.getId());
		} else {
			// Turning the metro off here matters because its tools outlive any one GeoTools
			// instance.
			geotools.killMetroTools();
		}
		geotools.setPlannerParameter("use_metro", Boolean.toString(transport));
		geotools.setPlannerParameter("use_visited", "false");
		geotools.setPlannerParameter("avoid_interiors", "false");
		geotools.setCenterLat(city.getLat());
		geotools.setCenterLon(city.getLon());
		// The start is marked with a leading asterisk, and the test checks that no planned stop
		// carries one.
		VisitablePOI start = new VisitablePOI("* Starting Point ", city.getLat(), city.getLon());
		return geotools.planTour(start, minutes, 1);
	}

	private int indexOf(SimpleTour tour, long id) {
		for (int i = 0; i < tour.getPoiCount(); i++) {
			if (tour.getPois().get(i).getId() == id) {
				return i;
			}
		}
		// Returns -1 for an absent id, which the Viktualienmarkt check relies on.
		return -1;
	}

	@Test
	public void toursFromTheCentreFitTheTimeChosen() throws Exception {
		for (int minutes : new int[] { 120, 240 }) {
			for (boolean back : new boolean[] { false, true }) {
				String what = minutes + " min, return " + back;
				SimpleTour tour = plan(pois(4), minutes, back, false);
				assertTrue(what, tour.getPoiCount() > 1);
				// The estimate must be positive and no more than the minutes chosen, with or
				// without the walk back.
				assertTrue(what, tour.getEstimatedTime() > 0 && tour.getEstimatedTime() <= minutes);
				for (Visitable p : tour.getPois()) {
					assertFalse(what + ": " + p.getName(), p.getName().startsWith("*"));
					VisitablePOI poi = (VisitablePOI) p;
					// an inside follows the POI it lies in, an interior its exterior
					if (poi.getInside() > 0) {
						assertTrue(what, indexOf(tour, poi.getInside()) == indexOf(tour, p.getId()) - 1);
					}
					if (poi.getInside_version() > 0) {
						assertTrue(what, indexOf(tour, poi.getInside_version()) < indexOf(tour, p.getId()));
					}
				}
				// Viktualienmarkt (4) is not open within the time given
				assertEquals(what, -1, indexOf(tour, 4));
			}
		}
		// Eight hours with pois(0), where no POI is meant to be closed, leaves room for the whole
		// Residenz chain.
		SimpleTour tour = plan(pois(0), 480, false, false);
		// the Residenz, then its interior, then the Antiquarium inside that
		assertTrue(indexOf(tour, 7) >= 0 && indexOf(tour, 8) == indexOf(tour, 7) + 1 && indexOf(tour, 9) == indexOf(tour, 8) + 1);
		// The tour's first snippet is listened to at POI 1.
		assertEquals(1, tour.getSnippets().get(0).getListenAtPoi());
	}

	@Test
	public void transportGivesMetroLegsWhereQuicker() throws Exception {
		// 960 minutes matches the 16-hour window pois() is built around; on foot the tour has no
		// metro legs.
		SimpleTour walking = plan(pois(0), 960, false, false);
		assertTrue(walking.getRoutes().isEmpty());
		SimpleTour tour = plan(pois(0), 960, false, true);
		Visitable olympia = tour.getPois().get(indexOf(tour, 15));
		RoutingObject ro = olympia.getRoute();
		assertNotNull(ro);
		assertTrue(tour.getRoutes().contains(ro));
		assertEquals("Olympiazentrum", ro.getRoute().get(ro.getRoute().size() - 1).getLocationName());
		// The time counted for the leg into POI 15 is the metro ride's own time, rounded to whole
		// minutes.
		assertTrue(GeoTools.timeBetweenPoints(tour.getPois().get(indexOf(tour, 15) - 1), olympia) == (int) Math.round(ro.getTimeTaken()));
		// next door is still walked
		assertNull(tour.getPois().get(indexOf(tour, 9)).getRoute());
	}
}
