package net.jalsavo.jitt.assets;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import net.jalsavo.jitt.comparators.PriorityDistanceComparator;
import net.jalsavo.jitt.tools.GeoTools;

/**
 * Holds one tour: the ordered POI list plus its snippets, routes and UI flags. optimize2opt and
 * firstLevelFirst replace the pois list with a new object, so a list taken earlier from getPois
 * does not show the new order.
 */
public class SimpleTour implements Serializable {

	private static final long serialVersionUID = 1L;

	/*** TAG FOR LOG MESSAGES */
	private static final String TAG = "Tour";

	/*** File in the app's files folder that holds the persisted tour */
	public static final String TOUR_FILE = "tour.ser";

	/*** MAX LENGTH */
	private static int MAX_DIST = 10000;
	
	City city;
	ArrayList<Visitable> pois;
	ArrayList<Snippet> snippets;
	ArrayList<Snippet> geosnippets;
	ArrayList<RoutingObject> routes;
	Visitable origin = null;
	Visitable endPoint = null;
	Asset currentAsset = null;
	Visitable headingPoi = null;
	Snippet nextSnippet = null;
	private boolean returnToOrigin;
	private VisitablePOI  centerLocationVisitable;
	/**** Estimated time to visit all the POIs */
	int requestedTime = 0;
	int estimatedTime = 0;
	int remaningTime = 0;
	/*** TRUE IF THE USER IS AWAY FROM HIS ROUTE */
	boolean away = false;
	int freeTourOrderBy = 1;
	/*** Popup Prompt */
	private boolean promptVisible;
	private int promptType;
	private Asset promptAsset;
	private boolean restoredTour;
	private boolean refreshMap;
	private boolean refreshList;
	private boolean visitFinished;
	/******************* JITT */
	private int tourColor;
	private boolean isPlannedTour;
	private int tourNum;
	private String tourName;
	private String transportOption;
	private HashMap<String, HashMap<String, ArrayList<String>>> villagesInfo;
	ArrayList<Visitable> services;
	/******************* end JITT */
	transient GeoTools geotools = null;
	private transient Context applicationContext;
	private long realTimeUsed;

	/**
	 * Default constructor, creates its own GeoTools
	 */
	public SimpleTour() {
		pois = new ArrayList<Visitable>();
		snippets = new ArrayList<Snippet>();
		geosnippets = new ArrayList<Snippet>();
		routes = new ArrayList<RoutingObject>();
		/*** Center Location POI ******/
		centerLocationVisitable = new VisitablePOI();
		geotools = new GeoTools();
	}

	/**
	 * Constructor for set tour origen with any kind of point inclide the center of the city
	 * @param Visitable as the origen tour
	 */
	public SimpleTour(Visitable place) {
		this();
		this.origin = place;
	}

	/**
	 * Constructor for use geotools class in tour class
	 * @param GeoTools
	 */
	public SimpleTour(GeoTools geo){
		pois = new ArrayList<Visitable>();
		snippets = new ArrayList<Snippet>();
		geosnippets = new ArrayList<Snippet>();
		routes = new ArrayList<RoutingObject>();
		/*** Center Location POI ******/
		centerLocationVisitable = new VisitablePOI();
		geotools = geo;
	}

	public int getFreeTourOrderBy() {
		return freeTourOrderBy;
	}

	public void setFreeTourOrderBy(int freeTourOrderBy) {
		this.freeTourOrderBy = freeTourOrderBy;
	}

	public GeoTools getGeotools() {
		return geotools;
	}

	public void setGeotools(GeoTools geotools) {
		this.geotools = geotools;
	}

	public Visitable getOrigin() {
		return origin;
	}

	public void setOrigin(Visitable origin) {
		this.origin = origin;
	}

	public Visitable getEndPoint() {
		return endPoint;
	}

	public void setEndPoint(Visitable endPoint) {
		this.endPoint = endPoint;
	}

	/****** ACCESSOR METHODS **********/

	public int getEstimatedTime() {
		return estimatedTime;
	}

	public void setEstimatedTime(int estimatedTime) {
		this.estimatedTime = estimatedTime;
	}

	public int getRemaningTime() {
		return remaningTime;
	}

	public void setRemaningTime(int remaningTime) {
		this.remaningTime = remaningTime;
	}

	public int getRequestedTime() {
		return requestedTime;
	}

