/*
 * Refines a closest-neighbour tour. plan runs ClosestNeighbourPlannerBase with this planner's
 * POIs, parameters and GeoTools, then reorders the result through SimpleTour's distance sort,
 * 2-opt and first-level and exterior preferences. It then sets the city, heading POI and
 * positions. planByZone instead builds a tour from one zone's POIs with no time limit.
 */
package net.jalsavo.jitt.planners;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import net.jalsavo.jitt.assets.SimpleTour;
import net.jalsavo.jitt.assets.Visitable;
import net.jalsavo.jitt.tools.GeoTools;

public class ClosestNeighbourWithTwoOptPlanner extends
		AbstractPlanningTechnique {


	public ClosestNeighbourWithTwoOptPlanner(){
		parameters= new HashMap();
		tour = new SimpleTour();
		geo = new GeoTools();
	}
	
	public ClosestNeighbourWithTwoOptPlanner(GeoTools geotools){
		parameters= new HashMap();
		tour = new SimpleTour();
		geo = geotools;
	}


	
	@Override
	public SimpleTour plan(Visitable origin, int time, int category)
			throws Exception {
		
		ClosestNeighbourPlannerBase cn = new ClosestNeighbourPlannerBase(geo);
		cn.setPois(pois);
		cn.setParameters(parameters);
		
		SimpleTour cnTour = cn.plan(origin, time, category);
		
		// Both methods need a "return_to_origin" parameter to be present, as its value is compared
		// directly here.
		cnTour.setReturnToOrigin((getParameter("return_to_origin").equals("true")));
		cnTour.sortByDistance();
        cnTour.removeStartingPoints();
		cnTour.optimize2opt();
	
		cnTour.firstLevelFirst();
		cnTour.exteriorsFirst();
		
		
		cnTour.setCity(city);

		//if there are any POIS, the first one is the heading POI
		if (cnTour.getPois().size() > 0) {
			cnTour.setHeadingPoi(cnTour.getPois().get(0));
		}
		
		//let's make sure each point in the tour knows its position
		ArrayList<Visitable> poisInTour = cnTour.getPois();
		for (int i=0;i< poisInTour.size(); i++){
			poisInTour.get(i).setPositionOnTour(i);
		}
				
		
		return cnTour;
	}
	
	
	@Override
	public SimpleTour planByZone(Visitable origin, int tourNumber,
			int category) throws Exception {
		
		SimpleTour cnTour = new SimpleTour();
		cnTour.setOrigin(origin);
		
		//extract ZONE
		Iterator<Visitable> visitableIterator = pois.iterator();
		while(visitableIterator.hasNext()){
			Visitable visitable = visitableIterator.next();	
			// Every POI's played flag is reset, including POIs outside the requested zone.
			visitable.setPlayed(false);
			if (tourNumber == visitable.getZoneId()){
				cnTour.addPoi(visitable);
			}
		}
		
		cnTour.setReturnToOrigin((getParameter("return_to_origin").equals("true")));
		
		cnTour.sortByDistance();
		cnTour.optimize2opt();
		cnTour.setCity(city);
        cnTour.removeStartingPoints(); 
		if (cnTour.getPois().size() > 0) {
			cnTour.setHeadingPoi(cnTour.getPois().get(0));
		}


		return cnTour;
	}

}
