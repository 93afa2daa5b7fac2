/*
 * Finds the quickest metro ride between two coordinates by a shortest-path search over (station,
 * line) pairs. Each track joins two stations on one line and can be ridden either way at the
 * per-station minutes, while changing line at a station costs the line-switch minutes. Walks to
 * the first station and from the last one are added at the walking speed.
 */
package net.jalsavo.jitt.tools;

import java.util.ArrayList;

import net.jalsavo.jitt.assets.RoutingObject;
import pt.jalsavo.jitt.dbtools.DBStation;
import pt.jalsavo.jitt.dbtools.DBTrack;

/**
 * Metro legs over the tracks of a city: walk to the station nearest the start, ride (each
 * station and each change of line costing DateTools' minutes), walk from the station nearest
 * the end.
 */
public class MetroTools {

	private ArrayList<DBTrack> tracks;

	/** A station reached on a line, with the cost and the step that got there. */
	private static class Stop {
		DBStation station;
		long line;
		double minutes;
		Stop previous;
		DBTrack track;
		/**
		 * Set when the stop is picked as the cheapest open one; its cost is then final and reach
		 * leaves it alone.
		 */
		boolean done;

		Stop(DBStation station, long line, double minutes, Stop previous, DBTrack track) {
			this.station = station;
			this.line = line;
			this.minutes = minutes;
			this.previous = previous;
			this.track = track;
		}
	}

	public MetroTools(ArrayList<DBTrack> tracks) {
		this.tracks = tracks;
	}

	/**
	 * Only stations at track ends are candidates; with no tracks this returns null.
	 */
	private DBStation nearestStation(double lat, double lon) {
		DBStation nearest = null;
		double best = Double.MAX_VALUE;
		for (DBTrack t : tracks) {
			for (DBStation s : new DBStation[] { t.getStationOriginObject(), t.getStationDestinationObject() }) {
				double d = GeoTools.distance(lat, lon, s.getLat(), s.getLon());
				if (d < best) {
					best = d;
					nearest = s;
				}
			}
		}
		return nearest;
	}

	private Stop find(ArrayList<Stop> stops, DBStation station, long line) {
		for (Stop s : stops) {
			if (s.station.getId() == station.getId() && s.line == line) {
				return s;
			}
		}
		return null;
	}

	/**
	 * A new pair is added; a known one gets a lower cost and back-link only while it is still
	 * open.
	 */
	private void reach(ArrayList<Stop> stops, DBStation station, long line, double minutes, Stop previous, DBTrack track) {
		Stop s = find(stops, station, line);
		if (s == null) {
			stops.add(new Stop(station, line, minutes, previous, track));
		} else if (!s.done && minutes < s.minutes) {
			s.minutes = minutes;
			s.previous = previous;
			s.track = track;
		}
	}

	/**
	 * The quickest metro leg between the two points, walks included, or null when both are
	 * nearest to the same station or the stations are not connected.
	 */
	public RoutingObject route(double fromLat, double fromLon, double toLat, double toLon) {
		DBStation first = nearestStation(fromLat, fromLon);
		DBStation last = nearestStation(toLat, toLon);
		if (first == null || first.getId() == last.getId()) {
			return null;
		}
		ArrayList<Stop> stops = new ArrayList<Stop>();
		// One zero-cost stop per line serving the start station, so the first line boarded costs
		// no switch.
		for (DBTrack t : tracks) {
			if (t.getStationOriginObject().getId() == first.getId() || t.getStationDestinationObject().getId() == first.getId()) {
				reach(stops, first, t.getLine(), 0, null, null);
			}
		}
		Stop end = null;
		while (end == null) {
			Stop current = null;
			for (Stop s : stops) {
				if (!s.done && (current == null || s.minutes < current.minutes)) {
					current = s;
				}
			}
			// No open stop left means the end station is unreachable.
			if (current == null) {
				return null;
			}
			current.done = true;
			// Stops close in order of cost, so the first one closed at the end station is the
			// cheapest on any line.
			if (current.station.getId() == last.getId()) {
				end = current;
				break;
			}
			for (DBTrack t : tracks) {
				DBStation next = null;
				if (t.getStationOriginObject().getId() == current.station.getId()) {
					next = t.getStationDestinationObject();
				} else if (t.getStationDestinationObject().getId() == current.station.getId()) {
					next = t.getStationOriginObject();
				}
				if (next == null) {
					continue;
				}
				if (t.getLine() == current.line) {
					// The copied track runs from the current station to the next, so the ridden
					// list keeps travel order.
					reach(stops, next, t.getLine(), current.minutes + DateTools.getMinutesPerStation(), current,
							new DBTrack(t.getId(), t.getLine(), current.station, next));
				} else {
					// A line change stays at the same station and carries no track.
					reach(stops, current.station, t.getLine(), current.minutes + DateTools.getMinutesPerLineSwitch(), current, null);
				}
			}
		}
		ArrayList<DBStation> route = new ArrayList<DBStation>();
		ArrayList<DBTrack> ridden = new ArrayList<DBTrack>();
		// Switch steps add no station and the seed stop has no track, so first is added
		// separately; e.g. two stops on one line, a change, then one more stop costs 3 + 3 + 5 + 3
		// = 14 minutes before the walks.
		for (Stop s = end; s.previous != null; s = s.previous) {
			if (s.track != null) {
				ridden.add(0, s.track);
				route.add(0, s.station);
			}
		}
		route.add(0, first);
		double minutes = GeoTools.walkingMinutes(GeoTools.distance(fromLat, fromLon, first.getLat(), first.getLon()))
				+ end.minutes
				+ GeoTools.walkingMinutes(GeoTools.distance(last.getLat(), last.getLon(), toLat, toLon));
		return new RoutingObject(route, ridden, minutes);
	}
}