	public void setRequestedTime(int requestedTime) {
		this.requestedTime = requestedTime;
	}

	public void setCity(City city) {
		this.city = city;
	}

	public City getCity() {
		return city;
	}

	// Did the user clic next?
	public void next() {

	}

	public void addPoi(Visitable next) {
		pois.add(next);
	}
	
	// JITT: method to add new poi to an already created tour
	/**
	 * Method to add a new POI to the tour
	 * This method adds the new POI together with the origin, re-sorts the tour and after that updates the estimated time
	 * @param Visitable
	 */
	public void addNewPoi(Visitable next) {
		// add the new POI to the array
		pois.add(next);
		// add origen point again to the array
		pois.add(0, origin);
		// create new array for save played POIS
		ArrayList<VisitablePOI> playedPois = new ArrayList<VisitablePOI>();
		// Every entry is cast to VisitablePOI, so any other Visitable in the list throws
		// ClassCastException. Played POIs are taken out so that sorting and optimizing only
		// reorder the ones not yet visited.
		for (Iterator<Visitable> visitableIterator = pois.iterator(); visitableIterator.hasNext();) {
			VisitablePOI visitable = (VisitablePOI) visitableIterator.next();

			// if visitable has been played add it to the new list!
			if (visitable.getPlayed()) {
				playedPois.add(visitable);
				// remove from current list
				visitableIterator.remove();
			}
		}
		// sort the POI array by distantion to the origen point
		sortByDistance();
		// optimize with 2-opt the new array
		optimize2opt();
		// update the estimate time with the new POI
		updateEstimatedTime(pois);
		// FIXME THIS MIGHT BE A BUG TOO BECAUSE IT REMOVES THE STARTING POIS
		// FROM THE TOUR!
		// but without this we cant calculate the estimated time correctly!
		removeStartingPoints();

		// Re-inserting backwards at index 0 keeps the played POIs in their earlier order at the
		// front. For example, played [A, B] gives B first, then A ahead of it: [A, B, ...].
		int totalPlayed = playedPois.size();
		for (int i = totalPlayed - 1; i >= 0; i--) {
			Visitable p = playedPois.get(i);
			p.setPlayed(true);
			// add to tour
			pois.add(0, p);
		}

		// change order of POI with its InsideVersion
		exteriorsFirst();
		firstLevelFirst();
		// The heading becomes the first unplayed POI after reordering. If every POI is played, the
		// previous heading is left as it was.
		for (Visitable p : pois) {
			if (!p.getPlayed()) {
				setHeadingPoi(p);
				break;
			}
		}
		// Both flags are read once and then cleared by isRefreshList and isRefreshMap.
		refreshList = true;
		refreshMap = true;
	}

	/**
	 * Method to update the estimated time with an input POIs array
	 * @param ArrayList<Visitable>
	 */
	public void updateEstimatedTime(ArrayList<Visitable> selectedPois) {
		long total_time = 0;
		Visitable last = null;
		// Only travel time between consecutive unplayed POIs is summed, and played ones are
		// bridged over. The first unplayed POI is passed with a null predecessor. Visit times are
		// not added.
		for (Visitable current : selectedPois) {
			if (!current.getPlayed()) {
				double d = GeoTools.timeBetweenPoints(last, current);
				// A compound assignment to a long truncates on every step. Legs of 2.6 give 2, 4,
				// 6 rather than 7.8.
				total_time += d;
				last = current;
			}
		}
		this.setEstimatedTime((int) total_time);
	}

	public ArrayList<Visitable> getPois() {
		return pois;
	}

	public int getPoiCount() {
		return pois.size();
	}

	public void addSnippet(Snippet s) {
		snippets.add(s);
	}
	
	public void addGeoSnippet(Snippet s) {
		geosnippets.add(s);
	}
	
	public int getSnippetCount() {
		return snippets.size();
	}

	public ArrayList<Snippet> getSnippets() {
		return snippets;
	}

	public ArrayList<Snippet> getGeoSnippets() {
		return geosnippets;
	}

	public Snippet getGeoSnippetById(long id) {
		Snippet geosnippet = null;
		// On duplicate ids this returns the last match, while getSnippetById returns the first.
		for (Snippet s : geosnippets) {
			if (s.getId() == id) {
				geosnippet = s;
			}
		}
		return geosnippet;
	}
	
