/*
 * Checks what JiTTAnalytics writes to the log, read back through Robolectric's ShadowLog, under
 * the "Segment" and "Flurry" tags for a screen view, a tour-planning event and a share event.
 */
package net.jalsavo.jitt.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;


import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class JiTTAnalyticsTest {

	private final Context c = RuntimeEnvironment.getApplication();

	/**
	 * Returns the newest message logged under a tag, and fails if nothing was logged under it.
	 */
	private static String last(String tag) {
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
		assertTrue("nothing logged under " + tag, logs.size() > 0);
		return logs.get(logs.size() - 1).msg;
	}

	@Test
	public void screenIsReportedToSegmentWithoutFlurryAndToFlurryWithTheFixedProperties() {
		JiTTAnalytics.screenWithName(c, "ScreenMapView");

		String segment = last("Segment");
		// Segment gets the screen name with a leading "/" and with "_" plus the package name
		// appended.
		assertTrue(segment, segment.startsWith("screen /ScreenMapView_" + c.getPackageName()));
		assertTrue(segment, segment.contains("Flurry=false"));
		String flurry = last("Flurry");
		assertTrue(flurry, flurry.startsWith("ScreenMapView {"));
		assertTrue(flurry, flurry.contains("StoreType=Google Play"));
		assertTrue(flurry, flurry.contains("OperativeSystem=Android"));
	}

	@Test
	public void eventGoesToSegmentWithItsPropertiesAndFlurryGetsThemParsedBack() {
		JiTTAnalytics.tourPlanningWithTime(c, 240, true, false, true, false);

		String segment = last("Segment");
		assertTrue(segment, segment.startsWith("track TourPlanning properties=Properties{\"OperativeSystem\":\"Android\","));
		assertTrue(segment, segment.contains("\"Time\":240,\"Return\":true,\"Interiors\":false"));
		String flurry = last("Flurry");
		assertTrue(flurry, flurry.startsWith("TourPlanning {"));
		// Each pair of the Segment text is split at '=' into a key and a value, quotes and braces removed.
		for (String pair : new String[] { "Time = 240", "Transportation = true", "Visited = false",
				"StoreType = Google Play", "bundle = " + c.getPackageName() }) {
			assertTrue(flurry + " lacks " + pair, flurry.contains(pair));
		}
		// Splitting on " = " gives one more piece than there are separators. Exactly 8 separators
		// means exactly 8 key-value pairs: the five checked above plus three more.
		assertEquals(8, flurry.split(" = ").length - 1);

		JiTTAnalytics.shareThisApp(c, true);
		segment = last("Segment");
		// The share event sends its flag as the JSON property SharingAll.
		assertTrue(segment, segment.startsWith("track ShareThisApp properties=") && segment.contains("\"SharingAll\":true"));
	}
}
