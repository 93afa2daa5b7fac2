package net.jalsavo.jitt.xml;

import org.osmdroid.util.GeoPoint;

/** A wifi hotspot of the wifi layer: its place name, its type ("wifi") and where it is. */
public class WifiHotspots {

	private final String local;
	private final String type;
	private final GeoPoint coordinates;

	public WifiHotspots(String local, String type, GeoPoint coordinates) {
		this.local = local;
		this.type = type;
		this.coordinates = coordinates;
	}

	public String getLocal() {
		return local;
	}

	public String getType() {
		return type;
	}

	public GeoPoint getCoordinates() {
		return coordinates;
	}
}
