/*
 * Carries the city row that DataManager reads and gives its centre as an osmdroid GeoPoint for the
 * map. Every field has a setter, so it can be changed after reading.
 */
package pt.jalsavo.jitt.geotools;

import java.io.Serializable;

import org.osmdroid.util.GeoPoint;

import net.jalsavo.jitt.assets.City;

/**
 * The city of a tour: its name in the chosen language and the coordinates of its centre.
 */
public class CityObject implements City, Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	private String name;
	private float lat;
	private float lon;
	/**
	 * This is a primitive that starts false, so getPlayed never returns null and setPlayed(null)
	 * throws on unboxing.
	 */
	private boolean played;

	public CityObject(long id, String name, float lat, float lon) {
		this.id = id;
		this.name = name;
		this.lat = lat;
		this.lon = lon;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public float getLat() {
		return lat;
	}

	public void setLat(float lat) {
		this.lat = lat;
	}

	public float getLon() {
		return lon;
	}

	public void setLon(float lon) {
		this.lon = lon;
	}

	public void setPlayed(Boolean played) {
		this.played = played;
	}

	public Boolean getPlayed() {
		return played;
	}

	/**
	 * Each call makes a new GeoPoint, with the float coordinates widened to double.
	 */
	public GeoPoint getGeoPoint() {
		return new GeoPoint(lat, lon);
	}
}
