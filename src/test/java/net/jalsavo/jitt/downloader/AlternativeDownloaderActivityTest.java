/*
 * Runs the launch-time downloader activity, started through Host.launch, against a LocalServer on
 * the loopback address. Five cases are covered: files already present, where the map is reached;
 * files missing in the China setup, where they are downloaded and validated before the splash
 * screen opens; and a server that is down. The last two are a download cut off halfway and a
 * non-China store, which is asked to update. Tests that create a server leave it in the server
 * field so stopServer can stop it afterwards.
 */
package net.jalsavo.jitt.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;

import net.jalsavo.jitt.R;
import net.jalsavo.jitt.activities.MapActivity;
import net.jalsavo.jitt.activities.SplashActivity;
import net.jalsavo.jitt.host.Host;
import net.jalsavo.jitt.host.HostApplication;
import net.jalsavo.stubs.server.LocalServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AlternativeDownloaderActivityTest {
    /**
     * Stays null in tests that create no server; stopServer checks for that.
     */
    private LocalServer server;

    @After
    public void stopServer() {
        if (server != null) server.stop();
        // Clears any HTTP proxy host set during a test so it does not carry over into later tests
        // in the same JVM.
        System.clearProperty("http.proxyHost");
    }

    @Test
    @Config(application = HostApplication.class)
    public void filesPresentOpenSplashThenMap() {
        MapActivity map = Host.reachMap();
        assertNotNull(map.getService());
    }

    @Test
    public void filesMissingInChinaAreDownloadedValidatedAndTheAppOpens() throws Exception {
        // Port 0 lets the server take any free port.
        server = new LocalServer(0).start();
        Host.registerAppServices(Host.app());
        AlternativeDownloaderActivity activity = Host.launch();
        SplashActivity splash = awaitSplash(activity);
        assertEquals("100%", text(activity, R.id.progressAsPercentage));
        // At the end the progress reads 100% and "2/2".
        assertEquals("2/2", text(activity, R.id.progressTimeRemaining));
        assertEquals(activity.getString(R.string.text_validation_complete), text(activity, R.id.statusText));
        // The main OBB file, named main.1.<package>.obb, must be exactly as long as the obb_size
        // string resource says.
        assertEquals(Long.parseLong(activity.getString(R.string.obb_size)), new File(activity.getObbDir(),
                "main.1." + activity.getPackageName() + ".obb").length());
        assertNotNull(Host.followSplash(splash));
    }

    @Test
    public void serverDownShowsRetryWhichDownloadsOnceTheServerRuns() throws Exception {
        int port = LocalServer.freePort();
        // Requests are routed to a port where nothing listens yet, so the first download attempt
        // fails.
        LocalServer.useAsHttpProxy(port);
        AlternativeDownloaderActivity activity = Host.launch();
        View retry = activity.findViewById(R.id.retry_button_layout);
        // Waits up to 10000 ms for the retry controls, then checks the network-unavailable status.
        Host.waitFor(() -> retry.getVisibility() == View.VISIBLE, 10000);
        assertEquals(activity.getString(R.string.state_paused_network_unavailable), text(activity, R.id.statusText));

        // The server starts on the same port before retry is pressed, so the second attempt
        // reaches it.
        server = new LocalServer(port).start();
        ((ViewGroup) retry).getChildAt(0).performClick();
        awaitSplash(activity);
    }

    @Test
    public void aDownloadCutShortShowsRetryInsteadOfOpeningTheApp() throws Exception {
        server = new LocalServer(0);
        server.route("/download/patch", exchange -> {
            // HEAD requests get a 200 with an empty body.
            if (exchange.getRequestMethod().equals("HEAD")) {
                LocalServer.send(exchange, 200, "application/octet-stream", new byte[0]);
                return;
            }
            // The GET declares 20000 bytes but sends only 10000 before the server stops, so the
            // body ends short.
            exchange.sendResponseHeaders(200, 20000);
            exchange.getResponseBody().write(new byte[10000]);
            exchange.getResponseBody().flush();
            server.stop(); // the connection drops halfway through the patch file
        });
        server.start();
        AlternativeDownloaderActivity activity = Host.launch();
        View retry = activity.findViewById(R.id.retry_button_layout);
        // Waits up to 30000 ms for either outcome, then requires that no activity was started and
        // the status is state_failed.
        Host.waitFor(() -> retry.getVisibility() == View.VISIBLE || shadowOf(activity).peekNextStartedActivity() != null, 30000);
        assertNull(shadowOf(activity).peekNextStartedActivity());
        assertEquals(activity.getString(R.string.state_failed), text(activity, R.id.statusText));
    }

    @Test
    public void filesMissingInOtherStoresAskForAnUpdate() {
        // Switching the metadata store to GOOGLE makes the missing files end in an update request,
        // not a download.
        shadowOf(Host.app().getPackageManager()).getInternalMutablePackageInfo(Host.app().getPackageName())
                .applicationInfo.metaData.putString("STORE", "GOOGLE");
        AlternativeDownloaderActivity activity = Host.launch();
        Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.please_update_new_version), shadowOf(dialog).getMessage());
    }

    private static SplashActivity awaitSplash(AlternativeDownloaderActivity activity) {
        // Waits up to 30000 ms for a started activity, which must be SplashActivity.
        Host.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null, 30000);
        return Host.follow(activity, SplashActivity.class);
    }

    private static String text(AlternativeDownloaderActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
