/*
 * Drives the playback service through its AIDL interface with a two-stop tour of the sample city,
 * recording every callback as a string in call order so tests can assert exact sequences. setUp
 * gives each audio file a one-second duration, builds the tour and hands it to the application,
 * then creates the service and binds by wrapping its own binder. Location updates come from
 * Host.walkTo, and audio time passes by idling the main looper.
 */
package pt.jalsavo.jitt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import net.jalsavo.jitt.assets.SimpleTour;
import net.jalsavo.jitt.assets.Snippet;
import net.jalsavo.jitt.assets.Visitable;
import net.jalsavo.jitt.host.Host;
import net.jalsavo.jitt.host.HostApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The playback service's rules: arrival within reach, once; audio controls; a snippet's end. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class JittPlaybackServiceTest {

	/**
	 * Holds callback names with their ids, in the order the service made the calls.
	 */
	private final List<String> calls = new ArrayList<String>();
	private IJittPlaybackService service;
	private SimpleTour tour;
	private Visitable first, second;

	@Before
	public void setUp() throws Exception {
		JittApplication app = (JittApplication) RuntimeEnvironment.getApplication();
		audioLastsOneSecond(app);
		tour = new SimpleTour();
		for (Visitable p : app.getDataManager().getPois()) {
			if (p.getId() == 1) first = p; // Marienplatz, where the Glockenspiel snippet is listened to
			if (p.getId() == 2) second = p; // New Town Hall, 62 m away
		}
		tour.addPoi(first);
		tour.addPoi(second);
		for (Snippet s : app.getDataManager().getSnippets()) {
			if (s.getListenAtPoi() == first.getId()) tour.addSnippet(s);
		}
		// The tour is set on the application before the service is created and bound.
		app.setTour(tour);
		Intent intent = new Intent(app, JittPlaybackService.class);
		// Wrapping the binder from onBind directly skips bindService; the calls then run in this
		// process.
		service = IJittPlaybackService.Stub.asInterface(Robolectric.buildService(JittPlaybackService.class, intent).create().get().onBind(intent));
		service.registerCallback(new IJittPlaybackServiceCallback.Stub() {
			public void arrivedAtPoi(long id) { calls.add("arrived " + id); }
			public void updateHeadingPoi(long id) { calls.add("heading " + id); }
			public void finishedTour() { calls.add("finished"); }
			public void audioStarted() { calls.add("started"); }
			public void audioPause() { calls.add("pause"); }
			public void audioStop() { calls.add("stop"); }
			public void audioFinished(long id) { calls.add("audioFinished " + id); }
			public void promptGeoSnippet(long id) { calls.add("geo " + id); }
			public void promptSnippet(long id) { calls.add("snippet " + id); }
		});
	}

	/** Every audio file of the mounted expansion file lasts one second to the host's media player. */
	public static void audioLastsOneSecond(JittApplication app) {
		for (File f : new File(app.getMountedDirpath(), "audio").listFiles()) {
			// The shadow media player needs media info for each data source it is given: here a
			// 1000 ms duration and no preparation delay.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
		}
	}

	private void listenToTheEnd() {
		// 1100 ms is 100 ms past the one-second audio, enough for its completion to fire.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
	}

	@Test
	public void arrivalIsWithinReachOfTheHeadingPoiAndOnlyOnce() throws Exception {
		service.startTour();
		assertEquals(first, tour.getHeadingPoi());
		Host.walkTo(second.getLat(), second.getLon()); // not the heading POI
		Host.walkTo(first.getLat() + 0.001, first.getLon()); // 111 m away
		// Both updates so far are out of reach: the first is not at the heading POI, and 0.001
		// degrees of latitude is about 111 m.
		assertFalse(calls.contains("arrived " + first.getId()));
		Host.walkTo(first.getLat() + 0.0003, first.getLon()); // 33 m away
		Host.walkTo(first.getLat(), first.getLon());
		// Two updates within reach, at 33 m and on the spot, still give a single arrival.
		assertEquals(1, calls.stream().filter(c -> c.startsWith("arrived")).count());
		assertTrue(calls.contains("arrived " + first.getId()));

		service.stopTour();
		second.setArrived(false);
		tour.setHeadingPoi(second);
		Host.walkTo(second.getLat(), second.getLon());
		// After stopTour, a POI reset to not arrived and made the heading POI still gets no
		// arrival.
		assertFalse(calls.contains("arrived " + second.getId()));
	}

	@Test
	public void pauseResumeAndStopReachTheCallbacks() throws Exception {
		service.playPoi(second.getId());
		assertTrue(service.isPlaying());
		assertEquals(second.getId(), service.getPlayingId());
		service.pause();
		assertFalse(service.isPlaying());
		service.resume();
		service.stop();
		assertFalse(service.isPlaying());
		assertEquals(-1, service.getPlayingId());
		// resume reports started again, and no audioFinished appears because the audio never ran
		// to its end.
		assertEquals(List.of("started", "pause", "started", "stop"), calls);
		assertFalse(second.getPlayed());
	}

	/** Heading on, prompting and finishing are walked from the map screen (TourPlaybackTest); a snippet heads nowhere. */
	@Test
	public void aFinishedSnippetIsPlayedAndLeavesTheHeadingPoi() throws Exception {
		Snippet snippet = tour.getSnippets().get(0);
		service.startTour();
		service.playSnippet(snippet.getId());
		listenToTheEnd();
		assertTrue(snippet.getPlayed());
		assertEquals(first, tour.getHeadingPoi());
		// The heading callback comes from startTour, before the snippet starts.
		assertEquals(List.of("heading " + first.getId(), "started", "audioFinished " + snippet.getId()), calls);
	}
}