	public Snippet getSnippetById(long id) {
		for (Iterator<Snippet> iterator = snippets.iterator(); iterator.hasNext();) {
			Snippet snippet = iterator.next();
			if (snippet.getId()==id) {
				return snippet;
			}
		}
		return null;
	}
	
	public Visitable getPoiById(long id) {
		for (Iterator<Visitable> iterator = pois.iterator(); iterator.hasNext();) {
			Visitable visitable = iterator.next();
			if (visitable.getId()==id) {
				return visitable;
			}
		}
		return null;
	}

	// Routes City/Country
	public int getRoutesCount() {
		return routes.size();
	}

	// Routes City/Country
	public ArrayList<RoutingObject> getRoutes() {
		return routes;
	}

	public boolean isUserOnCity() {
		return false;
	}

	public boolean getAway() {
		return away;
	}

	public void setAway(boolean away) {
		this.away = away;
	}

	// The current Asset is usefull to know on wich asset is pointing the user
	public Asset getCurrentAsset() {
		return currentAsset;
	}

	public void setCurrentAsset(Asset currentAsset) {
		this.currentAsset = currentAsset;
	}

	// The heading Poi is usefull to know to which poi he is heading to
	public Visitable getHeadingPoi() {
		return headingPoi;
	}

	public void setHeadingPoi(Visitable headingPoi) {
		this.headingPoi = headingPoi;
	}

	// Next Snippet
	public Snippet getNextSnippet() {
		return nextSnippet;
	}

	public void setNextSnippet(Snippet nextSnippet) {
		this.nextSnippet = nextSnippet;
	}

	/**
	 * Orders the POIs by nearest neighbour from the tour's origin (see sortByDistance(pois, origin)).
	 */
	public void sortByDistance() {
		sortByDistance(pois, origin);
	}

	/**
	 * Orders the POIs by nearest neighbour: the one nearest the origin first, then each time the
	 * one nearest the previous.
	 */
	public static void sortByDistance(List<Visitable> pois, Visitable origin) {
		PriorityDistanceComparator dc = new PriorityDistanceComparator();
		for (int i = 0; i < pois.size(); i++) {
			dc.setBasePoint(i == 0 ? origin : pois.get(i - 1));
			Collections.sort(pois.subList(i, pois.size()), dc);
		}
	}

	public double getLength() {
		double d = 0;
		// Returns 0 for fewer than two POIs. The leg from origin is not counted here, unlike
		// getTime.
		for (int i = 1; i < pois.size(); i++)
			d += GeoTools.distance(pois.get(i - 1), pois.get(i));

		return d;
	}

	public long getTime() {
		// Includes the leg from origin to the first POI and every visit time. ArrayList.get(0)
		// throws IndexOutOfBoundsException on an empty tour. Each += truncates the running total
		// to a whole number.
		long t = (long) (pois.get(0).getVisit_time() + GeoTools
				.timeBetweenPoints(origin, pois.get(0)));
		for (int i = 1; i < pois.size(); i++) {
			double d = GeoTools.timeBetweenPoints(pois.get(i - 1), pois.get(i));
			t += d + pois.get(i).getVisit_time();
		}

		return t;
	}

	public long getScore() throws Exception {
		long v = 0;
		for (int i = 0; i < pois.size(); i++)
			v += pois.get(i).getPriority();

		return v;
	}

	public double getFitness() throws Exception {
		// Dividing a long by a double gives a double. A length of 0 yields Infinity, or NaN when
		// the score is also 0.
		return getScore() / getLength();
	}

	public Visitable getLast() {
		// Throws IndexOutOfBoundsException on an empty tour.
		return pois.get(pois.size() - 1);
	}

	/**
	 * Remove POI from Tour
	 * @param Visitable
	 * @return true si se elimino correctamente / false sin no se pudo eliminar
	 */
	public boolean removePoi(Visitable next) {
		refreshList = true;
		refreshMap = true;
		boolean removed = pois.remove(next);
		// The heading is cleared first so it ends up null when every remaining POI is played.
		headingPoi = null;
		for (Visitable p : pois) {
			if (!((VisitablePOI) p).getPlayed()) {
				headingPoi = p;
				break;
			}
		}
		// Update estimated Time
		updateEstimatedTime(pois);
		return removed;
	}

	public Visitable removeStartingPoi() {
		return pois.remove(0);
	}

