/*
 * Robolectric tests that walk the home, picker and arrange screens using pictures written to a
 * temporary folder and registered through TestMedia. Native graphics mode lets Glide decode the
 * JPEGs, so album covers can be checked by pixel colour. Helpers open each next screen with the
 * exact intent the previous one started, so extras pass along as in the app. Results are read from
 * the application's selection or the picker's static lists. Those statics outlive each test's
 * screens, so setUp clears them and isBreak first.
 */
package com.quaranor.slideshow.maker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.quaranor.slideshow.maker.data.Images;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Home, picker and arrange screens, joined as the app joins them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PickAndArrangeTest {
    /**
     * The toast text the picker shows when Done is tapped with too few pictures.
     */
    private static final String TOO_FEW = "Please Select more images to create video!";
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File t1, t2, p1, p2, p3;

    @Before
    public void setUp() {
        TestMedia.install();
        ImageSelectActivity.imagesSelected.clear();
        ImageSelectActivity.selectionTitle = 0;
        MyBaseApplication.isBreak = false;
    }

    /** Trips, then the newer Pets (its newest rows a GIF and a missing file), then Gifs (nothing to show). */
    private void albums() {
        // The order of adding decides recency. The tests expect Pets, the last album added that
        // has usable pictures, to be listed first.
        t1 = add("t1.jpg", Color.RED, "Trips");
        t2 = add("t2.jpg", Color.GREEN, "Trips");
        p1 = add("p1.jpg", Color.BLUE, "Pets");
        p2 = add("p2.jpg", Color.YELLOW, "Pets");
        p3 = add("p3.jpg", Color.CYAN, "Pets");
        add("anim.GIF", Color.MAGENTA, "Pets");
        // Registered without writing the file, so the entry points to a missing path.
        TestMedia.addImage(new File(tmp.getRoot(), "gone.jpg"), "Pets");
        add("clip.gif", Color.BLACK, "Gifs");
    }

    private File add(String name, int color, String bucket) {
        // Writes a picture of one solid colour and registers it under the given album name.
        File file = TestMedia.picture(tmp.getRoot(), name, color);
        TestMedia.addImage(file, bucket);
        return file;
    }

    private static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static Intent next(Activity activity, Class<?> expected) {
        // Idles first so that a start queued on the looper is recorded. Fails if nothing was
        // started or if another screen was started.
        idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static ImageSelectActivity picker() {
        // Only read permission is granted here, which is enough for the picker.
        TestMedia.grant(Manifest.permission.READ_EXTERNAL_STORAGE);
        HomeActivity home = start(HomeActivity.class, null);
        home.findViewById(R.id.img_CreateVideo).performClick();
        return start(ImageSelectActivity.class, next(home, ImageSelectActivity.class));
    }

    /** Pets' pictures picked newest first, then Done: arranging [p3, p2, p1]. */
    private ImageEditActivity arrange() {
        albums();
        ImageSelectActivity picker = picker();
        // The picture list opens on the first album, Pets, whose pictures run newest first: p3,
        // p2, p1.
        pick(picker, 0, 1, 2);
        picker.findViewById(R.id.fab_done).performClick();
        return start(ImageEditActivity.class, next(picker, ImageEditActivity.class));
    }

    private static void pick(Activity picker, int... positions) {
        for (int pos : positions) {
            row(picker, R.id.recycler_view_albumdeatil, pos).performClick();
        }
    }

    private static void idle() {
        // Advances the looper clock by 100 ms, so posts delayed up to that long run too, not only
        // those due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static View row(Activity activity, int list, int pos) {
        idle();
        // Idles so the list has been laid out before the holder is looked up.
        return ((RecyclerView) activity.findViewById(list)).findViewHolderForAdapterPosition(pos).itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void drag(ImageEditActivity edit, int from, int to) {
        RecyclerView rv = edit.findViewById(R.id.crvVideoAlbum);
        idle();
        // Calls the screen's touch callback as ItemTouchHelper would: one move, then the idle
        // state that follows a drop.
        edit.itemTouchCallback.onMoved(rv, rv.findViewHolderForAdapterPosition(from), from,
                rv.findViewHolderForAdapterPosition(to), to, 0, 0);
        edit.itemTouchCallback.onSelectedChanged(null, ItemTouchHelper.ACTION_STATE_IDLE);
    }

    private static List<String> paths(File... files) {
        List<String> paths = new ArrayList<>();
        for (File file : files) {
            paths.add(file.getAbsolutePath());
        }
        return paths;
    }

    private static List<String> selection() {
        List<String> paths = new ArrayList<>();
        for (Images image : MyBaseApplication.getInstance().getSelectedImages()) {
            paths.add(image.ImagePath);
        }
        return paths;
    }

    private static float endAlpha(View view) {
        // Evaluates the animation at its own end time instead of running it, which gives the alpha
        // the view settles on.
        Animation animation = view.getAnimation();
        Transformation t = new Transformation();
        animation.setStartTime(0);
        animation.getTransformation(animation.getDuration(), t);
        return t.getAlpha();
    }

    /** The album cover's centre colour once Glide has drawn it: near, as JPEG shifts it a little. */
    private static void assertCover(int expected, View row) throws InterruptedException {
        ImageView view = row.findViewById(R.id.album_cover);
        // Waits up to 200 rounds of 10 ms for Glide to set the drawable, idling each round.
        for (int i = 0; i < 200 && view.getDrawable() == null; i++) {
            Thread.sleep(10);
            idle();
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        int c = bitmap.getPixel(view.getWidth() / 2, view.getHeight() / 2);
        // The summed channel gap must stay under 60. Expecting green (0, 255, 0) and reading (3,
        // 250, 10) gives 3 + 5 + 10 = 18, which passes. The failure message shows the read colour
        // in hex.
        assertTrue(Integer.toHexString(c), Math.abs(Color.red(expected) - Color.red(c))
                + Math.abs(Color.green(expected) - Color.green(c)) + Math.abs(Color.blue(expected) - Color.blue(c)) < 60);
    }

    @Test
    public void homePlaysSampleVideoAndPlayPauseFadesTheIcon() {
        HomeActivity home = start(HomeActivity.class, null);
        VideoView video = home.findViewById(R.id.videoView);
        View icon = home.findViewById(R.id.ivPlayPause);
        // The home screen plays the bundled sample_video raw resource as soon as it opens.
        assertEquals("android.resource://" + home.getPackageName() + "/raw/sample_video", shadowOf(video).getVideoPath());
        assertTrue(video.isPlaying());
        icon.performClick();
        assertFalse(video.isPlaying());
        // The first tap pauses and the icon's fade ends at alpha 0.1. The second tap plays and the
        // fade ends at 0.
        assertEquals(0.1f, endAlpha(icon), 0.001f);
        icon.performClick();
        assertTrue(video.isPlaying());
        assertEquals(0f, endAlpha(icon), 0.001f);
    }

    @Test
    public void createOpensPickerWithAlbumsNewestFirstAndAnAlbumTapListsItsPictures() throws Exception {
        albums();
        ImageSelectActivity picker = picker();
        // Albums are listed newest first: Pets at 0 and Trips at 1. Trips' cover is its newest
        // picture, t2, which is green.
        View trips = row(picker, R.id.recycler_view_album, 1);
        assertEquals("Pets", text(row(picker, R.id.recycler_view_album, 0), R.id.album_name));
        assertEquals("Trips", text(trips, R.id.album_name));
        assertCover(Color.GREEN, trips);
        trips.performClick();
        // Tapping an album replaces mediaList with that album's pictures, newest first.
        assertEquals(paths(t2, t1), ImageSelectActivity.mediaList);
        assertEquals(2, ((RecyclerView) picker.findViewById(R.id.recycler_view_albumdeatil)).getAdapter().getItemCount());
    }

    @Test
    public void pictureTapsFillStripAndCountWhichRemoveAndClearEmpty() {
        albums();
        ImageSelectActivity picker = picker();
        View screen = picker.getWindow().getDecorView();
        // Pets lists p3, p2, p1, so positions 0 and 2 pick p3 and p1, kept in tap order.
        pick(picker, 0, 2);
        assertEquals("2", text(screen, R.id.tvImageCount));
        assertEquals(paths(p3, p1), ImageSelectActivity.imagesSelected);
        // Removing from the selected strip updates both the count and imagesSelected.
        row(picker, R.id.RVSelected_img_list, 0).findViewById(R.id.ivRemove).performClick();
        assertEquals("1", text(screen, R.id.tvImageCount));
        assertEquals(paths(p1), ImageSelectActivity.imagesSelected);
        picker.findViewById(R.id.btnClear).performClick();
        assertEquals("0", text(screen, R.id.tvImageCount));
        assertEquals(0, ((RecyclerView) picker.findViewById(R.id.RVSelected_img_list)).getAdapter().getItemCount());
    }

    @Test
    public void pickerWithOnlyGifsAndMissingFilesShowsTheEmptyView() {
        // Neither album has a usable picture: one holds only a GIF and the other points to a
        // missing file.
        add("clip.gif", Color.BLACK, "Gifs");
        TestMedia.addImage(new File(tmp.getRoot(), "gone.jpg"), "Lost");
        ImageSelectActivity picker = picker();
        assertEquals(View.VISIBLE, picker.findViewById(R.id.emty_txt_layout).getVisibility());
        assertEquals(View.GONE, picker.findViewById(R.id.album_layout).getVisibility());
        assertEquals(View.GONE, picker.findViewById(R.id.fab_done).getVisibility());
    }

    @Test
    public void doneWantsThreePicturesThenArrangeOpensWithTheSelectionInOrder() {
        albums();
        ImageSelectActivity picker = picker();
        // Two taps, p1 then p3, fall short of the three that Done needs, so only a toast appears.
        pick(picker, 2, 0);
        picker.findViewById(R.id.fab_done).performClick();
        assertEquals(TOO_FEW, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(picker).getNextStartedActivity());
        pick(picker, 1);
        picker.findViewById(R.id.fab_done).performClick();
        next(picker, ImageEditActivity.class);
        // The selection handed to arrange follows tap order, not album order.
        assertEquals(paths(p1, p3, p2), selection());
    }

    @Test
    public void arrangeDragSwapsTheSelectionAndRemovingAllShowsTheEmptyView() {
        ImageEditActivity edit = arrange();
        // Arrange opens in edit mode, so the first row runs the shared shake animation.
        assertSame(ImageEditActivity.shake, row(edit, R.id.crvVideoAlbum, 0).getAnimation());
        // Dragging 0 to 1 on [p3, p2, p1] gives [p2, p3, p1]. It also raises isBreak, so any frame
        // pass in progress stops.
        drag(edit, 0, 1);
        assertEquals(paths(p2, p3, p1), selection());
        assertTrue(MyBaseApplication.isBreak);
        for (int i = 0; i < 3; i++) {
            // Always row 0, since every removal shifts the remaining rows up.
            row(edit, R.id.crvVideoAlbum, 0).findViewById(R.id.ivRemove).performClick();
        }
        idle();
        assertTrue(selection().isEmpty());
        assertEquals(View.VISIBLE, edit.findViewById(R.id.list_empty).getVisibility());
    }

    @Test
    public void arrangeDoneOpensPreviewAndClosesPickerAndBackCloses() {
        ImageEditActivity edit = arrange();
        // Read through the picker's static reference so the test can check that Done on arrange
        // closes the picker too.
        ImageSelectActivity picker = ImageSelectActivity.imageSelectActviity;
        TestMedia.grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(edit).clickMenuItem(R.id.menu_done);
        assertTrue(picker.isFinishing());
        next(edit, PreviewActivity.class);
        assertTrue(edit.isFinishing());

        // Reopened with the same intent. Back then closes it without starting another screen.
        ImageEditActivity again = start(ImageEditActivity.class, edit.getIntent());
        again.onBackPressed();
        assertTrue(again.isFinishing());
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void homeBackFinishesAndWithoutPermissionNothingOpens() {
        // No permission is granted here, so the Create tap starts nothing.
        HomeActivity home = start(HomeActivity.class, null);
        home.findViewById(R.id.img_CreateVideo).performClick();
        idle();
        assertNull(shadowOf(home).getNextStartedActivity());
        home.onBackPressed();
        assertTrue(home.isFinishing());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    // Rules the screens rest on.

    @Test
    public void gifsAndMissingFilesAreLeftOutOfAlbumsCoversAndPictures() throws Exception {
        albums();
        ImageSelectActivity picker = picker();
        // Only Pets and Trips are listed: the Gifs album has nothing usable and is left out.
        assertEquals(2, ((RecyclerView) picker.findViewById(R.id.recycler_view_album)).getAdapter().getItemCount());
        // Pets' cover is p3, cyan, not the newer anim.GIF or gone.jpg. The upper-case GIF
        // extension is left out as well.
        assertCover(Color.CYAN, row(picker, R.id.recycler_view_album, 0));
        assertEquals(paths(p3, p2, p1), ImageSelectActivity.mediaList);
    }

    @Test
    public void dragSwapsOnlyTheTwoPicturesAndKeepsTheSmallestPositionTouched() {
        ImageEditActivity edit = arrange();
        drag(edit, 2, 0);
        // Dragging 2 to 0 on [p3, p2, p1] gives [p1, p2, p3]. p2 stays put, so the two ends trade
        // places rather than p1 moving to the front.
        assertEquals(paths(p1, p2, p3), selection());
        drag(edit, 2, 1);
        assertEquals(paths(p1, p3, p2), selection());
        // min_pos keeps the smallest position touched over both drags, 0, not the 1 from the last
        // drag.
        assertEquals(0, MyBaseApplication.getInstance().min_pos);
    }
}
