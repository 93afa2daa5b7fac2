package net.jalsavo.jitt.tools;

import java.util.ArrayList;
import java.util.Date;

import net.jalsavo.jitt.assets.City;
import net.jalsavo.jitt.assets.RoutingObject;
import net.jalsavo.jitt.assets.SimpleTour;
import net.jalsavo.jitt.assets.Snippet;
import net.jalsavo.jitt.assets.Visitable;
import net.jalsavo.jitt.planners.ClosestNeighbourWithTwoOptPlanner;
import net.jalsavo.jitt.planners.PlanningTechnique;
import pt.jalsavo.jitt.db.DataManager;

/**
 * Distances and times between points, and the entry to tour planning. The walking speeds and the
 * metro tools are static, since the times between points are asked for from everywhere; they stay
 * as the last planning set them.
 */
public class GeoTools {

	private static final double EARTH_RADIUS = 6371000; // meters

	private static double minutesPerKM = 20;
	private static double climbMetersPerMinute = 15;
	private static double descentMetersPerMinute = 25;
	private static MetroTools metroTools = null;

	private DataManager dataManager;
	private PlanningTechnique planner;
	private ArrayList<Snippet> snippets = new ArrayList<Snippet>();
	private float centerLat;
	private float centerLon;
	private double priorityVsTime = 1;
	private double timePenalty = 0.2;

	/**
	 * Minutes from one point to the other: on foot, with the climb and descent between their
	 * elevations, or by metro where that is quicker. 0 when either point is missing.
	 */
	public static int timeBetweenPoints(Visitable basePoint,
			Visitable neighbour) {
		if (basePoint == null || neighbour == null) {
			return 0;
		}
		RoutingObject metro = metroRouteBetweenPoints(basePoint, neighbour);
		if (metro != null) {
			return (int) Math.round(metro.getTimeTaken());
		}
		return (int) Math.round(walkingTime(basePoint, neighbour));
	}

	/**
	 * The metro leg from one point to the other when the metro tools are on and it is quicker
	 * than walking, else null.
	 */
	public static RoutingObject metroRouteBetweenPoints(Visitable basePoint, Visitable neighbour) {
		MetroTools metro = metroTools;
		if (metro == null) {
			return null;
		}
		RoutingObject route = metro.route(basePoint.getLat(), basePoint.getLon(), neighbour.getLat(), neighbour.getLon());
		if (route != null && route.getTimeTaken() < walkingTime(basePoint, neighbour)) {
			return route;
		}
		return null;
	}

	private static double walkingTime(Visitable basePoint, Visitable neighbour) {
		double minutes = walkingMinutes(distance(basePoint, neighbour));
		int climb = neighbour.getElevation() - basePoint.getElevation();
		if (climb > 0) {
			minutes += climb / climbMetersPerMinute;
		} else {
			minutes += -climb / descentMetersPerMinute;
		}
		return minutes;
	}

	/** Minutes to walk the given meters on the flat. */
	public static double walkingMinutes(double meters) {
		return meters / 1000 * minutesPerKM;
	}

	/** Great-circle distance in meters, 0 when either point is missing. */
	public static double distance(Visitable basePoint, Visitable neighbour) {
		if (basePoint == null || neighbour == null) {
			return 0.0;
		}
		return distance(basePoint.getLat(), basePoint.getLon(), neighbour.getLat(), neighbour.getLon());
	}

	public static double distance(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(a)));
	}

	public static void setMinutesPerKM(double minutes) {
		minutesPerKM = minutes;
	}

	public static void setClimbMetersPerMinute(double meters) {
		climbMetersPerMinute = meters;
	}

	public static void setDescentMetersPerMinute(double meters) {
		descentMetersPerMinute = meters;
	}

	public float getCenterLat() {
		return centerLat;
	}

	public float getCenterLon() {
		return centerLon;
	}

	public void setCenterLat(float lat) {
		centerLat = lat;
	}

	public void setCenterLon(float lon) {
		centerLon = lon;
	}

	public void setPriorityVsTime(double priorityVsTime) {
		this.priorityVsTime = priorityVsTime;
	}

	public void setTimePenalty(double timePenalty) {
		this.timePenalty = timePenalty;
	}

	/**
	 * Worth of going to the neighbour next: its priority (raised to priorityVsTime) over the
	 * minutes of getting there and visiting it, weighted by the time penalty. Higher is better.
	 */
	public double timeValueBetweenPoints(Visitable basePoint,
			Visitable neighbour) {
		double minutes = timeBetweenPoints(basePoint, neighbour) + neighbour.getVisit_time();
		int priority = 0;
		try {
			priority = neighbour.getPriority();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return Math.pow(priority, priorityVsTime) / (1 + timePenalty * minutes);
	}

	/**
	 * The distance in meters, boxed for the comparators.
	 */
	public Double distanceValueBetweenPoints(Visitable basePoint,
			Visitable neighbour) {
		return distance(basePoint, neighbour);
	}

	/** A new list of the POIs of that category. */
	public ArrayList<Visitable> getPoisForCategory(ArrayList<Visitable> pois,
			int i) {
		ArrayList<Visitable> selected = new ArrayList<Visitable>();
		for (Visitable poi : pois) {
			try {
				if (poi.getCategory() == i) {
					selected.add(poi);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return selected;
	}

	/** Gives the POIs without a visit time the default one, in minutes. */
	public ArrayList<Visitable> setDefaultTime(
			ArrayList<Visitable> selectedPois, int timeWindow) {
		for (Visitable poi : selectedPois) {
			if (poi.getVisit_time() <= 0) {
				poi.setVisit_time(timeWindow);
			}
		}
		return selectedPois;
	}

	/**
	 * The date that planning starts from: now.
	 */
	public Date getPlanningDate() {
		return new Date();
	}

	public void setDataManager(DataManager dataManager) {
		this.dataManager = dataManager;
	}

	public void setPlanningTechnique(String technique) {
		if (!"bestnextwithtwoopt".equals(technique)) {
			throw new IllegalArgumentException("Unknown planning technique " + technique);
		}
		planner = new ClosestNeighbourWithTwoOptPlanner(this);
	}

	public void setPlannerCity(City city) {
		planner.setCity(city);
	}

	public void setPlannerInitialPois(ArrayList<Visitable> pois) {
		planner.setPois(pois);
	}

	public void setPlannerInitialSnippets(ArrayList<Snippet> snippets) {
		this.snippets = snippets;
		planner.setSnippets(snippets);
	}

	public void setPlannerParameter(String name, Object value) {
		planner.setParameter(name, value);
	}

	/** Turns the metro on for the times between points, with the transport of that city. */
	public void initMetroTools(DataManager dataManager, long cityId) {
		metroTools = new MetroTools(dataManager.selectTransportService(cityId));
	}

	public void killMetroTools() {
		metroTools = null;
	}

	/**
	 * Plans a tour from start that fits in time minutes, with the POIs of the category; the
	 * snippets listened to at its POIs join it, and the legs quicker by metro get their route.
	 */
	public SimpleTour planTour(Visitable start, int time, int category) throws Exception {
		SimpleTour tour = planner.plan(start, time, category);
		tour.setGeotools(this);
		for (Snippet s : snippets) {
			if (tour.getPoiById(s.getListenAtPoi()) != null) {
				tour.addSnippet(s);
			}
		}
		tour.planTransportationRoutes();
		return tour;
	}
}
