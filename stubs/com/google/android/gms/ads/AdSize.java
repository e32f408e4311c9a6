package com.google.android.gms.ads;

/** Stand-in for the Google Mobile Ads AdSize: a banner's width (-1 = full width) and height in dp. */
public class AdSize {
    /**
     * Fixed 50 dp height; the library's smart banner adapts it.
     */
    public static final AdSize SMART_BANNER = new AdSize(-1, 50);

    final int width;
    final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
