/*
 * Builds the final slideshow MP4 from a background intent by running FFmpeg commands one after
 * another. When the application holds music data, joinAudio first writes a concat list that
 * repeats the track and joins it into one audio file; the success callback of that run then starts
 * VideoCreate on a new thread, while without music VideoCreate runs at once. VideoCreate waits for
 * ImageCreatorService to finish the slide images, lists them in a concat file and encodes them,
 * optionally overlaying a frame image and adding the joined audio. The shared choice field tells
 * the one FFmpeg response handler which stage it is reporting: 1 for audio, 2 for video and 3
 * after the video succeeds. Progress parsed from FFmpeg output drives PreviewActivity's static
 * widgets, and success opens VideoPlayActivity, possibly after an interstitial ad.
 */
package com.quaranor.slideshow.maker.service;

import android.app.IntentService;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.appizona.yehiahd.fastsave.FastSave;
import com.quaranor.slideshow.maker.MyBaseApplication;
import com.quaranor.slideshow.maker.OnProgressReceiver;
import com.quaranor.slideshow.maker.PreviewActivity;
import com.quaranor.slideshow.maker.QuaranorHelper;
import com.quaranor.slideshow.maker.VideoPlayActivity;
import com.quaranor.slideshow.maker.util.FileUtil;
import com.quaranor.slideshow.maker.util.ScalingUtilities;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import nl.bravobit.ffmpeg.ExecuteBinaryResponseHandler;
import nl.bravobit.ffmpeg.FFmpeg;
import nl.bravobit.ffmpeg.FFtask;

public class CreateVideoService extends IntentService {
    private static final String TAG = "FFMPG_ASync";
    private File videoListFile;
    private File audioFile;
    private File audioListFile;
    /**
     * Expected video length in seconds, set in createVideo. It is the denominator for every
     * progress percentage and the -t limit of the music commands.
     */
    private float toatalSecond;
    /**
     * Absolute path of the MP4 being written, set in VideoCreate and handed to VideoPlayActivity
     * as the "path" extra.
     */
    public static String videoPath;
    /**
     * Stage marker read by the FFmpeg callbacks: 1 while audio is joined, 2 while video is
     * encoded, 3 once the video has succeeded.
     */
    int choice;
    FFtask ffmpeg_task;
    FFmpeg ffmpeg;
    String filepath;
    MyBaseApplication application;

    /**
     * The system creates the service through this public no-argument constructor; the class name
     * becomes the worker thread name.
     */
    public CreateVideoService() {
        this(CreateVideoService.class.getName());
    }

