/*
 * Stand-in for the early Mapbox Android SDK's com.mapbox.mapboxsdk.MapView, which was built on osmdroid
 * and is not served by any registry. It is osmdroid's MapView under the Mapbox name, with the
 * constructor the app calls; every other member is osmdroid's.
 */
package com.mapbox.mapboxsdk;

import android.content.Context;

import org.osmdroid.ResourceProxy;
import org.osmdroid.tileprovider.MapTileProviderBase;

public class MapView extends org.osmdroid.views.MapView {

	public MapView(Context context, int tileSizePixels, ResourceProxy resourceProxy,
			MapTileProviderBase tileProvider) {
		super(context, tileSizePixels, resourceProxy, tileProvider);
	}
}
