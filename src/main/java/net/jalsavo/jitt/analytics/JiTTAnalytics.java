/*
 * Sends the app's usage events to two analytics back ends, Segment and Flurry. Each event method
 * starts from createProperties, which seeds the operating system and store values. It then adds
 * its own keys plus the app's package name under "bundle" and hands off to segmentEventWithName.
 * That method tracks the event on Segment with Segment's Flurry integration switched off, then
 * rebuilds a string map from the properties' text form and logs the same event name to
 * FlurryAgent. screenWithName takes a separate path: a Segment screen call named after the event
 * and package, and a Flurry event carrying only the two seeded values. The class keeps no state
 * and every method is static.
 */
package net.jalsavo.jitt.analytics;

import android.content.Context;

import com.flurry.android.FlurryAgent;
import com.segment.analytics.Analytics;
import com.segment.analytics.Options;
import com.segment.analytics.Properties;

import java.util.HashMap;
import java.util.Map;

public class JiTTAnalytics {
	
	private static final String TAG = JiTTAnalytics.class.getSimpleName();
	
	/**
	 * The body is empty, so calling it has no effect on either back end.
	 */
	public static void setupFlurry(Context c) {
	}
	
	public static void appLaunchForCity(Context c, String cityName, boolean withinMap, String loc, String timeInUnix, String inUserTimezone) {
		String eventName = "AppLaunch";
		Properties prop = createProperties(c);
		prop.putValue("City", cityName);	//trackEventWithName property
		prop.putValue("Location", loc);	//trackEventWithName property
		prop.putValue("WithinMap", withinMap); //Whether the user is in the map of the tours or not
		prop.putValue("Time", timeInUnix);	//trackEventWithName property
		prop.putValue("TimeZone", inUserTimezone);	//trackEventWithName property
		// Every event method adds the app's package name under "bundle" just before sending, so
		// each Segment and Flurry event records which package sent it.
		prop.putValue("bundle", c.getPackageName());
		
		segmentEventWithName(c ,eventName, prop);
	}
	
	public static void userLoggedIn(Context c, String isLogged, String whichSN) {
		String eventName = "UserStatus";
		Properties prop = createProperties(c);
		prop.putValue("Status", isLogged);	//trackEventWithName property
		prop.putValue("LoginType", whichSN);	//trackEventWithName property
		prop.putValue("bundle", c.getPackageName());
		
		segmentEventWithName(c ,eventName, prop);
	}
	
	public static void shareSocialNetwork(Context c, String socialNetwork, String itemName, String assetType) {
		String eventName = "ShareSocialNetwork";
		Properties prop = createProperties(c);
		prop.putValue("Network", socialNetwork);	//trackEventWithName property
		prop.putValue("Asset", itemName);	//trackEventWithName property
		prop.putValue("Type", assetType);	//trackEventWithName property
		prop.putValue("bundle", c.getPackageName());
		
		segmentEventWithName(c ,eventName, prop);
	}
	
	/* TourEditing */
	public static void tourEditingAdded(Context c, boolean added, boolean removed) {
		String eventName = "TourEdit";
		Properties prop = createProperties(c);
		prop.putValue("Added", added);	//trackEventWithName property
		prop.putValue("Removed", removed);	//trackEventWithName property
		prop.putValue("bundle", c.getPackageName());
		
		segmentEventWithName(c ,eventName, prop);
	}
	
	public static void tourSearch(Context c, boolean itemSearched) {
		String eventName = "TourSearch";
		Properties prop = createProperties(c);
		prop.putValue("Searched", itemSearched);	//trackEventWithName property
		prop.putValue("bundle", c.getPackageName());
		
		segmentEventWithName(c ,eventName, prop);
	}