    public CreateVideoService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // IntentService calls this on its worker thread. The support check only logs, so
        // createVideo runs whether or not FFmpeg is supported.
        application= MyBaseApplication.getInstance();
        loadFFMpegBinary();
        createVideo();
    }

    private void loadFFMpegBinary() {
        try {
            FFmpeg ffmpeg = FFmpeg.getInstance(this);
            if (ffmpeg.isSupported()) {
                versionFFmpeg();
            } else {
                Log.e("FFMPEG :", "ffmpeg not supported!");
            }
        } catch (Exception e) {
            Log.d("Create Video:", "EXception no controlada : " + e);
        }
    }

    private void versionFFmpeg() {
        FFmpeg ffmpeg = FFmpeg.getInstance(this);
        ffmpeg.execute(new String[]{"-version"}, new ExecuteBinaryResponseHandler() {

            @Override
            public void onSuccess(String message) {
                Log.d("VideoActivity", message);
            }

            @Override
            public void onProgress(String message) {
                Log.d("VideoActivity", message);
            }
        });
    }

    private void showUnsupportedExceptionDialog() {
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("Not Supported")
                .setMessage("Device Not Supported")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        stopSelf();
                    }
                })
                .create()
                .show();
    }


    private void createVideo() {
        // One slide per selected image, each lasting getSecond seconds, minus one second; for
        // example 5 images at 3 seconds give 3 * 5 - 1 = 14.
        toatalSecond = (application.getSecond() * application.getSelectedImages().size()) - 1;
        // With music, the audio is joined first and VideoCreate is started from that command's
        // success callback; without music the video is encoded directly.
        if (application.getMusicData() != null) joinAudio(); else VideoCreate();
        System.gc();
    }


    private void VideoCreate() {
        // Set before any video command starts, so its progress lines are parsed as percentages and
        // its success finishes the flow.
        choice = 2;
        // Busy-wait until all slide images have been written
        while (true) {
            if (ImageCreatorService.isImageComplate) {
                break;
            }
        }
        Log.e("createVideo", "video create start");

        // The list is deleted first because appendVideoList opens it in append mode; otherwise
        // entries from a previous run would stay in it.
        videoListFile = new File(FileUtil.TEMP_DIRECTORY, "video.txt");

        if (videoListFile.exists()) {
            videoListFile.delete();
        }

        for (int i = 0; i < application.videoImages.size(); i++) {
            // Each line uses the concat demuxer form file '<path>'; the -safe 0 option below lets
            // those absolute paths through.
            String imageSlide = String.format("file '%s'", application.videoImages.get(i));
            appendVideoList(imageSlide);
        }

        // The name carries a timestamp in the form yyyy_MMM_dd_HH_mm_ss, so each run writes a new
        // file in APP_DIRECTORY.
        videoPath = new File(FileUtil.APP_DIRECTORY, getVideoName()).getAbsolutePath();

        if (application.getMusicData() == null) {
            // The input rate makes each slide's group of entries span getSecond seconds: 30
            // entries per image at 3 seconds gives a rate of 10, so 30 entries last 3 seconds. The
            // output is written at 30 fps, and -y overwrites an existing file.
            String cmd[] = {"-y", "-r", String.valueOf(ImageCreatorService.FRAMES_PER_IMAGE / application.getSecond()), "-f", "concat", "-safe", "0", "-i",
                    videoListFile.getAbsolutePath(), "-r", "30", "-c:v", "libx264",
                    "-preset", "ultrafast", "-pix_fmt", "yuv420p", videoPath};
            ExecuteFFMPEGTask(cmd);

        } else {
            // getFrame returns a drawable resource id, or -1 when no frame is chosen.
            if (application.getFrame() != -1) {
                filepath = FileUtil.frameFile.getAbsolutePath();
                // The frame PNG is cached in frameFile and is only decoded, scaled and written
                // when the file is absent.
                if (!FileUtil.frameFile.exists()) {
                    try {
                        Bitmap bitmapBig = BitmapFactory.decodeResource(getResources(), application.getFrame());

                        // Center-cropping to VIDEO_WIDTH by VIDEO_HEIGHT makes the frame match the
                        // video size, so the overlay at 0:0 covers it exactly.
                        if (bitmapBig.getWidth() != MyBaseApplication.VIDEO_WIDTH || bitmapBig.getHeight() != MyBaseApplication.VIDEO_HEIGHT) {
                            bitmapBig = ScalingUtilities.scaleCenterCrop(bitmapBig, MyBaseApplication.VIDEO_WIDTH, MyBaseApplication.VIDEO_HEIGHT);
                        }

                        FileOutputStream out = new FileOutputStream(FileUtil.frameFile);
                        bitmapBig.compress(Bitmap.CompressFormat.PNG, 100, out);
                        out.flush();
                        out.close();

                        bitmapBig.recycle();
                        System.gc();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }


                // Three inputs: the slide list, the frame PNG laid over the video at the top-left
                // corner, and the joined audio. -t cuts the output to toatalSecond, because the
                // repeated audio is at least that long.
                String cmd[] = {"-r", String.valueOf(ImageCreatorService.FRAMES_PER_IMAGE / application.getSecond()), "-f", "concat", "-safe", "0",
                        "-i", videoListFile.getAbsolutePath(), "-i", FileUtil.frameFile.getAbsolutePath(),
                        "-i", audioFile.getAbsolutePath(), "-filter_complex",
                        "overlay= 0:0",
                        "-strict", "experimental", "-r", String.valueOf(ImageCreatorService.FRAMES_PER_IMAGE / application.getSecond()), "-t", String.valueOf(toatalSecond),
                        "-c:v", "libx264", "-preset", "ultrafast", "-pix_fmt", "yuv420p", "-ac", "2", videoPath};


                ExecuteFFMPEGTask(cmd);
            } else {
                // Same command as the frame branch without the overlay input, so it takes just the
                // slide list and the joined audio.
                String cmd[] = {"-r", String.valueOf(ImageCreatorService.FRAMES_PER_IMAGE / application.getSecond()), "-f", "concat", "-safe", "0",
                        "-i", videoListFile.getAbsolutePath(),
                        "-i", audioFile.getAbsolutePath(), "-strict", "experimental", "-r", String.valueOf(ImageCreatorService.FRAMES_PER_IMAGE / application.getSecond()), "-t", String.valueOf(toatalSecond),
                        "-c:v", "libx264", "-preset", "ultrafast", "-pix_fmt", "yuv420p", "-ac", "2", videoPath};

                ExecuteFFMPEGTask(cmd);

            }
        }
    }

    /**
     * Lookbehind match of the digits, colons and dots after "time=" in an FFmpeg progress line;
     * for example time=00:00:07.52 yields 00:00:07.52.
     */
    String timeRe = "(?<=time=)[\\d:.]*";

    /**
     * Converts one FFmpeg output line into a whole percentage of toatalSecond. A line without
     * time= returns the previous value, so the progress circle does not drop back to zero.
     */
    private int durationToProgress(String progres) {
        Pattern re = Pattern.compile(timeRe);
        Matcher m = re.matcher(progres);

        if (TextUtils.isEmpty(progres) || !progres.contains("time=")) {
            Log.e("time", "not contain time " + progres);
            return last;
        }
        int progress = 0;
        while (m.find()) {
            String timeStr = m.group();
            // The match excludes "time=", so lastIndexOf gives -1 and substring(0) keeps the whole
            // hh:mm:ss text. For example 00:00:07.52 is 7.52 seconds, which against 14 seconds
            // gives (int)(752 / 14) = 53.
            String[] split = timeStr.substring(timeStr.lastIndexOf('=') + 1).split(":");
            float totalSecond = Float.valueOf(split[0]) * 60 * 60 + Float.valueOf(split[1]) * 60 + Float.valueOf(split[2]);
            Log.e("time", "totalSecond:" + totalSecond);
            progress = (int) (totalSecond * 100 / toatalSecond);

            // Also sends the unrounded percentage to the application's progress receiver.
            updateInMili(totalSecond);
        }
        last = progress;
        return last;
    }

    /**
     * Last percentage computed, returned for lines that carry no time value.
     */
    int last = 0;

    /**
     * Posts to the main looper so the receiver is called on the UI thread; nothing happens when no
     * receiver is registered.
     */
    private void updateInMili(final float totalSecond) {
        final double progress = totalSecond * 100.0 / toatalSecond;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                OnProgressReceiver onProgressReceiver = application.getOnProgressReceiver();
                if (onProgressReceiver != null) {
                    Log.e("timeToatal", "progress __" + progress);
                    onProgressReceiver.onVideoProgressFrameUpdate((float) progress);
                }
            }
        });

    }


    private void joinAudio() {
        choice = 1;
        audioListFile = new File(FileUtil.TEMP_DIRECTORY, "audio.txt");

        // Stale list and output files are removed, so the append-mode list starts empty and no old
        // audio.mp3 remains at the target path.
        audioFile = new File(FileUtil.APP_DIRECTORY, "audio.mp3");

        if (audioListFile.exists()) {
            audioListFile.delete();
        }

        if (audioFile.exists()) {
            audioFile.delete();
        }

        // Repeat the track in the concat list until it covers the whole video
        for (int i = 0; ; i++) {
            String audioLine = String.format("file '%s'", application.getMusicData().track_data);
            appendAudioList(audioLine);

            Log.e("audio", i + " is D  " + toatalSecond * 1000 + "___" + application.getMusicData().track_duration * i);
            if (toatalSecond * 1000 <= application.getMusicData().track_duration * i) {
                // Stream copy joins the repeated entries into audio.mp3 without re-encoding;
                // success of this command (choice 1) starts the video stage.
                String cmd[] = {"-f", "concat", "-safe", "0", "-i", audioListFile.getAbsolutePath(),
                        "-c", "copy",  "-preset", "ultrafast", "-ac", "2", audioFile.getAbsolutePath()};
                ExecuteFFMPEGTask(cmd);
                break;
            }
        }
    }


    private String getVideoName() {
        // Locale.ENGLISH keeps the month abbreviation the same on every device locale.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MMM_dd_HH_mm_ss", Locale.ENGLISH);
        return "video_" + sdf.format(new Date()) + ".mp4";
    }

    /**
     * Opens, appends one line and closes on each call, creating the temp directory and the file
     * first when needed.
     */
    public void appendVideoList(String text) {
        if (!FileUtil.TEMP_DIRECTORY.exists()) {
            FileUtil.TEMP_DIRECTORY.mkdirs();
        }
        videoListFile = new File(FileUtil.TEMP_DIRECTORY, "video.txt");

        Log.d("FFMPEG", "File append " + text);


        if (!videoListFile.exists()) {
            try {
                videoListFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        try {
            BufferedWriter buf = new BufferedWriter(new FileWriter(videoListFile, true));
            buf.append(text);
            buf.newLine();
            buf.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Same as appendVideoList, but for the audio concat list.
     */
    public void appendAudioList(String text) {
        if (!FileUtil.TEMP_DIRECTORY.exists()) {
            FileUtil.TEMP_DIRECTORY.mkdirs();
        }
        audioListFile = new File(FileUtil.TEMP_DIRECTORY, "audio.txt");


        if (!audioListFile.exists()) {
            try {
                audioListFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        try {
            BufferedWriter buf = new BufferedWriter(new FileWriter(audioListFile, true));
            buf.append(text);
            buf.newLine();
            buf.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Runs the command asynchronously and reacts according to the current choice, so the caller
     * must set choice before the callbacks can fire.
     */
    private void ExecuteFFMPEGTask(String command[]) {

        ffmpeg_task = FFmpeg.getInstance(this).execute(command, new ExecuteBinaryResponseHandler() {

            @Override
            public void onStart() {
                Log.e(TAG, "Started command : ffmpeg " + command);
            }

            @Override
            public void onFinish() {
                Log.e(TAG, "Finished command : ffmpeg " + command);
                // choice becomes 3 only in the video-success branch below, so the audio run's
                // finish never dismisses the dialog.
                if (choice == 3) {
                    PreviewActivity.percentdialog.dismiss();
                }
            }

            @Override
            public void onSuccess(String message) {
                Log.e(TAG, "SUCCESS with output : " + message);
                // Audio join finished, so start the video encode; VideoCreate sets choice to 2 for
                // the next callbacks. It waits for the slide images, so it runs off the main thread.
                if (choice == 1) {
                    new Thread(CreateVideoService.this::VideoCreate).start();
                    // Resets the circle to zero for the video stage that was just started.
                    PreviewActivity.circleView.setValue(0);
                    PreviewActivity.circleView.setVisibility(View.VISIBLE);
                } else if (choice == 2) {
                    Log.d(TAG, "progress : Video Done Successfully " + message);
                    if (PreviewActivity.previewActivity != null) {
                        PreviewActivity.previewActivity.finish();
                    }
                    stopSelf();
                    // The stored REMOVE_ADS flag decides between the interstitial ad chain and
                    // opening playback directly.
                    if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false))
                        ShowFBInterstitialAd();
                    else
                        VideoPlayScreen();

                    // Setting 3 stops later callbacks from repeating this branch; deleting the
                    // temp directory removes the list files and slide images.
                    choice = 3;
                    FileUtil.deleteTempDir();
                }

            }

            @Override
            public void onProgress(String message) {
                Log.d(TAG, "progress : " + message);
                // The audio join only updates the title; only the video stage parses times into
                // the circle value.
                if (choice == 1) {
                    PreviewActivity.Progresstitle.setText("Loading....\nSave Audio Please wait...");
                } else if (choice == 2) {
                    int progress = durationToProgress(message);
                    PreviewActivity.Progresstitle.setText("Create Video Please wait...");
                    PreviewActivity.circleView.setValue(progress);
                }
            }

            @Override
            public void onFailure(String message) {
                Log.d(TAG, "FAILED with output : " + message);
                // Either stage's failure only closes the dialog; choice is unchanged, so a failed
                // audio join never starts VideoCreate.
                PreviewActivity.percentdialog.dismiss();
            }
        });
    }

    /**
     * Falls back to playback when the ad is missing or not yet loaded; when the ad is shown,
     * playback is not started here.
     */
    private void ShowAdMobInterstitialAd() {
        if (PreviewActivity.ad_mob_interstitial != null) {
            if (PreviewActivity.ad_mob_interstitial.isLoaded()) {
                PreviewActivity.ad_mob_interstitial.show();
            } else {
                VideoPlayScreen();
            }
        } else {
            VideoPlayScreen();
        }
    }

    /**
     * Tries this interstitial first and falls through to the other ad chain when it is missing or
     * not loaded.
     */
    private void ShowFBInterstitialAd() {
        if (PreviewActivity.fb_interstitialAd != null) {
            if (PreviewActivity.fb_interstitialAd.isAdLoaded()) {
                PreviewActivity.fb_interstitialAd.show();
            } else {
                ShowAdMobInterstitialAd();
            }
        } else {
            ShowAdMobInterstitialAd();
        }
    }


    private void VideoPlayScreen() {
        QuaranorHelper.is_come_from_my_work = false;
        Intent i = new Intent(CreateVideoService.this, VideoPlayActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a Service
        // context rather than an activity.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("isfolder", "false");
        i.putExtra("path", videoPath);
        startActivity(i);
    }
}
