/*
 * Runs ScheduleActivity under Robolectric and points it at a local HTTP server through the
 * jitt.schedule.url system property. Before opening the screen, each test writes the time of the
 * last download into shared preferences, which decides whether the saved CSV is shown or a new
 * download runs. The downloaded CSV is expected to equal stubs/schedule/schedule.csv. The tests
 * cover showing saved and downloaded events and moving between days, retrying after a failed
 * download, and closing the screen while a download is held back.
 */
package net.jalsavo.jitt;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.concurrent.CountDownLatch;

import net.jalsavo.agenda.Event;
import net.jalsavo.jitt.host.Host;
import net.jalsavo.stubs.server.LocalServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ScheduleActivityTest {

	/**
	 * The server is started in the constructor, so each test method gets its own, since JUnit
	 * builds one instance per test.
	 */
	private final LocalServer server;
	private ScheduleActivity activity;

	public ScheduleActivityTest() throws Exception {
		server = new LocalServer(0).start();
	}

	@After
	public void tearDown() {
		server.stop();
		// Clearing the property keeps the next test from reading a stale URL.
		System.clearProperty("jitt.schedule.url");
	}

	private void serveScheduleFrom(int port) {
		System.setProperty("jitt.schedule.url", "http://127.0.0.1:" + port + "/schedule/schedule.csv");
	}

	/** Stores the time of the last download as the two-minute rule reads it, shifted by minutes. */
	private static void lastDownloadMinutesAgo(int minutes) {
		Calendar calendar = Calendar.getInstance();
		// The value is the minute of the day. For example, 14:30 gives 870, and five minutes
		// earlier stores 865.
		int minuteOfDay = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
		PreferenceManager.getDefaultSharedPreferences(Host.app()).edit().putInt("updateHour", minuteOfDay - minutes).commit();
	}

	private static File savedCsv() {
		return new File(Environment.getExternalStorageDirectory(), "Android/data/" + Host.app().getPackageName() + "/data.csv");
	}

	private void open() {
		// setup drives the activity through create, start and resume, and makes it visible.
		activity = Robolectric.buildActivity(ScheduleActivity.class).setup().get();
	}

	private ViewPager pager() {
		return (ViewPager) activity.findViewById(R.id.pager);
	}

	/** The page of the pager whose tab names the day, or null while it is not made. */
	private View page(String day) {
		// Only the pages the pager has built are its children, so a day far from the current page
		// gives null.
		for (int i = 0; i < pager().getChildCount(); i++) {
			View p = pager().getChildAt(i);
			if (day.equals(((TextView) p.findViewById(R.id.text_week_day)).getText().toString())) {
				return p;
			}
		}
		return null;
	}

	/** The titles of a page's events, after its header row. */
	private String titles(String day) {
		ListView list = (ListView) page(day).findViewById(R.id.listview);
		StringBuilder sb = new StringBuilder();
		// For an adapter count of 3, items 1 and 2 give "Opening keynote;Startup pitches;".
		for (int i = 1; i < list.getAdapter().getCount(); i++) {
			sb.append(((Event) list.getAdapter().getItem(i)).getTitle()).append(';');
		}
		return sb.toString();
	}

	private void waitForPage(final String day, final String firstTitle) {
		// Polls until the page exists and its list begins with the title, within the 10000 limit
		// given to Host.waitFor.
		Host.waitFor(() -> page(day) != null && titles(day).startsWith(firstTitle), 10000);
	}

	@Test
	public void savedEventsShowAtOnceThenTheDownloadedOnesOnTheirDaysWithPreviousAndNext() throws Exception {
		serveScheduleFrom(server.port());
		savedCsv().getParentFile().mkdirs();
		// Writes a header and one Monday row as the saved CSV before the screen opens.
		Files.write(savedCsv().toPath(), "Title,Description,Screen,Date,Start,End\nSaved talk,Earlier download,Monday,16/03,09:00,10:00\n"
				.getBytes(StandardCharsets.UTF_8));

		// Downloaded a minute ago: the two-minute rule keeps the saved events.
		lastDownloadMinutesAgo(1);
		open();
		// Only the saved row is expected, even though the server is up.
		waitForPage("Monday", "Saved talk;");
		assertEquals(View.GONE, activity.findViewById(R.id.loadingProgress).getVisibility());
		// The screen is finished before it is opened again with an older download time.
		activity.finish();

		// Five minutes is past the two-minute rule, so a download runs. It replaces the saved
		// file, which is compared byte for byte below.
		lastDownloadMinutesAgo(5);
		open();
		waitForPage("Monday", "Opening keynote");
		assertEquals(View.GONE, activity.findViewById(R.id.loadingProgress).getVisibility());
		assertEquals("Opening keynote;Startup pitches;", titles("Monday"));
		assertEquals(new String(Files.readAllBytes(new File("stubs/schedule/schedule.csv").toPath()), StandardCharsets.UTF_8),
				new String(Files.readAllBytes(savedCsv().toPath()), StandardCharsets.UTF_8));
		// The first page hides its previous button, and the last page hides its next button.
		assertEquals(View.INVISIBLE, page("Monday").findViewById(R.id.button_previous).getVisibility());

		String[] days = { "Monday", "Tuesday", "Wednesday", "Thursday", "Information" };
		String[] first = { "Opening keynote", "Workshop: mobile maps", "Investor round table", "Closing party", "Venue" };
		// Clicks next on each page in turn. Day i is expected at pager item i, and each page must
		// show its own first title.
		for (int i = 1; i < days.length; i++) {
			page(days[i - 1]).findViewById(R.id.button_next).performClick();
			waitForPage(days[i], first[i]);
			assertEquals(i, pager().getCurrentItem());
		}
		assertEquals(View.INVISIBLE, page("Information").findViewById(R.id.button_next).getVisibility());
		page("Information").findViewById(R.id.button_previous).performClick();
		// Pressing previous on Information, which is item 4, goes back to item 3.
		assertEquals(3, pager().getCurrentItem());
	}

	@Test
	public void retryShowsWhileTheServerIsDownAndLoadsTheEventsOnceItIsBack() throws Exception {
		// The download is pointed at LocalServer.freePort(), where the test expects no schedule,
		// so the retry layout must appear.
		serveScheduleFrom(LocalServer.freePort());
		lastDownloadMinutesAgo(5);
		open();
		final View retry = activity.findViewById(R.id.retry_layout);
		Host.waitFor(() -> retry.getVisibility() == View.VISIBLE, 10000);
		assertEquals(View.GONE, activity.findViewById(R.id.loadingProgress).getVisibility());

		// The URL is switched before the click, so the retry reads the new address.
		serveScheduleFrom(server.port());
		activity.findViewById(R.id.button_retry).performClick();
		// The retry layout is expected to hide at once on the click, before the download finishes.
		assertEquals(View.GONE, retry.getVisibility());
		waitForPage("Monday", "Opening keynote");
	}

	@Test
	public void closingTheScreenWhileTheDownloadRunsLeavesTheAppRunning() throws Exception {
		final CountDownLatch closed = new CountDownLatch(1);
		// The handler blocks on the server's thread until the latch opens, so the download is
		// still running when the screen is destroyed.
		server.route("/held/", exchange -> {
			try {
				closed.await();
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
			LocalServer.files(new File("stubs/schedule")).handle(exchange);
		});
		System.setProperty("jitt.schedule.url", "http://127.0.0.1:" + server.port() + "/held/schedule.csv");
		lastDownloadMinutesAgo(5);
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Host.app());
		// The value before the download, so that any change shows the download has finished.
		final int stored = prefs.getInt("updateHour", 0);
		ActivityController<ScheduleActivity> screen = Robolectric.buildActivity(ScheduleActivity.class).setup();
		// The screen goes all the way to destroy while the request is still held.
		screen.pause().stop().destroy();
		closed.countDown();

		// The download stores its time just before it posts the screen's update.
		Host.waitFor(() -> prefs.getInt("updateHour", 0) != stored, 10000);
		// Lets the posted update run on the main looper against the destroyed screen. The test
		// passes when nothing throws.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
