/*
 * Builds a tour greedily. After filtering the category's POIs, it repeatedly sorts the rest with a
 * reversed PriorityTimeComparator anchored at the last accepted point and takes the first one. A
 * POI is kept only if walking to it, visiting it and, when requested, walking back to the origin
 * still fits under the time limit; otherwise it is dropped. The start marker is then put at the
 * head of the tour and, with return_to_origin, an end marker at its tail. setPois must be called
 * before plan.
 */
package net.jalsavo.jitt.planners;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

import net.jalsavo.jitt.assets.SimpleTour;
import net.jalsavo.jitt.assets.Visitable;
import net.jalsavo.jitt.assets.VisitablePOI;
import net.jalsavo.jitt.comparators.PriorityTimeComparator;
import net.jalsavo.jitt.geotools.ReverseComparator;
import net.jalsavo.jitt.tools.DateTools;
import net.jalsavo.jitt.tools.GeoTools;

public class ClosestNeighbourPlannerBase extends AbstractPlanningTechnique {

	private static final String TAG = "ClosestNeighbourPlanner";
	private static final int METRO_ROUTE_PREVIEW_BONUS = 4;

	/**
	 * Both constructors create the parameter map, because setParameter and getParameter in the
	 * parent class use it directly.
	 */
	public ClosestNeighbourPlannerBase() {
		parameters = new HashMap();
		tour = new SimpleTour();
		geo = new GeoTools();
	}

	public ClosestNeighbourPlannerBase (GeoTools geotools) {
		parameters = new HashMap();
		tour = new SimpleTour(geotools);
		geo = geotools;
	}

	/**
	 * Returns an empty tour for any input.
	 */
	public SimpleTour planByZone(Visitable origin, int tourNumber, int category)
			throws Exception {

		return new SimpleTour();

	}

