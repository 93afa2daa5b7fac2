/*
 * Orders Visitable items by the distance value GeoTools computes from basePoint to each item,
 * smallest first. With the no-argument constructor, basePoint stays null until setBasePoint is
 * called. The Object overload casts and delegates, and turns any exception into a printed stack
 * trace and a result of 0.
 */
package net.jalsavo.jitt.comparators;

import java.util.Comparator;

import net.jalsavo.jitt.assets.Visitable;
import net.jalsavo.jitt.tools.GeoTools;

/**
 * This class is a custom comparator class to help sort out POIs based on their
 * distance value from a base point
 *
 */
public class PriorityDistanceComparator implements Comparator{

	Visitable basePoint = null; 
	GeoTools geo = null;

	public PriorityDistanceComparator() {
		geo = new GeoTools();
	}

	public PriorityDistanceComparator(Visitable o) {
		basePoint = o;
		geo = new GeoTools();
	}

	public Visitable getBasePoint() {
		return basePoint;
	}

	public void setBasePoint(Visitable basePoint) {
		this.basePoint = basePoint;
	}
	
	public GeoTools getGeo() {
		return geo;
	}

	public void setGeo(GeoTools geo) {
		this.geo = geo;
	}

	public int compare(Visitable o1, Visitable o2) throws Exception {
		Double cost1 = geo.distanceValueBetweenPoints(basePoint, o1);
		Double cost2 = geo.distanceValueBetweenPoints(basePoint, o2);
		// Double.compare places NaN above every number and -0.0 below 0.0, which keeps the
		// ordering consistent.
		return Double.compare(cost1,cost2);
	}

	@Override
	public int compare(Object o1, Object o2) {
		try {
			return compare((Visitable)o1, (Visitable)o2);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

}
