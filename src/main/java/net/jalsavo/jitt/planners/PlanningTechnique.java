/*
 * Contract for tour planners: the caller supplies POIs, snippets and a city, sets named
 * parameters, then asks for a tour either by time limit and category through plan, or for one zone
 * through planByZone.
 */
package net.jalsavo.jitt.planners;

import java.util.ArrayList;
import java.util.Set;

import net.jalsavo.jitt.assets.City;
import net.jalsavo.jitt.assets.SimpleTour;
import net.jalsavo.jitt.assets.Snippet;
import net.jalsavo.jitt.assets.Visitable;

public interface PlanningTechnique {
	
	// technique hardcoded parameters
	public void setPois(ArrayList<Visitable> pois);
	public void setSnippets(ArrayList<Snippet> snippets);
	public void setCity(City c);

	// planning parameters 
	public void setParameter(String pname, Object pvalue);
	public Object getParameter(String pname);
	public Set getParameterNames();
	
	
	// methods
	public SimpleTour planByZone(Visitable origin, int tourNumber, int category) throws Exception;
	public SimpleTour plan(Visitable origin, int time, int category) throws Exception;
	
}
