/*
 * The request is ignored, and adUnitId is never checked, unlike the library, which throws if it is
 * unset at loadAd.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in for the Google Mobile Ads banner AdView (no network): a load answers on the main looper,
 * showing a plain placeholder banner, or fails while {@link AdRequest#noFill} is set.
 */
public class AdView extends FrameLayout {
    private AdListener adListener;
    private AdSize adSize;
    private String adUnitId;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        final boolean noFill = AdRequest.noFill;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (noFill) {
                if (adListener != null) {
                    adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
                return;
            }
            removeAllViews();
            TextView banner = new TextView(getContext());
            banner.setText("Test Ad");
            banner.setTextColor(Color.WHITE);
            banner.setBackgroundColor(Color.rgb(63, 81, 181));
            banner.setGravity(Gravity.CENTER);
            float density = getResources().getDisplayMetrics().density;
            // SMART_BANNER at density 2 gives a full-width banner 100 px high.
            addView(banner, new LayoutParams(adSize.width < 0 ? LayoutParams.MATCH_PARENT : (int) (adSize.width * density),
                    (int) (adSize.height * density)));
            if (adListener != null) {
                adListener.onAdLoaded();
            }
        });
    }
}