	public static void unlockContent(Context c, String assetType, String bundle, boolean isUnlocked) {
		String eventName = "UnlockContent";
		Properties prop = createProperties(c);
		prop.putValue("ContentType", assetType);	//trackEventWithName property
		// The caller's bundle argument is stored under "Store", while the "bundle" key below still
		// holds this app's package name, so the two values can differ.
		prop.putValue("Store", bundle);	//trackEventWithName property
		prop.putValue("UnlockedAll", isUnlocked);	//trackEventWithName property
		prop.putValue("bundle", c.getPackageName());
		
		segmentEventWithName(c ,eventName, prop);
	}
	
	public static void tourPlanningWithTime(Context c, int minutes, boolean returnPath, boolean interiors, boolean transportation, boolean onlyUnvisited) {
		String eventName = "TourPlanning";
		Properties prop = createProperties(c);
		prop.putValue("Time", minutes);	//trackEventWithName property
		prop.putValue("Return", returnPath);	//trackEventWithName property
		prop.putValue("Interiors", interiors);	//trackEventWithName property
		prop.putValue("Transportation", transportation);	//trackEventWithName property
		// The onlyUnvisited flag is stored under the key "Visited".
		prop.putValue("Visited", onlyUnvisited);	//trackEventWithName property
		prop.putValue("bundle", c.getPackageName());
		
		segmentEventWithName(c ,eventName, prop);
	}
	
	public static void layerActivated(Context c, String layerActivated, String nameOfWhereActivated) {
		String eventName = "LayerActivated";
		Properties prop = createProperties(c);
		// The value joins place and layer as "where | what", e.g. "Map" and "Metro" give "Map |
		// Metro"; SortOption, SnippetName and AssetName are built the same way.
		prop.putValue("LayerName", nameOfWhereActivated+ " | " + layerActivated );	//trackEventWithName property
		prop.putValue("bundle", c.getPackageName());
		
		segmentEventWithName(c ,eventName, prop);
	}
	
	public static void sortChanged(Context c, String sortType, String nameOfWhereActivated) {
		String eventName = "SortChanged";
		Properties prop = createProperties(c);
		prop.putValue("SortOption", nameOfWhereActivated+ " | " + sortType );	//trackEventWithName property
		prop.putValue("bundle", c.getPackageName());
		
		segmentEventWithName(c ,eventName, prop);
	}

	public static void promptedSnippet(Context c, String snippetType, String nameOfWhereActivated) {
		String eventName = "PromptedSnippet";
		Properties prop = createProperties(c);
		prop.putValue("SnippetName", nameOfWhereActivated+ " | " + snippetType);	//trackEventWithName property
		prop.putValue("bundle", c.getPackageName());
		
		segmentEventWithName(c ,eventName, prop);
	}
	
	public static void arrivedPoi(Context c, String poiName, String nameOfWhereActivated) {
		String eventName = "ArrivedPoi";
		Properties prop = createProperties(c);
		// Logged under the key "SnippetName", the same key promptedSnippet uses.
		prop.putValue("SnippetName", nameOfWhereActivated+ " | " + poiName);	//trackEventWithName property
		prop.putValue("bundle", c.getPackageName());
		
		segmentEventWithName(c ,eventName, prop);
	}
	
	public static void viewAsset(Context c, String assetName, String assetType, boolean isFree, String nameOfWhereActivated) {
		String eventName = "ViewAsset";
		Properties prop = createProperties(c);
		prop.putValue("AssetName", nameOfWhereActivated+ " | " +assetName);	//trackEventWithName property
		prop.putValue("AssetType", assetType);	//trackEventWithName property
		prop.putValue("FreeTour", isFree);	//trackEventWithName property
		prop.putValue("bundle", c.getPackageName());
		
		segmentEventWithName(c ,eventName, prop);
	}
	
	public static void viewMetroRute(Context c) {
		String eventName = "ViewMetroRoute";
		Properties prop = createProperties(c);

		prop.putValue("bundle", c.getPackageName());
		
		segmentEventWithName(c ,eventName, prop);
	}
	
