/*
 * Runs on IntentService's single worker thread. For each intent it reads the theme name, takes a
 * snapshot of the selection and renders 30 frames per picture into that theme's temp folder as
 * numbered JPEGs. Each path is added to application.videoImages under that list's lock, so other
 * threads can use frames while rendering goes on. The pass checks MyBaseApplication.isBreak and
 * the current theme before and after every frame, and either one stops it early. isImageComplate
 * is set when the pass ends, whether it finished, stopped or failed on a write.
 */
package com.quaranor.slideshow.maker.service;

import android.app.IntentService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.Log;

import androidx.annotation.Nullable;

import com.quaranor.slideshow.maker.MyBaseApplication;
import com.quaranor.slideshow.maker.data.Images;
import com.quaranor.slideshow.maker.themes.THEMES;
import com.quaranor.slideshow.maker.util.FileUtil;
import com.quaranor.slideshow.maker.util.ScalingUtilities;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Makes the frames of one theme for the selected pictures, FRAMES_PER_IMAGE a picture, as JPEGs
 * in the theme's folder, and appends each path to the application's videoImages as it is written.
 */
public class ImageCreatorService extends IntentService {
    /** The encoder shows them at 30 / getSecond() a second, so a picture lasts getSecond(). */
    public static final int FRAMES_PER_IMAGE = 30;
    /**
     * Volatile because other threads poll it while the worker thread writes it. It is cleared at
     * the start of each pass and set at the end.
     */
    public static volatile boolean isImageComplate = false;
    MyBaseApplication application;

    public ImageCreatorService() {
        this(ImageCreatorService.class.getName());
    }

    public ImageCreatorService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        application = MyBaseApplication.getInstance();
        isImageComplate = false;
        // Passes run one after another, so a break asked for has stopped the pass before this one.
        MyBaseApplication.isBreak = false;
        String theme = intent.getStringExtra("selected_theme");
        try {
            createImages(THEMES.valueOf(theme), theme);
        } catch (IOException e) {
            Log.e("ImageCreator", "frame not written", e);
        }
        isImageComplate = true;
    }

    /**
     * Picture i gives frames i * 30 to i * 30 + 29: it stays still for the first half and moves to
     * picture i + 1 in the second; the last picture stays still.
     */
    private void createImages(THEMES theme, String name) throws IOException {
        // A copy, so removals or swaps made on the arrange screen during the pass do not change
        // the list being walked. Removals there set isBreak instead.
        ArrayList<Images> images = new ArrayList<>(application.getSelectedImages());
        // One bitmap and canvas serve every frame. Each theme paints over the whole canvas, so
        // nothing from the previous frame shows through.
        Bitmap frame = Bitmap.createBitmap(MyBaseApplication.VIDEO_WIDTH, MyBaseApplication.VIDEO_HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(frame);
        int half = FRAMES_PER_IMAGE / 2;
        // Only two decoded pictures are held at a time: the current one and the next, loaded one
        // step ahead.
        Bitmap to = images.isEmpty() ? null : loadImage(images.get(0));
        for (int i = 0; i < images.size(); i++) {
            Bitmap from = to;
            // For the last picture, to is the very same bitmap as from, and the draw call tests
            // that with ==.
            to = i + 1 < images.size() ? loadImage(images.get(i + 1)) : from;
            for (int j = 0; j < FRAMES_PER_IMAGE; j++) {
                if (isStopped(name)) {
                    return;
                }
                // With half = 15, progress is 0 for j up to 15, then (j - 15) / 15: j = 20 gives
                // 0.333 and j = 29 gives 0.933. The next picture is shown alone only from its own
                // first frame.
                theme.drawFrame(canvas, from, to, to == from ? 0 : Math.max(0, j - half) / (float) half);
                File file = new File(FileUtil.getImageDirectory(name),
                        String.format(Locale.ENGLISH, "%05d.jpg", i * FRAMES_PER_IMAGE + j));
                OutputStream out = new BufferedOutputStream(new FileOutputStream(file));
                frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.close();
                // Checked again under the list's lock, so a path never lands after the list was
                // cleared for a new pass.
                synchronized (application.videoImages) {
                    if (isStopped(name)) {
                        return;
                    }
                    application.videoImages.add(file.getAbsolutePath());
                }
            }
        }
    }

    private boolean isStopped(String theme) {
        return MyBaseApplication.isBreak || !theme.equals(application.getCurrentTheme());
    }

    private Bitmap loadImage(Images image) {
        return ScalingUtilities.scaleCenterCrop(BitmapFactory.decodeFile(image.ImagePath),
                MyBaseApplication.VIDEO_WIDTH, MyBaseApplication.VIDEO_HEIGHT);
    }
}
