/*
 * Stand-in for APKExpansionSupport of Google's APK expansion zip library, which no registry serves:
 * opens the app's main and patch expansion files in its OBB folder as one ZipResourceFile.
 */
package com.android.vending.expansion.zipfile;

import android.content.Context;

import com.google.android.vending.expansion.downloader.Helpers;

import java.io.File;
import java.io.IOException;

public class APKExpansionSupport {

    /** A version of 0 means no such file; returns null when neither file is there. */
    public static ZipResourceFile getAPKExpansionZipFile(Context ctx, int mainVersion, int patchVersion)
            throws IOException {
        ZipResourceFile zrf = null;
        int[] versions = {mainVersion, patchVersion};
        for (int i = 0; i < 2; i++) {
            File file = new File(ctx.getObbDir(), Helpers.getExpansionAPKFileName(ctx, i == 0, versions[i]));
            if (versions[i] > 0 && file.isFile()) {
                if (zrf == null) {
                    zrf = new ZipResourceFile(file.getPath());
                } else {
                    zrf.addPatchFile(file.getPath());
                }
            }
        }
        return zrf;
    }
}
