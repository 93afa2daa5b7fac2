/*
 * Orders Visitable items by ascending getPriority() and ignores the base point and GeoTools it
 * holds. The raw Object overload casts and delegates, so a non-Visitable or null argument is
 * caught, its stack trace printed, and the pair treated as equal.
 */
package net.jalsavo.jitt.comparators;

import java.util.Comparator;

import net.jalsavo.jitt.assets.Visitable;
import net.jalsavo.jitt.tools.GeoTools;

/**
 * This class is a custom comparator class to help sort out POIs based on their priority
 *
 */
public class PriorityComparator implements Comparator{

	Visitable basePoint = null; 
	GeoTools geo = null;

	public PriorityComparator() {
		geo = new GeoTools();
	}

	public PriorityComparator(Visitable o) {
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
		if (o1.getPriority() == o2.getPriority())
			return 0;
		// Lower priority sorts first: priorities 2 and 5 give -1, and 5 and 2 give 1.
		return o1.getPriority() < o2.getPriority() ? -1:1;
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