	// Eliminates Starting Points from Tour
	public void removeStartingPoints() {
		for (int i = 0; i < pois.size(); i++) {
			Visitable visitable = pois.get(i);
			// Names starting with "*" mark start points, such as the "* Start" marker from
			// getCenterLocationVisitable. After a removal, i-- re-checks the index the next
			// element slid into.
			if (visitable.getName().startsWith("*")) {
				pois.remove(visitable);
				i--;
			}
		}
	}

	public void exteriorsFirst2() {
		Visitable lastVisitable = null;
		for (int i = 0; i < pois.size(); i++) {
			Visitable visitable = pois.get(i);
			if (lastVisitable != null) {
				if (lastVisitable.getInside_version() == visitable.getId()) {
					pois.remove(visitable);
					pois.add(i - 1, visitable);
				}
				lastVisitable = visitable;
			} else {
				lastVisitable = visitable;
			}
		}
	}
	/**
	 * Method to re-sort the POIs array, change POIs by their inside version
	 */
	public void exteriorsFirst() {
		// An inside_version of 0 means no link. If current names a later POI as its inside
		// version, that POI is pulled to index i. If a later POI names current, it is moved to
		// i+1, right after current.
		for (int i = 0; i < pois.size(); i++) {
			Visitable current = pois.get(i);
			for (int n = i; n < pois.size(); n++) {
				Visitable next = pois.get(n);
				if (current.getInside_version() > 0
						&& current.getInside_version() == next.getId()) {
					pois.remove(next);
					pois.add(i, next);
				} else if (current.getId() == next.getInside_version()
						&& next.getInside_version() > 0) {
					pois.remove(next);
					pois.add(i + 1, next);
				}
			}
		}
	}

	private VisitablePOI findFirstLevel(VisitablePOI secondLevel) {
		VisitablePOI firstLevel = null;
		for (int j = 0; j < pois.size(); j++) {
			VisitablePOI tmp = (VisitablePOI) pois.get(j);
			// If several POIs share this id, the last one found is returned. It is always marked
			// unplayed before returning.
			if (tmp.getId() == secondLevel.getInside()) {
				firstLevel = tmp;
			}
		}
		firstLevel.setPlayed(false);
		return firstLevel;
	}

	// Indicate if a point has or not insides pois
	public boolean hasInsides(Visitable poi) {
		boolean found = false;
		for (Visitable p : pois) {
			// True when any tour POI lists this POI's id as the one it is inside.
			if (poi.getId() == ((VisitablePOI) p).getInside()) {
				found = true;
				break;
			}
		}
		return found;
	}
	/**
	 * Method to re-sort the POIs array, keeping the first level POIs each followed by the POIs inside it
	 */
	public void firstLevelFirst() {
		for (int i = 0; i < pois.size() - 1; i++) {
			VisitablePOI visitable = (VisitablePOI) pois.get(i);
			if (visitable.getLevel() > 1) {
				for (int j = 0; j < pois.size(); j++) {
					VisitablePOI tmp = (VisitablePOI) pois.get(j);
					if (tmp.getId() == visitable.getInside()) {
					}
				}
			}
		}

		// Rebuilds the list as each level-1 POI followed by the POIs whose inside equals its id,
		// in their current order. POIs of any other level that are not inside a level-1 POI are
		// dropped, and level defaults to 0.
		ArrayList<Visitable> tmpPois = new ArrayList<Visitable>();

		for (int i = 0; i < pois.size(); i++) {
			VisitablePOI visitable = (VisitablePOI) pois.get(i);
			if (visitable.getLevel() == 1) {
				tmpPois.add(visitable);
				if (hasInsides(visitable)) {
					for (int j = 0; j < pois.size(); j++) {
						VisitablePOI current = (VisitablePOI) pois.get(j);
						if (current.getInside() == visitable.getId()) {
							tmpPois.add(current);
						}
					}
				}
			}
		}
		// The old list object is emptied before being replaced, so anyone still holding it sees an
		// empty list.
		pois.clear();
		pois = tmpPois;

	}

	private Visitable farthestPoi() {
		Visitable farthestPoi = null;
		double farthestDistance = 0;

		for (Iterator<Visitable> visitableIterator = pois.iterator(); visitableIterator
				.hasNext();) {
			Visitable visitable = visitableIterator.next();
			double distance = GeoTools.distance(origin, visitable);

			if (distance > farthestDistance) {
				farthestDistance = distance;
				farthestPoi = visitable;
			}
		}

		return farthestPoi;
	}

