package pt.jalsavo.jitt.dbtools;

import java.io.Serializable;

/**
 * A metro station of a transport service, as stored in the city database.
 */
public class DBStation implements Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	private String locationName;
	private double lat;
	private double lon;

	public DBStation(long id, String locationName, double lat, double lon) {
		this.id = id;
		this.locationName = locationName;
		this.lat = lat;
		this.lon = lon;
	}

	public long getId() {
		return id;
	}

	public String getLocationName() {
		return locationName;
	}

	public double getLat() {
		return lat;
	}

	public double getLon() {
		return lon;
	}
}
