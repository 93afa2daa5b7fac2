/*
 * Stand-in for ZipResourceFile of Google's APK expansion zip library, which no registry serves: the
 * expansion files opened as zips, a patch file first. The app only opens and keeps it: no member
 * reads entries.
 */
package com.android.vending.expansion.zipfile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

public class ZipResourceFile {
    private final List<ZipFile> mZipFiles = new ArrayList<ZipFile>();

    public ZipResourceFile(String zipFileName) throws IOException {
        addPatchFile(zipFileName);
    }

    void addPatchFile(String zipFileName) throws IOException {
        mZipFiles.add(0, new ZipFile(zipFileName));
    }
}
