package net.jalsavo.jitt.assets;

import java.io.Serializable;
import java.util.ArrayList;

import pt.jalsavo.jitt.dbtools.DBStation;
import pt.jalsavo.jitt.dbtools.DBTrack;

/**
 * A metro leg: the stations ridden through, in order, the tracks between them, and the minutes
 * the whole leg takes (walks to and from the stations included).
 */
public class RoutingObject implements Asset, Serializable {

	private static final long serialVersionUID = 1L;

	private ArrayList<DBStation> route = new ArrayList<DBStation>();
	private ArrayList<DBTrack> tracks = new ArrayList<DBTrack>();
	private double timeTaken;
	private boolean played;

	public RoutingObject(ArrayList<DBStation> route, ArrayList<DBTrack> tracks, double timeTaken) {
		this.route = route;
		this.tracks = tracks;
		this.timeTaken = timeTaken;
	}

	public double getTimeTaken() {
		return timeTaken;
	}

	public ArrayList<DBStation> getRoute() {
		return route;
	}

	public ArrayList<DBTrack> getTracks() {
		return tracks;
	}

	public long getId() {
		return route.get(0).getId();
	}

	public String getName() {
		return route.get(0).getLocationName() + " - " + route.get(route.size() - 1).getLocationName();
	}

	public void setPlayed(Boolean played) {
		this.played = played;
	}

	public Boolean getPlayed() {
		return played;
	}

}
