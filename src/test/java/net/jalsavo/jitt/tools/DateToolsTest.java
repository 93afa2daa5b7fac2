package net.jalsavo.jitt.tools;

import static org.junit.Assert.assertEquals;

import java.util.GregorianCalendar;

import net.jalsavo.jitt.assets.VisitablePOI;
import org.junit.Test;

/** Open hours: "day,from,to;..." against the window of the next minutes. */
public class DateToolsTest {

	private int open(int hour, String hours, int minutes) {
		// Wednesday 16 December 2026
		DateTools dt = new DateTools(new GregorianCalendar(2026, 11, 16, hour, 0).getTime());
		VisitablePOI poi = new VisitablePOI();
		poi.setOpenHours(hours);
		return dt.openSometimeInTheNextMinutes(poi, minutes);
	}

	@Test
	public void givesTheMinutesUntilOpenOrMinusOne() {
		assertEquals(0, open(10, null, 60));
		assertEquals(0, open(10, "mon,540,1080;wed,540,1080", 60));
		assertEquals(120, open(10, "wed,720,900", 180));
		assertEquals(-1, open(10, "wed,720,900", 60));
		// closed again before now, and other days out of reach
		assertEquals(-1, open(10, "wed,0,500;fri,0,1440", 600));
		// a window past midnight reaches tomorrow's hours
		assertEquals(60, open(23, "thu,0,600", 120));
		assertEquals(-1, open(10, "xyz,0,1440", 120));
	}

	@Test
	public void dayOfYearCountsTheMonthsBefore() {
		DateTools dt = new DateTools();
		assertEquals(32, dt.dateToDaysInYear(new GregorianCalendar(2024, 1, 1).getTime()));
		assertEquals(61, dt.dateToDaysInYear(new GregorianCalendar(2024, 2, 1).getTime()));
		assertEquals(366, dt.dateToDaysInYear(new GregorianCalendar(2024, 11, 31).getTime()));
	}
}
