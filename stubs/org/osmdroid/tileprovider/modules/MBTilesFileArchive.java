/*
 * Stand-in for osmdroid 4.2's org.osmdroid.tileprovider.modules.MBTilesFileArchive, which it replaces on
 * the class path: the same tile reading, plus the metadata members the early Mapbox SDK added and the
 * app calls (getMinZoomLevel, getMaxZoomLevel, getBounds), read from the MBTiles "metadata" table.
 */
package org.osmdroid.tileprovider.modules;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.mapbox.mapboxsdk.Bounds;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;

import org.osmdroid.tileprovider.MapTile;
import org.osmdroid.tileprovider.tilesource.ITileSource;

public class MBTilesFileArchive implements IArchiveFile {

	private final SQLiteDatabase mDatabase;

	private MBTilesFileArchive(SQLiteDatabase database) {
		mDatabase = database;
	}

	public static MBTilesFileArchive getDatabaseFileArchive(File file) throws SQLiteException {
		return new MBTilesFileArchive(SQLiteDatabase.openDatabase(file.getAbsolutePath(), null,
				SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS));
	}

	/** MBTiles rows count from the south (TMS), map tiles from the north. */
	@Override
	public InputStream getInputStream(ITileSource tileSource, MapTile tile) {
		int row = (1 << tile.getZoomLevel()) - 1 - tile.getY();
		Cursor c = mDatabase.rawQuery(
				"SELECT tile_data FROM tiles WHERE zoom_level = ? AND tile_column = ? AND tile_row = ?",
				new String[] { String.valueOf(tile.getZoomLevel()), String.valueOf(tile.getX()),
						String.valueOf(row) });
		try {
			return c.moveToFirst() ? new ByteArrayInputStream(c.getBlob(0)) : null;
		} finally {
			c.close();
		}
	}

	private String getMetadata(String name) {
		Cursor c = mDatabase.rawQuery("SELECT value FROM metadata WHERE name = ?", new String[] { name });
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	public int getMinZoomLevel() {
		return Integer.parseInt(getMetadata("minzoom"));
	}

	public int getMaxZoomLevel() {
		return Integer.parseInt(getMetadata("maxzoom"));
	}

	public Bounds getBounds() {
		return Bounds.fromMBTiles(getMetadata("bounds"));
	}

	@Override
	public void close() {
		mDatabase.close();
	}

	@Override
	public String toString() {
		return "MBTilesFileArchive [mDatabase=" + mDatabase.getPath() + "]";
	}
}
