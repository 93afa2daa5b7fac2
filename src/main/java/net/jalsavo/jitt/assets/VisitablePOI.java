/*
 * Holds one point of interest as plain serializable fields behind the Visitable accessors, plus
 * extras the tour reads directly, such as played, level and inside. The id lives in poi_id, so
 * getId, getPoi_id, setId and setPoi_id all share one value. level and inside form a hierarchy:
 * the tour rebuilds its list from the level 1 POIs, each followed by the POIs whose inside equals
 * its id.
 */
package net.jalsavo.jitt.assets;

import java.io.Serializable;

import org.osmdroid.util.GeoPoint;

public class VisitablePOI implements Visitable, Serializable{

	/**
	 * Kept fixed so tours saved by makeTourPersistent stay readable while the field layout stays
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;
	
	String name;
	long poi_id; 
	int category = 1;
	int priority = 0;
	/**
	 * Only the two- and three-argument constructors keep this 30; the no-argument constructor
	 * resets it to 0.
	 */
	int visit_time = 30;
	float lat;
	float lon;
	int order;
	String teaser;
	private long zoneId;
	private int positionOnTour;
	private int level;
	
	/**
	 * False by default; the tour leaves played POIs out of the estimated time and moves them to
	 * the front when re-planning.
	 */
	boolean played;

	int elevation = 0;
	/**
	 * Id of this POI's inside version, 0 for none; exteriorsFirst places the two side by side.
	 */
	long inside_version = 0;
	/**
	 * Id of the POI that contains this one, 0 if none.
	 */
	long inside = 0;
    private double walkingTime;
	
	boolean hasInsidePois = false;
    private Boolean arrived = false;

	//Current image for POI
	private String currentImage;

	private double cumulativeScore = 0;
	/**
	 * Counts calls to incrementCumultativeScore, so adding 2.0 and then 4.0 gives a score of 6.0
	 * from 2 increments.
	 */
	private int cumulativeScoreIncrements = 0;
	private String description;

	private String currentImageCredits;
	private String openHours;
	private RoutingObject route;
	
	
	
	
	/**
	 * Zeroes the numbers, visit_time included; category stays 1 and name stays null, as the tour's
	 * start marker expects before it fills them in.
	 */
	public VisitablePOI(){
		lat = 0;
		lon = 0;
		poi_id = 0;
		order = 0;
		priority = 0;
		visit_time = 0;
		hasInsidePois = false;
		zoneId = 0;
	}
	
	public VisitablePOI(float lat, float lon){
		this.lat=lat;
		this.lon=lon;
	}

	public VisitablePOI(String name, float lat, float lon) {
		this.name = name;
		this.lat  = lat;
		this.lon  = lon;
	}



	public long getZoneId() {
		return zoneId;
	}

	public void setZoneId( long zoneId ){
		this.zoneId = zoneId;
	}
	
	/**
	 * Returns only the stored flag, which setHasInsidePois sets; the tour's hasInsides instead
	 * looks for POIs whose inside equals this id.
	 */
	public boolean hasInsidePois() {
		return hasInsidePois;
	}

	public void setHasInsidePois(boolean hasInsidePois) {
		this.hasInsidePois = hasInsidePois;
	}

	public long getId() {
		return poi_id;
	}

	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}

	public int getCategory() {
		return category;
	}

	public void setCategory(int category) {
		this.category = category;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public int getVisit_time() {
		return visit_time;
	}

	public void setVisit_time(int visit_time) {
		this.visit_time = visit_time;
	}

	public boolean getHasInsidePois() {
		return hasInsidePois;
	}

	public void setLat(float lat) {
		this.lat = lat;
	}

	public void setLon(float lon) {
		this.lon = lon;
	}

	public int getOrder() {
		return order;
	}

	public double getCumulativeScore() {
		return cumulativeScore;
	}

	public void setCumulativeScore(double score) {
		this.cumulativeScore = score;
	}

	public void incrementCumultativeScore(double score) {
		this.setCumulativeScore(this.getCumulativeScore() + score);
		this.cumulativeScoreIncrements++;
	}

	public int getCumulativeScoreIncrements() {
		return this.cumulativeScoreIncrements;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public long getPoi_id() {
		return poi_id;
	}

	public void setPoi_id(long poi_id) {
		this.poi_id = poi_id;
	}

	public float getLat() {
		return lat;
	}

	public float getLon() {
		return lon;
	}

	public int getElevation() {
		return elevation;
	}
	
	public void setElevation(int elevation) {
		this.elevation = elevation;
	}

	public long getInside_version() {
		return inside_version;
	}

	public void setInside_version(long inside_version) {
		this.inside_version = inside_version;
	}

	public void setTeaser(String teaser) {
		this.teaser = teaser;
	}
	
	public String getTeaser() {
		return teaser;
	}

	public void setCurrentImage(String imageID) {
		this.currentImage = imageID;
		
	}
	public String getCurrentImage() {
		return this.currentImage;
		
	}
	
	public void setCurrentImageCredits(String text) {
		this.currentImageCredits = text;
		
	}
	public String getCurrentImageCredits() {
		return this.currentImageCredits;
		
	}
	public void setOpenHours(String openHours) {
		this.openHours = openHours;
		
	}
	public String getOpenHours() {
		return this.openHours;
		
	}

	public void setId(long id) {
		this.poi_id = id;
		
	}

	public Boolean getPlayed() {
		return this.played;
	}
	
	/**
	 * The Boolean argument is unboxed into a primitive, so passing null throws
	 * NullPointerException.
	 */
	public void setPlayed(Boolean played){
		this.played = played;
	}

	public int getPositionOnTour() {
		return positionOnTour;
	}

	public void setPositionOnTour(int positionOnTour) {
		this.positionOnTour = positionOnTour;
	}

	public Boolean getArrived() {
		return arrived;
	}

	public void setArrived(Boolean arrived) {
		this.arrived = arrived;
	}


	public void setLevel(int level){
		this.level = level;
	}

	public int getLevel(){
		return this.level;
	}

	public long getInside() {
		return inside;
	}

	public void setInside(long inside) {
		this.inside = inside;
	}

	public void setWalkingTime(double walkingTime) {
		this.walkingTime = walkingTime;
	}

	public double getWalkingTime() {
		return walkingTime;
	}

	public void setDescription(String description){
		this.description = description;
	}

	public String getDescription() {
		return this.description;
	}

	public RoutingObject getRoute() {
		return route;
	}

	public void setRoute(RoutingObject route) {
		this.route = route;
	}

	/**
	 * Builds a new osmdroid GeoPoint on each call, widening the float coordinates to double.
	 */
	public GeoPoint getGeoPoint() {
		return new GeoPoint(lat, lon);
	}


}
