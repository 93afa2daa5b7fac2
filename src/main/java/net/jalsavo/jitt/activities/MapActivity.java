/*
 * Shows an offline city map from an MBTiles archive inside an expansion (.obb) file, draws the
 * current tour's points of interest as numbered markers, and for planned tours also draws walking
 * and transit paths that GraphHopper computes from graph data copied next to the archive. onCreate
 * builds the map, creates a free tour from the application's data, and binds to the playback
 * service. From then on, the service drives the screen through mCallback: it prompts for POIs and
 * snippets, advances a planned tour and redraws the map. Fragments go either into a sliding-up
 * panel or into a main container through mft. The static currentFragment records which fragment is
 * on top, and fragmentManagement combines it with the event source (back button or panel collapse)
 * to decide what to remove and which state comes next. resetMap clears every overlay, rebuilds the
 * map through drawMap, and adds back the wifi and utility layers whose preferences are on.
 */
package net.jalsavo.jitt.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.graphhopper.GHRequest;
import com.graphhopper.GHResponse;
import com.graphhopper.GraphHopper;
import com.graphhopper.routing.util.EncodingManager;
import com.graphhopper.util.PointList;
import com.kii.cloud.cncollector.CnAgent;
import com.kii.cloud.storage.Kii;
import com.mapbox.mapboxsdk.Bounds;
import com.mapbox.mapboxsdk.MapView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;

import net.jalsavo.jitt.R;
import net.jalsavo.jitt.ScheduleActivity;
import net.jalsavo.jitt.analytics.JiTTAnalytics;
import net.jalsavo.jitt.callbacks.OnAppPurchasesListener;
import net.jalsavo.jitt.callbacks.OnPOIViewListener;
import net.jalsavo.jitt.callbacks.OnTimeSelectionListener;
import net.jalsavo.jitt.callbacks.OnTourOverviewListener;
import net.jalsavo.jitt.callbacks.onJustGoFiltersListener;
import net.jalsavo.jitt.custom.elements.CustomTextView;
import net.jalsavo.jitt.custom.maps.CustomItemizedOverlayWithFocus;
import net.jalsavo.jitt.custom.maps.JiTTTileSource;
import net.jalsavo.jitt.custom.maps.JittMyLocationNewOverlay;
import net.jalsavo.jitt.fragments.AppPurchasesFragment;
import net.jalsavo.jitt.fragments.CreditsTextFragment;
import net.jalsavo.jitt.fragments.FullScrImgFragment;
import net.jalsavo.jitt.fragments.JustGoFiltersFragment;
import net.jalsavo.jitt.fragments.MapFragmentTransaction;
import net.jalsavo.jitt.fragments.PrivacyTextFragment;
import net.jalsavo.jitt.fragments.TermsTextFragment;
import net.jalsavo.jitt.fragments.TimeSelectionFragment;
import net.jalsavo.jitt.fragments.poiviewfragment.PoiViewFragment;
import net.jalsavo.jitt.fragments.touroverviewfragment.TourOverviewFragment;
import net.jalsavo.jitt.interfaces.JITTMap;
import net.jalsavo.jitt.utils.AppConstants;
import net.jalsavo.jitt.xml.Utilities;
import net.jalsavo.jitt.xml.UtilitiesImport;
import net.jalsavo.jitt.xml.WifiHotspots;
import net.jalsavo.jitt.xml.WifiHotspotsImport;

import org.json.JSONException;
import org.json.JSONObject;
import org.osmdroid.DefaultResourceProxyImpl;
import org.osmdroid.ResourceProxy;
import org.osmdroid.tileprovider.MapTileProviderArray;
import org.osmdroid.tileprovider.MapTileProviderBase;
import org.osmdroid.tileprovider.modules.IArchiveFile;
import org.osmdroid.tileprovider.modules.MBTilesFileArchive;
import org.osmdroid.tileprovider.modules.MapTileFileArchiveProvider;
import org.osmdroid.tileprovider.modules.MapTileModuleProviderBase;
import org.osmdroid.tileprovider.util.SimpleRegisterReceiver;
import org.osmdroid.util.BoundingBoxE6;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.OverlayItem;
import org.osmdroid.views.overlay.PathOverlay;

import pt.jalsavo.jitt.IJittPlaybackService;
import pt.jalsavo.jitt.IJittPlaybackServiceCallback;
import pt.jalsavo.jitt.JittApplication;
import pt.jalsavo.jitt.JittLocationManager;
import pt.jalsavo.jitt.JittPlaybackService;
import pt.jalsavo.jitt.dbtools.DBStation;
import pt.jalsavo.jitt.dbtools.DBTrack;
import net.jalsavo.jitt.assets.Asset;
import net.jalsavo.jitt.assets.City;
import pt.jalsavo.jitt.geotools.CityObject;
import net.jalsavo.jitt.assets.RoutingObject;
import net.jalsavo.jitt.assets.Snippet;
import pt.jalsavo.jitt.geotools.SnippetObject;
import net.jalsavo.jitt.assets.SimpleTour;
import net.jalsavo.jitt.assets.Visitable;
import net.jalsavo.jitt.assets.VisitablePOI;
import pt.jalsavo.jitt.utils.MyLog;
import pt.jalsavo.jitt.utils.ScreenTools;

