/*
 * Runs itself through JUnit from main so that Robolectric's runner, with native graphics, supplies
 * the Android environment; the exit code is 0 only when start passes. The single test registers
 * the media provider, fills it by walking the given folders in sorted order, grants storage
 * permissions, then launches whatever activity the package's launch intent names. After draining
 * the main looper, it prints the visible view tree and renders the decor view to a bitmap. Media
 * and permissions are set up first so they are in place when the activity starts.
 */
package com.quaranor.slideshow.maker;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.Arrays;

import device.media.MediaStoreProvider;

/**
 * The start command: boots the app's launcher activity in Robolectric over a media store filled
 * from the folders in the system properties "pictures" and "music", prints what the screen shows
 * and writes a screenshot PNG to the system property "shot".
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {
    /**
     * JUnit makes a fresh instance for the test, so values start at 1 and follow the sorted folder
     * walk.
     */
    private long dateAdded;

    public static void main(String[] args) {
        // Failures are printed as stack traces; main itself never throws for a failed test.
        Result result = JUnitCore.runClasses(AppLauncher.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // "media" is the authority of MediaStore content URIs, so resolver calls on those URIs
        // reach this provider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // An unset or empty property skips loading; a path that is not a readable folder adds
        // nothing, because listFiles then returns null.
        String pictures = System.getProperty("pictures", "");
        if (!pictures.isEmpty()) {
            addPictures(app, new File(pictures));
        }
        String music = System.getProperty("music", "");
        if (!music.isEmpty()) {
            addMusic(app, new File(music));
        }
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // The intent names the manifest's launcher activity; with none it is null and the next
        // line throws a NullPointerException.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The resolved class name is loaded and checked to be an Activity so buildActivity gets
        // the concrete type.
        Class<? extends Activity> cls = Class.forName(intent.resolveActivity(app.getPackageManager()).getClassName())
                .asSubclass(Activity.class);
        // setup() drives the activity through create, start, post-create, resume and visible.
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        // Twenty idle rounds with 50 ms pauses, about one second in all, let work posted to the
        // main looper run, including work posted during earlier rounds, such as the ad stubs'
        // posted load answers.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }

        View decor = activity.getWindow().getDecorView();
        System.out.println("Screen: " + cls.getName());
        print(decor, "");

        // Sized from the laid-out decor view; a zero width or height would make createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // A relative path resolves against the JVM's working directory.
        File shot = new File(System.getProperty("shot", "screen.png"));
        try (FileOutputStream out = new FileOutputStream(shot)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + shot.getAbsolutePath() + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
    }

    /** Each picture's bucket is the name of the folder that holds it. */
    private void addPictures(Application app, File dir) {
        // Sorting makes the walk, and so the DATE_ADDED order, the same on every run. For
        // pictures/a/1.jpg and pictures/b.png, folder a sorts first: 1.jpg gets 1 with bucket "a",
        // then b.png gets 2 with bucket "pictures".
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files);
        for (File file : files) {
            // Lower-cased only for the extension test, so ".JPG" counts; DISPLAY_NAME keeps the
            // original case.
            String name = file.getName().toLowerCase();
            if (file.isDirectory()) {
                addPictures(app, file);
            } else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
                values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
                values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, dir.getName());
                values.put(MediaStore.Images.Media.DATE_ADDED, ++dateAdded);
                app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
        }
    }

    /**
     * Unlike addPictures, only files directly in dir are read; subfolders are not walked.
     */
    private void addMusic(Application app, File dir) throws Exception {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files);
        for (File file : files) {
            String name = file.getName();
            // matches needs the whole name to fit, so the extension must come last: "a.mp3.txt" is
            // skipped.
            if (!name.toLowerCase().matches(".*\\.(mp3|m4a|ogg|wav)")) {
                continue;
            }
            // ffprobe comes from the PATH and prints only the container duration in seconds on one
            // line, e.g. "12.345000"; a missing binary makes start throw and fails the run.
            Process ffprobe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration",
                    "-of", "default=noprint_wrappers=1:nokey=1", file.getAbsolutePath()).start();
            // Nothing is written to the child, so its stdin is closed at once.
            ffprobe.getOutputStream().close();
            String seconds = new BufferedReader(new InputStreamReader(ffprobe.getInputStream())).readLine();
            // Files ffprobe can't read, or that print nothing, are skipped rather than failing the
            // run.
            if (ffprobe.waitFor() != 0 || seconds == null) {
                continue;
            }
            ContentValues values = new ContentValues();
            values.put(MediaStore.Audio.Media.DATA, file.getAbsolutePath());
            // The regex guarantees a dot, so "Song.Live.mp3" gives the title "Song.Live".
            values.put(MediaStore.Audio.Media.TITLE, name.substring(0, name.lastIndexOf('.')));
            values.put(MediaStore.Audio.Media.DISPLAY_NAME, name);
            // Seconds to milliseconds, truncated toward zero: "12.3456" gives 12345.
            values.put(MediaStore.Audio.Media.DURATION, (long) (Double.parseDouble(seconds) * 1000));
            app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        }
    }

    /** Prints the shown views: class, id name and, for text views, the text. */
    private static void print(View view, String indent) {
        // isShown is false when this view or any ancestor is not visible, so a hidden subtree is
        // skipped whole.
        if (!view.isShown()) {
            return;
        }
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            // Ids made at runtime have no resource entry, and the lookup throws; the raw number is
            // printed instead.
            try {
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (Exception e) {
                line.append(" #").append(view.getId());
            }
        }
        if (view instanceof TextView) {
            // Buttons and EditTexts are TextViews too, so their text is printed as well.
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Each level down adds two spaces of indent.
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
