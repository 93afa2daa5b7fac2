/*
 * Holds the state that planners share: candidate POIs, snippets, the city, the working tour, a
 * GeoTools helper and a parameter map. Subclasses must create parameters before setParameter or
 * getParameter is used. setParameters replaces the map with the caller's own.
 */
package net.jalsavo.jitt.planners;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import net.jalsavo.jitt.assets.City;
import net.jalsavo.jitt.assets.SimpleTour;
import net.jalsavo.jitt.assets.Snippet;
import net.jalsavo.jitt.assets.Visitable;
import net.jalsavo.jitt.tools.GeoTools;

public abstract class AbstractPlanningTechnique implements PlanningTechnique {

	ArrayList<Visitable> pois ;
	ArrayList<Visitable> selectedPois ;
	ArrayList<Snippet> snippets;
	SimpleTour tour;
	City city;
	GeoTools geo; 
	HashMap parameters;
	
	public void setCity(City c){city= c;};
	public void setPois(ArrayList<Visitable> pois){ this.pois = pois;};
	public void setSnippets(ArrayList<Snippet> snippets){this.snippets = snippets;};
	public void setParameter(String pname, Object pvalue){ parameters.put(pname, pvalue);};
	public Object getParameter(String pname){ return parameters.get(pname); };
	public Set getParameterNames(){ return parameters.keySet();};
	public void setParameters(HashMap ps){ parameters = ps;};
	
	
}
