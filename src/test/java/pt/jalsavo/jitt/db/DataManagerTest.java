/*
 * Builds two DataManagers on the running application, one for Simplified Chinese and one for
 * French, and checks what each reads back: the city's name and position, its points of interest,
 * the audio snippets and the transport services. The French manager gets the English names.
 */
package pt.jalsavo.jitt.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;

import net.jalsavo.jitt.assets.Visitable;
import net.jalsavo.jitt.assets.VisitablePOI;
import net.jalsavo.jitt.host.HostApplication;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import pt.jalsavo.jitt.JittApplication;

/** The city content read from the database of the mounted main expansion file. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class DataManagerTest {

	@Test
	public void readsTheCityInTheLanguageGivenWithEnglishAsFallback() {
		JittApplication app = (JittApplication) RuntimeEnvironment.getApplication();
		DataManager zh = new DataManager(app, "zh-hans");
		DataManager fr = new DataManager(app, "fr");
		assertEquals("慕尼黑", zh.getCity().getName());
		assertEquals("Munich", fr.getCity().getName());
		// The delta of 1e-5 allows for float rounding of the stored latitude.
		assertEquals(48.137154f, fr.getCity().getLat(), 1e-5);

		ArrayList<Visitable> pois = zh.getPois();
		assertEquals(15, pois.size());
		VisitablePOI marienplatz = (VisitablePOI) pois.get(0);
		assertEquals("玛利亚广场", marienplatz.getName());
		assertEquals("Marienplatz", fr.getPois().get(0).getName());
		assertEquals(10, marienplatz.getPriority());
		// Passes only if the POI's image file is present under images/ of the mounted directory.
		assertTrue(new File(app.getMountedDirpath() + "/images/" + marienplatz.getCurrentImage()).isFile());
		// the exterior, its interior and the hall inside that
		VisitablePOI museum = (VisitablePOI) pois.get(7);
		VisitablePOI antiquarium = (VisitablePOI) pois.get(8);
		assertEquals(7, museum.getInside_version());
		assertTrue(museum.hasInsidePois());
		assertEquals(2, antiquarium.getLevel());
		assertEquals(8, antiquarium.getInside());
		assertTrue(((VisitablePOI) pois.get(3)).getOpenHours().startsWith("mon,480,1200"));

		assertEquals(3, zh.getSnippets().size());
		assertEquals(3, zh.getSnippets().get(1).getListenAtPoi());
		assertEquals("钟琴", zh.getSnippets().get(0).getName());

		// Services 0 and 1 each give 21 rows. Service 2 gives an empty list, not null, which is
		// why isEmpty can be called on it.
		assertEquals(21, zh.selectTransportService(0L).size());
		assertEquals(21, zh.selectTransportService(1L).size());
		assertTrue(zh.selectTransportService(2L).isEmpty());
		// Reads the origin station of the first row of service 1.
		assertEquals("Goetheplatz", zh.selectTransportService(1L).get(0).getStationOriginObject().getLocationName());
	}
}