	public void optimize2opt() {

		/**
		 * Start checking possibilities of uncrossing a crossed path.
		 */
		pois.add(0, origin);

		int[] p = new int[getPois().size()];
		for(int j = 0; j < p.length; j++)
		{
			p[j] = j;
		}

		int best_i = 0;
		int best_j = 0;
		double best_save = 0;
		boolean finished = false;

		while (!finished) {

			finished = true;
			int a;
			int b;
			int c;
			int d;

			for (int i = 0; i < p.length - 3; i++) {

				a = p[i];
				b = p[i + 1];

				for (int j = i + 2; j < p.length - 1; j++) {

					c = p[j];
					d = p[j + 1];

					double abcd = GeoTools.timeBetweenPoints(pois.get(a), pois.get(b))
					+ GeoTools.timeBetweenPoints(pois.get(c), pois.get(d));

					double acbd = GeoTools.timeBetweenPoints(pois.get(a), pois.get(c))
					+ GeoTools.timeBetweenPoints(pois.get(b), pois.get(d));

					// Compares travel time a→b + c→d against a→c + b→d. Only the largest saving in
					// a pass is applied, by reversing the entries from best_i+1 to best_j. Passes
					// repeat until no reversal saves time.
					if (abcd > acbd) {
						if (abcd - acbd > best_save) {
							best_save = abcd - acbd;
							best_i = i;
							best_j = j;
						}
					}
				}
			}

			if (best_save > 0) {
				for (int lo = best_i + 1, hi = best_j; lo < hi; lo++, hi--) {
					int x = p[hi];
					p[hi] = p[lo];
					p[lo] = x;
				}
				finished = false;
				best_save = 0;
				best_j = 0;
				best_i = 0;
			}
		}

		ArrayList<Visitable> new_pois = new ArrayList<Visitable>();
		for (int i = 0; i < p.length; i++)
			new_pois.add(pois.get(p[i]));

		pois = new_pois;

		// Remove the first visit POI again if needed
		if (returnToOrigin) {
			// With returnToOrigin set, the first occurrence of origin is dropped from the
			// optimized order. Otherwise it stays at the front.
			if (pois.contains(origin)) {
				pois.remove(origin);
			}
		}
	}

	/**
	 * Gives each POI the metro leg that reaches it from the one before (the origin for the
	 * first) where the metro is quicker, and lists those legs as the tour's routes.
	 */
	public void planTransportationRoutes() {
		routes.clear();
		Visitable last = origin;
		for (Visitable p : pois) {
			RoutingObject ro = last == null ? null : GeoTools.metroRouteBetweenPoints(last, p);
			p.setRoute(ro);
			if (ro != null) {
				routes.add(ro);
			}
			last = p;
		}
	}

	public int describeContents() {
		return 0;
	}

	public void setPromptVisible(boolean promptVisible) {
		this.promptVisible = promptVisible;
	}

	public boolean getPromptVisible() {
		return this.promptVisible;
	}

	public void setPromptType(int promptType) {
		this.promptType = promptType;
	}

	public int getPromptType() {
		return this.promptType;
	}

	public void setRestoredTour(boolean restoredTour) {
		this.restoredTour = restoredTour;
	}

	public boolean getRestoredTour() {
		return this.restoredTour;
	}

	// Returs true if the tour contains the poi give as input
	public boolean contains(VisitablePOI poi) {
		boolean found = false;
		for (Visitable p : pois) {
			if (p.getId() == poi.getId()) {
				found = true;
				break;
			}
		}
		return found;
	}

	/*
	 * Returns whether the map needs to be refreshed and clears the flag
	 */
	public boolean isRefreshMap() {
		boolean tmp = refreshMap;
		refreshMap = false;
		return tmp;
	}
	/**
	 * Method to set the map of the tour to be refreshed in the UI
	 * @param refreshMap
	 */
	public void setRefreshMap(boolean refreshMap) {
		this.refreshMap = refreshMap;
	}

	/**
	 * Method to know if the list of POIs need to be refresh in the UI
	 * @return true is the list is need to be refresh
	 */
	public boolean isRefreshList() {
		boolean tmp = refreshList;
		refreshList = false;
		return tmp;
	}
	
	/**
	 * Method to set the list of POIs as new refresh mode in the UI
	 * @param refreshList
	 */
	public void setRefreshList(boolean refreshList) {
		this.refreshList = refreshList;
	}
	
