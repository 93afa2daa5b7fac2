/*
 * Stand-in for the early Mapbox Android SDK's com.mapbox.mapboxsdk.Bounds (not served by any
 * registry): a map's extent in degrees, as the "bounds" row of an MBTiles metadata table gives it.
 */
package com.mapbox.mapboxsdk;

public class Bounds {

	private final double left;
	private final double bottom;
	private final double right;
	private final double top;

	public Bounds(double left, double bottom, double right, double top) {
		this.left = left;
		this.bottom = bottom;
		this.right = right;
		this.top = top;
	}

	/** Parses the MBTiles form "left,bottom,right,top" (west, south, east, north). */
	public static Bounds fromMBTiles(String value) {
		String[] parts = value.split(",");
		return new Bounds(Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()),
				Double.parseDouble(parts[2].trim()), Double.parseDouble(parts[3].trim()));
	}

	public double getLeft() {
		return left;
	}

	public double getBottom() {
		return bottom;
	}

	public double getRight() {
		return right;
	}

	public double getTop() {
		return top;
	}
}
