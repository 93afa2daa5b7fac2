package pt.jalsavo.jitt.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;

import net.jalsavo.jitt.assets.City;
import net.jalsavo.jitt.assets.Snippet;
import net.jalsavo.jitt.assets.Visitable;
import net.jalsavo.jitt.assets.VisitablePOI;
import pt.jalsavo.jitt.JittApplication;
import pt.jalsavo.jitt.dbtools.DBStation;
import pt.jalsavo.jitt.dbtools.DBTrack;
import pt.jalsavo.jitt.geotools.CityObject;
import pt.jalsavo.jitt.geotools.SnippetObject;

/**
 * Reads the city content from the SQLite database of the mounted main expansion file. The texts
 * are those of the language given, or the English ones where that language has none. Every call
 * reads the database again and returns new objects.
 */
public class DataManager {

	public static final String DB_NAME = "jitt.db";
	private static final String DEFAULT_LANGUAGE = "en";

	private Context context;
	private String language;

	public DataManager(Context context, String language) {
		this.context = context;
		this.language = language;
	}

	private SQLiteDatabase open() {
		// The expansion file is mounted after the application makes this object, so the
		// database is looked up at each read.
		String dir = ((JittApplication) context.getApplicationContext()).getMountedDirpath();
		return SQLiteDatabase.openDatabase(dir + "/" + DB_NAME, null, SQLiteDatabase.OPEN_READONLY);
	}

	/** Selects the columns of table, then the texts of language (falling back to English). */
	private Cursor query(SQLiteDatabase db, String table, String idColumn, String columns, String texts) {
		StringBuilder sql = new StringBuilder("SELECT " + columns);
		for (String t : texts.split(",")) {
			sql.append(", COALESCE(l.").append(t).append(", e.").append(t).append(")");
		}
		sql.append(" FROM ").append(table).append(" x LEFT JOIN ").append(table).append("_text l ON l.").append(idColumn)
				.append(" = x.id AND l.language = ? LEFT JOIN ").append(table).append("_text e ON e.").append(idColumn)
				.append(" = x.id AND e.language = ? ORDER BY x.id");
		return db.rawQuery(sql.toString(), new String[] { language, DEFAULT_LANGUAGE });
	}

	public ArrayList<Visitable> getPois() {
		ArrayList<Visitable> pois = new ArrayList<Visitable>();
		SQLiteDatabase db = open();
		try {
			Cursor c = query(db, "poi", "poi_id", "x.id, x.lat, x.lon, x.category, x.priority, x.visit_time, x.level, x.inside, "
					+ "x.inside_version, x.zone, x.image, x.image_credits, x.open_hours", "name,teaser,description");
			while (c.moveToNext()) {
				VisitablePOI poi = new VisitablePOI(c.getString(13), c.getFloat(1), c.getFloat(2));
				poi.setPoi_id(c.getLong(0));
				poi.setCategory(c.getInt(3));
				poi.setPriority(c.getInt(4));
				poi.setVisit_time(c.getInt(5));
				poi.setLevel(c.getInt(6));
				poi.setInside(c.getLong(7));
				poi.setInside_version(c.getLong(8));
				poi.setZoneId(c.getLong(9));
				poi.setCurrentImage(c.getString(10));
				poi.setCurrentImageCredits(c.getString(11));
				poi.setOpenHours(c.getString(12));
				poi.setTeaser(c.getString(14));
				poi.setDescription(c.getString(15));
				poi.setPlayed(false);
				pois.add(poi);
			}
			c.close();
		} finally {
			db.close();
		}
		for (Visitable p : pois) {
			for (Visitable inner : pois) {
				if (((VisitablePOI) inner).getInside() == p.getId()) {
					((VisitablePOI) p).setHasInsidePois(true);
				}
			}
		}
		return pois;
	}

	public City getCity() {
		City city = null;
		SQLiteDatabase db = open();
		try {
			Cursor c = query(db, "city", "city_id", "x.id, x.lat, x.lon", "name");
			if (c.moveToFirst()) {
				city = new CityObject(c.getLong(0), c.getString(3), c.getFloat(1), c.getFloat(2));
			}
			c.close();
		} finally {
			db.close();
		}
		return city;
	}

	public ArrayList<Snippet> getSnippets() {
		ArrayList<Snippet> snippets = new ArrayList<Snippet>();
		SQLiteDatabase db = open();
		try {
			Cursor c = query(db, "snippet", "snippet_id", "x.id, x.listen_at_poi, x.priority, x.type", "name,description");
			while (c.moveToNext()) {
				SnippetObject s = new SnippetObject(c.getLong(0), c.getString(4), c.getString(5));
				s.setListenAtPoi(c.getLong(1));
				s.setAssociatedAsset(c.getInt(1));
				s.setAssetPriority(c.getInt(2));
				s.setType(c.getString(3));
				s.setPlayed(false);
				snippets.add(s);
			}
			c.close();
		} finally {
			db.close();
		}
		return snippets;
	}

	/**
	 * The tracks of the transport services of the city with this id, each with its two stations;
	 * 0 gives the tracks of every city. An empty list means no transport.
	 */
	public ArrayList<DBTrack> selectTransportService(long cityId) {
		ArrayList<DBTrack> tracks = new ArrayList<DBTrack>();
		HashMap<Long, DBStation> stations = new HashMap<Long, DBStation>();
		SQLiteDatabase db = open();
		try {
			String id = Long.toString(cityId);
			String services = "CAST(? AS INTEGER) = 0 OR service_id IN (SELECT id FROM transport_service WHERE city_id = ?)";
			Cursor c = db.rawQuery("SELECT id, name, lat, lon FROM station WHERE " + services,
					new String[] { id, id });
			while (c.moveToNext()) {
				stations.put(c.getLong(0), new DBStation(c.getLong(0), c.getString(1), c.getDouble(2), c.getDouble(3)));
			}
			c.close();
			c = db.rawQuery("SELECT id, line, station_origin, station_destination FROM track WHERE " + services + " ORDER BY id",
					new String[] { id, id });
			while (c.moveToNext()) {
				tracks.add(new DBTrack(c.getLong(0), c.getLong(1), stations.get(c.getLong(2)), stations.get(c.getLong(3))));
			}
			c.close();
		} finally {
			db.close();
		}
		return tracks;
	}
}
