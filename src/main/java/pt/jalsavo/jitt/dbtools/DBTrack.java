/*
 * Holds one track as DataManager reads it: its id, its line and the two station objects it joins,
 * looked up by station id. A station is null when its id matched no loaded station.
 */
package pt.jalsavo.jitt.dbtools;

import java.io.Serializable;

/**
 * The track of one line between two neighbouring stations; it is ridden both ways.
 */
public class DBTrack implements Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	private long line;
	private DBStation stationOriginObject;
	private DBStation stationDestinationObject;

	public DBTrack(long id, long line, DBStation origin, DBStation destination) {
		this.id = id;
		this.line = line;
		this.stationOriginObject = origin;
		this.stationDestinationObject = destination;
	}

	public long getId() {
		return id;
	}

	public long getLine() {
		return line;
	}

	public DBStation getStationOriginObject() {
		return stationOriginObject;
	}

	public DBStation getStationDestinationObject() {
		return stationDestinationObject;
	}
}
