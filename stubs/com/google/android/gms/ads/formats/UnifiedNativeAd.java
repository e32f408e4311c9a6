/*
 * Gives fixed placeholder assets, where the real UnifiedNativeAd returns what the ad server sent;
 * destroy only sets a flag, after which every asset getter returns null.
 */
package com.google.android.gms.ads.formats;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.google.android.gms.ads.VideoController;

/** Stand-in for the Google Mobile Ads UnifiedNativeAd: a loaded ad with plain placeholder assets. */
public class UnifiedNativeAd {
    private final VideoController videoController = new VideoController();
    private final Image icon = new Image(new ColorDrawable(Color.rgb(255, 87, 34)));
    private boolean destroyed;

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd);
    }

    /** An image asset of the ad. */
    public static class Image {
        private final Drawable drawable;

        Image(Drawable drawable) {
            this.drawable = drawable;
        }

        public Drawable getDrawable() {
            return drawable;
        }
    }

    public VideoController getVideoController() {
        return videoController;
    }

    public String getHeadline() {
        return destroyed ? null : "Test Ad";
    }

    public String getBody() {
        return destroyed ? null : "A placeholder ad body.";
    }

    public String getCallToAction() {
        return destroyed ? null : "Open";
    }

    public Image getIcon() {
        return destroyed ? null : icon;
    }

    public String getPrice() {
        return destroyed ? null : "Free";
    }

    public String getStore() {
        return destroyed ? null : "Store";
    }

    public Double getStarRating() {
        return destroyed ? null : 4.0;
    }

    public String getAdvertiser() {
        return destroyed ? null : "Test Advertiser";
    }

    public void destroy() {
        destroyed = true;
    }
}
