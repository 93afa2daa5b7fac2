package net.jalsavo.jitt.xml;

import org.osmdroid.util.GeoPoint;

/** A public facility of the utilities layer: its type ("police", "bank" or "atm") and where it is. */
public class Utilities {

	private final String type;
	private final GeoPoint coordinates;

	public Utilities(String type, GeoPoint coordinates) {
		this.type = type;
		this.coordinates = coordinates;
	}

	public String getType() {
		return type;
	}

	public GeoPoint getCoordinates() {
		return coordinates;
	}
}
