/*
 * Assets are fixed strings set on the first successful load and stay null before it, so
 * hasCallToAction is false until then.
 */
package com.facebook.ads;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Facebook Audience Network NativeAdBase (no network): a load answers on the main
 * looper with plain placeholder assets, or with an error while {@link AdError#noFill} is set.
 */
public abstract class NativeAdBase implements Ad {
    public enum MediaCacheFlag { NONE, ALL }

    private NativeAdListener listener;
    private final List<View> clickableViews = new ArrayList<>();
    private String advertiserName, socialContext, callToAction, sponsoredTranslation;
    String bodyText;

    public void setAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        loadAd(MediaCacheFlag.ALL);
    }

    public void loadAd(final MediaCacheFlag flag) {
        // Read when loadAd is called, so changing noFill later leaves a pending load unchanged; a
        // listener cleared before the answer runs gets no callback.
        final boolean noFill = AdError.noFill;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) {
                return;
            }
            if (noFill) {
                listener.onError(this, new AdError());
                return;
            }
            advertiserName = "Test Ad";
            bodyText = "A placeholder ad body.";
            socialContext = "Placeholder social context";
            callToAction = "Open";
            sponsoredTranslation = "Sponsored";
            if (flag == MediaCacheFlag.ALL) {
                listener.onMediaDownloaded(this);
            }
            listener.onAdLoaded(this);
        });
    }

    public String getAdvertiserName() {
        return advertiserName;
    }

    public String getAdSocialContext() {
        return socialContext;
    }

    public String getAdCallToAction() {
        return callToAction;
    }

    public boolean hasCallToAction() {
        return callToAction != null;
    }

    public String getSponsoredTranslation() {
        return sponsoredTranslation;
    }

    /** Shows the placeholder icon and media, and reports clicks on the clickable views. */
    void register(MediaView mediaView, AdIconView iconView, List<View> views) {
        iconView.setBackground(new ColorDrawable(Color.rgb(255, 152, 0)));
        if (mediaView != null) {
            mediaView.setBackground(new ColorDrawable(Color.rgb(0, 150, 136)));
        }
        for (View view : views) {
            view.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onAdClicked(this);
                }
            });
            clickableViews.add(view);
        }
        if (listener != null) {
            listener.onLoggingImpression(this);
        }
    }

    public void unregisterView() {
        for (View view : clickableViews) {
            view.setOnClickListener(null);
        }
        clickableViews.clear();
    }

    public void destroy() {
        unregisterView();
        listener = null;
    }
}
