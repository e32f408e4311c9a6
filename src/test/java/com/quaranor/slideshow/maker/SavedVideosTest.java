/*
 * Tests My Creation, the list of saved videos, and the player over real MP4 files. setUp empties
 * APP_DIRECTORY, clears the static screen references and makes two 2 s red clips with ffmpeg, each
 * with a media store row. Their modified times order them older, then newer. Helpers build
 * activities from intents, idle the main looper and read the names the list shows, so each test
 * follows navigation through the intents the screens start. assertKept checks the file and its
 * media store row together, since a delete must remove both.
 */
package com.quaranor.slideshow.maker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.quaranor.slideshow.maker.util.FileUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** My Creation and the player of saved videos. */
@RunWith(RobolectricTestRunner.class)
public class SavedVideosTest {
    /**
     * Modified at 1,000,000 and 2,000,000 ms, so the newest-first list shows newer before older.
     */
    private File older, newer;

    @Before
    public void setUp() throws Exception {
        TestMedia.install();
        TestMedia.grant(Manifest.permission.READ_EXTERNAL_STORAGE);
        // These static references outlive an activity, so each test starts with none set.
        HomeActivity.home_activity = null;
        MyWorkActivity.myWorkActivity = null;
        // The folder is emptied and remade, so only the videos made here are listed.
        FileUtil.deleteFile(FileUtil.APP_DIRECTORY);
        FileUtil.APP_DIRECTORY.mkdirs();
        older = video("video_older.mp4", 1_000_000L);
        newer = video("video_newer.mp4", 2_000_000L);
    }

