/*
 * Drives the slideshow preview end to end under Robolectric with native graphics. setUp seeds the
 * shared application with four coloured pictures, three of them selected, and the FADE theme at 2
 * s a picture. open() walks from the arrange screen's Done into the preview, and nextService()
 * runs each queued IntentService by hand on the calling thread. Frames are checked by sampling one
 * pixel against the picture colours, and videos made on Done are probed with external ffmpeg and
 * ffprobe processes. Tests share the application object and static flags such as isBreak and
 * isImageComplate, so setUp resets the state they read.
 */
package com.quaranor.slideshow.maker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.IntentService;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.quaranor.slideshow.maker.data.Images;
import com.quaranor.slideshow.maker.data.MusicData;
import com.quaranor.slideshow.maker.service.ImageCreatorService;
import com.quaranor.slideshow.maker.themes.THEMES;
import com.quaranor.slideshow.maker.util.FileUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Method;
import java.time.Duration;

/** The preview, its frame maker and the video made on Done. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PreviewTest {
    /**
     * One colour per picture, in file order: picture i is i.jpg in COLORS[i]. Blue is picture 0,
     * so frame 0 is blue, and yellow is the fourth picture, which is only in the media store.
     */
    private static final int[] COLORS = {Color.BLUE, Color.GREEN, Color.WHITE, Color.YELLOW};
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private MyBaseApplication app;

    /** Three pictures selected, a fourth in the media store; FADE at 2 s a picture. */
    @Before
    public void setUp() {
        TestMedia.install();
        app = (MyBaseApplication) RuntimeEnvironment.getApplication();
        // A pass adds no frames while isBreak is set, and passStopsOnBreakOrAnotherTheme leaves it
        // set, so it is cleared first.
        MyBaseApplication.isBreak = false;
        app.videoImages.clear();
        app.selectedTheme = THEMES.FADE;
        app.setCurrentTheme("FADE");
        app.setSecond(2);
        // No music and frame -1 are the defaults the tests start from;
        // frameShowsOverPreviewAndNoFrameClearsIt expects -1 for "no frame".
        app.setMusicData(null);
        app.setFrame(-1);
        for (int i = 0; i < 4; i++) {
            File file = TestMedia.picture(tmp.getRoot(), i + ".jpg", COLORS[i]);
            TestMedia.addImage(file, "Pics");
            Images image = new Images();
            image.ImagePath = file.getAbsolutePath();
            // Only pictures 0 to 2 are selected, so a slideshow starts at 3 x 30 = 90 frames.
            // Picture 3 stays in the media store for the picker to add.
            if (i < 3) app.addSelectedImage(image);
        }
    }

    /** From the arrange screen's Done, as the app gets there; the first frames are made and shown. */
    private PreviewActivity open() throws Exception {
        // The permission is granted before the arrange screen is built.
        TestMedia.grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ImageEditActivity edit = Robolectric.buildActivity(ImageEditActivity.class).setup().get();
        shadowOf(edit).clickMenuItem(R.id.menu_done);
        idle();
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class,
                shadowOf(edit).getNextStartedActivity()).setup().get();
        // Done on the arrange screen queues the frame maker. Running it here fills videoImages
        // before the preview's first frame is shown by step(1).
        nextService().run();
        step(1);
        return preview;
    }

    /** Services do not run on startService here: the next started one, ready to run. */
    private Runnable nextService() throws Exception {
        // This pops the next queued service intent. If none was started it returns null, and
        // getComponent would throw.
        Intent intent = shadowOf(app).getNextStartedService();
        // The service is created, but its worker thread is skipped: onHandleIntent is protected,
        // so reflection calls it directly. Returning a Runnable lets a test run the pass on a
        // thread of its own.
        IntentService service = Robolectric.buildService(Class.forName(intent.getComponent().getClassName())
                .asSubclass(IntentService.class), intent).create().get();
        Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        return () -> {
            try {
                handle.invoke(service, intent);
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
        };
    }

    private Runnable creator(String theme) throws Exception {
        // Frames are cleared and the theme made current before the start, so the pass counts from
        // zero and is not stopped for a theme mismatch.
        app.videoImages.clear();
        app.setCurrentTheme(theme);
        app.startService(new Intent(app, ImageCreatorService.class).putExtra("selected_theme", theme));
        return nextService();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void step(int frames) { // at 2 s a picture
        // 66 ms is about one frame at 15 frames a second, so 30 frames span a 2 s picture.
        // step(30) = 1980 ms moves the preview from picture 0 to picture 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(66L * frames));
    }

    private static void click(PreviewActivity a, int list, int pos) {
        RecyclerView rv = a.findViewById(list);
        // The click goes to the row's clickableView, not the row itself, and idle() lets the
        // posted work run.
        rv.findViewHolderForAdapterPosition(pos).itemView.findViewById(R.id.clickableView).performClick();
        idle();
    }

    private static void pick(PreviewActivity a, int button, int item) {
        // The button opens a list dialog, and the item is clicked at that position, with the same
        // number as its id.
        a.findViewById(button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, item);
    }

    private static void assertColor(int expected, int actual) {
        int diff = 0;
        // Sums the absolute differences of the blue, green and red bytes (shifts 0, 8 and 16),
        // ignoring alpha. Example: blue 0x0000FF against 0x0A05F0 gives 15 + 5 + 10 = 30, under
        // 60, so JPEG loss and blending still pass.
        for (int shift = 0; shift < 24; shift += 8) {
            diff += Math.abs((expected >> shift & 255) - (actual >> shift & 255));
        }
        assertTrue(Integer.toHexString(actual) + " is not " + Integer.toHexString(expected), diff < 60);
    }

    private static int shown(PreviewActivity a) {
        // Samples the centre (240, 240) of the bitmap now in ivPreview; frame images are 480
        // pixels wide.
        return ((BitmapDrawable) ((ImageView) a.findViewById(R.id.ivPreview)).getDrawable()).getBitmap().getPixel(240, 240);
    }

    private int frame(int i) {
        // Decodes frame i from its file on disk rather than from the screen.
        return BitmapFactory.decodeFile(app.videoImages.get(i)).getPixel(240, 240);
    }

    private static String run(String... cmd) throws Exception {
        // stderr is merged into stdout, and the output is read fully before waitFor, so a full
        // pipe cannot stall the child. The exit code is not checked.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes()).trim();
        p.waitFor();
        return out;
    }

    /** Done, the progress dialog, and the video the app opens when ffmpeg has made it. */
    private File done(PreviewActivity preview) throws Exception {
        shadowOf(preview).clickMenuItem(R.id.menu_done);
        assertTrue(PreviewActivity.percentdialog.isShowing());
        // Done shows the dialog and queues the video maker, which is run here.
        nextService().run();
        // Up to 600 rounds of idle plus 50 ms sleep. Every idle must return within 2 s, which
        // shows the main thread never blocked waiting for frames. The loop ends when the player is
        // started.
        for (int i = 0; i < 600; i++) {
            long start = System.nanoTime();
            idle();
            assertTrue("the screen waited for the frames", System.nanoTime() - start < 2_000_000_000L);
            Intent play = shadowOf(app).getNextStartedActivity();
            if (play != null) {
                assertEquals(VideoPlayActivity.class.getName(), play.getComponent().getClassName());
                assertEquals("false", play.getStringExtra("isfolder"));
                assertEquals("Create Video Please wait...", PreviewActivity.Progresstitle.getText().toString());
                assertNotEquals("0%", PreviewActivity.circleView.getText().toString());
                assertTrue(preview.isFinishing());
                // Once the video is made, the temporary frame folder is gone and the video sits in
                // APP_DIRECTORY.
                assertFalse(FileUtil.TEMP_DIRECTORY.exists());
                File video = new File(play.getStringExtra("path"));
                assertEquals(FileUtil.APP_DIRECTORY, video.getParentFile());
                return video;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no video made");
    }

    /** Duration, stream types and the first frame's corner colour. */
    private String[] probe(File video) throws Exception {
        File png = new File(tmp.getRoot(), "first.png");
        // Only the first frame is written to PNG. Its corner pixel (4, 4) falls on a frame border
        // when one is set, unlike the centre.
        run("ffmpeg", "-v", "error", "-y", "-i", video.getPath(), "-frames:v", "1", png.getPath());
        // Returns the duration in seconds, one codec type per line, and the corner pixel as a
        // decimal int.
        return new String[]{run("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", video.getPath()),
                run("ffprobe", "-v", "error", "-show_entries", "stream=codec_type", "-of", "csv=p=0", video.getPath()),
                Integer.toString(BitmapFactory.decodeFile(png.getPath()).getPixel(4, 4))};
    }

    @Test
    public void playsThemeFramesAndAnotherThemeRemakesThem() throws Exception {
        PreviewActivity preview = open();
        // 3 pictures x 30 frames = 90. After 30 more frames the preview has moved on to green.
        assertEquals(90, app.videoImages.size());
        assertColor(Color.BLUE, shown(preview));
        step(30);
        assertColor(Color.GREEN, shown(preview));

        // Row 2 of the theme list is ZOOM. Choosing it clears the frames at once, and a new pass
        // writes them under TEMP_DIRECTORY/ZOOM.
        click(preview, R.id.rvThemes, 2);
        assertEquals("ZOOM", app.getCurrentTheme());
        assertTrue(app.videoImages.isEmpty());
        nextService().run();
        step(1);
        assertEquals(90, app.videoImages.size());
        assertTrue(app.videoImages.get(0).startsWith(new File(FileUtil.TEMP_DIRECTORY, "ZOOM").getPath()));
        assertColor(Color.BLUE, shown(preview));
        File fade = new File(FileUtil.TEMP_DIRECTORY, "FADE"); // deleted on the adapter's own thread
        // The old FADE folder is removed off the main thread, so this polls up to 100 x 20 ms.
        for (int i = 0; i < 100 && fade.exists(); i++) Thread.sleep(20);
        assertFalse(fade.exists());
    }

    @Test
    public void frameShowsOverPreviewAndNoFrameClearsIt() throws Exception {
        PreviewActivity preview = open();
        // Row 1 of the frame list is frame1 and row 0 is "no frame". Choosing frame1 writes
        // frameFile at 480 pixels wide, and choosing no frame deletes it and sets -1.
        preview.findViewById(R.id.btnFrame).performClick();
        idle();
        click(preview, R.id.rvFrames, 1);
        assertEquals(R.drawable.frame1, app.getFrame());
        assertTrue(PreviewActivity.ivFrame.getDrawable() != null);
        assertEquals(480, BitmapFactory.decodeFile(FileUtil.frameFile.getPath()).getWidth());
        click(preview, R.id.rvFrames, 0);
        assertEquals(-1, app.getFrame());
        assertNull(PreviewActivity.ivFrame.getDrawable());
        assertFalse(FileUtil.frameFile.exists());
        step(1);
        RecyclerView rv = preview.findViewById(R.id.rvFrames);
        // After one frame step only the "no frame" row, row 0, is checked.
        for (int row = 0; row < 2; row++) {
            assertEquals(row == 0, ((CheckBox) rv.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.cbSelect)).isChecked());
        }
    }

    @Test
    public void musicSecondsAddAndArrangeAreKept() throws Exception {
        // A 2 s tone is given a 2000 ms duration in the media store. In the music dialog, item 1
        // picks it and item 0 clears it.
        File tone = TestMedia.music(tmp.getRoot(), "tone.mp3", 2);
        TestMedia.addAudio(tone, 2000);
        PreviewActivity preview = open();
        pick(preview, R.id.btnMusic, 1);
        assertEquals(tone.getAbsolutePath(), app.getMusicData().track_data);
        assertEquals(2000, app.getMusicData().track_duration);
        // Item 2 of the seconds dialog is 3 s. The frame count is unchanged by it: four pictures
        // still make 120 frames below.
        pick(preview, R.id.btnSecond, 2);
        assertEquals(3, app.getSecond(), 0);
        pick(preview, R.id.btnMusic, 0);
        assertNull(app.getMusicData());

        preview.findViewById(R.id.btnAdd).performClick();
        IntentForResult add = shadowOf(preview).getNextStartedActivityForResult();
        ImageSelectActivity select = Robolectric.buildActivity(ImageSelectActivity.class, add.intent).setup().get();
        idle();
        RecyclerView grid = select.findViewById(R.id.recycler_view_albumdeatil);
        // The picker lists the newest first, so position 0 is the yellow picture added last in
        // setUp.
        grid.findViewHolderForAdapterPosition(0).itemView.performClick(); // the newest, yellow
        select.findViewById(R.id.fab_done).performClick();
        shadowOf(preview).receiveResult(add.intent, shadowOf(select).getResultCode(), null);
        nextService().run();
        // 4 pictures x 30 = 120 frames, and the last, frame 119, is yellow.
        assertEquals(120, app.videoImages.size());
        assertColor(Color.YELLOW, frame(119));

        preview.findViewById(R.id.btnArrange).performClick();
        IntentForResult arrange = shadowOf(preview).getNextStartedActivityForResult();
        ImageEditActivity edit = Robolectric.buildActivity(ImageEditActivity.class, arrange.intent).setup().get();
        idle();
        RecyclerView rv = edit.findViewById(R.id.crvVideoAlbum);
        // Removing row 0, the blue picture, leaves three pictures: 90 frames, with green first.
        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivRemove).performClick();
        shadowOf(edit).clickMenuItem(R.id.menu_done);
        shadowOf(preview).receiveResult(arrange.intent, shadowOf(edit).getResultCode(), null);
        nextService().run();
        assertEquals(90, app.videoImages.size());
        assertColor(Color.GREEN, frame(0));
    }

    /**
     * Music of 3 s, 2 s a picture: cut to 2 x 3 - 1 s, with sound and frame1's red border. Done is
     * tapped while the last frames are still written, and the screen keeps answering meanwhile.
     */
    @Test
    public void doneMakesVideoWithMusicAndFrame() throws Exception {
        MusicData music = new MusicData();
        music.track_data = TestMedia.music(tmp.getRoot(), "tone.mp3", 3).getAbsolutePath();
        music.track_duration = 3000;
        app.setMusicData(music);
        app.setFrame(R.drawable.frame1);
        PreviewActivity preview = open();
        // The complete flag is held false for 4 s, so Done starts while frames still count as
        // unfinished. done() checks that each idle still returns within 2 s.
        ImageCreatorService.isImageComplate = false;
        new Thread(() -> {
            try {
                Thread.sleep(4000);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            ImageCreatorService.isImageComplate = true;
        }).start();
        String[] probe = probe(done(preview));
        assertEquals(5, Float.parseFloat(probe[0]), 0.3);
        assertTrue(probe[1].contains("audio"));
        // Corner of the first frame: frame1's border colour.
        assertColor(Color.rgb(229, 57, 53), Integer.parseInt(probe[2]));
    }

    /** No music, 1 s a picture: 1 x 3 s, no sound, no frame. */
    @Test
    public void doneWithoutMusicLastsSecondsTimesPictures() throws Exception {
        app.setSecond(1);
        String[] probe = probe(done(open()));
        assertEquals(3, Float.parseFloat(probe[0]), 0.3);
        // Without music the video has a single stream, video, and no frame leaves the corner
        // showing picture 0 in blue.
        assertEquals("video", probe[1]);
        assertColor(Color.BLUE, Integer.parseInt(probe[2]));
    }

    /** Picture i: frames 30i..30i+14 still, then the theme's move to picture i + 1; the last stays. */
    @Test
    public void everyThemeMakesThirtyFramesAPictureInOrder() throws Exception {
        // Sample frames and their colours. 0 and 14 are still picture 0. By 29 the move into
        // picture 1 has ended. 59 has reached white, and 60 to 89 stay on the last picture.
        int[] at = {0, 14, 29, 30, 44, 59, 60, 89};
        int[] color = {Color.BLUE, Color.BLUE, Color.GREEN, Color.GREEN, Color.GREEN, Color.WHITE, Color.WHITE, Color.WHITE};
        for (THEMES theme : THEMES.values()) {
            creator(theme.name()).run();
            assertTrue(ImageCreatorService.isImageComplate);
            assertEquals(90, app.videoImages.size());
            for (int i = 0; i < 90; i++) {
                // Frame i is named with five digits, such as 00007.jpg, in the theme's directory,
                // in order.
                assertEquals(FileUtil.getImageDirectory(theme.name()) + String.format("/%05d.jpg", i), app.videoImages.get(i));
            }
            for (int i = 0; i < at.length; i++) {
                assertColor(color[i], frame(at[i]));
            }
        }
    }

    /** A pass adds no frame once isBreak is set or its theme is no longer the current one. */
    @Test
    public void passStopsOnBreakOrAnotherTheme() throws Exception {
        // Run 0 stops the pass with isBreak, run 1 by making FADE current while WIPE is running.
        for (int stop = 0; stop < 2; stop++) {
            Thread pass = new Thread(creator("WIPE"));
            pass.start();
            // Waits until the pass has written at least one frame, so it is surely mid-way.
            while (app.videoImages.isEmpty()) {
                Thread.sleep(1);
            }
            assertFalse(ImageCreatorService.isImageComplate);
            if (stop == 0) {
                MyBaseApplication.isBreak = true;
            } else {
                app.setCurrentTheme("FADE");
            }
            // The size is taken after the stop, and the finished pass must not have grown it. It
            // still ends with isImageComplate true.
            int size = app.videoImages.size();
            pass.join();
            assertTrue(ImageCreatorService.isImageComplate);
            assertEquals(size, app.videoImages.size());
            assertTrue(size < 90);
        }
    }
}