	/**
	 * Method to know if the user has finished the tour
	 * @return true if the user has finished the tour
	 */
	public boolean isVisitFinished() {
		return visitFinished;
	}
	/**
	 * Method to set the tour as finished
	 */
	public void setVisitFinished(boolean visitFinished) {
		this.visitFinished = visitFinished;
	}
	/**
	 * Method to create an initial location marker for the city which the user will visit
	 * @return VisitablePOI
	 */
	public VisitablePOI getCenterLocationVisitable() {
		// The same instance is rewritten on every call. city must be set. The "*" prefix lets
		// removeStartingPoints strip it again.
		centerLocationVisitable.setName("* Start");
		centerLocationVisitable.setLat(city.getLat());
		centerLocationVisitable.setLon(city.getLon());
		centerLocationVisitable.setPoi_id(0);
		centerLocationVisitable.setVisit_time(0);
		centerLocationVisitable.setPriority(0);
		return centerLocationVisitable;
	}
	
	/**
	 * Returns final tour as array of assets.
	 * In order (City - Snippets - Poi) 
	 */
	public ArrayList<Asset> getFinalTourArray() {

		ArrayList<Asset> finalTour = new ArrayList<Asset>();
		finalTour.clear();
      
		// Include the city.
		City c = this.getCity();
		// The city always comes first, even when null. Then, for each POI, come the snippets whose
		// listenAtPoi equals its id, followed by the POI itself. Snippets matching no POI are left
		// out.
		finalTour.add(c);

		int i = 1;
		for (Visitable p : this.getPois()) {
			// Catch the hotspot to listen
			for (Snippet s : this.getSnippets()) {
				if (s.getListenAtPoi() == p.getId()) {
					finalTour.add(s);
				}
			}

			// Positions are 1-based, matching the city at index 0 of the result.
			p.setPositionOnTour(i);
			finalTour.add(p);
			i++;
		}
		
		return finalTour;

	}

	// A popup message box
	public void setPromptAsset(Asset promptAsset) {
		this.promptAsset = promptAsset;
	}
	public Asset getPromptAsset() {
		return promptAsset;
	}
	public boolean getReturnToOrigin() {
		return returnToOrigin;
	}
	public void setReturnToOrigin(boolean returnToOrigin) {
		this.returnToOrigin = returnToOrigin;
	}

	/**** Setter for POI ArrayList ******************/
	public void setPois(ArrayList<Visitable> pois) {
		this.pois = pois;
	}

	
	/*********************** JITT ATTRIBUTES  ***************/
	public int getTourNum() {
		return tourNum;
	}
	public void setTourNum(int tourNum) {
		this.tourNum = tourNum;
	}
	public int getTourColor() {
		return tourColor;
	}
	public void setTourColor(int tourColor) {
		this.tourColor = tourColor;
	}
	public boolean isPlannedTour() {
		return isPlannedTour;
	}
	public void setPlannedTour(boolean isPlannedTour) {
		this.isPlannedTour = isPlannedTour;
	}

	public String getTourName() {
		return tourName;
	}
	public void setTourName(String tourName) {
		this.tourName = tourName;
	}

	public String getTransportOption() {
		return transportOption;
	}
	public void setTransportOption(String transportOption) {
		this.transportOption = transportOption;
	}

	public HashMap<String, HashMap<String, ArrayList<String>>> getVillagesInfo() {
		return villagesInfo;
	}
	public void setVillagesInfo(
			HashMap<String, HashMap<String, ArrayList<String>>> villagesInfo) {
		this.villagesInfo = villagesInfo;
	}

	public void setApplicationContext(Context applicationContext) {
		this.applicationContext = applicationContext;
	}

	public void setRealTimeUsed(long realTimeUsed) {
		this.realTimeUsed = realTimeUsed;
	}

	/**
	 * Saves the tour to TOUR_FILE in the app's files folder, so that it outlives the process.
	 */
	public void makeTourPersistent(Context context) {
		File file = new File(context.getFilesDir(), TOUR_FILE);
		try {
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
			try {
				out.writeObject(this);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			Log.e(TAG, "Could not save the tour", e);
		}
	}

	public ArrayList<Visitable> getServices() {
		return services;
	}
	public void setServices(ArrayList<Visitable> services) {
		this.services = services;
	}

}