	public SimpleTour plan(Visitable origin, int time, int category)
			throws Exception {

		if(pois==null){ throw new Exception("pois not initialized. Call setPois before plan");}
		
		// greedy closest-neighbour POI planner
		// int time - total available time
		// int category - category of the POIs to plan with
		
		boolean return_to_origin = false;
		// Only the String "true" turns a flag on; a missing parameter or any other value,
		// including Boolean.TRUE, leaves it false.
		if(getParameter("return_to_origin")!=null){
			return_to_origin = getParameter("return_to_origin").equals("true");}
		
		boolean use_metro_route = false;
		if(getParameter("use_metro")!=null){
			use_metro_route = getParameter("use_metro").equals("true");}
		
		boolean use_visited = false;
		if(getParameter("use_visited")!=null){
			use_visited = getParameter("use_visited").equals("true");}
		
		boolean avoid_interiors = false;
		if(getParameter("avoid_interiors")!=null){
			avoid_interiors = getParameter("avoid_interiors").equals("true");}
		
		boolean ignore_filters = false;
		if(getParameter("ignore_filters")!=null){
			ignore_filters = getParameter("ignore_filters").equals("true");}
		
		VisitablePOI start = new VisitablePOI();
		start.setLat(origin.getLat());
		start.setLon(origin.getLon());
		start.setPoi_id(origin.getId());
		start.setVisit_time(0);
		start.setPriority(0);
		
		// add *starting next to POI_NAME* in the name
		if (origin.getName().startsWith("*")){
			start.setName(origin.getName());
		} else {
			start.setName ("* starting next to "+origin.getName());
		}
		

		
		VisitablePOI end = null;
		if (return_to_origin){
			end = new VisitablePOI();
			end.setLat(origin.getLat());
			end.setLon(origin.getLon());
			end.setVisit_time(0);
			end.setPriority(0);
			end.setPoi_id(origin.getId());
			end.setName("* ending next to "+origin.getName());
			tour.setEndPoint(end);
		}
		
		
		
		VisitablePOI center = new VisitablePOI();
		center.setLat(geo.getCenterLat());
		center.setLon(geo.getCenterLon());
		center.setVisit_time(0);
		center.setPriority(0);
		center.setPoi_id(0);
		center.setName("* City Center ");
		
		
        
		
		tour.setOrigin(origin);
		tour.setRequestedTime(time);
		
		PriorityTimeComparator comparator = new PriorityTimeComparator();
		comparator.setBasePoint(origin);
		
		
        ReverseComparator rc = new ReverseComparator(comparator);
		
		// select all pois from the selected category
		selectedPois = geo.getPoisForCategory(pois,category);
		
		DateTools datetools = new DateTools(geo.getPlanningDate());
		
		// filter pois

		Iterator<Visitable> visitableIterator = selectedPois.iterator();
		// Candidates are removed through the iterator, which allows dropping elements of
		// selectedPois while walking it; each check ends with continue so a removed POI is not
		// checked again. Visited POIs go unless use_visited or ignore_filters is set, and
		// avoid_interiors drops POIs with an inside version.
		while(visitableIterator.hasNext()){
			    Visitable visitable = visitableIterator.next();
			    
			    // do not include visited pois
			    if (use_visited == false && ignore_filters == false) {
			    	if (visitable.getPlayed() == true){
			    		visitableIterator.remove();
			    		continue;
			    	}
			    }
			    
			    // include only EXTERIORS
			    if (avoid_interiors == true) {
			    	if (visitable.getInside_version() > 0){
			    		visitableIterator.remove();
			    		continue;
			    	}
			    }

			    
			    // remove pois that are not open sometime in the available time
			    if (datetools.openSometimeInTheNextMinutes((VisitablePOI)visitable, time) < 0){
			    	visitableIterator.remove();
			    	continue;
			    }
			    
			    // remove pois with a missing coordinate
			    if (visitable.getLat() == 0.0f || visitable.getLon() == 0.0f) {
			    	visitableIterator.remove();
			    	continue;
			    }
			    
			    
			}

		selectedPois = geo.setDefaultTime(selectedPois, 15);
		
		long total_time = 0;
		int order = 1;
		
		while (selectedPois.size()>0 ) {
			
			
			//pick closest
			Collections.sort(selectedPois, rc);
			// Each candidate is removed whether or not it fits, so the loop makes at most one pass
			// per POI.
			Visitable visitable = selectedPois.remove(0);
			
			double walking_time = GeoTools.timeBetweenPoints(comparator.getBasePoint(), visitable);
			
			// check if we are still under the available time using this POI 
			long total_time_temp = (long) walking_time + total_time + visitable.getVisit_time();
			
			long return_time = 0; 
			if (return_to_origin == true) {return_time = GeoTools.timeBetweenPoints(visitable, start);}
			// Example: time 120 and total_time 60, with a walk of 10 and a visit of 15, give 85. A
			// return of 20 makes 105, which fits, while a return of 40 makes 125 and the POI is
			// dropped. The return time only gates the choice and is not added to total_time.
			if (total_time_temp + return_time < time ){
				// ok, we still have time for this POI
				total_time = total_time_temp;
				// Incremented before use, so the first accepted POI gets order 2.
				order++;
				visitable.setOrder(order);
				visitable.setPlayed(false);
				tour.addPoi(visitable);
				comparator.setBasePoint(visitable);
			}
		}
		
	    tour.setEstimatedTime((int)total_time);
	    
	    // The start marker is inserted after planning, so it takes no part in sorting or the time
	    // check.
	    tour.getPois().add(0, start); // adjust start point
	    if (return_to_origin) {
	    	tour.getPois().add(end); // append end point
	    	// add final walk time to tour total time
	    	int npois = tour.getPois().size();
	    	// Adds the walk from the entry before the end marker to the end marker; with no
	    	// accepted POI, that entry is the start marker.
	    	tour.setEstimatedTime(tour.getEstimatedTime()+
	    			GeoTools.timeBetweenPoints(tour.getPois().get(npois-2), tour.getPois().get(npois-1)));
	    }
		
		return tour;
	}

}
