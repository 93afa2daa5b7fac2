package net.jalsavo.jitt.tools;

import java.util.ArrayList;
import java.util.Date;

import net.jalsavo.jitt.assets.Visitable;

public class GeoTools {

	public static int timeBetweenPoints(Visitable basePoint,
			Visitable neighbour) {
		return 0;
	}

	public static double distance(Visitable basePoint, Visitable neighbour) {

		return 0.0;
	}

	public float getCenterLat() {
		return 0.0f;
	}

	public float getCenterLon() {
		return 0.0f;
	}

	public double timeValueBetweenPoints(Visitable basePoint,
			Visitable neighbour) {
		return 0;
	}

	/**
	 * The boxed return type lets this yield null, and unboxing null into a double throws
	 * NullPointerException.
	 */
	public Double distanceValueBetweenPoints(Visitable basePoint,
			Visitable neighbour) {
		return null;
	}

	public ArrayList<Visitable> getPoisForCategory(ArrayList<Visitable> pois,
			int i) {
		return null;
	}

	public ArrayList<Visitable> setDefaultTime(
			ArrayList<Visitable> selectedPois, int timeWindow) {
		return null;
	}

	public Date getDataManager() {
		return null;
	}
}
