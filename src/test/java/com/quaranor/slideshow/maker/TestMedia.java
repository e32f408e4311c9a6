/*
 * Builds real image and audio files on disk and inserts rows for them into a media store provider
 * registered under the authority "media", so app code reading MediaStore URIs through the
 * application's content resolver finds them. Call install before any add method. picture and music
 * only write files, while the add methods only insert rows, so a test usually pairs them, e.g.
 * addImage(picture(dir, "a.jpg", Color.RED), "Camera").
 */
package com.quaranor.slideshow.maker;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import device.media.MediaStoreProvider;

/** Registers the media store stand-in and fills it with files the tests make. */
public class TestMedia {
    /**
     * Shared by every addImage call and never reset here, so DATE_ADDED values stay unique and
     * follow insertion order, even across tests.
     */
    private static long dateAdded;

    static void install() {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
    }

    /**
     * Fills a 64x48 bitmap with one color and saves it as JPEG, replacing any file of that name;
     * an IOException is rethrown unchecked.
     */
    static File picture(File dir, String name, int color) {
        dir.mkdirs();
        File file = new File(dir, name);
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return file;
    }

    static void addImage(File file, String bucket) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, bucket);
        // Pre-increment gives the first image 1, the second 2, and so on, so sorting by DATE_ADDED
        // gives insertion order.
        values.put(MediaStore.Images.Media.DATE_ADDED, ++dateAdded);
        insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * Makes a 440 Hz sine of the given seconds with ffmpeg's lavfi source; ffmpeg picks the format
     * from the name's extension, and -y overwrites. The binary is taken from the ffmpeg.path
     * property, else ffmpeg on the PATH.
     */
    static File music(File dir, String name, int seconds) {
        dir.mkdirs();
        File file = new File(dir, name);
        try {
            // Output is merged and discarded, so the child can't block on a full pipe; a failure
            // shows only as a non-zero exit.
            Process p = new ProcessBuilder(System.getProperty("ffmpeg.path", "ffmpeg"), "-y", "-loglevel", "error",
                    "-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds, file.getAbsolutePath())
                    .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            if (p.waitFor() != 0) {
                throw new IllegalStateException("ffmpeg failed for " + file);
            }
        } catch (IOException | InterruptedException e) {
            throw new RuntimeException(e);
        }
        return file;
    }

    /**
     * durationMs is stored as given and not read from the file, so music(dir, "a.mp3", 3) matches
     * addAudio(file, 3000).
     */
    static void addAudio(File file, long durationMs) {
        String name = file.getName();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.DATA, file.getAbsolutePath());
        // "song.v2.mp3" gives the title "song.v2"; a name with no dot is used whole.
        values.put(MediaStore.Audio.Media.TITLE, name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
        values.put(MediaStore.Audio.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Audio.Media.DURATION, durationMs);
        insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
    }

    static void addVideo(File file) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Video.Media.DISPLAY_NAME, file.getName());
        insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
    }

    static void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    private static void insert(Uri uri, ContentValues values) {
        RuntimeEnvironment.getApplication().getContentResolver().insert(uri, values);
    }
}
