package net.jalsavo.jitt.comparators;

import java.util.Comparator;

import net.jalsavo.jitt.assets.Visitable;
import net.jalsavo.jitt.tools.GeoTools;

/**
 * This class is a custom comparator class to help sort out POIs based on their
 * time duration value from a base point
 *
 */
public class PriorityTimeComparator implements Comparator{

	Visitable basePoint = null; 
	GeoTools geo = null;

	public PriorityTimeComparator() {
		geo = new GeoTools();
	}

	public PriorityTimeComparator(Visitable o) {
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

	/**
	 * Shorter time from basePoint sorts first. Both values are measured from the same basePoint.
	 * Double.compare places NaN after all other values.
	 */
	public int compare(Visitable o1, Visitable o2) throws Exception {
		double val1 = geo.timeValueBetweenPoints(basePoint, o1);
		double val2 = geo.timeValueBetweenPoints(basePoint, o2);
		return Double.compare(val1,val2);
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
