package net.jalsavo.jitt.callbacks;

import java.io.Serializable;

import net.jalsavo.jitt.assets.Visitable;

/** This interface will be used to handle interactions with the {@link TourOverviewFragment} class. */
public interface OnTourOverviewListener {

	public void goToPOI(Serializable poi);

	public void goToDetailPOI(Serializable poi);

	public void setPoiVIewTourFragment(Visitable headingPoi);

	public void refreshTour();
}
