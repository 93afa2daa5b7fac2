/*
 * Stand-in for Helpers of Google's APK expansion downloader library, which no registry serves:
 * expansion file names, whether a file of a given size is in the app's OBB folder (the folder that
 * AlternativeDownloaderActivity downloads to), a string for each download state that the activity
 * sets, and the progress text.
 */
package com.google.android.vending.expansion.downloader;

import android.content.Context;

import java.io.File;
import java.util.Locale;

import net.jalsavo.jitt.R;

public class Helpers {

    public static String getExpansionAPKFileName(Context c, boolean mainFile, int versionCode) {
        return (mainFile ? "main." : "patch.") + versionCode + "." + c.getPackageName() + ".obb";
    }

    public static boolean doesFileExist(Context c, String fileName, long fileSize, boolean deleteFileOnMismatch) {
        File file = new File(c.getObbDir(), fileName);
        if (!file.exists()) {
            return false;
        }
        if (file.length() == fileSize) {
            return true;
        }
        if (deleteFileOnMismatch) {
            file.delete();
        }
        return false;
    }

    /** The states are those that AlternativeDownloaderActivity sets. */
    public static int getDownloaderStringResourceIDFromState(int state) {
        switch (state) {
            case 3:
                return R.string.state_connecting;
            case 4:
                return R.string.state_downloading;
            case 5:
                return R.string.state_completed;
            case 6:
                return R.string.state_paused_network_unavailable;
            case 15:
                return R.string.state_failed_sdcard_full;
            case 16:
                return R.string.state_failed;
            default:
                return R.string.state_unknown;
        }
    }

    public static String getDownloadProgressString(long overallProgress, long overallTotal) {
        if (overallTotal == 0) {
            return "";
        }
        return String.format(Locale.US, "%.2fMB / %.2fMB", overallProgress / (1024.0f * 1024.0f),
                overallTotal / (1024.0f * 1024.0f));
    }
}
