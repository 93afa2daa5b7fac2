/*
 * Checks GeoTools' walking-time arithmetic, how its time value ranks priority against distance,
 * and metro routing over the sample city's network loaded from the mounted expansion file. The
 * speed setters are static and the metro tools are shared state, so the metro test tears them down
 * in finally.
 */
package net.jalsavo.jitt.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import net.jalsavo.jitt.assets.RoutingObject;
import net.jalsavo.jitt.assets.VisitablePOI;
import net.jalsavo.jitt.host.HostApplication;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import pt.jalsavo.jitt.JittApplication;

/** The times, values and metro legs that planning rests on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class GeoToolsTest {

	private VisitablePOI poi(float lat, float lon, int priority) {
		VisitablePOI p = new VisitablePOI("p", lat, lon);
		p.setPriority(priority);
		return p;
	}

	@Test
	public void walkingTimeCountsDistanceClimbAndDescent() {
		// These setters are static, so the values stay in force for later tests in the same run.
		GeoTools.setMinutesPerKM(20);
		GeoTools.setClimbMetersPerMinute(15);
		GeoTools.setDescentMetersPerMinute(25);
		VisitablePOI a = poi(48.137154f, 11.575490f, 1);
		// one kilometre north
		VisitablePOI b = poi(48.137154f + 0.0089932f, 11.575490f, 1);
		// 0.0089932 degrees of latitude is about 1000 m, and at 20 minutes per kilometre that
		// gives the 20 minutes asserted next.
		assertEquals(1000, GeoTools.distance(a, b), 1);
		assertEquals(20, GeoTools.timeBetweenPoints(a, b));
		b.setElevation(30);
		// The asserted times fit 30 m of climb at 15 m a minute adding 2 minutes, and the same 30
		// m of descent at 25 m a minute adding 1.2, which ends as 21.
		assertEquals(22, GeoTools.timeBetweenPoints(a, b));
		assertEquals(21, GeoTools.timeBetweenPoints(b, a));
		assertEquals(0, GeoTools.timeBetweenPoints(null, b));
	}

	@Test
	public void valueFavoursPriorityThenNearness() {
		GeoTools geo = new GeoTools();
		VisitablePOI here = poi(48.137f, 11.575f, 0);
		VisitablePOI near = poi(48.138f, 11.575f, 5);
		VisitablePOI far = poi(48.147f, 11.575f, 5);
		VisitablePOI farButFirst = poi(48.147f, 11.575f, 50);
		// near lies about 111 m away and far about 1.1 km away, both at priority 5, so only
		// distance separates them.
		assertTrue(geo.timeValueBetweenPoints(here, near) > geo.timeValueBetweenPoints(here, far));
		assertTrue(geo.timeValueBetweenPoints(here, farButFirst) > geo.timeValueBetweenPoints(here, near));
	}

	@Test
	public void metroTakesTheQuickestRideWithLineChanges() {
		GeoTools geo = new GeoTools();
		geo.initMetroTools(((JittApplication) RuntimeEnvironment.getApplication()).getDataManager(), 1);
		try {
			// Hauptbahnhof to Universität: U5 two stations, change (5 min), U3/U6 one station
			RoutingObject ro = GeoTools.metroRouteBetweenPoints(poi(48.1400f, 11.5586f, 1), poi(48.1500f, 11.5809f, 1));
			assertEquals(4, ro.getRoute().size());
			assertEquals("Karlsplatz (Stachus)", ro.getRoute().get(1).getLocationName());
			assertEquals(5, ro.getTracks().get(1).getLine());
			assertEquals(4, ro.getTracks().get(2).getStationOriginObject().getId());
			// The 14 minutes cover the whole ride, the 5-minute line change included.
			assertEquals(14, ro.getTimeTaken(), 0.1);
			// a short hop is walked
			assertNull(GeoTools.metroRouteBetweenPoints(poi(48.1372f, 11.5755f, 1), poi(48.1386f, 11.5735f, 1)));
		} finally {
			geo.killMetroTools();
		}
	}
}
