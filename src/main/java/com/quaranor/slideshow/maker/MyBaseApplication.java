package com.quaranor.slideshow.maker;

import android.app.Application;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.appizona.yehiahd.fastsave.FastSave;
import com.quaranor.slideshow.maker.data.Images;
import com.quaranor.slideshow.maker.data.MusicData;
import com.quaranor.slideshow.maker.themes.THEMES;
import com.quaranor.slideshow.maker.util.FileUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Holds what one slideshow is made of while the screens pass it on: the selected pictures, the
 * theme, frame, music and seconds per picture, and the frame images made for the theme.
 */
public class MyBaseApplication extends Application {
    /** Size of every frame image and of the made video; both even, as the encoder needs. */
    public static final int VIDEO_WIDTH = 480;
    public static final int VIDEO_HEIGHT = 480;
    /** Set when the selection or its order changes, so the frame maker stops its pass. */
    public static boolean isBreak = false;

    private static MyBaseApplication instance;
    /** The European Economic Area: the EU countries, Iceland, Liechtenstein and Norway. */
    private static final List<String> EEA_COUNTRIES = Arrays.asList("AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE",
            "FI", "FR", "DE", "GR", "HU", "IE", "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES",
            "SE", "IS", "LI", "NO");

    public boolean isEditModeEnable = false;
    /** The smallest position that a drag on the arrange screen has touched. */
    public int min_pos = Integer.MAX_VALUE;
    /** Paths of the frame images made so far for the current theme, in play order. */
    public final List<String> videoImages = Collections.synchronizedList(new ArrayList<String>());
    public THEMES selectedTheme = THEMES.values()[0];

    private final ArrayList<Images> selectedImages = new ArrayList<>();
    private String currentTheme = selectedTheme.toString();
    private float second = 2.0f;
    private MusicData musicData;
    private int frame = -1;
    private OnProgressReceiver onProgressReceiver;

    public static MyBaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        FastSave.init(this);
        FastSave.getInstance().saveBoolean("GOOGLE_PLAY_STORE_USERS_ONLY",
                "com.android.vending".equals(getPackageManager().getInstallerPackageName(getPackageName())));
        String country = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getSimCountryIso();
        country = TextUtils.isEmpty(country) ? Locale.getDefault().getCountry() : country;
        FastSave.getInstance().saveBoolean("EEA_USER", EEA_COUNTRIES.contains(country.toUpperCase(Locale.ROOT)));
        FileUtil.APP_DIRECTORY.mkdirs();
    }

    public ArrayList<Images> getSelectedImages() {
        return selectedImages;
    }

    public void addSelectedImage(Images image) {
        selectedImages.add(image);
    }

    public void clearAllSelection() {
        selectedImages.clear();
    }

    /** Seconds each picture shows in the video. */
    public float getSecond() {
        return second;
    }

    public void setSecond(float second) {
        this.second = second;
    }

    /** The chosen music, or null for a video without sound. */
    public MusicData getMusicData() {
        return musicData;
    }

    public void setMusicData(MusicData musicData) {
        this.musicData = musicData;
    }

    /** The frame overlay's drawable id, or -1 for none. */
    public int getFrame() {
        return frame;
    }

    public void setFrame(int frame) {
        this.frame = frame;
    }

    public String getCurrentTheme() {
        return currentTheme;
    }

    public void setCurrentTheme(String currentTheme) {
        this.currentTheme = currentTheme;
    }

    public OnProgressReceiver getOnProgressReceiver() {
        return onProgressReceiver;
    }

    public void setOnProgressReceiver(OnProgressReceiver onProgressReceiver) {
        this.onProgressReceiver = onProgressReceiver;
    }
}