public class MapActivity extends Activity implements LocationListener, SensorEventListener, SlidingUpPanelLayout.PanelSlideListener,
OnTimeSelectionListener, OnPOIViewListener, OnTourOverviewListener, onJustGoFiltersListener , OnAppPurchasesListener
 {

	private static final String TAG = "MapActivity";
	/**
	 * Built in a field initializer, so getFragmentManager() runs while the activity is being
	 * constructed, before onCreate. All later adds, replaces, removes and back-steps go through
	 * this helper, which takes a transaction name and a tag.
	 */
	private MapFragmentTransaction mft = new MapFragmentTransaction(getFragmentManager());

	private TimeSelectionFragment timeSelectionFragment;
	private PoiViewFragment poiViewFragment;
	private TourOverviewFragment tourOverViewFragment;
	private FullScrImgFragment fullScrImgFragment;
	private AppPurchasesFragment appPurchasesFragment;
	private PagerAdapter appPurchasesPagerAdapter;
	private CreditsTextFragment creditsTextFragment;
	private PrivacyTextFragment privacyTextFragment;
	private TermsTextFragment termsTextFragment;

	/**
	 * Stays null until the binding started in onCreate connects in svcConn. The service then
	 * shares it with the application.
	 */
	public IJittPlaybackService tourService;
	private JittLocationManager jlm;
	
	/**
	 * False until the first window focus. onWindowFocusChanged uses it so its initial centring
	 * runs only once.
	 */
	private boolean mapCreated;
	private JITTMap jittMap;
	/**
	 * Scratch list shared by the centring methods. Each one clears it before filling it, so its
	 * contents are only meaningful for a single zoomToBoundingBox call.
	 */
	private ArrayList<GeoPoint> pointsOnMap = new ArrayList<GeoPoint>();
	private MapView mapView;
	private SimpleTour tour;
	// Layer
	private JittMyLocationNewOverlay locationOverlay;

	private CustomItemizedOverlayWithFocus<OverlayItem> markersOverlay;
	
	/**
	 * Holds a position in tour.getPois(), not a POI id. nextPoi sets it to the index after the POI
	 * that just finished and falls back to it when the id it receives matches no POI.
	 */
	private long lastPoiId;

	/**
	 * headingPath is redrawn by updateHeadingPath as a two-point line from the user's last
	 * location to the heading POI. Nothing is drawn while it is null.
	 */
	private PathOverlay headingPath;
	/**
	 * The path overlay that loadPaths is currently building. Consecutive POIs without a transit
	 * route keep appending to the same instance, so their walking legs form one continuous line.
	 * Setting it to null forces a new overlay for the next leg.
	 */
	private PathOverlay walkPath;
	private CustomItemizedOverlayWithFocus<OverlayItem> transportMarkersOverlay;

	private LocationManager locationManager;

	// CONFIG
	private Boolean shouldCenterMap = true;

	// SensorManager:
	private SensorManager mSensorManager;
	private Sensor mSensor;
	/**
	 * True only while this activity is registered for orientation events. onCompassClick sets it
	 * and onPause clears it.
	 */
	boolean mSensorEnabled;
	FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
	SlidingUpPanelLayout panelLayout;

	/**
	 * Filled by prepareData as a flat list in tour order: the city first, then for each POI its
	 * route (if any), the snippets to hear at it, and the POI itself.
	 */
	ArrayList<Asset> finalTour = new ArrayList<Asset>();
	/**
	 * Numbered POI markers in tour order. Index i matches tour.getPois().get(i), which goToPOI and
	 * the marker tap handler rely on.
	 */
	ArrayList<OverlayItem> items;
	/**
	 * True when the last centring included the user's location. It is the first of the three
	 * states that onCompassClick cycles through.
	 */
	private boolean centeredOnUser = false;
	private JittApplication jittApplication;

	/**
	 * Static, so the value survives activity recreation and can be read through
	 * getCurrentFragment. It holds AppConstants fragment codes; 0 means nothing is stacked over
	 * the map, which fragmentManagement treats as the top level.
	 */
	private static int currentFragment;
	private OverlayItem focusedItemBeforeRotation;
	private ArrayList<String> skuToPurchaseList;
	private JustGoFiltersFragment justGoFiltersFragment;
	private CustomItemizedOverlayWithFocus<OverlayItem> layersWifiOverlay;
	private CustomItemizedOverlayWithFocus<OverlayItem> layersUtilitiesOverlay;
	private Bitmap bitmap;
	
	/**
	 * Bounds of the tile archive, set by setupMap. They limit scrolling and decide in canGoToMap
	 * whether a position can be shown at all.
	 */
	private BoundingBoxE6 tilesBdsE6;
	
	ProgressDialog dialog = null;

	private GraphHopper routeData;

	/**
	 * These strings are both preference keys read by getMapUtilities and the layer names that
	 * removeLayers compares against.
	 */
	private String LOAD_WIFI = "loadWifi";
	private String LOAD_UTILITIES = "loadUtilities";

	/**
	 * Static copy of the mounted expansion directory path, set in onCreate.
	 */
	private static String mObbPath;

	

	/**
	 * Returns null until the service connection has been established.
	 */
	public IJittPlaybackService getService() {
		return tourService;
	}

	/**
	 * Setup order matters here. setupMap must run before freeTour, because freeTour ends in
	 * reorganizePois, which calls resetMap and drawMap on mapView and uses tilesBdsE6 through
	 * canGoToMap.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map);
		
		jittApplication = (JittApplication) getApplication();
		// When the store manifest equals this specific value, an analytics collector is registered
		// and Kii storage is initialised against its CN site with the app id and key from
		// resources.
		if (jittApplication.getStoreManifest().equals("CHINA")){
			CnAgent.register(getApplicationContext());
			Kii.initialize(getString(R.string.app_id), getString(R.string.app_key),
			Kii.Site.CN);
		}

		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// On the first launch, one screen is shown once: a get-started screen for every manifest
		// except "TCP", which gets a tutorial instead. The marker preference is committed right
		// after starting the screen, so later launches skip it.
		if(!jittApplication.getStoreManifest().equals("TCP")){
			if (!prefs.contains("loginGetStarted")) {
				SharedPreferences.Editor prefsEditor = prefs.edit();
				Intent intent = new Intent(this, GetStartedActivity.class);
				startActivity(intent);
				prefsEditor.putBoolean("loginGetStarted", true);
				prefsEditor.commit();
			}
		} else {
			if (!prefs.contains("loadTutorial")) {
				SharedPreferences.Editor prefsEditor = prefs.edit();
				Intent intentTutorial = new Intent(this, TutorialActivity.class);
				startActivity(intentTutorial);
				prefsEditor.putBoolean("loadTutorial", true);
				prefsEditor.commit();
			}
		}

		
		skuToPurchaseList = jittApplication.getSkuToPurchaseList();
		// Routing data is loaded here only when "routeplanner" is not in the application's
		// to-purchase list. Otherwise the list is updated and loading happens in onActivityResult.
		if(!skuToPurchaseList.contains("routeplanner"))loadRoutingData();
		
		
		// Read after loadRoutingData, which stores the GraphHopper instance it builds in the
		// application rather than in this field.
		routeData = ((JittApplication)getApplication()).getRouteData();

		// SensorManager
		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		// Orientation sensor. onSensorChanged uses its values[0] azimuth to rotate the map while
		// compass mode is on.
		mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		
		//Config Obb Expansion Dir
		mObbPath = jittApplication.getMountedDirpath();
		setupMap();
		freeTour();
		 // The panel is looked up only after the map and free tour exist. It starts hidden and is
		 // shown when a fragment is placed in it.
		 panelLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
		 
		 // The anchor point is a fraction of the panel's travel, so 0.90f anchors it at 90
		 // percent.
		 panelLayout.setAnchorPoint(0.90f);
		 
		 
		 /*
		  * Enable drag
		  */
		 
		 panelLayout.setEnableDragViewTouchEvents(true);
		 
		 panelLayout.setPanelSlideListener(this);
		 
		 panelLayout.hidePanel();
		 
		
		// Binding is asynchronous, so tourService is still null when onCreate returns.
		// BIND_AUTO_CREATE starts the service if it is not running.
		bindService(new Intent(this, JittPlaybackService.class), svcConn,
				Context.BIND_AUTO_CREATE);
		

		double latUserLocation;
		double lonUserLocation;
		
		String location;
		
		// The analytics location comes from the application's location manager. Without a known
		// position it falls back to the city centre and reports "none" as the location text.
		if (jittApplication.getJlm().getUserLocation() != null){
		       latUserLocation = jittApplication.getJlm().getUserLocation().getLatitude();
		       lonUserLocation = jittApplication.getJlm().getUserLocation().getLongitude();
		       location = String.valueOf(latUserLocation) +" | " + String.valueOf(lonUserLocation);
		       
		 }
		else {
		 latUserLocation = tour.getCity().getLat();
		 lonUserLocation = tour.getCity().getLon();
		 location = "none";
		}
		
		 // The pattern produces three space-separated parts (date, time, zone offset). For
		 // example, an offset of "+0100" is taken from zone[2] and sent as "GMT+0100". canGoToMap
		 // reports whether the chosen position lies inside the tile bounds.
		 DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss Z");
		 Date date = new Date();
		 
		 String[] zone = dateFormat.format(date).split(" ");
		
		 JiTTAnalytics.appLaunchForCity(getApplicationContext(), getString(R.string.obb_name), canGoToMap(latUserLocation,lonUserLocation), 
				 location, dateFormat.format(date).toString(), "GMT"+zone[2]);
		
		 
		JiTTAnalytics.screenWithName(getApplicationContext(), "ScreenMapView");
		 
	}

	/**
	 * When a planned tour or playback is active, the panel returns to the POI view (if an overview
	 * or filters fragment is showing) and collapses. Otherwise the panel hides and the overview
	 * reference is dropped. In both cases the time selection fragment is then added over the main
	 * container. A RemoteException from isPlaying skips only the panel handling.
	 */
	public void onCreateTourClick(View v) {
		try {
			if (tour.isPlannedTour() == true || tourService.isPlaying() == true) {
				if (tourOverViewFragment != null){
					
					mft.popAddFragment("replacePoiViewFragment");
					panelLayout.collapsePanel();
				}
				else if (justGoFiltersFragment != null) {
					mft.popAddFragment("replacePoiViewFragment");
					panelLayout.collapsePanel();
				}
				else{
					panelLayout.collapsePanel();
				}

			} else {
				panelLayout.hidePanel();
				if(tourOverViewFragment != null){
					tourOverViewFragment = null;
				}
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		timeSelectionFragment = new TimeSelectionFragment();
		mft.add(R.id.main_container, timeSelectionFragment,"addTimeSelectionFragment","timeSelectionFragment");
		currentFragment = AppConstants.TIME_SELECTION_FRAGMENT;

	}

	/**
	 * Opens the overview only when no overview reference is held. fragmentManagement clears that
	 * reference when the overview is closed, which lets a later click open it again.
	 */
	public void onTourOverviewClick(View v) {
		if(tourOverViewFragment == null){
			tourOverViewFragment = new TourOverviewFragment();
			mft.replace(R.id.slidingupfragment, tourOverViewFragment, "replaceTourOverViewFragment", "tourOverViewFragment");
			currentFragment = AppConstants.TOUR_OVERVIEW_FRAGMENT;
			panelLayout.showPanel();
		}
	}

	/**
	 * The compass button cycles three states. First tap (not centred on the user): centre the map.
	 * Second tap (centred, sensor off): start rotating with the orientation sensor. Third tap:
	 * turn rotation off and restore north-up.
	 */
	public void onCompassClick(View v) {
		if (centeredOnUser == false) {
			// Without an overlay or a last location, only the POIs can be framed.
			if (locationOverlay==null || locationOverlay.getLastFix() == null) {
				 
                centerMapOnPois(tour.getPois(),true);
				
			}
			else{
				
				// The user is framed only when inside the tile archive bounds, because the map
				// cannot scroll outside them. Otherwise a dialog explains that the position is too
				// far away.
				if (tilesBdsE6.contains(new GeoPoint(locationOverlay.getMyLocation()))){
					centerMapOnUserAndPois(tour.getPois(), true);
					
				}
				else{
				
					Dialog dialog = new AlertDialog.Builder(MapActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
					.setMessage(R.string.position_faraway)
					.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
					          // The OK button only dismisses the dialog.
					          public void onClick(DialogInterface dialog, int whichButton) {
					          }
					        })
					                       .create();
					      dialog.show();
				}
				
			}

		} else if (centeredOnUser == true && mSensorEnabled == false) {
			// The focused marker is remembered and unfocused while the map rotates. The third tap
			// puts the focus back.
			focusedItemBeforeRotation = markersOverlay.getFocusedItem();
			markersOverlay.unSetFocusedItem();
			mSensorEnabled = mSensorManager.registerListener(this, mSensor,
					SensorManager.SENSOR_DELAY_NORMAL);

		} else {
			// Orientation 0 returns the map to north-up before the sensor listener is removed.
			if (mSensorManager != null) {
				mapView.setMapOrientation(0);
				mSensorManager.unregisterListener(this);
				mSensorEnabled = false;
				centeredOnUser = false;

				if (focusedItemBeforeRotation != null) {
					markersOverlay.setFocusedItem(focusedItemBeforeRotation);
					focusedItemBeforeRotation = null;
				}

			}
		}
	}

	/**
	 * Opens the filters fragment in the panel only when no filters reference is held.
	 */
	public void onFilterClick(View v) {
		if(justGoFiltersFragment==null){
			justGoFiltersFragment = new JustGoFiltersFragment();
			mft.replace(R.id.slidingupfragment,justGoFiltersFragment,"replaceJustGoFiltersFragment","justGoFiltersFragment");
			currentFragment = AppConstants.JUST_GO_FILTERS_FRAGMENT;
			panelLayout.showPanel();
		} 
	}
	

	
	/**
	 * Builds the offline tile pipeline. The archive is the patch expansion file named from the OBB
	 * directory, the patch version string and the package name. A JiTTTileSource spans zoom 12 up
	 * to the archive's maximum, with 256-pixel PNG tiles, and the file archive provider is the
	 * only module of the provider array, so tiles come only from the archive.
	 */
	private void setupMap(){
		final DefaultResourceProxyImpl mResourceProxy = new DefaultResourceProxyImpl(
				this);
		final SimpleRegisterReceiver simpleReceiver = new SimpleRegisterReceiver(
				this);
		final JittApplication jittApplication = (JittApplication) getApplication();
		
		final File f = new File(jittApplication.getObbDir() + "/patch." + getString(R.string.obb_patch_version)
				+ "." + getApplicationInfo().packageName + ".obb");
		
		MBTilesFileArchive tilesArchive = MBTilesFileArchive.getDatabaseFileArchive(f);
		final IArchiveFile[] files = { tilesArchive };
		
		JiTTTileSource tileSource = new JiTTTileSource(
				getApplicationContext(),
				getString(R.string.app_tiles_source),
				ResourceProxy.string.offline_mode,12,
				tilesArchive.getMaxZoomLevel(), false, 256, ".png",
		"http://tile.openstreetmap.org/");
		
		MyLog.i(TAG, "MinZoomLevel: " + tilesArchive.getMinZoomLevel());
		MyLog.i(TAG, "MaxZoomLevel: " + tilesArchive.getMaxZoomLevel());
		
		final MapTileModuleProviderBase moduleProvider = new MapTileFileArchiveProvider(
		simpleReceiver, tileSource, files);
		

		final MapTileProviderArray mProvider = new MapTileProviderArray(
                tileSource, null, new MapTileModuleProviderBase[] { moduleProvider });
			
		 Bounds tilesBds = tilesArchive.getBounds();
			
		// The archive's Bounds are passed in BoundingBoxE6 order: top, right, bottom, left (north,
		// east, south, west).
		tilesBdsE6 = new BoundingBoxE6(tilesBds.getTop(),tilesBds.getRight(),
				tilesBds.getBottom(),tilesBds.getLeft());
		 
			
		// The MyMapView constructor turns off the data connection and built-in zoom controls,
		// turns on multitouch, and starts at zoom 17.
		mapView = new MyMapView(this, 256, mResourceProxy, mProvider);
		mapView.setScrollableAreaLimit(tilesBdsE6);
		
		
		RelativeLayout ll = (RelativeLayout) findViewById(R.id.map_layout);
		// Inserted at child index 0, so the map lies beneath the other views of map_layout.
		ll.addView(mapView, 0,
				new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT));
	
	}
	/**
	 * Overlays are drawn in list order. Adding paths first, then the location overlay, then the
	 * markers keeps the markers on top of the paths.
	 */
	private void drawMap() {
		if (tour.isPlannedTour()) {
			loadPaths();
			
		}
		
		loadMyLocationOverlay();
		loadMarkers();
		// Only packages whose name contains "milan" get the extra event markers.
		if(getPackageName().contains("milan")) loadSpecialMarker();
		centerMapOnUserAndPois(tour.getPois(), true);
	}

	
	/**
	 * Returns the route as a list of points, using the given vehicle name (callers pass "FOOT")
	 * and bidirectional Dijkstra on the routeData field. The list is empty when routing throws or
	 * yields no path. Each call first runs loadRoutingData, which may copy graph files and store a
	 * new instance in the application.
	 */
	private ArrayList<GeoPoint> getRouteBtwTwoPois(double poi1Lat, double poi1Lon,double poi2Lat, double poi2Lon, String transportOption) { 
		GHResponse respPost = null; 
		loadRoutingData();
		GHRequest reqPost = new GHRequest(poi1Lat, poi1Lon,poi2Lat, poi2Lon).setVehicle(transportOption).setAlgorithm(
				"dijkstrabi");
		ArrayList<GeoPoint> geoPoints = new ArrayList<GeoPoint>();
		
		try { 
			respPost = routeData.route(reqPost); 
			} catch (Exception e) { 
				e.printStackTrace();
				} 
		try{
		// When route() threw, respPost is still null, so reading its points throws here too. The
		// catch then returns the empty list, and callers draw no points for that leg.
		PointList tmp = respPost.getPoints(); for (int i = 0; i < respPost.getPoints().getSize(); i++) {
			geoPoints.add(new GeoPoint(tmp.getLatitude(i), tmp.getLongitude(i))); 
			}}
		catch (Exception e){
			// No route data between the two points.
		}
		return geoPoints; 
	}
	
	/**
	 * Numbers POI markers from 1 in tour order. For planned tours it also collects the station
	 * markers of every POI route into a separate overlay.
	 */
	private void loadMarkers() {
		ArrayList<OverlayItem> transportItems = new ArrayList<OverlayItem>();

		items = new ArrayList<OverlayItem>();
		int i = 1;
		for (Visitable poi : tour.getPois()) {
			items.add(markerWithNumber((VisitablePOI) poi, i));
			i++;
			RoutingObject ro = poi.getRoute();
			if (ro != null && tour.isPlannedTour()) {
				transportItems.addAll(transportMarker(ro));

			}
		}

		if (tour.isPlannedTour()) {
			transportMarkersOverlay = new CustomItemizedOverlayWithFocus<OverlayItem>(
					this, transportItems,
					new ItemizedIconOverlay.OnItemGestureListener<OverlayItem>() {
						@Override
						public boolean onItemLongPress(final int index,
								final OverlayItem item) {
							// Returning true consumes long presses so they trigger nothing else.
							return true; // We 'handled' this event.
						}

						@Override
						public boolean onItemSingleTapUp(final int index,
								final OverlayItem item) {

							// Single taps on transit markers are left unhandled by this listener.
							return false;
						}
					}, new DefaultResourceProxyImpl(this));
			transportMarkersOverlay.setFocusItemsOnTap(true);
		}

		markersOverlay = new CustomItemizedOverlayWithFocus<OverlayItem>(this,
				items,
				new ItemizedIconOverlay.OnItemGestureListener<OverlayItem>() {
					@Override
					public boolean onItemLongPress(final int index,
							final OverlayItem item) {
						return true; // We 'handled' this event.
					}

					@Override
					public boolean onItemSingleTapUp(final int index,
							final OverlayItem item) {
						// CustomItemizedOverlayWithFocus.START_ACTIVITY is a static flag that
						// gates whether a tap opens the POI view.
						if (CustomItemizedOverlayWithFocus.START_ACTIVITY) {
							poiViewFragment = new PoiViewFragment();
							Bundle args = new Bundle();
							// The tapped index addresses tour.getPois() directly, which works
							// because items were built from that list in the same order.
							args.putSerializable("poiToViewIdx", (VisitablePOI) tour.getPois().get(index));
							poiViewFragment.setArguments(args);

							mft.replace(R.id.slidingupfragment,poiViewFragment,"replacePoiViewFragment","poiViewFragment");
							currentFragment = AppConstants.POI_VIEW_FRAGMENT;

							if (tourOverViewFragment != null) {
								tourOverViewFragment = null;
							}

							panelLayout.showPanel();


						}
						return false;
					}
				}, new DefaultResourceProxyImpl(this));
		markersOverlay.setFocusItemsOnTap(true);
		// Overlay POIs
		mapView.getOverlays().add(markersOverlay);
		if (tour.isPlannedTour()) {
			mapView.getOverlays().add(transportMarkersOverlay);
		}

		
	}
	
	/**
	 * Adds two fixed event markers at set coordinates, each with its own icon. Tapping index 0
	 * opens the schedule screen; tapping the other opens an external event page with ACTION_VIEW.
	 */
	private void loadSpecialMarker(){
		//Schedule Icon
		OverlayItem eventLocation = new OverlayItem("Global Entrepreneurship Congress"," aSnippet", new GeoPoint(45.480892, 9.153438));
		Drawable iconSchedule;
		iconSchedule =  getResources().getDrawable(R.drawable.schedule_icon);
		eventLocation.setMarker(iconSchedule);

		ArrayList<OverlayItem> eventMilan = new ArrayList<OverlayItem>();
		eventMilan.add(eventLocation);


		OverlayItem eventLocation_two = new OverlayItem("JiTT Milan Launch Party at Pinch with MediaBeats"," aSnippet", new GeoPoint(45.450754, 9.170607));
		Drawable iconEvent;
		iconEvent =  getResources().getDrawable(R.drawable.marker_special_event);
		eventLocation_two.setMarker(iconEvent);
		eventMilan.add(eventLocation_two);


		// assign all the marker icons to their relative overlay items
		
		final CustomItemizedOverlayWithFocus<OverlayItem> icon_schedule = new CustomItemizedOverlayWithFocus<OverlayItem>(
				this, eventMilan,
				new ItemizedIconOverlay.OnItemGestureListener<OverlayItem>() {
					@Override
					public boolean onItemLongPress(final int index,
							final OverlayItem item) {
						return true; // We 'handled' this event.            
					}
					@Override
					public boolean onItemSingleTapUp(final int index, final OverlayItem item) {
						if (CustomItemizedOverlayWithFocus.START_ACTIVITY){
							if(index==0){
								Intent i = new Intent(MapActivity.this,ScheduleActivity.class);
								startActivity(i);
							}
							else{
								Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://m.facebook.com/events/100000000000001"));
								startActivity(i);
							}
								
							
						}
						return false;
					}
				},new DefaultResourceProxyImpl(this));
		icon_schedule.setFocusItemsOnTap(true);
		
		
		mapView.getOverlays().add(icon_schedule);
		
	}
	
	/**
	 * Rebuilds the wifi overlay from scratch. itemsLayer is shared between calls, so it is cleared
	 * first. The overlay goes in at index 0 so it draws beneath the POI markers and paths.
	 */
	private void loadMarkersLayers( ArrayList<WifiHotspots> layers){

		WifiHotspots l;
		OverlayItem ov;

		itemsLayer.clear();
		for (int i = 0; i < layers.size(); i++) {
			l = layers.get(i);
			ov = markerLayer(l);
			itemsLayer.add(ov);
		}
		
		 layersWifiOverlay = new CustomItemizedOverlayWithFocus<OverlayItem>(this, itemsLayer, new ItemizedIconOverlay.OnItemGestureListener<OverlayItem>() {
			@Override
			public boolean onItemSingleTapUp(final int index, final OverlayItem item) {
				return false;
			}
			@Override
			public boolean onItemLongPress(final int index, final OverlayItem item) {
				
				return true; // We 'handled' this event.
				
			}
		}, new DefaultResourceProxyImpl(this));
		layersWifiOverlay .setFocusItemsOnTap(true);
		mapView.getOverlays().add(0, layersWifiOverlay );
		mapView.requestLayout();
	}
	
	private OverlayItem markerLayer(WifiHotspots layer) {
		OverlayItem layerItem;
		Drawable iconLayer = null; 
		layerItem = new OverlayItem(layer.getLocal(), "", layer.getCoordinates());
		// Only items of type "wifi" get the hotspot icon. Any other type, or null, leaves the item
		// without a marker drawable of its own.
		if(layer.getType() != null && layer.getType().equals("wifi")){
			iconLayer =  getResources().getDrawable(R.drawable.iconhotspots);
		}
		layerItem.setMarker(iconLayer);
		return layerItem;
	}
	/**
	 * itemsLayer and utilitiesLayer are backing lists reused by the two layer loaders and refilled
	 * on each load.
	 */
	ArrayList<OverlayItem> itemsLayer = new ArrayList<OverlayItem>();
	ArrayList<OverlayItem> utilitiesLayer = new ArrayList<OverlayItem>();
	
	/**
	 * Same scheme as the wifi layer, but taps on items are left unhandled and the overlay is
	 * inserted beneath everything else at index 0.
	 */
	private void loadMarkersUtilities( ArrayList<Utilities> layerU){

		utilitiesLayer.clear();
		for (int i = 0; i < layerU.size(); i++) {
			Utilities g = layerU.get(i);
			OverlayItem ov = markerLayerUtilities(g);
			utilitiesLayer.add(ov);
		}
		layersUtilitiesOverlay = new CustomItemizedOverlayWithFocus<OverlayItem>(this, utilitiesLayer, new ItemizedIconOverlay.OnItemGestureListener<OverlayItem>() {
			@Override
			public boolean onItemSingleTapUp(final int index, final OverlayItem item) {
				return false;
			}
			@Override
			public boolean onItemLongPress(final int index, final OverlayItem item) {
						return false;
			}
		}, new DefaultResourceProxyImpl(this));
		
		mapView.getOverlays().add(0, layersUtilitiesOverlay);
		mapView.requestLayout();
	}
	
	
	/**
	 * Items of type "police" get the police icon, and "bank" or "atm" get the ATM icon. Other
	 * types get no marker drawable of their own. Utility items carry no title.
	 */
	private OverlayItem markerLayerUtilities(Utilities layer) {
		
		OverlayItem layerItem;
		layerItem = new OverlayItem("", "", layer.getCoordinates());
		//Police
		if(layer.getType() != null && layer.getType().equals("police")){
		Drawable iconPolice;
		iconPolice = getResources().getDrawable(R.drawable.police);
		layerItem.setMarker(iconPolice);
		}
		//Bank
		else if(layer.getType() != null && (layer.getType().equals("bank") || layer.getType().equals("atm"))){
		Drawable iconBank;
		iconBank = getResources().getDrawable(R.drawable.atm);
		layerItem.setMarker(iconBank);
		}
		
		return layerItem;
	}

	private ArrayList<OverlayItem> transportMarker(RoutingObject s) {
		int checkLineCount=0;
		long checkLine = 0;
		OverlayItem oi;
		Drawable icon;
		ArrayList<OverlayItem> mapItem = new ArrayList<OverlayItem>();
		for (DBTrack t : s.getTracks()) {
			if(checkLineCount==0){
				checkLine = t.getLine();
			}
			  
			
			oi = new OverlayItem(t.getStationOriginObject().getLocationName(),"",new GeoPoint(t.getStationOriginObject().getLat(), t.getStationOriginObject().getLon()));
				
			if(t.getLine()==checkLine && checkLineCount != 0 ){
				 icon =  getResources().getDrawable(R.drawable.transportmetrodot);
			}
			else{
				checkLine = t.getLine();
				 icon =  getResources().getDrawable(R.drawable.routeiconmetro);
			}
			
			oi.setMarker(icon);
			// Centring the hotspot places each icon directly on its station instead of above it.
			oi.setMarkerHotspot(OverlayItem.HotspotPlace.CENTER);
			mapItem.add(oi);
			checkLineCount++;
		}
		
		
		DBStation lastPoint = s.getRoute().get(s.getRoute().size()-1);
		oi = new OverlayItem(lastPoint.getLocationName(),"",new GeoPoint(lastPoint.getLat(), lastPoint.getLon()));
		icon =  getResources().getDrawable(R.drawable.routeiconmetro);
		oi.setMarker(icon);
		oi.setMarkerHotspot(OverlayItem.HotspotPlace.CENTER);
		mapItem.add(oi);
		return mapItem;
	}
	

	/**
	 * Draws the legs of a planned tour. The start point is tour.getOrigin() when the user's
	 * position (or the city centre if unknown) lies inside the tile bounds; otherwise it is the
	 * heading POI's location. Each POI with a transit route gets three overlays: a walk to the
	 * route's first station, a translucent line through all stations, and a walk from the last
	 * station to the POI. POIs without a route extend one shared walking overlay.
	 */
	private void loadPaths() {
		final JittApplication jittApplication = (JittApplication) getApplication();
		
		double latUserLocation;
		double lonUserLocation;
		
		if (jittApplication.getJlm().getUserLocation() != null){
		       latUserLocation = jittApplication.getJlm().getUserLocation().getLatitude();
		       lonUserLocation = jittApplication.getJlm().getUserLocation().getLongitude();
		 }
		else{
		 latUserLocation = tour.getCity().getLat();
		 lonUserLocation = tour.getCity().getLon();
		}
		
		VisitablePOI lastPoi = new VisitablePOI();
		if (canGoToMap(latUserLocation,lonUserLocation)) {
			lastPoi = (VisitablePOI) tour.getOrigin();
	
		} else {
			lastPoi = new VisitablePOI(tour.getHeadingPoi().getLat(),
					tour.getHeadingPoi().getLon());
		}

		int i = 0;
		Iterator iterator;
		for (Visitable poi : tour.getPois()) {
			VisitablePOI currentPoi = (VisitablePOI) poi;
    
			if (lastPoi != null) {
				RoutingObject ro = poi.getRoute();
				if (ro != null) {
					ArrayList<DBStation> routeStations = ro.getRoute();
					// routeStations must hold at least one station, since both its first and its
					// last element are read.
					DBStation firstStation = routeStations.get(0);

					ArrayList<GeoPoint> routePoints = getRouteBtwTwoPois(
							lastPoi.getLat(), lastPoi.getLon(),
							firstStation.getLat(), firstStation.getLon(),"FOOT");

		
					
					walkPath = new PathOverlay(getResources().getColor(R.color.blue_walk_route),getApplicationContext());
					walkPath.getPaint().setStrokeWidth(ScreenTools.dpToPixels(getApplicationContext(), 3));
					walkPath.getPaint().setAntiAlias(true);

					for (GeoPoint geoPoint : routePoints) {
						// Points are copied through their E6 integer coordinates, which rounds
						// them to micro-degrees.
						walkPath.addPoint(new GeoPoint(geoPoint.getLatitudeE6(),
								geoPoint.getLongitudeE6()));
					}
				
					mapView.getOverlays().add(walkPath);

		
					walkPath = new PathOverlay(getResources().getColor(R.color.blue_metro_route),getApplicationContext());
					// Alpha 180 of 255 lets the walking lines underneath show through the transit
					// line.
					walkPath.setAlpha(180);
					walkPath.getPaint().setStrokeWidth(ScreenTools.dpToPixels(getApplicationContext(), 3));
					walkPath.getPaint().setAntiAlias(true);


					iterator = routeStations.iterator();
					while (iterator.hasNext()) {
						DBStation s = (DBStation) iterator.next();
						walkPath.addPoint(new GeoPoint(s.getLat(), s.getLon()));
					}
					
					if(walkPath!=null) mapView.getOverlays().add(walkPath);
					// Reset so that a following POI without a route starts a fresh walking overlay
					// instead of appending to this transit line.
					walkPath = null;
					DBStation lastStation = routeStations
							.get(routeStations.size() - 1);

					ArrayList<GeoPoint> routePoints1 = getRouteBtwTwoPois(
							lastStation.getLat(), lastStation.getLon(),
							poi.getLat(), poi.getLon(),"FOOT");

				
					walkPath = new PathOverlay(getResources().getColor(R.color.blue_walk_route),getApplicationContext());
					walkPath.getPaint().setStrokeWidth(ScreenTools.dpToPixels(getApplicationContext(), 3));
					walkPath.getPaint().setAntiAlias(true);
					iterator = routePoints1.iterator();
					while (iterator.hasNext()) {
						GeoPoint geoPoint = (GeoPoint) iterator.next();
						walkPath.addPoint(new GeoPoint(
								geoPoint.getLatitudeE6(), geoPoint
										.getLongitudeE6()));
					}
					mapView.getOverlays().add(walkPath);

					walkPath = null;
				} else {
					ArrayList<GeoPoint> routePoints = getRouteBtwTwoPois(
							lastPoi.getLat(), lastPoi.getLon(), currentPoi.getLat(),
							currentPoi.getLon(),"FOOT");

					// A new walking overlay is created and added to the map only when none is
					// being built. The points appended below still show, because the overlay
					// object already on the map is the one being extended.
					if (walkPath == null) {

						
						walkPath = new PathOverlay(getResources().getColor(R.color.blue_walk_route),getApplicationContext());
						walkPath.getPaint().setStrokeWidth(ScreenTools.dpToPixels(getApplicationContext(), 3));
						walkPath.getPaint().setAntiAlias(true);
						if(walkPath!=null) mapView.getOverlays().add(walkPath);
				
					}


					for (GeoPoint geoPoint : routePoints) {
						walkPath.addPoint(new GeoPoint(geoPoint
								.getLatitudeE6(), geoPoint.getLongitudeE6()));
					}

					// Ends the leg exactly on the POI. If routing returned no points, the line
					// jumps straight from its previous last point to the POI.
					walkPath.addPoint((currentPoi).getGeoPoint());
				}

			}

			// The next leg starts from this POI whether or not a route was drawn.
			lastPoi = currentPoi;
			if (currentPoi.getLevel() == 1) {
			}

			i++;
		}
	}

	
	/**
	 * The item title is the POI name, and its marker is a numbered icon whose background reflects
	 * the POI's state.
	 */
	private OverlayItem markerWithNumber(VisitablePOI poi, int i) {
		OverlayItem mapItem;
		mapItem = new OverlayItem(poi.getName(), "", poi.getGeoPoint());
		mapItem.setMarker(markerDrawable(poi, i));
		return mapItem;
	}

	/**
	 * The heading POI is matched by reference and takes priority over the played state.
	 * Already-played POIs get the visited background, and all others the to-visit background, all
	 * at 39 by 54 pixels.
	 */
	private Drawable markerDrawable(VisitablePOI poi, int i) {
		Drawable icon;
		Resources resources = getResources();
		if (poi == tour.getHeadingPoi()) {
			icon = createMarkerIcon(resources.getDrawable(R.drawable.poicurrent),
					Integer.toString(i), 39, 54);
		} else if (poi.getPlayed()) {
			icon = createMarkerIcon(resources.getDrawable(R.drawable.poivisited),
					Integer.toString(i), 39, 54);
		} else {
			icon = createMarkerIcon(resources.getDrawable(R.drawable.poitovisit),
					Integer.toString(i), 39, 54);
		}

		return icon;
	}

	/**
	 * Paints the background and then the bold black number, centred horizontally with its baseline
	 * at half height, onto a new ARGB bitmap. For a 39 by 54 icon the text sits at x = 19 (integer
	 * division) and y = 27. The LayerDrawable stacks the background under that bitmap.
	 */
	private Drawable createMarkerIcon(Drawable backgroundImage, String text,
			int width, int height) {
		Bitmap canvasBitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		Canvas imageCanvas = new Canvas(canvasBitmap);
		Paint imagePaint = new Paint();
		imagePaint.setTextAlign(Paint.Align.CENTER);
		imagePaint.setTextSize(12);
		imagePaint.setColor(Color.BLACK);

		imagePaint.setTypeface(Typeface.DEFAULT_BOLD);
		imagePaint.setAntiAlias(true);

		backgroundImage.draw(imageCanvas);
		// Draw the number in the centre of the marker
		imageCanvas.drawText(text, width / 2, height / 2, imagePaint);
		LayerDrawable layerDrawable = new LayerDrawable(new Drawable[] {
				backgroundImage, new BitmapDrawable(getResources(), canvasBitmap) });
		return layerDrawable;

	}

	/**
	 * The first time the window gains focus, the map is centred once (the map view has been laid
	 * out by then), and "milan" packages are forced to zoom 13. The first focus also takes the
	 * application's location manager and starts provider updates.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		if (hasFocus) {
			if (mapCreated == false) {

				mapCreated = true;
				centerMapOnUserAndPois(tour.getPois(), true);
				
				if(getPackageName().contains("milan")) mapView.getController().setZoom(13);

			}
			if (jlm == null) {
				MyLog.i(TAG,"ENABLING location updates");
				final JittApplication jittApplication = (JittApplication) getApplication();
				jlm = jittApplication.getJlm();
				if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) == false) {
				}
				enableLocationUpdates();
			}
		}
	}

	

	/**
	 * Center the map on our stations, with a zoom level that allows the user to
	 * see the whole route.
	 */
	private void centerMapOnPois(ArrayList<Visitable> pois, Boolean animated) {
		// Fixes zoom 14 first, then fits the box around every POI. The animated argument is not
		// read.
		mapView.getController().setZoom(14);
		pointsOnMap.clear();
		for (Visitable poi : pois) {
			pointsOnMap.add(((VisitablePOI) poi).getGeoPoint());
		}
		mapView.zoomToBoundingBox(BoundingBoxE6.fromGeoPoints(pointsOnMap));
		centeredOnUser = false;
	}

	/**
	 * Frames all POIs plus the user's last location when the overlay has one. Without a location
	 * it delegates to centerMapOnPois, which refills pointsOnMap with POIs only.
	 */
	private void centerMapOnUserAndPois(ArrayList<Visitable> pois, Boolean animated) {
		pointsOnMap.clear();
		for (Visitable poi : pois) {
			pointsOnMap.add(((VisitablePOI) poi).getGeoPoint());
		}
		if (locationOverlay==null || locationOverlay.getLastFix() == null) {
			centerMapOnPois(pois, animated);
			centeredOnUser = false;
		} else {
			
			pointsOnMap.add(locationOverlay.getMyLocation());
			Log.i (TAG, "USER: " + locationOverlay.getMyLocation().getLatitude());
			centeredOnUser = true;
		}
		mapView.zoomToBoundingBox(BoundingBoxE6.fromGeoPoints(pointsOnMap));
		// A fitted zoom of 13 or lower means the box is too wide, for example when the user is far
		// from the POIs. In that case the view falls back to the city centre at zoom 13.
		if(mapView.getZoomLevel()<= 13){
			centerMapOnCity();
		}

	}

	/**
	 * With no known location the list stays empty before zoomToBoundingBox is called.
	 */
	private void centerMapOnUser() {
		pointsOnMap.clear();

		if (locationOverlay!=null && locationOverlay.getLastFix() != null) {
			pointsOnMap.add(locationOverlay.getMyLocation());
		}

		mapView.zoomToBoundingBox(BoundingBoxE6.fromGeoPoints(pointsOnMap));

	}

	private void centerMapOnCity() {

		// Zoom is set before centring, so the centre is applied at the city zoom level.
		mapView.getController().setZoom(13);

		mapView.getController().setCenter(
				((CityObject) tour.getCity()).getGeoPoint());

	}

	@Override
	public final void onAccuracyChanged(Sensor sensor, int accuracy) {
		MyLog.i(TAG, "onAccuracyChanged: " + sensor);
	}

	// Rotates the map to the orientation sensor's azimuth.
	@Override
	public final void onSensorChanged(SensorEvent event) {

		// Called for every sensor event while compass mode is on. values[0] is the azimuth in
		// degrees.
		MyLog.i(TAG, "ONSENSORCHANGED: " + event);

		float ang = event.values[0]; 
		mapView.setMapOrientation(ang); 
		
} 
	/**
	 * Each provider is checked on its own, and an exception counts as disabled. Every enabled
	 * provider is registered with this listener at a minimum interval of 1000 ms and a minimum
	 * distance of 10 m, so both GPS and network updates can arrive.
	 */
	private void enableLocationUpdates() {
		boolean gps_enabled = false;
		boolean network_enabled = false;

		try {
			gps_enabled = locationManager
					.isProviderEnabled(LocationManager.GPS_PROVIDER);
		} catch (Exception ex) {
		}
		try {
			network_enabled = locationManager
					.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		} catch (Exception ex) {
		}

		if (gps_enabled)
			locationManager.requestLocationUpdates(
					LocationManager.GPS_PROVIDER, 1000, 10, this);
		if (network_enabled)
			locationManager.requestLocationUpdates(
					LocationManager.NETWORK_PROVIDER, 1000, 10, this);
	}
	
	/**
	 * The new location is stored in the application's location manager, which loadPaths and
	 * onCreate read as the user position.
	 */
	@Override
	public void onLocationChanged(Location location) {
		MyLog.i(TAG, "Jitt Map Location changed " + location);
		
		(((JittApplication) getApplication()).getJlm())
				.setUserLocation(location);
		updateHeadingPath();
	}

	/**
	 * Does nothing until headingPath exists. The line uses the location overlay's last known
	 * location rather than the update just received, and is redrawn as exactly two points.
	 */
	private void updateHeadingPath() {
		if (headingPath != null && locationManager != null && locationOverlay!=null) {
			Location location = locationOverlay.getLastFix();
			if(location != null){
				if (tour.getHeadingPoi() != null) {
					headingPath.clearPath();

					headingPath.addPoint(new GeoPoint(location.getLatitude(),
							location.getLongitude()));
					headingPath
							.addPoint(((VisitablePOI) tour.getHeadingPoi())
									.getGeoPoint());
				}
			}
		}
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}



	
	/**
	 * Recycles the tiles if the tile source supports it, otherwise clears the
	 * tile cache.
	 */
	private void destroyAllTiles() {

		// Recycles tiles when the source supports it, otherwise clears its cache. Both are applied
		// to this map view.
		JiTTTileSource ts = (JiTTTileSource) mapView.getTileProvider()
				.getTileSource();

		if (ts.isRecyclingTiles()) {
			((JiTTTileSource) mapView.getTileProvider().getTileSource())
					.recycleTiles(mapView);
		} else {
			((JiTTTileSource) mapView.getTileProvider().getTileSource())
					.clearTileCache(mapView);
		}


	}

	@Override
	public void onResume() {
		// Location updates removed in onPause are registered again here.
		super.onResume();
		enableLocationUpdates();

	}

	@Override
	public void onDestroy() {
		// Stops playback and then the tour. The generic catches also cover tourService still being
		// null. Afterwards the tiles, tile provider, overlays and location overlay are released
		// and the map view is removed before the service is unbound.
		super.onDestroy();
		MyLog.i("MapActivity", "onDestroy");

		locationManager.removeUpdates(this);
		locationManager = null;
		
		try {
			tourService.stop();
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (Exception e) {
		}
		
		try {
			tourService.stopTour();
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (Exception e) {
		}

		destroyAllTiles();
		mapView.getTileProvider().detach();
		mapView.getOverlays().clear();
		
		if(locationOverlay!=null){
			
			locationOverlay.disableMyLocation();
			locationOverlay.disableFollowLocation();
			locationOverlay.setDrawAccuracyEnabled(false);
			locationOverlay = null;
		}
		
		RelativeLayout ll = (RelativeLayout) findViewById(R.id.map_layout);
		ll.removeView(mapView);

		mapView = null;
		unbindService(svcConn);
		
		
	}

	

	@Override
	public void onPause() {
		// Rotation mode is turned off and centeredOnUser reset, so the next compass tap starts
		// again from centring.
		super.onPause();
		MyLog.i(TAG, "onPause");
		locationManager.removeUpdates(this);
		destroyAllTiles();
		mSensorManager.unregisterListener(this);
		mSensorEnabled = false;
		centeredOnUser = false;
	}
	
	/**
	 * On connect, the binder is wrapped as the playback interface, shared with the application,
	 * and given mCallback so tour events reach this activity.
	 */
	private ServiceConnection svcConn = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder binder) {
			MyLog.i(TAG, "Service Connected.");
			
			tourService = IJittPlaybackService.Stub.asInterface(binder);
			jittApplication.setTourService(tourService);
			
			try {
				tourService.registerCallback(mCallback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			
			
		}
		
		// The application loses its service reference. The callback is still unregistered through
		// the last held interface.
		public void onServiceDisconnected(ComponentName c) {
			MyLog.i(TAG, "Service Disconnected.");
			jittApplication.setTourService(null);
			try {
				tourService.unregisterCallback(mCallback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		
		}
	};
	
	
	/**
	 * Events from the playback service: POI arrival, audio state, snippet prompts and tour end.
	 */
	private IJittPlaybackServiceCallback mCallback = new IJittPlaybackServiceCallback.Stub() {

		@Override
		public void arrivedAtPoi (long id) throws RemoteException {
			MyLog.i(TAG, "Map Arrived at POI: " + id);
			// The analytics event uses the tour's heading POI name, not the id received. playPoi
			// then shows the listen prompt for the POI with that id.
			JiTTAnalytics.arrivedPoi(getApplicationContext(), tour.getHeadingPoi().getName(), getString(R.string.obb_name));
			playPoi(id);
		}

		@Override
		public void updateHeadingPoi( long id) throws RemoteException{
			MyLog.i(TAG, "Map Arrived at POI.");
			
		}

		@Override
		public void finishedTour () {
			// Asks the POI view fragment to prepare audio for the current POI.
			poiViewFragment.prepareAudioForActualPoi();

		}

		

		@Override
		public void audioStarted() throws RemoteException{
			Log.i(TAG, "Map audio started.");

			// Only free tours switch the panel's audio state. Planned tours keep theirs.
			if (tour.isPlannedTour() != true) {
		
				panelLayout.setChangeState("audio",true);

			}
		
		}

		@Override
		public void audioPause() throws RemoteException{
			MyLog.i(TAG, "Map audio Pause");
			
				if (tour.isPlannedTour() != true) {
					
					panelLayout.setChangeState("audio",false);
				}

		}

		@Override
		public void audioStop() throws RemoteException{
			
		}

		@Override
		public void audioFinished(long id) throws RemoteException {
			MyLog.i(TAG, "Map audioFinished" + id);
			
			// Redraws every overlay so marker icons reflect the current played state. When nothing
			// is playing, the sound bar is expanded. In a free tour the panel also hides if
			// collapsed, or leaves tour state if not.
			resetMap();
			if(tourService != null && tourService.isPlaying() !=true){
			
				if (tour.isPlannedTour()){
					
					poiViewFragment.customizeSoundBarExpanded();
				
				}
				else{
				
			
					if(panelLayout.isPanelCollapsed()){
						panelLayout.hidePanel();
			
					}
					else{
						panelLayout.setChangeState("tour", false);
					}

					poiViewFragment.customizeSoundBarExpanded();
					poiViewFragment.prepareAudioForActualPoi();
				}
			
			}
			
			// Planned tours then move the panel to the POI after the finished one.
			if (tour.isPlannedTour()){
				nextPoi(id);
			}
		}
		
		@Override
		public void promptGeoSnippet(long id) throws RemoteException{
			MyLog.i(TAG, "Map promptGeoSnippet.");
			// A geo snippet prompt is only recorded in analytics.
			JiTTAnalytics.promptedSnippet(getApplicationContext(), tour.getPromptAsset().getName(), getString(R.string.obb_name));

		}

		@Override
		public void promptSnippet(long id) throws RemoteException{
			MyLog.i(TAG, "Map promptSnippet: " + id);
		 // Other snippet prompts show the "learn more" bar through playSnippet.
		 playSnippet(id);
		}

				
	};

	
	
	
	// TourListener interface.

	public void nextPoi(long id){
		
		// Converts the finished POI's id into its position and stores the following position in
		// lastPoiId. For example, with ids 10, 20, 30, id 20 is at position 1 and position 2 is
		// shown next. Id 30 is the last one, so the map is reset and nothing else opens.
		for (int i = 0; i <  tour.getPoiCount(); i++){
			VisitablePOI p = (VisitablePOI) tour.getPois()
					.get(i);
			
			if (id == p.getId()){
				id = i;
				if ( id >= (tour.getPois().size()-1) ) {
					resetMap();
					
					return;
				}
				else {
					id++;
					lastPoiId = id;
				}
				break;
			
				}
			
			
			}


		// When no POI matched, id still holds the raw id. The previously stored lastPoiId is then
		// used, which is 0 (the first POI) if none was ever stored.
		if (id!=lastPoiId){
			id = lastPoiId;
		}
		
		poiViewFragment = new PoiViewFragment();
		if(tourOverViewFragment != null){
			tourOverViewFragment = null;
		}
		Bundle args = new Bundle();
		args.putSerializable("poiToViewIdx", (VisitablePOI) tour.getPois().get((int)id));
		poiViewFragment.setArguments(args);

		// Replaces the panel content with the next POI without changing currentFragment.
		mft.replace(R.id.slidingupfragment,poiViewFragment,"replacepoiViewFragment","poiViewFragment");
		

	}
	
		public void playPoi(long id) {
			
		// Turns the POI id into its position in the tour. If no POI matches, the raw id itself is
		// used as the index.
		for (int i = 0; i < tour.getPoiCount(); i++) {
			VisitablePOI p = (VisitablePOI) tour.getPois().get(i);

			if (id == p.getId()) {
				id = i;
				break;
			}
			
		}

		int index = (int) id;

		final RelativeLayout lnBarIndications = (RelativeLayout) findViewById(R.id.bar_sound);
		final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) lnBarIndications.getLayoutParams();
		// WRAP_CONTENT makes the prompt bar visible again; a height of 0 hides it.
		params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
		lnBarIndications.setLayoutParams(params);
		
		TextView ctvIndication = (TextView) findViewById(R.id.text_view_indication);
		// The listen_to resource is filled with the POI name followed by a closing bold tag, then
		// rendered with Html.fromHtml.
		ctvIndication.setText(Html.fromHtml(String.format(getResources().getString(R.string.listen_to),tour.getPois().get((int)id).getName() + "</b>")));
		
		ImageView ivButtonPlay = (ImageView) findViewById(R.id.image_view_play);
		ivButtonPlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Plays the POI in the panel only when the to-purchase list lacks "<package>.all".
				// Otherwise the purchases fragment opens in the main container. In both branches
				// the prompt bar collapses to height 0.
				if(!jittApplication.getSkuToPurchaseList().contains(getPackageName()+".all")){
				
				params.height = 0;
				lnBarIndications.setLayoutParams(params);
				
				poiViewFragment = new PoiViewFragment();
				if(tourOverViewFragment != null){
					tourOverViewFragment = null;
				}
				Bundle args = new Bundle();
				// The "play" key, unlike "poiToViewIdx", passes the POI for playback rather than
				// plain viewing.
				args.putSerializable("play", (VisitablePOI) tour.getPois().get(index));
				poiViewFragment.setArguments(args);
		
				mft.replace(R.id.slidingupfragment,poiViewFragment,"replacepoiViewFragment","poiViewFragment");
				
				currentFragment = AppConstants.POI_VIEW_FRAGMENT;
				panelLayout.showPanel();
				if (panelLayout.isPanelExpanded() == false) {
					panelLayout.showPanel();
				}
				}
				else {
					params.height = 0;
					lnBarIndications.setLayoutParams(params);
					appPurchasesFragment = new AppPurchasesFragment();
					currentFragment = AppConstants.APP_PURCHASES_FRAGMENT;
					mft.replace(R.id.main_container,appPurchasesFragment,"replaceappPurchasesFragment","appPurchasesFragment");
					panelLayout.showPanel();
					
				}
			}
		});
	}
		

	/**
	 * Clearing the overlay list drops everything, including the location overlay and the wifi and
	 * utility layers, so the following removes find nothing. drawMap rebuilds the tour overlays
	 * and getMapUtilities adds back the layers whose preferences are on.
	 */
	public void resetMap() {
		shouldCenterMap = true;

		mapView.getOverlays().clear();
		//Remove markers, transport markers and walk path
		mapView.getOverlays().remove(markersOverlay);
		if(tour.isPlannedTour()){
			mapView.getOverlays().remove(transportMarkersOverlay);
		}
		mapView.getOverlays().remove(walkPath);
		walkPath = null;
		
		drawMap();
		// The layers left on are cleared with the rest: draw them again
		getMapUtilities();
	}

	


	
	/*
	 * This override the behavior when we are at the level zero of the app 
	 * (I.e you could either exit or do something else)
	 */
	@Override
	public void onBackPressed() { 
		// The back button goes through the same state machine as a panel collapse, with
		// BACK_BUTTON as the source.
		try {
			fragmentManagement(BACK_BUTTON);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}


		/**
		 * The event source codes passed to fragmentManagement: 0 for back, 1 for panel collapsed
		 * or hidden.
		 */
		private int BACK_BUTTON =0;
		private int PANNEL_DOWN =1;

	// PanelSlideListener interface: a panel dragged down closes what it shows.
	@Override
	public void onPanelSlide(View panel, float slideOffset) {
	}

	/**
	 * Collapsing the panel lets fragmentManagement close whatever the panel was showing.
	 */
	@Override
	public void onPanelCollapsed(View panel) {
		try {
			fragmentManagement(PANNEL_DOWN);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPanelHidden(View panel) {
		// A hidden panel is handled exactly like a collapsed one.
		onPanelCollapsed(panel);
	}

	@Override
	public void onPanelExpanded(View panel) {
	}

	@Override
	public void onPanelAnchored(View panel) {
	}

	/*
	 * Management method for all Fragments 
	 * oManager is the object's calling kind.
	 * Depending on the action caller
	 * 0 = Button Back
	 * 1 = Pannel Down
	 */
	
	public void fragmentManagement(int oManager) throws RemoteException {

		// Dispatches on the fragment currently on top and moves currentFragment to the state that
		// follows.
		switch (currentFragment) {
	
		//Close application
		case 0:
			// At top level, back finishes the activity, while a panel collapse does nothing.
			if(oManager != PANNEL_DOWN ){
				finish();
			
			}
			break;
			
		//tourOverViewFragment	
		case AppConstants.TOUR_OVERVIEW_FRAGMENT:
			if (tour.isPlannedTour()){
				OnTourOverviewFragment(oManager);
			}
			else{
				OffTourOverviewFragment(oManager);
				
			}
			break;

		//timeSelection
		case AppConstants.TIME_SELECTION_FRAGMENT:
			// Releases and removes the time selection fragment. The next state is the POI view
			// when a planned tour or playback is active, and top level otherwise. The collapsed
			// sound bar is restored if audio is playing.
			if(timeSelectionFragment != null){
				timeSelectionFragment.clearResources();
			}
			timeSelectionFragment=null;
			if(tourOverViewFragment != null){
				tourOverViewFragment = null;
			}
			
			if(justGoFiltersFragment != null){
				justGoFiltersFragment = null;
			}
			if(poiViewFragment != null && tourService.isPlaying()){
				poiViewFragment.customizeSoundBarCollapsed();
			}
			
			mft.remove(R.id.main_container,timeSelectionFragment,"removeTimeSelectionFragment","timeSelectionFragment"); 
			
			if (tour.isPlannedTour()==true || tourService.isPlaying() == true) {
				currentFragment = AppConstants.POI_VIEW_FRAGMENT;
			}
			else{
				currentFragment = 0;
			}

			break;
		//appPurchaseFragment
		case AppConstants.APP_PURCHASES_FRAGMENT:
			if (tour.isPlannedTour()==true) {
				currentFragment = AppConstants.POI_VIEW_FRAGMENT;
			}
			else{
				currentFragment = 0;
			}
			// The fragment is removed only while visible, and the references are cleared in either
			// case. The next state depends only on whether the tour is planned.
			if(appPurchasesFragment.isVisible()){
				appPurchasesFragment = null;
				mft.remove(R.id.main_container,appPurchasesFragment,"removeAppPurchasesFragment","appPurchasesFragment");
			}
			
			tourOverViewFragment=null;
			appPurchasesFragment = null;

			break;
			
		//Just Go Filters	
		case AppConstants.JUST_GO_FILTERS_FRAGMENT: 
			
			// Returns to the POI view if one exists; otherwise removes the filters and goes to top
			// level. The panel hides when no planned tour or playback is active, and collapses
			// otherwise.
			justGoFiltersFragment = null;
			if (tour.isPlannedTour() != true && tourService.isPlaying() != true) {
				panelLayout.hidePanel();
			} else {
				panelLayout.collapsePanel();
			}
			if(poiViewFragment != null){
				currentFragment = AppConstants.POI_VIEW_FRAGMENT;
				mft.popAddFragment("replacePoiViewFragment");
			}
			else{
				mft.remove(R.id.slidingupfragment, justGoFiltersFragment,
						"removeJustGoFiltersFragment",
						"justGoFiltersFragment");
				currentFragment = 0;

			}
			break;
			
		//Full screen image
		case AppConstants.FULL_SCR_IMG_FRAGMENT:
			// The full-screen image was opened over a POI view, so a back-step returns to that
			// state.
			mft.back();
			currentFragment = AppConstants.POI_VIEW_FRAGMENT;
			break;
		//Credits Text Fragment
		case AppConstants.CREDITS_TEXT_FRAGMENT:
			creditsTextFragment = null;
			// Credits are opened from the filters screen, so closing them returns to the filters
			// state.
			currentFragment = AppConstants.JUST_GO_FILTERS_FRAGMENT;
			mft.remove(R.id.main_container,creditsTextFragment,"removeCreditsTextFragment","creditsTextFragment");
			break;
		//Privacy Text Fragment
		case AppConstants.PRIVACY_TEXT_FRAGMENT:
			privacyTextFragment = null;
			currentFragment = 0;
			mft.remove(R.id.main_container,privacyTextFragment,"removePrivacyTextFragment","privacyTextFragment");
			break;
		//Terms Text Fragment
		case AppConstants.TERMS_TEXT_FRAGMENT:
			termsTextFragment = null;
			currentFragment = 0;
			mft.remove(R.id.main_container,termsTextFragment,"removeTermsTextFragment","termsTextFragment");
			break;
		//PoiViewFragment 
		case AppConstants.POI_VIEW_FRAGMENT:
			// After the POI view handlers the case falls through into default, which only breaks.
			if (tour.isPlannedTour()){
				OnTourPoiViewFragment(oManager);
			}
			else{
				OffTourPoiViewFragment(oManager);
			}
		default:
			break;

		}
	}



	/**
	 * Back from a planned-tour POI view: return to the overview if one is held. Otherwise, with
	 * the panel collapsed, back stops audio that is playing or finishes the activity when nothing
	 * plays. With the panel open, back stops any audio and collapses the panel. A panel collapse
	 * only returns from an overview to the POI view.
	 */
	private void OnTourPoiViewFragment(int oManager) throws RemoteException {
		
		if(oManager == BACK_BUTTON){
			if (tourOverViewFragment != null) {
				mft.back();
				currentFragment = AppConstants.TOUR_OVERVIEW_FRAGMENT;
			} else if(tourOverViewFragment == null) {
					if (panelLayout.isPanelCollapsed()) {
						if (tourService != null && tourService.isPlaying()) {
							tourService.stop();
							
							poiViewFragment.customizeSoundBarControllers(PoiViewFragment.STOPPED);
							poiViewFragment.prepareAudioForActualPoi();
						} else {
							finish();

						}
					} else if (panelLayout.isPanelCollapsed() == false) {
						if (tourService != null && tourService.isPlaying()) {
							tourService.stop();
							
							panelLayout.collapsePanel();
							poiViewFragment.prepareAudioForActualPoi();

						} else {
							panelLayout.collapsePanel();

						}

					}
					
			}
		}
		
		else if (oManager == PANNEL_DOWN){
			
			if (tourOverViewFragment != null) {
				mft.popAddFragment("replacePoiViewFragment");
				tourOverViewFragment = null;
				currentFragment= AppConstants.POI_VIEW_FRAGMENT;
			}
		}
		
	}

	

	/**
	 * The free-tour POI view is always forgotten and the state reset to top level first. A panel
	 * collapse clears the panel only when nothing plays. Back always stops playback, clears all
	 * fragments and hides the panel. The last branch runs only for other source codes.
	 */
	private void OffTourPoiViewFragment(int oManager) throws RemoteException {
		poiViewFragment = null;
		currentFragment = 0;

		if(oManager == PANNEL_DOWN ){
			if (tourService==null || !tourService.isPlaying()){
				tourOverViewFragment=null;
				mft.removeAll();
				panelLayout.hidePanel();
			}
		}
		else if (oManager==BACK_BUTTON){
			if (tourService!=null&& tourService.isPlaying()){
			
				tourService.stop();
			}
			tourOverViewFragment=null;
			mft.removeAll();
			panelLayout.hidePanel();

			
		}
		else{
		if(tourOverViewFragment != null){
			
			mft.popAddFragment("replaceTourOverViewFragment");
			currentFragment= AppConstants.TOUR_OVERVIEW_FRAGMENT;
		}
		else{
			panelLayout.hidePanel();
			mft.remove(R.id.slidingupfragment,poiViewFragment,"removePoiViewFragment","poiViewFragment");
		}
		}
	}

	

	/**
	 * In a planned tour, leaving the overview always returns to the POI view and collapses the
	 * panel, whatever the source.
	 */
	private void OnTourOverviewFragment(int oManager) {
		tourOverViewFragment = null;
		if(justGoFiltersFragment != null){
			justGoFiltersFragment=null;
		}
		currentFragment = AppConstants.POI_VIEW_FRAGMENT;

		panelLayout.collapsePanel();
		mft.popAddFragment("replacePoiViewFragment");

	}

	/**
	 * In a free tour, the overview returns to the POI view while audio plays. Otherwise a panel
	 * collapse clears everything to top level. Back steps back to a paused POI view, or clears
	 * everything when no POI view exists.
	 */
	private void OffTourOverviewFragment(int oManager) throws RemoteException {
		tourOverViewFragment = null;
		if(justGoFiltersFragment != null){
			justGoFiltersFragment=null;
		}
		if(oManager == PANNEL_DOWN ){
			if (poiViewFragment!=null && tourService!=null && tourService.isPlaying()){
				mft.popAddFragment("replacePoiViewFragment");
				currentFragment = AppConstants.POI_VIEW_FRAGMENT;
			}
			else{
				mft.removeAll();
				currentFragment = 0;
				panelLayout.hidePanel();
			}
		}
		else if (oManager==BACK_BUTTON){
			
			if(poiViewFragment != null && tourService != null && tourService.isPlaying()){
				mft.popAddFragment("replacePoiViewFragment");
				currentFragment= AppConstants.POI_VIEW_FRAGMENT;
			}
			else if (poiViewFragment!=null && tourService != null && !tourService.isPlaying()){
				mft.back();
				currentFragment = AppConstants.POI_VIEW_FRAGMENT;
			}
			else if(poiViewFragment==null){
				mft.removeAll();
				currentFragment = 0;
				panelLayout.hidePanel();
			}
			
		}
	}


	/**
	 * A timeSelected of -1 switches back to a free tour. Any other value starts a planned tour at
	 * its first POI. In both cases the time selection fragment is removed and the map redrawn.
	 */
	@Override
	public void newTour(int timeSelected) {
		
		if(timeSelectionFragment != null){
			timeSelectionFragment.clearResources();
			timeSelectionFragment=null;
		}
		if(poiViewFragment != null){
			poiViewFragment=null;
		}
		
		
		// Playback and the previous tour are stopped first, and the tour is re-read from the
		// application only when the service is bound.
		if(tourService != null){
			try {
				if(tourService.isPlaying()){
					tourService.stop();
				}
				tourService.stopTour();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			
			tour=jittApplication.getTour();
			
		}
		if (timeSelected!=-1){
			
			panelLayout.setChangeState("tour", true);
			panelLayout.collapsePanel();
			poiViewFragment = new PoiViewFragment();
			Bundle args = new Bundle();
			args.putSerializable("poiToViewIdx", (VisitablePOI) tour.getPois().get(0));
			poiViewFragment.setArguments(args);
			// The panel is cleared before the first POI view is placed, so no earlier fragment
			// remains to step back to.
			mft.removeAll();
			mft.replace(R.id.slidingupfragment,poiViewFragment,"replacePoiViewFragment","poiViewFragment");
			currentFragment = AppConstants.POI_VIEW_FRAGMENT;
			if(tourOverViewFragment != null){
				tourOverViewFragment = null;
			}
			try {
				if(tour != null){
		            	tourService.startTour();
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			
		} else {
			
			panelLayout.setChangeState("tour", false);
			
			freeTour();
			panelLayout.hidePanel();
		}
		
		mft.remove(R.id.main_container, timeSelectionFragment,"removeTimeSelectionFragment","timeSelectionFragment");
		resetMap();
}



	
	
	
	/**
	 * Builds finalTour with 1-based positions. For example, POIs A (with a route) and B, plus one
	 * snippet to hear at A, give: city, A's route, the snippet, A, B, with A at position 1 and B
	 * at 2. The city's name is overwritten with the initial instructions text.
	 */
	private void prepareData() {
			
		finalTour.clear();
		
		City c = tour.getCity();
		c.setName(getString(R.string.initial_instructions));
		finalTour.add(c);
		
		int i = 1;
		
		for (Visitable p : tour.getPois()) {
			
			
			if(p.getRoute() != null){
				finalTour.add(p.getRoute());
			}
			for (Snippet s : tour.getSnippets()){
				
				if(s.getListenAtPoi()==p.getId()){
					finalTour.add(s);
				}
				
			}
			p.setPositionOnTour(i);
			finalTour.add(p);
			i++;
		}

	}

	
	public void playSnippet(long id) {
		SnippetObject snippet = null;
		
		// Finds the snippet whose id matches. There is no break, so the last match wins. The id
		// must match some snippet, because snippet.getName() is read below.
		for (int i = 0; i < tour.getSnippetCount(); i++) {
			SnippetObject s = (SnippetObject) tour.getSnippets().get(i);

			if (id == s.getId()) {
				id = i;
				snippet=s;
			}
			
		}
	
		// The listener needs a final reference to the snippet.
		final Serializable sp= snippet;
		setLayerIndications(true);
		CustomTextView ctvIndication = (CustomTextView) findViewById(R.id.text_view_indication);
		ctvIndication.setText(Html.fromHtml(String.format(getResources().getString(R.string.learn_more_about),snippet.getName() + "</b>")));
		
		
		ImageView ivButtonPlay = (ImageView) findViewById(R.id.image_view_play);
		ivButtonPlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!jittApplication.getSkuToPurchaseList().contains(getPackageName()+".all")){
				poiViewFragment = new PoiViewFragment();
			
				Bundle args = new Bundle();
				args.putSerializable("play", sp);
				poiViewFragment.setArguments(args);
		
				mft.replace(R.id.slidingupfragment,poiViewFragment,"replacepoiViewFragment","poiViewFragment");
				
				if(tourOverViewFragment != null){
					tourOverViewFragment = null;
				}
				panelLayout.showPanel();
				panelLayout.showPanel();
				setLayerIndications(false);

				if (panelLayout.isPanelExpanded() == false) {
					panelLayout.showPanel();
				}
				}
				else {
					appPurchasesFragment = new AppPurchasesFragment();
					currentFragment = AppConstants.APP_PURCHASES_FRAGMENT;
					mft.replace(R.id.main_container,appPurchasesFragment,"replaceappPurchasesFragment","appPurchasesFragment");
					panelLayout.showPanel();
					
				}
			}
		});
		
	}
	
	//This method change the layer indications appearence
	public void setLayerIndications(boolean visivel){
		
		RelativeLayout lnBarIndications = (RelativeLayout) findViewById(R.id.bar_sound);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) lnBarIndications.getLayoutParams();
		if(visivel){
			params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
		}
		else{
			params.height = 0;
		}
		lnBarIndications.setLayoutParams(params);
	}
	

	/**
	 * Builds a new free tour from the data manager's POIs and city and stores it in the
	 * application. reorganizePois then reads it back from there, sorts it and redraws the map.
	 */
	private void freeTour() {
		jittApplication = (JittApplication) getApplication();
		ArrayList<Visitable> pois = jittApplication.getDataManager().getPois();
		City city = jittApplication.getDataManager().getCity();
		tour = new SimpleTour();
		tour.setApplicationContext(getApplicationContext());
		tour.setPois(pois);
		tour.setCity(city);
		jittApplication.setTour(tour);
		
		reorganizePois();
	}


	// Tour Address interface.
	@Override
	public void goToPOI(Serializable serializable) {
		
		// Uses the position of the last POI with a matching id, or 0 when none matches. The index
		// is shared by items and tour.getPois().
		int position = 0;
		VisitablePOI poi = (VisitablePOI) serializable;
		for (int i =0; i < tour.getPoiCount();i++) {
			if (poi.getId() == tour.getPois().get(i).getId()){
				position = i;
			}
			
		}
		markersOverlay.setFocusedItem(items.get(position)); 
		try {
			if (tourService.isPlaying()==false && tour.isPlannedTour() != true) {
				panelLayout.hidePanel();

			} else {
				panelLayout.collapsePanel();

			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		centerMapOnPOI(position);
	}
		
		
		
	@Override
	public void setAppPurchaseFragment(Bundle args) {
		// Any previous purchases fragment releases its resources before being replaced.
		if(appPurchasesFragment!=null){
			appPurchasesFragment.clearResources();
		}
		
		appPurchasesFragment = new AppPurchasesFragment();
		currentFragment = AppConstants.APP_PURCHASES_FRAGMENT;
		appPurchasesFragment.setArguments(args);
		mft.replace(R.id.main_container, appPurchasesFragment,"replaceAppPurchasesFragment","appPurchasesFragment");
		
	}
		

	/**
	 * Shows the heading POI in the panel without changing currentFragment.
	 */
	@Override
	public void setPoiVIewTourFragment(Visitable headingPoi) {
		Bundle args = new Bundle();
		poiViewFragment = new PoiViewFragment();

		args.putSerializable("poiToViewIdx", (VisitablePOI) headingPoi);
		poiViewFragment.setArguments(args);
		mft.replace(R.id.slidingupfragment, poiViewFragment,"replacepoiViewFragment","poiViewFragment");
		if (tourOverViewFragment != null) {
			tourOverViewFragment = null;
		}
		panelLayout.showPanel();
		
		
	}
	
	/**
	 * Centres without changing the zoom.
	 */
	public void centerMapOnPOI(int index){
		mapView.getController().setCenter(((VisitablePOI) tour.getPois().get(index)).getGeoPoint());
		
	}

	/**
	 * Opens the POI view in the panel and marks the panel selected instead of showing it.
	 */
	@Override
	public void goToDetailPOI(Serializable poi) {
		poiViewFragment = new PoiViewFragment();
		Bundle args = new Bundle();
		args.putSerializable("poiToViewIdx", poi);
		poiViewFragment.setArguments(args);
		mft.replace(R.id.slidingupfragment, poiViewFragment,"replacePoiViewFragment","poiViewFragment");
		currentFragment = AppConstants.POI_VIEW_FRAGMENT;
		if(tourOverViewFragment != null){
		}
		panelLayout.setSelected(true);
		
	}


	/**
	 * resetMap rebuilds every overlay from the current tour state.
	 */
	@Override
	public void refreshTour() {
		resetMap();
		
	}

	/**
	 * Opened in the main container. fragmentManagement's full-screen case leaves it with a single
	 * back-step.
	 */
	@Override
	public void goToFullScreenImage(Bundle args) {
		fullScrImgFragment= new FullScrImgFragment();
		fullScrImgFragment.setArguments(args);
		mft.replace(R.id.main_container,fullScrImgFragment,"replaceChildFrag","childFrag");
		
		currentFragment = AppConstants.FULL_SCR_IMG_FRAGMENT;
	}

	@Override
	public void reorganizePois() {
		// Reads the tour from the application and sorts its POI list in place by
		// getFreeTourOrderBy. Mode 0 sorts by name ignoring case, 1 by priority descending, and 2
		// by distance from the user or the tour centre. Other values leave the order unchanged.
		// Markers are then renumbered by the new order.
		tour=jittApplication.getTour();
		
		if (tour.getFreeTourOrderBy()==0){
			Collections.sort(tour.getPois(),new Comparator<Visitable>() {
				@Override
				public int compare(Visitable s1, Visitable s2) {
					return s1.getName().compareToIgnoreCase(s2.getName());
				}
				});
		}
		
		else if (tour.getFreeTourOrderBy()==1){
			Collections.sort(tour.getPois(), new Comparator<Visitable>() {
			
				@Override
				public int compare(Visitable s1, Visitable s2) {
					int p1 = 0;
					int p2 = 0;
					try{
						p1 = s1.getPriority();
						p2 = s2.getPriority();
					}
					catch (Exception e){
						
					}
					// Subtracting p1 from p2 sorts higher priorities first. For example,
					// priorities 3 and 5 return 2, placing the 5 first. When either priority
					// throws, both count as 0 and the pair compares equal.
					return p2- p1;
				}
			});
			
		}
		
		else if (tour.getFreeTourOrderBy()==2){
			
			Visitable origin;
			if (jittApplication.getJlm().getUserLocationVisitable()!=null){
				origin = jittApplication.getJlm().getUserLocationVisitable();
				
			}
			else {
				origin = tour.getCenterLocationVisitable();
				
			}
			// Order by nearest neighbour, starting from the origin
			SimpleTour.sortByDistance(tour.getPois(), origin);
		
		}

		resetMap();
		centerMapOnUserAndPois(tour.getPois(), true);
		
	}


	/**
	 * Each enabled layer is imported again on every call and added beneath the other overlays.
	 */
	public void getMapUtilities() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		if (prefs.getBoolean(LOAD_WIFI, false)) {
		WifiHotspotsImport wf = new WifiHotspotsImport(getApplicationContext());
		wf.Import();
		wifiLayer(wf.getWifiArray());
		}	
		if (prefs.getBoolean(LOAD_UTILITIES, false)) {
		UtilitiesImport ui = new UtilitiesImport(getApplicationContext());
		ui.Import();
		utilitiesLayer(ui.getUtilitiesArray());
		}
	}

	
	


	/**
	 * True only when the point lies inside the tile archive bounds.
	 */
	@Override
	public boolean canGoToMap(double lat, double lon){
		return tilesBdsE6.contains(new GeoPoint(lat,lon));
		
	}


	private void loadMyLocationOverlay() {
		// The previous overlay stops its location updates before being replaced.
		if (locationOverlay != null) locationOverlay.disableMyLocation();
		locationOverlay = new JittMyLocationNewOverlay(getApplicationContext(),
				mapView);
		locationOverlay.enableMyLocation();
		locationOverlay.setDrawAccuracyEnabled(true);
		mapView.getOverlays().add(locationOverlay);
	}

		
	@Override
	public void wifiLayer(ArrayList<WifiHotspots> wifiHotspots) {
		
		loadMarkersLayers(wifiHotspots);
	}


	@Override
	public void utilitiesLayer( ArrayList<Utilities> utilities) {
		loadMarkersUtilities(utilities);
	}


	@Override
	public void removeLayers(String layerType) {
		
		// Compared by reference, so only these same string instances match. resetMap afterwards
		// clears all overlays and re-adds layers whose preferences are on, so a layer stays off
		// only if its preference is false.
		if (layerType == LOAD_WIFI){
			mapView.getOverlays().remove(layersWifiOverlay);
		} else if (layerType == LOAD_UTILITIES) {
			mapView.getOverlays().remove(layersUtilitiesOverlay);
		}
		
		resetMap();
		
	}

	public static int getCurrentFragment() {
		return currentFragment;
	}

	
	/**
	 * Map view that also serves as the JITTMap handle. Its marker and path loaders do nothing,
	 * since the activity draws those itself.
	 */
	public class MyMapView  extends MapView implements JITTMap{

		public MyMapView(Context context, int aTileSizePixels, ResourceProxy aResourceProxy,
				MapTileProviderBase aTileProvider) {
			super(context, aTileSizePixels, aResourceProxy,aTileProvider);
			// No data connection, so missing tiles are never downloaded.
			setUseDataConnection(false);
			setMultiTouchControls(true);
			setBuiltInZoomControls(false);
			getController().setZoom(17);
			
		}

		@Override
		
		public void loadMarkers() {
		}

		@Override
		public void loadPaths() {
			
		}

		@Override
		public View getView() {
			return this;
		}
	@Override
	public void centerMapOnCity() {

		// Zooms through the activity's mapView reference but centres through this view.
		mapView.getController().setZoom(13);

		getController().setCenter(
				((CityObject) tour.getCity()).getGeoPoint());

	}
	}


	@Override
	protected void  onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		MyLog.i(TAG, "requestCode: " + requestCode);
		MyLog.i(TAG, "resultCode: " + resultCode);
		MyLog.i(TAG, "data: " + data);
	// Request 1 opens the tutorial after a successful result.
	if (requestCode == 1) {
		if (resultCode == RESULT_OK){
			Intent intent_tutorial = new Intent(MapActivity.this, TutorialActivity.class);
			startActivity(intent_tutorial);
		}
	}
	else if (requestCode == 1001) {          
	    // Request 1001 carries a purchase result. A response code of 0 means success, and the
	    // purchased SKU is read from the JSON purchase data.
	    int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
	    String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
	    String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

	    MyLog.i(TAG, "responseCode : " + responseCode);
	    
	    if (responseCode == 0) {
	        try {
	            JSONObject jo = new JSONObject(purchaseData);
	            String sku = jo.getString("productId");
	            MyLog.i(TAG, "You have bought the " + sku + ". Excellent choice, adventurer!");
	            // "<package>.all" empties the to-purchase list and closes the purchases screen.
	            // Any other SKU is removed alone, and the screen closes once the list is empty.
	            // The route-planner SKU also loads the routing graph.
	            if (sku.equals(getPackageName()+".all")) {
	            	skuToPurchaseList.clear();
	            	jittApplication.setSkuToPurchaseList(skuToPurchaseList);
	            	mft.remove(R.id.main_container,appPurchasesFragment,"removeAppPurchasesFragment","appPurchasesFragment");
	           }
	            	
	            else {
	            	skuToPurchaseList.remove(sku);
	            	if(skuToPurchaseList.size()==0)mft.remove(R.id.main_container,appPurchasesFragment,"removeAppPurchasesFragment","appPurchasesFragment");
	            	if(sku.equals(getPackageName()+".routeplanner")){
	            		
	            		loadRoutingData();
	            		
	            	}
	            	
	            	
	            }
	        	jittApplication.setSkuToPurchaseList(skuToPurchaseList);
	        		
	            
	        }
	        catch (JSONException e) {
	            MyLog.i(TAG, "Failed to parse purchase data.");
	            e.printStackTrace();
	        }
	    }
	    else {
	    	 MyLog.i(TAG, "Some error occured!");
	    	
	    }
	}
	
	}
	public SlidingUpPanelLayout getPanel(){
		return panelLayout;
	}

	public void setPanel(SlidingUpPanelLayout panel) {
		panelLayout = panel;
	}
    

	//Recursively copies a file or a directory
	 
	 public static void copyFolder(File src, File dest) throws IOException{
		 
	  if (src.isDirectory()){
		 
	   //if directory not exists, create it
	   if(!dest.exists()){
	    dest.mkdir();
	    System.out.println("Directory copied from " 
	                      + src + "  to " + dest);
	   }
	 
	   //list all the directory contents
	   String files[] = src.list();
	 
	   for (String file : files) {
	    //construct the src and dest file structure
	    File srcFile = new File(src, file);
	    File destFile = new File(dest, file);
	    //recursive copy
	    copyFolder(srcFile,destFile);
	   }
	 
	  }else{
	   //if file, then copy it
	   //Use bytes stream to support all file types
	   InputStream in = new FileInputStream(src);
	       OutputStream out = new FileOutputStream(dest); 
	 
	       byte[] buffer = new byte[1024];
	 
	       int length;
	       //copy the file content in bytes 
	       while ((length = in.read(buffer)) > 0){
	    	   out.write(buffer, 0, length);
	       }
	 
	       in.close();
	       out.close();
	       System.out.println("File copied from " + src + " to " + dest);
	  }
	 }
	 

	/**
	 * Keeps a writable copy of the mounted map-gh folder under the external obb directory and
	 * re-copies it when the text of foot/properties differs between source and copy. If the
	 * mounted folder is missing, it only logs and stores nothing. Otherwise it loads the foot
	 * graph and stores the instance in the application; the local variable shadows the routeData
	 * field.
	 */
	protected void loadRoutingData() {
		GraphHopper routeData = new GraphHopper().forMobile();
		routeData.setEncodingManager(new EncodingManager("foot"));
		routeData.setEnableInstructions(false);
		String path = Environment.getExternalStorageDirectory().getAbsolutePath()+"/Android/obb/"+getPackageName();
		File graphData = new File(path+ "/map-gh/");
		File fo = new File (this.jittApplication.getMountedDirpath()+"/map-gh/");
		if (!fo.exists()){
			Log.e(TAG,"NO GRAPH DATA. Error starting graphhoper.");
		}				
		else{
			if (!graphData.exists()){
				try {
					copyFolder(new File(this.jittApplication.getMountedDirpath()+"/map-gh/"),graphData);
				} catch (IOException e) {
					e.printStackTrace();
				}
					
			}
			else {
				String newProperties = null,lastProperties=null;
				try {
					newProperties = readFile(this.jittApplication.getMountedDirpath()+"/map-gh/foot/properties");
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				try {
					lastProperties = readFile(graphData+"/foot/properties");
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				// A missing source properties file leaves newProperties null, so the copy is kept.
				// A missing copied file with a readable source forces a re-copy.
				if (newProperties != null && !newProperties.equals(lastProperties)){
					Log.i(TAG, "copiou" );
					deleteDirectory(graphData);
					try {
						copyFolder(new File(this.jittApplication.getMountedDirpath()+"/map-gh/"),graphData);
					} catch (IOException e) {
						e.printStackTrace();
					}
				} 
			}
	  	
			routeData.setGraphHopperLocation(graphData.getPath()+"/foot");
			routeData.importOrLoad();
			this.jittApplication.setRouteData(routeData);
		}
	}
	/**
	 * Joins the lines with the platform line separator, so two files compare equal when they
	 * differ only in line endings. try-with-resources closes the reader.
	 */
	private String readFile( String file ) throws IOException {
	    try (BufferedReader reader = new BufferedReader( new FileReader (file))) {
	        String         line = null;
	        StringBuilder  stringBuilder = new StringBuilder();
	        String         ls = System.getProperty("line.separator");

	        while( ( line = reader.readLine() ) != null ) {
	            stringBuilder.append( line );
	            stringBuilder.append( ls );
	        }

	        return stringBuilder.toString();
	    }
	}

	 /**
	  * Deletes children depth-first and then the directory itself. When listFiles returns null it
	  * returns true without deleting the path. For a missing path the result is whatever delete
	  * returns.
	  */
	 public static boolean deleteDirectory(File path) {
		    if(path.exists()) {
		      File[] files = path.listFiles();
		      if (files == null) {
		          return true;
		    }  
		      for(int i=0; i<files.length; i++) {
		         if(files[i].isDirectory()) {
		           deleteDirectory(files[i]);
		         }
		         else {
		           files[i].delete();
		         }
		      }
		    }
		    return(path.delete());
		}

	 
	@Override
	public void setFragmentForTermsPrivacityAndCredits(String frag) {
		// Only these three names open a text fragment. Credits return to the filters state on
		// close, while the other two return to top level.
		if(frag.equals("creditsTextFragment")){
			creditsTextFragment = new CreditsTextFragment();
			mft.replace(R.id.main_container,creditsTextFragment,"AddCreditsTextFragment","creditsTextFragment");
			currentFragment = AppConstants.CREDITS_TEXT_FRAGMENT;

		}
		else if (frag.equals("privacyTextFragment")){
			privacyTextFragment = new PrivacyTextFragment();
			mft.replace(R.id.main_container,privacyTextFragment,"AddPrivacyTextFragment","privacyTextFragment");
			currentFragment = AppConstants.PRIVACY_TEXT_FRAGMENT;
		}
		else if (frag.equals("termsTextFragment")){
			termsTextFragment = new TermsTextFragment();
			mft.replace(R.id.main_container,termsTextFragment,"AddTermsTextFragment","termsTextFragment");
			currentFragment = AppConstants.TERMS_TEXT_FRAGMENT;
			
		}
	}
	
	@Override
	public void setAppPurchasePageAdapter(PagerAdapter ap){
		appPurchasesPagerAdapter = ap;
	}
	/**
	 * Closes the purchases screen when purchases are split.
	 */
	@Override
	public void removeFragmentIfBuyAllSeparate() {
		mft.remove(R.id.main_container,appPurchasesFragment,"removeAppPurchasesFragment","appPurchasesFragment");

	}
	@Override
	public void closeTimeSelection() {
		// Closing time selection behaves like pressing back.
		try {
			fragmentManagement(BACK_BUTTON);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		
	}
	
	@Override
	public void mandatoryLoginChina() {
		// Opens the login screen.
		Intent intent = new Intent(MapActivity.this, LoginActivity.class);
		startActivity(intent);
	}
	@Override
	public void closeButtonAppPurchases() {
		// Closing the purchases screen behaves like pressing back.
		try {
			fragmentManagement(BACK_BUTTON);
		} catch (RemoteException e) {
			e.printStackTrace();
		}

		
	}
	@Override
	public void restoreAppPurchases(String sku) {
		// Only a restored "<package>.all" purchase changes anything here: it empties the
		// to-purchase list and closes the purchases screen. Other SKUs are ignored.
		if(sku.equals(getPackageName()+".all")){
			skuToPurchaseList.clear();
        jittApplication.setSkuToPurchaseList(skuToPurchaseList);
        mft.remove(R.id.main_container,appPurchasesFragment,"removeAppPurchasesFragment","appPurchasesFragment");

		}
	
		
	}

	

}
