package net.jalsavo.jitt.custom.maps;

import android.content.Context;

import org.osmdroid.ResourceProxy;
import org.osmdroid.tileprovider.BitmapPool;
import org.osmdroid.tileprovider.tilesource.XYTileSource;
import org.osmdroid.views.MapView;

/**
 * The offline tile source of the map screen: tiles come from the MBTiles expansion file, the base URL
 * is never used (the map has no data connection). Tiles can be recycled (their bitmaps are freed) or
 * only cleared from the cache (their bitmaps stay in the pool for reuse).
 */
public class JiTTTileSource extends XYTileSource {

	private final boolean recyclingTiles;

	public JiTTTileSource(Context context, String name, ResourceProxy.string resourceId, int minZoom,
			int maxZoom, boolean recyclingTiles, int tileSizePixels, String imageFilenameEnding,
			String... baseUrl) {
		super(name, resourceId, minZoom, maxZoom, tileSizePixels, imageFilenameEnding, baseUrl);
		this.recyclingTiles = recyclingTiles;
	}

	public boolean isRecyclingTiles() {
		return recyclingTiles;
	}

	/** Clears the map's tile cache and frees the bitmaps it gave back to the pool. */
	public void recycleTiles(MapView mapView) {
		clearTileCache(mapView);
		BitmapPool.getInstance().clearBitmapPool();
	}

	public void clearTileCache(MapView mapView) {
		mapView.getTileProvider().clearTileCache();
		mapView.postInvalidate();
	}
}
