/*
 * Checks SimpleTour's POI ordering, by nearest neighbour and by two-opt, and its serialization to
 * the app's files directory. POIs come from poi, built from an id and a position.
 */
package net.jalsavo.jitt.assets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import pt.jalsavo.jitt.dbtools.DBStation;
import pt.jalsavo.jitt.dbtools.DBTrack;
import pt.jalsavo.jitt.geotools.CityObject;
import pt.jalsavo.jitt.geotools.SnippetObject;

@RunWith(RobolectricTestRunner.class)
public class SimpleTourTest {

	private VisitablePOI poi(long id, float lat, float lon) {
		// Named "poi " followed by the id, for example "poi 3".
		VisitablePOI p = new VisitablePOI("poi " + id, lat, lon);
		p.setId(id);
		return p;
	}

	@Test
	public void sortByDistanceWalksToTheNearestNext() {
		SimpleTour tour = new SimpleTour();
		tour.setOrigin(poi(0, 48.0f, 11.0f));
		// 1 km east, 1.2 km north, 1.5 km east of the origin
		tour.addPoi(poi(2, 48.0108f, 11.0f));
		tour.addPoi(poi(3, 48.0f, 11.0201f));
		tour.addPoi(poi(1, 48.0f, 11.0134f));
		tour.sortByDistance();
		// From the origin, 1 is nearest at 1 km. From 1, 3 lies 0.5 km further east while 2 is
		// about √(1² + 1.2²) ≈ 1.56 km away, so 3 comes before 2.
		assertEquals(1, tour.getPois().get(0).getId());
		assertEquals(3, tour.getPois().get(1).getId());
		assertEquals(2, tour.getPois().get(2).getId());
	}

	@Test
	public void aTourBuiltFromItsOriginTakesPoisAndTwoOptReversesTheLegsBetweenItsCuts() {
		// km east and north of a corner: origin (3, 2), 1 (1, 2), 2 (3, 1), 3 (2, 1), 4 (2, 2), 5 (0, 0)
		SimpleTour tour = new SimpleTour(poi(0, 48.018f, 11.0402f));
		tour.addSnippet(new SnippetObject(1, "snippet", ""));
		tour.addPoi(poi(1, 48.018f, 11.0134f));
		tour.addPoi(poi(2, 48.009f, 11.0402f));
		tour.addPoi(poi(3, 48.009f, 11.0268f));
		tour.addPoi(poi(4, 48.018f, 11.0268f));
		tour.addPoi(poi(5, 48.0f, 11.0f));
		// A tour built with an origin keeps it at index 0 of getPois, unlike setOrigin in the test
		// above.
		tour.optimize2opt();
		// Origin (3, 2) to 2 (3, 1), 3 (2, 1), 4 (2, 2), 1 (1, 2) and then 5 (0, 0): four 1 km
		// legs and one of √5 ≈ 2.24 km, about 6.24 km in all.
		long[] order = { 0, 2, 3, 4, 1, 5 };
		for (int i = 0; i < order.length; i++) {
			assertEquals(order[i], tour.getPois().get(i).getId());
		}
	}

	@Test
	public void persistedTourOutlivesTheProcess() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		SimpleTour tour = new SimpleTour();
		tour.setCity(new CityObject(1, "Munich", 48.137f, 11.576f));
		VisitablePOI poi = poi(15, 48.1744f, 11.5537f);
		DBStation a = new DBStation(3, "Marienplatz", 48.1373, 11.5755);
		DBStation b = new DBStation(4, "Odeonsplatz", 48.1425, 11.5773);
		ArrayList<DBStation> stations = new ArrayList<DBStation>();
		stations.add(a);
		stations.add(b);
		ArrayList<DBTrack> tracks = new ArrayList<DBTrack>();
		tracks.add(new DBTrack(3, 3, a, b));
		poi.setRoute(new RoutingObject(stations, tracks, 7));
		tour.addPoi(poi);
		SnippetObject snippet = new SnippetObject(1, "The Glockenspiel", "");
		snippet.setListenAtPoi(15);
		tour.addSnippet(snippet);
		tour.setPlannedTour(true);
		tour.setApplicationContext(context);
		// Writes the tour to TOUR_FILE in the files directory. Everything reachable from the tour,
		// including the POI's route, stations and tracks, must be serializable.
		tour.makeTourPersistent(context);

		File file = new File(context.getFilesDir(), SimpleTour.TOUR_FILE);
		ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
		// Read back with plain Java deserialization, as a new process would.
		SimpleTour saved = (SimpleTour) in.readObject();
		in.close();
		assertTrue(saved.isPlannedTour());
		assertEquals("Munich", saved.getCity().getName());
		assertEquals(15, saved.getPois().get(0).getId());
		// Index 1 of the route is the second station added, Odeonsplatz.
		assertEquals("Odeonsplatz", saved.getPois().get(0).getRoute().getRoute().get(1).getLocationName());
		assertEquals(15, saved.getSnippets().get(0).getListenAtPoi());
	}
}
