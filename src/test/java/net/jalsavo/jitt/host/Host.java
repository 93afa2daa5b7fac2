package net.jalsavo.jitt.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import net.jalsavo.jitt.R;
import net.jalsavo.jitt.activities.MapActivity;
import net.jalsavo.jitt.activities.SplashActivity;
import net.jalsavo.jitt.downloader.AlternativeDownloaderActivity;
import net.jalsavo.stubs.billing.BillingService;
import net.jalsavo.stubs.server.LocalServer;

import org.osmdroid.views.MapView;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import pt.jalsavo.jitt.JittPlaybackService;

/**
 * The host's part of a run under Robolectric: the sample expansion files
 * put where the app looks for them, the app's own services made bindable, and the app's screens
 * followed from the launcher.
 */
public class Host {

    /** Copies stubs/obb's main and patch expansion files of the app's versions into its OBB folder. */
    public static void installExpansionFiles(Context context) {
        for (String name : new String[] {
                "main." + context.getString(R.string.obb_version) + "." + context.getPackageName() + ".obb",
                "patch." + context.getString(R.string.obb_patch_version) + "." + context.getPackageName() + ".obb"}) {
            try {
                Files.copy(new File(LocalServer.OBB_DIR, name).toPath(), new File(context.getObbDir(), name).toPath(),
                        StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
                throw new IllegalStateException("No sample expansion file " + name + " in " + LocalServer.OBB_DIR, e);
            }
        }
    }

    /** Makes bindService(new Intent(app, JittPlaybackService.class), ..) reach the app's own service, and
     * the purchase screen's bind of Google Play billing reach the billing stand-in. */
    public static void registerAppServices(Application app) {
        registerService(app, new Intent(app, JittPlaybackService.class), JittPlaybackService.class);
        registerService(app, new Intent("com.android.vending.billing.InAppBillingService.BIND")
                .setPackage("com.android.vending"), BillingService.class);
    }

    /** Creates the service and makes bindService with an equal intent connect to its binder. */
    public static <T extends Service> T registerService(Application app, Intent bindIntent, Class<T> serviceClass) {
        T service = Robolectric.buildService(serviceClass, bindIntent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bindIntent,
                new ComponentName(app, serviceClass), service.onBind(bindIntent));
        return service;
    }

    /** Starts the launcher activity, as the device's launcher does. */
    public static AlternativeDownloaderActivity launch() {
        return Robolectric.buildActivity(AlternativeDownloaderActivity.class).setup().get();
    }

    /** Starts the activity that the given one started last, checking its class; null if none. */
    public static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            return null;
        }
        if (!next.getComponent().getClassName().equals(expected.getName())) {
            throw new AssertionError(from.getClass().getSimpleName() + " started " + next.getComponent().getClassName());
        }
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    /** From the splash screen, waits its time and opens the screen that it starts: the map screen. */
    public static MapActivity followSplash(SplashActivity splash) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SplashActivity.SPLASH_TIME));
        return follow(splash, MapActivity.class);
    }

    /** With the expansion files present (HostApplication): launcher, splash, map screen. */
    public static MapActivity reachMap() {
        return followSplash(follow(launch(), SplashActivity.class));
    }

    /** Runs the main looper (and so background tasks' results) until the condition holds, or fails. */
    public static void waitFor(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out after " + timeoutMillis + " ms");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A location update from GPS, two seconds after the last (the listeners take one a second). */
    public static void walkTo(double lat, double lon) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setTime(System.currentTimeMillis());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The map view of the map screen. */
    public static MapView mapView(MapActivity map) {
        return (MapView) ((RelativeLayout) map.findViewById(R.id.map_layout)).getChildAt(0);
    }

    /** The application of this test. */
    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }
}
