/*
 * Turns dates into the day-of-week, day-of-year and minute-of-day numbers used for planning, and
 * keeps those three for a reference moment, either now or a given Date. It then checks a POI's
 * weekly hours against a window that starts at that moment. The hours check reads the three
 * current fields, so a constructor, the setters or initializeCurrentDate must set them first.
 */
package net.jalsavo.jitt.tools;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import net.jalsavo.jitt.assets.VisitablePOI;

public class DateTools {
	
	
	private static final String TAG = "DateTools";
	
	
	/**
	 * Numbered like Calendar.DAY_OF_WEEK and string_to_dayOfWeek, which the weekday offset in the
	 * hours check relies on.
	 */
	int currentDayOfWeek; //Sunday = 1 ... Saturday = 7
	int currentDayOfYear;
	int currentTimeOfDay; // minutes
	
	private static double minutesPerStation = 3;
	private static double minutesPerLineSwitch = 5;
	private static int minutesInADay = 60 * 24;
	private static int daysInYear = 366;
	
	public DateTools() {
		initializeCurrentDate();
	}
	
	public DateTools(Date _d) {
		setCurrentDayOfWeek(dayOfWeek(_d));
		setCurrentDayOfYear(dateToDaysInYear(_d));
		setCurrentTimeOfDay(timeToMinutes(_d));
	}
	
	public void setCurrentDayOfWeek(int dOW) {
		currentDayOfWeek = dOW;
	}
	
	public void setCurrentDayOfYear(int dOY) {
		currentDayOfYear = dOY;
	}
	public void setCurrentTimeOfDay(int tOD) {
		currentTimeOfDay = tOD;
	}
	
	
	public int dateToDaysInYear(Date d) {
		Calendar myCal = new GregorianCalendar();
		myCal.setTime(d);
		//Calendar.MONTH goes from 0 to 11!
		int month = myCal.get(Calendar.MONTH) + 1;
		int day = myCal.get(Calendar.DAY_OF_MONTH);
		// Cases fall through, adding every earlier month with February counted as 29 days; e.g. 1
		// March gives 1 + 29 + 31 = 61, and January, having no case, returns its day unchanged.
		switch(month) {
		case 12:
			day += 30;
		case 11:
			day += 31;
		case 10:
			day += 30;
		case 9:
			day += 31;
		case 8:
			day += 31;
		case 7:
			day += 30;
		case 6:
			day += 31;
		case 5:
			day += 30;
		case 4:
			day += 31;
		case 3:
			day += 29;
		case 2:
			day += 31;
		} 
		return day;
	}
	
	public int dayOfWeek(Date d) {
		Calendar myCal = new GregorianCalendar();
		myCal.setTime(d);
		return myCal.get(Calendar.DAY_OF_WEEK);
	}
	
	/**
	 * Only lowercase three-letter names match; anything else gives -1, which the hours check
	 * skips.
	 */
	public int string_to_dayOfWeek(String dow) {
		int ret = -1;
		
		if(dow.equals("mon")) {
			ret = 2;
		} else if (dow.equals("tue")) {
			ret = 3;
		} else if (dow.equals("wed")) {
			ret = 4;
		} else if (dow.equals("thu")) {
			ret = 5;
		} else if (dow.equals("fri")) {
			ret = 6;
		} else if (dow.equals("sat")) {
			ret = 7;
		} else if (dow.equals("sun")) {
			ret = 1;
		} 
				
		return ret;
	}
	
	/**
	 * Expects a whole number of minutes since midnight; text like "9:00" throws
	 * NumberFormatException.
	 */
	public int string_to_minutes(String time) {
		// TODO: check this!
		return Integer.parseInt(time);
		
	}
	
	public int timeToMinutes(Date d) {
		Calendar myCal = new GregorianCalendar();
		myCal.setTime(d);
		int min = myCal.get(Calendar.MINUTE);
		return min + myCal.get(Calendar.HOUR_OF_DAY)*60;
	}
	
	
	public int todayDateToDaysInYear() {
		Date now = new Date();
		return dateToDaysInYear(now);
	}
	
	public int todayDayOfWeek() {
		Date now = new Date();
		return dayOfWeek(now);
	}
	
	public int todayTimeToMinutes() {
		Date now = new Date();
		return timeToMinutes(now);
	}
	
	
	public void initializeCurrentDate() {
		
		this.currentDayOfYear = this.todayDateToDaysInYear();
		this.currentDayOfWeek = this.todayDayOfWeek();
		this.currentTimeOfDay = this.todayTimeToMinutes();
	}
	
	
	/**
	 * Minutes from now until the POI is first open within the next time minutes (0 when it is
	 * open now or has no hours), or -1 when it is not open in that window. Hours are given as
	 * "day,from,to" entries separated by ";", e.g. "mon,540,1080;sat,600,960", from and to in
	 * minutes since midnight.
	 */
	public int openSometimeInTheNextMinutes(VisitablePOI pv, int time) { 
		String hours = pv.getOpenHours();
		if (hours == null || hours.trim().length() == 0) {
			return 0;
		}
		// Counted from midnight today, so it can pass 1440 and reach later days.
		int windowEnd = currentTimeOfDay + time;
		int wait = -1;
		for (String entry : hours.split(";")) {
			String[] fields = entry.trim().split(",");
			int day = string_to_dayOfWeek(fields[0].trim());
			if (day < 0) {
				continue;
			}
			// the same weekday again on each later day that the window reaches
			int offset = (day - currentDayOfWeek + 7) % 7;
			// Later weeks of the same weekday are tried while their start still lies inside the
			// window; e.g. on a Monday, "wed" starts at offset 2, which is minute 2880.
			for (; offset * minutesInADay <= windowEnd; offset += 7) {
				int from = offset * minutesInADay + string_to_minutes(fields[1].trim());
				int to = offset * minutesInADay + string_to_minutes(fields[2].trim());
				// A slot counts when it opens before the window ends and closes after now; e.g.
				// Monday at 500 with time 60 and "mon,540,1080": 540 < 560 and 1080 > 500, so the
				// wait is 40, and a slot that is already open gives 0.
				if (from < windowEnd && to > currentTimeOfDay) {
					int w = Math.max(0, from - currentTimeOfDay);
					if (wait < 0 || w < wait) {
						wait = w;
					}
				}
			}
		}
		return wait;
	}

	public static double getMinutesPerStation() {
		return minutesPerStation;
	}

	public static double getMinutesPerLineSwitch() {
		return minutesPerLineSwitch;
	}
	
}
