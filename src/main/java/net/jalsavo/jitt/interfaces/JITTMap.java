package net.jalsavo.jitt.interfaces;

import android.view.View;

/**
 * The map view of the map screen: it draws the tour's markers and paths and centres on the city.
 */
public interface JITTMap {

	public void loadMarkers();

	public void loadPaths();

	public View getView();

	public void centerMapOnCity();
}
