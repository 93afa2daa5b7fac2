/*
 * Holds app-wide state shared by the activities: the DataManager, location manager, current tour,
 * playback service, routing data, purchase list and feature flags. onCreate reads the preferences
 * and sets the locale, which also builds a fresh DataManager and location manager. It then reads
 * the expansion file version and size from resources, starts mounting the main OBB file, and fills
 * the SKU list according to the store named in the manifest. Later lookups into the expansion file
 * rely on these steps, since the static version and the storage manager are set there.
 */
package pt.jalsavo.jitt;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Environment;
import android.os.storage.OnObbStateChangeListener;
import android.os.storage.StorageManager;
import android.preference.PreferenceManager;

import com.android.vending.expansion.zipfile.APKExpansionSupport;
import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.graphhopper.GraphHopper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.jalsavo.jitt_library.R;

import pt.jalsavo.jitt.db.DataManager;
import net.jalsavo.jitt.assets.SimpleTour;
import pt.jalsavo.jitt.utils.MyLog;

/**
 * 
 * 
 * This class maintains a global state for all Activities of the Application in
 * a single object.
 * 
 * 
 */
public class JittApplication extends Application {
	private static final String TAG = "JittApplication";

	private DataManager dataManager;
	public static final String WRITTENCONTENT = "writtencontent";
	public static final String AUDIO = "audio";
	public static final String ROUTEPLANNER = "routeplanner";
	public static final String ALL = "all";
	public static final String LOAD_GET_STARTED = "loginGetStarted";
	public static final String SKUTOPURCHASE = "skuToPurchase";
	public List<?> week_events = null;
	private SimpleTour tour = null;
	private JittLocationManager jlm;
	private boolean havingMemoryIssues = false;
	private int neighborhood_limit = 800;
	private GraphHopper routeData;
	private IJittPlaybackService tourService;
	private String language;
	private ArrayList<String> skuToPurchaseList;
	private SharedPreferences settings;

	/**
	 * Static and set only in onCreate; getAPKExpansionZipFile reads the version, so calling it
	 * earlier uses 0.
	 */
	public static int APK_EXPANSION_VERSION;
	public static long APK_EXPANSION_SIZE;
	private ZipResourceFile zrf;
	private String obbPath;

	private String mainObbFilename;

	private String patchObbFilename;

	private String dirpath;

	public static final String STORE_GOOGLE = "GOOGLE";
	public static final String STORE_CHINA = "CHINA";
	public static final String STORE_APTOIDE = "APTOIDE";
	public static final String STORE_AMAZON = "AMAZON";

	StorageManager storageManager = null;

	public boolean audioAvailable = true;
	public boolean textContentsAvailable = true;
	public boolean routePlannerAvailable = true;

	/**
	 * Each configuration change reapplies the package-derived locale and replaces the DataManager
	 * and location manager.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		changeLanguage();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		changeLanguage();
		// Both resources must hold plain numbers, else parsing throws and onCreate fails.
		APK_EXPANSION_VERSION = Integer.parseInt(getString(R.string.obb_version));
		APK_EXPANSION_SIZE = Long.parseLong(getString(R.string.obb_size));
		mountObb();
		
		String store = getStoreManifest();
		skuToPurchaseList = new ArrayList<String>();
		
		// China and the default branch add the "<package>.all" SKU unless its preference has been
		// stored as false; the preference defaults to true, so a fresh install gets one SKU.
		if(store != null && store.equalsIgnoreCase(STORE_CHINA)) {
			if(settings.getBoolean(getPackageName() + ".all", Boolean.TRUE)) {
				skuToPurchaseList.add(getPackageName()+".all");
			}
			setSkuToPurchaseList(skuToPurchaseList);
		} else
		if(store != null && (store.equalsIgnoreCase("TCP") || store.equalsIgnoreCase(STORE_AMAZON))) {
			setSkuToPurchaseList(skuToPurchaseList);
		} else {
			if(settings.getBoolean(getPackageName() + ".all", Boolean.TRUE)) {
				skuToPurchaseList.add(getPackageName() + ".all");
			}
			
			setSkuToPurchaseList(skuToPurchaseList);
		}
	}

	private void changeLanguage() {
		Locale locale = null;
		String language;
		String phoneLanguage = Locale.getDefault().toString();
		// The first matching package fragment wins; only Chinese looks at the phone locale,
		// choosing traditional for zh_TW and simplified otherwise.
		if (getPackageName().contains(".pt")) {
			language = "pt";
		} else if (getPackageName().contains(".it")) {
			language = "it";
		} else if (getPackageName().contains(".fr")) {
			language = "fr";
		} else if (getPackageName().contains(".es")) {
			language = "es";
		} else if (getPackageName().contains(".de")) {
			language = "de";
		} else if (getPackageName().replace(".jalsavo", "").contains(".ja")) {
			language = "ja";
		} else if (getPackageName().contains(".zh")) {
			if (phoneLanguage.equalsIgnoreCase("zh_TW")) {
				language = "zh-hant";
				locale = Locale.TRADITIONAL_CHINESE;
			} else {
				language = "zh-hans";
				locale = Locale.SIMPLIFIED_CHINESE;
			}
		} else {
			language = "en";
		}
		Locale myLocale = Locale.getDefault();
		if (locale == null) {
			// Other languages keep the current country.
			locale = new Locale(language, myLocale.getCountry().toLowerCase());
		}
		// Sets both the JVM default and the resource configuration, so strings and formatting
		// follow the chosen language.
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getBaseContext().getResources().updateConfiguration(config,
				getBaseContext().getResources().getDisplayMetrics());
		// The DataManager is built for the chosen language code, so content loading follows it
		// too.
		setDataManager(new DataManager(this, language));
		setJlm(new JittLocationManager());
	}

	public DataManager getDataManager() {
		return dataManager;
	}

	public void setDataManager(DataManager dataManager) {
		this.dataManager = dataManager;
	}

	/**
	 * Use this method to get a handle to the obb file (aka the assets file)
	 * 
	 * @return the ZipResourceFile associated with the version of this app's OBB
	 */
	public ZipResourceFile getAPKExpansionZipFile() {
		// Opens the expansion zip lazily with patch version 0 and caches it; after an IOException
		// it logs, returns null and retries on the next call.
		if (null == zrf) {
			try {
				zrf = APKExpansionSupport.getAPKExpansionZipFile(this,
						APK_EXPANSION_VERSION, 0);
			} catch (IOException e) {
				MyLog.e(TAG, "Error getting assets file... ");
				e.printStackTrace();
			}
		}
		return zrf;
	}

