/*
 * Wraps a comparator and negates each of its results, so sorting with it reverses the wrapped
 * order.
 */
package net.jalsavo.jitt.geotools;

import java.util.Comparator;

public class ReverseComparator implements Comparator {

	Comparator comparator;
	
	public ReverseComparator(Comparator c){
		this.comparator=c;
	}
	
	@Override
	public int compare(Object o1, Object o2) {
		return comparator.compare(o1, o2)*-1;
	}

}