	public static void finishedTourForTime(Context c, int projectedTime, long completionTime) {
		String eventName = "FinishedTour";
		Properties prop = createProperties(c);
		prop.putValue("ProjectedTime", projectedTime);	//trackEventWithName property
		prop.putValue("CompletionTime", completionTime);	//trackEventWithName property
		prop.putValue("bundle", c.getPackageName());
		
		segmentEventWithName(c ,eventName, prop);
	}
	
	public static void rateThisApp(Context c) {
		String eventName = "RateThisApp";
		Properties prop = createProperties(c);
		prop.putValue("bundle", c.getPackageName());
		
		segmentEventWithName(c ,eventName, prop);
	}
	
	public static void shareThisApp(Context c, boolean isSharingAll) {
		String eventName = "ShareThisApp";
		Properties prop = createProperties(c);
		prop.putValue("SharingAll", isSharingAll);	//trackEventWithName property
		prop.putValue("bundle", c.getPackageName());
		
		segmentEventWithName(c ,eventName, prop);
	}
	
	public static void screenWithName(Context c, String eventName) {
		// With Segment's Flurry integration switched off, Flurry gets this screen only through the
		// FlurryAgent call below.
		Options defaultOptions = new Options().setIntegration("Flurry", false);
		// Built only to read back the two seeded values for Flurry; nothing from it goes to
		// Segment.
		Properties prop = createProperties(c);
		
		
		// Segment receives an empty category, the name eventName + "_" + package name (e.g. "Map"
		// becomes "Map_" followed by the package), and no properties.
		Analytics.with(c).screen("", eventName+ "_" + c.getPackageName(), null, defaultOptions );

		/* Flurry */
		Map<String, String> articleParams = new HashMap<String, String>();
		// get() returns a value for both keys here because createProperties always sets them; the
		// Flurry event name is the bare eventName, without the package suffix.
		articleParams.put("StoreType", prop.get("StoreType").toString());
		articleParams.put("OperativeSystem", prop.get("OperativeSystem").toString());
		FlurryAgent.logEvent(eventName, articleParams);
	}
	
	private static void segmentEventWithName(Context c, String eventName, Properties prop) {
		// As in screenWithName, Segment must not forward to Flurry, because this method logs to
		// Flurry itself below.
		Options defaultOptions = new Options().setIntegration("Flurry", false);
		// The Flurry map below is parsed back out of this text, so changing this formatting
		// changes what Flurry receives.
		String translation = prop.toString().replace(":", " = ").replace("Properties", "");	
		// Segment gets the plain event name, e.g. "TourSearch", with its values as properties.
		Analytics.with(c).track(eventName, prop, defaultOptions);
		
		/* Flurry: rebuild the key/value pairs from the property text */
		Map<String, String> map = new HashMap<String, String>();
		// Removes quotes and braces so that only key/value text and separators remain; any quote
		// or brace inside a value is removed as well.
		String aux = translation.replace("\"", "").replace("{", "").replace("}", "");
		// Splitting on commas breaks any value that contains one: a location such as "38.7,-9.1"
		// splits in two, and the piece after the comma, having no "=", is dropped.
		String[] keyVal = aux.split(",");
		for (int i=0; i < keyVal.length; i++) {
			// Only the first two pieces are used, so a value containing "=", or a ":" turned into
			// " = " above, is cut there; e.g. a time "12:30" keeps only "12".
			String[] keyAux = keyVal[i].split("=");
			// Pieces without "=" are skipped, and a repeated key keeps its last value.
			if (keyAux.length > 1) map.put(keyAux[0], keyAux[1]);
		}
		
		// Flurry gets the same event name Segment got, with every value as a string.
		FlurryAgent.logEvent( eventName, map);
	}
	
	/* In order to generalize, properties will have always 2 values same: 
	 * 1) StoreType ---> "Google Play"
	 * 2) OperativeSystem ---> "Android"
	 */
	private static Properties createProperties(Context c) { 
		
		// A new instance per call keeps one event's values out of the next.
		Properties prop = new Properties();
		prop.putValue("OperativeSystem", "Android");
		prop.putValue("StoreType", "Google Play");	
		return prop;
	}
}