	public JittLocationManager getJlm() {
		return jlm;
	}

	public void setJlm(JittLocationManager jlm) {
		this.jlm = jlm;
	}

	public void setTour(SimpleTour tour) {
		this.tour = tour;
	}

	public SimpleTour getTour() {
		return tour;
	}

	public boolean isHavingMemoryIssues() {
		return havingMemoryIssues;
	}

	public void setHavingMemoryIssues(boolean havingMemoryIssues) {
		this.havingMemoryIssues = havingMemoryIssues;
	}

	public boolean debugingMode() {
		// Debug mode is on only when the debug string resource is exactly "1".
		return this.getResources().getString(R.string.debug).equals("1");
	}

	public List getWeekEvents() {
		return week_events;
	}

	public List setWeekEvents(List weekEvents) {
		// Returns its argument so calls can be chained.
		this.week_events = weekEvents;
		return weekEvents;

	}

	public int getNeighborhood() {
		return neighborhood_limit;
	}

	public void setNeighborhood(int neighborhood_limit) {
		this.neighborhood_limit = neighborhood_limit;
	}

	public String getObbPath() {
		return obbPath;
	}

	public void setObbPath(String obbPath) {
		this.obbPath = obbPath;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getStoreManifest() {
		ApplicationInfo ai = null;
		try {
			ai = getApplicationContext().getPackageManager().getApplicationInfo(
					getApplicationContext().getPackageName(),
					PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		// Without a meta-data bundle this returns "GOOGLE_PLAY", which matches no store check in
		// onCreate, so onCreate takes its default branch.
		return ai.metaData != null ? (String) ai.metaData.get("STORE") : "GOOGLE_PLAY";
	}

    public void mountObb() {
		
		// The file is expected at <external
		// storage>/Android/obb/<package>/main.<obb_version>.<package>.obb.
		dirpath = Environment.getExternalStorageDirectory().getAbsolutePath() +
   			 "/Android/obb/"
   		+ this.getApplicationInfo().packageName + "/";
    	
	    mainObbFilename = "main." + this.getString(R.string.obb_version) + "."+this.getApplicationInfo().packageName+".obb";
	    
		obbPath = dirpath + mainObbFilename;

		File obb = new File(obbPath);
		storageManager = (StorageManager) this.getSystemService(
				Context.STORAGE_SERVICE);

		// Mounting is asynchronous with no key, and the listener only defers to its parent, so
		// nothing here waits for the mount to finish.
		storageManager.mountObb(obbPath, null,
				new OnObbStateChangeListener() {

					@Override
					public void onObbStateChange(String path, int state) {
						super.onObbStateChange(path, state);
					}
				});
    }
	
	private void listFiles() {
		File dir = new File(getMountedDirpath());
		dir.listFiles();
	}
	
	public String getMountedDirpath() {
		// Uses the storage manager from mountObb, so mountObb must run first; the platform returns
		// null while the file is not mounted.
		return storageManager.getMountedObbPath(dirpath + mainObbFilename);
	}

	public GraphHopper getRouteData() {
		return routeData;
	}

	public void setRouteData(GraphHopper routeData) {
		this.routeData = routeData;
	}

	public IJittPlaybackService getTourService() {
		return tourService;
	}

	public void setTourService(IJittPlaybackService tourService) {
		this.tourService = tourService;
	}

	public ArrayList<String> getSkuToPurchaseList() {
		return skuToPurchaseList;
	}

	public void setSkuToPurchaseList(ArrayList<String> skuToPurchaseList) {
		// An empty list records "<package>.all" as false, so later starts stop offering that SKU;
		// commit writes synchronously.
		if(skuToPurchaseList.isEmpty()) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			SharedPreferences.Editor editor = prefs.edit();
    		editor.putBoolean(getPackageName()+".all", Boolean.FALSE);
    		editor.commit();
		}
		this.skuToPurchaseList = skuToPurchaseList;
	}

	public boolean isAudioAvailable() {
		return audioAvailable;
	}

	public void setAudioAvailable(boolean audioAvailable) {
		this.audioAvailable = audioAvailable;
	}

	public boolean isTextContentsAvailable() {
		return textContentsAvailable;
	}

	public void setTextContentsAvailable(boolean textContentsAvailable) {
		this.textContentsAvailable = textContentsAvailable;
	}

	public boolean isRoutePlannerAvailable() {
		return routePlannerAvailable;
	}

	public void setRoutePlannerAvailable(boolean routePlannerAvailable) {
		this.routePlannerAvailable = routePlannerAvailable;
	}

}