    /** An MP4 made by ffmpeg in APP_DIRECTORY, with its media store row. */
    private static File video(String name, long modified) throws Exception {
        File file = new File(FileUtil.APP_DIRECTORY, name);
        // The ffmpeg path is read from the ffmpeg.path property, or ffmpeg is found on PATH. lavfi
        // makes a 2 s, 64x64 red clip, its output is discarded, and the exit code must be 0.
        Process p = new ProcessBuilder(System.getProperty("ffmpeg.path", "ffmpeg"), "-y", "-loglevel", "error",
                "-f", "lavfi", "-i", "color=c=red:s=64x64:d=2", "-pix_fmt", "yuv420p", file.getPath())
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        assertEquals(0, p.waitFor());
        // The modified time is set after writing, since it decides the list order.
        file.setLastModified(modified);
        TestMedia.addVideo(file);
        return file;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The file and its media store row are both there, or both gone. */
    private static void assertKept(boolean kept, File file) {
        assertEquals(kept, file.exists());
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Video.Media.DATA + "=?",
                new String[]{file.getAbsolutePath()}, null)) {
            // The media store is queried by the file's DATA path: one row if kept, none if
            // deleted.
            assertEquals(kept ? 1 : 0, c.getCount());
        }
    }

    private static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // idle() runs the work the button posts, such as the delete and the list refresh.
        idle();
    }

    private static List<String> shownNames(MyWorkActivity work) {
        // Idles first so adapter changes are laid out, then reads only the attached rows.
        idle();
        RecyclerView rv = work.findViewById(R.id.rvVideos);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            names.add(((TextView) rv.getChildAt(i).findViewById(R.id.txt_name)).getText().toString());
        }
        return names;
    }

    private static View row(MyWorkActivity work, int i) {
        return ((RecyclerView) work.findViewById(R.id.rvVideos)).getChildAt(i);
    }

    private static MyWorkActivity myWork(Intent intent) {
        return Robolectric.buildActivity(MyWorkActivity.class, intent).setup().get();
    }

    private static VideoPlayActivity player(Intent intent) {
        return Robolectric.buildActivity(VideoPlayActivity.class, intent).setup().get();
    }

    /**
     * "true" opens the player as My Creation does; "false" as after a video is made, which
     * PreviewTest's done() expects.
     */
    private VideoPlayActivity player(String isfolder) {
        return player(new Intent().putExtra("path", newer.getAbsolutePath()).putExtra("isfolder", isfolder));
    }

    @Test
    public void myCreationListsDeletesAndOpensThePlayer() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.img_myCreation).performClick();
        idle();
        Intent page = shadowOf(home).getNextStartedActivity();
        assertEquals("home", page.getStringExtra("page"));
        MyWorkActivity work = myWork(page);
        assertEquals(Arrays.asList("video_newer.mp4", "video_older.mp4"), shownNames(work));

        // Row 1 is the older video. The negative button keeps it, and the positive one removes
        // both file and row and shrinks the list.
        row(work, 1).findViewById(R.id.img_delete).performClick();
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertKept(true, older);
        row(work, 1).findViewById(R.id.img_delete).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertKept(false, older);
        assertEquals(Arrays.asList("video_newer.mp4"), shownNames(work));

        row(work, 0).performClick();
        Intent play = shadowOf(work).getNextStartedActivity();
        assertEquals("true", play.getStringExtra("isfolder"));
        assertEquals(newer.getAbsolutePath(), play.getStringExtra("path"));
        // Home icon: every screen closes, nothing opens.
        VideoPlayActivity player = player(play);
        // With isfolder "true", the folder icon finishes home, list and player and starts nothing.
        player.findViewById(R.id.img_folder).performClick();
        assertTrue(home.isFinishing() && work.isFinishing() && player.isFinishing());
        assertNull(shadowOf(player).getNextStartedActivity());
    }

    @Test
    public void playerShowsTimesPlaysSeeksSharesAndCloses() throws Exception {
        VideoPlayActivity player = player("true");
        VideoView videoView = player.findViewById(R.id.videoView);
        TextView elapsed = player.findViewById(R.id.tvDuration1);
        TextView total = player.findViewById(R.id.tvDuration);
        String path = newer.getAbsolutePath();
        // The media player and VideoView are shadows, so a 2000 ms duration is registered and
        // onPrepared is called by hand. Times show as mm:ss, 00:00 of 00:02.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(2000, 0));
        MediaPlayer mp = new MediaPlayer();
        mp.setDataSource(path);
        mp.prepare();
        shadowOf(videoView).setDuration(2000);
        shadowOf(videoView).getOnPreparedListener().onPrepared(mp);
        assertEquals("00:00", elapsed.getText().toString());
        assertEquals("00:02", total.getText().toString());

        // The play button plays, tapping the video pauses, and the clicker view plays again.
        player.findViewById(R.id.ivPlayPause).performClick();
        assertTrue(videoView.isPlaying());
        videoView.performClick();
        assertFalse(videoView.isPlaying());
        player.findViewById(R.id.list_item_video_clicker).performClick();
        assertTrue(videoView.isPlaying());

        SeekBar seekBar = player.findViewById(R.id.sbVideo);
        // Stopping the drag seeks to 1500 ms. After 100 ms the elapsed label shows 00:01, since
        // 1500 ms is cut down to whole seconds.
        seekBar.setProgress(1500);
        player.onStopTrackingTouch(seekBar);
        assertEquals(1500, videoView.getCurrentPosition());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("00:01", elapsed.getText().toString());
        assertEquals("00:02", total.getText().toString());

        player.findViewById(R.id.img_share).performClick();
        assertFalse(videoView.isPlaying());
        Intent send = shadowOf(player).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/*", send.getType());
        assertEquals(Uri.fromFile(newer), send.getParcelableExtra(Intent.EXTRA_STREAM));

        // Both up and back finish the player.
        shadowOf(player).clickMenuItem(android.R.id.home);
        assertTrue(player.isFinishing());
        VideoPlayActivity back = player("true");
        back.onBackPressed();
        assertTrue(back.isFinishing());
    }

    @Test
    public void playerDeleteRemovesVideoAndMyCreationRefreshes() {
        // The controller is kept so the list can be paused and resumed after the delete.
        ActivityController<MyWorkActivity> controller =
                Robolectric.buildActivity(MyWorkActivity.class, new Intent().putExtra("page", "home")).setup();
        MyWorkActivity work = controller.get();
        row(work, 0).performClick();
        VideoPlayActivity player = player(shadowOf(work).getNextStartedActivity());

        player.findViewById(R.id.img_delete).performClick();
        // The negative button keeps the video and the player open; the positive one deletes it and
        // finishes the player.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertKept(true, newer);
        assertFalse(player.isFinishing());
        player.findViewById(R.id.img_delete).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertKept(false, newer);
        assertTrue(player.isFinishing());

        // Resuming reloads the list, which now shows only the older video.
        controller.pause().resume();
        assertEquals(Arrays.asList("video_older.mp4"), shownNames(work));
    }

    @Test
    public void folderIconOpensMyCreationAtStartWhoseBackOrUpReopensHome() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // With isfolder "false", the folder icon finishes home and the player and opens My
        // Creation with page "start".
        VideoPlayActivity player = player("false");
        player.findViewById(R.id.img_folder).performClick();
        assertTrue(home.isFinishing() && player.isFinishing());
        Intent page = shadowOf(player).getNextStartedActivity();
        assertEquals("start", page.getStringExtra("page"));

        MyWorkActivity work = myWork(page);
        // From page "start", both back and up finish the list and start HomeActivity.
        work.onBackPressed();
        MyWorkActivity up = myWork(page);
        shadowOf(up).clickMenuItem(android.R.id.home);
        for (MyWorkActivity closed : Arrays.asList(work, up)) {
            assertTrue(closed.isFinishing());
            assertEquals(HomeActivity.class.getName(),
                    shadowOf(closed).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void playerWithoutExtrasStaysOpen() {
        // With no extras, or with only a path, pause and resume leave the player open.
        ActivityController<VideoPlayActivity> none = Robolectric.buildActivity(VideoPlayActivity.class).setup();
        assertFalse(none.pause().resume().get().isFinishing());
        Intent pathOnly = new Intent().putExtra("path", newer.getAbsolutePath());
        assertFalse(Robolectric.buildActivity(VideoPlayActivity.class, pathOnly).setup().pause().resume().get()
                .isFinishing());
    }

    @Test
    public void listHoldsOnlyMp4NewestFirstElseEmptyText() throws Exception {
        // An older MP4, a newer MP3 and a theme image directory are added. Only the three MP4s are
        // listed, newest first, and the empty text is hidden.
        video("video_oldest.mp4", 500_000L);
        TestMedia.music(FileUtil.APP_DIRECTORY, "audio.mp3", 1).setLastModified(3_000_000L);
        FileUtil.getImageDirectory("theme");
        MyWorkActivity work = myWork(new Intent().putExtra("page", "home"));
        assertEquals(Arrays.asList("video_newer.mp4", "video_older.mp4", "video_oldest.mp4"), shownNames(work));
        assertEquals(View.GONE, work.findViewById(R.id.list_empty).getVisibility());
        // Opened from home: back only closes.
        work.onBackPressed();
        assertTrue(work.isFinishing());
        // With page "home", back finishes the list without starting anything.
        assertNull(shadowOf(work).getNextStartedActivity());

        // With the folder gone, the list is empty and the empty text is shown.
        FileUtil.deleteFile(FileUtil.APP_DIRECTORY);
        MyWorkActivity none = myWork(new Intent().putExtra("page", "home"));
        assertEquals(View.VISIBLE, none.findViewById(R.id.list_empty).getVisibility());
    }

    @Test
    public void timeRules() {
        // getDuration cuts to whole seconds: 999 is 00:00. Minutes do not roll into hours:
        // 3,661,000 ms is 61:01.
        assertEquals("00:00", FileUtil.getDuration(999));
        assertEquals("01:05", FileUtil.getDuration(65_000));
        assertEquals("61:01", FileUtil.getDuration(3_661_000));
        VideoPlayActivity player = player("true");
        // The results are whole seconds of the total: 8500 is 8 s, and 50 % of that is 4000.
        // 10,000 is 10 s, and 33 % is 3.3 s, cut to 3000.
        assertEquals(4000, player.progressToTimer(50, 8500));
        assertEquals(3000, player.progressToTimer(33, 10_000));
    }
}
