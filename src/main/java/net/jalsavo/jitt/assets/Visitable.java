/*
 * Declares what the tour needs from a stop. getLat and getLon feed the GeoTools distance and time
 * calls, getVisit_time is added to travel time, getPriority is summed into the score, and the
 * inside-version id pairs an exterior with its inside counterpart.
 */
package net.jalsavo.jitt.assets;

public interface Visitable extends Asset{
	
	/**
	 * The tour matches POI lookups, snippets' getListenAtPoi values and inside links against this
	 * id.
	 */
	public abstract long getId();
	public abstract String getName();
	public abstract void setName(String name);
	public abstract int getCategory() throws Exception;
	public abstract void setCategory(int category);
	public abstract int getPriority() throws Exception;
	public abstract void setPriority(int priority);
	public abstract int getVisit_time();
	public abstract void setVisit_time(int visit_time);
	public abstract boolean getHasInsidePois();
	public abstract float getLat();
	public abstract float getLon();
	public abstract int getOrder();
	public abstract void setOrder(int order);
	/**
	 * The tour treats only values above zero as a link, so 0 means no inside version.
	 */
	public abstract long getInside_version();
	public abstract void setInside_version(long inside_version);
	public abstract int getElevation();
	public abstract void setElevation(int elevation);
	public abstract void setTeaser(String teaser);
	public abstract String getTeaser();
	public abstract void setId(long id);
	public abstract Boolean getArrived();
	public abstract void setArrived(Boolean arrived);
	/**
	 * Set by the tour's final array builder: 1 for the first POI, counting up in tour order.
	 */
	public abstract int getPositionOnTour();
	public abstract void setPositionOnTour(int positionOnTour);
	public abstract double getCumulativeScore();
	public abstract void incrementCumultativeScore(double score);
	public abstract void setCumulativeScore(double score);
	public abstract long getZoneId();
	public abstract void setZoneId(long id);
	public abstract void setWalkingTime(double walkingTime);
	/**
	 * The metro leg that leads to this POI, or null when it is reached on foot.
	 */
	public abstract RoutingObject getRoute();
	/**
	 * The tour's routing pass sets this on every POI, writing null where no metro leg is found or
	 * there is no previous point.
	 */
	public abstract void setRoute(RoutingObject route);
}
