/*
 * Stands in for the platform's OBB mounting in Robolectric runs. mountObb unzips the expansion
 * file into a temporary folder and records that folder in a static map keyed by the raw path.
 * getMountedObbPath reads the map, and the resetter empties it between tests. A path is unpacked
 * only on its first successful mount; later mounts reuse the folder.
 */
package net.jalsavo.jitt.host;

import android.os.storage.OnObbStateChangeListener;
import android.os.storage.StorageManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowStorageManager;

/**
 * The host's OBB mounting, which Robolectric lacks: mounting unpacks the expansion file (a zip) into
 * a folder, which getMountedObbPath then gives. A missing or unreadable file is reported to the
 * listener as not mountable, as a device reports it.
 */
@Implements(StorageManager.class)
public class ShadowObbStorageManager extends ShadowStorageManager {
    /**
     * Maps each raw OBB path to its unpacked folder; it is static, so it outlives any one
     * StorageManager instance and only reset clears it.
     */
    private static final Map<String, String> mounted = new HashMap<>();

    @Implementation
    protected boolean mountObb(String rawPath, String key, OnObbStateChangeListener listener) {
        int state = OnObbStateChangeListener.MOUNTED;
        // A path already unpacked is reported as mounted again without the file being read.
        if (!mounted.containsKey(rawPath)) {
            try {
                mounted.put(rawPath, unpack(new File(rawPath)));
            } catch (IOException e) {
                // Nothing is stored on failure, so a later mount of the same path tries to unpack
                // it again.
                state = OnObbStateChangeListener.ERROR_COULD_NOT_MOUNT;
            }
        }
        // The listener is called synchronously, before mountObb returns, whichever state was
        // reached.
        listener.onObbStateChange(rawPath, state);
        return true;
    }

    @Implementation
    protected String getMountedObbPath(String rawPath) {
        return mounted.get(rawPath);
    }

    private static String unpack(File obb) throws IOException {
        try (ZipFile zip = new ZipFile(obb)) {
            Path dir = RuntimeEnvironment.getTempDirectory().createIfNotExists("obb-mount-" + obb.getName());
            for (ZipEntry entry : Collections.list(zip.entries())) {
                Path target = dir.resolve(entry.getName());
                if (entry.isDirectory()) {
                    Files.createDirectories(target);
                } else {
                    // Parent folders are made for every file because a zip need not list directory
                    // entries before the files in them, or at all.
                    Files.createDirectories(target.getParent());
                    try (InputStream in = zip.getInputStream(entry)) {
                        Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            }
            return dir.toString();
        }
    }

    @Resetter
    public static void reset() {
        ShadowStorageManager.reset();
        mounted.clear();
    }
}
