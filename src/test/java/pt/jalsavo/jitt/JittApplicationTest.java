/*
 * Checks JittApplication's locale handling, which SKUs it offers for the store set in the manifest
 * meta-data, and that the main expansion file is mounted when HostApplication installs it.
 */
package pt.jalsavo.jitt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

import net.jalsavo.jitt.host.Host;
import net.jalsavo.jitt.host.HostApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class JittApplicationTest {
    private final JittApplication app = (JittApplication) Host.app();

    @Test
    public void languageComesFromThePackageName() {
        assertEquals(Locale.SIMPLIFIED_CHINESE, Locale.getDefault());
        Locale.setDefault(Locale.TAIWAN);
        app.onConfigurationChanged(new Configuration());
        // Java defines TRADITIONAL_CHINESE and TAIWAN as the same zh_TW locale, so this checks
        // that the configuration change keeps a zh_TW default.
        assertEquals(Locale.TRADITIONAL_CHINESE, Locale.getDefault());
    }

    @Test
    public void theFullContentIsOfferedUntilBoughtAndFreeInAmazonAndTcp() {
        String all = app.getPackageName() + ".all";
        assertEquals(Arrays.asList(all), app.getSkuToPurchaseList());

        setStore("AMAZON");
        // onCreate is run again so the application reads the STORE value just written.
        app.onCreate();
        assertEquals(Collections.emptyList(), app.getSkuToPurchaseList());
        // The default of true means this passes only if the preference is stored as false.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(all, true));

        setStore("CHINA");
        app.onCreate();
        assertEquals(Collections.emptyList(), app.getSkuToPurchaseList());
    }

    @Test
    @Config(application = HostApplication.class)
    public void theMainExpansionFileIsMounted() {
        assertEquals(new File(app.getObbDir(), "main.1." + app.getPackageName() + ".obb").getPath(), app.getObbPath());
        assertTrue(new File(app.getMountedDirpath(), "jitt.db").isFile());
    }

    private void setStore(String store) {
        // Writes into the package manager's own package info, where the application reads its
        // meta-data.
        Bundle metaData = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData;
        metaData.putString("STORE", store);
    }
}
