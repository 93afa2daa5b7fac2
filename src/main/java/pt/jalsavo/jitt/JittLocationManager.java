package pt.jalsavo.jitt;

import android.location.Location;

import net.jalsavo.jitt.assets.Visitable;
import net.jalsavo.jitt.assets.VisitablePOI;

/**
 * Keeps the user's last known location and the centre location of the city, for all Activities.
 */
public class JittLocationManager {
	private Location userLocation;
	private final Location centerLocation = new Location("center");

	/**
	 * @return the last location given to setUserLocation, or null while none is known
	 */
	public Location getUserLocation() {
		return userLocation;
	}

	public void setUserLocation(Location userLocation) {
		this.userLocation = userLocation;
	}

	/**
	 * The user's location as a starting point (its name starts with "*"), or null while none is known.
	 */
	public Visitable getUserLocationVisitable() {
		if (userLocation == null) {
			return null;
		}
		return new VisitablePOI("* User location", (float) userLocation.getLatitude(),
				(float) userLocation.getLongitude());
	}

	public Location getCenterLocation() {
		return centerLocation;
	}
}
