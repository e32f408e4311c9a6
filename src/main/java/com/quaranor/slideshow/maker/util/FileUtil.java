/*
 * Keeps the app's fixed folder layout on external storage, with small helpers for theme frame
 * folders, recursive deletion and mm:ss durations.
 */
package com.quaranor.slideshow.maker.util;

import android.os.Environment;

import java.io.File;
import java.util.Locale;

public class FileUtil {
    /** Where the made videos are saved. */
    public static final File APP_DIRECTORY = new File(Environment.getExternalStorageDirectory(), "Slideshow Maker");
    /** Work files of one video: the theme frame folders, the concat lists and the frame overlay. */
    public static final File TEMP_DIRECTORY = new File(APP_DIRECTORY, ".temp");
    /** The chosen frame, scaled to the video size, that the encoder lays over every picture. */
    public static final File frameFile = new File(TEMP_DIRECTORY, "frame.png");

    /**
     * The folder that holds the frames made for one theme; it is made when missing.
     */
    public static File getImageDirectory(String theme) {
        File dir = new File(TEMP_DIRECTORY, theme);
        // Called before every frame is written, so an existing folder is simply returned. mkdirs
        // also makes TEMP_DIRECTORY and APP_DIRECTORY when they are missing.
        dir.mkdirs();
        return dir;
    }

    /**
     * Milliseconds as mm:ss, e.g. 65000 gives "01:05".
     */
    public static String getDuration(long millis) {
        // Milliseconds are truncated, so 1999 gives 00:01. Minutes are not wrapped into hours, so
        // 3600000 gives 60:00.
        long seconds = millis / 1000;
        return String.format(Locale.ENGLISH, "%02d:%02d", seconds / 60, seconds % 60);
    }

    public static boolean deleteTempDir() {
        return deleteFile(TEMP_DIRECTORY);
    }

    public static boolean deleteThemeDir(String theme) {
        return deleteFile(new File(TEMP_DIRECTORY, theme));
    }

    /**
     * Deletes a file, or a folder with everything in it.
     */
    public static boolean deleteFile(File file) {
        // listFiles gives null for a plain file or a missing path, which ends the recursion.
        // Children are deleted first because File.delete fails on a folder that is not empty. The
        // result reports only the top-level delete.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        return file.delete();
    }
}
